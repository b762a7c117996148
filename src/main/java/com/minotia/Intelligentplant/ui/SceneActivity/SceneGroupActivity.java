/*
 * Shows one garden scene as a scrolling list: a weather card first, then one row per device of the
 * garden chosen earlier, with a drop-down popup opened from a header bar. onCreate wires the
 * views, the pull-to-refresh wrapper and the HTTP helper in initViews, then loadDevices fills the
 * shared devices list from saved JSON and refreshes the adapter. Binding the weather row caches
 * its views and, if a city is saved, starts a weather request; the HTTP callback then calls
 * showWeather, which writes into those cached views. Binding a type-48 row starts a self-repeating
 * Handler task that appends a point to each of three series every two seconds and redraws the line
 * chart; onDestroy cancels it.
 */
package com.minotia.Intelligentplant.ui.SceneActivity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.RainRobot.RainRobotPlus.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minotia.Intelligentplant.community.MasterHttp.MyMasterHttp;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.config.ImageLoaderConfig;
import com.minotia.Intelligentplant.community.view.ItemViewHolder;
import com.minotia.Intelligentplant.ui.SceneActivity.bean.SceneBean;
import com.minotia.Intelligentplant.ui.sc910.bean.WeatherBean;
import com.liaoinstan.springview.widget.SpringView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

public class SceneGroupActivity extends BaseActivity implements View.OnClickListener {


    //折线颜色
    private static final int COLOR_WHITE = Color.parseColor("#ffffff");
    /**
     * Red, green and yellow color series 1, 2 and 3 in setChartData; the white constant colors the
     * axis lines.
     */
    private static final int COLOR_RED = Color.parseColor("#e01563");
    private static final int COLOR_YELLOW = Color.parseColor("#fbbc05");
    private static final int COLOR_GREEN = Color.parseColor("#76b900");

    private SpringView springView;
    private RecyclerView postList;
    private LinearLayout downLayout;
    private MyMasterHttp masterHttp;

    /**
     * Created in initViews before loadDevices runs, because loadDevices calls notifyDataSetChanged
     * on it.
     */
    private SceneAdapter sceneAdapter;


    //popupWindow相关
    private View popupView;
    /**
     * Null until the header bar is first tapped; showPopupWindow replaces it with a new window on
     * each open, so onClick and onDestroy check it for null first.
     */
    private PopupWindow popupWindow;
    private RecyclerView popupRecyclerView;
    private PopupAdapter popupAdapter;
    private LinearLayoutManager popupLayoutManager;

    //图片加载器相关
    private com.nostra13.universalimageloader.core.DisplayImageOptions defaultOptions = ImageLoaderConfig.getDefaultOptions();
    private com.nostra13.universalimageloader.core.DisplayImageOptions roundedOptions = ImageLoaderConfig.getCircleOptions(10);
    private ImageLoader imageLoader = ImageLoader.getInstance();




    //天气控件
    private ImageView weatherBackground;
    private ImageView todayWeatherIcon;
    private ImageView speedIcon;
    private ImageView humidityIcon;
    private ImageView day1Icon;
    private ImageView day2Icon;
    private ImageView day3Icon;
    private ImageView day4Icon;
    private ImageView day5Icon;
    private ImageView day6Icon;

    private TextView locationText;
    private TextView temperatureText;
    private TextView highText;
    private TextView lowText;
    private TextView weatherTypeText;
    private TextView speedText;
    private TextView humidityText;
    private TextView requestTimeText;
    private TextView day1Text;
    private TextView day2Text;
    private TextView day3Text;
    private TextView day4Text;
    private TextView day5Text;
    private TextView day6Text;
    private TextView dayTemperature1;
    private TextView dayTemperature2;
    private TextView dayTemperature3;
    private TextView dayTemperature4;
    private TextView dayTemperature5;
    private TextView dayTemperature6;

    /**
     * Holds the chart of the last bound type-48 row; if several such rows are bound, the chart
     * task draws into whichever was bound last.
     */
    private LineChartView lineChart;

