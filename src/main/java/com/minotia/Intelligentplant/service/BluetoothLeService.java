/*
 * Runs an Android bound service that scans for BLE devices, keeps one GATT connection, and sends
 * encrypted command packets to it. Scan results go first to an optional ScanCallback. For devices
 * named "Controller <x>", part of the advertisement is decrypted and used to update a matching row
 * in the device database. The GATT callback turns connection changes, discovery results and
 * characteristic data into broadcast intents. The shared volatile operationPending flag lets
 * waitIdle poll for the end of a write started through writeCharacteristic. Callers must bind,
 * call initialize, then connect, enable notifications and use the writeCommand helpers.
 */
package com.minotia.Intelligentplant.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.minotia.Intelligentplant.community.gateWay.ble.hex.HexCodec;
import com.minotia.Intelligentplant.database.DeviceDatabaseHelper;
import com.minotia.Intelligentplant.domain.Aes;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BluetoothLeService extends Service
{

    /**
     * Only characteristics with this UUID get the heart-rate decoding in broadcastUpdate; every
     * other characteristic is sent on as space-separated hex.
     */
    public static final UUID heartRateUuid =
            UUID.fromString(GattUuids.heartRateMeasurementUuid);
    public static String lastDeviceAddress = "";
    public String userName;
    public BluetoothGatt gatt;
    public ScanCallback scanCallback;
    public DescriptorCallback descriptorCallback;
    public DataCallback dataCallback;
    public BluetoothDevice device = null;
    public boolean scanning = false;
    public boolean reconnectPending = false;
    public int retryCount = 0;
    public int maxRetries = 10;
    public Boolean messageChecked = false;
    public boolean connecting = false;
    boolean stateFlag = false;
    DeviceDatabaseHelper deviceStore;
    LocationUpdateListener locationListener;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * This holds only the service's own view of the link. connect sets it to CONNECTING, the GATT
     * callback sets it to CONNECTED or DISCONNECTED, and disconnect forces DISCONNECTED.
     */
    private int connectionState = BluetoothProfile.STATE_DISCONNECTED;
    private String connectedAddress;
    private LocationManager locationManager;
    /**
     * Every callback here runs on a Bluetooth binder thread, not the main thread. Results reach
     * the rest of the app only as broadcasts or through descriptorCallback.
     */
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback()
    { // 这个回调方法是：远程蓝牙设备连接或断开，得到远程设备的服务列表

        // Notifications and indications arrive here. Each one is broadcast as
        // ACTION_DATA_AVAILABLE, with the value decoded by broadcastUpdate.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            Log.w("my",
                    "==================onCharacteristic======Changed ================");
            broadcastUpdate("com.example.bluetooth.le.ACTION_DATA_AVAILABLE", characteristic);
            Log.e("onCharacteristicChanged",
                    characteristic.getUuid().toString() + "");
        }

        // Completes a request made by readCharacteristic. A failed read is logged and nothing is
        // broadcast, so receivers waiting for data get nothing.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            Log.e("dencryptingCodemy",
                    "===============onCharacteristic========Read=============");

            if (status == BluetoothGatt.GATT_SUCCESS) {// 返回数据
                Log.e("dencryptingCodemy", "onCharacteristicRead characteristic="
                        + characteristic.getStringValue(characteristic
                        .getValue().length));
                broadcastUpdate("com.example.bluetooth.le.ACTION_DATA_AVAILABLE", characteristic);
            }
        }

        // Clears the busy flag whatever the status, so a failed write also ends a waitIdle wait.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            operationPending = false;
        }

        // Receivers always see ACTION_GATT_CONNECTED before service discovery is requested.
        // Discovery finishes later in onServicesDiscovered.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) { // 当连接状态发生改变时，新的蓝牙连接状态的回调

            if (newState == BluetoothProfile.STATE_CONNECTED) { // 判断连接状态

                connectionState = BluetoothProfile.STATE_CONNECTED;
                broadcastAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
                // The service's gatt field may already be null here if closeConnection ran while
                // the connect was pending. In that case a DISCONNECTED broadcast follows at once
                // and discovery is skipped.
                if (BluetoothLeService.this.gatt == null) {
                    broadcastAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
                    return;
                }
                // discoverServices only starts discovery; its boolean result is logged but not
                // acted on.
                Log.e("my", "###Attempting to start service discovery:"
                        + BluetoothLeService.this.gatt.discoverServices());

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connectionState = BluetoothProfile.STATE_DISCONNECTED;
                broadcastAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
            }
        }

        // Clears the busy flag; descriptor reads are otherwise ignored.
        @Override
        public void onDescriptorRead(BluetoothGatt gatt,
                                     BluetoothGattDescriptor descriptor, int status) {
            operationPending = false;

        }

        // Completes the CCCD write issued by setNotificationEnabled.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            operationPending = false;

            // descriptorCallback is called only for successful writes, so a caller waiting on it
            // hears nothing after a failure.
            if (status == BluetoothGatt.GATT_SUCCESS
                    && descriptorCallback != null) {

                descriptorCallback.onDescriptorWritten(gatt, descriptor);
            }
        }

        // A failed discovery sends no broadcast, so receivers must not wait on
        // ACTION_GATT_SERVICES_DISCOVERED without a timeout.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) { // 当远程设备的服务状态被发现时的回调
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
            }

        }
    };
    private final IBinder binder = new LocalBinder();
    /**
     * volatile because it is set on the caller's thread by writeCharacteristic, cleared on the
     * Bluetooth callback thread, and polled by waitIdle.
     */
    private volatile boolean operationPending = false;
    private boolean wasStopped = false;
    /**
     * Called for every advertisement while setScanning(true) is active, including repeats from the
     * same device.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback()
    { // 这个回调方法是：扫描到蓝牙设备

        @Override
        public void onLeScan(BluetoothDevice device, int rssi,
                             byte[] scanRecord) {

            // The external listener gets every result, before and regardless of the name filter
            // below.
            if (scanCallback != null) { // 通知扫描回调接口

                scanCallback.onDeviceScanned(device, scanRecord);
            }
            if (device.getAddress() != null) {
                Log.e("ooo", "scanrecord : " + device.getAddress());
                if (device.getAddress() != null) {
                    String deviceName = device.getName();
                    // A null or empty name skips the database update, since the record cannot be
                    // matched to a controller.
                    if (deviceName != null && !deviceName.equals("")) {
                        String[] name = deviceName.split(" ");
                        // The name must split into exactly two words, the first being
                        // "Controller". "Controller 01" passes; "Controller" or "Controller A B"
                        // does not.
                        if (name.length == 2 && name[0].equals("Controller")) {
                            try {
                                // The hex text of the scan record has its spaces removed, so the
                                // offsets below count hex characters, two per byte.
                                String str = Aes.zhto16(scanRecord).replace(" ", "");
                                // Takes hex characters 72 to 103, a 32-character slice. A shorter
                                // record throws StringIndexOutOfBoundsException, which the catch
                                // below logs, and the update is skipped.
                                String scancode = str.substring(72, 104);
                                String dm = Aes.defaultkey;
                                String cs = dm;
                                String dencryptingCode = Aes.decrypt16(cs, scancode);
                                Log.e("mw", scancode);
                                Log.e("dencryptingCode", dencryptingCode);
                                Boolean difference = false;
                                if (!difference) {// 更新设备数据库
                                    Log.e("sn", device.getName());
                                    // The whole table is loaded on every matching advertisement,
                                    // and only the first row whose MAC matches is updated.
                                    ArrayList<com.minotia.Intelligentplant.domain.device> devices = deviceStore.getAllDevices();
                                    for (int i = 0; i < devices.size(); i++) {
                                        com.minotia.Intelligentplant.domain.device d = devices.get(i);
                                        // Stored MACs have no colons, so "AA:BB:CC:DD:EE:FF" is
                                        // compared as "AABBCCDDEEFF". The comparison is
                                        // case-sensitive.
                                        if (d.MAC.equals(device.getAddress().replace(":", ""))) {

                                            // Fields are read from fixed character offsets of the
                                            // decrypted text: 0–7 gives TimeStamp, 8–11 gives
                                            // secseqNum, 12–13 gives MainVersion and 14–15 gives
                                            // SubVersion, each parsed as base-16. For example,
                                            // "0A" at 12–13 becomes MainVersion "10".
                                            Integer Model = Integer.parseInt(Aes.tz16(dencryptingCode.replace(" ", "").substring(0, 8)), 16);
                                            Integer secseqNum = Integer.parseInt(Aes.tz16(dencryptingCode.replace(" ", "").substring(8, 12)), 16);
                                            String MainVersion = Integer.parseInt(dencryptingCode.replace(" ", "").substring(12, 14), 16) + "";
                                            String SubVersion = Integer.parseInt(dencryptingCode.substring(14, 16), 16) + "";
                                            String CrcVersion = Integer.parseInt(dencryptingCode.substring(16, 18), 16) + "";
                                            Boolean isRegister = false;
                                            // isRegister is true only when characters 18–19 are
                                            // exactly "01".
                                            if(dencryptingCode.substring(18, 20).equals("01")){
                                                isRegister = true;
                                            }
                                            String status = Integer.parseInt(dencryptingCode.replace(" ", "").substring(20, 22), 16) + "";
                                            Integer dl = Integer.parseInt(Aes.tz16(dencryptingCode.replace(" ", "").substring(22, 24)), 16);
                                            String runtype = dencryptingCode.replace(" ", "").substring(26, 28);
                                            Integer runtime = Integer.parseInt(Aes.tz16(dencryptingCode.replace(" ", "").substring(28, 32)), 16);
                                            Log.e("my", " dl=" + dl);
                                            Log.e("my", " MainVersion=" + dencryptingCode.substring(14, 16));
                                            Log.e("my", " SubVersion=" + dencryptingCode.substring(16, 18));
                                            Log.e("my", " TimeStamp=" + Model);
                                            Log.e("my", " secseqNum=" + secseqNum);
                                            Log.e("isreg", dencryptingCode.substring(18, 20));
                                            Log.e("my", " status=" + status);
                                            Log.e("runtype", " runtype=" + runtype);
                                            Log.e("runtime", " runtime=" + runtime);
                                            // Only these four fields are written back; the
                                            // registration flag, status, dl, runtype and runtime
                                            // are parsed only for logging.
                                            d.TimeStamp = Model + "";
                                            d.secseqNum = secseqNum + "";
                                            d.MainVersion = MainVersion;
                                            d.SubVersion = SubVersion;
                                            deviceStore.updateDevice(d);
                                            break;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Any parse, decrypt or database failure ends processing of this
                                // advertisement. Scanning continues.
                                Log.e("error",e.toString());
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Builds and sends the data intent for reads and notifications. It also clears the busy flag,
     * so any incoming data ends a waitIdle wait.
     */
    private void broadcastUpdate(final String action,
                                 final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);   // 回传指定动作的意图
        operationPending = false;


        // Bit 0 of the first byte sets the width of the value at offset 1. For example, flags 0x01
        // with bytes 0x48 0x00 reads as UINT16 little-endian and gives 72, while flags 0x00 with
        // 0x48 gives 72 as UINT8.
        if (heartRateUuid.equals(characteristic.getUuid())) {
            int flag = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            int format = -1;
            if ((flag & 0x01) != 0) {
                format = BluetoothGattCharacteristic.FORMAT_UINT16;
                Log.d("my", "Heart rate format UINT16.");
            } else {
                format = BluetoothGattCharacteristic.FORMAT_UINT8;
                Log.d("my", "Heart rate format UINT8.");
            }
            final int heartRate = characteristic.getIntValue(format, 1);
            Log.d("my", String.format("Received heart rate: %d", heartRate));

            intent.putExtra("com.example.bluetooth.le.EXTRA_DATA", String.valueOf(heartRate));
        } else { // 对于所有其他配置文件，写入数据格式化HEX
            Log.e("uuid", characteristic.getUuid() + "");
            final byte[] data = characteristic.getValue();

            // With null or empty data, the intent is still broadcast but has no EXTRA_DATA or uuid
            // extra, and receivers must handle that.
            if (data != null && data.length > 0) {
                final StringBuilder stringBuilder = new StringBuilder(
                        data.length);

                // Each byte becomes two uppercase hex digits and a space, so {0x1A, 0x05} gives
                // "1A 05 " with a trailing space.
                for (byte byteChar : data) { // 通过bytes 数组创建String
                    stringBuilder.append(String.format("%02X ", byteChar));
                }
                Log.e("data", new String(data) + "\n"
                        + stringBuilder.toString());
                intent.putExtra("com.example.bluetooth.le.EXTRA_DATA", stringBuilder.toString());
                intent.putExtra("uuid", characteristic.getUuid() + "");
            }
        }

        // Receivers registered for the action get EXTRA_DATA as a string: decimal for the
        // heart-rate UUID, hex text otherwise.
        sendBroadcast(intent);
    }

    /**
     * Used for state-only events. Sending the broadcast before clearing the busy flag means
     * receivers may see the event while waitIdle still reports busy.
     */
    private void broadcastAction(final String action) {
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
        operationPending = false;
    }

    /**
     * Used only by writeCharacteristic; the writeCommand helpers repeat the same check inline.
     */
    private boolean isReady() {
        if (bluetoothAdapter == null || gatt == null) {
            Log.w("my", "BluetoothAdapter not initialized");
            return false;
        } else {
            return true;
        }

    }

    /**
     * Starts or stops location updates for the empty LocationUpdateListener, so fixes are
     * requested but not used. locationManager is set in onCreate, so this must not run before the
     * service is created.
     */
    @SuppressLint("MissingPermission")
    public Boolean setLocationUpdates(boolean activate) {
        try {

            if (activate) {
                // Both GPS and network providers report at most every 2000 ms and after 1 m of
                // movement. If the first request throws, the second is never made.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000L, 1, locationListener);
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000L, 1, locationListener);
            } else {
                locationManager.removeUpdates(locationListener);
            }
            return true;

        } catch (Exception ex) {
            // Any exception, such as a missing location permission or an absent provider, is
            // reported only as false.
            return false;
        }
    }

    /**
     * Starts an asynchronous read whose result arrives in onCharacteristicRead and is broadcast;
     * nothing is returned here.
     */
    public void readCharacteristic(
            BluetoothGattCharacteristic characteristic) {
        if (bluetoothAdapter == null || gatt == null) {
            Log.w("my", "BluetoothAdapter not initialized");
            return;
        }
        Log.w("my", "----------service-----readCharacteristic-------------" + characteristic.getUuid());
        gatt.readCharacteristic(characteristic);
    }

    // 用会话密钥加密指令后写入特征值
    public void writeCommand1C(BluetoothGattCharacteristic characteristic, String cskey) {
        // The session key cskey encrypts a fixed 32-character hex command, and eight '0'
        // characters are appended after encryption. The same pattern is followed by most
        // writeCommand helpers below.
        if (bluetoothAdapter == null || gatt == null) {
            Log.w("my", "BluetoothAdapter not initialized");
            return;
        }

        try {
            Log.e("dencryptingCode", "uuid" + characteristic.getUuid().toString());
            String order = "00001C00000000000000000000000000";
            order = Aes.encrypt16(cskey, order) + "00000000";
            Log.e("order", "00001C00000000000000000000000000");
            Log.e("order", order);
            byte[] by = Aes.zh16(order);
            Log.e("by", by.length + "");
            characteristic.setValue(by);
            // The write's boolean result and the busy flag are not tracked here. Callers that need
            // to wait must use writeCharacteristic instead.
            gatt.writeCharacteristic(characteristic);
            Log.w("my", "-------service---1-----writeCharacteristic-------------" + Aes.zhto16(characteristic.getValue()));

        } catch (Exception e) {
            // Unlike most helpers below, this one logs its failures; the others swallow them
            // silently.
            Log.e("error", e.toString());
        }


    }

    /**
     * The plaintext is the packet number converted by Aes.zhto16(mPackno, 2) and Aes.tz16,
     * followed by a 28-character command tail. It is encrypted with cskey and eight '0' characters
     * are appended.
     */
    public void writeCommand40(BluetoothGattCharacteristic characteristic, String cskey, int mPackno) {
        if (bluetoothAdapter == null || gatt == null) {
            Log.w("my", "BluetoothAdapter not initialized");
            return;
        }

        try {
            Log.e("my", "uuid" + characteristic.getUuid().toString());
            String order;
            order = Aes.tz16(Aes.zhto16(mPackno, 2)) + "4000000000000000000000000000";
            order = Aes.encrypt16(cskey, order) + "00000000";
            Log.e("order", order);
            byte[] by = Aes.zh16(order);
            Log.e("by", by.length + "");
            characteristic.setValue(by);
            gatt.writeCharacteristic(characteristic);
            Log.w("my", "-------service---1-----writeCharacteristic-------------" + Aes.zhto16(characteristic.getValue()));

        } catch (Exception e) {
        }
    }

    // 只加密前16字节，其后4字节明文附加
    public void writeCommandWithPayload(BluetoothGattCharacteristic characteristic, String cskey, int mPackno, String body) {
        // Differs from the fixed-length helpers: the plaintext is packet number plus
        // caller-supplied body. Only characters 0–31 are encrypted; characters 32–39 are appended
        // as they are.
        if (bluetoothAdapter == null || gatt == null) {
            Log.w("my", "BluetoothAdapter not initialized");
            return;
        }

        try {
            Log.e("my", "uuid" + characteristic.getUuid().toString());


            // order must have at least 40 characters, or the substring calls throw and the empty
            // catch means nothing is written.
            String order = Aes.tz16(Aes.zhto16(mPackno, 2)) + body;
            Log.e("order", order);
            String jiami = Aes.encrypt16(cskey, order.substring(0, 32)) + order.substring(32, 40);
            Log.e("jmorder", jiami);
            byte[] by = Aes.zh16(jiami);
            Log.e("by", by.length + "");
            characteristic.setValue(by);
            gatt.writeCharacteristic(characteristic);
            Log.w("my", "-------service---1-----writeCharacteristic-------------" + Aes.zhto16(characteristic.getValue()));

        } catch (Exception e) {
        }
    }

    /**
     * zb is used as the packet-number prefix as given, without the tz16/zhto16 conversion the
     * other helpers apply to mPackno.
     */
    public void writeCommand31(BluetoothGattCharacteristic characteristic, String cskey, String sms, String zb) {
        if (bluetoothAdapter == null || gatt == null) {
            Log.w("my", "BluetoothAdapter not initialized");
            return;
        }

        try {
            String order = zb + "3108" + sms + "0000000000000000";
            String plainOrder = order;
            order = Aes.encrypt16(cskey, order) + "00000000";
            Log.e("order", plainOrder);
            Log.e("========order:", order + "");
            // This helper converts the hex with HexCodec.decodeHex rather than Aes.zh16.
            characteristic.setValue(HexCodec.decodeHex(order));
            gatt.writeCharacteristic(characteristic);
            Log.w("my", "-------service---1-----writeCharacteristic-------------" + HexCodec.encodeHex(characteristic.getStringValue(0).getBytes()));

        } catch (Exception e) {
        }
    }

    /**
     * The caller's payload sits between the "5004" marker and sixteen zero characters, inside a
     * single encrypted block.
     */
    public void writeCommand50(BluetoothGattCharacteristic characteristic, String cskey, String payload, int mPackno) {
        if (bluetoothAdapter == null || gatt == null) {
            Log.w("my", "BluetoothAdapter not initialized");
            return;
        }

        try {
            Log.e("dencryptingCode", "uuid" + characteristic.getUuid().toString());
            String order = Aes.encrypt16(cskey, Aes.tz16(Aes.zhto16(mPackno, 2)) + "5004" + payload + "0000000000000000") + "00000000";
            Log.e("order", order);
            byte[] by = Aes.zh16(order);
            Log.e("by", by.length + "");
            characteristic.setValue(by);
            gatt.writeCharacteristic(characteristic);
            Log.e("dencryptingCodesend", Aes.tz16(Aes.zhto16(mPackno, 2)) + " 50 04" + payload + "0000000000000000");
            Log.w("my", "-------service---1-----writeCharacteristic-------------" + Aes.zhto16(characteristic.getValue()));

        } catch (Exception e) {
        }
    }

    /**
     * sms and zb are placed after the "530C" marker, followed by eight zeros inside the encrypted
     * block and eight more appended after it.
     */
    public void writeCommand53(BluetoothGattCharacteristic characteristic, String cskey, String sms, String zb, int mPackno) {
        if (bluetoothAdapter == null || gatt == null) {
            Log.w("my", "BluetoothAdapter not initialized");
            return;
        }

        try {
            Log.e("my", "uuid" + characteristic.getUuid().toString());
            Log.e("order", Aes.tz16(Aes.zhto16(mPackno, 2)) + "530C" + sms + zb + "00000000");

            String order = Aes.encrypt16(cskey, Aes.tz16(Aes.zhto16(mPackno, 2)) + "530C" + sms + zb + "00000000") + "00000000";
            Log.e("jmorder", order);
            byte by[] = Aes.zh16(order);
            Log.e("by", by.length + "");
            characteristic.setValue(by);
            gatt.writeCharacteristic(characteristic);
            Log.w("my", "-------service---1-----writeCharacteristic-------------" + Aes.zhto16(characteristic.getValue()));

        } catch (Exception e) {
        }
    }

    /**
     * The caller's sms follows the "5901" marker and is padded with 22 zero characters before
     * encryption.
     */
    public void writeCommand59(BluetoothGattCharacteristic characteristic, String cskey, int mPackno, String sms) {
        if (bluetoothAdapter == null || gatt == null) {
            Log.w("my", "BluetoothAdapter not initialized");
            return;
        }

        try {
            Log.e("my", "uuid" + characteristic.getUuid().toString());
            String order = Aes.encrypt16(cskey, Aes.tz16(Aes.zhto16(mPackno, 2)) + "5901" + sms + "0000000000000000000000") + "00000000";
            Log.e("order", Aes.zhto16(mPackno, 2) + "5901" + sms + "0000000000000000000000");
            byte by[] = Aes.zh16(order);
            Log.e("by", by.length + "");
            characteristic.setValue(by);
            gatt.writeCharacteristic(characteristic);
            Log.w("my", "-------service---1-----writeCharacteristic-------------" + Aes.zhto16(characteristic.getValue()));

        } catch (Exception e) {
        }
    }

    /**
     * The account parameter is not placed in the packet; the encrypted block uses a fixed "6004"
     * tail.
     */
    public void writeCommand60(BluetoothGattCharacteristic characteristic, String cskey, String account, int mPackno) {
        if (bluetoothAdapter == null || gatt == null) {
            Log.w("my", "BluetoothAdapter not initialized");
            return;
        }

        try {
            Log.e("my", "uuid" + characteristic.getUuid().toString());

            String order = Aes.encrypt16(cskey, Aes.tz16(Aes.zhto16(mPackno, 2)) + "6004111100000000000000000000") + "00000000";
            String plainOrder = Aes.tz16(Aes.zhto16(mPackno, 2)) + "600411110000000000000000000000000000";
            Log.e("order", plainOrder);
            Log.e("order", order);
            byte[] by = Aes.zh16(order);
            Log.e("by", by.length + "");
            characteristic.setValue(by);
            gatt.writeCharacteristic(characteristic);
            Log.w("my", "-------service---1-----writeCharacteristic-------------" + Aes.zhto16(characteristic.getValue()));

        } catch (Exception e) {
        }
    }

    /**
     * Same split as writeCommandWithPayload with a fixed "6810" marker. Only the first 32
     * characters are encrypted, and order needs at least 40 characters.
     */
    public void writeCommand68(BluetoothGattCharacteristic characteristic, String cskey, int mPackno, String sms) {
        if (bluetoothAdapter == null || gatt == null) {
            Log.w("my", "BluetoothAdapter not initialized");
            return;
        }

        try {
            Log.e("my", "uuid" + characteristic.getUuid().toString());
            String order = Aes.tz16(Aes.zhto16(mPackno, 2)) + "6810" + sms;
            Log.e("order", order);
            String jiami = Aes.encrypt16(cskey, order.substring(0, 32)) + order.substring(32, 40);
            Log.e("jmorder", jiami);
            byte by[] = Aes.zh16(jiami);
            Log.e("by", by.length + "");
            characteristic.setValue(by);
            gatt.writeCharacteristic(characteristic);
            Log.w("my", "-------service---1-----writeCharacteristic-------------" + Aes.zhto16(characteristic.getValue()));

        } catch (Exception e) {
        }
    }

    /**
     * The account parameter is not placed in the packet; the encrypted block uses a fixed "7004"
     * tail.
     */
    public void writeCommand70(BluetoothGattCharacteristic characteristic, String cskey, String account, int mPackno) {
        if (bluetoothAdapter == null || gatt == null) {
            Log.w("my", "BluetoothAdapter not initialized");
            return;
        }

        try {
            Log.e("my", "uuid" + characteristic.getUuid().toString());

            String order = Aes.encrypt16(cskey, Aes.tz16(Aes.zhto16(mPackno, 2)) + "7004111100000000000000000000") + "00000000";
            String plainOrder = Aes.tz16(Aes.zhto16(mPackno, 2)) + "700411110000000000000000000000000000";
            Log.e("order", plainOrder);
            Log.e("order", order);
            byte[] by = Aes.zh16(order);
            Log.e("by", by.length + "");
            characteristic.setValue(by);
            gatt.writeCharacteristic(characteristic);
            Log.w("my", "-------service---1-----writeCharacteristic-------------" + Aes.zhto16(characteristic.getValue()));

        } catch (Exception e) {
        }
    }

    /**
     * Sends packet number plus the fixed "71" tail, encrypted with cskey, with eight zeros
     * appended.
     */
    public void writeCommand71(BluetoothGattCharacteristic characteristic, String cskey, int mPackno) {
        if (bluetoothAdapter == null || gatt == null) {
            Log.w("my", "BluetoothAdapter not initialized");
            return;
        }

        try {
            Log.e("my", "uuid" + characteristic.getUuid().toString());
            String order = Aes.encrypt16(cskey, Aes.tz16(Aes.zhto16(mPackno, 2)) + "7100000000000000000000000000") + "00000000";
            String plainOrder = Aes.tz16(Aes.zhto16(mPackno, 2)) + "710000000000000000000000000000000000";
            Log.e("order", plainOrder);
            Log.e("order", order);
            byte by[] = Aes.zh16(order);
            Log.e("by", by.length + "");
            characteristic.setValue(by);
            gatt.writeCharacteristic(characteristic);
            Log.w("my", "-------service---1-----writeCharacteristic-------------" + Aes.zhto16(characteristic.getValue()));

        } catch (Exception e) {
        }
    }

    /**
     * The account parameter is not placed in the packet; the encrypted block uses a fixed "8004"
     * tail.
     */
    public void writeCommand80(BluetoothGattCharacteristic characteristic, String cskey, String account, int mPackno) {
        if (bluetoothAdapter == null || gatt == null) {
            Log.w("my", "BluetoothAdapter not initialized");
            return;
        }

        try {
            Log.e("my", "uuid" + characteristic.getUuid().toString());

            String order = Aes.encrypt16(cskey, Aes.tz16(Aes.zhto16(mPackno, 2)) + "8004111100000000000000000000") + "00000000";
            String plainOrder = Aes.tz16(Aes.zhto16(mPackno, 2)) + "800411110000000000000000000000000000";
            Log.e("order", plainOrder);
            Log.e("order", order);
            byte[] by = Aes.zh16(order);
            Log.e("by", by.length + "");
            characteristic.setValue(by);
            gatt.writeCharacteristic(characteristic);
            Log.w("my", "-------service---1-----writeCharacteristic-------------" + Aes.zhto16(characteristic.getValue()));

        } catch (Exception e) {
        }
    }

    /**
     * The caller's accounts string follows the "6901" marker and is padded with 22 zero characters
     * before encryption.
     */
    public void writeCommand69(BluetoothGattCharacteristic characteristic, String cskey, int mPackno, String accounts) {
        if (bluetoothAdapter == null || gatt == null) {
            Log.w("my", "BluetoothAdapter not initialized");
            return;
        }

        try {
            Log.e("my", "uuid" + characteristic.getUuid().toString());
            String order = Aes.encrypt16(cskey, Aes.tz16(Aes.zhto16(mPackno, 2)) + "6901" + accounts + "0000000000000000000000") + "00000000";
            Log.e("order", Aes.zhto16(mPackno, 2) + "6901" + accounts + "0000000000000000000000");
            byte[] by = Aes.zh16(order);
            Log.e("by", by.length + "");
            characteristic.setValue(by);
            gatt.writeCharacteristic(characteristic);
            Log.w("my", "-------service---1-----writeCharacteristic-------------" + Aes.zhto16(characteristic.getValue()));

        } catch (Exception e) {
        }
    }

    /**
     * Sends packet number plus the fixed "81" tail, encrypted with cskey, with eight zeros
     * appended.
     */
    public void writeCommand81(BluetoothGattCharacteristic characteristic, String cskey, int mPackno) {
        if (bluetoothAdapter == null || gatt == null) {
            Log.w("my", "BluetoothAdapter not initialized");
            return;
        }

        try {
            Log.e("my", "uuid" + characteristic.getUuid().toString());
            String order = Aes.encrypt16(cskey, Aes.tz16(Aes.zhto16(mPackno, 2)) + "8100000000000000000000000000") + "00000000";
            String plainOrder = Aes.tz16(Aes.zhto16(mPackno, 2)) + "810000000000000000000000000000000000";
            Log.e("order", plainOrder);
            Log.e("order", order);
            byte by[] = Aes.zh16(order);
            Log.e("by", by.length + "");
            characteristic.setValue(by);
            gatt.writeCharacteristic(characteristic);
            Log.w("my", "-------service---1-----writeCharacteristic-------------" + Aes.zhto16(characteristic.getValue()));

        } catch (Exception e) {
        }
    }

    /**
     * Sends packet number plus the fixed "61" tail, encrypted with cskey, with eight zeros
     * appended.
     */
    public void writeCommand61(BluetoothGattCharacteristic characteristic, String cskey, int mPackno) {
        if (bluetoothAdapter == null || gatt == null) {
            Log.w("my", "BluetoothAdapter not initialized");
            return;
        }

        try {
            Log.e("my", "uuid" + characteristic.getUuid().toString());
            String order = Aes.encrypt16(cskey, Aes.tz16(Aes.zhto16(mPackno, 2)) + "6100000000000000000000000000") + "00000000";
            String plainOrder = Aes.tz16(Aes.zhto16(mPackno, 2)) + "610000000000000000000000000000000000";
            Log.e("order", plainOrder);
            Log.e("order", order);
            byte by[] = Aes.zh16(order);
            Log.e("by", by.length + "");
            characteristic.setValue(by);
            gatt.writeCharacteristic(characteristic);
            Log.w("my", "-------service---1-----writeCharacteristic-------------" + Aes.zhto16(characteristic.getValue()));

        } catch (Exception e) {
        }
    }

    /**
     * Returned from onBind, so clients in the same process can call the service directly after
     * binding.
     */
    public class LocalBinder extends Binder {

        public BluetoothLeService getService() { // 返回连接服务
            return BluetoothLeService.this;
        }
    }

    /**
     * The listener is invoked on the Bluetooth callback thread for every scan result.
     */
    public interface ScanCallback { // 扫描回调接口

        void onDeviceScanned(BluetoothDevice device, byte[] scanRecord);
    }

    /**
     * Set with setDescriptorCallback; it is called from onDescriptorWrite only when the write
     * status is GATT_SUCCESS.
     */
    public interface DescriptorCallback {
        void onDescriptorWritten(BluetoothGatt gatt,
                                 BluetoothGattDescriptor descriptor);
    }

    public interface DataCallback {
    }

    /**
     * The local subscription is set first, then the remote client-config descriptor is written.
     * Completion is reported asynchronously through onDescriptorWrite. If the characteristic has
     * no such descriptor, only the local flag changes.
     */
    public void setNotificationEnabled(
            BluetoothGattCharacteristic characteristic, boolean enabled) {

        if (gatt == null) {
            Log.w("my", "mBluetoothGatt not initialized");
            return;
        }

        Log.e("my", "uuid" + characteristic.getUuid().toString());

        gatt.setCharacteristicNotification(characteristic, enabled);

        BluetoothGattDescriptor descriptor = characteristic .getDescriptor(UUID.fromString(GattUuids.clientConfigUuid));

        if (descriptor != null) {
            try {

                // Enabling writes the indication value, not the notification value, so the
                // peripheral sends indications, which must be acknowledged. Disabling writes the
                // notification-off value.
                if (enabled) {
                    descriptor
                            .setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                    // The 200 ms sleep blocks the calling thread before each descriptor write;
                    // calling from the main thread stalls the UI for that time.
                    SystemClock.sleep(200);
                    gatt.writeDescriptor(descriptor);

                    Log.w("my", "setCharacteristicNotification OK");

                } else {
                    descriptor
                            .setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                    SystemClock.sleep(200);
                    gatt.writeDescriptor(descriptor);
                }
            } catch (Exception exc) {
                Log.e("erro", exc.toString());
            }
        }
        Log.w("my",
                "-------setCharacteristicNotification-------------");
    }

    public void setDataCallback(DataCallback dataCallback) {
        this.dataCallback = dataCallback;
    }

    public void setDescriptorCallback(DescriptorCallback callback) {
        this.descriptorCallback = callback;
    }

    /**
     * User name and message flag are re-read from shared preferences on each bind, so changes made
     * while unbound are picked up.
     */
    @Override
    public IBinder onBind(Intent intent) {// 实现服务注册
        Log.e("my", "-------IBinder------");
        SharedPreferences sp = getSharedPreferences("account", Context.MODE_PRIVATE);
        userName = sp.getString("username", "");
        SharedPreferences sp1 = getSharedPreferences("msg", Context.MODE_PRIVATE);
        messageChecked = sp1.getBoolean("check", false);
        return binder;
    }

    /**
     * Only location state is prepared here; Bluetooth objects are created later by initialize.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        locationListener = new LocationUpdateListener();
    }

    /**
     * Creates the manager only when it is null, then always refreshes deviceStore, the adapter and
     * the preference values. Returns false if Bluetooth is unavailable. deviceStore is assigned
     * before the adapter check, so it is set even when this returns false.
     */
    public boolean initialize() { // 初始化蓝牙
        if (bluetoothManager == null) { // 判断bluetoothManager是否为空，如果是则创建这个管理器
            bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Log.e("my", "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        deviceStore = DeviceDatabaseHelper.getInstance(this);
        bluetoothAdapter = bluetoothManager.getAdapter();  // 获取到BluetoothAdapter对象

        SharedPreferences sp = getSharedPreferences("account", Context.MODE_PRIVATE);
        userName = sp.getString("username", "");
        SharedPreferences sp1 = getSharedPreferences("msg", Context.MODE_PRIVATE);
        messageChecked = sp1.getBoolean("check", false);
        if (bluetoothAdapter == null) { // 判断是否获取到
            Log.e("my", "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

    /**
     * Polls the busy flag in 50 ms steps for about i milliseconds. waitIdle(500) gives 10, so at
     * most 9 sleeps (about 450 ms); waitIdle(100) allows one; waitIdle(50) or less does not wait
     * at all. Returns true if the flag has cleared.
     */
    public boolean waitIdle(int i) {
        i /= 50;
        while (--i > 0) {
            if (operationPending) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                break;
            }
        }
        Log.e("waitIdle", i + " " + operationPending);
        return !operationPending;
    }

    public boolean connect(String address) { // 蓝牙通过设备地址连接

        // A missing adapter triggers initialize, but this call still returns false, so the caller
        // must retry connect.
        if (bluetoothAdapter == null || address == null) { // 判断蓝牙适配器和地址是否初始化
            Log.w("my",
                    "BluetoothAdapter not initialized or unspecified address.");
            initialize();
            return false;
        }

        // The previous GATT client is closed before a new one replaces it, so only one connection
        // is held at a time.
        if (gatt != null) { // 判断mBluetoothGatt是否为空，如果不为空则关闭
            gatt.close();
        }

        // getRemoteDevice rejects lowercase hex digits, so "aa:bb:cc:dd:ee:ff" is converted to
        // upper case first.
        address = address.toUpperCase();

        Log.e("address", address);

        device = bluetoothAdapter.getRemoteDevice(address); // 根据设备地址获取蓝牙设备实例

        Log.e("device", device + "");
        if (device == null) {
            Log.e("my", "Device not found.  Unable to connect.");
            return false;
        }
        Log.e("BondState", device.getBondState() + "");
        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false.
        gatt = device.connectGatt(this, false, gattCallback);
        Log.d("my", "Trying to create a new connection.");
        connectedAddress = address;
        connectionState = BluetoothProfile.STATE_CONNECTING;
        // true only means a connection attempt was started. The real outcome arrives later in
        // onConnectionStateChange as a broadcast.
        return true;
    }

    /**
     * Setting retryCount to maxRetries (10 by default) marks retries as used up before scanning
     * stops. setScanning needs a non-null adapter.
     */
    public void stopScanAndReset() {
        retryCount = maxRetries;
        reconnectPending = false;
        setScanning(false);
    }

    /**
     * Sends packet number plus the fixed "51" tail, encrypted with cskey, with eight zeros
     * appended.
     */
    public void writeCommand51(
            BluetoothGattCharacteristic characteristic, String cskey, int mPackno) {


        if (bluetoothAdapter == null || gatt == null) {
            Log.w("my", "BluetoothAdapter not initialized");
            return;
        }

        try {

            Log.e("dencryptingCode", "uuid" + characteristic.getUuid().toString());
            String order = "";
            order = Aes.tz16(Aes.zhto16(mPackno, 2)) + "5100000000000000000000000000";
            order = Aes.encrypt16(cskey, order) + "00000000";
            Log.e("order", Aes.tz16(Aes.zhto16(mPackno, 2)) + "5100000000000000000000000000");
            Log.e("order", order);
            byte[] by = Aes.zh16(order);
            Log.e("by", by.length + "");
            characteristic.setValue(by);
            gatt.writeCharacteristic(characteristic);
            Log.e("dencryptingCodesend", Aes.tz16(Aes.zhto16(mPackno, 2)) + " 51 00 000000000000000000000000");
            Log.w("my", "-------service---1-----writeCharacteristic-------------" + Aes.zhto16(characteristic.getValue()));

        } catch (Exception e) {

        }
    }

    /**
     * Sends packet number plus the fixed "54" tail, encrypted with cskey, with eight zeros
     * appended.
     */
    public void writeCommand54(
            BluetoothGattCharacteristic characteristic, String cskey, int mPackno) {


        if (bluetoothAdapter == null || gatt == null) {
            Log.w("my", "BluetoothAdapter not initialized");
            return;
        }
        try {

            Log.e("my", "uuid" + characteristic.getUuid().toString());
            String order = "";
            order = Aes.tz16(Aes.zhto16(mPackno, 2)) + "5400000000000000000000000000";
            order = Aes.encrypt16(cskey, order) + "00000000";
            Log.e("order", Aes.zhto16(mPackno, 2) + "5400000000000000000000000000");
            byte[] by = Aes.zh16(order);
            Log.e("by", by.length + "");
            characteristic.setValue(by);
            gatt.writeCharacteristic(characteristic);
            Log.e("dencryptingCodesend", Aes.zhto16(mPackno, 2) + " 54 00000000000000000000000000");
            Log.w("my", "-------service---1-----writeCharacteristic-------------" + Aes.zhto16(characteristic.getValue()));

        } catch (Exception e) {
        }
    }

    /**
     * Sends packet number plus the fixed "20" tail, encrypted with cskey, with eight zeros
     * appended.
     */
    public void writeCommand20(
            BluetoothGattCharacteristic characteristic, String cskey, int mPackno) {


        if (bluetoothAdapter == null || gatt == null) {
            Log.w("my", "BluetoothAdapter not initialized");
            return;
        }
        try {

            Log.e("my", "uuid" + characteristic.getUuid().toString());
            String order = "";
            order = Aes.tz16(Aes.zhto16(mPackno, 2)) + "2000000000000000000000000000";
            order = Aes.encrypt16(cskey, order) + "00000000";
            Log.e("order", Aes.zhto16(mPackno, 2) + "2000000000000000000000000000");
            byte[] by = Aes.zh16(order);
            Log.e("by", by.length + "");
            characteristic.setValue(by);
            gatt.writeCharacteristic(characteristic);
            Log.e("dencryptingCodesend", Aes.zhto16(mPackno, 2) + " 20 00000000000000000000000000");
            Log.w("my", "-------service---1-----writeCharacteristic-------------" + Aes.zhto16(characteristic.getValue()));

        } catch (Exception e) {
        }
    }

    /**
     * Sends packet number plus the fixed "5A" tail, encrypted with cskey, with eight zeros
     * appended.
     */
    public void writeCommand5A(
            BluetoothGattCharacteristic characteristic, String cskey, int mPackno) {


        if (bluetoothAdapter == null || gatt == null) {
            Log.w("my", "BluetoothAdapter not initialized");
            return;
        }
        try {

            Log.e("my", "uuid" + characteristic.getUuid().toString());
            String order = "";
            order = Aes.tz16(Aes.zhto16(mPackno, 2)) + "5A00000000000000000000000000";
            order = Aes.encrypt16(cskey, order) + "00000000";
            Log.e("order", Aes.zhto16(mPackno, 2) + "5A00000000000000000000000000");
            byte[] by = Aes.zh16(order);
            Log.e("by", by.length + "");
            characteristic.setValue(by);
            gatt.writeCharacteristic(characteristic);
            Log.w("my", "-------service---1-----writeCharacteristic-------------" + Aes.zhto16(characteristic.getValue()));

        } catch (Exception e) {
        }
    }

    /**
     * Sends packet number plus the fixed "6A" tail, encrypted with cskey, with eight zeros
     * appended.
     */
    public void writeCommand6A(
            BluetoothGattCharacteristic characteristic, String cskey, int mPackno) {


        if (bluetoothAdapter == null || gatt == null) {
            Log.w("my", "BluetoothAdapter not initialized");
            return;
        }
        try {

            Log.e("my", "uuid" + characteristic.getUuid().toString());
            String order = "";
            order = Aes.tz16(Aes.zhto16(mPackno, 2)) + "6A00000000000000000000000000";
            order = Aes.encrypt16(cskey, order) + "00000000";
            Log.e("order", Aes.zhto16(mPackno, 2) + "6A00000000000000000000000000");
            byte[] by = Aes.zh16(order);
            Log.e("by", by.length + "");
            characteristic.setValue(by);
            gatt.writeCharacteristic(characteristic);
            Log.w("my", "-------service---1-----writeCharacteristic-------------" + Aes.zhto16(characteristic.getValue()));

        } catch (Exception e) {
        }
    }


    // 读取记录：sequence(序号) + command(命令) + 补零
    public void writeCommand1A_More(BluetoothGattCharacteristic characteristic, String cskey, String command, String sequence) {
        // Unlike the fixed-command helpers, the caller supplies both the sequence and the command
        // text, which are padded with 26 zero characters before encryption.
        if (bluetoothAdapter == null || gatt == null) {
            Log.w("my", "BluetoothAdapter not initialized");
            return;
        }

        try {
            String order = Aes.encrypt16(cskey, sequence + command + "00000000000000000000000000") + "00000000";
            characteristic.setValue(Aes.zh16(order));
            gatt.writeCharacteristic(characteristic);
        } catch (Exception e) {
        }
    }

    // 校时：zb(序号) + 31 08 + 秒数(sms) + 补零
    public void writeCommand31_constant(BluetoothGattCharacteristic characteristic, String cskey, String sms, String zb) {
        if (bluetoothAdapter == null || gatt == null) {
            Log.w("my", "BluetoothAdapter not initialized");
            return;
        }

        try {
            // This is the same packet as writeCommand31, but converted with Aes.zh16 and with no
            // logging.
            String order = Aes.encrypt16(cskey, zb + "3108" + sms + "0000000000000000") + "00000000";
            characteristic.setValue(Aes.zh16(order));
            gatt.writeCharacteristic(characteristic);
        } catch (Exception e) {
        }
    }

    // 浇水定时器：序号 + 58 10 + 16字节定时记录，只加密前16字节，其后4字节明文附加
    public void writeCommand5A_More(BluetoothGattCharacteristic characteristic, String cskey, int mPackno, String sms) {
        // The caller's sms follows the "5810" marker. Characters 0–31 are encrypted and 32–39 are
        // sent as they are, so order needs at least 40 characters.
        if (bluetoothAdapter == null || gatt == null) {
            Log.w("my", "BluetoothAdapter not initialized");
            return;
        }

        try {
            String order = Aes.tz16(Aes.zhto16(mPackno, 2)) + "5810" + sms;
            characteristic.setValue(Aes.zh16(Aes.encrypt16(cskey, order.substring(0, 32)) + order.substring(32, 40)));
            gatt.writeCharacteristic(characteristic);
        } catch (Exception e) {
        }
    }

    /**
     * Returns without doing anything when there is no GATT client. Otherwise it disconnects,
     * closes at once, forces the state to DISCONNECTED and rebuilds the Bluetooth manager and
     * adapter through initialize.
     */
    public void disconnect() {

        if (bluetoothAdapter == null || gatt == null) {
            Log.w("my", "BluetoothAdapter not initialized");
            return;

        } else {
            gatt.disconnect();
        }
        closeConnection();
        connectionState = BluetoothProfile.STATE_DISCONNECTED;
        bluetoothManager = null;
        initialize();
    }

    /**
     * close releases the GATT client; nulling the field makes the write helpers return early and
     * makes onConnectionStateChange broadcast DISCONNECTED.
     */
    public void closeConnection() {
        if (gatt != null) {
            gatt.close();
            gatt = null;
            Log.e("my", "---------CONNECTION CLOSED-----------");
        }
    }

    /**
     * The list is empty until onServicesDiscovered has succeeded; null means no GATT client
     * exists.
     */
    public List<BluetoothGattService> getServices() {
        if (gatt == null) return null; // 判断mBluetoothGatt是否为空，返回null
        return gatt.getServices(); // 返回这些服务

    }

    /**
     * The only write path that marks the link busy. It pairs with waitIdle, and the flag is
     * cleared by onCharacteristicWrite.
     */
    public boolean writeCharacteristic(
            BluetoothGattCharacteristic characteristic) {// 写特征值

        if (!isReady()) {
            return false;
        } else {
            operationPending = true;
        }

        return gatt.writeCharacteristic(characteristic);
    }

    /**
     * Only gatt is checked, not the adapter. The caller's sequence and command are padded,
     * encrypted with cskey, given eight appended zeros and converted by HexCodec.decodeHex.
     */
    public void writeCommandRaw(
            BluetoothGattCharacteristic characteristic, String cskey, String command, String sequence) {

        if (gatt == null) {
            Log.w("my", "mBluetoothGatt not initialized");
            return;
        }
        try {
            String order = sequence + command + "00000000000000000000000000";
            order = Aes.encrypt16(cskey, order) + "00000000";
            Log.e("order", sequence + command + "00000000000000000000000000");
            characteristic.setValue(HexCodec.decodeHex((order)));
            gatt.writeCharacteristic(characteristic);
            Log.w("my", "-------service---1-----writeCharacteristic-------------" + HexCodec.encodeHex(characteristic.getStringValue(0).getBytes()));

        } catch (Exception e) {
        }
    }

    /**
     * Builds and sends exactly the same packet as writeCommandRaw.
     */
    public void writeCommandRawChecked(
            BluetoothGattCharacteristic characteristic, String cskey, String command, String sequence) {

        if (gatt == null) {
            Log.w("my", "mBluetoothGatt not initialized");
            return;
        }
        try {
            String order = sequence + command + "00000000000000000000000000";
            order = Aes.encrypt16(cskey, order) + "00000000";
            Log.e("order", sequence + command + "00000000000000000000000000");
            characteristic.setValue(HexCodec.decodeHex((order)));
            gatt.writeCharacteristic(characteristic);
            Log.w("my", "-------service---1-----writeCharacteristic-------------" + HexCodec.encodeHex(characteristic.getStringValue(0).getBytes()));

        } catch (Exception e) {
        }
    }

    /**
     * Uses the adapter-level LE scan with leScanCallback. initialize must have succeeded first,
     * since a null adapter throws NullPointerException.
     */
    public void setScanning(boolean enabled) {// 扫描蓝牙设备   开关

        if (enabled) {
            scanning = true;
            boolean tf = bluetoothAdapter.startLeScan(leScanCallback);
            Log.e("tf", tf + "");
        } else {
            scanning = false;
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
    }

    /**
     * Unlike disconnect alone, this also clears the adapter, so initialize fetches a new one even
     * if disconnect returned early.
     */
    public void restart() {// 重启蓝牙
        disconnect();
        bluetoothManager = null;
        bluetoothAdapter = null;
        initialize();
    }

    /**
     * Waits one second, then asks the adapter to enable itself. disconnect runs only when enable()
     * reports that the request was accepted.
     */
    public boolean restartAdapter() {
        try {
            Thread.sleep(1000);
        } catch (Exception exc) {
        }

        if (bluetoothAdapter == null) {
            return false;
        }

        if (bluetoothAdapter.enable()) {
            disconnect();
        }

        return true;
    }

    /**
     * The connection is torn down before the adapter is switched off. If the adapter is already
     * off, this returns true without changes.
     */
    public boolean disableAdapter() {// 关闭蓝牙
        disconnect();

        if (bluetoothAdapter == null) {
            return false;
        }

        if (bluetoothAdapter.isEnabled()) {
            return bluetoothAdapter.disable();
        } else {

            return true;
        }
    }

    /**
     * Unbinding closes the GATT client but keeps the adapter and state fields, so a later bind
     * must connect again.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        Log.e("my", "-------onUnbind------");
        closeConnection();
        return super.onUnbind(intent);
    }

    /**
     * Receives the updates requested by setLocationUpdates. All its methods are empty, so fixes
     * and provider changes are ignored.
     */
    class LocationUpdateListener implements LocationListener
    {
        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    }
}
