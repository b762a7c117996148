/*
 * Scans for nearby Bluetooth LE sensors for ten seconds, lists those not yet stored locally, and
 * binds the one the user picks to the current controller. leScanCallback filters by name, decrypts
 * a block from each scan record and, on uiHandler, appends to three lists kept in step by index:
 * foundDevices, sensors and sensorCodes. Tapping a row sets selectedPosition; the action bar's Add
 * button calls bindSensor, and the apiClient callback then saves the sensor into
 * Control6400.controller.device and calls updateDevice, whose success closes the screen. uiHandler
 * and stopScanTask switch the view between its waiting, list and rescan states.
 */
package com.minotia.Intelligentplant.ui.sc6400.sensor;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minotia.Intelligentplant.ble.ApiClient;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.view.MyAcitonBar;
import com.minotia.Intelligentplant.database.DeviceDatabaseHelper;
import com.minotia.Intelligentplant.domain.Aes;
import com.minotia.Intelligentplant.domain.JSON6400;
import com.minotia.Intelligentplant.ui.sc6400.Control6400;
import com.minotia.Intelligentplant.utils.DialogUtils;

import java.util.ArrayList;

public class sensor_list extends BaseActivity {

    /**
     * Set in setupList and cleared in onDestroy only while it still points at this activity, so an
     * older instance's destroy never clears a newer one.
     */
    public static sensor_list instance = null;
    Animation loadingAnimation;
    TextView waitText;
    LinearLayout waitLayout;
    Button reScanButton;
    ApiClient apiClient;
    Dialog loadingDialog;
    private MyAcitonBar actionBar;
    private Context context;
    private ListView listView;
    private DeviceListAdapter deviceAdapter;
    private ImageView loadingImage;
    /**
     * Bluetooth adapter
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * These three lists are parallel: entry i of each describes the same scanned device, and the
     * adapter and the Add button index them by the same position.
     */
    private ArrayList<BluetoothDevice> foundDevices = null;
    private ArrayList<JSON6400.Sensor> sensors = null;
    private ArrayList<String> sensorCodes = null;
    /**
     * Built with the default constructor in a field initializer, so it runs on the thread creating
     * the activity. Message 0 hides the waiting view and rebuilds the list; message 1 ends the
     * animation and shows the rescan button.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    loadingImage.clearAnimation();
                    waitLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    deviceAdapter = new DeviceListAdapter(sensor_list.this, foundDevices);
                    listView.setAdapter(deviceAdapter);

                }
                break;
                case 1: {
                    loadingImage.clearAnimation();
                    loadingImage.setVisibility(View.GONE);
                    waitText.setVisibility(View.GONE);
                    reScanButton.setVisibility(View.VISIBLE);
                }
                break;
                default:
                    break;
            }
        }
    };
    /**
     * Posted 10 seconds after each scan start, from onCreate and from the rescan button; it stops
     * the scan and switches to the rescan state.
     */
    Runnable stopScanTask = new Runnable() {
        @Override
        public void run() {
            uiHandler.sendEmptyMessage(1);
            setScanning(false);
        }
    };
    private boolean isScanning = false;
    // Position of the selected scanned sensor
    int selectedPosition = -1;

