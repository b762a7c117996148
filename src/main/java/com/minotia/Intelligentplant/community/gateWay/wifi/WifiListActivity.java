/*
 * Lists nearby Wi-Fi networks and joins the one the user picks. It then sends that network's
 * details to a gateway over BLE and registers the gateway with the server. A tap opens a password
 * dialog, and an accepted connect request starts timeoutRunnable, which calls checkConnection once
 * a second until the phone is on the chosen network or six ticks pass. Once connected,
 * sendWifiConfig writes a hex frame to the shared BluetoothService. The gateway answers through
 * notifyCallback, and a result of "00" leads to MyMasterHttp.addGateway. loadingDialog stays up
 * across these steps until a failing step or the server reply dismisses it.
 */
package com.minotia.Intelligentplant.community.gateWay.wifi;

import android.app.Dialog;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.RainRobot.RainRobotPlus.R;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.clj.fastble.d.b_2;
import com.clj.fastble.exception.BleException;
import com.minotia.Intelligentplant.community.MasterHttp.MyMasterHttp;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.gateWay.ble.BluetoothService;
import com.minotia.Intelligentplant.community.gateWay.ble.GateWayKit;
import com.minotia.Intelligentplant.community.gateWay.ble.hex.HexCodec;
import com.minotia.Intelligentplant.community.gateWay.wifi.utils.WifiConnectHelper;
import com.minotia.Intelligentplant.community.gateWay.wifi.utils.WifiConnectUtils;
import com.minotia.Intelligentplant.community.set.cache.LoginDbHelper;
import com.minotia.Intelligentplant.community.util.DialogUtil;
import com.minotia.Intelligentplant.community.util.GpsChecker;
import com.minotia.Intelligentplant.community.view.ItemViewHolder;
import com.minotia.Intelligentplant.community.view.MyAcitonBar;
import com.minotia.Intelligentplant.ui.MainActivity;
import com.liaoinstan.springview.a.c_2;
import com.liaoinstan.springview.a.d;
import com.liaoinstan.springview.widget.SpringView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WifiListActivity extends BaseActivity {

    private SpringView springView;
    private MyAcitonBar actionBar;
    private RecyclerView recyclerView;
    private WifiListAdapter adapter;
    /**
     * The field is replaced, not refilled, on each scan. The adapter reads the field on every
     * call, so notifyDataSetChanged shows the newest list.
     */
    private List<ScanResult> scanResults = new ArrayList<>();
    private WifiConnectHelper wifiConnectHelper;
    private WifiManager wifiManager;
    private ConnectivityManager connectivityManager;
    private EditText passwordInput;

    private BluetoothService bluetoothService;

    /**
     * Rows from LoginDbHelper.loadUsers. Only the first row's API_KEY is used, when the gateway is
     * registered.
     */
    private List<Map<String, String>> savedGateways = new ArrayList<>();
    private MyMasterHttp masterHttp;
    /**
     * Set when the dialog opens and read by checkConnection to know which SSID to wait for.
     */
    private ScanResult selectedResult;
    private Dialog loadingDialog;

    /**
     * A successful write is only logged, and the loading dialog stays up for the gateway's
     * notification. A write error ends the attempt here.
     */
    private BluetoothService.WriteCallback writeCallback = new BluetoothService.WriteCallback() {

        @Override
        public void onCharacteristic(BluetoothGattCharacteristic characteristic) {

            Log.e("ble_sample=============", "成功写入结果：" + String.valueOf(b_2.a(characteristic.getValue())));

        }

        @Override
        public void onError(BleException exception) {
            // 发生错误
            Log.e("ble_sample=============", "失败写入结果：" + exception.toString());
            loadingDialog.dismiss();
        }
    };

    private BluetoothService.NotifyCallback notifyCallback = new BluetoothService.NotifyCallback() {
        @Override
        public void onNotify(boolean success) {
            if (success) {
                Log.e("", "设置通知成功");
            } else {
                Log.e("", "设置通知失败");
            }
        }

        @Override
        public void onCharacteristic(BluetoothGattCharacteristic characteristic) {
            // 通知返回数据
            String cur = String.valueOf(b_2.a(characteristic.getValue()));
            // The text from b_2.a is sliced by position: characters 2-4 hold the result code, and
            // 4-16 and 16-24 are only logged. A reply shorter than 24 characters makes substring
            // throw StringIndexOutOfBoundsException.
            Log.e("ble_sample=============", "成功通知：" + String.valueOf(b_2.a(characteristic.getValue())));
            Log.e("ble_sample=============", "长度：" + cur.substring(0, 2));
            String result = cur.substring(2, 4);
            Log.e("ble_sample=============", "结果：" + result);
            Log.e("ble_sample=============", "IP：" + cur.substring(4, 16));
            Log.e("ble_sample=============", "mac：" + cur.substring(16, 24));


            // Only "00" counts as success. The gateway is then registered with the first saved
            // row's API_KEY and with the name and MAC from the GateWay preferences. Colons are
            // stripped, so AA:BB:CC becomes AABBCC. savedGateways must hold at least one row or
            // get(0) throws. The dialog stays up until MyMasterHttp calls back.
            if (result.equals("00")) {
                SharedPreferences sharedPreferences = getSharedPreferences("GateWay", MODE_PRIVATE);
                String name = sharedPreferences.getString("GatewayName", "");
                String mac = sharedPreferences.getString("Mac", "").replace(":", "");
                masterHttp.addGateway(savedGateways.get(0).get("API_KEY"), name, mac);
                BaseActivity.logDebug("收到通知,成功，正在提交服务器");

            } else {
                showToastMessage(getString(R.string.failed));
                loadingDialog.dismiss();
            }


        }

        @Override
        public void onError(BleException exception) {
            // 发生错误
            Log.e("ble_sample=============", "失败通知：" + exception.toString());
        }
    };
    /**
     * Created during construction on the main thread, so timeoutRunnable runs there and can touch
     * views.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_list_activity);

        GpsChecker.showGpsDialog(this);

        // initViews must run first, because loadData uses wifiConnectHelper and adapter, which it
        // creates.
        initViews();
        loadData();
    }

    @Override
    protected void onDestroy() {
        // The service is taken from GateWayKit rather than created here. Its callbacks are cleared
        // so replies stop reaching this finished activity.
        bluetoothService.setWriteCallback(null);
        bluetoothService.setNotifyCallback(null);
        super.onDestroy();
    }

    private void loadData() {
        wifiConnectHelper.startScan();
        scanResults.clear();
        scanResults = wifiConnectHelper.getScanResults();
        adapter.notifyDataSetChanged();

        savedGateways.clear();
        savedGateways = LoginDbHelper.loadUsers(this);

    }

    private void initViews() {


        // Created once and reused for every connect attempt.
        loadingDialog = DialogUtil.createWaitingDialog(this, getString(R.string.setting));

        actionBar = ((MyAcitonBar) findViewById(R.id.lin_myActionBar));
        actionBar.setTitle(getString(R.string.wifi_list));
        recyclerView = ((RecyclerView) findViewById(R.id.re_postList));
        adapter = new WifiListAdapter();
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        springView = (SpringView) findViewById(R.id.springview);
        springView.setType(SpringView.Type.FOLLOW);
        // Pull-to-refresh repeats the scan; load-more has nothing to fetch and only ends the
        // animation.
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                wifiConnectHelper.startScan();
                scanResults.clear();
                scanResults = wifiConnectHelper.getScanResults();
                adapter.notifyDataSetChanged();
                springView.onFinishFreshAndLoad();
            }

            @Override
            public void onLoadmore() {
                springView.onFinishFreshAndLoad();
            }
        });
        springView.setHeader(new d(WifiListActivity.this));
        springView.setFooter(new c_2(WifiListActivity.this));

        masterHttp = new MyMasterHttp(this);
        // Server replies land here. Every reply dismisses the loading dialog. Only a Success
        // message of type GatewayAdd opens MainActivity; any other message is shown as a toast.
        masterHttp.setOnMasterHttpCallBackListener(new MyMasterHttp.MasterHttpCallBackListener() {
            @Override
            public void callBack(Bundle data) {

                loadingDialog.dismiss();

                String message = data.getString("message");
                if (message.equals("Success")) {
                    String type = data.getString("type");
                    if (type.equals("GatewayAdd")) {
                        Log.e("============天气地址===", "" + data.getString("data"));
                        showToastMessage("Success");
                        Intent intent = new Intent(WifiListActivity.this, MainActivity.class);
                        startActivity(intent);

                    }
                } else {
                    Log.e("================", "" + data.getString("message"));
                    Toast.makeText(WifiListActivity.this, data.getString("message"), Toast.LENGTH_SHORT).show();
                }
            }
        });


        wifiConnectHelper = new WifiConnectHelper(this);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        wifiConnectHelper.openWifi();

        // GateWayKit.bleService must already be set; otherwise bluetoothService stays null and the
        // calls below throw.
        if (GateWayKit.bleService != null) {
            bluetoothService = GateWayKit.bleService;
        }

        bluetoothService.setWriteCallback(writeCallback);
        bluetoothService.setNotifyCallback(notifyCallback);
        // Subscribes to a different characteristic of the same service that sendWifiConfig writes
        // to, so the gateway's answer arrives in notifyCallback.
        bluetoothService.enableNotify("0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe3-0000-1000-8000-00805f9b34fb");

    }

    /**
     * ssid and password are captured when Connect is pressed and read later by sendWifiConfig.
     * connectStarted limits each attempt to one frame, and retryCount counts timeoutRunnable
     * ticks.
     */
    private String ssid = "";
    private String password = "";
    private boolean connectStarted = false;
    private int retryCount = 0;

    private void showConnectDialog(final ScanResult result) {
        selectedResult = result;
        MaterialDialog mDialog = new MaterialDialog.Builder(this)
                .title(result.SSID)
                .customView(R.layout.wifi_dialog, true)
                .positiveText(R.string.connect)
                .negativeText(R.string.isCanncel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                        if (TextUtils.isEmpty(passwordInput.getText().toString().trim())) {
                            showToastMessage(getString(R.string.password_cannot_be_empty));
                        } else {

                            loadingDialog.show();
                            // Both are reset so a new attempt can time out and send its own frame.
                            retryCount = 0;
                            connectStarted = false;
                            WifiConnectUtils.WifiCipherType type;
                            ssid = result.SSID;
                            password = passwordInput.getText().toString().trim();
                            // WPA is tested first, so WPA2 capabilities such as [WPA2-PSK-CCMP]
                            // also pick WIFICIPHER_WPA. Anything with neither WPA nor WEP is
                            // treated as open.
                            if (result.capabilities.toUpperCase().contains("WPA")) {
                                type = WifiConnectUtils.WifiCipherType.WIFICIPHER_WPA;
                            } else if (result.capabilities.toUpperCase().contains("WEP")) {
                                type = WifiConnectUtils.WifiCipherType.WIFICIPHER_WEP;
                            } else {
                                type = WifiConnectUtils.WifiCipherType.WIFICIPHER_NOPASS;
                            }
                            // A false return means the request was not accepted, and it is
                            // reported as a password format error.
                            if (wifiConnectHelper.connect(result.SSID, password, type)) {

                                // Removing first keeps a single polling chain if the user connects
                                // again while one is still running.
                                handler.removeCallbacks(timeoutRunnable);
                                handler.postDelayed(timeoutRunnable, 1000);
                            } else {
                                loadingDialog.dismiss();
                                showToastMessage(getString(R.string.password_format_error));
                            }
                        }
                    }
                })
                .build();

        // The field always points at the newest dialog's input. It is cleared so an earlier
        // password is not shown.
        passwordInput = (EditText) mDialog.getCustomView().findViewById(R.id.et_wifi);
        passwordInput.setText("");
        mDialog.show();

    }


    /**
     * Reposts itself before checking so that checkConnection can cancel that post once the network
     * is joined. The first post comes one second after connect, so retryCount reaches 6 on the
     * sixth run, about six seconds in, and the attempt ends with a timeout toast.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, 1000);
            adapter.notifyDataSetChanged();
            checkConnection();
            retryCount++;
            if (retryCount > 5) {
                loadingDialog.dismiss();
                showToastMessage("Connection timeout");
                handler.removeCallbacks(timeoutRunnable);
            }
        }
    };

    /**
     * WifiInfo reports the SSID wrapped in double quotes, so the chosen name is quoted before
     * comparing. While the phone is connecting, nothing happens. When it is connected to the
     * expected network, polling stops and the frame is sent, once per attempt. A connection to any
     * other network keeps polling.
     */
    private void checkConnection() {
        WifiInfo info = wifiManager.getConnectionInfo();
        String current = info.getSSID();
        String expect = "\"" + selectedResult.SSID + "\"";

        NetworkInfo.State wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        if (wifi == NetworkInfo.State.CONNECTING) {
            if (!expect.endsWith(current)) {
                return;
            }
        } else if (wifi == NetworkInfo.State.CONNECTED) {
            if (expect.endsWith(current)) {
                handler.removeCallbacks(timeoutRunnable);
                if (!connectStarted) {

                    sendWifiConfig(info);
                    connectStarted = true;
                }
            }
        }
    }

    private void sendWifiConfig(WifiInfo info) {
        String ip = HexCodec.ipIntToString(info.getIpAddress());
        String hexIpData = HexCodec.ipToHex(ip);

        // Any quotes are stripped so they do not become bytes of the name.
        String ssidAscii = HexCodec.stringToCharCodes(ssid.replace("\"", ""));
        String ssidCode = HexCodec.charCodesToHex(ssidAscii);
        String hexSSIDData = HexCodec.padToTwoDigits(HexCodec.decimalToHex(String.valueOf(ssidCode.length() / 2)));

        String pwdAscii = HexCodec.stringToCharCodes(password);
        String pwdCode = HexCodec.charCodesToHexAlt(pwdAscii);
        String hexPwdData = HexCodec.padToTwoDigits(HexCodec.decimalToHex(String.valueOf(pwdCode.length() / 2)));

        // Hex frame: IP, SSID length, password length, SSID bytes, password bytes
        String orderData = hexIpData + hexSSIDData + hexPwdData + ssidCode + pwdCode;

        logDebug("Oder=========" + orderData);

        // Goes to the same service whose other characteristic was subscribed in initViews.
        bluetoothService.writeData("0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe2-0000-1000-8000-00805f9b34fb", orderData);

    }

    class WifiListAdapter extends RecyclerView.Adapter {
        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((ItemViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return scanResults.size();
        }

        public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
            return ItemViewHolder.createViewHolder(WifiListActivity.this, parent, R.layout.wifi_list_activity_item);
        }

        /**
         * The label comes from the PSK markers: WPA-PSK gives WPA, WPA2-PSK gives WPA2, and both
         * give WPA/WPA2. Networks with neither, WEP ones included, keep an empty label.
         */
        public void bindItemHolder(final ItemViewHolder holder, final int position) {
            holder.setText(R.id.tv_wifiName, scanResults.get(position).SSID);

            String capabilities = scanResults.get(position).capabilities;

            String state = "";
            if (capabilities.toUpperCase().contains("WPA-PSK")) {
                state = "WPA";
            }
            if (capabilities.toUpperCase().contains("WPA2-PSK")) {
                state = "WPA2";
            }
            if (capabilities.toUpperCase().contains("WPA-PSK") && capabilities.toUpperCase().contains("WPA2-PSK")) {
                state = "WPA/WPA2";
            }

            int rssi = scanResults.get(position).level;
            int color;
            // An empty label picks the wifi_none icons, otherwise the wifi icons. An absolute RSSI
            // above 70 gives level 3, above 50 gives level 2, and anything else level 1, so -65
            // dBm shows level 2.
            if (TextUtils.isEmpty(state)) {
                if (Math.abs(rssi) > 100) {
                    color = R.mipmap.wifi_none_3;
                } else if (Math.abs(rssi) > 80) {
                    color = R.mipmap.wifi_none_3;
                } else if (Math.abs(rssi) > 70) {
                    color = R.mipmap.wifi_none_3;
                } else if (Math.abs(rssi) > 60) {
                    color = R.mipmap.wifi_none_2;
                } else if (Math.abs(rssi) > 50) {
                    color = R.mipmap.wifi_none_2;
                } else {
                    color = R.mipmap.wifi_none_1;
                }
                ((ImageView) holder.getView(R.id.iv_wifi)).setImageResource(color);

            } else {

                if (Math.abs(rssi) > 100) {
                    color = R.mipmap.wifi_3;
                } else if (Math.abs(rssi) > 80) {
                    color = R.mipmap.wifi_3;
                } else if (Math.abs(rssi) > 70) {
                    color = R.mipmap.wifi_3;
                } else if (Math.abs(rssi) > 60) {
                    color = R.mipmap.wifi_2;
                } else if (Math.abs(rssi) > 50) {
                    color = R.mipmap.wifi_2;
                } else {
                    color = R.mipmap.wifi_1;
                }
                ((ImageView) holder.getView(R.id.iv_wifi)).setImageResource(color);
            }
            // If this row is the network the phone is on, the label is replaced with a connecting
            // or connected status, using the same quoted-SSID test as checkConnection.
            WifiInfo mWifiInfo = wifiManager.getConnectionInfo();
            String current = mWifiInfo.getSSID();
            String expect = "\"" + scanResults.get(position).SSID + "\"";

            NetworkInfo.State wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            if (wifi == NetworkInfo.State.CONNECTING) {
                if (expect.endsWith(current)) {
                    state = "连接中...";
                }
            } else if (wifi == NetworkInfo.State.CONNECTED) {
                if (expect.endsWith(current)) {
                    state = "已连接";
                }
            }

            holder.setText(R.id.tv_wifiState, state);
            // The position captured at bind time picks the ScanResult handed to the dialog.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showConnectDialog(scanResults.get(position));
                }
            });
            if (state.equals("已连接")) {
            }
        }
    }

}
