/*
 * Drives one Bluetooth LE plant-control device through a bound BluetoothService. It binds the
 * service, connects by MAC, enables notifications on characteristic fff2, and writes encrypted
 * 40-hex-character command frames to fff1. Each request stores a command name in pendingCommand
 * and sends a heartbeat, and the heartbeat repeats every 300 ms until the device's 1c reply
 * arrives. That reply refreshes the sequence number, timestamp and status fields, and then the
 * stored command is sent using the sequence number plus one. Other reply codes become listener
 * callbacks, a 4-second status poll runs while notifications are enabled, and release() stops the
 * timers so late events do nothing.
 */
package com.minotia.Intelligentplant.ui.sc910.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.clj.fastble.data.ScanResult;
import com.clj.fastble.exception.BleException;
import com.minotia.Intelligentplant.community.config.MyApplication;
import com.minotia.Intelligentplant.community.gateWay.ble.BluetoothService;
import com.minotia.Intelligentplant.database.DeviceDatabaseHelper;
import com.minotia.Intelligentplant.domain.Aes;
import com.minotia.Intelligentplant.domain.device;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Holds the state of one connection: the device record with its transport key, the last sequence
 * number and timestamp the device reported, and the decoded status strings that callers can read
 * after a status reply. An instance cannot be reused after release(), because nothing shown resets
 * closed.
 */
public class DeviceController {
    private Context context;                                                  // 上下文
    private BluetoothService bluetoothService;                                // 蓝牙服务
    /**
     * Set by initDevice from a MAC lookup. Its TransKey is the key for every encrypt16 and
     * decrypt16 call, so if the lookup fails it stays null and every later frame build throws
     * inside its own try block.
     */
    public device deviceInfo;                                                 // 设备实例
    /**
     * Stored after passing through Aes.mac and used for every connectByMac call, while initDevice
     * looks up deviceInfo with the unconverted argument.
     */
    private String macAddress = "";                                           // mac地址
    /**
     * Milliseconds passed to connectByMac on each connect attempt.
     */
    private int timeout = 5000;                                               // 蓝牙超时时间
    /**
     * Refreshed from each heartbeat reply. Outgoing commands send this value plus one and never
     * write it back, so the next heartbeat reply supplies the next base.
     */
    private Integer sequenceNumber = 0x0000;                                  // 序列码
    /**
     * Parsed from each heartbeat reply and saved into deviceInfo; no frame here is built from it.
     */
    private Integer timeStamp = 0x0000;                                  // 时间戳
    /**
     * Name of the command to run when the next heartbeat reply arrives. The request methods set
     * it, the 1c branch of handleNotify matches it, and that branch then resets it to the empty
     * string, which matches no branch.
     */
    private String pendingCommand = "";                                    // 待执行的命令
    private Integer reserved = 0x00;                                  // 保留
    /**
     * Appended after the 3108 prefix in sendInitTime; with the 16 zeros of padding the block is 32
     * hex characters only when this holds 8 hex characters.
     */
    private String timeData = "";                                   // 设置时间的数据
    private boolean stopped = false;
    /**
     * Channel byte appended to the two read-timer requests.
     */
    private String channel = "01";                                      // 通道
    /**
     * Timer payloads that callers set before requestWaterTimer or requestLightTimer. The frame
     * builders split the frame text at character 32, so each payload must hold 32 hex characters.
     */
    public String waterTimerData = "";
    public String lightTimerData = "";
    /**
     * Sent after the 8202 prefix in the heat-range frames; with 20 zeros of padding the block is
     * 32 hex characters only when this holds 4 hex characters.
     */
    public String heatRangeData = "";                                 // 加热范围数据值
    /**
     * Set to "1" or "0" just before sendWaterOn or sendWaterOff, so the 00 reply branch knows
     * which success callback to fire. While it is still empty, a 00 reply fires nothing.
     */
    private String waterControlState = "";                                  // 浇水控制关闭还是打开
    /**
     * Only release() sets it. The service connection and the delayed reconnect tasks check it, so
     * events that arrive after release do not reconnect.
     */
    private boolean closed = false;
    private Aes aes = new Aes();                                // AES加密解密工具类
    /**
     * 设备反馈的数据
     */
    public String lightStatus = "";
    public String waterStatus = "";
    public String spareStatus = "";
    public String heatStatus = "";
    /**
     * Low seven bits of the sixteenth plaintext byte of a heartbeat reply, as a decimal string;
     * see parseWorkMode.
     */
    public String workMode = "";
    /**
     * Low two bits of the temperature byte, as a decimal string from "0" to "3".
     */
    public String flag = "";
    /**
     * Upper six bits of the temperature byte divided by ten, so the highest value is 63 / 10 =
     * "6.3".
     */
    public String temperatureValue = "";
    /**
     * Humidity byte divided by ten, for example 0x2D gives "4.5".
     */
    public String humidityValue = "";
    public String level = "";
    public String hostname = "";
    /**
     * Receives every result. Each callback site checks it for null, so clearListener or release
     * silence the callbacks without stopping device traffic.
     */
    private Control910Listener listener = null;