    /**
     * Initialise view
     */
    private void setupList() {

        // The callback at the end of this method is attached to apiClient, so onCreate must create
        // apiClient before calling this.
        actionBar = (MyAcitonBar) findViewById(R.id.lin_myActionBar);
        setupActionBar();
        instance = this;
        reScanButton = (Button) findViewById(R.id.ReScan);
        reScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts the animation and scan and schedules another stop in 10 seconds. The
                // three lists are not cleared, so earlier results stay listed.
                loadingImage.setVisibility(View.VISIBLE);
                loadingImage.startAnimation(loadingAnimation);
                waitText.setVisibility(View.VISIBLE);
                reScanButton.setVisibility(View.GONE);
                setScanning(true);
                uiHandler.postDelayed(stopScanTask, 10000);
            }
        });
        waitText = (TextView) findViewById(R.id.wait_tv);
        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.tip);
        LinearInterpolator lin = new LinearInterpolator();
        loadingAnimation.setInterpolator(lin);
        loadingImage = (ImageView) findViewById(R.id.wait_loading);
        waitLayout = (LinearLayout) findViewById(R.id.wait);
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        foundDevices = new ArrayList<BluetoothDevice>();
        sensors = new ArrayList<>();
        sensorCodes = new ArrayList<>();
        listView = (ListView) findViewById(R.id.list_view);
        deviceAdapter = new DeviceListAdapter(this, foundDevices);
        listView.setAdapter(deviceAdapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setVisibility(View.VISIBLE);
        deviceAdapter.notifyDataSetChanged();
        loadingDialog = DialogUtils.createLoadingDialog(this, "");
        // Two replies are chained: a successful "SensorBindSensor" stores the chosen sensor and
        // then sends updateDevice, and a successful "DeviceUpdate" stops scanning and closes this
        // screen. Any other message for either type cancels the loading dialog and is shown.
        apiClient.setCallback(new ApiClient.DeviceCallback() {
            @Override
            public void onResult(Bundle data) {
                String message = data.getString("message");
                String type = data.getString("type");
                if (type.equals("DeviceUpdate")) {
                    if (message.equals("OK")) {
                        DialogUtils.showMessage(context, "OK");
                        setScanning(false);
                        loadingDialog.dismiss();
                        sensor_list.this.finish();
                    } else {
                        loadingDialog.cancel();
                        DialogUtils.showMessage(context, message);
                    }
                }
                if (type.equals("SensorBindSensor")) {
                    if (message.equals("OK")) {
                        Gson gson = new Gson();
                        JSON6400 json6400 = gson.fromJson(Control6400.controller.device.JsonData, new TypeToken<JSON6400>() {
                        }.getType());
                        // The stored JSON is parsed, its sensor field replaced by the selected
                        // entry and serialised back, so its other fields keep their parsed values
                        // before the device is written to the local database.
                        json6400.sensor = sensors.get(selectedPosition);
                        Control6400.controller.device.JsonData = gson.toJson(json6400);
                        DeviceDatabaseHelper.getInstance(context).updateDevice(Control6400.controller.device);
                        // Zone name and location are resent from the parsed JSON together with the
                        // stored version numbers.
                        apiClient.updateDevice(Aes.APIKEY, Control6400.controller.device.MAC, json6400.zonename, json6400.location, "", Control6400.controller.device.MainVersion, Control6400.controller.device.SubVersion);
                    } else {
                        loadingDialog.cancel();
                        DialogUtils.showMessage(context, message);
                    }

                }
            }
        });
    }

    /**
     * Add acts only once a row has been tapped, since selectedPosition starts at -1; it shows the
     * loading dialog and asks the server to bind, passing the controller MAC, sensor type code and
     * sensor MAC taken from the same index.
     */
    private void setupActionBar() {
        actionBar.setTitle("Add Sensor");
        actionBar.setPostVisibility(true);
        actionBar.setPost("Add");
        actionBar.setPostClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedPosition >= 0) {
                    loadingDialog.show();
                    apiClient.bindSensor(Aes.APIKEY, sensors.get(selectedPosition).frommac, sensorCodes.get(selectedPosition), sensors.get(selectedPosition).mac);
                }
            }
        });
    }

    /**
     * Starts or stops the LE scan with the same callback object, which stopLeScan needs in order
     * to match the running scan.
     */
    public void setScanning(boolean enable) {
        if (enable) {
            isScanning = true;
            bluetoothAdapter.startLeScan(leScanCallback);
        } else {
            isScanning = false;
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
    }

    /**
     * context and apiClient are set before setupList, which uses both; the scan then starts with
     * its 10-second stop already scheduled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc6400_add_list);
        this.context = this;
        apiClient = new ApiClient(this);
        setupList();
        setupActionBar();
        loadingImage.startAnimation(loadingAnimation);
        setScanning(true);
        uiHandler.postDelayed(stopScanTask, 10000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Records the tapped position and rebuilds the adapter over the same list, so every row
     * redraws with the check image only on the new selection.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedPosition = position;
            deviceAdapter = new DeviceListAdapter(sensor_list.this, foundDevices);
            listView.setAdapter(deviceAdapter);
        }
    };


    /**
     * Only devices whose name is longer than three characters and starts with "Sen" get past the
     * checks below.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            Log.d("ooo", "scanrecord : " + device.getAddress());
            if (device.getAddress() == null) {
                return;
            }
            Log.d("ooo", "scanrecord : " + device.getName());
            if (device.getAddress() != null) {
                String ssid = device.getName();
                Log.i("ssid", ssid + "");
                if (ssid == null || ssid.length() <= 3 || !ssid.substring(0, 3).equals("Sen")) {
                    return;
                }
                String mw = "";
                try {
                    // The scan record is turned into hex and split at the lowercase, colon-free
                    // MAC; the 32 hex chars after its first occurrence are decrypted with
                    // Aes.defaultkey. If the MAC is absent or too little follows, the indexing
                    // throws and the catch below logs it and skips the device.
                    mw = Aes.zhto16(scanRecord).split(device.getAddress().replace(":", "").toLowerCase())[1].substring(0, 32);
                    String dencryptingCode = Aes.decrypt16(Aes.defaultkey, mw);
                    Log.i("mw", mw);
                    Log.i("dencryptingCode", dencryptingCode);
                    Boolean macCode = false;
                    Log.i("sn", device.getName());

                    // Fields sit at fixed hex offsets of the decrypted text: 0–8 and 8–12 (both
                    // through Aes.tz16), 12–14 sensor type, 14–16 and 16–18 versions, then 22–24,
                    // 24–26, 26–28 and 28–32.
                    Integer TimeStamp = Integer.parseInt(Aes.tz16(dencryptingCode.replace(" ", "").substring(0, 8)), 16);
                    Integer secseqNum = Integer.parseInt(Aes.tz16(dencryptingCode.replace(" ", "").substring(8, 12)), 16);
                    final String sensorType = Integer.parseInt(dencryptingCode.replace(" ", "").substring(12, 14), 16) + "";
                    String mainVersion = Integer.parseInt(dencryptingCode.substring(14, 16), 16) + "";
                    String subVersion = Integer.parseInt(dencryptingCode.substring(16, 18), 16) + "";
                    String dl = Integer.parseInt(dencryptingCode.substring(22, 24), 16) + "";
                    // The byte cast makes this value signed, so "FF" becomes -1 while "7F" stays
                    // 127.
                    final String wd = (byte) Integer.parseInt(dencryptingCode.substring(24, 26), 16) + "";
                    final String sd = Integer.parseInt(dencryptingCode.substring(26, 28), 16) + "";
                    final String light = Aes.getlight(dencryptingCode.substring(28, 32)) + "";

                    Log.i("my", " MainVersion=" + dencryptingCode.substring
                            (14, 16));
                    Log.i("my", " SubVersion=" + dencryptingCode.substring
                            (16, 18));
                    Log.i("my", " TimeStamp=" + TimeStamp);
                    Log.i("my", " secseqNum=" + secseqNum);
                    Log.i("my", " dl=" + dl);
                    Log.i("my", " wd=" + wd);
                    Log.i("my", " sd=" + sd);
                    Log.i("my", " light=" + light);
                    // Devices already stored locally under this MAC are never listed.
                    if (DeviceDatabaseHelper.getInstance(context).getSc6400ByMac(device.getAddress().replace(":", "")) == null) {
                        // List changes are posted to uiHandler, so the three lists are only
                        // modified on the thread the adapter reads them from.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                        // A device is added once, skipped if already in foundDevices or if a
                        // sensor with its MAC exists. The new Sensor takes the controller's MAC as
                        // frommac and the three values parsed above. Message 0 is sent even for
                        // repeats, which rebuilds the list.
                        if (!foundDevices.contains(device)) {
                            boolean flag = true;
                            for (int i = 0; i < sensors.size(); i++) {
                                if (sensors.get(i).mac.equals(device.getAddress().replace(":", ""))) {
                                    flag = false;
                                }
                            }
                            if (flag) {
                                foundDevices.add(device);
                                JSON6400.Sensor sensor = new JSON6400.Sensor();
                                sensor.frommac = Control6400.controller.device.MAC;
                                sensor.mac = device.getAddress().replace(":", "");
                                sensor.value1 = wd;
                                sensor.value2 = sd;
                                sensor.value3 = light;
                                sensorCodes.add(sensorType + "");
                                sensors.add(sensor);
                            }
                            uiHandler.sendEmptyMessage(0);
                        }
                            }
                        });
                    }

                } catch (Exception e) {
                    Log.i("error", e.toString());
                }

            }
        }

    };


    /**
     * Row count follows the device list, but each row's address comes from sensors at the same
     * position, so both lists must grow together, as leScanCallback ensures.
     */
    public class DeviceListAdapter extends BaseAdapter {

        private Context context;
        ArrayList<BluetoothDevice> devices;
        private LayoutInflater inflater;

        public DeviceListAdapter(Context context, ArrayList<BluetoothDevice> device) {

            this.context = context;
            devices = device;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the device.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A fresh row is inflated on every call and convertView is never reused, so the holder
            // only groups this row's views locally.
            convertView = inflater.inflate(R.layout.sc6400_add_sensor_list_item, null);
            ViewHolder holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.device_name);
            holder.addressView = (TextView) convertView.findViewById(R.id.device_address);
            holder.rssiView = (TextView) convertView.findViewById(R.id.rssi);
            holder.imageView = (ImageView) convertView.findViewById(R.id.device_image);

            BluetoothDevice device = devices.get(position);
            final String deviceName = device.getName();
            // Null or empty names show "Unnamed".
            if (deviceName != null && !deviceName.equals("")) {
                holder.nameView.setText(deviceName);
            } else {
                holder.nameView.setText("Unnamed");
            }
            JSON6400.Sensor sensor = sensors.get(position);
            holder.addressView.setText(sensor.mac);
            holder.rssiView.setVisibility(View.GONE);
            // The check image appears only on the row matching selectedPosition.
            if (selectedPosition >= 0 && position == selectedPosition) {
                holder.imageView.setVisibility(View.VISIBLE);
            } else {
                holder.imageView.setVisibility(View.GONE);
            }
            Log.e("wang1", "mac=" + device.getAddress() + "position" + position);
            return convertView;
        }

        private class ViewHolder {
            TextView nameView;
            TextView addressView;
            TextView rssiView;
            ImageView imageView;
        }
    }
}
