/*
 * Shows the rule types a device can have as a list and opens the editor for the tapped type.
 * loadItems reads the "mac" extra and looks the device up through DeviceDatabaseHelper. It fills
 * items with four fixed entries, adds a fifth only when the device's DeviceType is "72", then
 * refreshes the adapter. ChoseRuleAdapter renders each RuleTypeItem from that shared list and, on
 * tap, starts the matching rule activity with the same mac. onCreate must run initViews before
 * loadItems, because loadItems notifies the adapter that initViews creates.
 */
package com.minotia.Intelligentplant.ui.sc6400.rule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.view.ItemViewHolder;
import com.minotia.Intelligentplant.community.view.MyAcitonBar;
import com.minotia.Intelligentplant.database.DeviceDatabaseHelper;
import com.minotia.Intelligentplant.domain.device;
import com.minotia.Intelligentplant.ui.sc6400.rule.RulePackge.CapacityRuleActivity;
import com.minotia.Intelligentplant.ui.sc6400.rule.RulePackge.DayRuleActivity;
import com.minotia.Intelligentplant.ui.sc6400.rule.RulePackge.MonthRuleActivity;
import com.minotia.Intelligentplant.ui.sc6400.rule.RulePackge.WeekRuleActivity;
import com.liaoinstan.springview.a.c_2;
import com.liaoinstan.springview.a.d;
import com.liaoinstan.springview.widget.SpringView;

import java.util.ArrayList;
import java.util.List;

public class ChoseRuleActivity extends BaseActivity {

    /**
     * Shared by loadItems and the adapter; cleared and refilled on each loadItems call so entries
     * never pile up.
     */
    private List<RuleTypeItem> items = new ArrayList<>();

    private RecyclerView recyclerView;
    private ChoseRuleAdapter adapter;
    /**
     * Holds this screen from onCreate until onDestroy and is null otherwise.
     */
    public static Activity current;
    private SpringView springView;
    private MyAcitonBar actionBar;

    /**
     * Replaced in loadItems by the launching intent's "mac" extra, and every rule screen opened
     * from here receives that value.
     */
    private String mac = "";


    /**
     * One list row: type is the key both switches in the adapter use to choose the icon and the
     * screen to open, while title and description fill the row's two text views.
     */
    private class RuleTypeItem {
        int type;
        String title;
        String description;
        public RuleTypeItem(int type,String title,String description){
            this.type = type;
            this.title = title;
            this.description = description;
        }

        public int getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }
    }

    private void initViews() {
        actionBar = (MyAcitonBar) findViewById(R.id.lin_myActionBar);
        actionBar.setTitle(getString(R.string.add_schedule));
        recyclerView = (RecyclerView) findViewById(R.id.re_postList);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter = new ChoseRuleAdapter();
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        springView = (SpringView) findViewById(R.id.springview);
        springView.setType(SpringView.Type.FOLLOW);
        // Pull-to-refresh and load-more just close the spring at once, because the list is built
        // locally with nothing to fetch.
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                springView.onFinishFreshAndLoad();
            }

            @Override
            public void onLoadmore() {
                springView.onFinishFreshAndLoad();

            }
        });
        springView.setHeader(new d(this));
        springView.setFooter(new c_2(this));
    }

    private void loadItems(){
        mac = getIntent().getStringExtra("mac");
        items.clear();
        RuleTypeItem monthItem = new RuleTypeItem(1,getString(R.string.interval_mode),getString(R.string.interval_times));
        RuleTypeItem dayItem = new RuleTypeItem(2,getString(R.string.day_modle),getString(R.string.fixed_days));
        RuleTypeItem weekItem = new RuleTypeItem(3,getString(R.string.week_mode),getString(R.string.the_week));
        RuleTypeItem sensorItem = new RuleTypeItem(4,getString(R.string.sensor_mode),getString(R.string.release_soon));
        // The device found for mac must exist, since its DeviceType is read below to decide on the
        // fifth entry.
        device device = DeviceDatabaseHelper.getInstance(ChoseRuleActivity.this)
                .getDeviceByMac(mac);
        items.add(monthItem);
        items.add(dayItem);
        items.add(weekItem);
        items.add(sensorItem);
        if(device.DeviceType.equals("72")){
            //有容量控制
            RuleTypeItem capacityItem = new RuleTypeItem(5, getString(R.string.capacity_mode), getString(R.string.the_Capacity));
            items.add(capacityItem);
        }
        adapter.notifyDataSetChanged();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chose_rule_type_activity);
        current = this;
        initViews();
        loadItems();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        current = null;
    }

    class ChoseRuleAdapter extends RecyclerView.Adapter {

        /**
         * 创建Item视图
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        /**
         * 给Item视图的子视图设置数据
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ItemViewHolder) holder, position);
        }

        /**
         * Returns the rule type (1 to 5) as the view type; createHolder ignores it, so every row
         * uses the same layout.
         */
        @Override
        public int getItemViewType(int position) {
            return items.get(position).getType();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
            return ItemViewHolder.createViewHolder(ChoseRuleActivity.this, parent, R.layout.chose_rule_activity_item);
        }

        public void bindHolder(ItemViewHolder holder, final int position) {
            holder.setText(R.id.tv_ruleName,items.get(position).getTitle());
            holder.setText(R.id.tv_nextWater,items.get(position).getDescription());
            // The ImageView is found with an id from com.luck.picture.lib.R rather than this app's
            // R.
            ImageView imageView = (ImageView) holder.getView(com.luck.picture.lib.R.id.iv_photo);
            // Every type from 1 to 5 has an icon; type 5 reuses the rule_month icon of type 1.
            switch (items.get(position).getType()){
                case 1:
                    imageView.setImageResource(R.mipmap.rule_month);
                    break;
                case 2:
                    imageView.setImageResource(R.mipmap.rule_day);
                    break;
                case 3:
                    imageView.setImageResource(R.mipmap.rule_week);
                    break;
                case 4:
                    imageView.setImageResource(R.mipmap.rule_sensor);
                    break;
                case 5:
                    imageView.setImageResource(R.mipmap.rule_month);
                    break;
            }
            // The handler reads items at the position captured when this row was bound; type 4 has
            // no case, so tapping the sensor row opens nothing, while each other type passes mac
            // to its own activity.
            holder.getView(R.id.lin_go).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (items.get(position).getType()){
                        case 1:
                            Intent monthIntent = new Intent(ChoseRuleActivity.this,MonthRuleActivity.class);
                            monthIntent.putExtra("mac",mac);
                            startActivity(monthIntent);
                            break;
                        case 2:
                            Intent dayIntent = new Intent(ChoseRuleActivity.this,DayRuleActivity.class);
                            dayIntent.putExtra("mac",mac);
                            startActivity(dayIntent);
                            break;
                        case 3:
                            Intent weekIntent = new Intent(ChoseRuleActivity.this,WeekRuleActivity.class);
                            weekIntent.putExtra("mac",mac);
                            startActivity(weekIntent);
                            break;
                        case 5:
                            Intent capacityIntent = new Intent(ChoseRuleActivity.this, CapacityRuleActivity.class);
                            capacityIntent.putExtra("mac",mac);
                            startActivity(capacityIntent);

                            break;
                    }

                }
            });
        }
    }
}
