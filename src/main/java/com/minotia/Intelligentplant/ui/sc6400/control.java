/*
 * Controls one irrigation controller from a single screen, either directly over Bluetooth through
 * a BleSessionManager or through a cloud gateway through an ApiClient, with switchOn choosing the
 * gateway path. initViews picks the device record, parses its JSON into plantData and loads its
 * schedule row; onCreate then creates the gateway client, and registerCallbacks wires up the
 * replies from both clients. onResume reloads the stored state and registers those callbacks
 * again. Replies from either client update plantData, timer, autoMode and the flags, and most
 * paths end in refreshStatus, which redraws the mode text, the button label and the round
 * countdown bar. Three Handlers drive timing: a 10 s gateway poll, a 100 ms countdown tick, and a
 * command channel that also carries a 20 s timeout that clears actionPending.
 */
package com.minotia.Intelligentplant.ui.sc6400;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minotia.Intelligentplant.ble.ApiClient;
import com.minotia.Intelligentplant.ble.BleSessionManager;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.config.DensityUtils;
import com.minotia.Intelligentplant.community.config.ImageLoaderConfig;
import com.minotia.Intelligentplant.database.DeviceDatabaseHelper;
import com.minotia.Intelligentplant.domain.Aes;
import com.minotia.Intelligentplant.domain.JSON6400;
import com.minotia.Intelligentplant.domain.device;
import com.minotia.Intelligentplant.domain.sc6400timer;
import com.minotia.Intelligentplant.domain.severs;
import com.minotia.Intelligentplant.ui.sc6400.rule.RuleActivity;
import com.minotia.Intelligentplant.ui.sc6400.sensor.sensor_list;
import com.minotia.Intelligentplant.ui.sc6400.set.runtime;
import com.minotia.Intelligentplant.ui.sc6400.set.set;
import com.minotia.Intelligentplant.utils.DialogUtils;
import com.minotia.Intelligentplant.view.InfoSegmentViewController;
import com.minotia.Intelligentplant.view.RoundProgressBar;
import com.minotia.Intelligentplant.widget.ConfirmDialog;
import com.minotia.Intelligentplant.widget.ConfirmDialog2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import switchbutton.SwitchButton;

public class control extends BaseActivity {
    /**
     * Points at the live screen from onCreate until onDestroy and is null at other times.
     */
    public static control instance = null;
    /**
     * Static, so the mode outlives any one instance of this screen. onResume resets it from
     * plantData.isauto, and the Bluetooth plan replies overwrite it.
     */
    public static boolean autoMode = false;