    /**
     * Backs SceneAdapter; loadDevices puts a type-0 placeholder at index 0 so the weather card is
     * always the first row, followed by the chosen garden's devices in saved order.
     */
    List<SceneBean.DataBean.DevicesBean> devices = new ArrayList<>();

    /**
     * Empty until bindWeatherView reads it from preferences; an empty value suppresses the weather
     * request.
     */
    private String city = "";
    /**
     * The three chart series, grown by one point per tick and never trimmed; the scrolling
     * viewport hides older points instead of removing them.
     */
    List<PointValue> series1Points = new ArrayList<PointValue>();
    List<PointValue> series2Points = new ArrayList<PointValue>();
    List<PointValue> series3Points = new ArrayList<PointValue>();
    /**
     * X-axis labels, one per tick, whose text is the tick number, so they line up with the points
     * added on the same tick.
     */
    private List<AxisValue> axisValues = new ArrayList<AxisValue>();

    /**
     * X coordinate of the next point; increased after each tick so the first tick plots at x = 0.
     */
    private int tickCount = 0;

    /**
     * Created while the activity is built, so it posts onto the main thread, where touching the
     * chart is allowed.
     */
    private Handler handler = new Handler();

    /**
     * Each run adds one point at x = tickCount to every series (constant y values 15, 35 and 55),
     * redraws, then schedules itself again 2000 ms later, so it repeats until removeCallbacks is
     * called.
     */
    private Runnable chartUpdater = new Runnable() {
        @Override
        public void run() {
            series1Points.add(new PointValue(tickCount,(float) 15));
            series2Points.add(new PointValue(tickCount,(float) 35));
            series3Points.add(new PointValue(tickCount,(float) 55));

            axisValues.add(new AxisValue(tickCount).setLabel(tickCount + ""));

            // Keeps a window ten units wide: for tickCount 0 to 10 it shows x 0..10; after that it
            // slides, e.g. tickCount 14 shows x 4..14 so the newest point stays at the right edge.
            if (tickCount > 10) {
                setChartViewport(0, 60, tickCount - 10, tickCount);
                setChartData(series1Points,series2Points,series3Points);
            } else {
                setChartViewport(0, 60, 0, 10);
                setChartData(series1Points,series2Points, series3Points);
            }
            tickCount++;
            // Re-posting from inside run is what keeps the loop going; onDestroy and bindChartView
            // remove it to stop or restart the chain.
            handler.postDelayed(chartUpdater, 2000);
        }
    };



    /**
     * Builds a viewport from the current maximum one and overrides all four bounds; both maximum
     * and current are set because initChart turns off automatic viewport calculation, so the chart
     * shows exactly this window, e.g. (0, 60, 4, 14) shows y 0..60 and x 4..14.
     */
    private void setChartViewport(int bottom, int top, int left, int right) {
        Viewport viewport = new Viewport(lineChart.getMaximumViewport());
        viewport.bottom = bottom;
        viewport.top = top;
        viewport.left = left;
        viewport.right = right;
        lineChart.setMaximumViewport(viewport);
        lineChart.setCurrentViewport(viewport);
    }