    /**
     * These handlers are built without a Looper argument, so they use the Looper of the thread
     * that constructs this object, and all posted tasks run on that thread.
     */
    private Handler notifyHandler = new Handler();
    /**
     * Status poll: sends a status request and reposts itself every 4 s. handleNotify cancels and
     * reposts it on each notification, so the next poll comes 4 s after the latest notification.
     */
    private Runnable notifyRunnable = new Runnable() {
        @Override
        public void run() {
            // Sets pendingCommand to writeNotify, which replaces any user command still waiting
            // for its heartbeat reply.
            requestNotify();
            // This repost keeps polling alive when no reply comes; a reply cancels it and
            // schedules a fresh 4 s delay.
            notifyHandler.postDelayed(this, 4000);
        }
    };

    private Handler heartbeatHandler = new Handler();
    /**
     * Calls sendHeartbeat, which posts this runnable again after 300 ms, so heartbeats repeat
     * until a 1c reply or release() removes it.
     */
    private Runnable heartbeatRunnable = new Runnable() {
        @Override
        public void run() {
            sendHeartbeat();
        }
    };
    /**
     * Used only for the delayed reconnect and enable-notify tasks in gattCallback; release() does
     * not clear it.
     */
    private Handler reconnectHandler = new Handler();

    /**
     * Only looks up the device here; the caller must still call bindService or reconnect to start
     * connecting.
     */
    public DeviceController(Context context, String mac) {
        this.context = context;
        this.initDevice(mac);
    }

    /**
     * Writes through Log.e under one fixed tag, so debug lines appear at error priority.
     */
    public static void logDebug(String message) {
        Log.e("调试日志", message);
    }

    // 取第16个字节的低7位作为工作模式
    private String parseWorkMode(String hexData) {
        // Spaces are removed so that byte n of the plaintext sits at characters 2n to 2n+2.
        String clearData = hexData.replace(" ", "");
        // Characters 30 to 32 hold byte 15, the sixteenth byte.
        String modeValue = clearData.substring(30, 32);
        int modeInt = Integer.valueOf(modeValue, 0x10);

        String fullBinary = Aes.zh10to2(modeInt, 1);
        // Replacing the first bit with 0 keeps the low seven bits. For bits 10001010 this gives
        // 00001010, which is returned as "10". The substring needs at least 8 characters from
        // zh10to2.
        String modeBinary = "0" + fullBinary.substring(1, 8);
        Integer modeDecimal = Integer.valueOf(modeBinary, 2);

        return modeDecimal.toString();
    }

    /**
     * Heat-range frame: the sequence field, 8202, a 4-character param and 20 zeros make the
     * 32-character block given to encrypt16, and 8 plain zeros follow it.
     */
    private void sendHeatRangeStart(String param) {
        try {
            String decrypted = "";
            // Uses the last sequence number the device reported plus one. For example, a heartbeat
            // reply carrying 5 makes this frame carry 6.
            int seq = sequenceNumber.intValue() + 1;


            // The padding lengths add up to 32 characters only when Aes.tz16(Aes.zhto16(seq, 2))
            // yields 4 characters.
            decrypted = Aes.tz16(Aes.zhto16(seq, 2)) + "8202" + param;


            decrypted += "00000000000000000000";

            String encrypted = "";
            encrypted = Aes.encrypt16(deviceInfo.TransKey, decrypted);
            // The encrypted block plus 8 unencrypted characters mirrors handleNotify, which
            // decrypts only the first 32 characters and appends characters 32 to 40 unchanged.
            String result = encrypted + "00000000";

            // Commands go to characteristic fff1 of service fff0, while notifications arrive on
            // fff2 of the same service.
            bluetoothService.writeData("0000fff0-0000-1000-8000-00805f9b34fb",
                    "0000fff1-0000-1000-8000-00805f9b34fb", result);
        } catch (Exception e) {
            // Any failure here, including a null deviceInfo or bluetoothService, is only printed;
            // no listener callback reports it.
            e.printStackTrace();
        }
    }

