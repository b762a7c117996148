/*
 * Hosts four chart fragments in a pager, one per sensor type, with a tab row that follows the
 * current page. Tab taps move the pager and page changes recolour the tabs; both map positions 0
 * to 3 to the gm, sd, ec and wd tabs. On every resume the activity asks ApiClient for the device's
 * sensor histories. The callback parses the JSON with Gson and gives the same object to all four
 * fragments, each with its own type code.
 */
package com.minotia.Intelligentplant.ui.Sensor;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minotia.Intelligentplant.ble.ApiClient;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.view.MyAcitonBar;
import com.minotia.Intelligentplant.domain.Aes;
import com.minotia.Intelligentplant.domain.sensorhistories;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens both to pager page changes and to tab clicks, keeping the two in step.
 */
public class sensor_mychart extends BaseActivity implements ViewPager.OnPageChangeListener,View.OnClickListener{

    private ViewPager viewPager;//页卡内容
    private List<Fragment> fragments; // Tab页面列表
    private MyAcitonBar actionBar;//标题
    private LinearLayout wdLayout,ecLayout,sdLayout,gmLayout;//四个Tab
    private TextView wdLabel,ecLabel,sdLabel,gmLabel; // 四个Tab上的文字
    private View wdIndicator,ecIndicator,sdIndicator,gmIndicator;
    private FragmentPagerAdapter pagerAdapter;
    Context context;
    private ApiClient dataLoader;
    String macAddress;
    sensorhistories sensorHistories;

    /**
     * The data callback uses these references; instantiateItem replaces them with the instances
     * the pager actually shows.
     */
    Sensor_Chart temperatureChart;
    Sensor_Chart moistureChart;
    Sensor_Chart lightChart;
    Sensor_Chart ecChart;

