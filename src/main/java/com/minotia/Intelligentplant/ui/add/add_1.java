/*
 * Finds nearby devices of one model over Bluetooth LE and hands them to device_list. onCreate
 * reads the model from the "mode" extra, shows its icon and builds the dialogs, and onResume gives
 * lockList and deviceList fresh empty lists. The next button starts a scan and posts a 5-second
 * timeout. While the scan runs, leScanCallback keeps each advertisement whose name fits the mode
 * and whose scan record decodes, adding the BluetoothDevice to lockList and a parsed device record
 * to deviceList. The timeout stops the scan and either opens device_list with both lists or shows
 * the not-found dialog when nothing was kept.
 */
package com.minotia.Intelligentplant.ui.add;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.util.DialogUtil;
import com.minotia.Intelligentplant.database.DeviceDatabaseHelper;
import com.minotia.Intelligentplant.domain.Aes;
import com.minotia.Intelligentplant.domain.device;
import com.minotia.Intelligentplant.utils.DialogUtils;

import java.util.ArrayList;

public class add_1 extends BaseActivity {
    Dialog scanningDialog;
    private Context context;
    private Dialog notFoundDialog;
    private ImageView deviceTypeImage;

    private Button nextButton;

    /**
     * Set in initViews so later screens (ScanActivity, add_reg) can finish this one. It is cleared
     * when this activity is destroyed.
     */
    public static add_1 instance = null;

    private BluetoothAdapter bluetoothAdapter;

    /**
     * leScanCallback fills both lists in the same step, so they grow together and keep the same
     * order.
     */
    private ArrayList<BluetoothDevice> lockList = null;
    private ArrayList<device> deviceList = null;

    /**
     * Set from the launching intent. It picks the icon and decides which advertised names
     * leScanCallback accepts.
     */
    String mode="";

    private String dialogMessage = "";

    /**
     * True from setScanning(true) until setScanning(false). The next button ignores clicks while
     * it is set, so only one scan and one timeout run at a time.
     */
    private boolean scanning = false;
    /**
     * Created without a Looper on the activity's thread, so handleMessage runs there and may touch
     * the dialogs. It reacts to any message; the only sender is the delayed runnable posted by the
     * next button.
     */
    Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // stop scanning timeout
            setScanning(false);
            scanningDialog.cancel();