    /**
     * Called from the setHeatRangeStop branch of handleNotify. Its reply comes back through the 82
     * branch as onSetHeatRangeSucceeded or onSetHeatRangeFailed.
     */
    private void sendHeatRangeStop(String param) {
        try {
            String decrypted = "";
            int seq = sequenceNumber.intValue() + 1;


            decrypted = Aes.tz16(Aes.zhto16(seq, 2)) + "8202" + param;


            decrypted += "00000000000000000000";

            String encrypted = "";
            encrypted = Aes.encrypt16(deviceInfo.TransKey, decrypted);
            String result = encrypted + "00000000";

            bluetoothService.writeData("0000fff0-0000-1000-8000-00805f9b34fb",
                    "0000fff1-0000-1000-8000-00805f9b34fb", result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Read request with code 83 and 26 zeros of padding. The 83 reply branch reports only success
     * or failure and passes no reply data on.
     */
    private void sendReadHeatRange() {
        try {
            String decrypted = "";
            int seq = sequenceNumber.intValue() + 1;


            decrypted = Aes.tz16(Aes.zhto16(seq, 2)) + "83";


            decrypted += "00000000000000000000000000";

            String encrypted = "";
            encrypted = Aes.encrypt16(deviceInfo.TransKey, decrypted);
            String result = encrypted + "00000000";

            bluetoothService.writeData("0000fff0-0000-1000-8000-00805f9b34fb",
                    "0000fff1-0000-1000-8000-00805f9b34fb", result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * BIND_AUTO_CREATE creates the service if needed; the connect itself starts in
     * serviceConnection.onServiceConnected.
     */
    public void bindService() {
        Intent gattIntent = new Intent(context, BluetoothService.class);
        context.bindService(gattIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Decrypts one notification with the device key and branches on its first byte. A 1c heartbeat
     * reply refreshes state and sends the pending command, and other codes become listener
     * callbacks. Once spaces are removed the data must have at least 40 hex characters, otherwise
     * substring throws and the exception propagates to notifyCallback.
     */
    public void handleNotify(BluetoothGattCharacteristic characteristic) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Cancels the scheduled poll so the 4 s countdown restarts from this notification. If any
        // later line throws, the repost at the end is skipped, and only a later onNotify(true)
        // schedules polling again.
        notifyHandler.removeCallbacks(notifyRunnable);

        String notifyData = String.valueOf(com.clj.fastble.d.b_2.a(characteristic.getValue()));
        // Only the first 32 characters are decrypted, and characters 32 to 40 are appended as
        // received. This gives a 40-character plaintext in which byte n sits at characters 2n to
        // 2n+2.
        notifyData = Aes.decrypt16(deviceInfo.TransKey, notifyData.toString().replace(" ", "").substring(0, 32)) +
                notifyData.toString().replace(" ", "").substring(32, 40);
        logDebug(this.pendingCommand);
        logDebug("命令：" + notifyData.substring(0, 2));
        logDebug("通知：" + notifyData);
        // Heartbeat replies are not logged with a result byte, because their characters 8 to 10
        // belong to the timestamp.
        if (!notifyData.substring(0, 2).equals("1c")) {
            logDebug("结果：" + notifyData.substring(8, 10));
        }
        // 1c心跳的应答
        if (notifyData.substring(0, 2).equals("1c")) {
            this.heartbeatHandler.removeCallbacks(heartbeatRunnable);     // 心跳应答的时候，取消心跳的重复发起
            // The timestamp occupies characters 8 to 16 and the sequence number characters 16 to
            // 20; both pass through Aes.tz16 before being read as hex.
            timeStamp = Integer.parseInt(Aes.tz16(notifyData.replace(" ", "").substring(8, 16)), 0x10);
            sequenceNumber = Integer.parseInt(Aes.tz16(notifyData.replace(" ", "").substring(16, 20)), 0x10);
            // Device type and the two version bytes are stored as decimal strings, so byte 0a
            // becomes "10".
            String DeviceType = "" + Integer.parseInt(notifyData.replace(" ", "").substring(20, 22), 0x10);
            String MainVersion = "" + Integer.parseInt(notifyData.substring(22, 24), 0x10);
            String SubVersion = "" + Integer.parseInt(notifyData.substring(24, 26), 0x10);
            String Mode = notifyData.replace(" ", "").substring(26, 28);
            String isOn = notifyData.replace(" ", "").substring(28, 30);
            String tempHumi = notifyData.replace(" ", "").substring(34, 38);
            String lvl = notifyData.replace(" ", "").substring(38, 40);
            // Bit string of the byte at characters 34 to 36. Its upper six bits give
            // temperatureValue and its lower two bits give flag.
            String tempBinary = Aes.zh10to2(Integer.parseInt(tempHumi.substring(0, 2), 0x10), 1);
            // Read from characters 32 to 34, which lie in the unencrypted tail. A nonzero count
            // makes a status poll go on to a history read.
            int historyCount = Integer.parseInt(notifyData.replace(" ", "").substring(32, 34), 0x10);
            deviceInfo.DeviceType = DeviceType;
            deviceInfo.MainVersion = MainVersion;
            deviceInfo.secseqNum = sequenceNumber.toString();
            deviceInfo.SubVersion = SubVersion;
            deviceInfo.TimeStamp = timeStamp.toString();
            // Each heartbeat reply persists the refreshed type, versions, sequence number and
            // timestamp.
            DeviceDatabaseHelper.getInstance(context).updateDevice(deviceInfo);

            // The status byte is split into four 2-bit fields: characters 0-2 heat, 2-4 spare, 4-6
            // light, 6-8 water. For example, 0x41 = 01000001 gives heat 1, spare 0, light 0 and
            // water 1.
            this.lightStatus = "" + Integer.valueOf(Aes.zh10to2(Integer.parseInt(isOn, 0x10), 1).substring(4, 6), 2);
            this.waterStatus = "" + Integer.valueOf(Aes.zh10to2(Integer.parseInt(isOn, 0x10), 1).substring(6, 8), 2);
            this.spareStatus = "" + Integer.valueOf(Aes.zh10to2(Integer.parseInt(isOn, 0x10), 1).substring(2, 4), 2);
            this.heatStatus = "" + Integer.valueOf(Aes.zh10to2(Integer.parseInt(isOn, 0x10), 1).substring(0, 2), 2);
            this.workMode = parseWorkMode(notifyData);
            // For a temperature byte of 0xC9 = 11001001, the upper bits 110010 = 50 give "5.0" and
            // the lower bits 01 give flag "1".
            this.flag = "" + Integer.parseInt(tempBinary.substring(6, 8), 2);
            this.temperatureValue = "" + Integer.parseInt(tempBinary.substring(0, 6), 2) / (double) 10;
            this.humidityValue = "" + Integer.parseInt(tempHumi.substring(2, 4), 0x10) / (double) 10;
            // level is the first element returned by Aes.zh16 for the level byte, cast to int.
            this.level = "" + (int) Aes.zh16(lvl)[0];

            // When the fourth bit of the mode byte is set, the pending command is skipped and
            // onControlFailed fires. It is still cleared below, so it is dropped rather than
            // retried.
            if(Aes.zh10to2(Integer.parseInt(Mode, 0x10), 1).substring(3, 4).equals("1")) {
                // 模式标志位为1时，不执行待执行的命令
                if (this.listener != null) this.listener.onControlFailed();
            }else if (this.pendingCommand.equals("writeNotify")) {
                // pendingCommand is cleared once this heartbeat reply has been handled, so a later
                // heartbeat reply does not run the same command again.
                if (this.listener != null) this.listener.onStatusReceived();
                // Only a status poll whose reply reports stored records goes on to a history
                // request. The name set here is cleared at the end of this branch like any other.
                if (historyCount > 0) {
                    this.pendingCommand = "writeReadHistory";
                    sendReadHistory();
                }
            } else if (this.pendingCommand.equals("initTime")) {
                sendInitTime();
            } else if (this.pendingCommand.equals("controlWater")) {
                // The water command is chosen from waterStatus, which this reply's status byte has
                // just overwritten. waterControlState records the choice for the 00 reply branch.
                if (this.waterStatus.equals("1")) {
                    this.waterControlState = "1";
                    sendWaterOn();
                } else {
                    this.waterControlState = "0";
                    sendWaterOff();
                }
            } else if (this.pendingCommand.equals("setWaterTimer")) {
                sendWaterTimer(this.waterTimerData);
            } else if (this.pendingCommand.equals("readWaterTimer")) {
                sendReadWaterTimer();
            } else if (this.pendingCommand.equals("clearWaterTimer")) {
                sendClearWaterTimer();
            } else if (this.pendingCommand.equals("controlLight")) {
                if (this.lightStatus.equals("1")) {
                    sendLightOn();
                } else {
                    sendLightOff();
                }
            } else if (this.pendingCommand.equals("setLightTimer")) {
                sendLightTimer(this.lightTimerData);
            } else if (this.pendingCommand.equals("readLightTimer")) {
                sendReadLightTimer();
            } else if (this.pendingCommand.equals("clearLightTimer")) {
                sendClearLightTimer();
            } else if (this.pendingCommand.equals("controlHeat")) {
                if ("1".equals(this.heatStatus)) {
                    sendHeatOn();
                } else {
                    sendHeatOff();
                }
            } else if (this.pendingCommand.equals("setHeatRangeStart")) {
                sendHeatRangeStart(this.heatRangeData);
            } else if (this.pendingCommand.equals("setHeatRangeStop")) {
                sendHeatRangeStop(this.heatRangeData);
            } else if (this.pendingCommand.equals("readHeatRange")) {
                sendReadHeatRange();
            }
            // Runs after every 1c reply, including the mode-blocked case and names that match
            // nothing, so each stored command gets at most one attempt.
            this.pendingCommand = "";
        } else if (notifyData.substring(0, 2).equals("00")) {
            // The result byte is normally taken from characters 28 to 30, but when characters 6 to
            // 8 are 01 it comes from characters 8 to 10. A value of 0 or 1 counts as success; for
            // example, characters 6 to 10 of "0102" give "2", a failure.
            String msg = "" + Integer.parseInt(notifyData.replace(" ", "").substring(28, 30), 0x10);
            if (notifyData.substring(6, 8).equals("01")) {
                msg = "" + Integer.parseInt(notifyData.substring(8, 10), 0x10);
            }
            if ("0".equals(msg) || "1".equals(msg)) {
                if ("0".equals(this.waterControlState) && this.listener != null) this.listener.onWaterOffSucceeded();
                if ("1".equals(this.waterControlState) && this.listener != null) this.listener.onWaterOnSucceeded();
            } else {
                if ("0".equals(this.waterControlState) && this.listener != null) this.listener.onControlFailed();
                if ("1".equals(this.waterControlState) && this.listener != null) this.listener.onControlFailed();
            }
        } else if (notifyData.substring(0, 2).equals("1a")) {
            // 读历史数据
            if (notifyData.substring(6, 10).equals("0101")) {
                if (this.listener != null) this.listener.onReadHistoryFailed();
            } else {
                if (this.listener != null) this.listener.onHistoryData(notifyData);
            }
        } else if (notifyData.substring(0, 2).equals("31")) {
            // 设置时间
            if (notifyData.substring(6, 10).equals("0101")) {
                if (this.listener != null) this.listener.onSetTimeFailed();
                this.stopped = false;
            } else {
                if (this.listener != null) this.listener.onSetTimeSucceeded();
            }
        } else if (notifyData.substring(0, 2).equals("80")) {
            // 暖气打开
            if (notifyData.substring(6, 10).equals("0101")) {
                if (this.listener != null) this.listener.onHeatControlFailed();
            } else {
                if (this.listener != null) this.listener.onHeatOnSucceeded();
            }
        } else if (notifyData.substring(0, 2).equals("81")) {
            // 暖气关闭
            if (notifyData.substring(6, 10).equals("0101")) {
                if (this.listener != null) this.listener.onHeatControlFailed();
            } else {
                if (this.listener != null) this.listener.onHeatOffSucceeded();
            }
        } else if (notifyData.substring(0, 2).equals("82")) {
            // 设置加热范围
            if (notifyData.substring(6, 10).equals("0101")) {
                if (this.listener != null) this.listener.onSetHeatRangeFailed();
            } else {
                if (this.listener != null) this.listener.onSetHeatRangeSucceeded();
            }
        } else if (notifyData.substring(0, 2).equals("83")) {
            // 读加热范围
            if (notifyData.substring(6, 10).equals("0101")) {
                if (this.listener != null) this.listener.onReadHeatRangeFailed();
            } else {
                if (this.listener != null) this.listener.onReadHeatRangeSucceeded();
            }
        } else if (notifyData.substring(0, 2).equals("50")) {
            // 浇水继电器打开
            if (notifyData.substring(6, 10).equals("0101")) {
                if (this.listener != null) this.listener.onControlFailed();
            } else {
                if (this.listener != null) this.listener.onWaterOnSucceeded();
            }
        } else if (notifyData.substring(0, 2).equals("51")) {
            // 浇水继电器关闭
            if (notifyData.substring(6, 10).equals("0101")) {
                if (this.listener != null) this.listener.onControlFailed();
            } else {
                if (this.listener != null) this.listener.onWaterOffSucceeded();
            }
        } else if (notifyData.substring(0, 2).equals("58")) {
            // 设置浇水定时器
            if (notifyData.substring(6, 10).equals("0101")) {
                if (this.listener != null) this.listener.onSetWaterTimerFailed();
            } else {
                if (this.listener != null) this.listener.onSetWaterTimerSucceeded();
            }
        } else if (notifyData.substring(0, 2).equals("59")) {
            // 读浇水定时器
            if (!notifyData.substring(2, 8).equals("010110")) {
                if (this.listener != null) this.listener.onReadWaterTimerFailed();
            } else {
                String time = notifyData.substring(8, 40);
                if (this.listener != null) this.listener.onWaterTimerData(time);
            }
        } else if (notifyData.substring(0, 2).equals("5a")) {
            // 清浇水定时器
            if (notifyData.substring(6, 10).equals("0101")) {
                if (this.listener != null) this.listener.onClearWaterTimerFailed();
            } else {
                if (this.listener != null) this.listener.onClearWaterTimerSucceeded();
            }
        } else if (notifyData.substring(0, 2).equals("60")) {
            // 照明继电器打开
            if (notifyData.substring(6, 10).equals("0101")) {
                if (this.listener != null) this.listener.onLightControlFailed();
            } else {
                if (this.listener != null) this.listener.onLightOnSucceeded();
            }
        } else if (notifyData.substring(0, 2).equals("61")) {
            // 照明继电器关闭
            if (notifyData.substring(6, 10).equals("0101")) {
                if (this.listener != null) this.listener.onLightControlFailed();
            } else {
                if (this.listener != null) this.listener.onLightOffSucceeded();
            }
        } else if (notifyData.substring(0, 2).equals("68")) {
            // 设置照明定时器
            if (notifyData.substring(6, 10).equals("0101")) {
                if (this.listener != null) this.listener.onSetLightTimerFailed();
            } else {
                if (this.listener != null) this.listener.onSetLightTimerSucceeded();
            }
        } else if (notifyData.substring(0, 2).equals("69")) {
            // 读照明定时器
            if (!notifyData.substring(2, 8).equals("010110")) {
                if (this.listener != null) this.listener.onReadLightTimerFailed();
            } else {
                String time = notifyData.substring(8, 40);
                if (this.listener != null) this.listener.onLightTimerData(time);
            }
        } else if (notifyData.substring(0, 2).equals("6a")) {
            // 清照明定时器
            if (notifyData.substring(6, 10).equals("0101")) {
                if (this.listener != null) this.listener.onClearLightTimerFailed();
            } else {
                if (this.listener != null) this.listener.onClearLightTimerSucceeded();
            }
        }


        // Reposted with the full 4 s delay, so a steady stream of notifications keeps pushing the
        // next status poll back.
        notifyHandler.postDelayed(notifyRunnable, 4000);
    }

    /**
     * Only one listener is held; setting a new one replaces the previous one.
     */
    public void setListener(Control910Listener listener) {
        this.listener = listener;
    }

    /**
     * Also called by the constructor. A later call changes the MAC used by later connects but does
     * not touch a connection already open. A lookup exception is only logged, which leaves
     * deviceInfo at its previous value (null on first use).
     */
    public void initDevice(String macAddress) {
        this.macAddress = Aes.mac(macAddress);
        try {
            this.deviceInfo = MyApplication.getAppCore().getDeviceByMac(macAddress);
        } catch (Exception e) {
            logDebug(e.toString());
        }

    }

    /**
     * Unbinds only after onServiceConnected has set bluetoothService. If release comes earlier,
     * the closed check in onServiceConnected undoes the binding instead.
     */
    public void unbindService() {
        if (this.bluetoothService == null) {
            return;
        }
        this.context.unbindService(this.serviceConnection);
        this.bluetoothService = null;
    }

    /**
     * closed is set first, so an onServiceConnected or a delayed reconnect task that runs later
     * sees it. Nulling the callback fields does not change the callback objects already handed to
     * the service.
     */
    public void release() {
        this.closed = true;
        this.listener = null;
        this.gattCallback = null;
        this.notifyCallback = null;
        this.writeCallback = null;
        this.notifyHandler.removeCallbacks(this.notifyRunnable);
        this.heartbeatHandler.removeCallbacks(this.heartbeatRunnable);
        if (this.bluetoothService != null) this.unbindService();
    }

    /**
     * param must supply 32 hex characters. Its first 24, behind the sequence field and 6810, form
     * the encrypted block, and its last 8 are sent unencrypted. Shorter input makes substring
     * throw, and the catch only prints it.
     */
    public void sendLightTimer(String param) {
        String decrypted = "";
        int seq = sequenceNumber.intValue() + 1;

        decrypted = Aes.tz16(Aes.zhto16(seq, 2)) + "6810" + param;
        String encrypted = "";
        try {
            encrypted = Aes.encrypt16(deviceInfo.TransKey, decrypted.substring(0, 32));
            String ret = encrypted + decrypted.substring(32, 40);

            bluetoothService.writeData("0000fff0-0000-1000-8000-00805f9b34fb",
                    "0000fff1-0000-1000-8000-00805f9b34fb", ret);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike release, this leaves the connection, the heartbeat and the status poll running.
     */
    public void clearListener() {
        this.listener = null;
    }

    /**
     * Same layout as sendLightTimer with the prefix 5810, so param again needs 32 hex characters.
     */
    public void sendWaterTimer(String param) {
        String decrypted = "";
        int seq = sequenceNumber.intValue() + 1;
        decrypted = Aes.tz16(Aes.zhto16(seq, 2)) + "5810" + param;
        String encrypted = "";
        try {
            encrypted = Aes.encrypt16(deviceInfo.TransKey, decrypted.substring(0, 32));
            String ret = encrypted + decrypted.substring(32, 40);

            bluetoothService.writeData("0000fff0-0000-1000-8000-00805f9b34fb",
                    "0000fff1-0000-1000-8000-00805f9b34fb", ret);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without a bound service this binds, and onServiceConnected then connects; with one, it
     * connects by MAC directly.
     */
    public void reconnect() {
        if (this.bluetoothService == null) {
            /**
             * 服务没有绑定，完整的进行绑定和连接的过程
             */
            this.bindService();
            return;
        }
        this.bluetoothService.connectByMac(this.macAddress, this.timeout);
    }

    /**
     * Sends a fixed plaintext with no sequence field, so it works before any sequence number is
     * known.
     */
    public void sendHeartbeat() {
        try {
            String decrypted = "";
            decrypted = "00001C00000000000000000000000000";
            String encrypted = "";
            encrypted = Aes.encrypt16(deviceInfo.TransKey, decrypted);
            String result = encrypted + "00000000";

            bluetoothService.writeData("0000fff0-0000-1000-8000-00805f9b34fb",
                    "0000fff1-0000-1000-8000-00805f9b34fb", result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        /**
         * 心跳也需要延时发送
         */
        heartbeatHandler.removeCallbacks(heartbeatRunnable);
        heartbeatHandler.postDelayed(heartbeatRunnable, 300);
    }

    /**
     * 下面是向设备发出请求，发出请求的时候同时也要发送一次心跳
     */
    public void requestNotify() {
        // Only one command can wait. A second request made before the heartbeat reply replaces the
        // first one.
        this.pendingCommand = "writeNotify";
        sendHeartbeat();
    }

    public void requestLightControl() {
        this.pendingCommand = "controlLight";
        sendHeartbeat();
    }

    public void requestWaterControl() {
        this.pendingCommand = "controlWater";
        sendHeartbeat();
    }

    public void requestWaterTimer() {
        this.pendingCommand = "setWaterTimer";
        sendHeartbeat();
    }

    public void requestLightTimer() {
        this.pendingCommand = "setLightTimer";
        sendHeartbeat();
    }

    public void requestReadLightTimer() {
        this.pendingCommand = "readLightTimer";
        sendHeartbeat();
    }

    public void requestReadWaterTimer() {
        this.pendingCommand = "readWaterTimer";
        sendHeartbeat();
    }

    /**
     * Block layout: the sequence field, 5901, the 2-character channel and 22 zeros, which add up
     * to 32 characters.
     */
    public void sendReadWaterTimer() {
        try {
            String decrypted = "";
            int seq = sequenceNumber.intValue() + 1;
            decrypted = Aes.tz16(Aes.zhto16(seq, 2)) + "5901" + channel;

            decrypted += "0000000000000000000000";
            String encrypted = "";
            encrypted = Aes.encrypt16(deviceInfo.TransKey, decrypted);
            String result = encrypted + "00000000";

            bluetoothService.writeData("0000fff0-0000-1000-8000-00805f9b34fb",
                    "0000fff1-0000-1000-8000-00805f9b34fb", result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendReadLightTimer() {
        try {
            String decrypted = "";
            int seq = sequenceNumber.intValue() + 1;
            decrypted = Aes.tz16(Aes.zhto16(seq, 2)) + "6901" + channel;

            decrypted += "0000000000000000000000";
            String encrypted = "";
            encrypted = Aes.encrypt16(deviceInfo.TransKey, decrypted);
            String result = encrypted + "00000000";

            bluetoothService.writeData("0000fff0-0000-1000-8000-00805f9b34fb",
                    "0000fff1-0000-1000-8000-00805f9b34fb", result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clear commands send only their code byte followed by 26 zeros.
     */
    public void sendClearLightTimer() {
        try {
            String decrypted = "";
            int seq = sequenceNumber.intValue() + 1;
            decrypted = Aes.tz16(Aes.zhto16(seq, 2)) + "6A";

            decrypted += "00000000000000000000000000";
            String encrypted = "";
            encrypted = Aes.encrypt16(deviceInfo.TransKey, decrypted);
            String result = encrypted + "00000000";

            bluetoothService.writeData("0000fff0-0000-1000-8000-00805f9b34fb",
                    "0000fff1-0000-1000-8000-00805f9b34fb", result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendClearWaterTimer() {
        try {
            String decrypted = "";
            int seq = sequenceNumber.intValue() + 1;
            decrypted = Aes.tz16(Aes.zhto16(seq, 2)) + "5A";

            decrypted += "00000000000000000000000000";
            String encrypted = "";
            encrypted = Aes.encrypt16(deviceInfo.TransKey, decrypted);
            String result = encrypted + "00000000";

            bluetoothService.writeData("0000fff0-0000-1000-8000-00805f9b34fb",
                    "0000fff1-0000-1000-8000-00805f9b34fb", result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The on commands for light, water and heat share one payload after their code, while the off
     * commands send their code followed by zeros.
     */
    public void sendLightOn() {
        try {
            String decrypted = "";
            int seq = sequenceNumber.intValue() + 1;
            decrypted = Aes.tz16(Aes.zhto16(seq, 2)) + "6004";

            decrypted += "111100000000000000000000";
            String encrypted = "";
            encrypted = Aes.encrypt16(deviceInfo.TransKey, decrypted);
            String result = encrypted + "00000000";

            bluetoothService.writeData("0000fff0-0000-1000-8000-00805f9b34fb",
                    "0000fff1-0000-1000-8000-00805f9b34fb", result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendLightOff() {
        try {
            String decrypted = "";
            int seq = sequenceNumber.intValue() + 1;
            decrypted = Aes.tz16(Aes.zhto16(seq, 2)) + "61";

            decrypted += "00000000000000000000000000";
            String encrypted = "";
            encrypted = Aes.encrypt16(deviceInfo.TransKey, decrypted);
            String result = encrypted + "00000000";

            bluetoothService.writeData("0000fff0-0000-1000-8000-00805f9b34fb",
                    "0000fff1-0000-1000-8000-00805f9b34fb", result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendWaterOn() {
        try {
            String decrypted = "";
            int seq = sequenceNumber.intValue() + 1;
            decrypted = Aes.tz16(Aes.zhto16(seq, 2)) + "5004";

            decrypted += "111100000000000000000000";
            String encrypted = "";
            encrypted = Aes.encrypt16(deviceInfo.TransKey, decrypted);
            String result = encrypted + "00000000";

            bluetoothService.writeData("0000fff0-0000-1000-8000-00805f9b34fb",
                    "0000fff1-0000-1000-8000-00805f9b34fb", result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendWaterOff() {
        try {
            String decrypted = "";
            int seq = sequenceNumber.intValue() + 1;
            decrypted = Aes.tz16(Aes.zhto16(seq, 2)) + "51";

            decrypted += "00000000000000000000000000";
            String encrypted = "";
            encrypted = Aes.encrypt16(deviceInfo.TransKey, decrypted);
            String result = encrypted + "00000000";

            bluetoothService.writeData("0000fff0-0000-1000-8000-00805f9b34fb",
                    "0000fff1-0000-1000-8000-00805f9b34fb", result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the sequence field, 3108 and timeData, padded to 32 characters with 16 zeros.
     */
    public void sendInitTime() {
        try {
            String decrypted = "";
            int seq = sequenceNumber.intValue() + 1;

            decrypted = Aes.tz16(Aes.zhto16(seq, 2)) + "3108" + timeData;

            decrypted += "0000000000000000";
            String encrypted = "";
            encrypted = Aes.encrypt16(deviceInfo.TransKey, decrypted);
            String result = encrypted + "00000000";

            bluetoothService.writeData("0000fff0-0000-1000-8000-00805f9b34fb",
                    "0000fff1-0000-1000-8000-00805f9b34fb", result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sent from handleNotify when a status reply reports stored history. Its reply is handled in
     * the 1a branch.
     */
    public void sendReadHistory() {
        try {
            String decrypted = "";
            int seq = sequenceNumber.intValue() + 1;

            decrypted = Aes.tz16(Aes.zhto16(seq, 2)) + "1A";

            decrypted += "00000000000000000000000000";
            String encrypted = "";
            encrypted = Aes.encrypt16(deviceInfo.TransKey, decrypted);
            String result = encrypted + "00000000";

            bluetoothService.writeData("0000fff0-0000-1000-8000-00805f9b34fb",
                    "0000fff1-0000-1000-8000-00805f9b34fb", result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendHeatOn() {
        try {
            String decrypted = "";
            int seq = sequenceNumber.intValue() + 1;
            decrypted = Aes.tz16(Aes.zhto16(seq, 2)) + "8004";

            decrypted += "111100000000000000000000";
            String encrypted = "";
            encrypted = Aes.encrypt16(deviceInfo.TransKey, decrypted);
            String result = encrypted + "00000000";

            bluetoothService.writeData("0000fff0-0000-1000-8000-00805f9b34fb",
                    "0000fff1-0000-1000-8000-00805f9b34fb", result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendHeatOff() {
        try {
            String decrypted = "";
            int seq = sequenceNumber.intValue() + 1;
            decrypted = Aes.tz16(Aes.zhto16(seq, 2)) + "81";

            decrypted += "00000000000000000000000000";
            String encrypted = "";
            encrypted = Aes.encrypt16(deviceInfo.TransKey, decrypted);
            String result = encrypted + "00000000";

            bluetoothService.writeData("0000fff0-0000-1000-8000-00805f9b34fb",
                    "0000fff1-0000-1000-8000-00805f9b34fb", result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 蓝牙服务连接
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // If release() ran before the bind completed, the binding is undone here instead of
            // connecting.
            if (closed) {
                context.unbindService(this);
                return;
            }
            // The LocalBinder cast works only for a service in this process.
            bluetoothService = ((BluetoothService.LocalBinder) service).getService();
            bluetoothService.setGattCallback(gattCallback);
            bluetoothService.connectByMac(macAddress, timeout);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only drops the reference, so unbindService then returns early and reconnect binds
            // again.
            bluetoothService = null;
        }
    };

    /**
     * Connection events drive setup: service discovery leads to enabling notifications, and a
     * successful enable starts the status poll.
     */
    public BluetoothService.GattCallback gattCallback = new BluetoothService.GattCallback() {
        @Override
        public void onConnected(BluetoothGatt gatt, int status) {
        }

        @Override
        public void onDisconnected(BluetoothGatt gatt, int status) {
        }

        @Override
        public void onConnectFailed(final BluetoothGatt gatt, int status, BleException exception) {
            logDebug("================================断开连接");
            if (DeviceController.this.listener != null) {
                DeviceController.this.listener.onDisconnected();
            }
            // Retries after 100 ms with gatt.connect on the same BluetoothGatt object rather than
            // with a fresh connectByMac call.
            reconnectHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!DeviceController.this.closed) {
                        gatt.connect();
                    }
                }
            }, 100);
        }

        @Override
        public void onServicesDiscovered2(BluetoothGatt gatt, int status) {
            logDebug("================================发现服务");
            if (DeviceController.this.listener != null) {
                DeviceController.this.listener.onConnected();
            }
            // Waits 100 ms after discovery. The callbacks are registered before enableNotify so
            // that its result reaches onNotify.
            reconnectHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!DeviceController.this.closed) {
                        DeviceController.this.bluetoothService.setNotifyCallback(notifyCallback);
                        DeviceController.this.bluetoothService.setWriteCallback(writeCallback);
                        DeviceController.this.bluetoothService.enableNotify("0000fff0-0000-1000-8000-00805f9b34fb", "0000fff2-0000-1000-8000-00805f9b34fb");
                    }
                }
            }, 100);
        }

        @Override
        public void onScanned(ScanResult scanResult) {
            logDebug("================================发现设备");
        }

        @Override
        public void onError(BleException exception) {
            logDebug("================================连接失败");
            logDebug("================================" + exception.toString());
            // Stops BLE activity, then reconnects by MAC after 300 ms unless the controller has
            // been released.
            DeviceController.this.bluetoothService.stopBle();

            reconnectHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!DeviceController.this.closed) {
                        DeviceController.this.bluetoothService.connectByMac(macAddress, timeout);
                    }
                }
            }, 300);
        }
    };

    /**
     * Exceptions from handleNotify, including decrypt failures and short data, are printed here
     * and go no further.
     */
    public BluetoothService.NotifyCallback notifyCallback = new BluetoothService.NotifyCallback() {
        @Override
        public void onCharacteristic(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
            try {
                DeviceController.this.handleNotify(bluetoothGattCharacteristic);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onNotify(boolean ret) {
            if (ret) {
                logDebug("================================设置通知成功");
                // The first poll runs 100 ms after notifications are enabled, and notifyRunnable
                // then reposts itself every 4 s.
                notifyHandler.postDelayed(notifyRunnable, 100);
            } else {
                // A failed enable is retried at once, with no delay or limit.
                DeviceController.this.bluetoothService.enableNotify("0000fff0-0000-1000-8000-00805f9b34fb",
                        "0000fff2-0000-1000-8000-00805f9b34fb");
                logDebug("================================设置通知失败");
            }
        }

        @Override
        public void onError(BleException exception) {

        }
    };

    /**
     * Write results are ignored, so outcomes are known only from notifications.
     */
    public BluetoothService.WriteCallback writeCallback = new BluetoothService.WriteCallback() {
        @Override
        public void onCharacteristic(BluetoothGattCharacteristic bluetoothGattCharacteristic) {

        }

        @Override
        public void onError(BleException exception) {

        }
    };
}