    // 初始化Fragment
    private void initFragments() {
        // List order sets page positions: light 0, moisture 1, ec 2, temperature 3. onClick and
        // onPageSelected use the same numbers.
        fragments = new ArrayList<Fragment>();

        temperatureChart= new Sensor_Chart();
        moistureChart= new Sensor_Chart();
        lightChart= new Sensor_Chart();
        ecChart= new Sensor_Chart();
        //将四个Fragment加入到集合中
        fragments.add(lightChart);
        fragments.add(moistureChart);
        fragments.add(ecChart);
        fragments.add(temperatureChart);

        // 初始化Adapter
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            // The base adapter can return a fragment the FragmentManager already holds, for
            // example after the activity is recreated, in place of the one built above. Storing
            // that instance in the list and in the matching field makes setData reach the fragment
            // on screen.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Sensor_Chart chart = (Sensor_Chart) super.instantiateItem(container, position);
                fragments.set(position, chart);
                if (position == 0) lightChart = chart;
                else if (position == 1) moistureChart = chart;
                else if (position == 2) ecChart = chart;
                else temperatureChart = chart;
                return chart;
            }
        };
        viewPager = (ViewPager) findViewById(R.id.id_viewpager);
        viewPager.setOnPageChangeListener(this);//设置ViewPager页面滑动监听器
        // With four pages, a limit of 3 keeps every page's fragment alive, so all four have their
        // views when data arrives and none is rebuilt on swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);   //为ViewPager设置Adapter，完成ViewPager与Fragment的绑定
    }
    // 重置Tab字体颜色、隐藏底部横线
    private void resetTabs() {
        // Puts all four tabs in the unselected look; the callers then highlight one.
        ecLabel.setTextColor(this.getResources().getColor(R.color.gray_normal));
        wdLabel.setTextColor(this.getResources().getColor(R.color.gray_normal));
        sdLabel.setTextColor(this.getResources().getColor(R.color.gray_normal));
        gmLabel.setTextColor(this.getResources().getColor(R.color.gray_normal));
        wdIndicator.setVisibility(View.GONE);
        sdIndicator.setVisibility(View.GONE);
        ecIndicator.setVisibility(View.GONE);
        gmIndicator.setVisibility(View.GONE);
    }
    public void initViews()
    {
        actionBar=(MyAcitonBar)findViewById(R.id.lin_myActionBar);
        actionBar.setTitle(getString(R.string.sensor));
        wdLayout=(LinearLayout)findViewById(R.id.ll_wd);
        sdLayout=(LinearLayout)findViewById(R.id.ll_sd);
        gmLayout=(LinearLayout)findViewById(R.id.ll_gm);
        ecLayout=(LinearLayout)findViewById(R.id.ll_ec);

        wdLayout.setOnClickListener(this);
        sdLayout.setOnClickListener(this);
        gmLayout.setOnClickListener(this);
        ecLayout.setOnClickListener(this);

        wdLabel=(TextView)findViewById(R.id.tv_wd);
        sdLabel=(TextView)findViewById(R.id.tv_sd);
        gmLabel=(TextView)findViewById(R.id.tv_gm);
        ecLabel=(TextView)findViewById(R.id.tv_ec);

        wdIndicator=(View)findViewById(R.id.v_wd);
        sdIndicator=(View)findViewById(R.id.v_sd);
        gmIndicator=(View)findViewById(R.id.v_gm);
        ecIndicator=(View)findViewById(R.id.v_ec);


    }
    @Override
    public void onClick(View view) {
        // Clears every tab, highlights the tapped one and jumps to its page without animation.
        // When the page actually changes, onPageSelected also runs and applies the same highlight.
        resetTabs();
        switch (view.getId()) {
            case R.id.ll_gm:
                gmLabel.setTextColor(this.getResources().getColor(R.color.dodgerblue));
                gmIndicator.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(0,false);
                break;
            case R.id.ll_sd:
                sdLabel.setTextColor(this.getResources().getColor(R.color.dodgerblue));
                sdIndicator.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(1,false);
                break;
            case R.id.ll_ec:
                ecLabel.setTextColor(this.getResources().getColor(R.color.dodgerblue));
                ecIndicator.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(2,false);
                break;
            case R.id.ll_wd:
                wdLabel.setTextColor(this.getResources().getColor(R.color.dodgerblue));
                wdIndicator.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(3,false);
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sensor_mychart);
        context=this;
        initViews();
        // This sets viewPager, so it must come before the onClick call below; initViews above
        // provides the tab views that onClick colours.
        initFragments();
        // Opens on the tab of the tile tapped in sensor_show ("sensor" is gm, sd, ec or wd).
        String sensor = getIntent().getStringExtra("sensor");
        // A missing or unknown value falls back to the gm tab.
        onClick(findViewById("wd".equals(sensor) ? R.id.ll_wd : "sd".equals(sensor) ? R.id.ll_sd : "ec".equals(sensor) ? R.id.ll_ec : R.id.ll_gm));
        macAddress=getIntent().getStringExtra("mac");
        dataLoader=new ApiClient(sensor_mychart.this);
        dataLoader.setCallback(new ApiClient.DeviceCallback() {
            @Override
            public void onResult(Bundle b) {
                String msg=b.getString("message");
                // Only a "sensorhistories" result with the message "Success" is used; any other
                // result leaves the charts as they are.
                if (b.getString("type").equals("sensorhistories")&&msg.equals("Success"))
                {
                    Gson gson=new Gson();
                    sensorHistories=gson.fromJson(b.getString("data"), new TypeToken<sensorhistories>() {}.getType());
                    // All four fragments get the same object, and each picks its arrays by its own
                    // type code.
                    temperatureChart.setData("wd",sensorHistories);
                    moistureChart.setData("sd",sensorHistories);
                    lightChart.setData("gm",sensorHistories);
                    ecChart.setData("ec",sensorHistories);
                }
            }
        });

    }
    @Override
    public void onPageScrollStateChanged(int arg0) {
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
    // 在移动（滑动）到对应页面后调用
    @Override
    public void onPageSelected(int position) {
        // Keeps the tabs in step when the user swipes; the positions match the order set in
        // initFragments.
        resetTabs();
        switch (position) {
            case 0:
                gmLabel.setTextColor(this.getResources().getColor(R.color.dodgerblue));
                gmIndicator.setVisibility(View.VISIBLE);
                break;
            case 1:
                sdLabel.setTextColor(this.getResources().getColor(R.color.dodgerblue));
                sdIndicator.setVisibility(View.VISIBLE);
                break;
            case 2:
                ecLabel.setTextColor(this.getResources().getColor(R.color.dodgerblue));
                ecIndicator.setVisibility(View.VISIBLE);
                break;
            case 3:
                wdLabel.setTextColor(this.getResources().getColor(R.color.dodgerblue));
                wdIndicator.setVisibility(View.VISIBLE);
                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the activity comes to the front, so the charts redraw with fresh data
        // when the user returns.
        dataLoader.getSensorHistories(Aes.APIKEY,macAddress);
    }
}
