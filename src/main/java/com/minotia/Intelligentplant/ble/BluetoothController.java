/*
 * Drives one BLE device through a bound BluetoothLeService: start registers a receiver for the
 * service's GATT broadcasts and binds the service, connect opens the link, and once services are
 * discovered and a descriptor write completes, the controller polls with a 1C status request,
 * normally every 15 seconds. Each notification is decrypted into a hex frame and dispatched on its
 * first two characters. A 1c status reply stores the sequence number and device fields in the
 * database, then writes whichever command pendingCommand names, numbered one past that sequence.
 * The public request methods only set pendingCommand and trigger an immediate poll; most reply
 * frames reset pendingCommand to "gettime" and report the outcome as a plain string through
 * messageHandler to the listener. Calls must follow the order start, then connect after the
 * service is bound, then requests after "connect OK".
 */
package com.minotia.Intelligentplant.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minotia.Intelligentplant.database.DeviceDatabaseHelper;
import com.minotia.Intelligentplant.domain.Aes;
import com.minotia.Intelligentplant.domain.JSON6400;
import com.minotia.Intelligentplant.domain.device;
import com.minotia.Intelligentplant.service.BluetoothLeService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Holds per-connection state shared by the receiver, the two handlers and the public methods; it
 * must be constructed on a thread with a Looper, because both Handler fields use the no-argument
 * constructor, which binds to the constructing thread's Looper.
 */
public class BluetoothController {

    /**
     * Sequence counter taken from characters 16–20 of the latest 1c frame; every command is
     * written with this value plus one (plus two for the 1A record request), so it must come from
     * a fresh status frame.
     */
    private Integer sequenceNumber = 0;
    /**
     * Parsed from characters 8–16 of the latest 1c frame and stored as device.TimeStamp.
     */
    private Integer timeStamp = 0;

    public device device = null;
    public JSON6400 deviceData = null;

    /**
     * Selects which command the next 1c status reply triggers; because it is not cleared on
     * sending, every poll resends it until a matching reply frame resets it to "gettime".
     */
    public String pendingCommand = "gettime";
    String settimeHours = "0";
    String settimeMinutes = "0";
    /**
     * Argument passed with command 59 when pendingCommand is "gettime_new".
     */
    public String gettimeNewParam = "01";

    /**
     * Encoded wall-clock value filled by updateSyncTimestamp and sent with command 31.
     */
    String syncTimeValue = "";
    /**
     * Result for the caller: the sent payload after a successful 58 reply, or "5810" plus the 32
     * frame characters after a successful 59 reply.
     */
    public String pendingResult = "";
    /**
     * Payload for the "settime_new" command; it must be set before requestSetTimeNew and is
     * cleared once the 58 reply succeeds.
     */
    public String pendingSetTimeData = "";

    /**
     * Passed through Aes.zhto16 and Aes.tz16 as the argument of command 50 in the "kz" and "again"
     * branches.
     */
    public int openDuration = 60;
    /**
     * Read from characters 32–34 of each 1c frame; a value above zero makes a successful 54 reply
     * also request a 1A record.
     */
    int recordCount = 0;
    /**
     * Set when the service binds and cleared in stop; nothing in this class reads it.
     */
    public boolean serviceBound = false;
    public String lastRecord = "";
    /**
     * True between connect and disconnect/stop; while true, a GATT disconnect broadcast triggers
     * an immediate reconnect.
     */
    public boolean connectRequested = false;
    /**
     * Set only after the notification descriptor write completes, not on the GATT connected
     * broadcast.
     */
    public boolean connected = false;
    /**
     * When true, pollRunnable does nothing, which ends the 15-second chain; requestPoll and
     * requestGetTime clear it.
     */
    boolean stopped = false;
    /**
     * "1" after a "kz" request sent 50, "0" after it sent 51, empty before any; the "again" branch
     * and the 00 frame handler both read it.
     */
    String lastKzState = "";

