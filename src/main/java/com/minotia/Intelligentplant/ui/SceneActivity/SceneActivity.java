/*
 * Shows a scene screen as a fixed list of four rows, types 0 to 3, in a RecyclerView wrapped by
 * HeaderAdapter, inside a pull-to-refresh container that ends every pull at once. onCreate builds
 * the views before the items, because initItems notifies the adapter that initViews creates.
 * Binding the type-1 row takes its line chart, configures it and starts updateRunnable on the
 * shared handler. Every 2000 ms that runnable appends one point to each of three series and slides
 * a ten-unit window along the x axis. The chart, series, labels, counter and handler are activity
 * fields shared by the adapter and the runnable, and onDestroy cancels the loop.
 */
package com.minotia.Intelligentplant.ui.SceneActivity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.config.ImageLoaderConfig;
import com.minotia.Intelligentplant.community.view.ItemViewHolder;
import com.minotia.Intelligentplant.community.view.MyAcitonBar;
import com.liaoinstan.springview.a.d;
import com.liaoinstan.springview.widget.SpringView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

import adapter.HeaderAdapter;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

public class SceneActivity extends BaseActivity {

    /**
     * In setChartData this white is used for the axis lines of both axes.
     */
    private final static int colorWhite = Color.parseColor("#ffffff");//文字颜色

    /**
     * In setChartData, red colors the first series, green the second and yellow the third.
     */
    private final static int colorRed = Color.parseColor("#e01563");//曲线颜色
    private final static int colorYellow = Color.parseColor("#fbbc05");//曲线颜色
    private final static int colorGreen = Color.parseColor("#76b900");//曲线颜色

    private MyAcitonBar actionBar;
    private RecyclerView recyclerView;
    private SpringView springView;
    private HeaderAdapter adapter;
    private LineChartView chartView;

    private DisplayImageOptions displayOptions = ImageLoaderConfig.getDefaultOptions();
    private DisplayImageOptions roundedOptions = ImageLoaderConfig.getCircleOptions(10);
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Rows in adapter order; each row's type becomes its view type.
     */
    private List<SceneItem> items = new ArrayList<>();


    /**
     * Row model that carries only a view type, so the row at position i picks its layout through
     * getType.
     */
    private class SceneItem {
        private int type;

        public SceneItem(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置布局
        setContentView(R.layout.scene_activity);
        // initViews must run first because it creates adapter, which initItems notifies.
        initViews();
        initItems();
    }

    @Override
    protected void onDestroy() {
        // Cancels any pending tick so the self-reposting update loop stops and no longer draws
        // into chartView once the activity is gone.
        handler.removeCallbacks(updateRunnable);
        super.onDestroy();
    }

    private void initItems() {
        // Adds types 0, 1, 2 and 3 in that order, so position i has view type i and each layout
        // appears exactly once.
        for (int i = 0; i < 4; i++) {
            SceneItem bean = new SceneItem(i);
            items.add(bean);
            adapter.getInnerAdapter().notifyDataSetChanged();
        }
    }

    private void initViews() {
        recyclerView = findViewById(R.id.re_postList);
        //禁止刷新闪烁
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // initItems notifies the wrapped SceneAdapter through getInnerAdapter() on this
        // HeaderAdapter.
        recyclerView.setAdapter(adapter = new HeaderAdapter(new SceneAdapter()));
        //创建布局管理器
        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(this);
        //给RecyclerView设置布局管理器
        recyclerView.setLayoutManager(linearLayoutManager);
        //设置下拉刷新
        springView = findViewById(R.id.springview);
        springView.setType(SpringView.Type.FOLLOW);
        // Both callbacks end the refresh or load at once, so a pull only plays the header or
        // footer animation and reloads nothing.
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
        //设置header
        springView.setHeader(new d(this));
        springView.setFooter(new com.liaoinstan.springview.a.c_2(this));
        //标题栏
        actionBar = findViewById(R.id.lin_myActionBar);
        // The launching intent must carry extras; the title is their "sceneName" string.
        actionBar.setTitle(getIntent().getExtras().getString("sceneName"));
        actionBar.setIv1Visibility(true);
        actionBar.setIv1Resurce(R.mipmap.my_action_bar_set2_green);
        // The icon opens SceneSetActivity without passing any extras.
        actionBar.setIv1ClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入场景设置界面
                Intent intent=new Intent(SceneActivity.this,SceneSetActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Adapter over items: the view type equals the row's type, and only type 1 needs any binding
     * work.
     */
    class SceneAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemView((ItemViewHolder) holder, position);
        }

        public ItemViewHolder createItemView(ViewGroup parent, int viewType) {
            ItemViewHolder holder = null;
            // Only types 0 to 3 have a layout here; any other type leaves holder null.
            switch (viewType) {
                //天气
                case 0:
                    holder = ItemViewHolder.createViewHolder(SceneActivity.this, parent, R.layout.scene_activity_item_weather);
                    break;
                //传感器
                case 1:
                    holder = ItemViewHolder.createViewHolder(SceneActivity.this, parent, R.layout.scene_activity_item_senser);
                    break;
                case 2:
                    holder = ItemViewHolder.createViewHolder(SceneActivity.this, parent, R.layout.scene_activity_item_gate_way);
                    break;
                case 3:
                    holder = ItemViewHolder.createViewHolder(SceneActivity.this, parent, R.layout.scene_activity_item_6400);
                    break;
            }
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).getType();
        }

