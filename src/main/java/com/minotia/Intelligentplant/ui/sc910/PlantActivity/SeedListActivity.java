/*
 * Shows a scrollable list of seeds read from the bundled seed.json asset and lets the user pick
 * one to configure. onCreate builds the views and adapter first, then fills seedList, which the
 * adapter reads directly for its row count, names and images. Tapping a row writes the chosen seed
 * and a set of fixed schedule defaults into the sc910CacheData preferences. It then opens
 * SeedParameterActivity and forwards the plantMac extra this activity received, and that activity
 * reads the same preference keys back. The Add button opens AddRuleActivity instead.
 */
package com.minotia.Intelligentplant.ui.sc910.PlantActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.RainRobot.RainRobotPlus.R;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.util.AssetUtil;
import com.minotia.Intelligentplant.community.view.ItemViewHolder;
import com.minotia.Intelligentplant.community.view.MyAcitonBar;
import com.minotia.Intelligentplant.ui.sc6400.rule.AddRuleActivity;
import com.minotia.Intelligentplant.ui.sc910.bean.SeedBean;
import com.liaoinstan.springview.a.c_2;
import com.liaoinstan.springview.a.d;
import com.liaoinstan.springview.widget.SpringView;

import java.util.ArrayList;
import java.util.List;

public class SeedListActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private SeedAdapter adapter;
    private SpringView springView;
    private MyAcitonBar actionBar;

    /**
     * Filled by loadSeeds and read by SeedAdapter on every call; it starts empty, so the adapter
     * reports zero rows until loadSeeds has run.
     */
    private List<SeedBean> seedList = new ArrayList<>();
    /**
     * Taken from the launching intent in loadSeeds and passed unchanged to SeedParameterActivity
     * on each row tap; getStringExtra gives null when the intent lacks the extra.
     */
    private String plantMac = "";

    private void loadSeeds() {

        plantMac = getIntent().getStringExtra("plantMac");
        String json = AssetUtil.readAssetFile(SeedListActivity.this, "seed.json");
        String json2 = json.trim().toString().trim();
        JSONObject value = JSONObject.parseObject(json2);
        // The asset must be a JSON object with a rest member holding an array: fastjson extracts
        // that member, and its string form goes to Gson's JsonParser. Each element becomes a
        // SeedBean, appended in file order. A missing rest member makes get return null and
        // toString throw.
        String json3 = value.get("rest").toString();
        JsonParser parser = new JsonParser();
        JsonArray array = parser.parse(json3).getAsJsonArray();
        Gson gson = new Gson();
        for (JsonElement jElement : array) {
            SeedBean postsBean = gson.fromJson(jElement, SeedBean.class);
            seedList.add(postsBean);
        }
    }

    private void initViews() {

        actionBar = (MyAcitonBar) findViewById(R.id.lin_myActionBar);
        actionBar.setTitle("Seed List");
        actionBar.setPostVisibility(true);
        actionBar.setPost("Add");
        actionBar.setPostClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SeedListActivity.this, AddRuleActivity.class);
                startActivity(intent);
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.re_postList);

        adapter = new SeedAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        springView = (SpringView) findViewById(R.id.springview);
        springView.setType(SpringView.Type.FOLLOW);
        // Both pull gestures end the spring animation at once without reloading, so the list stays
        // exactly as read from the asset.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seed_list_activity);

        initViews();
        loadSeeds();
    }

    class SeedAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return ItemViewHolder.createViewHolder(SeedListActivity.this, parent, R.layout.seed_list_activity_item);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, final int position) {

            holder.setText(R.id.tv_SeedName, seedList.get(position).getName());
            Resources resources = getResources();
            // The bean's url holds a drawable name, not a link; getIdentifier looks it up in this
            // package and returns 0 when no drawable has that name.
            int res = resources.getIdentifier(seedList.get(position).getUrl(), "drawable", getPackageName());
            Bitmap pic = BitmapFactory.decodeResource(resources, res);
            ((ImageView) holder.getView(R.id.iv_SeedImage)).setImageBitmap(pic);

            // position is final, so the click handler uses the row index bound here.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences sharedPreferences = getSharedPreferences("sc910CacheData", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();

                    editor.putString("seedName", seedList.get(position).getName());
                    editor.putString("seedUrl", seedList.get(position).getUrl());

                    // Every pick stores the same fixed schedule defaults and overwrites earlier
                    // values. SeedParameterActivity parses waterTimes and waterMinutes as
                    // integers, so these must stay numeric strings.
                    editor.putString("startDate", "07/12/2017");
                    editor.putString("endDate", "08/12/2017");
                    editor.putString("lightStartTime", "00:00");
                    editor.putString("lightEndTime", "12:00");
                    editor.putString("lightIntervalTime", "12:00");
                    editor.putString("waterTimes", "3");
                    editor.putString("waterMinutes", "5");
                    // commit writes synchronously, so the values are stored before
                    // SeedParameterActivity is launched and reads them in loadSettings.
                    editor.commit();
                    Intent intent = new Intent(SeedListActivity.this, SeedParameterActivity.class);
                    intent.putExtra("plantMac", plantMac);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return seedList.size();
        }
    }

}
