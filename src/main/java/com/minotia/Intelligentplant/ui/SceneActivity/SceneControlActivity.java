/*
 * Shows one saved garden scene: a header with weather, the chosen sensor's live readings and a
 * three-column grid of the scene's devices, each of which opens its own control screen. onResume
 * loads the scene from the JSON and index stored in the GardensData preferences, then asks
 * MyMasterHttp for the gardens again; the GetGardens reply reloads the scene and the GetWeather
 * reply fills the weather views. Each successful load posts refreshTask, which requests weather
 * and starts a Bluetooth scan round. The scan callback decrypts matching records and writes their
 * readings into the device beans and sensor views; the end of a round redraws the grid and starts
 * the next one. The paused flag and the scene's vacation mode both stop new rounds.
 */
package com.minotia.Intelligentplant.ui.SceneActivity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.RainRobot.RainRobotPlus.R;
import com.clj.fastble.data.ScanResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minotia.Intelligentplant.community.MasterHttp.MyMasterHttp;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.bean.MyEventBean.EventCenter;
import com.minotia.Intelligentplant.community.config.DensityUtils;
import com.minotia.Intelligentplant.community.config.ImageLoaderConfig;
import com.minotia.Intelligentplant.community.set.cache.LoginDbHelper;
import com.minotia.Intelligentplant.community.util.TemperatureUtil;
import com.minotia.Intelligentplant.community.view.CustomGridLayoutManager;
import com.minotia.Intelligentplant.community.view.ItemViewHolder;
import com.minotia.Intelligentplant.community.view.MyAcitonBar;
import com.minotia.Intelligentplant.database.DeviceDatabaseHelper;
import com.minotia.Intelligentplant.domain.Aes;
import com.minotia.Intelligentplant.ui.SceneActivity.bean.SceneBean;
import com.minotia.Intelligentplant.ui.Sensor.SensorListActivity;
import com.minotia.Intelligentplant.ui.Sensor.sensor_show;
import com.minotia.Intelligentplant.ui.sc6400.ControlPackge.Control6400Plus;
import com.minotia.Intelligentplant.ui.sc910.Control910;
import com.minotia.Intelligentplant.ui.sc910.bean.WeatherBean;
import com.liaoinstan.springview.widget.SpringView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import animators.ListItemAnimator;

/**
 * The view fields below stay null until SceneAdapter binds its single header row; the weather and
 * scan paths write into them after that.
 */
public class SceneControlActivity extends BaseActivity {

    /**
     * A new adapter is created on each header bind; the array callback of a scan round calls
     * notifyDataSetChanged on it to show the readings written into devices.
     */
    private DeviceAdapter deviceAdapter;
    /**
     * Created lazily by refreshData and dropped in onDestroy; startBleScan does nothing while it
     * is null.
     */
    private com.clj.fastble.a_2 bleScanner;
    private MyMasterHttp masterHttp;
    private RecyclerView postList;
    private SceneAdapter sceneAdapter;

    private TextView cityView;
    private TextView highView;
    private TextView lowView;
    private TextView asyncTimeView;

    private ImageView backgroundImage;
    /**
     * Options used for the scene background image in loadSavedScene.
     */
    private DisplayImageOptions displayOptions = ImageLoaderConfig.getDefaultOptions();
    private DisplayImageOptions roundedOptions = ImageLoaderConfig.getCircleOptions(10);
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private MyAcitonBar actionBar;
    private SpringView springView;

    private Aes aesHelper = new Aes();


    private TextView sensorNameView;
    private TextView temperatureView;
    private TextView lightView;
    private TextView ecView;
    private TextView humidityView;

    /**
     * Device beans of the current scene, refilled by loadSavedScene. The scan callback changes
     * entries in place, and DeviceAdapter reads them by position.
     */
    private List<SceneBean.DataBean.DevicesBean> devices = new ArrayList<>();
    private List<SceneBean.DataBean.DevicesBean> devicesBackup = new ArrayList<>();

