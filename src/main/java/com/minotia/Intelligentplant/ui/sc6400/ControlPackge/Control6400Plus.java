/*
 * Shows the control screen for one stored device, chosen by the intent's "mac" extra. It fills a
 * header with the device's name and photo, starts a BluetoothController, and pages between
 * control, rule, manual and history fragments, with four tap indicators underneath. onCreate must
 * call initViews, then loadDeviceData, then initViewPager: the header views are filled in
 * loadDeviceData, and the listener set in initViewPager needs the connection created there. Page
 * swipes and indicator taps both clear all four indicators, then highlight the one whose index
 * matches the page.
 */
package com.minotia.Intelligentplant.ui.sc6400.ControlPackge;

import ChangeColorTextButton.ChangeColorIconWithText;

import MyViewPager.MyViewPager_2;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.config.ImageLoaderConfig;
import com.minotia.Intelligentplant.ble.BleSessionManager;
import com.minotia.Intelligentplant.ble.BluetoothController;
import com.minotia.Intelligentplant.database.DeviceDatabaseHelper;
import com.minotia.Intelligentplant.domain.JSON6400;
import com.minotia.Intelligentplant.domain.device;
import com.minotia.Intelligentplant.ui.SceneActivity.bean.SceneBean;
import com.minotia.Intelligentplant.ui.sc6400.ControlPackge.fragment.ControlFragment;
import com.minotia.Intelligentplant.ui.sc6400.ControlPackge.fragment.HistoryFragment;
import com.minotia.Intelligentplant.ui.sc6400.ControlPackge.fragment.ManualFragment;
import com.minotia.Intelligentplant.ui.sc6400.ControlPackge.fragment.RuleFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 6400控制界面的主界面
 */
public class Control6400Plus extends BaseActivity implements  ViewPager.OnPageChangeListener, View.OnClickListener{

    //各控制界面
    ControlFragment controlFragment;
    ManualFragment manualFragment;
    RuleFragment ruleFragment;
    HistoryFragment historyFragment;

    /**
     * Filled in the order control, rule, manual, history, and the indicator at the same index
     * selects that page, so page 1 is the rule page even though manualFragment is declared before
     * ruleFragment.
     */
    private List<Fragment> fragments;   //各个Fragment
    private FragmentPagerAdapter pagerAdapter;    //页面适配器

    private MyViewPager_2 viewPager;  //控制界面的ViewPager
    //指示按钮
    private ChangeColorIconWithText indicatorOne;
    private ChangeColorIconWithText indicatorTwo;
    private ChangeColorIconWithText indicatorThree;
    private ChangeColorIconWithText indicatorFour;

    /**
     * Filled in initIndicators in layout order one to four; resetIndicatorColors, onPageSelected
     * and onClick all read indexes 0 to 3 directly, so the list must hold exactly these four
     * views.
     */
    private List<ChangeColorIconWithText> indicators = new ArrayList<>();

    private ImageView houseImage;   //房子图标
    private TextView houseName;     //房子名称

    private LinearLayout backLayout;

    private String defaultImageUrl = "http://cdn.example/images/default_house.jpg";

    private DisplayImageOptions roundImageOptions = ImageLoaderConfig.getCircleOptions(100);
    private DisplayImageOptions imageOptions = ImageLoaderConfig.getDefaultOptions();
    /**
     * One shared ImageLoader instance, used by loadImage for the header photo.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    private LinearLayout backButton;    //退出按键

    /**
     * Created and started in loadDeviceData, given its message listener in initViewPager and
     * stopped in onDestroy.
     */
    public BluetoothController connection = null;

    public device device = null;

    /**
     * Copied from the serialized "DataBean" extra; false when that extra is absent.
     */
    public boolean vacationMode = false;



    SceneBean.DataBean sceneData;
    public JSON6400 deviceJson = null;
    public boolean enabled = true;
    public boolean active = false;

    /**
     * 创建activity
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.control_6400_plus);

        // Views are looked up first because loadDeviceData writes into houseName and houseImage,
        // and the pager comes last because it attaches a listener to the connection.
        initViews();
        loadDeviceData();
        initViewPager();

    }

    @Override
    protected boolean isStatusBarTranslucent() {
        return true;
    }

    /**
     * activity重新接受焦点时调用
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * activity销毁时调用
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the controller that loadDeviceData started when the activity was created.
        connection.stop();
    }

    /**
     * 刷新各界面Fragment
     */
    public void refreshFragments() {

        // Only the control, rule and manual pages reload their house picture; the history page is
        // not touched.
        controlFragment.updateHomeImage();
        ruleFragment.updateHouseIcon();
        manualFragment.updateHouseIcon();
    }