    /**
     * Caches every weather widget of the bound row into fields so showWeather can fill them later,
     * then requests weather for the saved city; this must run before the weather response arrives
     * or showWeather has no views to write into.
     */
    private void bindWeatherView(ItemViewHolder itemViewHolder) {
        weatherBackground = itemViewHolder.getView(R.id.iv_bg);
        locationText = itemViewHolder.getView(R.id.tv_location);
        temperatureText = itemViewHolder.getView(R.id.tv_temperature);
        highText = itemViewHolder.getView(R.id.tv_high);
        lowText = itemViewHolder.getView(R.id.tv_low);
        todayWeatherIcon = itemViewHolder.getView(R.id.iv_todayWeather);
        weatherTypeText = itemViewHolder.getView(R.id.tv_weatherType);

        speedIcon = itemViewHolder.getView(R.id.iv_speed);
        speedText = itemViewHolder.getView(R.id.tv_speed);

        humidityIcon = itemViewHolder.getView(R.id.iv_humidity);
        humidityText = itemViewHolder.getView(R.id.tv_humidity);
        requestTimeText = itemViewHolder.getView(R.id.tv_requestTime);

        day1Text = itemViewHolder.getView(R.id.tv_day1);
        day2Text = itemViewHolder.getView(R.id.tv_day2);
        day3Text = itemViewHolder.getView(R.id.tv_day3);
        day4Text = itemViewHolder.getView(R.id.tv_day4);
        day5Text = itemViewHolder.getView(R.id.tv_day5);
        day6Text = itemViewHolder.getView(R.id.tv_day6);

        day1Icon = itemViewHolder.getView(R.id.iv_day1);
        day2Icon = itemViewHolder.getView(R.id.iv_day2);
        day3Icon = itemViewHolder.getView(R.id.iv_day3);
        day4Icon = itemViewHolder.getView(R.id.iv_day4);
        day5Icon = itemViewHolder.getView(R.id.iv_day5);
        day6Icon = itemViewHolder.getView(R.id.iv_day6);

        dayTemperature1 = itemViewHolder.getView(R.id.tv_day_temperature1);
        dayTemperature2 = itemViewHolder.getView(R.id.tv_day_temperature2);
        dayTemperature3 = itemViewHolder.getView(R.id.tv_day_temperature3);
        dayTemperature4 = itemViewHolder.getView(R.id.tv_day_temperature4);
        dayTemperature5 = itemViewHolder.getView(R.id.tv_day_temperature5);
        dayTemperature6 = itemViewHolder.getView(R.id.tv_day_temperature6);

        // The city comes from the "cityList" preferences under "city", defaulting to empty when
        // never saved.
        SharedPreferences sharedPreferences = getSharedPreferences("cityList", Context.MODE_PRIVATE);
        city = sharedPreferences.getString("city", "");

        // The result is delivered asynchronously through the callback registered in initViews,
        // which passes the response data to showWeather.
        if (!city.equals("")) {
            masterHttp.getWeather(city);
        }

    }