    private TemperatureUtil tempUtils = new TemperatureUtil();

    /**
     * Points at the same bean as currentScene after loadSavedScene; it is the one handed to
     * EditSceneActivity.
     */
    private SceneBean.DataBean sceneData;

    /**
     * Null until loadSavedScene finds a stored scene; startBleScan, the scan callback and
     * bindDeviceItem all read its vacation flag, so they depend on that load having run.
     */
    private SceneBean.DataBean currentScene = null;

    private Handler handler = new Handler();

    private TextView weatherTemperatureView;

    /**
     * Runs refreshData once per post and does not repost itself, so each successful loadSavedScene
     * schedules exactly one refresh.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refreshData();
        }

    };

    private boolean weatherSynced = false;

    private int refreshInterval = 3;

    /**
     * Set in onPause and cleared in onRestart and onResume; while it is true, startBleScan starts
     * no round, which also ends the chain of rounds.
     */
    private boolean paused = false;
    String sceneName = "";

    /**
     * Taken from the loaded scene; an empty value or "Undefined" skips the weather request in
     * refreshData.
     */
    private String location = "";
    private String backgroundUrl = "";
    /**
     * Rows returned by LoginDbHelper; only the API_KEY of the first row is read, for each gardens
     * request.
     */
    private List<Map<String, String>> gardens = new ArrayList<>();

    /**
     * Set from UPDATE_GARDEN_SENSOR events and compared with scanned addresses after colons are
     * removed and case is kept, so it must be stored in that form to match; empty turns the sensor
     * panel off.
     */
    public String selectedSensorMac = "";


