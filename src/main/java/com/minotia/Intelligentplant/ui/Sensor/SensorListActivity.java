/*
 * Lists the sensors of the currently selected garden and fills each row with the latest reading
 * from its Bluetooth advertisement. loadDevices reads the stored garden JSON, keeps the type-48
 * devices of the garden at the stored position and refreshes the adapter. startScan decodes each
 * matching scan result and stores formatted text per MAC in readings, which bindItem reads.
 * Scanning restarts itself up to scanRetries times, is paused in onPause and resumed in onResume.
 * Tapping a row posts that device's MAC on the default EventBus and closes the activity.
 */
package com.minotia.Intelligentplant.ui.Sensor;

import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.RainRobot.RainRobotPlus.R;
import com.clj.fastble.data.ScanResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.bean.MyEventBean.EventCenter;
import com.minotia.Intelligentplant.community.config.ImageLoaderConfig;
import com.minotia.Intelligentplant.community.config.MyApplication;
import com.minotia.Intelligentplant.community.util.TemperatureUtil;
import com.minotia.Intelligentplant.community.view.ItemViewHolder;
import com.minotia.Intelligentplant.domain.Aes;
import com.minotia.Intelligentplant.domain.device;
import com.minotia.Intelligentplant.ui.SceneActivity.bean.SceneBean;
import com.liaoinstan.springview.widget.SpringView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.greenrobot.eventbus.EventBus;