    /**
     * Rebuilds the chart data from scratch on each call, with series 1 to 3 drawn as straight,
     * unfilled lines without point markers; the X axis uses the shared axisValues labels.
     */
    private void setChartData(List<PointValue> series1, List<PointValue> series2, List<PointValue> series3) {
        // The same list grows as each line is added, so each successive LineChartData holds all
        // lines so far and the chart ends up with the third one, containing all three series.
        List<Line> lines = new ArrayList<>();
        Line line1= new Line(series1);

        line1.setColor(COLOR_RED);
        line1.setShape(ValueShape.CIRCLE);
        line1.setCubic(false);
        line1.setFilled(false);
        line1.setHasLabels(false);
        line1.setHasLabelsOnlyForSelected(true);
        line1.setHasLines(true);
        line1.setHasPoints(false);

        lines.add(line1);

        LineChartData data1 = new LineChartData(lines);


        lecho.lib.hellocharts.model.Axis axisX1 = new lecho.lib.hellocharts.model.Axis();

        lecho.lib.hellocharts.model.Axis axisY1 = new lecho.lib.hellocharts.model.Axis().setHasLines(true);


        axisX1.setTextSize(8);
        axisX1.setValues(axisValues);
        axisX1.setTextColor(lecho.lib.hellocharts.util.ChartUtils.COLOR_BLUE);
        axisX1.setLineColor(COLOR_WHITE);


        axisY1.setTextSize(8);
        axisY1.setTextColor(lecho.lib.hellocharts.util.ChartUtils.COLOR_BLUE);

        axisY1.setLineColor(COLOR_WHITE);

        data1.setAxisXBottom(axisX1);
        data1.setAxisYLeft(axisY1);

        data1.setBaseValue(Float.NEGATIVE_INFINITY);

        // Each setLineChartData call replaces what the chart shows, so only the data set applied
        // last stays on screen.
        lineChart.setLineChartData(data1);


        Line line2= new Line(series2);


        line2.setColor(COLOR_GREEN);
        line2.setShape(ValueShape.CIRCLE);
        line2.setCubic(false);
        line2.setFilled(false);
        line2.setHasLabels(false);
        line2.setHasLabelsOnlyForSelected(true);
        line2.setHasLines(true);
        line2.setHasPoints(false);

        lines.add(line2);

        LineChartData data2 = new LineChartData(lines);


        lecho.lib.hellocharts.model.Axis axisX2 = new lecho.lib.hellocharts.model.Axis();

        lecho.lib.hellocharts.model.Axis axisY2 = new lecho.lib.hellocharts.model.Axis().setHasLines(true);


        axisX2.setTextSize(8);
        axisX2.setValues(axisValues);
        axisX2.setTextColor(lecho.lib.hellocharts.util.ChartUtils.COLOR_BLUE);
        axisX2.setLineColor(COLOR_WHITE);


        axisY2.setTextSize(8);
        axisY2.setTextColor(lecho.lib.hellocharts.util.ChartUtils.COLOR_BLUE);

        axisY2.setLineColor(COLOR_WHITE);

        data2.setAxisXBottom(axisX2);
        data2.setAxisYLeft(axisY2);

        data2.setBaseValue(Float.NEGATIVE_INFINITY);

        lineChart.setLineChartData(data2);


        Line line3= new Line(series3);


        line3.setColor(COLOR_YELLOW);
        line3.setShape(ValueShape.CIRCLE);
        line3.setCubic(false);
        line3.setFilled(false);
        line3.setHasLabels(false);
        line3.setHasLabelsOnlyForSelected(true);
        line3.setHasLines(true);
        line3.setHasPoints(false);

        lines.add(line3);

        LineChartData data3 = new LineChartData(lines);


        lecho.lib.hellocharts.model.Axis axisX3 = new lecho.lib.hellocharts.model.Axis();

        lecho.lib.hellocharts.model.Axis axisY3 = new lecho.lib.hellocharts.model.Axis().setHasLines(true);


        axisX3.setTextSize(8);
        axisX3.setValues(axisValues);
        axisX3.setTextColor(lecho.lib.hellocharts.util.ChartUtils.COLOR_BLUE);
        axisX3.setLineColor(COLOR_WHITE);


        axisY3.setTextSize(8);
        axisY3.setTextColor(lecho.lib.hellocharts.util.ChartUtils.COLOR_BLUE);

        axisY3.setLineColor(COLOR_WHITE);

        data3.setAxisXBottom(axisX3);
        data3.setAxisYLeft(axisY3);

        data3.setBaseValue(Float.NEGATIVE_INFINITY);

        // Final assignment: this data set carries red, green and yellow lines together with its
        // own axes.
        lineChart.setLineChartData(data3);

    }



    /**
     * Caches the chart of a sensor row, applies the fixed viewport and current data, then starts
     * the two-second update loop.
     */
    private void bindChartView(ItemViewHolder itemViewHolder) {
        lineChart = itemViewHolder.getView(R.id.chart);
        initChart();

        // Rebinding the same or another sensor row would otherwise add a second repeating chain,
        // doubling the update rate; removing first keeps at most one pending tick.
        handler.removeCallbacks(chartUpdater);
        handler.postDelayed(chartUpdater, 2000);

    }




    /**
     * Uses each device's type code as its view type, so rows with the same code share recycled
     * holders and layouts.
     */
    class SceneAdapter extends RecyclerView.Adapter {


        @Override
        public int getItemViewType(int position) {
            // Position 0 is the placeholder added by loadDevices, whose type 0 selects the weather
            // layout.
            return devices.get(position).getDeviceType();
        }