    /**
     * 初始化设备数据
     */
    public void loadDeviceData() {

        // The extra is optional, so sceneData may be null and vacationMode then falls back to
        // false.
        sceneData = (SceneBean.DataBean) this.getIntent().getSerializableExtra("DataBean");
        if(sceneData != null){
            vacationMode = sceneData.getIsVacationMode();
        }else{
            vacationMode = false;
        }

        //获取传入的设备
        device = DeviceDatabaseHelper.getInstance(this).getDeviceByMac(getIntent().getStringExtra("mac"));
        //设置房子名称
        if(device.ZoneName.equals("null") || device.ZoneName.equals(""))
            houseName.setText(device.SN);
        else
            houseName.setText(device.ZoneName);

        // Uses the default display options, not the round ones, for the header photo.
        loadImage(device.Photo, houseImage, imageOptions);

        connection = new BluetoothController(this);

        // Started here, before initViewPager sets its listener.
        connection.start();
    }

    /**
     * 初始化组件
     */
    private void  initViews(){

        houseImage = (ImageView)findViewById(R.id.iv_houseImage);
        backButton = (LinearLayout)findViewById(R.id.lin_back);
        backButton.setOnClickListener(this);
        houseName = (TextView)findViewById(R.id.tv_houseName);
        backLayout = (LinearLayout)findViewById(R.id.lin_backLayout);
    }


    /**
     * 初始化ViewPager
     */
    private void initViewPager(){

        // A fresh set of four fragments is built each time the activity is created, and the
        // adapter hands out these same instances.
        fragments = new ArrayList<>();
        controlFragment = new ControlFragment();
        manualFragment = new ManualFragment();
        ruleFragment = new RuleFragment();
        historyFragment = new HistoryFragment();

        //添加Fragment
        fragments.add(controlFragment);
        fragments.add(ruleFragment);
        fragments.add(manualFragment);
        fragments.add(historyFragment);

        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            /**
             * 返回对应页面的Fragment
             * @param i
             * @return
             */
            @Override
            public Fragment getItem(int i) {
                // No fragment is built here; the adapter returns the prebuilt instance at index i,
                // so the page order is the list order.
                return fragments.get(i);
            }

            /**
             * 返回Fragment的数量
             * @return
             */
            @Override
            public int getCount() {
                return fragments.size();
            }
        };


        viewPager = (MyViewPager_2) this.findViewById(R.id.veiw_pager);
        viewPager.setOnPageChangeListener(this);
        viewPager.setScrollble(true);

        // Indicators are collected before the adapter is attached, so the indicator list is
        // already filled when page callbacks start.
        initIndicators();
        // With four pages, a limit of three keeps every other page alive, so all fragments stay in
        // place to receive connection messages while off screen.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);

