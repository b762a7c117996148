/*
 * Lists the rules stored for the host activity's device in a pull-to-refresh list and lets the
 * user run, stop or delete one. Rules are fetched through MyMasterHttp, whose one callback
 * branches on the reply's type to rebuild the list or change which rule is current. In vacation
 * mode a rule is switched on the server; otherwise the device connection is cleared, then
 * programmed step by step through handleTimerResult, and the result is finally reported back with
 * setrules. A row click sets selectedIndex, deleting and planStep, and the later replies read them
 * to know which rule they concern.
 */
package com.minotia.Intelligentplant.ui.sc6400.ControlPackge.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import adapter.HeaderAdapter;

import com.RainRobot.RainRobotPlus.R;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.minotia.Intelligentplant.community.MasterHttp.MyMasterHttp;
import com.minotia.Intelligentplant.community.view.ItemViewHolder;
import com.minotia.Intelligentplant.domain.Aes;
import com.minotia.Intelligentplant.domain.JSON6400;
import com.minotia.Intelligentplant.ui.sc6400.ControlPackge.Control6400Plus;
import com.minotia.Intelligentplant.ui.sc6400.rule.ChoseRuleActivity;
import com.minotia.Intelligentplant.utils.DialogUtils;
import com.liaoinstan.springview.a.c_2;
import com.liaoinstan.springview.a.d;
import com.liaoinstan.springview.widget.SpringView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class RuleFragment extends Fragment {
    private View rootView;
    private RecyclerView recyclerView;
    private SpringView springView;
    private RuleAdapter adapter;
    private HeaderAdapter wrapperAdapter;
    private ProgressBar progressBar;
    private Control6400Plus controlActivity;
    private MyMasterHttp masterHttp;
    private List<JSON6400.Rules> rules = new ArrayList<>();
    private Context context;
    private MaterialDialog loadingDialog;
    private View headView;
    /**
     * Index into rules of the row last run or deleted, or -1 after a stop, read by every reply
     * handler that changes the current rule.
     */
    private int selectedIndex;
    /**
     * RuleId of the rule marked as running, or an empty string when none; each row is compared to
     * it to choose between the run and stop buttons.
     */
    private String currentRuleId;
    /**
     * True only while a delete in device mode waits for its clear-time reply, so that reply
     * refreshes the list instead of programming the device.
     */
    private boolean deleting;
    private boolean pending;
    /**
     * Position of the next comma-separated plan to send for a type "2" rule.
     */
    private int planStep;

    private ImageView houseImage,userHeadImage;

    public RuleFragment() {
        selectedIndex = -1;
        currentRuleId = "";
        deleting = false;
        pending = false;
        planStep = 0;
    }

    private void initViews() {
        // Must be set before createHeadView is called below, because updateHouseIcon reads the
        // activity's flags.
        controlActivity = (Control6400Plus) getActivity();
        context = getContext();

        loadingDialog = DialogUtils.createLoadingDialog(context, "Updating...");

        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);
        progressBar.setVisibility(View.VISIBLE);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.re_postList);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter = new RuleAdapter();
        // The header view is added through this wrapper; RuleAdapter itself only counts and binds
        // rule rows.
        wrapperAdapter = new HeaderAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(wrapperAdapter);
        wrapperAdapter.addHeaderView(createHeadView());

        springView = (SpringView) rootView.findViewById(R.id.springview);
        springView.setType(SpringView.Type.FOLLOW);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // masterHttp is assigned further down, but this listener only runs on a later
                // pull, by which time it exists.
                masterHttp.getrules(Aes.APIKEY, controlActivity.device.MAC);
            }

            @Override
            public void onLoadmore() {
                // There is no paging, so a load-more pull is closed at once.
                springView.onFinishFreshAndLoad();
            }
        });
        springView.setHeader(new d(getContext()));
        springView.setFooter(new c_2(getContext()));

        masterHttp = new MyMasterHttp(getContext());
        masterHttp.setOnMasterHttpCallBackListener(new MyMasterHttp.MasterHttpCallBackListener() {
            @Override
            public void callBack(Bundle bundle) {
                String message = bundle.getString("message");
                String type = bundle.getString("type");
                // The server's reply goes to the "getrules" callback below, which rebuilds the
                // whole list.
                if (type.equals("getrules")) {
                    if (message.equals("Success")) {
                        try {
                            JSONObject object = JSON.parseObject(bundle.getString("data"));
                            // The Rules field holds the array as a string, so it is parsed a
                            // second time with org.json.
                            String rulesString = object.getString("Rules");
                            currentRuleId = object.getString("CurrentRuleId");
                            JSONArray array = new JSONArray(rulesString);
                            // The list is emptied before the loop, so each fetch replaces the
                            // rules rather than appending duplicates.
                            rules.clear();
                            for (int i = 0; i < array.length(); i++) {
                                org.json.JSONObject jsonObject = (org.json.JSONObject)array.get(i);
                                JSON6400.Rules rules = new JSON6400.Rules();
                                rules.Name = jsonObject.get("Name").toString();
                                rules.RuleType = jsonObject.get("RuleType").toString();
                                rules.Cmd = jsonObject.get("Cmd").toString();
                                rules.RuleId = jsonObject.get("RuleId").toString();
                                RuleFragment.this.rules.add(rules);
                            }
                            progressBar.setVisibility(View.GONE);
                            springView.onFinishFreshAndLoad();
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            // A parse failure is only logged; the progress bar and refresh header
                            // are not reset on this path.
                            Log.i("aa", e.toString());
                        }
                    } else {
                        progressBar.setVisibility(View.GONE);
                        springView.onFinishFreshAndLoad();
                        DialogUtils.showMessage(context, message);
                    }
                }
                if (type.equals("remoteset")) {
                    loadingDialog.cancel();
                    if (message.equals("Success")) {
                        // After a stop selectedIndex is -1, so the same reply both marks a run
                        // rule and clears the mark.
                        if (selectedIndex >= 0) {
                            currentRuleId = rules.get(selectedIndex).RuleId;
                        } else {
                            currentRuleId = "";
                        }
                        adapter.notifyDataSetChanged();
                        DialogUtils.showMessage(context, message);
                    } else {
                        DialogUtils.showMessage(context, message);
                    }
                }
                // Sent after device programming finishes or on a device-mode stop; on success no
                // message is shown, only the marks are redrawn.
                if (type.equals("setrules")) {
                    loadingDialog.cancel();
                    if (message.equals("Success")) {
                        if (selectedIndex >= 0) {
                            currentRuleId = rules.get(selectedIndex).RuleId;
                            adapter.notifyDataSetChanged();
                        } else {
                            currentRuleId = "";
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        DialogUtils.showMessage(context, message);
                    }
                }
                if (type.equals("deleterule")) {
                    loadingDialog.cancel();
                    if (message.equals("Success")) {
                        // The running mark is dropped first if the deleted rule was the current
                        // one, since selectedIndex still points at it until the removal below.
                        if (rules.get(selectedIndex).RuleId.equals(currentRuleId)) {
                            currentRuleId = "";
                        }
                        rules.remove(selectedIndex);
                        adapter.notifyDataSetChanged();
                    } else {
                        DialogUtils.showMessage(context, message);
                    }
                }
            }
        });
    }

    /**
     * Glide clears its disk cache only off the main thread, hence the worker thread, while its
     * memory cache is cleared here on the calling thread.
     */
    private void clearGlideCache() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get((Context) RuleFragment.this.getActivity()).clearDiskCache();
            }
        }).start();
        Glide.get((Context) RuleFragment.this.getActivity()).clearMemory();
    }

    private View createHeadView() {
        // Inflated without a parent, so the layout parameters are set by hand below: full width,
        // content height, centered.
        headView = LayoutInflater.from(getContext()).inflate(R.layout.rule_fragment_head, null, false);
        houseImage = (ImageView) headView.findViewById(R.id.iv_house);
        updateHouseIcon();
        userHeadImage = (ImageView) headView.findViewById(R.id.iv_userHead);
        userHeadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ChoseRuleActivity.class);
                // The MAC is passed so the opened screen works on the same device; on return
                // onResume fetches the rules again.
                intent.putExtra("mac",controlActivity.device.MAC);
                startActivity(intent);
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        params.gravity = Gravity.CENTER;
        headView.setLayoutParams(params);
        return headView;
    }

    /**
     * Picks one of four icons: away or home by vacationMode, and the plain or off variant by
     * active.
     */
    public void updateHouseIcon() {
        if (controlActivity.vacationMode) {
            if (controlActivity.active) {
                houseImage.setImageResource(R.drawable.outhome);
            } else {
                houseImage.setImageResource(R.drawable.outhome_off);
            }
        }else {
            if (controlActivity.active) {
                houseImage.setImageResource(R.drawable.inhome);
            } else {
                houseImage.setImageResource(R.drawable.inhome_off);
            }
        }

    }

    /**
     * Drives device-mode runs: a clear-time reply starts programming the selected rule and each
     * set-time reply sends the next plan or reports to the server. For Cmd "A,B,C" of type "2":
     * clear OK sends A with planStep 0, then each OK sends B at 1 and C at 2, and the next OK
     * finds 3 not below 3 and calls setrules.
     */
    public void handleTimerResult(String timerMessage) {
        if (timerMessage.equals("cleartime OK")) {
            currentRuleId = "";
            // A stop leaves selectedIndex at -1 and a delete sets deleting, so in both cases the
            // clear only needs the current mark removed and the rows redrawn.
            if (selectedIndex < 0 || deleting) {
                deleting = false;
                adapter.notifyDataSetChanged();
            } else {
                JSON6400.Rules rules = this.rules.get(selectedIndex);
                // A type "2" rule holds several comma-separated plans, sent one at a time
                if (this.rules.get(selectedIndex).RuleType.equals("2")) {
                    planStep = 0;
                    // Other rule types send Cmd whole in the branch below.
                    controlActivity.connection.pendingSetTimeData = rules.Cmd.split(",")[0];
                } else {
                    controlActivity.connection.pendingSetTimeData = rules.Cmd;
                }
                controlActivity.connection.requestSetTimeNew();
            }
        }
        if (timerMessage.equals("gettime_new OK")) {

        }
        if (timerMessage.equals("gettime_new Error")) {

        }
        // A non-type-"2" rule has planStep 0 here, so it is raised to 1 and goes straight to
        // setrules.
        if (timerMessage.equals("settime_new OK")&&selectedIndex>= 0) {

                JSON6400.Rules rules = this.rules.get(selectedIndex);
            planStep++;
            if (this.rules.get(selectedIndex).RuleType.equals("2") && planStep < rules.Cmd.split(",").length) {
                controlActivity.connection.pendingSetTimeData = rules.Cmd.split(",")[planStep];
                controlActivity.connection.requestSetTimeNew();
            } else {
                planStep = 0;
                // The last argument marks the rule as running, the opposite of the false sent by
                // the stop button.
                masterHttp.setrules(Aes.APIKEY, controlActivity.connection.device.MAC, rules.Cmd, rules.Name, rules.RuleType, rules.RuleId, true);
            }

        }
        // Either failure ends the operation, so the loading dialog is closed and a plain error is
        // shown.
        if (timerMessage.equals("cleartime Error")) {
            loadingDialog.cancel();
            DialogUtils.showMessage(context, "Error");
        }
        if (timerMessage.equals("SetTimer Error")) {
            loadingDialog.cancel();
            DialogUtils.showMessage(context, "Error");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run here, before onResume, because onResume uses masterHttp and
        // controlActivity that it sets.
        rootView = inflater.inflate(R.layout.rule_fragment, container, false);
        initViews();
        clearGlideCache();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so rules added or changed elsewhere appear without a
        // manual pull.
        masterHttp.getrules(Aes.APIKEY, controlActivity.device.MAC);
    }

    class RuleAdapter extends RecyclerView.Adapter {

        /**
         * Returns an ItemViewHolder, which onBindViewHolder relies on when it casts the holder.
         */
        public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
            return ItemViewHolder.createViewHolder(RuleFragment.this.getContext(), parent, R.layout.rule_fragment_item);
        }

        public void bindItemHolder(final ItemViewHolder holder, final int position) {
            final JSON6400.Rules rules = RuleFragment.this.rules.get(position);
            // Cmd is a hex string; fields are decoded by fixed character offsets
            int startDay = Integer.parseInt(Aes.tz16(rules.Cmd.substring(20, 24)), 16);
            int endDay = Integer.parseInt(Aes.tz16(rules.Cmd.substring(24, 28)), 16);
            holder.setText(R.id.time, Aes.getDateStr("01/01/2000", startDay) + " to " + Aes.getDateStr("01/01/2000", endDay));
            holder.setText(R.id.name, rules.Name);
            // Holders are recycled, so the unchecked state with run visible is restored first and
            // only the current rule switches to the checked state with stop.
            holder.setChecked(R.id.cx_chose, false);
            holder.setVisible(R.id.run, true);
            holder.setVisible(R.id.stop, false);
            if (RuleFragment.this.currentRuleId.equals(rules.RuleId)) {
                holder.setChecked(R.id.cx_chose, true);
                holder.setVisible(R.id.run, false);
                holder.setVisible(R.id.stop, true);
            }
            if (rules.RuleType.equals("1")) {
                // Characters 12–16 hold the run time, shown in seconds for device type "72" and in
                // minutes otherwise. Characters 28–36 hold the frequency in seconds, one second
                // short for whole days, cut down to whole hours, e.g. 5400 shows as 1H and 86399
                // as 24H.
                long time = Long.parseLong(Aes.tz16(rules.Cmd.substring(12, 16)), 16);
                long times = (Long.parseLong(Aes.tz16(rules.Cmd.substring(28, 36)), 16) + 1) / 3600;
                if (RuleFragment.this.controlActivity.device.DeviceType.equals("72")) {
                    holder.setText(R.id.plan, "RunTime:" + time + "S Frequency:" + times + "H");
                } else {
                    holder.setText(R.id.plan, "RunTime:" + time + "M Frequency:" + times + "H");
                }
                holder.setImageResource(R.id.iv_photo, R.mipmap.rule_month);
            }
            if (rules.RuleType.equals("2")) {
                // The count is the number of comma-separated parts, the same split that
                // handleTimerResult sends one by one.
                holder.setText(R.id.plan, "you have " + rules.Cmd.split(",").length + " plan");
                holder.setImageResource(R.id.iv_photo, R.mipmap.rule_day);
            }
            if (rules.RuleType.equals("3")) {
                // The value at 12–16 is split by 60 into two parts, e.g. 90 gives 1 and 30, shown
                // as hours:minutes:00, or as 00:minutes:seconds for device type "72".
                String time = Aes.intp0(Integer.parseInt(Aes.tz16(rules.Cmd.substring(12, 16)), 16) / 60) + ":" + Aes.intp0(Integer.parseInt(Aes.tz16(rules.Cmd.substring(12, 16)), 16) % 60) + ":00";
                if (RuleFragment.this.controlActivity.device.DeviceType.equals("72")) {
                    time = "00:" + Aes.intp0(Integer.parseInt(Aes.tz16(rules.Cmd.substring(12, 16)), 16) / 60) + ":" + Aes.intp0(Integer.parseInt(Aes.tz16(rules.Cmd.substring(12, 16)), 16) % 60);
                }
                // The start value at 8–12 is split the same way into two parts joined by a colon.
                String startTime = Aes.intp0(Integer.parseInt(Aes.tz16(rules.Cmd.substring(8, 12)), 16) / 60) + ":" + Aes.intp0(Integer.parseInt(Aes.tz16(rules.Cmd.substring(8, 12)), 16) % 60);
                holder.setText(R.id.plan, "RunTime:" + time + " StartTime:" + startTime);
                holder.setImageResource(R.id.iv_photo, R.mipmap.rule_week);
            }
            if (rules.RuleType.equals("5")) {
                long time = Long.parseLong(Aes.tz16(rules.Cmd.substring(12, 16)), 16);
                // Characters 28–36 are seconds cut down to whole days, e.g. 172800 shows as 2day
                // and 100000 as 1day.
                long times = Long.parseLong(Aes.tz16(rules.Cmd.substring(28, 36)), 16) / 3600 / 24;
                holder.setText(R.id.plan, "RunTime:" + time + "S Interval:" + times + "day");
                holder.setImageResource(R.id.iv_photo, R.mipmap.rule_month);
            }
            holder.setOnClickListener(R.id.run, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing happens unless the activity is active; without vacation mode or a
                    // live connection the click is also ignored and no dialog appears.
                    if (RuleFragment.this.controlActivity.active) {
                        RuleFragment.this.deleting = false;
                        if (RuleFragment.this.controlActivity.vacationMode) {
                            RuleFragment.this.selectedIndex = position;
                            RuleFragment.this.loadingDialog.show();
                            RuleFragment.this.masterHttp.remoteset(Aes.APIKEY, RuleFragment.this.controlActivity.device.MAC, rules.RuleId);
                        } else if (RuleFragment.this.controlActivity.connection.connected) {
                            RuleFragment.this.selectedIndex = position;
                            RuleFragment.this.loadingDialog.show();
                            // The device is cleared first; handleTimerResult then programs the
                            // rule when the clear-time reply arrives.
                            RuleFragment.this.controlActivity.connection.requestClearTime();
                        }
                    }
                }
            });
            holder.setOnClickListener(R.id.stop, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (RuleFragment.this.controlActivity.active) {
                        RuleFragment.this.deleting = false;
                        // -1 makes the later reply clear currentRuleId instead of marking a row.
                        RuleFragment.this.selectedIndex = -1;
                        RuleFragment.this.loadingDialog.show();
                        if (RuleFragment.this.controlActivity.vacationMode) {
                            // "-1" is sent in place of a rule id for the server-side stop.
                            RuleFragment.this.masterHttp.remoteset(Aes.APIKEY, RuleFragment.this.controlActivity.device.MAC, "-1");
                        } else {
                            RuleFragment.this.masterHttp.setrules(Aes.APIKEY, RuleFragment.this.controlActivity.device.MAC, rules.Cmd, rules.Name, rules.RuleType, rules.RuleId, false);
                            // Because deleting is false and selectedIndex is -1, the clear-time
                            // reply only redraws the rows.
                            RuleFragment.this.controlActivity.connection.requestClearTime();
                        }
                    }
                }
            });
            holder.setOnClickListener(R.id.delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (RuleFragment.this.controlActivity.active) {
                        RuleFragment.this.loadingDialog.show();
                        RuleFragment.this.selectedIndex = position;
                        // Kept true only in device mode; in vacation mode it is reset at once
                        // because no clear-time reply follows.
                        RuleFragment.this.deleting = true;
                        if (RuleFragment.this.controlActivity.vacationMode) {
                            RuleFragment.this.deleting = false;
                            RuleFragment.this.masterHttp.deleterule(Aes.APIKEY, rules.RuleId);
                        } else {
                            RuleFragment.this.masterHttp.deleterule(Aes.APIKEY, rules.RuleId);
                            // The device is cleared only when the deleted rule is the running one
                            // and the connection is up; otherwise only the server delete is sent.
                            if (rules.RuleId.equals(RuleFragment.this.currentRuleId) && RuleFragment.this.controlActivity.connection.connected) {
                                RuleFragment.this.controlActivity.connection.requestClearTime();
                            }
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts rule rows only; the header row is handled by the wrapping HeaderAdapter.
            return RuleFragment.this.rules.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindItemHolder((ItemViewHolder) viewHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }
    }
}