        /**
         * Codes 0, 2, 48, the controllers (40, 64, 72) and the plant cabinets (80, 84, 85) have a
         * layout here.
         */
        private ItemViewHolder createDeviceViewHolder(ViewGroup viewGroup, int viewType) {
            // Stays null for any type code not listed in the switch below.
            ItemViewHolder itemViewHolder = null;

            switch (viewType) {
                case 0://天气
                    itemViewHolder = ItemViewHolder.createViewHolder(SceneGroupActivity.this, viewGroup, R.layout.scene_activity_item_weather);
                    break;
                case 2://网关
                    itemViewHolder = ItemViewHolder.createViewHolder(SceneGroupActivity.this, viewGroup, R.layout.scene_activity_item_gate_way);
                    break;
                case 48://传感器
                    itemViewHolder = ItemViewHolder.createViewHolder(SceneGroupActivity.this, viewGroup, R.layout.scene_activity_item_senser);
                    break;
                case 40:
                case 72:
                case 64://6400_NEW
                    itemViewHolder = ItemViewHolder.createViewHolder(SceneGroupActivity.this, viewGroup, R.layout.scene_activity_item_6400_new);
                    break;
                case 84:
                case 85:
                case 80:
                    itemViewHolder = ItemViewHolder.createViewHolder(SceneGroupActivity.this, viewGroup, R.layout.scene_activity_item_910);
                    break;

            }
            return itemViewHolder;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createDeviceViewHolder(viewGroup,viewType);
        }

        /**
         * Only the weather (0) and sensor (48) rows get data bound here; the other layouts are
         * shown exactly as inflated.
         */
        private void bindDeviceViewHolder(ItemViewHolder itemViewHolder, int position) {

            // Reads the type again from the device rather than from the holder, which gives the
            // same code because getItemViewType returns it.
            switch (devices.get(position).getDeviceType()) {
                case 0://天气
                    bindWeatherView(itemViewHolder);
                    break;
                case 48://传感器
                    bindChartView(itemViewHolder);
                    break;

            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder itemViewHolder, int position) {
            bindDeviceViewHolder((ItemViewHolder)itemViewHolder,position);
        }

        @Override
        public int getItemCount() {
            return devices.size();
        }


    }




    /**
     * Backs the drop-down list inside the popup with a fixed number of identical rows.
     */
    class PopupAdapter extends RecyclerView.Adapter {

        private ItemViewHolder createPopupViewHolder(ViewGroup viewGroup, int viewType) {
            ItemViewHolder itemViewHolder = ItemViewHolder.createViewHolder(SceneGroupActivity.this, viewGroup, R.layout.popup_window_item);
            return itemViewHolder;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createPopupViewHolder(viewGroup,viewType);
        }

