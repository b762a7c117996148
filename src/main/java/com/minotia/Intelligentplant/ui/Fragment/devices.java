/*
 * Shows the user's devices in a pull-to-refresh list below a weather header, and fills live
 * readings into the rows from Bluetooth LE advertisements. setupViews wires the list adapters,
 * starts the LE scan and registers callbacks for the device API and the weather request.
 * reloadDevices then loads the stored logins, the device list and the saved city, and asks for
 * weather. Each advertisement whose address matches a listed device is decrypted and parsed into
 * shared reading strings, and the matching row is redrawn. The scan pauses when the fragment is
 * hidden, a device is opened or the view is destroyed.
 */
package com.minotia.Intelligentplant.ui.Fragment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.RainRobot.RainRobotPlus.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minotia.Intelligentplant.ble.ApiClient;
import com.minotia.Intelligentplant.community.MasterHttp.MyMasterHttp;
import com.minotia.Intelligentplant.community.config.MyApplication;
import com.minotia.Intelligentplant.community.config.ImageLoaderConfig;
import com.minotia.Intelligentplant.community.set.cache.LoginDbHelper;
import com.minotia.Intelligentplant.community.view.ItemViewHolder;
import com.minotia.Intelligentplant.domain.Aes;
import com.minotia.Intelligentplant.domain.JSON6400;
import com.minotia.Intelligentplant.domain.device;
import com.minotia.Intelligentplant.ui.sc6400.control;
import com.minotia.Intelligentplant.ui.sc910.bean.Sc910;
import com.minotia.Intelligentplant.ui.sc910.bean.WeatherBean;
import com.minotia.Intelligentplant.utils.DialogUtils;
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

import adapter.HeaderAdapter;

public class devices extends Fragment {
    private RecyclerView recyclerView;
    private SpringView springView;
    private BluetoothAdapter bluetoothAdapter;
    private DisplayImageOptions photoOptions = ImageLoaderConfig.getDefaultOptions();
    private DisplayImageOptions thumbOptions = ImageLoaderConfig.getCircleOptions(10);
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Rows of the list in display order. The scan callback passes these indices straight to the
     * inner adapter, so a row's adapter position must equal its index here. reloadDevices replaces
     * the whole list.
     */
    private List<device> deviceList = new ArrayList<>();
    private ItemAdapter itemAdapter;
    private HeaderAdapter headerAdapter;
    private View rootView;
    private ApiClient apiClient;
    /**
     * These readings are held once for the whole fragment, not per device, and every row of the
     * matching device family shows them. Each is "-" until an advertisement is parsed and again
     * after each reload.
     */
    private String waterLevelText = "-";
    private String temperatureText = "-";
    private String batteryText = "-";
    private boolean started = false;
    /**
     * Stored login entries. A pull-to-refresh reads the API_KEY of the first entry.
     */
    private List<Map<String, String>> apiKeyMaps = new ArrayList<>();