    private LinearLayout waitingLayout;
    private LinearLayout sensorLayout;
    private LinearLayout modeLayout;
    private RoundProgressBar progressBar;
    private ImageView closeImage;
    private ImageView settingsImage;
    private ImageView backgroundImage;
    private Button actionButton;
    private Button sensorButton;
    private TextView leftTimeText;
    private TextView temperatureText;
    private TextView moistureText;
    private TextView lightText;
    private TextView zoneNameText;
    private TextView serialText;
    private TextView modeText;
    private TextView moreText;
    private TextView autoText;
    /**
     * Created in onCreate after initViews, so the listeners and registerCallbacks can use it, but
     * initViews itself cannot.
     */
    private ApiClient gateway;
    private Dialog loadingDialog;
    private LinearLayout statusBarLayout;
    private FrameLayout runTimeSetLayout;
    private FrameLayout autoLayout;
    /**
     * Assigned only in onResume, so setBluetoothScan and the switch listener depend on a resume
     * having run first.
     */
    private BluetoothAdapter bluetoothAdapter;
    public SwitchButton switchButton;
    private Context context;
    /**
     * The Bluetooth session; onDestroy nulls it after cancelling the handlers' pending work.
     */
    public BleSessionManager plantController = null;
    public device device = null;
    /**
     * Parsed from device.JsonData. Status "0" shows Stop and the countdown, "1" shows Water, and
     * any other value makes the action button offer a repair.
     */
    public JSON6400 plantData = null;
    /**
     * The stored schedule row for this MAC, which may be null when none exists. The plan handling
     * here sets mode to "0", "0B", "1" or "2", and watertimer1 to watertimer12 receive the raw
     * plan records copied from plantController.lastMessage.
     */
    public sc6400timer timer = null;
    private InfoSegmentViewController infoSegmentController = null;
    /**
     * True while commands go through the gateway instead of Bluetooth.
     */
    public boolean switchOn = false;
    /**
     * Set when a run or stop command goes out and cleared by a reply, a cancel or commandTimeout.
     * While it is set, action presses are ignored and refreshStatus leaves the mode and countdown
     * display alone.
     */
    boolean actionPending = false;
    boolean idle = false;
    /**
     * Holds the first two characters of the last gateway order, so the GatewayOrder reply can
     * apply the matching status.
     */
    private String pendingCommand = "";

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions imageOptions = ImageLoaderConfig.getStickerOptions();
    /**
     * Set true by a GatewayList reply that lists at least one gateway, and false by an empty list.
     */
    public boolean gatewayListed = false;
    /**
     * Set by "getTimer OK" and cleared by "connect OFF". The running countdown in refreshStatus is
     * drawn only while it is set.
     */
    boolean timerLoaded = false;
    /**
     * Set by "connect OK" and by every onResume. The next "getTimer OK" uses it to start one plan
     * query chain and then clears it.
     */
    boolean connected = false;

    Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            pollHandler.sendEmptyMessage(0);
        }
    };

    /**
     * Each message asks the gateway for all devices and schedules the next request in 10 s, so the
     * poll renews itself. Callers remove pollRunnable before starting a chain, which keeps only
     * one chain running; each reply arrives as getDeviceAll and leads to refreshStatus.
     */
    Handler pollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            gateway.getAllDevices(Aes.APIKEY);
            pollHandler.postDelayed(pollRunnable, 10000);
        }
    };

    /**
     * The progress-bar maximum, in tenths of a second, kept when the remaining run time exceeded
     * the chosen run minutes. A value of -1 means unset, and refreshStatus then sizes the bar from
     * plantController.retryCount.
     */
    int savedRuntime = -1;
    /**
     * Shared by the warning dialogs, so a new dialog is not stacked on one that is still showing.
     */
    ConfirmDialog confirmDialog = null;
    /**
     * Stops the knob warning from reappearing on every refresh once it has been confirmed; it
     * resets when worktype leaves "01".
     */
    boolean knobWarningShown = false;
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            progressHandler.sendEmptyMessage(0);
        }
    };

    /**
     * True while the tick chain is advancing; refreshStatus does not rebuild the countdown while
     * it is set.
     */
    boolean progressRunning = false;
    /**
     * Each tick adds one unit to the bar, ten units per second at the 100 ms period, and shows the
     * remainder in whole minutes when at least one is left, otherwise in seconds. With max 600 and
     * progress 150 the remainder is 450 / 10 = 45 s, shown as "45" seconds; with max 1500 and
     * progress 600 it is 90 s, shown as "1" minute.
     */
    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (progressBar.getProgress() < progressBar.getMax()) {
                    progressRunning = true;
                    progressBar.setProgress(progressBar.getProgress() + 1);
                    int leftSeconds = (progressBar.getMax() - progressBar.getProgress()) / 10;
                    int minutes = leftSeconds / 60;
                    int seconds = leftSeconds % 60;
                    if (minutes > 0) {
                        String unit = "" + minutes;
                        leftTimeText.setText(unit);
                        moreText.setText(control.this.getString(R.string.min));
                    } else {
                        String unit = "" + seconds;
                        leftTimeText.setText(unit);
                        moreText.setText(control.this.getString(R.string.Seconds));
                    }
                    progressHandler.postDelayed(progressRunnable, 100);
                } else {
                    progressRunning = false;
                    plantController.getTime();
                }
            } catch (Exception e) {
            }
        }
    };

    int counter = 0;
    /**
     * A what of 0 connects over Bluetooth and a what of 1 redraws the sensor readings. The scan
     * callback posts 1 instead of touching the views itself. This handler also carries
     * commandTimeout and the delayed setTimeNew, which onDestroy removes together.
     */
    Handler commandHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    control.this.connectDevice();
                    break;
                }
                case 1: {
                    control.this.updateSensorView();
                    break;
                }
            }
        }
    };

    /**
     * Clears actionPending 20 s after a command if no reply has done so first, so the action
     * button cannot stay locked.
     */
    Runnable commandTimeout = new Runnable() {
        @Override
        public void run() {
            actionPending = false;
        }
    };

    private boolean scanning = false;
    /**
     * Reads advertisements from devices whose names start with "Sen". When the address matches the
     * paired sensor, it stores the readings and saves them. Any parsing exception is logged and
     * that packet is skipped.
     */
    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice scannedDevice, int rssi, byte[] scanRecord) {
            Log.d("ooo", "scanrecord : " + scannedDevice.getAddress());
            if (scannedDevice.getAddress() == null) {
                return;
            }
            Log.d("ooo", "scanrecord : " + scannedDevice.getName());
            String deviceName = scannedDevice.getName();
            // Names of three characters or fewer are skipped, so the substring(0, 3) below cannot
            // fail.
            if (deviceName == null || deviceName.length() <= 3) {
                return;
            }
            try {
                String hexString = Aes.zhto16(scanRecord);
                String ecoded = hexString.replace(" ", "").substring(72, 104);
                Log.i("ssid", "" + hexString);
                Log.i("mw1", "" + ecoded);
                // The encrypted block is taken as the 32 hex characters that follow this device's
                // own address (colons removed, lower case) inside the hex dump of the scan record.
                // If the address is absent, index [1] throws, and the catch absorbs it.
                String mw = hexString.split(scannedDevice.getAddress().replace(":", "").toLowerCase())[1].substring(0, 32);
                Log.i("mww", "" + mw);
                if (deviceName.substring(0, 3).equals("Sen")) {
                    Log.i("ssid", deviceName);
                    // cs is decrypted with Aes.defaultkey and then read as fixed-width hex fields
                    // at character offsets 0-8, 8-12, 12-14 and onward.
                    String cs = Aes.decrypt16(Aes.defaultkey, mw);
                    Log.i("mw", mw);
                    Log.i("dencryptingCode", cs);
                    Boolean par = false;
                    Log.i("sn", scannedDevice.getName());
                    Integer timestamp = Integer.parseInt(Aes.tz16(cs.replace(" ", "").substring(0, 8)), 16);
                    Integer secseqNum = Integer.parseInt(Aes.tz16(cs.replace(" ", "").substring(8, 12)), 16);
                    String mainVersion = Integer.parseInt(cs.replace(" ", "").substring(12, 14), 16) + "";
                    String subVersion = Integer.parseInt(cs.substring(14, 16), 16) + "";
                    String dl = Integer.parseInt(cs.substring(16, 18), 16) + "";
                    String sdweight = Integer.parseInt(cs.substring(22, 24), 16) + "";
                    // The byte cast makes this field signed, so a field of F6 gives -10 instead of
                    // 246.
                    String wdweight = (byte) Integer.parseInt(cs.substring(24, 26), 16) + "";
                    String sdstatus = Integer.parseInt(cs.substring(26, 28), 16) + "";
                    String dlstatus = "" + Aes.getlight(cs.substring(28, 32));
                    Log.i("my", " MainVersion=" + cs.substring(14, 16));
                    Log.i("my", " SubVersion=" + cs.substring(16, 18));
                    Log.i("my", " TimeStamp=" + timestamp);
                    Log.i("my", " secseqNum=" + secseqNum);
                    Log.i("my", " dl=" + sdweight);
                    Log.i("my", " wd=" + wdweight);
                    Log.i("my", " sd=" + sdstatus);
                    Log.i("my", " light=" + dlstatus);
                    // The stored sensor MAC has no colons, so the scanned address is stripped the
                    // same way before the comparison.
                    if (plantData.sensor != null && plantData.sensor.mac.equals(scannedDevice.getAddress().replace(":", ""))) {
                        // updateSensorView shows value1 to value3 with the ℃, % and lux suffixes.
                        plantData.sensor.value1 = wdweight;
                        plantData.sensor.value2 = sdstatus;
                        plantData.sensor.value3 = dlstatus;
                        Gson gson = new Gson();
                        // The whole plantData is serialised back into the device row, so the
                        // readings persist and the reload in onResume sees them.
                        device.JsonData = gson.toJson(plantData);
                        DeviceDatabaseHelper.getInstance(control.this.context).updateDevice(device);
                        control.this.commandHandler.sendEmptyMessage(1);
                    }
                }
            } catch (Exception e) {
                Log.i("error", e.toString());
            }
        }
    };

    /**
     * Binds the views and listeners, then creates the Bluetooth session and loads device,
     * plantData and timer. It must run before registerCallbacks, which uses plantController.
     */
    public void initViews() {
        statusBarLayout = (LinearLayout) findViewById(R.id.lin_statusBar);
        autoText = (TextView) findViewById(R.id.tv_auto);
        loadingDialog = DialogUtils.createLoadingDialog(this, "");
        backgroundImage = (ImageView) findViewById(R.id.im_bg);
        modeLayout = (LinearLayout) findViewById(R.id.mode_lv);
        modeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In manual mode the mode area opens the runtime screen; in auto mode it opens the
                // rule screen, but only on the Bluetooth path.
                if (!autoMode) {
                    DialogUtils.openActivity(control.this, runtime.class);
                } else if (!switchOn) {
                    DialogUtils.openActivity(control.this, RuleActivity.class, new Intent().putExtra("mac", device.MAC));
                }
            }
        });
        moreText = (TextView) findViewById(R.id.more);
        modeText = (TextView) findViewById(R.id.Mode);
        settingsImage = (ImageView) findViewById(R.id.set);
        settingsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("mac", device.MAC);
                DialogUtils.openActivity(control.this, set.class, intent);
            }
        });
        closeImage = (ImageView) findViewById(R.id.close);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sensorButton = (Button) findViewById(R.id.button2);
        switchButton = (SwitchButton) findViewById(R.id.btn_switch);
        // Turning the switch on selects the gateway, which drops the Bluetooth link and the sensor
        // scan and starts the 10 s poll. Turning it off selects Bluetooth, which cancels the poll
        // and then connects or first binds the service.
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switchOn = isChecked;
                // Removing the poll first keeps a single chain no matter how often the switch
                // flips.
                pollHandler.removeCallbacks(pollRunnable);
                if (switchOn) {
                    try {
                        plantController.disconnect();
                        setBluetoothScan(false);
                    } catch (Exception e) {
                    }
                    gateway.getAllDevices(Aes.APIKEY);
                    pollHandler.postDelayed(pollRunnable, 10000);
                } else {
                    if (bluetoothAdapter.isEnabled()) {
                        try {
                            // If the service is already bound, the link opens now; otherwise the
                            // "bindService OK" reply calls connectDevice later.
                            if (plantController.bound) {
                                connectDevice();
                            } else {
                                plantController.bindBleService();
                            }
                        } catch (Exception e) {
                        }
                        if (plantData.sensor != null && !plantData.sensor.equals("{}")) {
                            setBluetoothScan(true);
                        }
                    } else {
                        // With Bluetooth off, the Bluetooth path cannot work, so the switch is set
                        // back to the gateway.
                        switchButton.setChecked(true);
                    }
                }
            }
        });
        sensorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scanning stops before the sensor list opens; onResume starts it again if a
                // sensor is then stored.
                setBluetoothScan(false);
                DialogUtils.openActivity(control.this, sensor_list.class);
            }
        });
        sensorLayout = (LinearLayout) findViewById(R.id.ll);
        waitingLayout = (LinearLayout) findViewById(R.id.waiting);
        autoLayout = (FrameLayout) findViewById(R.id.auto);
        autoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode changes are offered only on the Bluetooth path. In auto mode, confirming
                // sends a clear-time command, and the "cleartime OK" reply switches to manual; in
                // manual mode, confirming opens the rule screen.
                if (!switchOn) {
                    if (autoMode) {
                        DialogUtils.showConfirmDialog(context, getString(R.string.IS_handle), "", "", "", "", new ConfirmDialog2.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                // switchOn is checked again because it may have changed while the
                                // dialog was open.
                                if (!switchOn) {
                                    plantController.sendClearTime();
                                    plantController.lastMessage = "";
                                }
                            }

                            @Override
                            public void onCancel() {
                            }
                        }, "Yes", "No");
                    } else {
                        DialogUtils.showConfirmDialog(context, getString(R.string.IS_Auto), "", "", "", "", new ConfirmDialog2.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                DialogUtils.openActivity(control.this, RuleActivity.class, new Intent().putExtra("mac", device.MAC));
                            }

                            @Override
                            public void onCancel() {
                            }
                        }, "Yes", "No");
                    }
                }
            }
        });
        runTimeSetLayout = (FrameLayout) findViewById(R.id.RunTimeSet);
        runTimeSetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.openActivity(control.this, history.class, new Intent().putExtra("mac", device.MAC));
            }
        });
        actionButton = (Button) findViewById(R.id.button);
        // Presses are acted on only when nothing is pending and in manual mode. Status "0" (shown
        // as Stop) sends a stop and status "1" sends a start. The gateway path sends an order and
        // waits for a GatewayOrder reply; the Bluetooth path calls sendKzCommand and waits for
        // Open or Close, with a 20 s timeout as the fallback.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionPending && !autoMode) {
                    actionPending = true;
                    progressRunning = false;
                    if (plantData.status.equals("0")) {
                        // Removes any pending countdown tick, so the bar freezes while the stop is
                        // in flight.
                        progressHandler.removeCallbacks(progressRunnable);
                        if (switchOn) {
                            actionButton.setText("Stop...");
                            setLoading(true);
                            // Polling pauses until the GatewayOrder reply restarts it.
                            pollHandler.removeCallbacks(pollRunnable);
                            gateway.gatewayOrder(Aes.APIKEY, device.MAC, "510000000000000000000000000000000000");
                            // pendingCommand repeats the first two characters of the order, so the
                            // reply can apply the matching status.
                            pendingCommand = "51";
                        } else {
                            modeText.setText("Manual mode");
                            leftTimeText.setText("No plan");
                            commandHandler.postDelayed(commandTimeout, 20000);
                            savedRuntime = -1;
                            plantController.sendKzCommand();
                            actionButton.setText("Stop...");
                        }
                    } else if (plantData.status.equals("1")) {
                        if (switchOn) {
                            setLoading(true);
                            // plantController.retryCount is used as minutes here and below, so it
                            // is multiplied by 60 before Aes.zhto16 and Aes.tz16 format it into
                            // the order; 10 minutes gives 600.
                            String runTimeHex = Aes.tz16(Aes.zhto16(plantController.retryCount * 60, 4));
                            pollHandler.removeCallbacks(pollRunnable);
                            gateway.gatewayOrder(Aes.APIKEY, device.MAC, "5004" + runTimeHex + "000000000000000000000000");
                            pendingCommand = "50";
                            actionButton.setText("Water...");
                        } else {
                            actionButton.setText("Water...");
                            modeText.setText("Runtime left");
                            // The same retryCount is shown with the minutes label.
                            String unit = "" + plantController.retryCount;
                            moreText.setText(getString(R.string.min));
                            leftTimeText.setText(unit);
                            commandHandler.postDelayed(commandTimeout, 20000);
                            savedRuntime = -1;
                            plantController.sendKzCommand();
                        }
                    } else {
                        // Any status other than "0" or "1" offers to send the Bluetooth command
                        // anyway; cancelling releases the lock.
                        DialogUtils.showConfirmDialog(context, "Value status Error,do you need to repair", "", "", "", "", new ConfirmDialog2.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                commandHandler.postDelayed(commandTimeout, 20000);
                                plantController.sendKzCommand();
                            }

                            @Override
                            public void onCancel() {
                                actionPending = false;
                            }
                        }, "YES", "NO");
                    }
                }
            }
        });
        leftTimeText = (TextView) findViewById(R.id.lefttime);
        lightText = (TextView) findViewById(R.id.tv_gm);
        moistureText = (TextView) findViewById(R.id.tv_sd);
        temperatureText = (TextView) findViewById(R.id.tv_wd);
        serialText = (TextView) findViewById(R.id.sn);
        zoneNameText = (TextView) findViewById(R.id.zone_name);
        progressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar2);
        progressBar.setCricleProgressColor(-16711936);
        // The bar counts tenths of a second, so 600 units is one minute at the 100 ms tick.
        progressBar.setMax(600);
        progressBar.setProgress(0);
        ViewGroup.LayoutParams lp1 = progressBar.getLayoutParams();
        // The side is 44 dp converted to pixels, then integer-divided by 10 and multiplied by 7;
        // for example, 132 px becomes 13 * 7 = 91 px.
        lp1.height = DensityUtils.dpToPx(this, getBaseContext(), 44) / 10 * 7;
        lp1.width = DensityUtils.dpToPx(this, getBaseContext(), 44) / 10 * 7;
        progressBar.setLayoutParams(lp1);
        plantController = new BleSessionManager(this);
        plantController.bindBleService();
        // The set, runtime, sensor and schedule screens opened from here reach this session as
        // Control6400.controller.
        Control6400.controller = plantController;
        // The intent extra "sc6400" is an index into the full device list and defaults to 0.
        device = DeviceDatabaseHelper.getInstance(this).getAllDevices().get(getIntent().getIntExtra("sc6400", 0));
        // Gives the session the same device record, so connectDevice can compare MACs.
        plantController.device = device;
        plantData = new Gson().fromJson(device.JsonData, new TypeToken<JSON6400>() {
        }.getType());
        timer = DeviceDatabaseHelper.getInstance(this).getSc6400TimerByMac(device.MAC);
        serialText.setText("(" + device.SN + ")");
        // This only turns auto mode on; onResume sets it from the same field in both directions.
        if (plantData.isauto.equals("1")) {
            autoMode = true;
        }
        updateModeLabel();
    }

    /**
     * Without a sensor, the add button shows and scanning stops; with one, its three readings are
     * shown with their unit suffixes.
     */
    public void updateSensorView() {
        if (plantData.sensor == null) {
            sensorButton.setVisibility(View.VISIBLE);
            sensorLayout.setVisibility(View.GONE);
            setBluetoothScan(false);
        } else {
            sensorButton.setVisibility(View.GONE);
            sensorLayout.setVisibility(View.VISIBLE);
            temperatureText.setText(plantData.sensor.value1 + "℃");
            moistureText.setText(plantData.sensor.value2 + "%");
            lightText.setText(plantData.sensor.value3 + "lux");
        }
    }

    public void updateModeLabel() {
        if (!autoMode) {
            autoText.setText("HAND");
        } else {
            autoText.setText("AUTO");
        }
    }

    /**
     * While loading, the waiting overlay shows and the action button is disabled with the other
     * background. Hiding the overlay also refreshes the mode label.
     */
    public void setLoading(boolean loading) {
        if (loading) {
            waitingLayout.setVisibility(View.VISIBLE);
            actionButton.setBackgroundResource(R.drawable.btn_swich);
            actionButton.setEnabled(false);
        } else {
            actionButton.setEnabled(true);
            waitingLayout.setVisibility(View.GONE);
            actionButton.setBackgroundResource(R.drawable.btn_swich_select);
            updateModeLabel();
        }
    }

    /**
     * scanning mirrors the last request. The same scanCallback instance is passed to both start
     * and stop, so the stop applies to the scan that was started.
     */
    public void setBluetoothScan(boolean scan) {
        if (scan) {
            scanning = true;
            bluetoothAdapter.startLeScan(scanCallback);
        } else {
            scanning = false;
            bluetoothAdapter.stopLeScan(scanCallback);
        }
    }

    /**
     * Does nothing on the gateway path. It connects when the session has no device, reconnects
     * when the session is linked to a different MAC, and connects when the link is down. A live
     * link to this device is left alone. Each connect shows the waiting overlay.
     */
    public void connectDevice() {
        if (!switchOn) {
            if (plantController.device == null) {
                plantController.connect(device);
                setLoading(true);
            } else if (plantController.connected && !plantController.device.MAC.equals(device.MAC)) {
                plantController.disconnect();
                plantController.connect(device);
                setLoading(true);
            } else if (!plantController.connected) {
                plantController.connect(device);
                setLoading(true);
            }
        }
    }

    /**
     * Installs one callback on the gateway client and one on the Bluetooth session, replacing any
     * earlier ones; onResume calls it again on every return.
     */
    public void registerCallbacks() {
        gateway.setCallback(new ApiClient.DeviceCallback() {
            @Override
            public void onResult(Bundle result) {
                String message = result.getString("message");
                String action = result.getString("type");
                // Poll replies keep the overlay up while a command is pending, then redraw.
                if (action.equals("getDeviceAll") && message.equals("OK")) {
                    try {
                        if (!actionPending) {
                            setLoading(false);
                        }
                        refreshStatus();
                    } catch (Exception e) {
                    }
                }
                // Any order reply ends the command. It hides the overlay, clears the lock and the
                // timeout, strips "..." from the label ("Stop..." becomes "Stop") and restarts
                // polling.
                if (action.equals("GatewayOrder")) {
                    setLoading(false);
                    actionPending = false;
                    commandHandler.removeCallbacks(commandTimeout);
                    actionButton.setText(actionButton.getText().toString().replace("...", ""));
                    gateway.getAllDevices(Aes.APIKEY);
                    pollHandler.postDelayed(pollRunnable, 10000);
                    if (message.equals("OK")) {
                        // Only result code "0" counts as success. The status then flips to what
                        // the order asked for: after "50" it becomes "0" (Stop), and after "51" it
                        // becomes "1" (Water).
                        if (result.getString("GatewayResultCode").equals("0")) {
                            String deviceId = result.getString("GatewayResultData");
                            if (!pendingCommand.equals("5A")) {
                                if (pendingCommand.equals("50")) {
                                    plantData.status = "0";
                                    actionButton.setText("Stop");
                                    refreshStatus();
                                } else if (pendingCommand.equals("51")) {
                                    plantData.status = "1";
                                    actionButton.setText("Water");
                                    refreshStatus();
                                }
                            }
                        } else {
                            DialogUtils.showMessage(context, "Gateway control error");
                        }
                    } else {
                        DialogUtils.showMessage(context, message);
                    }
                }
                // With at least one gateway listed, the switch is shown, and it is enabled only if
                // a gateway reports NetStatus "1".
                if (action.equals("GatewayList")) {
                    boolean ok = message.equals("OK");
                    try {
                        if (ok) {
                            JSONArray arr = new JSONArray(result.getString("Data"));
                            if (arr.length() > 0) {
                                gatewayListed = true;
                                switchButton.setVisibility(View.VISIBLE);
                                // This local shadows the connected field, which this branch leaves
                                // unchanged.
                                boolean connected = false;
                                for (int j = 0; j < arr.length(); j++) {
                                    if (((JSONObject) arr.get(j)).getString("NetStatus").equals("1")) {
                                        switchButton.setEnabled(true);
                                        connected = true;
                                    }
                                }
                                // With a gateway online, Bluetooth is preferred when it is
                                // enabled; otherwise the gateway path is chosen and the overlay is
                                // hidden.
                                if (connected) {
                                    if (bluetoothAdapter.isEnabled()) {
                                        switchButton.setChecked(false);
                                        switchOn = false;
                                    } else {
                                        switchButton.setChecked(true);
                                        switchOn = true;
                                        setLoading(false);
                                    }
                                } else {
                                    // With no gateway online, the switch is locked to Bluetooth,
                                    // and the user is asked to turn Bluetooth on if it is off.
                                    switchButton.setChecked(false);
                                    switchButton.setEnabled(false);
                                    if (!bluetoothAdapter.isEnabled()) {
                                        DialogUtils.showConfirmDialog(context, "Gateway is not online, please turn on Bluetooth", "", "", "", "", new ConfirmDialog.OnConfirmListener() {
                                            @Override
                                            public void onConfirm() {
                                            }
                                        }, "OK");
                                    }
                                }
                            } else {
                                // With an empty list, the switch is hidden.
                                gatewayListed = false;
                                switchButton.setVisibility(View.GONE);
                                if (!bluetoothAdapter.isEnabled()) {
                                    DialogUtils.showConfirmDialog(context, "Please turn on Bluetooth", "", "", "", "", new ConfirmDialog.OnConfirmListener() {
                                        @Override
                                        public void onConfirm() {
                                        }
                                    }, "OK");
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });

        // Session replies arrive as text messages. Every message except "bindService OK" is
        // ignored until the session has a device.
        plantController.setCallback(new BleSessionManager.StatusCallback() {
            @Override
            public void onMessage(String message) {
                if (message.equals("bindService OK")) {
                    connectDevice();
                } else if (plantController != null && plantController.device != null) {
                    // Handles one plan record held in plantController.lastMessage. Characters 4-6
                    // are read as planIndex, characters 6-8 as planType, and characters 28-36 pass
                    // through Aes.tz16 into a number.
                    if (message.equals("gettime_new OK")) {
                        // Index "00" on the first query (typeCode "01") means manual mode. On a
                        // later query it ends the chain by putting watertimer1 back into
                        // lastMessage and resetting typeCode to "01".
                        if (plantController.lastMessage.substring(4, 6).equals("00")) {
                            if (plantController.typeCode.equals("01")) {
                                autoMode = false;
                                updateModeLabel();
                            } else {
                                plantController.lastMessage = timer.watertimer1;
                                plantController.typeCode = "01";
                            }
                        } else {
                            if (timer == null) {
                                timer = new sc6400timer();
                                timer.MAC = device.MAC;
                                // a new row, so that the updates below have one to write
                                timer.ID = "" + DeviceDatabaseHelper.getInstance(context).insertSc6400Timer(timer);
                            }
                            int planIndex = Integer.parseInt(plantController.lastMessage.substring(4, 6), 16);
                            String planType = "" + Integer.parseInt(plantController.lastMessage.substring(6, 8), 16);
                            Long importance = Long.parseLong(Aes.tz16(plantController.lastMessage.substring(28, 36)), 16);
                            int next = planIndex + 1;
                            // Type 0 with a value that is a whole number of days, at least one, is
                            // day mode "0B". For example, 172800 gives 2 with remainder 0, so
                            // "0B", while 90000 leaves 3600, so mode "0".
                            if (planType.equals("0")) {
                                if (importance / 86400L >= 1 && importance % 86400L == 0) {
                                    timer.mode = "0B";
                                    // In "0B", each reply fills the slot for its index and
                                    // requests the next index, so records 1 to 12 arrive one per
                                    // round trip. Slot 12 ends the chain, and an index outside
                                    // 1-12 stores nothing and requests nothing. For index 3,
                                    // watertimer3 is set and typeCode becomes Aes.zhto16(4, 1).
                                    switch (planIndex) {
                                        case 1:
                                            timer.watertimer1 = plantController.lastMessage;
                                            plantController.typeCode = Aes.zhto16(next, 1);
                                            plantController.sendGetTimeNew();
                                            break;
                                        case 2:
                                            timer.watertimer2 = plantController.lastMessage;
                                            plantController.typeCode = Aes.zhto16(next, 1);
                                            plantController.sendGetTimeNew();
                                            break;
                                        case 3:
                                            timer.watertimer3 = plantController.lastMessage;
                                            plantController.typeCode = Aes.zhto16(next, 1);
                                            plantController.sendGetTimeNew();
                                            break;
                                        case 4:
                                            timer.watertimer4 = plantController.lastMessage;
                                            plantController.typeCode = Aes.zhto16(next, 1);
                                            plantController.sendGetTimeNew();
                                            break;
                                        case 5:
                                            timer.watertimer5 = plantController.lastMessage;
                                            plantController.typeCode = Aes.zhto16(next, 1);
                                            plantController.sendGetTimeNew();
                                            break;
                                        case 6:
                                            timer.watertimer6 = plantController.lastMessage;
                                            plantController.typeCode = Aes.zhto16(next, 1);
                                            plantController.sendGetTimeNew();
                                            break;
                                        case 7:
                                            timer.watertimer7 = plantController.lastMessage;
                                            plantController.typeCode = Aes.zhto16(next, 1);
                                            plantController.sendGetTimeNew();
                                            break;
                                        case 8:
                                            timer.watertimer8 = plantController.lastMessage;
                                            plantController.typeCode = Aes.zhto16(next, 1);
                                            plantController.sendGetTimeNew();
                                            break;
                                        case 9:
                                            timer.watertimer9 = plantController.lastMessage;
                                            plantController.typeCode = Aes.zhto16(next, 1);
                                            plantController.sendGetTimeNew();
                                            break;
                                        case 10:
                                            timer.watertimer10 = plantController.lastMessage;
                                            plantController.typeCode = Aes.zhto16(next, 1);
                                            plantController.sendGetTimeNew();
                                            break;
                                        case 11:
                                            timer.watertimer11 = plantController.lastMessage;
                                            plantController.typeCode = Aes.zhto16(next, 1);
                                            plantController.sendGetTimeNew();
                                            break;
                                        case 12:
                                            timer.watertimer12 = plantController.lastMessage;
                                            break;
                                    }
                                } else {
                                    // The other plan kinds keep a single record in watertimer1 and
                                    // call getTime instead of chaining.
                                    timer.watertimer1 = plantController.lastMessage;
                                    timer.mode = "0";
                                    plantController.getTime();
                                }
                            } else if (planType.equals("1")) {
                                timer.watertimer1 = plantController.lastMessage;
                                timer.mode = "1";
                                plantController.getTime();
                            } else if (planType.equals("2")) {
                                timer.watertimer1 = plantController.lastMessage;
                                timer.mode = "2";
                                plantController.getTime();
                            } else {
                                plantController.getTime();
                            }
                            // Any non-zero index switches to auto mode and saves the schedule row,
                            // including the partial row while the "0B" chain is still running.
                            autoMode = true;
                            DeviceDatabaseHelper.getInstance(context).updateSc6400Timer(timer);
                            updateModeLabel();
                            refreshStatus();
                        }
                    }
                    if (message.equals("gettime_new Error")) {
                        autoMode = false;
                        updateModeLabel();
                    }
                    // After a set, the plan is read back.
                    if (message.equals("settime_new OK")) {
                        plantController.sendGetTimeNew();
                    }
                    // On link loss, the bar and text reset and timerLoaded clears, so no countdown
                    // is drawn from old data; the overlay shows only on the Bluetooth path.
                    if (message.equals("connect OFF")) {
                        if (!switchOn) {
                            setLoading(true);
                        }
                        progressBar.setProgress(0);
                        leftTimeText.setText("No plan");
                        timerLoaded = false;
                    }
                    // With a known serial, setTimeNew runs 1 s later through commandHandler, so
                    // the removeCallbacksAndMessages call in onDestroy cancels it if the screen
                    // closes first.
                    if (message.equals("connect OK")) {
                        connected = true;
                        if (!plantController.sn.equals("")) {
                            commandHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    plantController.setTimeNew();
                                }
                            }, 1000);
                        }
                    }
                    // The record is uploaded wrapped in double quotes and then cleared, so a
                    // repeated message does not upload it twice.
                    if (message.equals("RECORD OK")) {
                        Log.e("RECORD OK", plantController.lastResult);
                        if (!plantController.lastResult.equals("")) {
                            gateway.addHistory(Aes.APIKEY, device.MAC, "\"" + plantController.lastResult + "\"");
                            plantController.lastResult = "";
                        }
                    }
                    // Close and Open set the status, release the lock and the timeout, and reset
                    // savedRuntime, so the next countdown is sized afresh.
                    if (message.equals("Close")) {
                        device = plantController.device;
                        plantData.status = "1";
                        savedRuntime = -1;
                        commandHandler.removeCallbacks(commandTimeout);
                        actionPending = false;
                        plantController.getTime();
                    }
                    if (message.equals("Open")) {
                        device = plantController.device;
                        savedRuntime = -1;
                        plantData.status = "0";
                        commandHandler.removeCallbacks(commandTimeout);
                        actionPending = false;
                        plantController.getTime();
                    }
                    // On "Not Close" and "Not Open", YES resends with a fresh 20 s timeout, while
                    // NO posts message 0 to the session's timeSyncHandler and releases the lock.
                    if (message.equals("Not Close")) {
                        device = plantController.device;
                        commandHandler.removeCallbacks(commandTimeout);
                        DialogUtils.showConfirmDialog(context, "Value status Error,do you need to check again", "", "", "", "", new ConfirmDialog2.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                plantController.retrySend();
                                commandHandler.postDelayed(commandTimeout, 20000);
                            }

                            @Override
                            public void onCancel() {
                                plantController.timeSyncHandler.sendEmptyMessage(0);
                                actionPending = false;
                            }
                        }, "YES", "NO");
                    }
                    if (message.equals("Not Open")) {
                        device = plantController.device;
                        commandHandler.removeCallbacks(commandTimeout);
                        DialogUtils.showConfirmDialog(context, "Value status Error,do you need to check again", "", "", "", "", new ConfirmDialog2.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                plantController.retrySend();
                                commandHandler.postDelayed(commandTimeout, 20000);
                            }

                            @Override
                            public void onCancel() {
                                plantController.timeSyncHandler.sendEmptyMessage(0);
                                actionPending = false;
                            }
                        }, "YES", "NO");
                    }
                    // Marks the timer data as loaded, takes device and jsonData from the session
                    // as the current state, hides the overlay and redraws. On the first such reply
                    // after a connect or resume, it starts the plan query at index "01".
                    if (message.equals("getTimer OK")) {
                        timerLoaded = true;
                        device = plantController.device;
                        plantData = plantController.jsonData;
                        Log.i("getTimer OK", "getTimer OK");
                        setLoading(false);
                        refreshStatus();
                        if (connected) {
                            plantController.typeCode = "01";
                            plantController.sendGetTimeNew();
                            connected = false;
                        }
                    }
                    // Clearing the schedule sets isauto to "0", saves the device JSON, deletes
                    // this MAC's schedule rows and returns the screen to manual.
                    if (message.equals("cleartime OK")) {
                        plantController.jsonData.isauto = "0";
                        plantData = plantController.jsonData;
                        Gson gson = new Gson();
                        device.JsonData = gson.toJson(plantData);
                        DeviceDatabaseHelper.getInstance(context).updateDevice(device);
                        DeviceDatabaseHelper.getInstance(context).deleteSc6400TimersByMac(device.MAC);
                        autoMode = false;
                        updateModeLabel();
                        plantController.timeSyncHandler.sendEmptyMessage(0);
                        refreshStatus();
                    }
                }
            }
        });
    }

    /**
     * Redraws from device, plantData, timer and the flags. Two warnings come first. Then, unless a
     * command is pending, auto schedules "0B", "1" and "2" show a summary on a 60-unit bar, and
     * everything else shows the manual status, with a live countdown while running.
     */
    public void refreshStatus() {
        // When the first character of the Aes.zh10to2 string for DeviceType is "1", the countdown
        // stops and the dl0 message is shown, unless a dialog is already open.
        if (Aes.zh10to2(Integer.valueOf(device.DeviceType), 1).substring(0, 1).equals("1")) {
            progressHandler.removeCallbacks(progressRunnable);
            if (confirmDialog == null || !confirmDialog.isShowing()) {
                confirmDialog = DialogUtils.showConfirmDialog(context, getString(R.string.dl0), "", "", "", "", new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                    }
                }, "OK");
            }
        }
        // A worktype of "01" stops the countdown and shows the knob warning until it is confirmed.
        if (plantData.worktype.equals("01")) {
            progressHandler.removeCallbacks(progressRunnable);
            if (!knobWarningShown && (confirmDialog == null || !confirmDialog.isShowing())) {
                confirmDialog = DialogUtils.showConfirmDialog(context, "you need turn all knob to OFF position", "", "", "", "", new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        knobWarningShown = true;
                    }
                }, "OK");
            }
        } else {
            knobWarningShown = false;
        }
        if (!actionPending) {
            // Mode "0" falls through to the manual branch even in auto mode.
            if (autoMode && timer != null && timer.mode.equals("0") == false) {
                progressHandler.removeCallbacks(progressRunnable);
                progressBar.setProgress(0);
                // A fixed 60-unit bar, empty by default and set full at 60 when status is "0".
                progressBar.setMax(60);
                // Only the first three day records are listed, one line each.
                if (timer.mode.equals("0B")) {
                    modeText.setText("Day mode settings");
                    leftTimeText.setText("");
                    if (timer.watertimer1.equals("") == false) {
                        // Start and end (start plus the run minutes) are minutes of the day printed
                        // as h:m without zero padding. 450 shows as "7:30" and 605 as "10:5".
                        String endTime = (Integer.parseInt(Aes.tz16(timer.watertimer1.substring(8, 12)), 16) + Integer.parseInt(Aes.tz16(timer.watertimer1.substring(12, 16)), 16)) / 60 + ":" + (Integer.parseInt(Aes.tz16(timer.watertimer1.substring(8, 12)), 16) + Integer.parseInt(Aes.tz16(timer.watertimer1.substring(12, 16)), 16)) % 60;
                        String startTime = (Integer.parseInt(Aes.tz16(timer.watertimer1.substring(8, 12)), 16) / 60) + ":" + (Integer.parseInt(Aes.tz16(timer.watertimer1.substring(8, 12)), 16) % 60);
                        leftTimeText.setText("Start " + startTime + " end " + endTime);
                    }
                    if (timer.watertimer2.equals("") == false) {
                        String endTime = (Integer.parseInt(Aes.tz16(timer.watertimer2.substring(8, 12)), 16) + Integer.parseInt(Aes.tz16(timer.watertimer2.substring(12, 16)), 16)) / 60 + ":" + (Integer.parseInt(Aes.tz16(timer.watertimer2.substring(8, 12)), 16) + Integer.parseInt(Aes.tz16(timer.watertimer2.substring(12, 16)), 16)) % 60;
                        String startTime = (Integer.parseInt(Aes.tz16(timer.watertimer2.substring(8, 12)), 16) / 60) + ":" + (Integer.parseInt(Aes.tz16(timer.watertimer2.substring(8, 12)), 16) % 60);
                        leftTimeText.setText(leftTimeText.getText() + "\r\nStart " + startTime + " end " + endTime);
                    }
                    if (timer.watertimer3.equals("") == false) {
                        String endTime = (Integer.parseInt(Aes.tz16(timer.watertimer3.substring(8, 12)), 16) + Integer.parseInt(Aes.tz16(timer.watertimer3.substring(12, 16)), 16)) / 60 + ":" + (Integer.parseInt(Aes.tz16(timer.watertimer3.substring(8, 12)), 16) + Integer.parseInt(Aes.tz16(timer.watertimer3.substring(12, 16)), 16)) % 60;
                        String startTime = (Integer.parseInt(Aes.tz16(timer.watertimer3.substring(8, 12)), 16) / 60) + ":" + (Integer.parseInt(Aes.tz16(timer.watertimer3.substring(8, 12)), 16) % 60);
                        leftTimeText.setText(leftTimeText.getText() + "\r\nStart " + startTime + " end " + endTime);
                    }
                    moreText.setText("More...");
                }
                if (timer.mode.equals("1")) {
                    modeText.setText("Week mode settings");
                    // weekFlags holds seven flag characters. Position 6 is read as SU and
                    // positions 0 to 5 as MO to SA, with SU listed first, so "1000001" shows " SU
                    // MO ".
                    String weekFlags = Aes.tz(Aes.zh10to2(Integer.parseInt(timer.watertimer1.substring(28, 30), 16), 1).substring(1, 8));
                    leftTimeText.setText(" ");
                    if (weekFlags.substring(6, 7).equals("1")) {
                        leftTimeText.setText(leftTimeText.getText() + "SU ");
                    }
                    if (weekFlags.substring(0, 1).equals("1")) {
                        leftTimeText.setText(leftTimeText.getText() + "MO ");
                    }
                    if (weekFlags.substring(1, 2).equals("1")) {
                        leftTimeText.setText(leftTimeText.getText() + "TU ");
                    }
                    if (weekFlags.substring(2, 3).equals("1")) {
                        leftTimeText.setText(leftTimeText.getText() + "WE ");
                    }
                    if (weekFlags.substring(3, 4).equals("1")) {
                        leftTimeText.setText(leftTimeText.getText() + "TH ");
                    }
                    if (weekFlags.substring(4, 5).equals("1")) {
                        leftTimeText.setText(leftTimeText.getText() + "FR ");
                    }
                    if (weekFlags.substring(5, 6).equals("1")) {
                        leftTimeText.setText(leftTimeText.getText() + "SA ");
                    }
                    moreText.setText("more...");
                }
                if (timer.mode.equals("2")) {
                    modeText.setText("Month mode settings");
                    leftTimeText.setText("");
                    moreText.setText("more...");
                }
                if (plantData.status.equals("1")) {
                    actionButton.setText("Water");
                }
                if (plantData.status.equals("0")) {
                    progressBar.setProgress(60);
                    actionButton.setText("Stop");
                }
            } else {
                if (plantData.status.equals("1")) {
                    progressHandler.removeCallbacks(progressRunnable);
                    modeText.setText("Manual mode");
                    actionButton.setText("Water");
                    leftTimeText.setText("No plan");
                    // In auto mode on the Bluetooth path, a mode "0" plan shows two numbers under
                    // the hour and minute labels. The first is the field at 28-36 plus one,
                    // divided by 3600; the second is the field at 12-16. Fields of 7199 and 15
                    // show "2/15".
                    if (autoMode && !switchOn) {
                        modeText.setText("FR/Runtime");
                        if (timer != null) {
                            int retryCount = Integer.parseInt(Aes.tz16(timer.watertimer1.substring(12, 16)), 16);
                            int workTime = (Integer.parseInt(Aes.tz16(timer.watertimer1.substring(28, 36)), 16) + 1) / 3600;
                            leftTimeText.setText(workTime + "/" + retryCount);
                            moreText.setText(getString(R.string.hour) + "/" + getString(R.string.min));
                        }
                    }
                    progressBar.setProgress(0);
                }
                if (plantData.status.equals("0")) {
                    // The countdown is rebuilt only when no tick chain is running, on the
                    // Bluetooth path, and after timer data has arrived; otherwise a running chain
                    // keeps its own bar.
                    if (!progressRunning && !switchOn && timerLoaded) {
                        leftTimeText.setText("No plan");
                        if (!plantData.runleft.equals("")) {
                            modeText.setText("Runtime left");
                            actionButton.setText("Stop");
                            // runleft is in seconds and is shown the same way as in the tick
                            // handler: 125 shows "2" minutes and 45 shows "45" seconds.
                            Integer runLeft = Integer.valueOf(plantData.runleft);
                            if (runLeft > 0) {
                                int minutes = runLeft / 60;
                                int seconds = runLeft % 60;
                                if (minutes > 0) {
                                    String unit = "" + minutes;
                                    leftTimeText.setText(unit);
                                    moreText.setText(getString(R.string.min));
                                } else {
                                    String unit = "" + seconds;
                                    leftTimeText.setText(unit);
                                    moreText.setText(getString(R.string.Seconds));
                                }
                            } else {
                                leftTimeText.setText("No plan");
                                savedRuntime = -1;
                            }

                            // Sizes the bar in tenths of a second. With retryCount 5 and runleft
                            // 200, 200 ≤ 300, so max is 3000. With runleft 400, savedRuntime
                            // becomes 4000; because savedRuntime is then no longer negative, later
                            // refreshes take max from the current runleft until savedRuntime is
                            // reset. With retryCount 0, runleft 90 gives retryCount 2 and max
                            // 1500, runleft 120 gives 2 and 1200, and runleft 0 gives 1 and 600.
                            if (plantController.retryCount > 0) {
                                if (runLeft <= plantController.retryCount * 60 && savedRuntime < 0) {
                                    progressBar.setMax(plantController.retryCount * 600);
                                } else {
                                    savedRuntime = runLeft * 10;
                                    progressBar.setMax(savedRuntime);
                                }
                            } else if (runLeft <= 0) {
                                progressBar.setMax(600);
                                plantController.retryCount = 1;
                            } else if (runLeft % 60 > 0) {
                                plantController.retryCount = runLeft / 60 + 1;
                                progressBar.setMax((runLeft + 60) * 10);
                            } else {
                                plantController.retryCount = runLeft / 60;
                                progressBar.setMax(runLeft * 10);
                            }

                            // Progress starts at the elapsed part, max / 10 - runleft seconds,
                            // counted in tenths. For max 1500 and runleft 90 that is 600, and the
                            // tick chain counts on from there. The check passes whenever 0 ≤
                            // runleft ≤ max / 10.
                            if (progressBar.getMax() / 10 - runLeft >= 0 && progressBar.getMax() / 10 - runLeft <= progressBar.getMax() / 10) {
                                progressBar.setProgress((progressBar.getMax() / 10 - runLeft) * 10);
                                startProgress();
                            }
                        }
                    } else if (switchOn) {
                        // On the gateway path no countdown is kept, and the bar is shown full.
                        progressBar.setProgress(60);
                        progressBar.setMax(60);
                    }
                }
            }
        }
    }

    /**
     * Any pending tick is removed before posting, which keeps a single 100 ms tick chain.
     */
    public void startProgress() {
        progressHandler.removeCallbacks(progressRunnable);
        progressHandler.postDelayed(progressRunnable, 100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc6400_main2);
        // initViews creates plantController, gateway is created next, and registerCallbacks needs
        // both, so these three steps keep this order.
        initViews();
        gateway = new ApiClient(this);
        registerCallbacks();
        // context is set after the listeners are built; they read it only when they fire.
        context = this;
        instance = this;

        // 设置全屏显示
        setFullScreen();
    }

    /**
     * setStatusBarColor and setNavigationBarColor need API 21, hence the version check.
     */
    private void setFullScreen() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Lay the content out behind the status and navigation bars
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // 设置底部导航栏透明
            getWindow().setNavigationBarColor(0x00000000);
            // 设置顶部工具栏透明
            getWindow().setStatusBarColor(0x00000000);
        }
    }

    /**
     * Takes the top edge of the window's visible frame as the status bar height.
     */
    private int getStatusBarHeight() {
        // 获取状态栏高度
        View contentView = getWindow().getDecorView();
        Rect rectangle = new Rect();
        contentView.getWindowVisibleDisplayFrame(rectangle);
        int statusBarHeight = rectangle.top;
        return statusBarHeight;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the scan, unbinds the service and cancels pending work on all three handlers, so
        // no tick, poll, timeout or delayed call runs after teardown.
        setBluetoothScan(false);
        instance = null;
        plantController.unbindBleService();
        pollHandler.removeCallbacks(pollRunnable);
        progressRunning = false;
        progressHandler.removeCallbacks(progressRunnable);
        commandHandler.removeCallbacksAndMessages(null);
        plantController = null;
        Log.i("onDestroy", "onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The sensor's advertisements are read only while this screen is in front; onResume
        // starts the scan again.
        setBluetoothScan(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Installs the callbacks again on every resume, replacing whatever the two clients held.
        registerCallbacks();
        // The adapter is fetched here, before anything below and the scan helpers use it.
        bluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // With a network, the gateway list is requested unless the gateway path is already on, and
        // its reply chooses the path. Without a network, the Bluetooth path is forced.
        if (DialogUtils.isNetworkAvailable(this)) {
            if (!switchOn) {
                gateway.getGatewayList(Aes.APIKEY);
            }
        } else {
            switchOn = false;
            if (!bluetoothAdapter.isEnabled()) {
                if (!bluetoothAdapter.isEnabled()) {
                    DialogUtils.showConfirmDialog(context, "please turn on Bluetooth or network", "", "", "", "", new ConfirmDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                        }
                    }, "OK");
                }
            }
        }
        // Device and plantData are reloaded from the database by MAC, so changes written while
        // away, such as sensor readings saved by the scan callback, are shown. If the session
        // already holds a device, that record replaces this one for refreshStatus.
        device = DeviceDatabaseHelper.getInstance(this).getDeviceByMac(device.MAC);
        plantData = new Gson().fromJson(device.JsonData, new TypeToken<JSON6400>() {
        }.getType());
        if (!device.Photo.equals("")) {
            imageLoader.displayImage(severs.netaddress2 + "/" + device.Photo, backgroundImage, imageOptions);
        }
        timer = DeviceDatabaseHelper.getInstance(this).getSc6400TimerByMac(device.MAC);
        zoneNameText.setText(plantData.zonename);
        // isauto "1" sets auto mode, and any other value sets manual.
        if (plantData.isauto.equals("1")) {
            autoMode = true;
        } else {
            autoMode = false;
        }
        updateModeLabel();
        if (plantController.device != null) {
            device = plantController.device;
            refreshStatus();
        }
        // Scanning runs only when a sensor MAC is stored and the Bluetooth path is active.
        if (plantData.sensor != null && !plantData.sensor.mac.equals("")) {
            sensorButton.setVisibility(View.GONE);
            sensorLayout.setVisibility(View.VISIBLE);
            temperatureText.setText(plantData.sensor.value1 + "℃");
            moistureText.setText(plantData.sensor.value2 + "%");
            lightText.setText(plantData.sensor.value3 + "lux");
            if (!switchOn) {
                setBluetoothScan(true);
            }
        } else {
            sensorButton.setVisibility(View.VISIBLE);
            sensorLayout.setVisibility(View.GONE);
            if (!switchOn) {
                setBluetoothScan(false);
            }
        }
        // Arms the one-time plan query for the next "getTimer OK".
        connected = true;
        // While the session is syncing, it calls getTime if no serial is known and setTimeNew
        // otherwise.
        if (plantController.syncing) {
            if (plantController.sn.equals("")) {
                plantController.getTime();
            } else {
                plantController.setTimeNew();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Sets the top bar's top margin to the status bar height, because setFullScreen lets
        // content draw under the status bar. This runs on each focus change, after the window has
        // been laid out.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) statusBarLayout.getLayoutParams();
        lp.setMargins(0, getStatusBarHeight(), 0, 0);
        statusBarLayout.setLayoutParams(lp);
        logDebug("=====状态栏高度:" + getStatusBarHeight());
    }
}
