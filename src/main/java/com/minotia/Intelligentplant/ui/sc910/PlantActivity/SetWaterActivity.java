/*
 * Lets the user set a watering timer on the device over the shared control.connection object,
 * plots readings from control.connection.battery, and lists stored history entries. onCreate
 * builds the views and registers the device-message listener, then loadSavedSettings fills the
 * seek bars and dates from a saved hex timer string and reads the history records. Pressing Post
 * packs frequency, run time, the current minute of the day and two date offsets into
 * control.connection.function0x5A and starts a write. The listener then asks for a read-back, and
 * on its confirmation it posts a ControlUpdateBean on EventBus and closes the activity.
 */
package com.minotia.Intelligentplant.ui.sc910.PlantActivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.ble.BleController;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.util.DateTimeUtil;
import com.minotia.Intelligentplant.community.util.DialogUtil;
import com.minotia.Intelligentplant.community.view.MyAcitonBar;
import com.minotia.Intelligentplant.community.view.ItemViewHolder;
import com.minotia.Intelligentplant.domain.Aes;
import com.minotia.Intelligentplant.ui.sc910.bean.ControlUpdateBean;
import com.minotia.Intelligentplant.ui.sc910.bean.History;
import com.minotia.Intelligentplant.ui.sc910.control;
import com.liaoinstan.springview.widget.SpringView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

import org.greenrobot.eventbus.EventBus;

public class SetWaterActivity extends BaseActivity {
    private MyAcitonBar actionBar;
    private LineChartView chart;
    private LineChartData chartData;
    /**
     * Points plotted on the chart, with x taken from pointIndex; the listener clears the list once
     * it holds ten points (x 0 to 9).
     */
    List<PointValue> chartValues = new ArrayList<>();
    /**
     * X-axis labels, one per point at the same x, each holding the time of day the reading
     * arrived; cleared together with chartValues.
     */
    private List<AxisValue> chartLines = new ArrayList<>();
    private int pointIndex = 0;
    /**
     * Passed in this order to setViewport, which uses the first as the top, the second as the
     * right edge and the third as the left edge, giving y 0 to 40 and x 0 to 9. viewportTop also
     * caps pointIndex.
     */
    private int viewportLeft = 40,viewportTop = 9, viewportRight = 0;
    private int pageIndex = 1;
    private static final int gridColor = Color.parseColor("#dad9d9");
    private static final int whiteColor = Color.parseColor("#ffffff");
    private RecyclerView recyclerView;
    private SpringView springView;
    private SeekBar frequencySeekBar,runTimeSeekBar;
    private TextView frequencyText,runTimeText;
    private WaterHistoryAdapter historyAdapter;

    /**
     * MM/dd/yyyy dates decoded from the saved timer; while either is still empty, postWaterTimer
     * fails to parse it and sends nothing.
     */
    private String startDate = "",endDate = "";
    private Dialog loadingDialog;
    //设置可视区域
    private void setViewport(int left, int top, int right){
        // Copies the maximum viewport and overwrites its edges; automatic viewport calculation is
        // off, so this fixed box is what the chart shows. Example: (40, 9, 0) gives bottom 0, top
        // 40, left 0, right 9.
        Viewport v = new Viewport(chart.getMaximumViewport());
        v.bottom = 0f;
        v.top = left;
        v.left = right;
        v.right = top;
        chart.setMaximumViewport(v);
        chart.setCurrentViewport(v);
    }
    //定义图表数据
    private void setChartData(List<PointValue> points){
        //折线集合
        List<Line> lines = new ArrayList<>();
        // Rebuilds the whole LineChartData on each call: one blue line with labelled circle points
        // over the given list, and X labels taken from chartLines, so both lists must cover the
        // same x positions.
        Line line = new Line(points)
                .setColor(ChartUtils.COLOR_BLUE).setShape(ValueShape.CIRCLE)
                .setCubic(false).setFilled(false)
                .setHasLabels(true)
                .setHasLabelsOnlyForSelected(false)
                .setHasLines(true)
                .setHasPoints(true);
        lines.add(line);
        //设置折线图
        chartData = new LineChartData(lines);
        //坐标轴
        Axis axisX = new Axis();
        Axis axisY = new Axis().setHasLines(true);

        axisX.setTextSize(8).setValues(chartLines).setTextColor(ChartUtils.COLOR_BLUE).setLineColor(whiteColor);
        axisY.setTextSize(8).setTextColor(ChartUtils.COLOR_BLUE).setLineColor(whiteColor);

        chartData.setAxisXBottom(axisX);
        chartData.setAxisYLeft(axisY);
        //基线值
        chartData.setBaseValue(Float.NEGATIVE_INFINITY);
        //把数据赋给控件
        chart.setLineChartData(chartData);
    }

