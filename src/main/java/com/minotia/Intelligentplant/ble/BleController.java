/*
 * Drives one BLE device through a bound BluetoothLeService. open binds the service and registers
 * gattReceiver, connect starts a link, and discoverCharacteristics picks characteristics by UUID
 * and enables notifications; the descriptor callback then marks the link ready. Each start method
 * stores a command name and sends status request 1C. When the decrypted 1C reply arrives,
 * gattReceiver reads the device's sequence number from it and sends the real command with that
 * number plus one. Replies to real commands are matched on their first byte, saved to
 * SharedPreferences where they carry timers or history, and turned into status strings that
 * uiHandler passes to the StatusListener, while heartbeatHandler keeps a five-second 1C loop
 * running.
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
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.minotia.Intelligentplant.community.util.DateTimeUtil;
import com.minotia.Intelligentplant.database.DeviceDatabaseHelper;
import com.minotia.Intelligentplant.domain.Aes;
import com.minotia.Intelligentplant.domain.device;
import com.minotia.Intelligentplant.service.BluetoothLeService;

import java.util.List;

/**
 * Its Handler fields are created with the no-argument constructor, so an instance must be built on
 * a thread that has a Looper, such as the main thread; uiHandler and heartbeatHandler then run
 * their messages on that thread.
 */
public class BleController {

    private Context context;

    /**
     * Sequence number taken from the latest 1C reply; every follow-up command is sent with sNum +
     * 1, so a command only goes out after a fresh 1C reply has set this.
     */
    private Integer sNum = 0;
    /**
     * Device timestamp from the latest 1C reply, copied into device.TimeStamp before the database
     * update.
     */
    private Integer timeStamp = 0;

    /**
     * The context is used for registering gattReceiver, binding the service and opening the
     * SharedPreferences files that hold timers and history.
     */
    public BleController(Context context){
        this.context = context;
    }

    /**
     * Receives every status string that uiHandler delivers, on uiHandler's thread, such as
     * "connect OK", "gettime_OK" or "water Open".
     */
    public interface StatusListener {
        void onMessage(String msg);
    }

    /**
     * Set by connect; its TransKey encrypts and decrypts every frame, and its MAC is used for each
     * connect and reconnect, so it must be set before any command is sent.
     */
    public device device = null;
    public StatusListener listener;
    /**
     * Stays null until onServiceConnected runs after open, so connect and the start methods must
     * wait for that; it is cleared again in onServiceDisconnected.
     */
    public BluetoothLeService bleService;
    /**
     * These characteristics are filled in by discoverCharacteristics; commandCharacteristic
     * carries outgoing commands, and replies are accepted only when their uuid matches
     * writeCharacteristic.
     */
    BluetoothGattCharacteristic readCharacteristic;
    BluetoothGattCharacteristic writeCharacteristic;
    BluetoothGattCharacteristic commandCharacteristic;
    BluetoothGattCharacteristic notifyCharacteristic;
    BluetoothGattCharacteristic deviceNameCharacteristic;
    boolean bindingActive = false;

    /**
     * Selects the follow-up action taken when the next 1C reply arrives; each start method sets
     * it, and heartbeatHandler sets it back to "gettime" once a reply has been handled.
     */
    public String command = "gettime";
    /**
     * Passed as the parameter of commands 59 and 69 when reading water or light timers.
     */
    private String commandParameter = "01";
    private String writeTimerData = "";
    public String bytes = "";
    /**
     * Multiplied by 60 to form the duration sent with the open commands 50, 60, 70 and 80.
     */
    private Integer countNos = 0;

    /**
     * True between open and close; timeoutRunnable only reconnects while it is set.
     */
    public boolean serviceStarted = false;

        // 写入定时器时发送的数据
        public String function0x5A = "";
        /**
         * Payload for command 68, which the cs910WriteLightTimer follow-up sends; it must be
         * filled in before startWriteLightTimer is called.
         */
        public String function0x68 = "";

    /**
     * Binding hands back the local service instance; the descriptor callback it installs is what
     * finally marks the connection usable.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // From here on bleService is non-null, and the start methods and connect may use it.
            bleService = ((BluetoothLeService.LocalBinder) service).getService();

            Message m = new Message();
            m.obj = "bindService OK";
            uiHandler.sendMessage(m);

            // A failed initialize is only logged; setup continues and the later calls still go to
            // the same service.
            if (!bleService.initialize()) {
                Log.e("my", "Unable to initialize Bluetooth");
            }

            bleService.setLocationUpdates(true);

            // Notification setup ends with a descriptor write, so that callback is taken as the
            // point where the link is ready for commands.
            bleService.setDescriptorCallback(new BluetoothLeService.DescriptorCallback() {
                @Override
                public void onDescriptorWritten(BluetoothGatt gatt, BluetoothGattDescriptor descriptor) {
                    // Setting servicesReady lets the heartbeat loop send 1C. Removing
                    // timeoutRunnable stops the one-second reconnect scheduled in
                    // discoverCharacteristics.
                    servicesReady = true;
                    timeoutHandler.removeCallbacks(timeoutRunnable);
                    // stopHeartbeat is cleared only when no heartbeat thread is running, so a loop
                    // that is still running is left to its own stop flag.
                    if (!heartbeatRunning) {
                        stopHeartbeat = false;
                    }
                    connected = true;
                    Message m = new Message();
                    m.obj = "connect OK";
                    uiHandler.sendMessage(m);
                }
            });

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e("my", "onServiceDisconnected");
            bleService = null;
        }
    };

    /**
     * Each broadcast first goes through the reply parser inside the try, then through the action
     * dispatch below; broadcasts without EXTRA_DATA throw inside the try and are dropped by the
     * empty catch, so the dispatch still runs for them.
     */
    private final BroadcastReceiver gattReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            final String action = intent.getAction();