public class SensorListActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private SensorListAdapter adapter;
    private com.clj.fastble.a_2 bleManager;
    /**
     * Scratch values for the reading being formatted; each is copied into readings before the next
     * result overwrites it.
     */
    private String temperatureText = "--", lightText = "--", humidityText = "--";
    private TemperatureUtil unitConverter = new TemperatureUtil();
    /**
     * Adapter positions index this list directly, so notifyItemChanged(i) in startScan and
     * bindItem's position refer to the same device.
     */
    public List<SceneBean.DataBean.DevicesBean> devices = new ArrayList<>();
    /**
     * Number of further scans the array callback may start; loadDevices and onResume reset it to
     * 3.
     */
    private int scanRetries = 3;
    /**
     * Set only when onPause acted on a live bleManager, so onResume restarts scanning only after
     * such a pause.
     */
    private boolean scanPaused = false;
    /**
     * Maps a device MAC to {temperature, light, humidity} text; bindItem relies on this index
     * order.
     */
    private Map<String, String[]> readings = new HashMap<>();
    private ProgressBar loadingBar;
    private SpringView springView;
    private DisplayImageOptions imageOptions;
    private DisplayImageOptions thumbnailOptions;
    private ImageLoader imageLoader;

    /**
     * Works as in SensorActivity: the 32 characters after the lowercase, colon-free address in the
     * scan record's text form are decrypted. A missing address or a short tail throws, and
     * startScan catches it for that device.
     */
    private String decryptPayload(BluetoothDevice device, byte[] payload) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String deviceKey = device.getAddress().toLowerCase().replace(":", "");
        String rawPayload = Aes.zhto16(payload);
        String encryptedData = rawPayload.split(deviceKey)[1].substring(0, 32);
        return Aes.decrypt16(Aes.defaultkey, encryptedData);
    }

    private void loadImage(String url, int viewId, DisplayImageOptions options, ItemViewHolder holder) {
        // The loaded bitmap is set again on the holder's view looked up by viewId; the failure,
        // cancel and progress callbacks do nothing.
        imageLoader.displayImage(url, holder.getImageView(viewId), options, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                holder.getImageView(viewId).setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
            }
        });
    }

    private void loadDevices() {
        SharedPreferences prefs = getSharedPreferences("GardensData", MODE_PRIVATE);
        String data = prefs.getString("gardens", "");
        // The default -1 marks that no garden position has been stored.
        int position = prefs.getInt("position", -1);
        // Both a stored position and stored JSON are required. Otherwise nothing changes, so the
        // loading bar stays visible and pull-to-refresh stays disabled.
        if (position != -1 & !data.equals("")) {
            Gson gson = new Gson();
            SceneBean sceneBean = gson.fromJson(data, new TypeToken<SceneBean>() {
            }.getType());
            // The list is rebuilt from scratch, keeping only devices whose getDeviceType() is 48.
            // readings is not cleared, so a device that reappears shows its earlier text.
            devices.clear();
            for (int i = 0; i < sceneBean.getData().get(position).getDevices().size(); i++) {
                if (sceneBean.getData().get(position).getDevices().get(i).getDeviceType() == 48) {
                    devices.add(sceneBean.getData().get(position).getDevices().get(i));
                }
            }
            // The loading bar is hidden and pull-to-refresh enabled and finished only after a
            // successful load.
            loadingBar.setVisibility(View.GONE);
            springView.setEnable(true);
            springView.onFinishFreshAndLoad();
            // A refresh gives the next scan a full set of retries.
            scanRetries = 3;
            adapter.notifyDataSetChanged();
        }
    }

    private void initViews() {
        loadingBar = (ProgressBar) findViewById(R.id.pb_loading);
        loadingBar.setVisibility(View.VISIBLE);

        recyclerView = (RecyclerView) findViewById(R.id.re_postList);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new SensorListAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        springView = (SpringView) findViewById(R.id.springview);
        springView.setType(SpringView.Type.FOLLOW);
        // Pulling down reloads the device list and starts a fresh scan; load-more only ends the
        // animation.
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                loadDevices();
                startScan();
            }

            @Override
            public void onLoadmore() {
                springView.onFinishFreshAndLoad();
            }
        });
        springView.setHeader(new com.liaoinstan.springview.a.d(this));
        springView.setFooter(new com.liaoinstan.springview.a.c_2(this));
        // Stays disabled until loadDevices succeeds.
        springView.setEnable(false);

        // The null check keeps a single bleManager across repeated calls.
        if (bleManager == null) {
            bleManager = new com.clj.fastble.a_2(this);
            bleManager.d();
        }
    }

    private void startScan() {
        if (bleManager != null) {
            bleManager.a(new com.clj.fastble.c.a_2(5000L) {
                @Override
                public void a(ScanResult result) {
                    if (devices.size() > 0) {
                        for (int i = 0; i < devices.size(); i++) {
                            boolean isMatchingDevice = result.getDevice().getAddress().replace(":", "").equals(devices.get(i).getMac());
                            try {
                                if (isMatchingDevice) {
                                    String decrypted = decryptPayload(result.getDevice(), result.getScanRecord());
                                    Log.e("========", "finalValue:" + decrypted);
                                    String leadingByte = "" + Integer.parseInt(decrypted.replace(" ", "").substring(22, 24), 16);
                                    String light = "" + Aes.getlight(decrypted.replace(" ", "").substring(28, 32));
                                    String humidity = "" + Integer.parseInt(decrypted.replace(" ", "").substring(26, 28), 16);
                                    // The (byte) cast reads the temperature byte as signed, so 200
                                    // becomes -56, the same result as SensorActivity's toSigned.
                                    String temperature = "" + (byte) Integer.parseInt(decrypted.replace(" ", "").substring(24, 26), 16);

                                    humidityText = humidity + "%";
                                    SharedPreferences prefs = getSharedPreferences("config", MODE_PRIVATE);
                                    // "temperature" defaults to true for Celsius and "light"
                                    // defaults to false for plain lux, the same keys
                                    // SensorActivity reads.
                                    if (prefs.getBoolean("temperature", true)) {
                                        temperatureText = temperature + "°C";
                                    } else {
                                        temperatureText = unitConverter.celsiusToFahrenheit(Float.parseFloat(temperature)) + "°F";
                                    }

                                    if (prefs.getBoolean("light", false)) {
                                        lightText = unitConverter.toMeterString(Integer.parseInt(light)) + "klux";
                                    } else {
                                        lightText = light + "lux";
                                    }
                                    // Keyed by MAC rather than by position, so a reading stays
                                    // with its device when loadDevices rebuilds the list.
                                    readings.put(devices.get(i).getMac(), new String[]{temperatureText, lightText, humidityText});
                                    adapter.notifyItemChanged(i);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void a(ScanResult[] results) {
                    // startScan runs before the decrement, so starting from 3 this callback starts
                    // at most three more scans until the count is reset.
                    if (scanRetries > 0) {
                        startScan();
                        scanRetries--;
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sensor_list_activity);
        initViews();
        // Runs after initViews because it uses loadingBar, springView and adapter.
        loadDevices();
        startScan();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // bleManager is nulled so startScan does nothing afterwards.
        if (bleManager != null) {
            bleManager.a();
            bleManager = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bleManager != null) {
            // Marks the pause so onResume knows to restart scanning.
            bleManager.a();
            scanPaused = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (scanPaused) {
            scanPaused = false;
            // Retries are reset so the resumed scan can restart itself again.
            scanRetries = 3;
            startScan();
        }
    }

    class SensorListAdapter extends RecyclerView.Adapter {

        public ItemViewHolder createItem(ViewGroup parent, int viewType) {
            return ItemViewHolder.createViewHolder(SensorListActivity.this, parent, R.layout.sensor_list_activity_item);
        }

        public void bindItem(ItemViewHolder holder, final int position) {
            // A row with no stored reading shows "--" in all three fields.
            String[] reading = readings.get(devices.get(position).getMac());
            holder.setText(R.id.tv_temperature, reading != null ? reading[0] : "--");
            holder.setText(R.id.tv_light, reading != null ? reading[1] : "--");
            holder.setText(R.id.tv_humidity, reading != null ? reading[2] : "--");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posts the row's MAC under the "UPDATE_GARDEN_SENSOR" key on the default
                    // EventBus, then closes this list.
                    EventBus.getDefault().post(new EventCenter<>("UPDATE_GARDEN_SENSOR", devices.get(position).getMac()));
                    finish();
                }
            });
            // The background image comes from the app's stored device with the same MAC; without
            // one no image is loaded.
            device dbDevice = MyApplication.getAppCore().getDeviceByMac(devices.get(position).getMac());
            if (dbDevice != null) {
                loadImage(dbDevice.Photo, R.id.iv_sensorBackground, imageOptions, holder);
            }
        }

        @Override
        public int getItemCount() {
            return devices.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItem(parent, viewType);
        }
    }

    public SensorListActivity() {
        // Image options and the ImageLoader instance are fetched at construction, before onCreate,
        // so loadImage can use them while rows are bound.
        imageOptions = ImageLoaderConfig.getDefaultOptions();
        thumbnailOptions = ImageLoaderConfig.getCircleOptions(100);
        imageLoader = ImageLoader.getInstance();
    }
}