        public void bindItemView(ItemViewHolder holder, int position) {
            // Only the sensor row, type 1, is bound; the other rows keep their layouts as
            // inflated.
            switch (items.get(position).getType()) {
                case 1:
                    // chartView is replaced on each bind, so the runnable always draws into the
                    // most recently bound chart.
                    chartView = holder.getView(R.id.chart);
                    configureChart();
                    //重新开始定时添加数据
                    handler.removeCallbacks(updateRunnable);
                    handler.postDelayed(updateRunnable, 2000);
                    break;
            }

        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Point lists for the three lines. The runnable appends to them and nothing here removes
     * points, so they keep every tick and only the viewport limits what is shown.
     */
    List<PointValue> series1 = new ArrayList<>();
    List<PointValue> series2 = new ArrayList<>();
    List<PointValue> series3 = new ArrayList<>();
    private List<AxisValue> labels = new ArrayList<>(); //保存x轴上数字标记
    private int counter = 0; //作为x轴Point坐标使用
    /**
     * Created while the activity is constructed on the main thread, so posted runnables run on the
     * UI thread, where the chart is updated.
     */
    private Handler handler = new Handler();

    /**
     * Each tick appends (counter, 15), (counter, 35) and (counter, 55) plus the label for counter,
     * then redraws and posts itself again after 2000 ms. For example, at counter 12 the window
     * becomes x 2 to 12 and counter moves to 13.
     */
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            //模拟数据添加
            series1.add(new PointValue(counter, 15));

            series2.add(new PointValue(counter, 35));

            series3.add(new PointValue(counter, 55));

            labels.add(new AxisValue(counter).setLabel(counter + ""));

            // Once counter passes ten, the window stays ten units wide and ends at the newest
            // point: counter 15 gives left 5 and right 15. Up to counter 10 the window stays at 0
            // to 10.
            if (counter > 10) {
                setViewport(0, 60, counter - 10, counter);
                setChartData(series1, series2, series3);
            } else {
                setViewport(0, 60, 0, 10);
                setChartData(series1, series2, series3);
            }
            // Incremented after drawing, so the newest point always sits on the right edge of the
            // window.
            counter++;
            handler.postDelayed(updateRunnable, 2000);
        }
    };

    /**
     * 设置chart的比例和区域
     */
    private void setViewport(int bottom, int top, int left, int right) {
        // The method copies the maximum viewport, overrides all four bounds and sets both the
        // maximum and the current viewport. With automatic calculation, zoom and scroll turned off
        // in configureChart, the chart then shows exactly this window.
        Viewport viewport = new Viewport(chartView.getMaximumViewport());
        viewport.bottom = bottom;//Y轴下限
        viewport.top = top;  //Y轴上限
        viewport.left = left;//X轴左边
        viewport.right = right;  //X轴右边
        chartView.setMaximumViewport(viewport);
        chartView.setCurrentViewport(viewport);
    }