    BluetoothGattCharacteristic deviceNameCharacteristic;
    BluetoothGattCharacteristic notifyCharacteristic;
    BluetoothGattCharacteristic writeCharacteristic;
    BluetoothGattCharacteristic indicateCharacteristic;
    /**
     * Target characteristic of every command write; it is null until service discovery finds the
     * fff1 UUID.
     */
    public BluetoothGattCharacteristic commandCharacteristic;
    /**
     * Binding callback: stores the service, reports "bindService OK" even if initialize fails, and
     * installs the descriptor callback that finishes each connection.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            bluetoothService = ((BluetoothLeService.LocalBinder) iBinder).getService();
            serviceBound = true;
            Message message = new Message();
            message.obj = "bindService OK";
            messageHandler.sendMessage(message);
            // A failed initialize is only logged; the setup below still runs.
            if (!bluetoothService.initialize()) {
                Log.e("my", "Unable to initialize Bluetooth");
            }
            bluetoothService.setLocationUpdates(true);
            // Fires after a descriptor write; on each connection the first command queued is a
            // clock sync, and "connect OK" is reported only afterwards.
            bluetoothService.setDescriptorCallback(new BluetoothLeService.DescriptorCallback() {
                public void onDescriptorWritten(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor bluetoothGattDescriptor) {
                    requestSyncTime();
                    connected = true;
                    Message message = new Message();
                    message.obj = "connect OK";
                    messageHandler.sendMessage(message);
                }
            });
        }

        // Clears the service reference; methods such as connect, requestPoll and requestGetTime
        // call bluetoothService without a null check, so they need a bound service.
        public void onServiceDisconnected(ComponentName componentName) {
            Log.e("my", "onServiceDisconnected");
            bluetoothService = null;
        }
    };
    public BluetoothLeService bluetoothService;
    /**
     * Parses every broadcast from the service first, then handles the connection actions. For
     * intents without EXTRA_DATA, extraData.toString() throws, the catch logs it, and the action
     * checks below still run.
     */
    private final BroadcastReceiver gattReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String extraData = intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");
            Log.e("my", "EXTRA_DATA=" + extraData);
            Log.e("tag11111", action);
            try {
                // Spaces are removed, the first 32 hex characters are decrypted with
                // device.TransKey, and characters 32–40 are appended as received; the substring
                // offsets below, up to 40, count on this layout.
                String frame = Aes.decrypt16(device.TransKey, extraData.toString().replace(" ", "").substring(0, 32)) + extraData.toString().replace(" ", "").substring(32, 40);
                Log.e("dencryptingCode", frame);
                // Only frames whose "uuid" extra matches the notify characteristic are parsed; if
                // that characteristic was never found, this throws and the catch drops the frame.
                if (("" + notifyCharacteristic.getUuid()).equals(intent.getStringExtra("uuid"))) {
                    // Status frame: refresh the stored device info, then send the pending command
                    if (frame.substring(0, 2).equals("1c")) {
                        // The value is passed through Aes.tz16 and parsed as hex: a result of
                        // "0000012c" gives 300. A result above 7fffffff makes parseInt throw, so
                        // the catch skips the whole update and the pending command.
                        timeStamp = Integer.parseInt(Aes.tz16(frame.replace(" ", "").substring(8, 16)), 16);
                        sequenceNumber = Integer.parseInt(Aes.tz16(frame.replace(" ", "").substring(16, 20)), 16);
                        Log.e("dencryptingCodeSN", frame.replace(" ", "").substring(16, 20));
                        String deviceType = "" + Integer.parseInt(frame.replace(" ", "").substring(20, 22), 16);
                        String mainVersion = "" + Integer.parseInt(frame.substring(22, 24), 16);
                        String subVersion = "" + Integer.parseInt(frame.substring(24, 26), 16);
                        String status = "" + Integer.parseInt(frame.replace(" ", "").substring(28, 30), 16);
                        Integer battery = Integer.parseInt(Aes.tz16(frame.replace(" ", "").substring(30, 32)), 16);
                        String workType = frame.replace(" ", "").substring(34, 36);
                        // Taken from the unencrypted tail of the frame.
                        recordCount = Integer.parseInt(frame.replace(" ", "").substring(32, 34), 16);
                        Integer.valueOf(Integer.parseInt(Aes.tz16(frame.replace(" ", "").substring(36, 40)), 16));
                        Gson gson = new Gson();
                        // The stored JSON is re-read and written back rather than rebuilt, so
                        // fields this frame does not carry keep their stored values.
                        deviceData = (JSON6400) gson.fromJson(device.JsonData, new TypeToken<JSON6400>() {}.getType());
                        device.DeviceType = deviceType;
                        deviceData.battery = battery.toString();
                        device.MainVersion = mainVersion;
                        device.DeviceType = deviceType;
                        deviceData.worktype = workType;
                        device.secseqNum = sequenceNumber.toString();
                        deviceData.status = status;
                        device.SubVersion = subVersion;
                        device.TimeStamp = timeStamp.toString();
                        device.JsonData = gson.toJson(deviceData);
                        // The database row is updated before the pending command is written, so it
                        // reflects this status even if the write fails.
                        DeviceDatabaseHelper.getInstance(context).updateDevice(device);
                        // Exactly one command, chosen by pendingCommand, follows each status
                        // frame; an unknown value sends nothing. Each branch sleeps 200 ms on the
                        // receiver's thread before writing.
                        if (pendingCommand.equals("gettime")) {
                            SystemClock.sleep(200);
                            bluetoothService.writeCommand54(commandCharacteristic, device.TransKey, sequenceNumber + 1);
                        } else if (pendingCommand.equals("kz")) {
                            Log.e("status", "" + status);
                            SystemClock.sleep(200);
                            // Status "1" leads to command 50 with openDuration, anything else to
                            // 51; lastKzState records which was sent so the 00 frame handler can
                            // check the result.
                            if ("1".equals(status)) {
                                bluetoothService.writeCommand50(commandCharacteristic, device.TransKey, Aes.tz16(Aes.zhto16(openDuration, 4)), sequenceNumber + 1);
                                lastKzState = "1";
                            } else {
                                bluetoothService.writeCommand51(commandCharacteristic, device.TransKey, sequenceNumber + 1);
                                lastKzState = "0";
                                Log.e("isback", "true");
                            }
                        } else if (pendingCommand.equals("again")) {
                            SystemClock.sleep(200);
                            // Repeats the last switch direction; with lastKzState empty, because
                            // no "kz" ran yet, it falls to the else branch and sends 50.
                            if ("00".equals(lastKzState) || "0".equals(lastKzState)) {
                                bluetoothService.writeCommand51(commandCharacteristic, device.TransKey, sequenceNumber + 1);
                            } else {
                                bluetoothService.writeCommand50(commandCharacteristic, device.TransKey, Aes.tz16(Aes.zhto16(openDuration, 4)), sequenceNumber + 1);
                                Log.e("isback", "true");
                            }
                        } else if (pendingCommand.equals("settime")) {
                            SystemClock.sleep(200);
                            // Hours and minutes are converted to seconds before encoding:
                            // settimeHours "2" gives 7200 and settimeMinutes "30" gives 1800. A
                            // non-numeric value makes Integer.valueOf throw, so nothing is sent.
                            bluetoothService.writeCommand53(commandCharacteristic, device.TransKey, Aes.tz16(Aes.zhto16(Integer.valueOf(settimeHours).intValue() * 60 * 60, 4)), Aes.tz16(Aes.zhto16(Integer.valueOf(settimeMinutes).intValue() * 60, 4)), sequenceNumber + 1);
                        } else if (pendingCommand.equals("OAD")) {
                            SystemClock.sleep(200);
                            bluetoothService.writeCommand40(commandCharacteristic, device.TransKey, sequenceNumber + 1);
                        } else if (pendingCommand.equals("settime_new")) {
                            SystemClock.sleep(200);
                            bluetoothService.writeCommandWithPayload(commandCharacteristic, device.TransKey, sequenceNumber + 1, pendingSetTimeData);
                        } else if (pendingCommand.equals("synctime")) {
                            SystemClock.sleep(200);
                            // Unlike the other commands, the sequence number here is encoded to
                            // two units with Aes.zhto16 and Aes.tz16 before it is passed.
                            bluetoothService.writeCommand31(commandCharacteristic, device.TransKey, syncTimeValue, Aes.tz16(Aes.zhto16(sequenceNumber + 1, 2)));
                        } else if (pendingCommand.equals("gettime_new")) {
                            SystemClock.sleep(200);
                            bluetoothService.writeCommand59(commandCharacteristic, device.TransKey, sequenceNumber + 1, gettimeNewParam);
                        } else if (pendingCommand.equals("cleartime")) {
                            SystemClock.sleep(200);
                            bluetoothService.writeCommand5A(commandCharacteristic, device.TransKey, sequenceNumber + 1);
                        }
                    } else if (frame.substring(0, 2).equals("50")) {
                        // In every reply handler below, "0101" at characters 6–10 (or, for 1a,
                        // "01" at characters 6–8) counts as failure.
                        if (frame.substring(6, 10).equals("0101")) {
                            Message message = new Message();
                            message.obj = "KZ Error";
                            messageHandler.sendMessage(message);
                        } else if (pendingCommand.equals("again")) {
                            Message message = new Message();
                            message.obj = "Open";
                            messageHandler.sendMessage(message);
                        }
                        pendingCommand = "gettime";
                    } else if (frame.substring(0, 2).equals("51")) {
                        if (frame.substring(6, 10).equals("0101")) {
                            Message message = new Message();
                            message.obj = "KZ Error";
                            messageHandler.sendMessage(message);
                        } else if (pendingCommand.equals("again")) {
                            Message message = new Message();
                            message.obj = "Close";
                            messageHandler.sendMessage(message);
                        }
                        pendingCommand = "gettime";
                    } else if (frame.substring(0, 2).equals("52")) {
                        pendingCommand = "gettime";
                        if (frame.substring(6, 10).equals("0101")) {
                            Message message = new Message();
                            message.obj = "Error";
                            messageHandler.sendMessage(message);
                        } else {
                            Message message = new Message();
                            message.obj = "Delay OK";
                            messageHandler.sendMessage(message);
                        }
                    } else if (frame.substring(0, 2).equals("53")) {
                        pendingCommand = "gettime";
                        if (frame.substring(6, 10).equals("0101")) {
                            Message message = new Message();
                            message.obj = "Error";
                            messageHandler.sendMessage(message);
                        } else {
                            Message message = new Message();
                            message.obj = "SetTimer OK";
                            messageHandler.sendMessage(message);
                        }
                    } else if (frame.substring(0, 2).equals("58")) {
                        pendingCommand = "gettime";
                        if (frame.substring(6, 10).equals("0101")) {
                            Message message = new Message();
                            message.obj = "Error";
                            messageHandler.sendMessage(message);
                        } else {
                            // On success, the sent payload moves to pendingResult and isauto "1"
                            // is stored in the device JSON.
                            pendingResult = pendingSetTimeData;
                            pendingSetTimeData = "";
                            Gson gson = new Gson();
                            deviceData = (JSON6400) gson.fromJson(device.JsonData, new TypeToken<JSON6400>() {}.getType());
                            deviceData.isauto = "1";
                            device.JsonData = gson.toJson(deviceData);
                            DeviceDatabaseHelper.getInstance(context).updateDevice(device);
                            Message message = new Message();
                            message.obj = "settime_new OK";
                            messageHandler.sendMessage(message);
                        }
                    } else if (frame.substring(0, 2).equals("59")) {
                        pendingCommand = "gettime";
                        // This reply counts as success only when characters 2–8 are exactly
                        // "010110", a stricter test than the other handlers use.
                        if (!frame.substring(2, 8).equals("010110")) {
                            Message message = new Message();
                            message.obj = "gettime_new Error";
                            messageHandler.sendMessage(message);
                        } else {
                            // Keeps the 32 characters after the header behind a fixed "5810"
                            // prefix, giving a 36-character result.
                            pendingResult = "5810" + frame.substring(8, 40);
                            Message message = new Message();
                            message.obj = "gettime_new OK";
                            messageHandler.sendMessage(message);
                        }
                    } else if (frame.substring(0, 2).equals("31")) {
                        pendingCommand = "gettime";
                        if (frame.substring(6, 10).equals("0101")) {
                            Message message = new Message();
                            message.obj = "synctime Error";
                            messageHandler.sendMessage(message);
                        } else {
                            Message message = new Message();
                            message.obj = "synctime OK";
                            messageHandler.sendMessage(message);
                        }
                    } else if (frame.substring(0, 2).equals("5a")) {
                        pendingCommand = "gettime";
                        if (frame.substring(6, 10).equals("0101")) {
                            Message message = new Message();
                            message.obj = "cleartime Error";
                            messageHandler.sendMessage(message);
                        } else {
                            Message message = new Message();
                            message.obj = "cleartime OK";
                            messageHandler.sendMessage(message);
                        }
                    } else if (frame.substring(0, 2).equals("54")) {
                        if (frame.substring(6, 10).equals("0101")) {
                            Message message = new Message();
                            message.obj = "Error";
                            messageHandler.sendMessage(message);
                        } else {
                            Gson gson = new Gson();
                            deviceData = (JSON6400) gson.fromJson(device.JsonData, new TypeToken<JSON6400>() {}.getType());
                            // The remaining time is read from characters 24–32 when the stored
                            // status is "1" and from 32–40 when it is "0". Parse errors and a null
                            // status are swallowed, so the update and "getTimer OK" still happen.
                            try {
                                if (deviceData.status.equals("1")) {
                                    deviceData.runleft = "" + Integer.valueOf(Aes.tz16(frame.substring(24, 32)), 16);
                                }
                                if (deviceData.status.equals("0")) {
                                    deviceData.runleft = "" + Integer.valueOf(Aes.tz16(frame.substring(32, 40)), 16);
                                }
                            } catch (Exception unused) {
                            }
                            device.JsonData = gson.toJson(deviceData);
                            DeviceDatabaseHelper.getInstance(context).updateDevice(device);
                            Message message = new Message();
                            message.obj = "getTimer OK";
                            messageHandler.sendMessage(message);
                            // The record request uses sequenceNumber plus two, because the 54
                            // request that produced this reply already used plus one.
                            // pendingCommand is not reset here.
                            if (recordCount > 0) {
                                SystemClock.sleep(200);
                                bluetoothService.writeCommandRaw(commandCharacteristic, device.TransKey, "1A", Aes.tz16(Aes.zhto16(sequenceNumber + 2, 2)));
                            }
                        }
                    } else if (frame.substring(0, 2).equals("1a")) {
                        // On success, lastRecord is set before the message is queued, so the
                        // listener sees the frame when "RECORD OK" arrives.
                        if (!frame.substring(6, 8).equals("01")) {
                            Message message = new Message();
                            message.obj = "RECORD OK";
                            lastRecord = frame;
                            messageHandler.sendMessage(message);
                        } else {
                            Message message = new Message();
                            message.obj = "RECORD error";
                            lastRecord = "";
                            messageHandler.sendMessage(message);
                        }
                    } else if (frame.substring(0, 2).equals("40")) {
                        pendingCommand = "gettime";
                        if (frame.substring(6, 10).equals("0101")) {
                            Message message = new Message();
                            message.obj = "Error";
                            messageHandler.sendMessage(message);
                        } else {
                            Message message = new Message();
                            message.obj = "OAD OK";
                            messageHandler.sendMessage(message);
                        }
                    } else if (frame.substring(0, 2).equals("00")) {
                        // Resets pendingCommand to "gettime", writes a 1C request and restarts the
                        // poll before this frame is evaluated.
                        requestGetTime();
                        // The status normally comes from characters 28–30; when characters 6–8 are
                        // "01", characters 8–10 are used instead.
                        String status = "" + Integer.parseInt(frame.replace(" ", "").substring(28, 30), 16);
                        if (frame.substring(6, 8).equals("01")) {
                            status = "" + Integer.parseInt(frame.substring(8, 10), 16);
                        }
                        Log.i("up", status);
                        Gson gson = new Gson();
                        deviceData = (JSON6400) gson.fromJson(device.JsonData, new TypeToken<JSON6400>() {}.getType());
                        deviceData.status = status;
                        // The switch is complete when the status is the one the last direction
                        // sent leads to: 0 (running) after 50, 1 (stopped) after 51. Otherwise that
                        // direction is reported as not reached. With an empty lastKzState, nothing
                        // is reported.
                        if (status.equals("1".equals(lastKzState) ? "0" : "1")) {
                            // For example, lastKzState "0" (51 was sent) makes the expected status
                            // "1"; status "1" then reports "Close", and status "0" reports "Not
                            // Close".
                            if ("0".equals(lastKzState)) {
                                Message message = new Message();
                                message.obj = "Close";
                                messageHandler.sendMessage(message);
                            }
                            if ("1".equals(lastKzState)) {
                                Message message = new Message();
                                message.obj = "Open";
                                messageHandler.sendMessage(message);
                            }
                        } else {
                            if ("0".equals(lastKzState)) {
                                Message message = new Message();
                                message.obj = "Not Close";
                                messageHandler.sendMessage(message);
                            }
                            if ("1".equals(lastKzState)) {
                                Message message = new Message();
                                message.obj = "Not Open";
                                messageHandler.sendMessage(message);
                            }
                        }
                        device.JsonData = gson.toJson(deviceData);
                        DeviceDatabaseHelper.getInstance(context).updateDevice(device);
                    }
                }
            } catch (Exception e) {
                // Any parse failure above only drops the frame; the action checks below still run.
                Log.e("Exception", e.toString());
            }
            // These action strings must match those registered in createGattIntentFilter.
            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                Log.e("my", "==================BluetoothLeService.ACTION_GATT_CONNECTED=======================");
            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                // A disconnect that follows connect but not disconnect/stop is answered with an
                // immediate reconnect. Polling stays stopped until requestPoll or requestGetTime
                // runs, while the listener still gets "connect OFF".
                if (connectRequested) {
                    bluetoothService.connect(Aes.mac(device.MAC));
                    stopped = true;
                    pollHandler.removeCallbacks(pollRunnable);
                }
                Message message = new Message();
                message.obj = "connect OFF";
                messageHandler.sendMessage(message);
                connected = false;
                Log.e("my", "==================BluetoothLeService.ACTION_GATT_DISCONNECTED=======================");
            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                Log.e("my", "==================BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED=======================");
                findCharacteristics(bluetoothService.getServices());
                // If no device-name characteristic was found, the link is reconnected instead of
                // reading; finding fff2 already enabled its notifications during
                // findCharacteristics.
                if (deviceNameCharacteristic != null) {
                    bluetoothService.readCharacteristic(deviceNameCharacteristic);
                } else {
                    bluetoothService.connect(Aes.mac(device.MAC));
                }
            } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                Log.e("my", "BluetoothLeService.EXTRA_DATA=" + intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA"));
            }
        }
    };
    /**
     * Set by requestPoll so that the first scheduled poll after it runs after 1 s instead of 15 s.
     */
    private boolean immediateRetry = false;
    /**
     * Receives each message string on messageHandler's thread; messages sent while it is null are
     * dropped.
     */
    public BleCallbacks.OnMessageListener listener;
    /**
     * Each empty message 0 schedules one more pollRunnable run: after requestPoll the sequence is
     * 1C at once, again after 1 s, then every 15 s. Because pollRunnable posts message 0 again,
     * the chain continues until stopped is set.
     */
    Handler pollHandler = new Handler() {
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (immediateRetry) {
                pollHandler.postDelayed(pollRunnable, 1000);
                immediateRetry = false;
            } else {
                pollHandler.postDelayed(pollRunnable, 15000);
            }
        }
    };
    // Requests a status frame and schedules the next poll
    Runnable pollRunnable = new Runnable() {
        public void run() {
            if (!stopped) {
                // Polls with command 1C only; the pending command goes out when its 1c reply
                // arrives.
                bluetoothService.writeCommand1C(commandCharacteristic, device.TransKey);
                pollHandler.sendEmptyMessage(0);
            }
        }
    };
    /**
     * Moves the outcome strings posted from the receiver and the methods onto this handler's
     * thread; every message sent in this class carries a String in obj.
     */
    Handler messageHandler = new Handler() {
        public void handleMessage(Message message) {
            super.handleMessage(message);

            if (listener != null) {
                listener.onMessage(message.obj.toString());
                Log.e("isback", "true");
            }
        }
    };
    private Context appContext;

    /**
     * Only stores the context; start must be called before connect so that the receiver and the
     * service exist.
     */
    public BluetoothController(Context context) {
        appContext = context;
    }

    /**
     * Matches characteristics by their full UUID strings; later matches overwrite earlier ones,
     * and fields not found keep their values from a previous discovery. A null list changes
     * nothing.
     */
    private void findCharacteristics(List<BluetoothGattService> list) {
        if (list != null) {
            for (BluetoothGattService bluetoothGattService : list) {
                for (BluetoothGattCharacteristic bluetoothGattCharacteristic : bluetoothGattService.getCharacteristics()) {
                    if (bluetoothGattCharacteristic.getUuid().toString().equals("00002a00-0000-1000-8000-00805f9b34fb")) {
                        deviceNameCharacteristic = bluetoothGattCharacteristic;
                    }
                    if (bluetoothGattCharacteristic.getUuid().toString().equals("0000fff2-0000-1000-8000-00805f9b34fb")) {
                        notifyCharacteristic = bluetoothGattCharacteristic;
                        // Notifications are enabled as soon as fff2 is found; the resulting
                        // descriptor write is what the descriptor callback in serviceConnection
                        // reacts to.
                        bluetoothService.setNotificationEnabled(notifyCharacteristic, true);
                    }
                    if (bluetoothGattCharacteristic.getUuid().toString().equals("0000fff3-0000-1000-8000-00805f9b34fb")) {
                        writeCharacteristic = bluetoothGattCharacteristic;
                    }
                    if (bluetoothGattCharacteristic.getUuid().toString().equals("0000fff4-0000-1000-8000-00805f9b34fb")) {
                        indicateCharacteristic = bluetoothGattCharacteristic;
                    }
                    if (bluetoothGattCharacteristic.getUuid().toString().equals("0000fff1-0000-1000-8000-00805f9b34fb")) {
                        commandCharacteristic = bluetoothGattCharacteristic;
                    }
                }
            }
        }
    }

    /**
     * Registers the four service action strings that gattReceiver compares against.
     */
    private static IntentFilter createGattIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        return intentFilter;
    }

    /**
     * Restarts polling at once: pending callbacks and messages are removed first, so only one poll
     * chain exists, then a 1C request is written and the 1 s retry is armed.
     */
    public void requestPoll() {
        stopped = false;
        immediateRetry = true;
        pollHandler.removeCallbacks(pollRunnable);
        pollHandler.removeMessages(0);
        bluetoothService.writeCommand1C(commandCharacteristic, device.TransKey);
        pollHandler.sendEmptyMessage(0);
    }

    public void setListener(BleCallbacks.OnMessageListener onMessageListener) {
        listener = onMessageListener;
    }

    /**
     * Marks the connection as wanted so that drops reconnect, keeps the device whose TransKey and
     * MAC later calls use, and parses its stored JSON into deviceData.
     */
    public void connect(device device) {
        connectRequested = true;
        this.device = device;
        deviceData = new Gson().fromJson(this.device.JsonData, new TypeToken<JSON6400>() {}.getType());
        bluetoothService.connect(Aes.mac(device.MAC));
    }

    /**
     * The switch direction is chosen only after the 1c reply, from the status the device then
     * reports.
     */
    public void sendSwitchCommand() {
        pendingCommand = "kz";
        Log.e("order", "kz");
        requestPoll();
    }

    public void sendAgainCommand() {
        pendingCommand = "again";
        requestPoll();
    }

    /**
     * Sends pendingSetTimeData, so the caller sets it first; updateSyncTimestamp also refreshes
     * syncTimeValue.
     */
    public void requestSetTimeNew() {
        pendingCommand = "settime_new";
        updateSyncTimestamp();
        requestPoll();
    }

    public void requestClearTime() {
        pendingCommand = "cleartime";
        requestPoll();
    }

    /**
     * Refreshes syncTimeValue before polling, so the 31 command carries the time at which this
     * call was made; it runs automatically on every completed connection.
     */
    public void requestSyncTime() {
        pendingCommand = "synctime";
        updateSyncTimestamp();
        requestPoll();
    }

    /**
     * Unlike requestPoll, it neither arms the 1 s retry nor removes a queued message 0, so the
     * next poll falls 15 s later.
     */
    public void requestGetTime() {
        pendingCommand = "gettime";
        stopped = false;
        pollHandler.removeCallbacks(pollRunnable);
        bluetoothService.writeCommand1C(commandCharacteristic, device.TransKey);
        pollHandler.sendEmptyMessage(0);
    }

    /**
     * connectRequested is cleared first, so the disconnect broadcast that follows does not
     * reconnect; the listener may get "connect OFF" from here and again from the receiver.
     */
    public void disconnect() {
        connectRequested = false;
        connected = false;
        stopped = true;
        pollHandler.removeCallbacks(pollRunnable);
        try {
            bluetoothService.disconnect();
            Message message = new Message();
            message.obj = "connect OFF";
            messageHandler.sendMessage(message);
        } catch (Exception unused) {
        }
    }

    /**
     * Registers the receiver and binds the service; onServiceConnected runs later, so
     * bluetoothService is null until then. Exceptions are swallowed.
     */
    public void start() {
        try {
            // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts
            // from other apps do not reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                appContext.registerReceiver(gattReceiver, createGattIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            } else {
                appContext.registerReceiver(gattReceiver, createGattIntentFilter());
            }
            Intent intent = new Intent(appContext, BluetoothLeService.class);
            // BIND_AUTO_CREATE creates the service if it is not running yet.
            appContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            Log.e("isbind", "true");
        } catch (Exception unused) {
        }
    }

    /**
     * Split into two try blocks so that the callback is cleared and the service unbound even when
     * unregistering or disconnecting throws, for example when start never registered the receiver.
     */
    public void stop() {
        try {
            serviceBound = false;
            connectRequested = false;
            connected = false;
            stopped = true;
            appContext.unregisterReceiver(gattReceiver);
            pollHandler.removeCallbacks(pollRunnable);
            bluetoothService.disconnect();
        } catch (Exception unused) {
        }
        try {
            if (bluetoothService != null) bluetoothService.setDataCallback(null);
            appContext.unbindService(serviceConnection);
            Log.e("isbind", "false");
        } catch (Exception unused) {
        }
    }

    // Seconds elapsed since 2000-01-01 00:00 on the phone's wall clock, encoded for the device
    public void updateSyncTimestamp() {
        // The result in milliseconds is divided by 1000 before encoding: 86,400,000 ms gives 86400
        // seconds, which Aes.zhto16 with 4 and Aes.tz16 turn into syncTimeValue.
        long timeInMillis = Aes.wallMillisSince2000();
        new SimpleDateFormat("yyyy-MM-dd hh-mm-ss").format(new Date(timeInMillis));
        syncTimeValue = Aes.tz16(Aes.zhto16(timeInMillis / 1000, 4));
    }
}
