/*
 * Lists a device's rules fetched from the server and lets the user delete one, open one for
 * editing, or add a new one. initViews resolves the device from the "mac" extra and builds the
 * list and the loading dialog. It also builds a MyMasterHttp whose single callback branches on the
 * reply's "type". "getrules" rebuilds the shared rules list, "deleterule" removes the rule whose
 * id was saved when delete was tapped, and "remoteset" closes the screen on success. onResume asks
 * for the rules each time the screen comes forward, pull-to-refresh asks again, and the adapter
 * shows one row per rule or a single placeholder row while the list is empty.
 */
package com.minotia.Intelligentplant.ui.sc6400.rule;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.RainRobot.RainRobotPlus.R;
import com.afollestad.materialdialogs.MaterialDialog;
import com.minotia.Intelligentplant.community.MasterHttp.MyMasterHttp;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.view.ItemViewHolder;
import com.minotia.Intelligentplant.community.view.MyAcitonBar;
import com.minotia.Intelligentplant.database.DeviceDatabaseHelper;
import com.minotia.Intelligentplant.domain.Aes;
import com.minotia.Intelligentplant.domain.JSON6400;
import com.minotia.Intelligentplant.domain.device;
import com.minotia.Intelligentplant.ui.sc6400.rule.RulePackge.DayRuleActivity;
import com.minotia.Intelligentplant.ui.sc6400.rule.RulePackge.MonthRuleActivity;
import com.minotia.Intelligentplant.ui.sc6400.rule.RulePackge.WeekRuleActivity;
import com.minotia.Intelligentplant.utils.DialogUtils;
import com.minotia.Intelligentplant.view.WrapContentLinearLayoutManager;
import com.liaoinstan.springview.a.c_2;
import com.liaoinstan.springview.a.d;
import com.liaoinstan.springview.widget.SpringView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RuleActivity extends BaseActivity {


    private RecyclerView recyclerView;
    private RuleListAdapter adapter;
    private MaterialDialog loadingDialog;
    private MyAcitonBar actionBar;
    private SpringView springView;
    private MyMasterHttp masterHttp;
    private Context context;
    private FloatingActionButton addButton;
    private ProgressBar progressBar;

    /**
     * Looked up once in initViews from the "mac" extra; its MAC goes with every rules request and
     * is passed on to the rule and type-choosing screens.
     */
    private device device;

    /**
     * Filled only by a "getrules" reply and shrunk only by a successful "deleterule" reply; the
     * adapter reads it directly for count, view type and binding.
     */
    private List<JSON6400.Rules> rules = new ArrayList<>();

    private boolean isRefreshing = false;

    private boolean isBusy = false;

    /**
     * Set true when a fetch returns an empty list or the last rule is deleted, and never reset
     * here; it decides whether
     * the placeholder row shows its no-rule view.
     */
    private boolean noRules = false;
    private void initViews() {

        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        progressBar.setVisibility(View.VISIBLE);
        addButton = (FloatingActionButton) findViewById(R.id.fb_invite);
        // Sends the device's MAC to ChoseRuleActivity, which looks the device up again to build
        // its list of rule types.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RuleActivity.this,ChoseRuleActivity.class);
                intent.putExtra("mac",device.MAC);
                startActivity(intent);
            }
        });
        actionBar = (MyAcitonBar) findViewById(R.id.lin_myActionBar);
        actionBar.setTitle(getString(R.string.rules));
        String mac = getIntent().getStringExtra("mac");
        // device must be set before onResume, because onResume and the refresh listener both read
        // device.MAC.
        device = DeviceDatabaseHelper.getInstance(RuleActivity.this).getDeviceByMac(mac);
        recyclerView = (RecyclerView) findViewById(R.id.re_postList);
        adapter = new RuleListAdapter();
        WrapContentLinearLayoutManager layoutManager=new WrapContentLinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        springView = (SpringView) findViewById(R.id.springview);
        springView.setType(SpringView.Type.FOLLOW);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // masterHttp is assigned further down in initViews, before any pull can reach this
                // listener.
                masterHttp.getrules(Aes.APIKEY,device.MAC);
            }
            @Override
            public void onLoadmore() {
            }
        });
        loadingDialog = DialogUtils.createLoadingDialog(this,getString(R.string.request_service));
        // Dialog.cancel ends in a dismiss, so each cancel in the callbacks below also runs
        // onSetupComplete through this listener.
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onSetupComplete();
            }
        });
        springView.setHeader(new d(this));
        springView.setFooter(new c_2(this));
        // One callback serves every request made through masterHttp; the Bundle's "type" tells
        // which request answered and "message" is "Success" when it worked.
        masterHttp = new MyMasterHttp(this);
        masterHttp.setOnMasterHttpCallBackListener(new MyMasterHttp.MasterHttpCallBackListener() {
            @Override
            public void callBack(Bundle b) {
                String message = b.getString("message");
                String type = b.getString("type");
                if (type.equals("getrules")){
                    // The loading dialog and the spring header are closed before the result is
                    // checked, so they close on a failed fetch too.
                    loadingDialog.cancel();
                    springView.onFinishFreshAndLoad();
                    if(message.equals("Success")){
                        try{
                            String data = b.getString("data");
                            // fastjson is used here only to pull the "Rules" value out as text,
                            // which org.json then parses into an array of rule objects.
                            com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(data);
                            String rulesjosn = jsonObject.getString("Rules");
                            JSONArray array = new JSONArray(rulesjosn);
                            // Cleared only after the array has parsed, so a malformed "Rules"
                            // value keeps the old list; if a key is missing mid-loop, get throws,
                            // the rules read so far stay, and the progress bar and adapter are
                            // left as they were.
                            rules.clear();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = (JSONObject) array.get(i);
                                JSON6400.Rules rule = new JSON6400.Rules();
                                rule.Name = obj.get("Name").toString();
                                rule.RuleType = obj.get("RuleType").toString();
                                rule.Cmd = obj.get("Cmd").toString();
                                rule.RuleId = obj.get("RuleId").toString();
                                rules.add(rule);
                            }
                            if(rules.size()<=0){
                                noRules = true;
                            }
                            progressBar.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        }catch (Exception e){
                            Log.i("aa",e.toString());
                        }
                    }else {
                        DialogUtils.showMessage(context,message);
                    }
                }
                if (type.equals("remoteset")){
                    if (message.equals("Success")){
                        finish();
                    }else {
                        DialogUtils.showMessage(context,message);
                    }
                }
                if (type.equals("deleterule")){
                    loadingDialog.cancel();
                    if(message.equals("Success")){
                        // deleteRuleId was stored when delete was tapped; the row is removed
                        // only once the server confirms.
                        for (int i = 0; i < rules.size(); i++) {
                            if (rules.get(i).RuleId.equals(deleteRuleId)) {
                                rules.remove(i);
                                break;
                            }
                        }
                        if (rules.size() <= 0) {
                            noRules = true;
                        }
                        adapter.notifyDataSetChanged();
                    }else {
                        DialogUtils.showMessage(context,message);
                    }
                }
            }
        });

    }

    class RuleListAdapter extends RecyclerView.Adapter {

        /**
         * View type of the lone placeholder row, distinct from the 0 that super.getItemViewType
         * returns for real rule rows.
         */
        private static final int LOAD_VIEW = -1;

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

        @Override
        public int getItemViewType(int position) {
            if (rules.size() <= 0) {
                return LOAD_VIEW;
            } else {
                return super.getItemViewType(position);
            }
        }

        @Override
        public int getItemCount() {
            // An empty list still reports one item, so the placeholder row exists whenever rules
            // is empty: 3 rules give a count of 3, 0 rules give 1.
            return rules.size()>0? rules.size() : 1;
        }

        public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
            if (viewType != LOAD_VIEW) {
                return ItemViewHolder.createViewHolder(RuleActivity.this, parent, R.layout.rule_activity_item_new);
            } else {
                return ItemViewHolder.createViewHolder(RuleActivity.this, parent, R.layout.rule_activity_item_null);
            }
        }

        public void bindHolder(ItemViewHolder holder, final int position) {

            // Keeps the placeholder row, bound at position 0, from indexing into an empty list.
            if(rules.size()>0) {

                final JSON6400.Rules rule = rules.get(position);
                // Cmd must be at least 28 characters long. The four-character slices at 20 to 24
                // and 24 to 28 go through Aes.tz16 and are read as hexadecimal. Each result goes
                // with a fixed base-date string to Aes.getDateStr to form the start and end
                // labels; for example, a tz16 result of "000A" becomes 10.
                String time = Aes.tz16(rules.get(position).Cmd.substring(20, 24));
                String time2 = Aes.tz16(rules.get(position).Cmd.substring(24, 28));
                holder.setText(com.yalantis.ucrop.R.id.time, Aes.getDateStr("01/01/2000", Integer.parseInt(time, 16))  + "    to   " + Aes.getDateStr("01/01/2000", Integer.parseInt(time2, 16)));
                holder.setText(R.id.name, rules.get(position).Name);
                // RuleType picks the icon, with types 1 and 5 sharing rule_month; any other value
                // leaves the recycled view's previous background in place.
                if (rules.get(position).RuleType.equals("1")) {
                    holder.getView(R.id.iv_ruleType).setBackgroundResource(R.mipmap.rule_month);
                }
                if (rules.get(position).RuleType.equals("2")) {
                    holder.getView(R.id.iv_ruleType).setBackgroundResource(R.mipmap.rule_day);
                }
                if (rules.get(position).RuleType.equals("3")) {
                    holder.getView(R.id.iv_ruleType).setBackgroundResource(R.mipmap.rule_week);
                    String weekdate = Aes.tz16(rules.get(position).Cmd.substring(12, 16));
                    Long weekValue= Long.parseLong(weekdate,16);

                }
                if (rules.get(position).RuleType.equals("5")) {
                    holder.getView(R.id.iv_ruleType).setBackgroundResource(R.mipmap.rule_month);
                }
                // The rule captured at bind time supplies the extras, with isupdate sent as true;
                // type 5 shows a message instead of opening a screen.
                holder.getView(R.id.lin_GO).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("RuleId", rule.RuleId);
                        intent.putExtra("name", rule.Name);
                        intent.putExtra("cmd", rule.Cmd);
                        intent.putExtra("mac", device.MAC);
                        intent.putExtra("isupdate", true);
                        if (rule.RuleType.equals("1")) {
                            DialogUtils.openActivity(RuleActivity.this, MonthRuleActivity.class, intent);
                        }
                        if (rule.RuleType.equals("2")) {
                            DialogUtils.openActivity(RuleActivity.this, DayRuleActivity.class, intent);
                        }
                        if (rule.RuleType.equals("3")) {
                            DialogUtils.openActivity(RuleActivity.this, WeekRuleActivity.class, intent);
                        }
                        if (rule.RuleType.equals("5")) {
                            DialogUtils.showMessage(RuleActivity.this, "Capacity mode cannot be modified");
                        }
                    }
                });
                holder.getView(R.id.delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (DialogUtils.isNetworkAvailable(RuleActivity.this )){
                            if(DialogUtils.isNetworkAvailable(RuleActivity.this)){
                                // Stored before the request so the "deleterule" reply can tell
                                // which row to remove.
                                deleteRuleId = rules.get(position).RuleId;
                                masterHttp.deleterule(Aes.APIKEY,rules.get(position).RuleId);
                                loadingDialog.show();
                            }
                        }else {
                            DialogUtils.showMessage(RuleActivity.this, getString(R.string.network));
                        }
                    }
                });
            }
            else if(noRules){
                // Before the first reply noRules is still false, so the placeholder row stays
                // plain while the progress bar is showing.
                holder.getView(R.id.lin_noRule).setVisibility(View.VISIBLE);
            }
        }

    }


    public void onSetupComplete() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rule_activity);
        initViews();
        // context is read only in the callback's message dialogs, and the first request goes out
        // in onResume, so assigning it after initViews is enough.
        context = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        onSetupComplete();
        // Fetching on every resume means a rule added or edited in a screen opened from here
        // appears on return.
        masterHttp.getrules(Aes.APIKEY,device.MAC);
    }


    /**
     * Stays null until delete is tapped.
     */
    String deleteRuleId = null;
    int pageIndex = 1;
}