    /**
     * 设置chart的在各个数据点显示的文本
     */
    private void setChartData(List<PointValue> first, List<PointValue> second, List<PointValue> third) {
        // All three lines go into one shared list, and each block adds a line and sets fresh
        // LineChartData. The last setLineChartData therefore holds red circles, green diamonds and
        // yellow squares in that order, all on the same x labels.
        List<Line> lines = new ArrayList<>();
        Line line = new Line(first);
        //折线的颜色
        line.setColor(colorRed);
        line.setShape(ValueShape.CIRCLE);  //折线图上每个数据点的形状  这里是圆形 （有三种 ：ValueShape.SQUARE  ValueShape.CIRCLE  ValueShape.DIAMOND）
        line.setCubic(false);  // 曲线是否平滑，即是曲线还是折线
        line.setFilled(false);  //是否用颜色填充曲线下面的区域
        line.setHasLabels(false);//是否在折线顶点显示数值
        line.setHasLabelsOnlyForSelected(true);   //只在选中的点上显示数值
        line.setHasLines(true);     //是否用直线显示。如果为false 则没有线只有点显示
        line.setHasPoints(true);// 是否显示圆点 如果为false 则没有圆点只有线显示

        lines.add(line);
        LineChartData data = new LineChartData(lines);

        //坐标轴
        Axis axisX = new Axis();  //X轴
        Axis axisY = new Axis().setHasLines(true);  //Y轴
        axisX.setTextSize(8); //此数字为底部坐标轴字体大小
        axisX.setValues(labels); //保存x轴上数字标记
        axisX.setTextColor(ChartUtils.COLOR_BLUE);
        axisX.setLineColor(colorWhite);  //设置轴线颜色
        axisY.setTextSize(8); //此数字为左侧坐标轴字体大小
        axisY.setTextColor(ChartUtils.COLOR_BLUE);
        axisY.setLineColor(colorWhite);  //设置轴线颜色

        data.setAxisXBottom(axisX); //给表添加x轴坐标轴
        data.setAxisYLeft(axisY); //给表添加y轴坐标轴
        data.setBaseValue(Float.NEGATIVE_INFINITY);
        chartView.setLineChartData(data);

        List<PointValue> values2 = second;
        Line line2 = new Line(values2);
        //折线的颜色
        line2.setColor(colorGreen);
        line2.setShape(ValueShape.DIAMOND);  //折线图上每个数据点的形状  这里是菱形
        line2.setCubic(false);  // 曲线是否平滑，即是曲线还是折线
        line2.setFilled(false);  //是否用颜色填充曲线下面的区域
        line2.setHasLabels(false);//是否在折线顶点显示数值
        line2.setHasLabelsOnlyForSelected(true);   //只在选中的点上显示数值
        line2.setHasLines(true);     //是否用直线显示。如果为false 则没有线只有点显示
        line2.setHasPoints(true);// 是否显示圆点 如果为false 则没有圆点只有线显示
        lines.add(line2);

        data = new LineChartData(lines);

        //坐标轴
        axisX = new Axis();  //X轴
        axisY = new Axis().setHasLines(true);  //Y轴
        axisX.setTextSize(8); //此数字为底部坐标轴字体大小
        axisX.setValues(labels); //保存x轴上数字标记
        axisX.setTextColor(ChartUtils.COLOR_BLUE);
        axisX.setLineColor(colorWhite);  //设置轴线颜色
        axisY.setTextSize(8); //此数字为左侧坐标轴字体大小
        axisY.setTextColor(ChartUtils.COLOR_BLUE);
        axisY.setLineColor(colorWhite);  //设置轴线颜色

        data.setAxisXBottom(axisX); //给表添加x轴坐标轴
        data.setAxisYLeft(axisY); //给表添加y轴坐标轴
        data.setBaseValue(Float.NEGATIVE_INFINITY);
        chartView.setLineChartData(data);

        List<PointValue> values3 = third;
        Line line3 = new Line(values3);
        //折线的颜色
        line3.setColor(colorYellow);
        line3.setShape(ValueShape.SQUARE);  //折线图上每个数据点的形状  这里是方形
        line3.setCubic(false);  // 曲线是否平滑，即是曲线还是折线
        line3.setFilled(false);  //是否用颜色填充曲线下面的区域
        line3.setHasLabels(false);//是否在折线顶点显示数值
        line3.setHasLabelsOnlyForSelected(true);   //只在选中的点上显示数值
        line3.setHasLines(true);     //是否用直线显示。如果为false 则没有线只有点显示
        line3.setHasPoints(true);// 是否显示圆点 如果为false 则没有圆点只有线显示
        lines.add(line3);

        data = new LineChartData(lines);

        //坐标轴
        axisX = new Axis();  //X轴
        axisY = new Axis().setHasLines(true);  //Y轴
        axisX.setTextSize(8); //此数字为底部坐标轴字体大小
        axisX.setValues(labels); //保存x轴上数字标记
        axisX.setTextColor(ChartUtils.COLOR_BLUE);
        axisX.setLineColor(colorWhite);  //设置轴线颜色
        axisY.setTextSize(8); //此数字为左侧坐标轴字体大小
        axisY.setTextColor(ChartUtils.COLOR_BLUE);
        axisY.setLineColor(colorWhite);  //设置轴线颜色

        data.setAxisXBottom(axisX); //给表添加x轴坐标轴
        data.setAxisYLeft(axisY); //给表添加y轴坐标轴
        data.setBaseValue(Float.NEGATIVE_INFINITY);
        chartView.setLineChartData(data);
    }


    /**
     * Runs on each bind of the chart row. It fixes the window at y 0 to 60 and x 0 to 10 and draws
     * whatever points the series already hold; the runnable moves the window on its next tick.
     */
    private void configureChart() {
        // With automatic viewport calculation off, the chart keeps the window from setViewport
        // instead of fitting it to the data.
        chartView.setViewportCalculationEnabled(false);
        //禁止掉缩放功能
        chartView.setZoomEnabled(false);
        chartView.setScrollEnabled(false);
        //设置chart的比例和区域
        setViewport(0, 60, 0, 10);
        //设置chart的在各个数据点显示的文本
        setChartData(series1, series2, series3);
    }
}