        // Each status string from the connection goes to the control, rule and manual pages, in
        // that order.
        connection.setListener(new BleSessionManager.StatusCallback() {
            @Override
            public void onMessage(String s) {
                controlFragment.handleEvent(s);
                ruleFragment.handleTimerResult(s);
                manualFragment.onStatusMessage(s);
            }
        });
    }

    /**
     * 初始化指示按钮
     */
    private void initIndicators(){
        //将按钮的view添加到集合中
        indicatorOne = (ChangeColorIconWithText)this.findViewById(R.id.id_indicator_one);
        indicators.add(indicatorOne);
        indicatorTwo = (ChangeColorIconWithText)this.findViewById(R.id.id_indicator_two);
        indicators.add(indicatorTwo);
        indicatorThree = (ChangeColorIconWithText)this.findViewById(R.id.id_indicator_three);
        indicators.add(indicatorThree);
        indicatorFour = (ChangeColorIconWithText)this.findViewById(R.id.id_indicator_four);
        indicators.add(indicatorFour);

        indicatorOne.setOnClickListener(this);
        indicatorTwo.setOnClickListener(this);
        indicatorThree.setOnClickListener(this);
        indicatorFour.setOnClickListener(this);

        //设置默认显示
        indicatorOne.setIconAlpha(1.0f);
        // Page 0 is highlighted at start because it is the pager's first page.
        indicatorOne.setBackgroundColor(getResources().getColor(R.color.rain_robot_theme_text_color));
    }

    /**
     * 重置指示灯透明度
     */
    private void resetIndicatorAlpha(){
        // Each pass clears one icon's alpha and also runs resetIndicatorColors, so when the loop
        // ends all four icons are at alpha 0 with white backgrounds.
        for(int index=0;index < indicators.size();index++){
            indicators.get(index).setIconAlpha(0);

            resetIndicatorColors();
        }
    }

    /**
     * 重置指示灯颜色
     */
    private void resetIndicatorColors(){
        // Indexes 0 to 3 are written directly, so this expects the indicator list to hold four
        // entries.
        indicators.get(0).setBackgroundColor(getResources().getColor(R.color.rain_robot_white));
        indicators.get(1).setBackgroundColor(getResources().getColor(R.color.rain_robot_white));
        indicators.get(2).setBackgroundColor(getResources().getColor(R.color.rain_robot_white));
        indicators.get(3).setBackgroundColor(getResources().getColor(R.color.rain_robot_white));
    }

    /**
     * 主页图片加载函数
     * @param url
     * @param imageView
     * @param imageOptions
     */
    private void loadImage(String url, final ImageView imageView, DisplayImageOptions imageOptions){
        // The completion listener puts the loaded bitmap into the view itself; on failure or
        // cancel nothing is changed here, so the view keeps whatever the display options gave it.
        imageLoader.displayImage(url, imageView, imageOptions, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        }, new ImageLoadingProgressListener() {

            @Override
            public void onProgressUpdate(String s, View view, int i, int i1) {

            }
        });
    }

    //************ViewPager的监听器****************/

    /**
     * ViewPager的某一个界面被选中的时候
     * @param position     选中的界面
     */
    @Override
    public void onPageSelected(int position) {
        //重置一下指示灯
        resetIndicatorAlpha();

        //设置对应指示灯的颜色和透明度
        switch (position){
            // Clears every indicator, then highlights only the one matching position; a position
            // outside 0 to 3 leaves all four cleared.
            case 0:
                indicators.get(0).setIconAlpha(1.0f);
                indicators.get(0).setBackgroundColor(getResources().getColor(R.color.rain_robot_theme_text_color));
                break;
            case 1:

                indicators.get(1).setIconAlpha(1.0f);
                indicators.get(1).setBackgroundColor(getResources().getColor(R.color.rain_robot_theme_text_color));
                break;
            case 2:
                indicators.get(2).setIconAlpha(1.0f);
                indicators.get(2).setBackgroundColor(getResources().getColor(R.color.rain_robot_theme_text_color));
                break;
            case 3:
                indicators.get(3).setIconAlpha(1.0f);
                indicators.get(3).setBackgroundColor(getResources().getColor(R.color.rain_robot_theme_text_color));
                break;
        }
    }

    /**
     * ViewPager滚动时调用
     * @param position              滚动到的界面
     * @param positionOffset        当前的位置偏移百分比
     * @param positionOffsetPixels  当前的位置偏移像素
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * ViewPager滚动的状态改变时调用
     * @param state
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    //***********各按钮的点击事件***************/

    @Override
    public void onClick(View view) {
        //重置指示灯的透明度
        resetIndicatorAlpha();

        // Every click clears all indicators first, including a click on the back button just
        // before the activity finishes.
        switch (view.getId()){
            case R.id.id_indicator_one:
                //设置指示灯的颜色和透明度
                indicators.get(0).setIconAlpha(1.0f);
                //跳到对应的界面
                viewPager.setCurrentItem(0, false);

                indicators.get(0).setBackgroundColor(getResources().getColor(R.color.rain_robot_theme_text_color));
                break;
            case R.id.id_indicator_two:
                //设置指示灯的颜色和透明度
                indicators.get(1).setIconAlpha(1.0f);
                //跳到对应的界面
                viewPager.setCurrentItem(1, false);
                indicators.get(1).setBackgroundColor(getResources().getColor(R.color.rain_robot_theme_text_color));
                break;
            case R.id.id_indicator_three:
                //设置指示灯的颜色和透明度
                indicators.get(2).setIconAlpha(1.0f);
                //跳到对应的界面
                viewPager.setCurrentItem(2, false);
                indicators.get(2).setBackgroundColor(getResources().getColor(R.color.rain_robot_theme_text_color));
                break;
            case R.id.id_indicator_four:
                //设置指示灯的颜色和透明度
                indicators.get(3).setIconAlpha(1.0f);
                //跳到对应的界面
                viewPager.setCurrentItem(3, false);
                indicators.get(3).setBackgroundColor(getResources().getColor(R.color.rain_robot_theme_text_color));
                break;
            case R.id.lin_back:
                // Closes this screen; onDestroy then stops the connection.
                finish();
                break;
        }
    }

}