            // The size of lockList decides the outcome. device_list gets the BluetoothDevice list
            // as parcelables and the device records as a serializable list, which add_reg later
            // reads back with getSerializableExtra.
            if(lockList.size() > 0){
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("LockList",lockList);
                intent.putExtra("DeviceList",deviceList);
                DialogUtils.openActivity(add_1.this,device_list.class,intent);
            }else {
                notFoundDialog.show();
            }

        }
    };

    /**
     * A mode that is not listed keeps whatever image the layout supplies.
     */
    private void showDeviceTypeIcon(){
        deviceTypeImage = findViewById(R.id.iv_deviceType);
        if(mode.equals("sc6400")) deviceTypeImage.setImageResource(R.mipmap.sc_6400_white);
        else if (mode.equals("sc910")) deviceTypeImage.setImageResource(R.mipmap.sc_910_white);
        else if (mode.equals("sc3600")) deviceTypeImage.setImageResource(R.mipmap.sc_3600_white);
        else if (mode.equals("sc816")) deviceTypeImage.setImageResource(R.mipmap.sc_816d_white);
        else if (mode.equals("sensor")) deviceTypeImage.setImageResource(R.mipmap.sc_sensor_white);
    }

    /**
     * Publishes this activity as add_1.instance and sets up the adapter, dialogs and button.
     * onCreate calls it after dialogMessage is built, because the not-found dialog takes its body
     * from dialogMessage.
     */
    private void initViews(){
        notFoundDialog = DialogUtil.createConfirmDialog(context,getString(R.string.no_device_found),dialogMessage);
        add_1.instance = this;
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        scanningDialog = DialogUtils.createLoadingDialog(this,getString(R.string.scaning));
        nextButton = findViewById(R.id.btn_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!scanning) {
                    // Each scan starts with an empty lockList, so the timeout's size check counts
                    // only what this scan found.
                    lockList.clear();

                    setScanning(true);
                    scanningDialog.show();

                    // scanning time out
                    timeoutHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            timeoutHandler.sendEmptyMessage(0);
                        }
                    }, 5000);
                }
            }
        });
    }

    /**
     * Called for each advertisement received while scanning, possibly many times for one device.
     * Any exception while decoding is caught and logged, which drops that advertisement without
     * stopping the scan.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new  BluetoothAdapter.LeScanCallback()
    {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord){

                Log.d("ooo", "scanrecord : " + device.getAddress());
            if(device.getAddress() != null) {
                String sn = "";
                String MainVersion = "";
                String SubVersion = "";

                Log.d("ooo", "scanrecord : " + device.getName());
                if (device.getAddress() != null){
                    sn = device.getName();
                    Log.i("ssid", "" + sn);
                    Log.i("mode", mode);
                    if (sn != null && !sn.equals("") ) {
                        sn = sn.replace("-", " ");
                        // Dashes have become spaces, so a name like "SC6400-0001" splits into
                        // exactly two words; names with any other word count are skipped. The
                        // first word must match the mode, compared case-insensitively for sc3600,
                        // sensor and sc816, and a first word of "SC910" is accepted in every mode.
                        if (sn.split(" ").length == 2 &&
                                ((mode.equals("sc6400") && (sn.split(" ")[0].equals("Controller") || sn.split(" ")[0].equals("SC6400")))
                                        ||(mode.equals("sc910") && sn.split(" ")[0].equals("CloudGarden"))
                                        ||(sn.split(" ")[0].equals("SC910"))
                                        ||(mode.equals("sc3600") && sn.split(" ")[0].toLowerCase().equals("sc3600"))
                                        ||(mode.equals("sensor") && sn.split(" ")[0].toLowerCase().equals("se1060"))
                                        ||(mode.equals("sc816") && sn.split(" ")[0].toLowerCase().equals("sc816")))) {
                            try {
                                // The Aes.zhto16 text of the scan record is split on the device
                                // address with colons removed and lower-cased. For example,
                                // "AA:BB:CC:DD:EE:FF" becomes "aabbccddeeff", and the 32
                                // characters that follow its first occurrence are passed to
                                // Aes.decrypt16. If the address does not occur, or fewer than 32
                                // characters follow it, the code throws and the device is dropped.
                                String mw = Aes.zhto16(scanRecord).split(device.getAddress().replace(":", "").toLowerCase())[1].substring(0, 32);
                                String dencryptingCode = Aes.decrypt16(Aes.defaultkey, mw);
                                Log.i("mw", mw);
                                Log.i("dencryptingCode", dencryptingCode);
                                boolean isReg = false;

                                Log.i("sn", device.getName());

                                // The decrypted text is read as fixed-width hex fields. Characters
                                // 0-8 and 8-12, each passed through Aes.tz16, give the time stamp
                                // and the sequence number. Characters 12-14 give the type, stored
                                // as a decimal string, so "0A" becomes "10".
                                Integer timeStamp = Integer.parseInt(Aes.tz16(dencryptingCode.replace(" ", "").substring(0, 8)), 16);
                                Integer secseqNum = Integer.parseInt(Aes.tz16(dencryptingCode.replace(" ", "").substring(8, 12)), 16);

                                String type = "" + Integer.parseInt(dencryptingCode.replace(" ", "").substring(12, 14), 16);

                                // Characters 14-16 and 16-18 give the main and sub version the
                                // same way; for example, "01" and "0C" become "1" and "12".
                                MainVersion = "" + Integer.parseInt(dencryptingCode.substring(14, 16), 16);

                                SubVersion = "" + Integer.parseInt(dencryptingCode.substring(16, 18), 16);

                                Log.i("my", " MainVersion=" + dencryptingCode.substring(14, 16));
                                Log.i("my", " SubVersion=" + dencryptingCode.substring(16, 18));
                                Log.i("my", " TimeStamp=" + timeStamp);
                                Log.i("my", " secseqNum=" + secseqNum);

                                String isRegstring = dencryptingCode.substring(18, 20);

                                Log.i("isreg", isRegstring);

                                // Devices whose advertised name is already in the local database
                                // are skipped, so registered devices are not offered again.
                                if(! DeviceDatabaseHelper.getInstance(context).hasDeviceWithSn(device.getName())) {
                                    boolean ok = true;

                                    // A device passes only if it is not in lockList and no record
                                    // in deviceList has its MAC, compared without colons. Repeat
                                    // advertisements during a scan therefore add nothing.
                                    if (!lockList.contains(device)) {
                                        // skip devices already found in this scan
                                        for (int i = 0; i < deviceList.size(); i++) {
                                            device d = deviceList.get(i);
                                            if (d.MAC.equals(device.getAddress().replace(":", ""))) {
                                                ok = false;
                                            }
                                        }
                                        if (ok) {
                                            lockList.add(device);

                                            // create new device
                                            device d2 = new device();
                                            d2.SN = device.getName();
                                            d2.MAC = device.getAddress().replace(":", "");
                                            d2.DeviceType = type;
                                            d2.MainVersion = MainVersion;
                                            d2.DeviceType = type;
                                            d2.secseqNum = secseqNum.toString();
                                            d2.SubVersion = SubVersion;
                                            d2.TimeStamp = timeStamp.toString();
                                            d2.Rssi = rssi+"";
                                            // add
                                            deviceList.add(d2);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Log.i("error", e.toString());
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Start and stop are given the same leScanCallback object, which tells the adapter which scan
     * to end.
     */
    public void setScanning(boolean s){
        if(s){
            scanning = true;
            bluetoothAdapter.startLeScan(leScanCallback);
        }else {
            scanning = false;
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc6400_add_new);
        this.context = this;
        mode = getIntent().getStringExtra("mode");
        // The four setup strings, joined by CRLF, become the body of the not-found dialog built in
        // initViews.
        dialogMessage = getString(R.string.setup_lock_Dialog_tv1)+"\r\n"
                +getString(R.string.setup_lock_Dialog_tv2)+"\r\n"
                +getString(R.string.setup_lock_Dialog_tv3)+"\r\n"
                +getString(R.string.setup_lock_Dialog_tv4);
        showDeviceTypeIcon();
        initViews();
    }

    @Override
    public void onDestroy() {
        // Removing the pending timeout keeps handleMessage from running on a destroyed screen. The
        // static instance is cleared only if it still points here, so a newer add_1 keeps its
        // reference.
        timeoutHandler.removeCallbacksAndMessages(null);
        if (scanning) setScanning(false);
        if (scanningDialog != null) scanningDialog.dismiss();
        if (add_1.instance == this) add_1.instance = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fresh lists are made on every resume, including the first, so returning from device_list
        // starts a new result set. The lists are null until this first runs.
        lockList = new ArrayList();
        deviceList = new ArrayList();
    }
}