    // 天气信息
    private MyMasterHttp masterHttp;
    private TextView locationView;
    private TextView temperatureView;
    private TextView weatherTypeView;
    private TextView requestTimeView;
    private TextView lowView;
    private TextView highView;
    private TextView humidityView;
    private TextView windView;
    private View headView;
    /**
     * City read from the cityList preferences. When it is empty, no weather request is made.
     */
    private String city = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.shopping, null);
        // setupViews must run before reloadDevices, because reloadDevices uses the masterHttp
        // client that setupViews creates.
        setupViews();
        reloadDevices();
        return rootView;
    }

    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice bluetoothDevice, int i, final byte[] bytes) {
            // Every listed device is checked against each advertisement, so rows that share an
            // address are all updated.
            for (int f = 0; f < deviceList.size(); f++) {
                    // Android reports addresses with colon separators. The colons are removed so
                    // the address can be compared with the stored MAC.
                    boolean selectMac = (bluetoothDevice.getAddress().replace(":", "")).equals(deviceList.get(f).MAC);
                if ((deviceList.get(f).DeviceType.equals("80") & selectMac)) {
                    try {
                        // A packet that can't be decrypted or parsed throws here. The catch below
                        // only logs it, and the reading strings keep their previous values.
                        String data = decryptAdvertisement(bluetoothDevice, bytes);
                        // Spaces are stripped and characters 30–31 are read as one hex byte. For
                        // example "1A" gives 26, which is shown as "26°C".
                        int wenduzhengshu = Integer.valueOf(data.replace(" ", "").substring(30, 32), 16);
                        String wenduzhengshuzhi = Integer.valueOf(wenduzhengshu).toString();
                        String wendu = wenduzhengshuzhi + "°C";
                        // the water level is the low 7 bits of the byte
                        waterLevelText = Integer.valueOf("0" + Aes.zh10to2(Integer.valueOf(data.replace(" ", "").substring(22, 24), 16), 1).substring(1, 8), 2).toString() + "%";
                        temperatureText = wendu;
                        double wenduxiaoshu = Integer.valueOf(data.replace(" ", "").substring(28, 30), 16) / 10;
                        double shiduxiaoshu = Integer.valueOf(Aes.zh10to2(Integer.valueOf(data.replace(" ", "").substring(26, 28), 16), 1).substring(0, 6) + "00", 2) / 10;

                        // Redraws only row f. setupViews turns off change animations so these
                        // frequent updates don't cross-fade.
                        headerAdapter.getInnerAdapter().notifyItemChanged(f);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                boolean selectMac2 = (bluetoothDevice.getAddress().replace(":", "")).equals(deviceList.get(f).MAC);
                if ((deviceList.get(f).DeviceType.equals("64") & selectMac2)) {
                    try {
                        String data = decryptAdvertisement(bluetoothDevice, bytes);
                        // Characters 22–23 are read as one hex byte. For example "50" gives 80,
                        // which is shown as "80%".
                        batteryText = Integer.valueOf(data.replace(" ", "").substring(22, 24), 16) + "%";
                        headerAdapter.getInnerAdapter().notifyItemChanged(f);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Finds the device's own address inside the string that Aes.zhto16 makes from the scan record,
     * then decrypts the 32 characters after its first occurrence with Aes.decrypt16 and
     * Aes.defaultkey. If the address doesn't occur, parts has one element and parts[1] throws. If
     * fewer than 32 characters follow, substring throws. Both end in the caller's catch.
     */
    private String decryptAdvertisement(BluetoothDevice bluetoothDevice, byte[] scanRecord) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        final String macString = bluetoothDevice.getAddress().toLowerCase().replace(":", "");
        String zhto16 = Aes.zhto16(scanRecord);
        final String[] parts = zhto16.split(macString);
        String data = parts[1].substring(0, 32);
        String result = Aes.decrypt16(Aes.defaultkey, data);
        return result;

    }

    private void setupViews() {

        recyclerView = (RecyclerView) rootView.findViewById(R.id.re_postList);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        itemAdapter = new ItemAdapter();
        // The header occupies a slot in the wrapping adapter. Row notifications elsewhere
        // therefore go through getInnerAdapter() with deviceList indices.
        headerAdapter = new HeaderAdapter(itemAdapter);
        recyclerView.setAdapter(headerAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        headerAdapter.addHeaderView(createHeadView());
        springView = (SpringView) rootView.findViewById(R.id.springview);
        springView.setType(SpringView.Type.FOLLOW);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Needs at least one stored login; with an empty apiKeyMaps, get(0) throws. The
                // spinner is closed in the ApiClient callback, not here.
                apiClient.getAllDevices(apiKeyMaps.get(0).get("API_KEY"));
            }

            @Override
            public void onLoadmore() {
                // There is nothing to load more, so the footer is closed at once.
                springView.onFinishFreshAndLoad();
            }

        });
        springView.setHeader(new com.liaoinstan.springview.a.d(getContext()));
        springView.setFooter(new com.liaoinstan.springview.a.c_2(getContext()));
        // The scan starts before apiClient exists. This is harmless because the scan callback only
        // touches the adapters, which are already set.
        startScan();
        apiClient = new ApiClient(getContext());
        apiClient.setCallback(new ApiClient.DeviceCallback() {
            @Override
            public void onResult(Bundle data) {
                // Ends the refresh animation for every result, errors included.
                springView.onFinishFreshAndLoad();
                String message = data.getString("message");
                if (data.getString("type").equals("getDeviceAll")) {
                    if (message.equals("OK")) {
                        // Reloads the list and resets the readings, then redraws all rows, because
                        // the list reference may have changed.
                        reloadDevices();
                        headerAdapter.getInnerAdapter().notifyDataSetChanged();
                    } else if (message.equals("APIKeyError")) {
                        //token 不存在
                    } else if (message.equals("APIKeyExpired")) {
                        //token 早已失效
                    }
                }
            }
        });
        masterHttp = new MyMasterHttp(getContext());
        masterHttp.setOnMasterHttpCallBackListener(new MyMasterHttp.MasterHttpCallBackListener() {
            @Override
            public void callBack(Bundle bundle) {
                if (bundle.getString("message").equals("Success")) {
                    //获取相关信息
                    if (bundle.getString("type").equals("GetWeather")) {
                        String data = bundle.getString("data");
                        //Text正式解析的地方
                        WeatherBean weatherBean = new Gson().fromJson(data, new TypeToken<WeatherBean>() {
                        }.getType());
                        locationView.setText(weatherBean.getQuery().getResults().getChannel().getLocation().getCity());
                        weatherTypeView.setText(weatherBean.getQuery().getResults().getChannel().getItem().getForecast().get(0).getText());
                        // The values are shown as received, with Fahrenheit, percent and mph
                        // suffixes appended.
                        temperatureView.setText(weatherBean.getQuery().getResults().getChannel().getItem().getCondition().getTemp() + "°F");
                        requestTimeView.setText("Last async at " + weatherBean.getQuery().getResults().getChannel().getLastBuildDate());
                        highView.setText(weatherBean.getQuery().getResults().getChannel().getItem().getForecast().get(0).getHigh() + "°F");
                        lowView.setText(weatherBean.getQuery().getResults().getChannel().getItem().getForecast().get(0).getLow() + "°F");
                        humidityView.setText(weatherBean.getQuery().getResults().getChannel().getAtmosphere().getHumidity() + "%");
                        windView.setText(weatherBean.getQuery().getResults().getChannel().getWind().getSpeed() + "mph");
                        Log.e("============天气地址===", "" + weatherBean.getQuery().getResults().getChannel().getLocation().getCity());
                    }
                } else {
                    Log.e("================", "" + bundle.getString("message"));
                    // Any response other than "Success" is shown to the user as a toast.
                    Toast.makeText(getContext(), bundle.getString("message"), Toast.LENGTH_SHORT).show();
                }
            }

        });
    }

    /**
     * Inflated without a parent, so explicit MATCH_PARENT width and WRAP_CONTENT height are set.
     * Also fills the text view fields that the weather callback writes into, so this must run
     * before any weather response arrives.
     */
    private View createHeadView() {
        headView = LayoutInflater.from(getContext()).inflate(R.layout.devices_head_view2, null, false);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        headView.setLayoutParams(llp);
        locationView = (TextView) headView.findViewById(R.id.tv_location);
        temperatureView = (TextView) headView.findViewById(R.id.tv_temperature);
        weatherTypeView = (TextView) headView.findViewById(R.id.tv_weatherType);
        requestTimeView = (TextView) headView.findViewById(R.id.tv_requestTime);
        lowView = (TextView) headView.findViewById(R.id.tv_low);
        highView = (TextView) headView.findViewById(R.id.tv_high);
        humidityView = (TextView) headView.findViewById(R.id.tv_humidity);
        windView = (TextView) headView.findViewById(R.id.tv_wind);
        return headView;
    }

    /**
     * Has a single view type built from garden_item2. onBindViewHolder's cast holds because
     * createItemView only produces ItemViewHolder instances.
     */
    class ItemAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            return deviceList.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemView((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        public ItemViewHolder createItemView(ViewGroup parent, int viewType) {
            ItemViewHolder viewHolder = ItemViewHolder.createViewHolder(getContext(), parent, R.layout.garden_item2);
            return viewHolder;
        }

        /**
         * The DeviceType code picks one of two independent blocks. A code that matches neither
         * leaves the holder's contents as they were and only gets the click listener.
         */
        public void bindItemView(final ItemViewHolder holder, final int position) {
            if (deviceList.get(position).DeviceType.equals("64") || deviceList.get(position).DeviceType.equals("40")||deviceList.get(position).DeviceType.equals("72")) {
                Gson gson = new Gson();
                // JsonData is parsed again on every bind.
                JSON6400 sc64 = gson.fromJson(deviceList.get(position).JsonData, new TypeToken<JSON6400>() {
                }.getType());
                // An empty zone name is shown as "Undefine".
                if (sc64.zonename.equals("")) {
                    holder.setText(R.id.textView, "Undefine");
                } else {
                    holder.setText(R.id.textView, sc64.zonename);
                }
                // textView2 is only written when rules is null, so a recycled holder can keep text
                // from an earlier bind.
                if (sc64.rules == null) {
                    holder.setText(R.id.textView2, getString(R.string.No_Plan));
                }
                holder.setText(R.id.textView3, deviceList.get(position).SN);
                String wwwLink = "http://device-photos.example/" + deviceList.get(position).Photo;
                loadPhoto(wwwLink, com.luck.picture.lib.R.id.iv_photo, photoOptions, holder);
                // This family hides all three reading rows. The battery text is still written into
                // its hidden view.
                holder.getView(R.id.lin_Temperature).setVisibility(View.GONE);
                holder.getView(R.id.lin_waterLevel).setVisibility(View.GONE);
                holder.getView(R.id.lin_battery).setVisibility(View.GONE);
                holder.setText(R.id.tv_battery, batteryText);
            }

            if (deviceList.get(position).DeviceType.equals("84") || deviceList.get(position).DeviceType.equals("80")
                    || deviceList.get(position).DeviceType.equals("50")) {
                Gson gson = new Gson();
                Sc910 sc910 = gson.fromJson(deviceList.get(position).JsonData, new TypeToken<Sc910>() {
                }.getType());

                // A null or empty nickname is shown as "Undefine".
                if (sc910.getNickname() != null && !sc910.getNickname().equals("")) {
                    holder.setText(R.id.textView, sc910.getNickname());
                } else {
                    holder.setText(R.id.textView, "Undefine");
                }
                holder.setText(R.id.textView3, deviceList.get(position).SN);
                String wwwLink = "http://device-photos.example/" + deviceList.get(position).Photo;
                loadPhoto(wwwLink, com.luck.picture.lib.R.id.iv_photo, photoOptions, holder);
                holder.getView(R.id.lin_Temperature).setVisibility(View.VISIBLE);
                holder.getView(R.id.lin_waterLevel).setVisibility(View.VISIBLE);
                holder.getView(R.id.lin_battery).setVisibility(View.GONE);
                // Because the readings are shared, every row of this family shows the values last
                // parsed for any matching device.
                holder.setText(R.id.tv_temperature, temperatureText);
                holder.setText(R.id.tv_waterLevel, waterLevelText);
            }
            //点击跳转
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deviceList.get(position).DeviceType.equals("64") || deviceList.get(position).DeviceType.equals("40")
                            || deviceList.get(position).DeviceType.equals("72")) {
                        Intent intent = new Intent();
                        // This family receives its list index under "sc6400". The other family
                        // receives its MAC under "mac".
                        intent.putExtra("sc6400", position);

                        DialogUtils.openActivity(getContext(), control.class, intent);
                        // Scanning stops when a device screen opens. Only setUserVisibleHint(true)
                        // starts it again.
                        if (bluetoothAdapter != null) {
                            bluetoothAdapter.stopLeScan(scanCallback);
                        }
                    }
                    if (deviceList.get(position).DeviceType.equals("84") || deviceList.get(position).DeviceType.equals("80")
                            || deviceList.get(position).DeviceType.equals("50")) {
                        Intent intent = new Intent();
                        intent.putExtra("mac", deviceList.get(position).MAC);

                        DialogUtils.openActivity(getContext(), com.minotia.Intelligentplant.ui.sc910.control.class, intent);
                        if (bluetoothAdapter != null) {
                            bluetoothAdapter.stopLeScan(scanCallback);
                        }
                    }
                }
            });
        }
    }
    /**
     * Passes src to the shared ImageLoader for the holder's image view id. On completion the
     * bitmap is set on that view again through the holder. Start, failure, cancel and progress are
     * ignored.
     */
    private void loadPhoto(String src, final int id, DisplayImageOptions options, final ItemViewHolder holder) {
        imageLoader.displayImage(src, holder.getImageView(id), options,  new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                holder.getImageView(id).setImageBitmap(bitmap);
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
    /**
     * Resets the three readings to "-", then reloads logins, devices and the saved city. Callers
     * must notify the adapter themselves; onCreateView relies on the first layout pass.
     */
    private void reloadDevices() {
        //清空温度，湿度及电量
        waterLevelText = "-";
        temperatureText = "-";
        batteryText = "-";
        apiKeyMaps.clear();
        apiKeyMaps = LoginDbHelper.loadUsers(getActivity());
        deviceList.clear();
        // The adapter reads deviceList through this field on every call, so pointing the field at
        // the app core's list is enough for later binds.
        deviceList = MyApplication.getAppCore().getAllDevices();
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("cityList", Context.MODE_PRIVATE);
        city = sharedPreferences.getString("city", "");
        // Without a saved city, the header keeps its layout defaults.
        if (!city.equals("")) {
            masterHttp.getWeather(city);
        }

    }
    /**
     * BluetoothManager returns a null adapter on hardware without Bluetooth, and then nothing is
     * scanned. Otherwise the scan starts first, and if Bluetooth is off the system enable dialog
     * is opened.
     */
    public void startScan() {
        BluetoothManager bluetoothManager = (BluetoothManager) getContext().getSystemService(Context.BLUETOOTH_SERVICE);

        bluetoothAdapter = bluetoothManager.getAdapter();

        if (bluetoothAdapter != null) {//若设备上存在蓝牙则返回一个 BluetoothAdapter 对象.没有则为 null
            System.out.println("本机有蓝牙设备");
            bluetoothAdapter.startLeScan(scanCallback);

            if (!bluetoothAdapter.isEnabled()) {//判断蓝牙是否打开了
                //若没有则打开
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivity(intent);
            }
        }
    }

    /**
     * Pauses and resumes scanning with visibility, as in a pager. Before onCreateView runs,
     * bluetoothAdapter is still null and both branches do nothing.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    if (isVisibleToUser) {
            if (bluetoothAdapter != null) {

                bluetoothAdapter.startLeScan(scanCallback);
            }
        } else {
            if (bluetoothAdapter != null) {
                bluetoothAdapter.stopLeScan(scanCallback);
            }
        }
    }

    /**
     * Scanning stops before the view goes away, so later advertisements don't notify adapters of a
     * destroyed list.
     */
    @Override
    public void onDestroyView() {
        if (bluetoothAdapter != null) {
            bluetoothAdapter.stopLeScan(scanCallback);
        }
        super.onDestroyView();
    }
}