            // Frame text sent by BluetoothLeService; spaces are stripped before slicing, and at
            // least 40 characters are needed, or substring throws and the frame is ignored.
            String rxData = intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");
            try {
                // Only characters 0 to 32 are decrypted with device.TransKey; characters 32 to 40
                // are appended unchanged. The result is sliced as hex below, where characters 0 to
                // 2 give the reply code, compared in lowercase such as "1c" and "5a".
                String eStr = Aes.decrypt16(device.TransKey, rxData.toString().replace(" ", "").substring(0, 32)) + rxData.toString().replace(" ", "").substring(32, 40);
                Log.e("通知数据源   ", eStr);

                Log.e("cmd   ", command);

                // 心跳包(1c)以外的返回才打印命令和结果
                if (!eStr.substring(0, 2).equals("1c")) {
                    Log.e("命令：", eStr.substring(0, 2));
                    Log.e("结果：", eStr.substring(8, 10));
                }

                // Only frames tagged with writeCharacteristic's uuid are parsed, so data from the
                // other characteristics, including the device name read, changes nothing.
                if (("" + writeCharacteristic.getUuid()).equals(intent.getStringExtra("uuid"))) {

                    // A 1C reply is the status frame; it refreshes all status fields and then runs
                    // the follow-up chosen by command.
                    if (eStr.substring(0, 2).equals("1c")) {

                        // Characters 8 to 16 go through Aes.tz16 and are parsed as hex for the
                        // timestamp; characters 16 to 20 go through the same steps for sNum.
                        timeStamp = Integer.parseInt(Aes.tz16(eStr.replace(" ", "").substring(8, 16)), 16);
                        sNum = Integer.parseInt(Aes.tz16(eStr.replace(" ", "").substring(16, 20)), 16);
                        // Device type and main and sub version are single hex bytes at 20, 22 and
                        // 24, so "0a" becomes "10".
                        String DeviceType = "" + Integer.parseInt(eStr.replace(" ", "").substring(20, 22), 16);
                        String MainVersion = "" + Integer.parseInt(eStr.substring(22, 24), 16);
                        String SubVersion = "" + Integer.parseInt(eStr.substring(24, 26), 16);

                        // Layout after the versions: 26 to 28 flag byte, 28 to 30 output byte, 30
                        // to 32 mode byte, 32 to 34 timer count, 34 to 38 two sensor bytes, 38 to
                        // 40 battery byte.
                        String beatPlacef = eStr.replace(" ", "").substring(26, 28);
                        String beatPlacei = eStr.replace(" ", "").substring(28, 30);
                        String timer = eStr.replace(" ", "").substring(34, 38);
                        // 电量
                        String bat = eStr.replace(" ", "").substring(38, 40);
                        // Binary text of the first sensor byte; its first six digits give temp and
                        // its last two give valves0bit1.
                        String cs910BeatPlace = Aes.zh10to2((Integer.parseInt(timer.substring(0, 2), 16)), 1);
                        // Parsed hex; a value above zero makes the gettime follow-up request
                        // history with command 1A.
                        int timersNum = Integer.parseInt(eStr.replace(" ", "").substring(32, 34), 16);

                        device.DeviceType = DeviceType;
                        device.MainVersion = MainVersion;
                        device.secseqNum = sNum.toString();
                        device.SubVersion = SubVersion;
                        device.TimeStamp = timeStamp.toString();

                        // Writes the updated type, versions, sequence number and timestamp into
                        // the device database on each 1C reply.
                        DeviceDatabaseHelper defaultParseDatabaseHelper = DeviceDatabaseHelper.getInstance(receiverContext);
                        defaultParseDatabaseHelper.updateDevice(device);

                        // The output byte's binary text is read in two-digit pairs, each parsed
                        // base 2, so each field is 0 to 3: digits 4 to 6 give RelayFun1_cs910, 6
                        // to 8 valves2_cs910, 2 to 4 valves1_cs910, 0 to 2 valves0_cs910. The
                        // switch follow-ups compare these with "1".
                        RelayFun1_cs910 = "" + Integer.valueOf(Aes.zh10to2(Integer.parseInt(beatPlacei, 16), 1).substring(0 + 4, 2 + 4), 2);
                        valves2_cs910 = "" + Integer.valueOf(Aes.zh10to2(Integer.parseInt(beatPlacei, 16), 1).substring(0 + 6, 2 + 6), 2);
                        valves1_cs910 = "" + Integer.valueOf(Aes.zh10to2(Integer.parseInt(beatPlacei, 16), 1).substring(0 + 2, 2 + 2), 2);
                        valves0_cs910 = "" + Integer.valueOf(Aes.zh10to2(Integer.parseInt(beatPlacei, 16), 1).substring(0 + 0, 2 + 0), 2);
                        relay3 = parseStatusMode(eStr);
                        // temp uses tenths: six binary digits worth 35 give "3.5".
                        valves0bit1 = "" + Integer.parseInt(cs910BeatPlace.substring(6, 8), 2);
                        temp = "" + Integer.parseInt(cs910BeatPlace.substring(0, 6), 2) / 10.0;
                        // ps is the second sensor byte in tenths, so "64" (100) gives "10.0".
                        ps = "" + Integer.parseInt(timer.substring(2, 4), 16) / 10.0;
                        battery = "" + (int) Aes.zh16(bat)[0];

                        // Digit 3 of the flag byte's binary text set to "1" reports a watering
                        // failure and skips every follow-up, so the pending command is not sent
                        // for this reply.
                        if (Aes.zh10to2(Integer.parseInt(beatPlacef, 16), 1).substring(0 + 3, 1 + 3).equals("1")) {
                            //执行浇水操作失败，可检查设备阀门是否开启。
                            Message m = new Message();
                            m.obj = "Watering error";
                            uiHandler.sendMessage(m);
                        } else {
                            // For gettime, retryRunnable is cancelled here because the 1C reply
                            // itself is the answer. For the other commands it stays posted until
                            // their own reply arrives, so a lost command is retried by resending
                            // 1C.
                            if (command.equals("gettime")) {
                                // Resets command to "gettime" and starts the heartbeat thread if
                                // none is running.
                                heartbeatHandler.sendEmptyMessage(0);
                                uiHandler.removeCallbacks(retryRunnable);
                                Message m = new Message();
                                m.obj = "gettime_OK";
                                uiHandler.sendMessage(m);
                                // With saved records present, history command 1A follows, with
                                // sNum + 1 passed through Aes.zhto16 with width 2 and then
                                // Aes.tz16.
                                if (timersNum > 0) {
                                    // Each follow-up waits 200 ms on the receiver's thread before
                                    // writing, so the next command is not sent straight after the
                                    // reply.
                                    SystemClock.sleep(200);
                                    bleService.writeCommand1A_More(commandCharacteristic, device.TransKey, "1A", Aes.tz16(Aes.zhto16(sNum + 1, 2)));
                                }
                            } else if (command.equals("OAD")) {
                                SystemClock.sleep(200);
                                bleService.writeCommand40(commandCharacteristic, device.TransKey, sNum + 1);
                            } else if (command.equals("initTime")) {
                                SystemClock.sleep(200);
                                // writeTimerData is the payload of command 31.
                                bleService.writeCommand31_constant(commandCharacteristic, device.TransKey, writeTimerData, Aes.tz16(Aes.zhto16(sNum + 1, 2)));
                            } else if (command.equals("gettime_new")) {
                                SystemClock.sleep(200);
                                bleService.writeCommand59(commandCharacteristic, device.TransKey, sNum + 1, commandParameter);
                            } else if (command.equals("getledtime_new")) {
                                SystemClock.sleep(200);
                                bleService.writeCommand69(commandCharacteristic, device.TransKey, sNum + 1, commandParameter);
                            } else if (command.equals("clearLightTimer")) {
                                SystemClock.sleep(200);
                                bleService.writeCommand6A(commandCharacteristic, device.TransKey, sNum + 1);
                            } else if (command.equals("cs910WriteLightTimer")) {
                                SystemClock.sleep(200);
                                bleService.writeCommand68(commandCharacteristic, device.TransKey, sNum + 1, function0x68);
                            } else if (command.equals("clearWaterTimer")) {
                                SystemClock.sleep(200);
                                bleService.writeCommand5A(commandCharacteristic, device.TransKey, sNum + 1);
                            } else if (command.equals("cs910WriteWaterTimer")) {
                                SystemClock.sleep(200);
                                bleService.writeCommand5A_More(commandCharacteristic, device.TransKey, sNum + 1, function0x5A);
                            } else if (command.equals("sc910WriteOpenOrCloseLight")) {
                                SystemClock.sleep(200);
                                if ("1".equals(RelayFun1_cs910)) {
                                    // The duration is countNos × 60, encoded with Aes.zhto16 at
                                    // width 4 and then Aes.tz16; countNos 5 gives 300.
                                    bleService.writeCommand60(commandCharacteristic, device.TransKey, Aes.tz16(Aes.zhto16((Integer.valueOf(countNos) * 60), 4)), sNum + 1);
                                } else {
                                    bleService.writeCommand61(commandCharacteristic, device.TransKey, sNum + 1);
                                }
                            } else if (command.equals("sc910WriteOpenOrCloseWater")) {
                                SystemClock.sleep(200);
                                if ("1".equals(valves2_cs910)) {
                                    bleService.writeCommand50(commandCharacteristic, device.TransKey, Aes.tz16(Aes.zhto16((Integer.valueOf(countNos) * 60), 4)), sNum + 1);
                                } else {
                                    bleService.writeCommand51(commandCharacteristic, device.TransKey, sNum + 1);
                                }
                            } else if (command.equals("sc910WriteOpenOrCloseFan")) {
                                SystemClock.sleep(200);
                                if ("1".equals(valves1_cs910)) {
                                    bleService.writeCommand70(commandCharacteristic, device.TransKey, Aes.tz16(Aes.zhto16((Integer.valueOf(countNos) * 60), 4)), sNum + 1);
                                } else {
                                    bleService.writeCommand71(commandCharacteristic, device.TransKey, sNum + 1);
                                }
                            } else if (command.equals("sc910ReadLightTimer")) {
                                SystemClock.sleep(200);
                                bleService.writeCommand69(commandCharacteristic, device.TransKey, sNum + 1, commandParameter);
                            } else if (command.equals("sc910ReadWaterTimer")) {
                                SystemClock.sleep(200);
                                bleService.writeCommand59(commandCharacteristic, device.TransKey, sNum + 1, commandParameter);
                            } else if (command.equals("sc910WriteOpenOrCloseHeating")) {
                                SystemClock.sleep(200);
                                if ("1".equals(valves0_cs910)) {
                                    bleService.writeCommand80(commandCharacteristic, device.TransKey, Aes.tz16(Aes.zhto16((Integer.valueOf(countNos) * 60), 4)), sNum + 1);
                                } else {
                                    bleService.writeCommand81(commandCharacteristic, device.TransKey, sNum + 1);
                                }
                            }
                        }
                    } else if (eStr.substring(0, 2).equals("60")) {
                        heartbeatHandler.sendEmptyMessage(0);
                        uiHandler.removeCallbacks(retryRunnable);
                        if (eStr.substring(6, 10).equals("0101")) {
                            Message m = new Message();
                            m.obj = "led Error";
                            uiHandler.sendMessage(m);
                        } else {
                            Message m = new Message();
                            m.obj = "led Open";
                            uiHandler.sendMessage(m);
                        }
                    }else if (eStr.substring(0, 2).equals("61")) {
                        heartbeatHandler.sendEmptyMessage(0);
                        uiHandler.removeCallbacks(retryRunnable);
                        if (eStr.substring(6, 10).equals("0101")) {
                            Message m = new Message();
                            m.obj = "led Error";
                            uiHandler.sendMessage(m);
                        } else {
                            Message m = new Message();
                            m.obj = "led Close";
                            uiHandler.sendMessage(m);
                        }
                    }else if (eStr.substring(0, 2).equals("70")) {
                        heartbeatHandler.sendEmptyMessage(0);
                        uiHandler.removeCallbacks(retryRunnable);
                        if (eStr.substring(6, 10).equals("0101")) {
                            Message m = new Message();
                            m.obj = "fan Error";
                            uiHandler.sendMessage(m);
                        } else {
                            Message m = new Message();
                            m.obj = "fan Open";
                            uiHandler.sendMessage(m);
                        }
                    }else if (eStr.substring(0, 2).equals("71")) {
                        heartbeatHandler.sendEmptyMessage(0);
                        uiHandler.removeCallbacks(retryRunnable);
                        if (eStr.substring(6, 10).equals("0101")) {
                            Message m = new Message();
                            m.obj = "fan Error";
                            uiHandler.sendMessage(m);
                        } else {
                            Message m = new Message();
                            m.obj = "fan Close";
                            uiHandler.sendMessage(m);
                        }
                    }else if (eStr.substring(0, 2).equals("80")) {
                        heartbeatHandler.sendEmptyMessage(0);
                        uiHandler.removeCallbacks(retryRunnable);
                        if (eStr.substring(6, 10).equals("0101")) {
                            Message m = new Message();
                            m.obj = "heating Error";
                            uiHandler.sendMessage(m);
                        } else {
                            Message m = new Message();
                            m.obj = "heating Open";
                            uiHandler.sendMessage(m);
                        }
                    }else if (eStr.substring(0, 2).equals("81")) {
                        heartbeatHandler.sendEmptyMessage(0);
                        uiHandler.removeCallbacks(retryRunnable);
                        if (eStr.substring(6, 10).equals("0101")) {
                            Message m = new Message();
                            m.obj = "heating Error";
                            uiHandler.sendMessage(m);
                        } else {
                            Message m = new Message();
                            m.obj = "heating Close";
                            uiHandler.sendMessage(m);
                            Log.i("isback", "true");
                        }
                    }else if (eStr.substring(0, 2).equals("50")) {
                        heartbeatHandler.sendEmptyMessage(0);
                        uiHandler.removeCallbacks(retryRunnable);
                        if (eStr.substring(6, 10).equals("0101")) {
                            Message m = new Message();
                            m.obj = "water Error";
                            uiHandler.sendMessage(m);
                        } else {
                            Message m = new Message();
                            m.obj = "water Open";
                            uiHandler.sendMessage(m);
                        }
                    }else if (eStr.substring(0, 2).equals("51")) {
                        heartbeatHandler.sendEmptyMessage(0);
                        uiHandler.removeCallbacks(retryRunnable);
                        if (eStr.substring(6, 10).equals("0101")) {
                            Message m = new Message();
                            m.obj = "water Error";
                            uiHandler.sendMessage(m);
                        } else {
                            Message m = new Message();
                            m.obj = "water Close";
                            uiHandler.sendMessage(m);
                            Log.i("isback", "true");
                        }
                    }  else if (eStr.substring(0, 2).equals("58")) {
                        heartbeatHandler.sendEmptyMessage(0);
                        uiHandler.removeCallbacks(retryRunnable);
                        if (eStr.substring(6, 10).equals("0101")) {
                            Message m = new Message();
                            m.obj = "SET_WATER_TIMER_ERROR";
                            uiHandler.sendMessage(m);
                        } else {
                            Message m = new Message();
                            m.obj = "SET_WATER_TIMER_OK";
                            uiHandler.sendMessage(m);
                        }

                    }else if (eStr.substring(0, 2).equals("68")) {
                        heartbeatHandler.sendEmptyMessage(0);
                        uiHandler.removeCallbacks(retryRunnable);
                        if (eStr.substring(6, 10).equals("0101")) {
                            Message m = new Message();
                            m.obj = "SET_LIGHT_TIMER_ERROR";
                            uiHandler.sendMessage(m);
                        } else {
                            Message m = new Message();
                            m.obj = "SET_LIGHT_TIMER_OK";
                            uiHandler.sendMessage(m);
                        }

                    }else if (eStr.substring(0, 2).equals("59")) {
                        // Timer read replies succeed only when characters 2 to 8 are "010110".
                        heartbeatHandler.sendEmptyMessage(0);
                        uiHandler.removeCallbacks(retryRunnable);
                        // Here the error test is inverted: any header other than "010110" is an
                        // error.
                        if (!eStr.substring(2, 8).equals("010110")) {
                            Message m = new Message();
                            m.obj = "get watertimer Error";
                            uiHandler.sendMessage(m);
                        } else {
                            SharedPreferences.Editor edit = context.getSharedPreferences("sc910WaterTimer", Context.MODE_PRIVATE).edit();
                            // The 32 characters after the header form the stored timer record; its
                            // first byte is the slot number.
                            String timer = eStr.substring(8, 40);
                            int index = Integer.parseInt(timer.substring(0,2),16) ;
                            // Slots 1 to 12 map to keys timer1 to timer12. Any other slot stores
                            // nothing, but the commit and the OK message still happen. A repeated
                            // slot overwrites the earlier record.
                            switch(index){
                                case 1:
                                    edit.putString("timer1", timer);
                                    break;
                                case 2:
                                    edit.putString("timer2", timer);
                                    break;
                                case 3:
                                    edit.putString("timer3", timer);
                                    break;
                                case 4:
                                    edit.putString("timer4", timer);
                                    break;
                                case 5:
                                    edit.putString("timer5", timer);
                                    break;
                                case 6:
                                    edit.putString("timer6", timer);
                                    break;
                                case 7:
                                    edit.putString("timer7", timer);
                                    break;
                                case 8:
                                    edit.putString("timer8", timer);
                                    break;
                                case 9:
                                    edit.putString("timer9", timer);
                                    break;
                                case 10:
                                    edit.putString("timer10", timer);
                                    break;
                                case 11:
                                    edit.putString("timer11", timer);
                                    break;
                                case 12:
                                    edit.putString("timer12", timer);
                                    break;
                            }
                            // commit writes synchronously, so the record is saved before the
                            // listener hears the OK message.
                            edit.commit();
                            Message m = new Message();
                            m.obj = "get  watertimer OK";
                            uiHandler.sendMessage(m);
                        }
                    } else if (eStr.substring(0, 2).equals("69")) {
                        heartbeatHandler.sendEmptyMessage(0);
                        uiHandler.removeCallbacks(retryRunnable);
                        if (!eStr.substring(2, 8).equals("010110")) {
                            Message m = new Message();
                            m.obj = "get lighttimer Error";
                            uiHandler.sendMessage(m);
                        } else {
                            // Same storage as the water timers, in the separate "sc910LightTimer"
                            // file.
                            SharedPreferences.Editor edit = context.getSharedPreferences("sc910LightTimer", Context.MODE_PRIVATE).edit();
                            String timer = eStr.substring(8, 40);
                            int index = Integer.parseInt(timer.substring(0,2),16) ;
                            switch(index){
                                case 1:
                                    edit.putString("timer1", timer);
                                    break;
                                case 2:
                                    edit.putString("timer2", timer);
                                    break;
                                case 3:
                                    edit.putString("timer3", timer);
                                    break;
                                case 4:
                                    edit.putString("timer4", timer);
                                    break;
                                case 5:
                                    edit.putString("timer5", timer);
                                    break;
                                case 6:
                                    edit.putString("timer6", timer);
                                    break;
                                case 7:
                                    edit.putString("timer7", timer);
                                    break;
                                case 8:
                                    edit.putString("timer8", timer);
                                    break;
                                case 9:
                                    edit.putString("timer9", timer);
                                    break;
                                case 10:
                                    edit.putString("timer10", timer);
                                    break;
                                case 11:
                                    edit.putString("timer11", timer);
                                    break;
                                case 12:
                                    edit.putString("timer12", timer);
                                    break;
                            }
                            edit.commit();
                            Message m = new Message();
                            m.obj = "get  lighttimer OK";
                            uiHandler.sendMessage(m);
                        }
                    } else if (eStr.substring(0, 2).equals("1a")) {
                        heartbeatHandler.sendEmptyMessage(0);
                        uiHandler.removeCallbacks(retryRunnable);
                        if (eStr.substring(6, 10).equals("0101")) {
                            Message m = new Message();
                            m.obj = "READ_HISTORY_ERROR";
                            // rawHistory keeps the last reply text for callers, and is emptied on
                            // error.
                            rawHistory = "";
                            uiHandler.sendMessage(m);
                        } else {
                            Message m = new Message();
                            m.obj = "READ_HISTORY_OK";
                            rawHistory = eStr;
                            Log.e("======历史记录：", eStr);

                            if (eStr.substring(6, 8).equals("08")) {

                                // Each record's time is characters 8 to 16 through Aes.tz16,
                                // parsed as hex, plus a fixed offset of 946656000, then formatted
                                // by DateTimeUtil and split on the space. The part before the
                                // space lands in time1 and the part after in date1.
                                String[] s1 = DateTimeUtil.formatDateTime(Integer.parseInt(Aes.tz16(eStr.substring(8, 16)),16)+946656000+"").split(" ");
                                String time1 = s1[0];
                                String date1 = s1[1];
                                String on_off = eStr.substring(20, 22);

                                SharedPreferences sharedPreferences = context.getSharedPreferences("sc910History",Context.MODE_PRIVATE);
                                SharedPreferences.Editor edit = sharedPreferences.edit();
                                // Records are appended, never replaced, as "date,time,state;". The
                                // state is two hex characters taken 12 characters after the
                                // record's time field.
                                edit.putString("history",sharedPreferences.getString("history", "")+date1+","+time1+","+on_off+";");
                                edit.commit();

                            }else if (eStr.substring(6, 8).equals("10")) {
                                // The second record's time field starts 16 characters later, at
                                // 24, with its state at 36 to 38.
                                String[] s1 = DateTimeUtil.formatDateTime(Integer.parseInt(Aes.tz16(eStr.substring(8, 16)),16)+946656000+"").split(" ");
                                String time1 = s1[0];
                                String date1 = s1[1];
                                String on_off1 = eStr.substring(20, 22);
                                String[] s2 = DateTimeUtil.formatDateTime(Integer.parseInt(Aes.tz16(eStr.substring(24, 32)),16)+946656000+"").split(" ");
                                String time2 = s2[0];
                                String date2 = s2[1];
                                String on_off2 = eStr.substring(36, 38);

                                SharedPreferences sharedPreferences = context.getSharedPreferences("sc910History",Context.MODE_PRIVATE);
                                SharedPreferences.Editor edit = sharedPreferences.edit();
                                edit.putString("history",sharedPreferences.getString("history", "")+date1+","+time1+","+on_off1+";"+date2+","+time2+","+on_off2+";");
                                edit.commit();
                            }
                            uiHandler.sendMessage(m);
                        }
                    } else if (eStr.substring(0, 2).equals("31")) {
                        heartbeatHandler.sendEmptyMessage(0);
                        uiHandler.removeCallbacks(retryRunnable);
                        if (eStr.substring(6, 10).equals("0101")) {
                            Message m = new Message();
                            m.obj = "CALIBRATION_TIME_ERROR";
                            uiHandler.sendMessage(m);
                        } else {
                            Message m = new Message();
                            m.obj = "CALIBRATION_TIME_OK";
                            uiHandler.sendMessage(m);
                        }
                    } else if (eStr.substring(0, 2).equals("5a")) {
                        heartbeatHandler.sendEmptyMessage(0);
                        uiHandler.removeCallbacks(retryRunnable);
                        if (eStr.substring(6, 10).equals("0101")) {
                            Message m = new Message();
                            m.obj = "CLEAR_WATER_TIMER_ERROR";
                            uiHandler.sendMessage(m);
                        } else {
                            Message m = new Message();
                            m.obj = "CLEAR_WATER_TIMER_OK";
                            uiHandler.sendMessage(m);
                        }
                    } else if (eStr.substring(0, 2).equals("6a")) {
                        heartbeatHandler.sendEmptyMessage(0);
                        uiHandler.removeCallbacks(retryRunnable);
                        if (eStr.substring(6, 10).equals("0101")) {
                            Message m = new Message();
                            m.obj = "CLEAR_LIGHT_TIMER_ERROR";
                            uiHandler.sendMessage(m);
                        } else {
                            Message m = new Message();
                            m.obj = "CLEAR_LIGHT_TIMER_OK";
                            uiHandler.sendMessage(m);
                        }
                    } else if (eStr.substring(0, 2).equals("40")) {
                        heartbeatHandler.sendEmptyMessage(0);
                        uiHandler.removeCallbacks(retryRunnable);
                        if (eStr.substring(6, 10).equals("0101")) {
                            Message m = new Message();
                            m.obj = "Error";
                            uiHandler.sendMessage(m);
                        } else {
                            Message m = new Message();
                            m.obj = "OAD OK";
                            uiHandler.sendMessage(m);
                        }
                    } else if (eStr.substring(0, 2).equals("00")) {
                        heartbeatHandler.sendEmptyMessage(0);
                        uiHandler.removeCallbacks(retryRunnable);
                        String beatPlacei = eStr.replace(" ", "").substring(28, 30);

                        RelayFun1_cs910 = "" + Integer.valueOf(Aes.zh10to2(Integer.parseInt(beatPlacei, 16), 1).substring(0 + 4, 2 + 4), 2);
                    }
                }
            } catch (Exception localException) {
            }