    /**
     * Lowercases the device address and drops its colons, passes the raw record through zhto16,
     * splits that result on the address and takes the 32 characters after its first occurrence,
     * then decrypts them with decrypt16 and the helper's defaultkey. If the address does not
     * occur, or fewer than 32 characters follow it, the indexing or substring throws; both callers
     * catch that.
     */
    private String decryptSensorPayload(BluetoothDevice device, byte[] data) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String mac = device.getAddress().toLowerCase().replace(":", "");
        String hexData = aesHelper.zhto16(data);
        String encryptedHex = hexData.split(mac)[1].substring(0, 32);
        String payload = aesHelper.decrypt16(aesHelper.defaultkey, encryptedHex);
        return payload;
    }

    /**
     * Only the completion callback acts, setting the bitmap on imageView itself; start, failure,
     * cancel and progress are ignored, so a failed load leaves whatever image was already shown.
     */
    private void loadBackground(String url, final ImageView imageView, final DisplayImageOptions options) {
        imageLoader.displayImage(url, imageView, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imgUri, View view) {
            }

            @Override
            public void onLoadingComplete(String imgUri, View view, Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadingFailed(String imgUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingCancelled(String imgUri, View view) {
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String s, View view, int i, int i1) {
            }
        });
    }

    private void loadGardens() {
        // Empties the old list object before the field is pointed at the newly loaded list.
        gardens.clear();
        gardens = LoginDbHelper.loadUsers(this);
    }

    /**
     * Creates the scanner on first use, then asks for weather or blanks the weather views, then
     * starts a scan round.
     */
    private void refreshData() {
        if (bleScanner == null) {
            bleScanner = new com.clj.fastble.a_2(this);
            bleScanner.d();
        }

        if ((!location.equals("")) && (!location.equals("Undefined"))) {
            masterHttp.getWeather(location);
        } else if (cityView != null) {
            weatherTemperatureView.setText("");

            highView.setText("");
            lowView.setText("");
            asyncTimeView.setText("");
        }

        startBleScan();
    }

    /**
     * Restores the scene whose index was saved under "position" from the SceneBean JSON under
     * "gardens", then updates the action bar icon, location, background and device list, and
     * schedules a refresh one second later.
     */
    private void loadSavedScene() {
        int index = 0;
        SharedPreferences sharedPreferences = getSharedPreferences("GardensData", MODE_PRIVATE);

        String gardens = sharedPreferences.getString("gardens", "");
        int position = sharedPreferences.getInt("position", -1);
        // The single & evaluates both sides; a scene is loaded only when a position was saved and
        // the JSON is non-empty. The position must be a valid index into getData().
        boolean result = (position != -1) & (!gardens.equals(""));
        if (result) {
            Gson gson = new Gson();
            SceneBean bean = gson.fromJson(gardens, new TypeToken<SceneBean>() {
            }.getType());
            // The action bar icon tells vacation mode apart from normal mode.
            if (bean.getData().get(position).getIsVacationMode()) {
                actionBar.setIv1Resurce(R.drawable.outhome_nomal);
            } else {
                actionBar.setIv1Resurce(R.drawable.inhome_nomal);
            }
            sceneData = bean.getData().get(position);
            currentScene = sceneData;

            location = sceneData.getLocation();
            // Any ":8081" in the stored background URL is removed before loading; an empty URL
            // skips the load.
            backgroundUrl = bean.getData().get(position).getBackground().replace(":8081", "");
            if (!backgroundUrl.equals("")) {
                loadBackground(backgroundUrl, backgroundImage, displayOptions);
            }

            // The device list is rebuilt in the order of the stored scene, so adapter positions
            // match that order.
            devices.clear();
            devicesBackup.clear();
            for (index = 0; index < bean.getData().get(position).getDevices().size(); index++) {
                devices.add(bean.getData().get(position).getDevices().get(index));
            }
            sceneAdapter.notifyDataSetChanged();
            // Every successful load, including the one from the GetGardens reply, posts another
            // refreshTask.
            handler.postDelayed(refreshTask, 1000);

        }
    }


    /**
     * Wires the outer list, pull-to-refresh, action bar and HTTP callback; it must run before
     * onResume, which uses masterHttp.
     */
    private void initViews() {

        postList = (RecyclerView) findViewById(R.id.re_postList);
        postList.setItemAnimator(new ListItemAnimator());
        sceneAdapter = new SceneAdapter();
        postList.setAdapter(sceneAdapter);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        postList.setLayoutManager(manager);

        backgroundImage = (ImageView) findViewById(R.id.iv_sceneBackground);


        //添加上下拉监听
        springView = (SpringView) findViewById(R.id.springview);
        springView.setType(SpringView.Type.FOLLOW);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Pulling down requests the gardens again; the GetGardens reply reloads the saved
                // scene, and the callback ends the refresh animation.
                masterHttp.getGardens(gardens.get(0).get("API_KEY"));
            }

            @Override
            public void onLoadmore() {
                // Loading more has nothing to fetch, so the footer animation is ended at once.
                springView.onFinishFreshAndLoad();
            }
        });
        springView.setHeader(new com.liaoinstan.springview.a.d(this));
        springView.setFooter(new com.liaoinstan.springview.a.c_2(this));

        actionBar = (MyAcitonBar) findViewById(R.id.lin_myActionBar);
        actionBar.setBackgroundResource(R.color.black_trans1);

        //设置显示不显示
        actionBar.setIv1Visibility(true);

        //设置图标
        actionBar.setIv1Resurce(R.drawable.inhome_nomal);

        //设置点击事件
        actionBar.setIv1ClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the scene editor with the current scene bean and isdelete false.
                Intent intent = new Intent(SceneControlActivity.this, EditSceneActivity.class);
                intent.putExtra("DataBean", sceneData);
                intent.putExtra("isdelete",false);
                startActivity(intent);
            }
        });

        masterHttp = new MyMasterHttp(this);
        // Handles every MyMasterHttp reply; the "type" value chooses between the weather and the
        // gardens handling.
        masterHttp.setOnMasterHttpCallBackListener(new MyMasterHttp.MasterHttpCallBackListener() {
            @Override
            public void callBack(Bundle bundle) {
                // The refresh animation is ended first, whatever the outcome, so a failed request
                // does not leave the header spinning.
                springView.onFinishFreshAndLoad();
                if (bundle.getString("message").equals("Success")) {
                    String data = bundle.getString("data");
                    if (bundle.getString("type").equals("GetWeather")) {
                        Gson gson = new Gson();
                        WeatherBean bean = gson.fromJson(data, new TypeToken<WeatherBean>() {
                        }.getType());
                        SharedPreferences sharedPre = getSharedPreferences("config", MODE_PRIVATE);
                        boolean temperatue = sharedPre.getBoolean("temperature", true);
                        // The "temperature" setting defaults to true, meaning Celsius; when it is
                        // false the Fahrenheit values from the reply are shown unchanged.
                        if (!temperatue) {
                            weatherTemperatureView.setText(bean.getQuery().getResults().getChannel().getItem().getCondition().getTemp() + "°F");
                            highView.setText(bean.getQuery().getResults().getChannel().getItem().getForecast().get(0).getHigh() + "°F");
                            lowView.setText(bean.getQuery().getResults().getChannel().getItem().getForecast().get(0).getLow() + "°F");
                        } else {
                            // Each Fahrenheit string is parsed, converted and cast to int, which
                            // cuts off the fraction: a converted value of 23.9 shows as "23°C".
                            // Forecast entry 0 supplies the high and low.
                            weatherTemperatureView.setText(Integer.valueOf((int) tempUtils.fahrenheitToCelsius(Float.parseFloat(bean.getQuery().getResults().getChannel().getItem().getCondition().getTemp()))) + "°C");
                            highView.setText(Integer.valueOf((int) tempUtils.fahrenheitToCelsius(Float.parseFloat(bean.getQuery().getResults().getChannel().getItem().getForecast().get(0).getHigh()))) + "°C");
                            lowView.setText(Integer.valueOf((int) tempUtils.fahrenheitToCelsius(Float.parseFloat(bean.getQuery().getResults().getChannel().getItem().getForecast().get(0).getLow()))) + "°C");
                        }
                        asyncTimeView.setText("Last async at " + bean.getQuery().getResults().getChannel().getLastBuildDate());
                        weatherSynced = true;
                    }
                    if (bundle.getString("type").equals("GetGardens")) {
                        // The stored scene is reloaded, which refreshes the device list and posts
                        // another refreshTask.
                        loadSavedScene();
                    }
                } else {
                    // Any message other than "Success" is logged and shown as a toast.
                    Log.e("================", "" + bundle.getString("message"));
                    Toast.makeText(SceneControlActivity.this, bundle.getString("message"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Starts one scan round when the activity is not paused, a scanner exists and the scene is not
     * in vacation mode. The array callback starts the next round, so rounds keep chaining until
     * one of these conditions fails.
     */
    private void startBleScan() {
        boolean canScan = (!paused) && (bleScanner != null) && (!currentScene.getIsVacationMode());
        if (canScan) {
            bleScanner.a(new com.clj.fastble.c.a_2(5000L) {
                @Override
                public void a(ScanResult result) {
                    // Vacation mode is checked again per result, since the scene can be reloaded
                    // while a round is running.
                    if (!currentScene.getIsVacationMode()) {
                        //获取传感器
                        boolean isNome = !selectedSensorMac.equals("");
                        // The sensor panel is updated only when a sensor has been picked and the
                        // scanned address, without colons, equals it.
                        if (isNome) {
                            sensorNameView.setText(selectedSensorMac);
                            if (result.getDevice().getAddress().replace(":", "").equals(selectedSensorMac)) {
                                try {
                                    //解密
                                    String finalValue = decryptSensorPayload(result.getDevice(), result.getScanRecord());
                                    Log.e("========", "finalValue:" + finalValue);
                                    // Offsets are character positions in the decrypted text with
                                    // spaces removed; each pair of characters is read as base 16,
                                    // so "0a" at 22–24 gives a battery of 10. Characters 20–22
                                    // hold the state, 26–28 the sensor type, and 28–32 the
                                    // reading.
                                    int bat = Integer.parseInt(finalValue.replace(" ", "").substring(22, 24),16);
                                    String batteryPercent =   "" + bat;
                                    int stateIndex = Integer.parseInt(finalValue.replace(" ", "").substring(20, 22),16);
                                    String state = stateIndex + "";
                                    int sensorIndex = Integer.parseInt(finalValue.replace(" ", "").substring(26, 28),16);
                                    String sensorType = sensorIndex + "";
                                    // The humidity view shows the state byte as a percentage.
                                    humidityView.setText(state + "%");
                                    SharedPreferences sharedPre = getSharedPreferences("config", MODE_PRIVATE);

                                    // Type 1 is a temperature reading in tenths: if tz16 returns
                                    // "00fa", that is 250, shown as 25.0°C, or converted when the
                                    // "temperature" setting is off.
                                    if (sensorType.equals("1")) {
                                        String value = "" + (double) Integer.parseInt(aesHelper.tz16(finalValue.replace(" ", "").substring(28, 32)), 16) / 10.0;

                                        if (sharedPre.getBoolean("temperature", true)) {
                                            temperatureView.setText(value + "°C");
                                        } else {
                                            temperatureView.setText(tempUtils.celsiusToFahrenheit(Float.parseFloat(value)) + "°F");
                                        }
                                    }
                                    // Type 0 is a light reading; the "light" setting, false by
                                    // default, switches it to the klux text from toMeterString.
                                    if (sensorType.equals("0")) {
                                        String value = "" + Integer.parseInt(aesHelper.tz16(finalValue.replace(" ", "").substring(28, 32)), 16);
                                        if (sharedPre.getBoolean("light", false))
                                            lightView.setText(tempUtils.toMeterString(Integer.parseInt(value)) + "klux");
                                        else
                                            lightView.setText(value + "lux");
                                    }
                                    // Type 2 is shown as a raw integer in uS/cm.
                                    if (sensorType.equals("2")) {
                                        String ec = "" + Integer.parseInt(aesHelper.tz16(finalValue.replace(" ", "").substring(28, 32)), 16);
                                        ecView.setText(ec + "uS/cm");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Every scene device whose MAC equals the colon-free address gets the
                        // decoded RSSI, next run time, battery and status; the grid is redrawn
                        // only when the round's array callback runs.
                        for (int i = 0; i < devices.size(); i++) {
                            String mac = result.getDevice().getAddress().replace(":", "");
                            if (mac.equals(devices.get(i).getMac())) {
                                try {
                                    //解密
                                    String finalValue = decryptSensorPayload(result.getDevice(), result.getScanRecord());
                                    Log.e("========", "finalValue:" + finalValue);
                                    int bat = Integer.parseInt(finalValue.replace(" ", "").substring(22, 24),16);
                                    String batteryPercent = "" + bat;
                                    int stateIndex = Integer.parseInt(finalValue.replace(" ", "").substring(20, 22),16);
                                    // The last four characters pass through tz16 and are then read
                                    // as base 16 to give the next run time.
                                    Integer nextRunTime = Integer.parseInt(aesHelper.tz16(finalValue.replace(" ", "").substring(28, 32)), 16);
                                    devices.get(i).setRssi(result.getRssi());
                                    devices.get(i).setNextRunTime(nextRunTime);
                                    devices.get(i).setBatteryPercent(batteryPercent);
                                    devices.get(i).setBattery(Integer.parseInt(batteryPercent));
                                    devices.get(i).setStatus(stateIndex);
                                    // Status 1 is "Close", 0 is "Watering", and any other value is
                                    // "Error".
                                    if (stateIndex == 1) {
                                        devices.get(i).setStatusName("Close");
                                    } else if (stateIndex == 0) {
                                        devices.get(i).setStatusName("Watering");
                                    } else {
                                        devices.get(i).setStatusName("Error");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

                @Override
                public void a(ScanResult[] results) {
                    // The end of a round redraws the grid and immediately requests the next round
                    // through startBleScan.
                    deviceAdapter.notifyDataSetChanged();
                    startBleScan();
                }
            });


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registers for EventBus, reads the scene name from the intent extras, then builds the
        // views and loads the garden rows that onResume needs for the API key.
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.scene_control_activity);
        sceneName = getIntent().getExtras().getString("sceneName");
        initViews();
        loadGardens();
    }

    @Override
    public void onDestroy() {
        // A refresh that is still pending is removed, and the scanner reference is dropped, so a
        // later refresh would create a new one.
        super.onDestroy();
        handler.removeCallbacks(refreshTask);
        if (bleScanner != null) {
            bleScanner.a();
            bleScanner = null;
        }
    }

    @Subscribe
    public void onEventMainThread(EventCenter<String> eventCenter) {
        if (eventCenter.getEventCode().equals("UPDATE_GARDEN_SENSOR")) {
            selectedSensorMac = eventCenter.getData();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bleScanner != null) {
            bleScanner.a();
            // paused is only set when a scanner exists; onRestart and onResume clear it again.
            paused = true;
        }
    }

    @Override
    protected void onRestart() {
        // Clears paused and starts a round straight away; onResume then also reloads the scene and
        // requests the gardens.
        super.onRestart();
        refreshInterval = 10;
        paused = false;
        startBleScan();
    }

    @Override
    protected void onResume() {
        // Needs loadGardens to have loaded at least one row, because the API key is read from
        // gardens.get(0).
        super.onResume();
        paused = false;
        loadSavedScene();
        masterHttp.getGardens(gardens.get(0).get("API_KEY"));
    }


    /**
     * Outer list adapter with exactly one row, the scene header, which holds the weather, sensor
     * panel and device grid.
     */
    class SceneAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHeaderViewHolder(parent, viewType);
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHeader((ItemViewHolder) holder, position);
        }

        public ItemViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
            final ItemViewHolder viewHolder = ItemViewHolder.createViewHolder(SceneControlActivity.this, parent, R.layout.scene_control_activity_item);
            return viewHolder;
        }


        /**
         * Sizes the header to four tenths of the screen height using integer steps: a height of
         * 1925 becomes 192 and then 768. It also sets a fresh DeviceAdapter on a non-scrolling
         * three-column grid and rebinds every header view field.
         */
        public void bindHeader(ItemViewHolder holder, int position) {
            ViewGroup.LayoutParams lp = holder.getView(R.id.lin_sceneBackground).getLayoutParams();
            lp.height = DensityUtils.getScreenHeight(SceneControlActivity.this);
            lp.height = lp.height / 10;
            lp.height = 4 * lp.height;
            lp.width = DensityUtils.getScreenWidth(SceneControlActivity.this);
            holder.getView(R.id.lin_sceneBackground).setLayoutParams(lp);

            deviceAdapter = new DeviceAdapter();
            CustomGridLayoutManager deviceManager = new CustomGridLayoutManager(SceneControlActivity.this, 3);
            deviceManager.setCanScroll(false);
            holder.getRecyclerView(R.id.re_postListChild).setLayoutManager(deviceManager);
            holder.getRecyclerView(R.id.re_postListChild).setAdapter(deviceAdapter);

            cityView = (TextView) holder.getView(R.id.tv_city);
            // The header title shows the scene name from the intent, not the weather location.
            cityView.setText(sceneName);

            weatherTemperatureView = (TextView) holder.getView(R.id.tv_weatherTemperature);

            highView = (TextView) holder.getView(R.id.tv_high);
            lowView = (TextView) holder.getView(R.id.tv_low);
            asyncTimeView = (TextView) holder.getView(R.id.tv_asyncTime);

            sensorNameView = (TextView) holder.getView(R.id.tv_sensorName);
            // The sensor panel opens the garden's sensors; the one picked comes back as
            // UPDATE_GARDEN_SENSOR.
            sensorNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(SceneControlActivity.this, SensorListActivity.class));
                }
            });
            temperatureView = (TextView) holder.getView(R.id.tv_temperature);
            lightView = (TextView) holder.getView(R.id.tv_light);
            ecView = (TextView) holder.getView(R.id.tv_ec);
            humidityView = (TextView) holder.getView(R.id.tv_humidity);
        }
    }

    /**
     * One cell per entry in devices, showing its icon, a value line, a low-battery marker and a
     * name, and opening the matching control screen when tapped.
     */
    class DeviceAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return devices.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createDeviceViewHolder(parent, viewType);
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindDeviceItem((ItemViewHolder) holder, position);
        }

        public ItemViewHolder createDeviceViewHolder(ViewGroup parent, int viewType) {
            ItemViewHolder viewHolder = ItemViewHolder.createViewHolder(SceneControlActivity.this, parent, R.layout.scene_control_activity_device_item2);
            return viewHolder;
        }

        public void bindDeviceItem(ItemViewHolder holder, int position) {

            ViewGroup.LayoutParams lp = holder.getView(R.id.lin_device).getLayoutParams();
            // Each cell takes a third of the content width, rounded down by integer division: 1080
            // gives 360.
            lp.width = DensityUtils.getContentWidth(SceneControlActivity.this, SceneControlActivity.this, 0.0F);
            lp.width = lp.width / 3;
            holder.getView(R.id.lin_device).setLayoutParams(lp);

            ImageView iv_deviceImage = (ImageView) holder.getView(R.id.iv_deviceImage);
            iv_deviceImage.setBackgroundResource(R.color.transparent);

            // The numeric device type chooses the icon and whether the value line shows RSSI or
            // the status name; a type not listed leaves the value text and icon as they were.
            switch (devices.get(position).getDeviceType()) {
                case 85: {
                    holder.setText(R.id.tv_values, "Rssi:" + devices.get(position).getRssi());
                    iv_deviceImage.setImageResource(R.drawable.icon_sc816);
                    break;
                }
                case 80: {
                    holder.setText(R.id.tv_values, "Rssi:" + devices.get(position).getRssi());
                    iv_deviceImage.setImageResource(R.drawable.icon_sc910);
                    break;
                }
                case 72: {
                    holder.setText(R.id.tv_values, devices.get(position).getStatusName().replace("Open","Watering"));
                    // In vacation mode the int battery field is compared; otherwise the
                    // batteryPercent string is parsed, so it must hold an integer. Below 20 the dl
                    // marker is shown.
                    if (currentScene.getIsVacationMode()) {
                        if (devices.get(position).getBattery()<20) {
                            holder.setVisible(R.id.dl, true);
                        } else {
                            holder.setVisible(R.id.dl, false);
                        }
                    } else {
                        if (Integer.parseInt(devices.get(position).getBatteryPercent()) < 20) {
                            holder.setVisible(R.id.dl, true);
                        } else {
                            holder.setVisible(R.id.dl, false);
                        }
                    }
                    iv_deviceImage.setImageResource(R.drawable.icon_sc3600);
                    break;
                }
                case 64: {
                    holder.setText(R.id.tv_values, devices.get(position).getStatusName().replace("Open","Watering"));
                    if (currentScene.getIsVacationMode()) {
                        if (devices.get(position).getBattery()<20) {
                            holder.setVisible(R.id.dl, true);
                        } else {
                            holder.setVisible(R.id.dl, false);
                        }
                    } else {
                        if (Integer.parseInt(devices.get(position).getBatteryPercent()) < 20) {
                            holder.setVisible(R.id.dl, true);
                        } else {
                            holder.setVisible(R.id.dl, false);
                        }
                    }
                    iv_deviceImage.setImageResource(R.drawable.icon_sc6400);
                    break;
                }
                case 84: {
                    holder.setText(R.id.tv_values, "Rssi:" + devices.get(position).getRssi());
                    iv_deviceImage.setImageResource(R.drawable.icon_sc816);
                    break;
                }
                case 48: {
                    holder.setText(R.id.tv_values, "Rssi:" + devices.get(position).getRssi());
                    if (currentScene.getIsVacationMode()) {
                        if (devices.get(position).getBattery()<20) {
                            holder.setVisible(R.id.dl, true);
                        } else {
                            holder.setVisible(R.id.dl, false);
                        }
                    } else {
                        if (Integer.parseInt(devices.get(position).getBatteryPercent()) < 20) {
                            holder.setVisible(R.id.dl, true);
                        } else {
                            holder.setVisible(R.id.dl, false);
                        }
                    }
                    iv_deviceImage.setImageResource(R.drawable.im_cgq);
                    break;
                }
                case 40: {
                    holder.setText(R.id.tv_values, devices.get(position).getStatusName().replace("Open","Watering"));
                    if (currentScene.getIsVacationMode()) {
                        if (devices.get(position).getBattery()<20) {
                            holder.setVisible(R.id.dl, true);
                        } else {
                            holder.setVisible(R.id.dl, false);
                        }
                    } else {
                        if (Integer.parseInt(devices.get(position).getBatteryPercent()) < 20) {
                            holder.setVisible(R.id.dl, true);
                        } else {
                            holder.setVisible(R.id.dl, false);
                        }
                    }
                    iv_deviceImage.setImageResource(R.drawable.icon_sc3600);
                    break;
                }
            }

            // A batteryPercent of exactly "999" shows "Scanning..."; values written by the scan
            // callback come from one hex byte, at most 255, so they never match.
            if (!currentScene.getIsVacationMode()) {
                if (devices.get(position).getBatteryPercent().equals("999")) {
                    holder.setText(R.id.tv_values, "Scanning...");
                }
            }
            String mac = "";
            // The zone name stored for this MAC is shown; if it is empty or the text "null", the
            // serial number is shown and passed on as the name instead.
            mac = DeviceDatabaseHelper.getInstance(SceneControlActivity.this).getDeviceByMac(devices.get(position).getMac()).ZoneName;
            if ((mac.equals("")) | (mac.equals("null"))) {
                holder.setText(R.id.tv_mac, devices.get(position).getSN());
                mac = devices.get(position).getSN();
            } else {
                holder.setText(R.id.tv_mac, mac);
            }
            final String deviceName = mac;
            holder.getView(R.id.lin_goControl).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Types 84, 80 and 85 open Control910 with the MAC and name; 64, 40 and 72
                    // open Control6400Plus with the MAC and current scene; 48 opens sensor_show;
                    // any other type does nothing.
                    if ((devices.get(position).getDeviceType()) == 84 || (devices.get(position).getDeviceType()) == 80 || (devices.get(position).getDeviceType()) == 85) {
                        Intent intent = new Intent(SceneControlActivity.this, Control910.class);
                        intent.putExtra("mac", devices.get(position).getMac());
                        intent.putExtra("name", deviceName);
                        startActivity(intent);
                    }

                    if ((devices.get(position).getDeviceType()) == 64 || (devices.get(position).getDeviceType()) == 40 || (devices.get(position).getDeviceType()) == 72) {
                        Intent intent = new Intent(SceneControlActivity.this, Control6400Plus.class);
                        intent.putExtra("mac", devices.get(position).getMac());
                        intent.putExtra("DataBean", currentScene);
                        startActivity(intent);
                    }
                    if ((devices.get(position).getDeviceType()) == 48) {
                        Intent intent = new Intent(SceneControlActivity.this, sensor_show.class);
                        intent.putExtra("mac", devices.get(position).getMac());
                        startActivity(intent);
                    }
                }
            });
        }
    }

}