        private void bindPopupViewHolder(ItemViewHolder itemViewHolder, int position) {

            // Tapping any row just closes the popup; the position is not used.
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                }
            });

        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder itemViewHolder, int position) {
            bindPopupViewHolder((ItemViewHolder)itemViewHolder,position);
        }

        @Override
        public int getItemCount() {
            // Always five rows, independent of any data.
            return 5;
        }


    }



    /**
     * Sets up the device list, the pull-to-refresh wrapper, the header click and the HTTP helper;
     * onCreate calls this before loadDevices because that method needs the adapter to exist.
     */
    private void initViews(){
        postList = (RecyclerView)findViewById(R.id.re_postList);
        sceneAdapter = new SceneAdapter();
        postList.setAdapter(sceneAdapter);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        postList.setLayoutManager(mLayoutManager);

        springView = (SpringView)findViewById(R.id.springview);
        springView.setType(SpringView.Type.FOLLOW);
        // Both refresh and load-more end at once, so pulling only plays the animation and reloads
        // nothing.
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

        springView.setHeader(new com.liaoinstan.springview.a.d(this));
        springView.setFooter(new com.liaoinstan.springview.a.c_2(this));

        downLayout = (LinearLayout)findViewById(R.id.lin_down);
        downLayout.setOnClickListener(this);

        // The listener registered here is the path by which weather responses reach showWeather.
        masterHttp = new MyMasterHttp(this);
        masterHttp.setOnMasterHttpCallBackListener(new MyMasterHttp.MasterHttpCallBackListener() {
            @Override
            public void callBack(Bundle bundle) {
                // A response is used only when its message is exactly "Success" and its type is
                // "GetWeather"; successful responses of other types are ignored.
                if (bundle.getString("message").equals("Success")){
                    if (bundle.getString("type").equals("GetWeather")){
                        showWeather(bundle.getString("data"));
                    }
                }else {
                    // Any other message is logged and shown to the user as a short toast.
                    Log.e("================", bundle.getString("message") + "");
                    Toast.makeText(SceneGroupActivity.this,bundle.getString("message"),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }



    /**
     * Inflates a fresh popup on each call and shows it directly below the header bar, at full
     * width and content height.
     */
    private void showPopupWindow() {
        //一个自定义的布局，作为显示的内容
        popupView = LayoutInflater.from(this).inflate(R.layout.popup_window, null);

        popupWindow = new PopupWindow();
        popupWindow.setContentView(popupView);


        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;

        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // Focusable plus outside-touchable lets a tap outside or the back key close the popup.
        popupWindow.setFocusable(true);


        popupWindow.setAnimationStyle(R.style.PopupAnimationTopBottom);

        popupRecyclerView = (RecyclerView)popupView.findViewById(R.id.re_postList);
        popupAdapter = new PopupAdapter();
        popupLayoutManager = new LinearLayoutManager(this);
        popupRecyclerView.setLayoutManager(popupLayoutManager);
        popupRecyclerView.setAdapter(popupAdapter);

        // The anchor is the same bar whose click opens the popup, so it drops down from there.
        popupWindow.showAsDropDown(downLayout);

        // An ACTION_OUTSIDE touch dismisses the popup and consumes the event; any other touch
        // returns false so the popup's own views still handle it.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
    }


    /**
     * Only the header bar is handled; it toggles the popup, closing it if shown and otherwise
     * opening a new one.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.lin_down:
                if ((popupWindow != null && popupWindow.isShowing())) {
                    popupWindow.dismiss();
                } else {
                    showPopupWindow();
                }
                break;
        }
    }




    /**
     * Inflates the screen layout first, since initViews looks up views by id and would find none
     * otherwise.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scene_group_activity);


        // Must come before loadDevices so the adapter exists when notifyDataSetChanged is called.
        initViews();

        loadDevices();
    }

    /**
     * Stops the chart loop and closes any open popup before the activity goes away.
     */
    @Override
    protected void onDestroy() {
        // The chart task re-posts itself forever, so without this it would keep running and
        // holding the activity after destroy.
        handler.removeCallbacks(chartUpdater);
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        super.onDestroy();
    }


    /**
     * Reads the saved gardens JSON and the selected index from the "GardensData" preferences and,
     * when both exist, rebuilds the device list as a weather placeholder followed by that garden's
     * devices.
     */
    private void loadDevices() {
        SharedPreferences preferences = getSharedPreferences("GardensData", Context.MODE_PRIVATE);
        String dataJson = preferences.getString("gardens", "");
        int index = preferences.getInt("position",-1);
        boolean isSuccess = false;

        // A stored position of -1 (the default when none was saved) means no garden was selected.
        if (index == -1){
            isSuccess = false;
        }else {
            isSuccess = true;
        }


        // Also requires non-empty JSON, so both a position and data must be present; otherwise the
        // list is left untouched and stays empty.
        isSuccess &= !dataJson.equals("");

        if (isSuccess) {
            // The position indexes the parsed data list directly, so it must be within range of
            // the saved gardens.
            SceneBean sceneBean = (SceneBean) new Gson().fromJson(dataJson, new TypeToken<SceneBean>() {
            }.getType());

            // Clearing first means a repeated load replaces rows instead of appending duplicates.
            devices.clear();

            // First entry is a placeholder device that shows the weather card
            SceneBean.DataBean.DevicesBean firstDevice = new SceneBean.DataBean.DevicesBean();
            firstDevice.setDeviceType(0);
            firstDevice.setMac("0");
            firstDevice.setSN("0");
            devices.add(firstDevice);
            // Example: with position 1 and three devices in garden 1, the list becomes the
            // placeholder at index 0 followed by those three devices at 1..3.
            for (int i = 0; i < sceneBean.getData().get(index).getDevices().size(); i++) {
                devices.add(sceneBean.getData().get(index).getDevices().get(i));
            }
            // One full refresh after all rows are added, so the list redraws once.
            sceneAdapter.notifyDataSetChanged();

        }



    }


    /**
     * Parses the weather JSON and fills the widgets cached by bindWeatherView; the forecast list
     * must hold at least seven entries, since entry 0 is today and entries 1 to 6 fill the six day
     * columns.
     */
    private void showWeather(String dataJson) {
        WeatherBean weatherBean = (WeatherBean) new Gson().fromJson(dataJson, new TypeToken<WeatherBean>() {
        }.getType());

        // The background always uses the "cloudy" key, so it does not follow the parsed
        // conditions.
        String currentWeatherType = "cloudy";
        weatherBackground.setImageResource(sunIconRes(currentWeatherType));

        locationText.setText(weatherBean.getQuery().getResults().getChannel().getLocation().getCity());
        temperatureText.setText(weatherBean.getQuery().getResults().getChannel().getItem().getCondition().getTemp() + "°F");
        // Today's high and low come from forecast entry 0, not from the current condition, and are
        // shown with a °F suffix.
        highText.setText(weatherBean.getQuery().getResults().getChannel().getItem().getForecast().get(0).getHigh() + "°F");
        lowText.setText(weatherBean.getQuery().getResults().getChannel().getItem().getForecast().get(0).getLow() + "°F");
        todayWeatherIcon.setImageResource(weatherIconRes(weatherBean.getQuery().getResults().getChannel().getItem().getForecast().get(0).getText()));
        weatherTypeText.setText(weatherBean.getQuery().getResults().getChannel().getItem().getForecast().get(0).getText());
        speedIcon.setImageResource(weatherIconRes("speed"));
        speedText.setText(weatherBean.getQuery().getResults().getChannel().getWind().getSpeed() + "mph");
        humidityIcon.setImageResource(weatherIconRes("humidity"));
        humidityText.setText(weatherBean.getQuery().getResults().getChannel().getAtmosphere().getHumidity() + "%");
        requestTimeText.setText("Last async at " + weatherBean.getQuery().getResults().getChannel().getLastBuildDate());
        // Runs i from 1 to 6, looking up the icon for forecast entry i once per pass before the
        // switch picks the column.
        for (int i = 1; i < 7; i++) {
            int dayWeatherIcon = weatherIconRes(weatherBean.getQuery().getResults().getChannel().getItem().getForecast().get(i).getText());
            switch (i) {
                case 1:
                    day1Text.setText(weatherBean.getQuery().getResults().getChannel().getItem().getForecast().get(i).getDay());
                    day1Icon.setImageResource(dayWeatherIcon);
                    // Day text is "low/high" with no unit, e.g. low 60 and high 72 give "60/72".
                    dayTemperature1.setText(weatherBean.getQuery().getResults().getChannel().getItem().getForecast().get(i).getLow() + "/" + weatherBean.getQuery().getResults().getChannel().getItem().getForecast().get(i).getHigh());
                case 2:
                    day2Text.setText(weatherBean.getQuery().getResults().getChannel().getItem().getForecast().get(i).getDay());
                    day2Icon.setImageResource(dayWeatherIcon);
                    dayTemperature2.setText(weatherBean.getQuery().getResults().getChannel().getItem().getForecast().get(i).getLow() + "/" + weatherBean.getQuery().getResults().getChannel().getItem().getForecast().get(i).getHigh());
                case 3:
                    day3Text.setText(weatherBean.getQuery().getResults().getChannel().getItem().getForecast().get(i).getDay());
                    day3Icon.setImageResource(dayWeatherIcon);
                    dayTemperature3.setText(weatherBean.getQuery().getResults().getChannel().getItem().getForecast().get(i).getLow() + "/" + weatherBean.getQuery().getResults().getChannel().getItem().getForecast().get(i).getHigh());
                case 4:
                    day4Text.setText(weatherBean.getQuery().getResults().getChannel().getItem().getForecast().get(i).getDay());
                    day4Icon.setImageResource(dayWeatherIcon);
                    dayTemperature4.setText(weatherBean.getQuery().getResults().getChannel().getItem().getForecast().get(i).getLow() + "/" + weatherBean.getQuery().getResults().getChannel().getItem().getForecast().get(i).getHigh());
                case 5:
                    day5Text.setText(weatherBean.getQuery().getResults().getChannel().getItem().getForecast().get(i).getDay());
                    day5Icon.setImageResource(dayWeatherIcon);
                    dayTemperature5.setText(weatherBean.getQuery().getResults().getChannel().getItem().getForecast().get(i).getLow() + "/" + weatherBean.getQuery().getResults().getChannel().getItem().getForecast().get(i).getHigh());
                case 6:
                    day6Text.setText(weatherBean.getQuery().getResults().getChannel().getItem().getForecast().get(i).getDay());
                    day6Icon.setImageResource(dayWeatherIcon);
                    dayTemperature6.setText(weatherBean.getQuery().getResults().getChannel().getItem().getForecast().get(i).getLow() + "/" + weatherBean.getQuery().getResults().getChannel().getItem().getForecast().get(i).getHigh());

            }

        }


    }

    /**
     * Maps a condition or label string to a mipmap id; only exact, case-sensitive matches count,
     * and later checks overwrite earlier ones, so the last matching check decides.
     */
    private int weatherIconRes(String type) {
        int iconID;
        if (type.equals("rain")) {
            iconID = getResources().getIdentifier("snow_1", "mipmap", getPackageName());
        } else {
            // Default image for any string not matched below; the condition strings listed also
            // resolve to the snow_1 image, by name lookup instead of by id.
            iconID = R.mipmap.snow_1;
        }
        if (type.equals("clear")) {
            iconID = getResources().getIdentifier("snow_1", "mipmap", getPackageName());
        }
        if (type.equals("cloudy")) {
            iconID = getResources().getIdentifier("snow_1", "mipmap", getPackageName());
        }
        if (type.equals("storm")) {
            iconID = getResources().getIdentifier("snow_1", "mipmap", getPackageName());
        }
        if (type.equals("sunny")) {
            iconID = getResources().getIdentifier("snow_1", "mipmap", getPackageName());
        }
        // The speed and humidity labels look up their own mipmap names; getIdentifier returns 0 if
        // a name is not found in the package.
        if (type.equals("speed")) {
            iconID = getResources().getIdentifier("weather_speed", "mipmap", getPackageName());
        }
        if (type.equals("humidity")) {
            iconID = getResources().getIdentifier("weather_humidity", "mipmap", getPackageName());
        }
        return iconID;
    }

    /**
     * Returns the background image id: "cloudy" looks up the mipmap named cloudy, while any other
     * string, "sun" included, ends with the sun image.
     */
    private int sunIconRes(String type) {
        int iconID;
        if (type.equals("sun")) {
            iconID = getResources().getIdentifier("sun", "mipmap", getPackageName());
        } else {
            // Used for every string but "sun", so unknown inputs still get a valid image.
            iconID = R.mipmap.sun;
        }

        if (type.equals("cloudy")) {
            iconID = getResources().getIdentifier("cloudy", "mipmap", getPackageName());
        }


        return iconID;
    }





    /**
     * Freezes the chart's automatic fitting, zooming and scrolling so only setChartViewport
     * controls what is visible, then draws the initial window and whatever points the series
     * already hold.
     */
    private void initChart() {

        // With calculation off, added points never widen the view by themselves; the chart task
        // must move the window each tick.
        lineChart.setViewportCalculationEnabled(false);

        lineChart.setZoomEnabled(false);
        lineChart.setScrollEnabled(false);


        // Same starting window as the first ten ticks: y 0..60, wide enough for the highest series
        // value 55, and x 0..10.
        setChartViewport(0, 60, 0, 10);
        setChartData(series1Points, series2Points, series3Points);


    }


}