    private void loadSavedSettings(){
        // Draws the empty chart first so the viewport is in place before any reading arrives.
        setViewport(viewportLeft,viewportTop,viewportRight);
        setChartData(chartValues);
        SharedPreferences sharedPreferences = getSharedPreferences("sc910WaterTimer", Activity.MODE_PRIVATE);
        // An empty value means no timer was saved, leaving the seek bars at their defaults and
        // both dates empty; a non-empty value must be at least 32 characters or substring throws.
        String water = sharedPreferences.getString("timer1","");
        if (!water.equals("")){
            logDebug("water="+water);
            // Characters 24 to 32 hold the interval in seconds, turned into runs per day; e.g.
            // 3600 seconds gives 86400/3600 = 24. This undoes the 86400/frequency step in
            // postWaterTimer.
            int  time = DateTimeUtil.hexToSeconds(water.substring(24,32));
            int frequency = 86400/time;
            frequencySeekBar.setProgress(frequency);
            frequencyText.setText(frequency+"");
            // Characters 8 to 12 hold the run time as hex bytes in reversed order, which are put
            // back in order before conversion to decimal.
            int runTime =  Integer.valueOf(DateTimeUtil.hexToDecimal(DateTimeUtil.reverseHexBytes(water.substring(8,12))));
            runTimeSeekBar.setProgress(runTime);
            runTimeText.setText(runTime+"");
            // Characters 16 to 20 and 20 to 24 hold hex day counts from 01/01/2000, turned back
            // into date strings; postWaterTimer computes the same kind of count with
            // Aes.getGapCount from that base date.
            startDate = Aes.getDateStr("01/01/2000", Integer.parseInt(Aes.tz16(water.substring(16,20)),16));
            endDate = Aes.getDateStr("01/01/2000", Integer.parseInt(Aes.tz16(water.substring(20,24)),16));
        }
        //加载history数据
        loadHistory();
    }
    //加载历史记录
    private void loadHistory() {
        // Records are separated by ';' and hold comma-separated time, date and state fields; a
        // record with fewer than three fields throws. No adapter notification is made, because
        // this runs inside onCreate before the list is first laid out.
        SharedPreferences sharedPreferences = getSharedPreferences("sc910History", Activity.MODE_PRIVATE);
        String history = sharedPreferences.getString("history", "");
        if (!history.equals("")) {
            String[] s = history.split(";");
            for (int i = 0; i < s.length; i++) {
                History h = new History();
                String[] array = s[i].split(",");
                h.setTime(array[0]);
                h.setDate(array[1]);
                h.setState(array[2]);
                historyList.add(h);
            }
        }
    }