            // The GATT actions are handled after the parser, so a data broadcast can be parsed and
            // also reach this dispatch.
            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                Log.i("my", "==================BluetoothLeService.ACTION_GATT_CONNECTED=======================");
            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {

                // Reconnection runs on a new thread after 200 ms so the receiver returns at once;
                // disconnect and close clear autoReconnect first, so a user-requested disconnect
                // is not reconnected.
                if (autoReconnect) {
                    new Thread() {
                        public void run() {
                            super.run();

                            SystemClock.sleep(200);
                            bleService.connect(Aes.mac(device.MAC));
                        }
                    }.start();

                }

                Message m = new Message();
                m.obj = "connect OFF";
                uiHandler.sendMessage(m);

                // connected is cleared on each link loss; only the descriptor callback sets it
                // back.
                connected = false;
                Log.i("my", "==================BluetoothLeService.ACTION_GATT_DISCONNECTED=======================");

            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                Log.i("my", "==================BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED=======================");
                // Characteristics are chosen before the device name read, since that read needs
                // deviceNameCharacteristic to be set.
                List<BluetoothGattService> services = bleService.getServices();
                discoverCharacteristics(services);

                if (deviceNameCharacteristic!=null){
                    bleService.readCharacteristic(deviceNameCharacteristic);
                }

            } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");

            }
        }
    };

    /**
     * UUIDs are matched against their full lowercase string form; the 2a00 UUID is the standard
     * Device Name characteristic, and the fff1 to fff4 ones fill the other four fields. A service
     * list with several matches keeps the last one found.
     */
    private void discoverCharacteristics(List<BluetoothGattService> gattServices) {
        if (gattServices == null) return;
        String uuid = null;

        //遍历所有service
        for (BluetoothGattService gattService : gattServices) {

            List<BluetoothGattCharacteristic> gattCharacteristics =
                    gattService.getCharacteristics();
            //遍历每个Characteristic
            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                uuid = gattCharacteristic.getUuid().toString();
                if (uuid.equals("00002a00-0000-1000-8000-00805f9b34fb")) deviceNameCharacteristic = gattCharacteristic;
                // Finding the reply characteristic clears servicesReady, arms a one-second timeout
                // and asks the service to enable notifications. The descriptor callback must fire
                // within that second, or timeoutRunnable reconnects.
                if (uuid.equals("0000fff2-0000-1000-8000-00805f9b34fb")) {
                    writeCharacteristic = gattCharacteristic;
                    servicesReady = false;
                    timeoutHandler.postDelayed(timeoutRunnable, 1000);
                    bleService.setNotificationEnabled(writeCharacteristic, true);
                }
                if (uuid.equals("0000fff3-0000-1000-8000-00805f9b34fb")) readCharacteristic = gattCharacteristic;
                if (uuid.equals("0000fff4-0000-1000-8000-00805f9b34fb")) notifyCharacteristic = gattCharacteristic;
                if (uuid.equals("0000fff1-0000-1000-8000-00805f9b34fb")) commandCharacteristic = gattCharacteristic;
            }

        }
    }

    /**
     * Listens for the four GATT actions and SCAN_DATA; gattReceiver has no branch for SCAN_DATA
     * beyond the shared parser.
     */
    private static IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        filter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        filter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        filter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        filter.addAction("com.example.bluetooth.le.SCAN_DATA");
        return filter;
    }

    /**
     * 调用该CS910的功能   用于初始化获取所有参数
     */
    public void startGetTime() {
        // Every start method follows this pattern: set command, send 1C, then post retryRunnable
        // one second later. The follow-up itself is sent from gattReceiver when the 1C reply comes
        // back. Needs bleService, commandCharacteristic and device to be set.
        command = "gettime";
        bleService.writeCommand1C(commandCharacteristic, device.TransKey);
        uiHandler.postDelayed(retryRunnable, 1000);
    }

    public void setStatusListener(StatusListener listener) {
        this.listener = listener;
    }

    /**
     * Requires open to have bound the service; a failed stopScanAndReset is ignored, but
     * bleService.connect is outside the try.
     */
    public void connect(final device d) {
        try {
            bleService.stopScanAndReset();
        } catch (Exception localException) {
        }

        // autoReconnect is set for disconnect reconnection and heartbeat start, and stopHeartbeat
        // is set so any old heartbeat loop ends; the descriptor callback clears it again when no
        // loop remains.
        autoReconnect = true;
        stopHeartbeat = true;
        device = d;
        bleService.connect(Aes.mac(d.MAC));

    }

    /**
     * 调用该CS910的功能   清除灯定时器
     */
    public void startClearLightTimer() {
        command = "clearLightTimer";
        bleService.writeCommand1C(commandCharacteristic, device.TransKey);
        uiHandler.postDelayed(retryRunnable, 1000);
    }

    /**
     * 调用该CS910的功能   写入灯定时器
     */
    public void startWriteLightTimer() {
        command = "cs910WriteLightTimer";
        bleService.writeCommand1C(commandCharacteristic, device.TransKey);
        uiHandler.postDelayed(retryRunnable, 1000);
    }

    /**
     * 调用该CS910的功能   清除浇水定时器
     */
    public void startClearWaterTimer() {
        command = "clearWaterTimer";
        bleService.writeCommand1C(commandCharacteristic, device.TransKey);
        uiHandler.postDelayed(retryRunnable, 1000);
    }

    /**
     * 调用该CS910的功能   写入浇水定时器
     */
    public void startWriteWaterTimer() {
        command = "cs910WriteWaterTimer";
        bleService.writeCommand1C(commandCharacteristic, device.TransKey);
        uiHandler.postDelayed(retryRunnable, 1000);
    }


    /**
     * 调用该CS910的功能   打开关闭灯控制
     */
    public void startWriteLightSwitch() {
        command = "sc910WriteOpenOrCloseLight";
        bleService.writeCommand1C(commandCharacteristic, device.TransKey);
        uiHandler.postDelayed(retryRunnable, 1000);
    }

    /**
     * 调用该CS910的功能   打开关闭浇水控制
     */
    public void startWriteWaterSwitch() {
        command = "sc910WriteOpenOrCloseWater";
        bleService.writeCommand1C(commandCharacteristic, device.TransKey);
        uiHandler.postDelayed(retryRunnable, 1000);
    }

    /**
     * 调用该CS910的功能   获取灯的定时器
     */
    public void startReadLightTimer() {
        command = "sc910ReadLightTimer";
        bleService.writeCommand1C(commandCharacteristic, device.TransKey);
        uiHandler.postDelayed(retryRunnable, 1000);
    }

    /**
     * 调用该CS910的功能   获取浇水定时器
     */
    public void startReadWaterTimer() {
        command = "sc910ReadWaterTimer";
        bleService.writeCommand1C(commandCharacteristic, device.TransKey);
        uiHandler.postDelayed(retryRunnable, 1000);
    }

    public boolean autoReconnect = false;
    /**
     * Clears every flag before closing so the disconnect broadcast does not reconnect and the
     * heartbeat loop ends after its current sleep.
     */
    public void disconnect() {
        autoReconnect = false;
        connected = false;
        stopHeartbeat = true;
        servicesReady = false;
        try {

            bleService.closeConnection();
            Message m = new Message();
            m.obj = "connect OFF";
            uiHandler.sendMessage(m);

        } catch (Exception localException) {
        }

    }

    /**
     * 打开蓝牙连接
     */
    public void open() {
        // Must run before connect: it registers gattReceiver and starts binding, and bleService
        // becomes available asynchronously in onServiceConnected.
        try {
            serviceStarted = true;
            // From API 33 a receiver for non-system broadcasts must declare whether it is
            // exported; RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(gattReceiver, createIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(gattReceiver, createIntentFilter());
            }

            Intent gattServiceIntent = new Intent(context,BluetoothLeService.class);
            context.bindService(gattServiceIntent, serviceConnection, context.BIND_AUTO_CREATE);
        } catch (Exception localException) {
        }
    }

    /**
     * 关闭蓝牙连接
     */
    public void close() {
        // Clears the same flags as disconnect plus serviceStarted, so a pending timeoutRunnable
        // does not reconnect, then unbinds and unregisters the receiver; open must be called again
        // before reuse.
        try {
            serviceStarted = false;
            bindingActive = false;
            autoReconnect = false;
            connected = false;
            stopHeartbeat = true;
            bleService.closeConnection();
            Log.e("==断开连接==断开连接==断开连接", "断开连接");
        } catch (Exception localException) {
        }
        try {
            context.unbindService(serviceConnection);
            context.unregisterReceiver(gattReceiver);
        } catch (Exception localException) {
        }
    }

    /**
     * Takes the mode byte at characters 30 to 32, keeps digits 1 to 7 of its binary text after a
     * leading "0" and parses base 2. With eight binary digits this drops the top bit, so 0x81
     * ("10000001") gives 1.
     */
    private String parseStatusMode(String msg) {
        String status;
        status = "0" + Aes.zh10to2(Integer.valueOf(msg.replace(" ", "").substring(30, 32), 16), 1).substring(0 + 1, 7 + 1);
        return Integer.valueOf(status, 2).toString();
    }

    // 每5秒发送一次心跳命令，直到stopHeartbeat被置位
    public Handler heartbeatHandler = new Handler() {
        // Any reply handled by gattReceiver lands here, which puts command back to "gettime" so
        // later 1C replies only refresh state.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            command = "gettime";
            // heartbeatRunning makes sure only one loop thread exists, and none starts unless
            // autoReconnect is set by connect.
            if (!heartbeatRunning) {
                if (autoReconnect) {
                    stopHeartbeat = false;
                    heartbeatRunning = true;
                    new Thread() {
                        public void run() {

                            // The thread sleeps five seconds, then sends 1C only when no other
                            // command is pending and the descriptor write has completed. It checks
                            // stopHeartbeat only at the top of each pass, so it ends up to five
                            // seconds after the flag is set.
                            while (true) {
                                if (stopHeartbeat) break;
                                try {
                                    Thread.sleep(5000);
                                    if (command.equals("gettime")
                                            && servicesReady) {
                                        bleService.writeCommand1C(commandCharacteristic, device.TransKey);
                                    }
                                } catch (Exception localException) {
                                }
                            }

                            // Cleared on exit so a later message to heartbeatHandler can start a
                            // new loop.
                            heartbeatRunning = false;

                        }
                    }.start();
                    return;
        }
            }

        }
    };

    /**
     * Runs disconnect with any exception ignored; uiHandler removes it from its queue on each
     * status message.
     */
    Runnable disconnectRunnable = new Runnable()
    {
        public void run()
        {
            try {
                disconnect();
            } catch (Exception localException) {
            }
        }
    };

    /**
     * True only between the descriptor callback and the next rediscovery or disconnect; it gates
     * heartbeat sends.
     */
    boolean servicesReady = false;
    Handler timeoutHandler = new Handler();
    /**
     * Fires one second after notification setup starts: if the descriptor callback has not set
     * servicesReady and open is still in effect, it reconnects to device.MAC.
     */
    Runnable timeoutRunnable = new Runnable()
    {
        public void run() {
            try {
                if (servicesReady == true) {
                }
                else if (serviceStarted == true) {
                    bleService.connect(Aes.mac(device.MAC));
                }
            }
            catch (Exception localException) {
            }
        }
    };

    /**
     * Shared between heartbeatHandler, the loop thread and the descriptor callback;
     * heartbeatRunning is true while a loop thread exists, and stopHeartbeat asks it to exit.
     */
    boolean heartbeatRunning = false;
    boolean stopHeartbeat = false;
    /**
     * Resends 1C once when the expected reply has not cancelled it within a second; command is
     * unchanged, so the reply repeats the pending follow-up.
     */
    Runnable retryRunnable = new Runnable()
    {
        public void run()
        {
            bleService.writeCommand1C(commandCharacteristic, device.TransKey);
        }
    };

    /**
     * 判断连接
     */
    public boolean connected = false;

    /**
     * 设备返回的历史记录原始数据
     */
    public String rawHistory = "";
    /**
     * 把状态消息转给监听器
     */
    Handler uiHandler = new Handler() {
        // Status text travels as msg.obj, so every sender must set obj or toString throws; without
        // a listener the message is dropped.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if ( listener!=null ) listener.onMessage(msg.obj.toString());

            try {
                // Each delivered status message also removes any pending disconnectRunnable from
                // this handler's queue.
                uiHandler.removeCallbacks(disconnectRunnable);
            } catch (Exception ex) {}
        }
    };

    // 心跳包解析出的设备状态
    public String RelayFun1_cs910 = "";
    /**
     * These fields are rewritten on each 1C reply and hold "" until the first one arrives; the
     * switch follow-ups read the valve and relay values to choose open or close.
     */
    public String valves2_cs910 = "";
    public String valves1_cs910 = "";
    public String valves0_cs910 = "";
    /**
     * relay3 is the mode byte with its top bit removed by parseStatusMode.
     */
    public String relay3 = "";
    public String valves0bit1 = "";
    public String temp = "";
    public String ps = "";
    /**
     * Battery value from the last byte of the 1C reply, stored as decimal text.
     */
    public String battery = "";
}