    private void initViews(){
        loadingDialog = DialogUtil.createWaitingDialog(this,getString(R.string.request_service));
        actionBar = findViewById(R.id.lin_myActionBar);
        actionBar.setTitle("Set Water");
        actionBar.setPost("Post");
        actionBar.setPostVisibility(true);
        actionBar.setPostClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The dialog stays up until the listener sees a final success or error message, or
               // until postWaterTimer returns early.
               loadingDialog.show();
               postWaterTimer();
            }
        });
        // Viewport calculation, zoom and scroll are turned off so that the box set by setViewport
        // stays fixed.
        chart = findViewById(R.id.chart);
        //关闭缩放和滑动
        chart.setViewportCalculationEnabled(false);
        chart.setZoomEnabled(false);
        chart.setScrollEnabled(false);
        // Registered before loadSavedSettings runs, so device messages can update the chart from
        // the start.
        registerControlCallback();
        frequencyText = findViewById(R.id.tv_waterFrequency);
        runTimeText = findViewById(R.id.tv_waterRunTime);
        frequencySeekBar = findViewById(R.id.sb_Frequency);
        frequencySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // postWaterTimer reads these text views, not the seek bars, so both listeners keep
                // the text in step with every drag.
                frequencyText.setText(""+i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        runTimeSeekBar = findViewById(R.id.sb_runTime);
        runTimeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                runTimeText.setText(""+i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        recyclerView = findViewById(R.id.re_postList);
        historyAdapter = new WaterHistoryAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(historyAdapter);
        springView = findViewById(R.id.springview);
        //上下都可以拉动
        springView.setType(SpringView.Type.FOLLOW);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Both pull gestures finish at once without reloading anything.
                springView.onFinishFreshAndLoad();
            }

            @Override
            public void onLoadmore() {
                springView.onFinishFreshAndLoad();
            }

        });
        //footer
        springView.setFooter(new com.liaoinstan.springview.a.c_2(this));
    }

    private void postWaterTimer() {
        // Parsing fails while startDate or endDate is empty; the catch then closes the dialog and
        // nothing is sent.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        Date baseDate = null,startDateTent = null,endDateTent = null;
        try {
            baseDate = dateFormat.parse("01/01/2000");
            startDateTent = dateFormat.parse(startDate);
            endDateTent = dateFormat.parse(endDate);
        } catch (ParseException e) {
            e.printStackTrace();
            loadingDialog.dismiss();
            return;
        }
        int runTime = Integer.valueOf(runTimeText.getText().toString());
        // A frequency of 0 is rejected here, before 86400 is divided by it.
        if (Integer.valueOf(frequencyText.getText().toString()) == 0){
            loadingDialog.dismiss();
            return;
        }
        // Seconds between runs, truncated: 24 per day gives 3600 and 7 per day gives 12342.
        int interValTime = 86400/Integer.valueOf(frequencyText.getText().toString());
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // Current time of day in minutes; e.g. 14:30 gives 870.
        int time = hour*60+minute;
        // Packs the command in a fixed order: the 0100 prefix, start minute, run time, 0000, start
        // and end as day counts from 01/01/2000, then the interval, which is the only field built
        // with width 4. loadSavedSettings reads the run time, dates and interval in this same
        // order.
        control.connection.function0x5A = "0100"+Aes.tz16(Aes.zhto16(time,2))+
                Aes.tz16(Aes.zhto16(runTime,2))+
                "0000"+Aes.tz16(Aes.zhto16(Aes.getGapCount(baseDate,startDateTent),2))+
                    Aes.tz16(Aes.zhto16(Aes.getGapCount(baseDate,endDateTent),2))+
                    Aes.tz16(Aes.zhto16(interValTime,4));
        // From here the listener drives the rest: SET_WATER_TIMER_OK leads to a read-back.
        control.connection.startWriteWaterTimer();
        //保存下来组合记录
        try {
            // Timestamp forms of the dates go into startTimeText and endTimeText; a failure here
            // is only logged because the command has already been sent.
            startTimeText = DateTimeUtil.dateToTimestamp(startDate);
            endTimeText = DateTimeUtil.dateToTimestamp(endDate);
        }catch (ParseException e){
            e.printStackTrace();
        }
    }
    //注册设备消息回调
    public void registerControlCallback() {
        // Replaces the listener on the shared connection object, and onRestart calls this again so
        // the listener points back at this activity when it returns. Success arrives as a chain:
        // SET_WATER_TIMER_OK starts a read, and the read confirmation posts ControlUpdateBean,
        // closes the dialog and finishes.
        control.connection.setStatusListener(new BleController.StatusListener() {
            @Override
            public void onMessage(String string) {
                if (string.equals("gettime_OK")){
                    if (!control.connection.battery.equals("")){
                        // The check runs before a point is added. Points 0 to 9 fill the visible x
                        // range and leave pointIndex at 10, so the next reading clears both lists
                        // and starts again at x 0.
                        if (pointIndex > viewportTop){
                            //点数超过可视区域后清空重新开始
                            chartValues.clear();
                            chartLines.clear();
                            pointIndex = 0;
                        }
                        // battery (the water temperature) must hold a decimal integer string.
                        int temperature = Integer.valueOf(control.connection.battery);
                        chartValues.add(new PointValue(pointIndex,temperature));
                        chartLines.add(new AxisValue(pointIndex).setLabel(DateTimeUtil.currentTimeLabel()));
                        // setChartData builds new chart data from the lists, so the chart is
                        // rebuilt on every reading.
                        setViewport(viewportLeft,viewportTop,viewportRight);
                        setChartData(chartValues);
                        pointIndex++;
                    }
                }
                if (string.equals("SET_WATER_TIMER_OK")){
                    logDebug("SET_WATER_TIMER_OK");
                    control.connection.startReadWaterTimer();
                }
                if (string.equals("SET_WATER_TIMER_ERROR")){
                    showToastMessage("SET_WATER_TIMER_ERROR");
                    loadingDialog.dismiss();
                }
                // The message is matched exactly, including the double space.
                if (string.equals("get  watertimer OK")){
                    EventBus.getDefault().post(new ControlUpdateBean());
                    loadingDialog.dismiss();
                    finish();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_water_activity);
        initViews();
        loadSavedSettings();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        registerControlCallback();
    }
    /**
     * Parsed history entries, filled by loadHistory and read in reverse order by the adapter.
     */
    List<History> historyList = new ArrayList<>();
    String startTimeText = "",endTimeText = "";
    class WaterHistoryAdapter extends RecyclerView.Adapter{
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }
        //初始化viewHolder
        public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
            ItemViewHolder holder = ItemViewHolder
                    .createViewHolder(SetWaterActivity.this, parent, R.layout.set_water_activity_history_item);
            return holder;
        }
        //绑定数据
        public void bindHistoryItem(final ItemViewHolder holder, final int position) {
            // Index size-position-1 reverses the list; e.g. with 5 entries, position 0 shows entry
            // 4. State "01" gets the open icon and any other state the closed one.
            if (historyList.get(historyList.size()-position-1).getState().equals("01")){
                holder.getView(R.id.iv_waterState).setBackgroundResource(R.mipmap.iv_water_open);
            }else {
                holder.getView(R.id.iv_waterState).setBackgroundResource(R.mipmap.iv_water_close);
            }
            holder.setText(R.id.tv_time,historyList.get(historyList.size()-position-1).getTime());
            holder.setText(R.id.tv_date,historyList.get(historyList.size()-position-1).getDate());
        }
        @Override
        public int getItemCount() {

            return historyList.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            bindHistoryItem((ItemViewHolder)holder,position);
        }


    }


}
