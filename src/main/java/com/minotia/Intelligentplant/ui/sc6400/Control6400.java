/*
 * Runs the control screen for one irrigation-style device, picked by the "mac" intent extra. It
 * loads the device row, its JSON plan and its stored timer row from the local database. It then
 * talks to the device over a Bluetooth session manager, or through a cloud API client when remote.
 * Taps send commands. Replies come back as text messages on the session callback or as bundles on
 * the cloud callback, and each one updates the plan status, the busy flag or the timer row before
 * calling updateUi. Three handlers share this state: a 10-second cloud poll, a 20-second busy
 * reset and a 100 ms progress tick.
 */
package com.minotia.Intelligentplant.ui.sc6400;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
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
import com.minotia.Intelligentplant.ui.SceneActivity.bean.SceneBean;
import com.minotia.Intelligentplant.ui.sc6400.rule.RuleActivity;
import com.minotia.Intelligentplant.ui.sc6400.set.set;
import com.minotia.Intelligentplant.utils.DialogUtils;
import com.minotia.Intelligentplant.view.CircleImageView;
import com.minotia.Intelligentplant.view.RoundProgressBar;
import com.minotia.Intelligentplant.widget.ConfirmDialog;
import com.minotia.Intelligentplant.widget.ConfirmDialog2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class Control6400 extends BaseActivity {

    /**
     * The row for the MAC passed in. Several Bluetooth replies replace it with controller.device,
     * so after those it is the session's object.
     */
    public device device = null;
    /**
     * Parsed from device.JsonData. Its status, isauto, runleft, worktype and battery drive the
     * screen. It is replaced wholesale by controller.jsonData on "getTimer OK".
     */
    public JSON6400 plan = null;
    /**
     * Stored timer row for this MAC, or null when none exists. The first non-empty timer-list
     * reply creates and inserts one.
     */
    public sc6400timer timer = null;
    /**
     * When true, taps go through cloudClient instead of the Bluetooth session, and syncDevice does
     * nothing.
     */
    public boolean remote = false;

    private RoundProgressBar progressRing;

    private TextView modeText;

    private TextView statusText;

    private TextView moreText;

    private TextView snText;

    private FrameLayout progressContainer;

    private ApiClient cloudClient;

    CircleImageView sceneImage;

    private Context context;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    private DisplayImageOptions imageOptions = ImageLoaderConfig.getDefaultOptions();

    private TextView batteryText;
    /**
     * Set by a start-button tap. It blocks more taps and all of updateUi's drawing until a reply,
     * a cancel or resetBusyTask clears it.
     */
    boolean busy = false;
    /**
     * Holds "50" or "51" for the cloud reply, which uses it to choose the new plan status.
     */
    private String pendingCommand = "";
    /**
     * Static, so it is shared across instances. initViews creates it and onDestroy sets it to
     * null.
     */
    public static BleSessionManager controller = null;

    /**
     * Points at the latest created screen. onDestroy clears it only while it still points at the
     * instance being destroyed.
     */
    public static Control6400 instance;
    public boolean pending = false;

    /**
     * Static mode flag shown as "A" or "M". While it is true the start button ignores taps.
     */
    public static boolean autoMode = false;

    Button startButton;
    ProgressBar loadingBar;

    /**
     * True between "getTimer OK" and "connect OFF". updateUi draws remaining run time only while
     * it is set.
     */
    boolean timerLoaded = false;

    /**
     * Set on "connect OK" and in onResume. The next "getTimer OK" uses it once to start reading
     * the timer list from slot "01".
     */
    boolean connected = false;

    SceneBean.DataBean sceneData;

    /**
     * -1 means unset. Otherwise updateUi stores here the ring maximum it chose from the remaining
     * seconds, in tenths of a second.
     */
    int selectedMinutes = -1;


    /**
     * true hides the start button behind the spinner. false brings the button back and refreshes
     * the A/M label, because the label can change while a command is pending.
     */
    public void setLoading(boolean state) {
        if (state) {
            loadingBar.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.GONE);
        } else {
            loadingBar.setVisibility(View.GONE);
            startButton.setVisibility(View.VISIBLE);
            updateModeLabel();
        }
    }

    /**
     * Must run before registerCallbacks, since the callbacks use the views found here and the
     * controller created here.
     */
    public void initViews() {
        modeText = findViewById(R.id.Auto);
        sceneImage = findViewById(R.id.iv_sceneImage);
        batteryText = findViewById(R.id.dl);
        moreText = findViewById(R.id.more);
        snText = findViewById(R.id.sn);
        // Opens the settings screen for the same MAC.
        moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("mac", device.MAC);
                DialogUtils.openActivity(Control6400.this, set.class, intent);
            }
        });
        statusText = findViewById(R.id.lasttime);
        startButton = findViewById(R.id.btn_startWater);
        loadingBar = findViewById(R.id.waiting);
        modeText = findViewById(R.id.Auto);
        // ====== 单击切换自动/手动模式 ======
        modeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remote reflects the intent extra at first and the scene data once onCreate
                // finishes, so a tap sees the later value.
                if (remote) return;
                // In auto mode, confirming asks the device to clear its timers. Mode only turns to
                // manual when "cleartime OK" arrives. In manual mode, confirming opens the rule
                // screen instead.
                if (autoMode) {
                    DialogUtils.showConfirmDialog(context, getString(R.string.IS_handle), "", "", "", "", new ConfirmDialog2.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            // remote is read again when the dialog is confirmed, not only when it
                            // opened.
                            if (remote) {
                                return;
                            }
                            // lastMessage is emptied so a later onResume takes the getTime path,
                            // not setTimeNew.
                            controller.sendClearTime();
                            controller.lastMessage = ""; // 清空最近指令
                        }

                        @Override
                        public void onCancel() {
                        }
                    }, "Yes", "No");
                } else {
                    DialogUtils.showConfirmDialog(context, getString(R.string.IS_Auto), "", "", "", "", new ConfirmDialog2.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            DialogUtils.openActivity(Control6400.this, RuleActivity.class, new Intent().putExtra("mac", device.MAC));
                        }

                        @Override
                        public void onCancel() {
                        }
                    }, "Yes", "No");
                }
            }
        });

        // ====== 单击开始浇水按钮 ======
        startButton = findViewById(R.id.btn_startWater);
        startButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // busy turns true here. It is cleared by the reply handlers, by resetBusyTask
                // after 20 seconds, or by cancelling the error dialog.
                if (busy) return;
                if (autoMode) return;
                busy = true;
                // Clearing this lets updateUi restart the ring after the reply comes in.
                progressRunning = false;

                if (plan.status.equals("0")) { //阀门打开
                    // A running countdown is stopped before the stop command goes out.
                    progressHandler.removeCallbacks(progressTask);
                    // Cloud polling is paused here. The remoteset reply posts refreshTask again.
                    if (remote) {
                        startButton.setText("Stop...");
                        setLoading(true);
                        refreshHandler.removeCallbacks(refreshTask);
                        cloudClient.remoteSet(Aes.APIKEY, device.MAC, "2", "");
                        // The reply maps "51" to status "1" and button text "Water".
                        pendingCommand = "51";
                    } else {
                        // The 20-second task frees the button if no "Open" or "Close" reply
                        // arrives. Those replies cancel it and clear busy themselves.
                        statusText.setText("No plan");
                        busyHandler.postDelayed(resetBusyTask, 20000);
                        selectedMinutes = -1;
                        // The same call is sent by the watering branch. No direction is passed
                        // here.
                        controller.sendKzCommand();
                        startButton.setText("Stop...");
                    }
                } else if (plan.status.equals("1")) { //阀门关闭
                    // The remote open passes retryCount minutes as seconds. "50" is kept so the
                    // reply can set the new status.
                    if (remote) {
                        setLoading(true);
                        Aes.tz16(Aes.zhto16(controller.retryCount * 60, 4));
                        refreshHandler.removeCallbacks(refreshTask);
                        // The duration argument is a string. For example, retryCount 5 sends
                        // "300".
                        cloudClient.remoteSet(Aes.APIKEY, device.MAC, "1", controller.retryCount * 60 + "");
                        // The reply maps "50" to status "0" and button text "Stop".
                        pendingCommand = "50";
                        startButton.setText("Water...");
                    } else {
                        startButton.setText("Water...");
                        // Shows the planned run length. For example, retryCount 5 shows "Manual
                        // mode", a line break, then "5" with the minutes string.
                        String mm = controller.retryCount + "";
                        statusText.setText("Manual mode" + "\r\n" + mm + getString(R.string.min));
                        busyHandler.postDelayed(resetBusyTask, 20000);
                        selectedMinutes = -1;
                        controller.sendKzCommand();
                    }
                } else {
                    // Any status other than "0" or "1" lands here. Confirming sends the command
                    // with the 20-second fallback. Cancelling frees the button straight away.
                    DialogUtils.showConfirmDialog(context, "Value status Error,do you need to repair", "", "", "", "", new ConfirmDialog2.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            busyHandler.postDelayed(resetBusyTask, 20000);
                            controller.sendKzCommand();
                        }

                        @Override
                        public void onCancel() {
                            busy = false;
                        }
                    }, "YES", "NO");
                }
            }
        });

        // The ring counts in tenths of a second, because progressTask adds one every 100 ms. A
        // maximum of 600 is one minute.
        progressRing = findViewById(R.id.roundProgressBar2);
        progressRing.setCricleProgressColor(0xFF00FF00);
        progressRing.setMax(600);
        progressRing.setProgress(0);

        progressContainer = findViewById(R.id.fl_progress);

        ViewGroup.LayoutParams layoutParams = progressContainer.getLayoutParams();
        // The ring is square, at 6/10 of the value getContentWidth returns. Division comes first, so 1085
        // / 10 * 6 = 648.
        layoutParams.height = DensityUtils.getContentWidth(this, getBaseContext(), 0) / 10 * 6;    //  高度
        layoutParams.width = DensityUtils.getContentWidth(this, getBaseContext(), 0) / 10 * 6;    //  宽度

        progressContainer.setLayoutParams(layoutParams);


        // A new session is bound on every initViews. Its "bindService OK" reply triggers
        // syncDevice.
        controller = new BleSessionManager(this);
        controller.bindBleService();
        // The device comes from the "mac" intent extra. The plan and the timer row below are both
        // derived from it.
        device = DeviceDatabaseHelper.getInstance(this).getDeviceByMac(getIntent().getStringExtra("mac"));
        controller.device = device;
        plan = new Gson().fromJson(device.JsonData, new TypeToken<JSON6400>() {
        }.getType());
        timer = DeviceDatabaseHelper.getInstance(this).getSc6400TimerByMac(device.MAC);


        snText.setText("(" + device.SN + ")");
        // Only sets auto mode here. The static flag keeps any earlier true value, while onResume
        // sets it both ways.
        if (plan.isauto.equals("1")) {
            autoMode = true;
        }

        updateModeLabel();


    }

    /**
     * Connects only in local mode, in one of three cases: the session has no device, it is linked
     * to a different MAC (disconnected first), or it is not connected. If it is already connected
     * to the same MAC, nothing happens. The spinner stays on until "getTimer OK" calls
     * setLoading(false).
     */
    public void syncDevice() {
        if (!remote) {
            if (controller.device == null) {
                controller.connect(device);
                setLoading(true);
            } else {
                if (controller.connected) {
                    if (!controller.device.MAC.equals(device.MAC)) {

                        controller.disconnect();
                        controller.connect(device);
                        setLoading(true);
                    }
                } else {
                    controller.connect(device);
                    setLoading(true);
                }
            }
        }
    }

    /**
     * Replaces both callbacks. It runs from onCreate and again from every onResume.
     */
    public void registerCallbacks() {
        cloudClient.setCallback(new ApiClient.DeviceCallback() {
            @Override
            public void onResult(Bundle bundle) {
                String message = bundle.getString("message");
                String type = bundle.getString("type");
                // Only "remoteset" replies are handled. Success or failure, loading ends, busy and
                // its fallback are cleared, the device list is fetched and the 10-second poll
                // restarts.
                if (type.equals("remoteset")) {
                    setLoading(false);
                    busy = false;
                    busyHandler.removeCallbacks(resetBusyTask);
                    // Drops the pending marker. For example, "Water..." becomes "Water".
                    startButton.setText(startButton.getText().toString().replace("...", ""));
                    cloudClient.getAllDevices(Aes.APIKEY);
                    refreshHandler.postDelayed(refreshTask, 10000);
                    // The status set on success is the reverse of the command's starting state.
                    // For example, "50" was sent from status "1" and now sets "0" and "Stop".
                    if (message.equals("Success")) {
                        if (pendingCommand.equals("50")) {
                            plan.status = "0";
                            startButton.setText("Stop");
                            updateUi();
                        } else if (pendingCommand.equals("51")) {
                            plan.status = "1";
                            startButton.setText("Water");
                            updateUi();
                        }
                    } else {
                        DialogUtils.showMessage(context, "Gateway control error");
                    }
                }
            }
        });
        controller.setCallback(new BleSessionManager.StatusCallback() {
            @Override
            public void onMessage(String message) {

                // The bind reply starts the connection. All other messages are handled only while
                // a session with a device exists.
                if (message.equals("bindService OK")) {
                    syncDevice();
                } else if (controller != null && controller.device != null) {

                    // Two-character hex fields are read from lastMessage. Characters 4-6 are the
                    // slot number and 6-8 the mode code. "00" in the slot field is the empty-list
                    // case handled next.
                    if (message.equals("gettime_new OK")) {
                        if (controller.lastMessage.substring(4, 6).equals("00")) { //模式列表没数据

                            // An empty list while asking for slot "01" means manual mode. For any
                            // other slot, lastMessage is reset to the stored slot 1 and typeCode
                            // to "01", without sending anything.
                            if (controller.typeCode.equals("01")) {
                                autoMode = false;
                                updateModeLabel();
                            } else {
                                controller.lastMessage = timer.watertimer1;
                                controller.typeCode = "01";
                            }
                        } else { //模式列表有数据

                            // A new row is needed because the branches below write slot fields and
                            // then save the row.
                            if (timer == null) {
                                timer = new sc6400timer();
                                timer.MAC = device.MAC;
                                // a new row, so that the updates below have one to write
                                timer.ID = "" + DeviceDatabaseHelper.getInstance(context).insertSc6400Timer(timer);
                            }
                            // Both are parsed as hex. For example, "0B" gives p = 11 and "00"
                            // gives cm = "0".
                            int p = Integer.parseInt(controller.lastMessage.substring(4, 6), 16);
                            String cm = Integer.parseInt(controller.lastMessage.substring(6, 8), 16) + "";
                            // t comes from characters 28-36 after passing through Aes.tz16, parsed
                            // as hex.
                            Long t = Long.parseLong(Aes.tz16(controller.lastMessage.substring(28, 36)), 16);

                            if (cm.equals("0")) {

                                // Whole days of at least one count as day mode. For example, t =
                                // 172800 gives 2 days with remainder 0, so it qualifies. t = 90000
                                // leaves 3600 and falls to mode "0", and t = 0 fails the first
                                // test.
                                if ((t / 86400L) >= 1L && (t % 86400L) == 0L) { //新天模式
                                    timer.mode = "0B";
                                    // Slots 1-11 each store the reply and ask for the next slot,
                                    // so the list is read one reply at a time. For example, p = 3
                                    // stores watertimer3 and asks with typeCode built from 4. Slot
                                    // 12 stores and stops. Any other p stores nothing but still
                                    // saves and redraws below.
                                    switch (p) {

                                        case 1:
                                            timer.watertimer1 = controller.lastMessage;
                                            controller.typeCode = Aes.zhto16(p + 1, 1);
                                            controller.sendGetTimeNew();
                                            break;
                                        case 2:
                                            timer.watertimer2 = controller.lastMessage;
                                            controller.typeCode = Aes.zhto16(p + 1, 1);
                                            controller.sendGetTimeNew();
                                            break;
                                        case 3:
                                            timer.watertimer3 = controller.lastMessage;
                                            controller.typeCode = Aes.zhto16(p + 1, 1);
                                            controller.sendGetTimeNew();
                                            break;
                                        case 4:
                                            timer.watertimer4 = controller.lastMessage;
                                            controller.typeCode = Aes.zhto16(p + 1, 1);
                                            controller.sendGetTimeNew();
                                            break;
                                        case 5:
                                            timer.watertimer5 = controller.lastMessage;
                                            controller.typeCode = Aes.zhto16(p + 1, 1);
                                            controller.sendGetTimeNew();
                                            break;
                                        case 6:
                                            timer.watertimer6 = controller.lastMessage;
                                            controller.typeCode = Aes.zhto16(p + 1, 1);
                                            controller.sendGetTimeNew();
                                            break;
                                        case 7:
                                            timer.watertimer7 = controller.lastMessage;
                                            controller.typeCode = Aes.zhto16(p + 1, 1);
                                            controller.sendGetTimeNew();
                                            break;
                                        case 8:
                                            timer.watertimer8 = controller.lastMessage;
                                            controller.typeCode = Aes.zhto16(p + 1, 1);
                                            controller.sendGetTimeNew();
                                            break;
                                        case 9:
                                            timer.watertimer9 = controller.lastMessage;
                                            controller.typeCode = Aes.zhto16(p + 1, 1);
                                            controller.sendGetTimeNew();
                                            break;
                                        case 10:
                                            timer.watertimer10 = controller.lastMessage;
                                            controller.typeCode = Aes.zhto16(p + 1, 1);
                                            controller.sendGetTimeNew();
                                            break;
                                        case 11:
                                            timer.watertimer11 = controller.lastMessage;
                                            controller.typeCode = Aes.zhto16(p + 1, 1);
                                            controller.sendGetTimeNew();
                                            break;
                                        case 12:
                                            timer.watertimer12 = controller.lastMessage;
                                            break;

                                    }
                                } else {
                                    // A period that is not whole days keeps only slot 1 as mode
                                    // "0" and does not read further slots.
                                    timer.watertimer1 = controller.lastMessage;
                                    timer.mode = "0";
                                    controller.getTime();
                                }
                            } else if (cm.equals("1")) {
                                timer.watertimer1 = controller.lastMessage;
                                timer.mode = "1";
                                controller.getTime();
                            } else if (cm.equals("2")) {
                                timer.watertimer1 = controller.lastMessage;
                                timer.mode = "2";
                                controller.getTime();
                            } else {
                                controller.getTime();
                            }

                            // Runs after each non-empty reply, so the row is saved once per slot
                            // read.
                            autoMode = true;
                            DeviceDatabaseHelper.getInstance(context).updateSc6400Timer(timer);
                            updateModeLabel();
                            updateUi();
                        }

                    }
                    if (message.equals("gettime_new Error")) {
                        autoMode = false;
                        updateModeLabel();
                    }
                    // Starts a list read with whatever typeCode the session holds at that moment.
                    if (message.equals("settime_new OK")) {
                        controller.sendGetTimeNew();
                    }


                    // The spinner only shows in local mode. Clearing timerLoaded stops updateUi
                    // drawing remaining time until the next "getTimer OK".
                    if (message.equals("connect OFF")) {
                        if (!remote) {
                            setLoading(true);
                        }
                        progressRing.setProgress(0);
                        statusText.setText("No plan");
                        timerLoaded = false;
                    }
                    if (message.equals("connect OK")) {
                        connected = true;
                        if (!controller.sn.equals("")) {
                            // The delayed call is posted on busyHandler, so onDestroy's
                            // removeCallbacksAndMessages cancels it.
                            busyHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    controller.setTimeNew();
                                }

                            }, 1000);
                        }
                    }
                    if (message.equals("RECORD OK")) {
                        // lastResult is sent once, in quotes, as a history entry. Emptying it
                        // stops a repeated "RECORD OK" from sending it again.
                        Log.e("RECORD OK", controller.lastResult);
                        if (!controller.lastResult.equals("")) {
                            cloudClient.addHistory(Aes.APIKEY, device.MAC, "\"" + controller.lastResult + "\"");
                            controller.lastResult = "";
                        }
                    }
                    // The valve state is taken from the reply itself. busy and its fallback are
                    // cleared, and getTime is called instead of redrawing here.
                    if (message.equals("Close")) {
                        device = controller.device;
                        plan.status = "1";
                        selectedMinutes = -1;
                        busyHandler.removeCallbacks(resetBusyTask);
                        busy = false;
                        controller.getTime();
                    }

                    if (message.equals("Open")) {

                        device = controller.device;
                        selectedMinutes = -1;
                        plan.status = "0";
                        busyHandler.removeCallbacks(resetBusyTask);
                        busy = false;
                        controller.getTime();
                    }
                    // The fallback is cancelled, but busy stays true while the dialog is open.
                    // Confirming retries and re-arms the 20-second reset. Cancelling sends message
                    // 0 to the session's timeSyncHandler and frees the button.
                    if (message.equals("Not Close")) {
                        device = controller.device;
                        busyHandler.removeCallbacks(resetBusyTask);
                        DialogUtils.showConfirmDialog(context, "Value status Error,do you need to check again", "", "", "", "", new ConfirmDialog2.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                controller.retrySend();
                                busyHandler.postDelayed(resetBusyTask, 20000);
                            }

                            @Override
                            public void onCancel() {

                                controller.timeSyncHandler.sendEmptyMessage(0);
                                busy = false;
                            }
                        }, "YES", "NO");
                    }
                    if (message.equals("Not Open")) {
                        device = controller.device;
                        busyHandler.removeCallbacks(resetBusyTask);
                        DialogUtils.showConfirmDialog(context, "Value status Error,do you need to check again", "", "", "", "", new ConfirmDialog2.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                controller.retrySend();
                                busyHandler.postDelayed(resetBusyTask, 20000);
                            }

                            @Override
                            public void onCancel() {
                                controller.timeSyncHandler.sendEmptyMessage(0);
                                busy = false;
                            }
                        }, "YES", "NO");
                    }

                    // The session's JSON becomes the plan, and the battery value is shown with a
                    // "%" sign.
                    if (message.equals("getTimer OK")) {
                        timerLoaded = true;
                        device = controller.device;
                        plan = controller.jsonData;
                        batteryText.setText(plan.battery + "%");
                        Log.i("getTimer OK", "getTimer OK");
                        setLoading(false);
                        updateUi();
                        // Only the first "getTimer OK" after a connect or resume starts the list
                        // read from slot "01". Clearing connected keeps later ones from starting
                        // it again.
                        if (connected) {
                            controller.typeCode = "01";
                            controller.sendGetTimeNew();
                            connected = false;
                        }
                    }


                    // Manual mode is written into the session JSON and into the stored device row,
                    // and the stored timers for this MAC are deleted. Then message 0 goes to the
                    // session's timeSyncHandler.
                    if (message.equals("cleartime OK")) {
                        controller.jsonData.isauto = "0";
                        plan = controller.jsonData;
                        Gson gson = new Gson();
                        device.JsonData = gson.toJson(plan);
                        DeviceDatabaseHelper.getInstance(context).updateDevice(device);

                        DeviceDatabaseHelper.getInstance(context).deleteSc6400TimersByMac(device.MAC);
                        autoMode = false;
                        updateModeLabel();
                        controller.timeSyncHandler.sendEmptyMessage(0);

                        updateUi();
                    }


                }
            }
        });
    }

    /**
     * Redraws from plan, timer, autoMode and busy. The warning checks run even while busy, but the
     * status text, button and ring are drawn only when idle.
     */
    public void updateUi() {
        // The device type passes through Aes.zh10to2. When its first character is "1", the dl0
        // warning is shown and the ring stops. The shared dialog field keeps a second dialog from
        // opening while one is showing.
        if (Aes.zh10to2(Integer.valueOf(device.DeviceType), 1).substring(0, 1).equals("1")) {
            progressHandler.removeCallbacks(progressTask);
            if (dialog == null || !dialog.isShowing()) {
                dialog = DialogUtils.showConfirmDialog(context, getString(R.string.dl0), "", "", "", "", new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                    }
                }, "OK");
            }
        }
        // The knob warning keeps coming back on redraws until it is confirmed. Leaving worktype
        // "01" resets that, so it can show again later.
        if (plan.worktype.equals("01")) {
            progressHandler.removeCallbacks(progressTask);
            if (!knobDialogShown && (dialog == null || !dialog.isShowing())) {
                dialog = DialogUtils.showConfirmDialog(context, "you need turn all knob to OFF position", "", "", "", "", new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        knobDialogShown = true;
                    }
                }, "OK");
            }
        } else {
            knobDialogShown = false;
        }
        if (!busy) {
            // 手动模式或没有定时计划时显示阀门状态
            if (!autoMode || timer == null || timer.mode.equals("0")) {

                // Status "1" stops and empties the ring. In local auto mode with a timer it shows
                // the period and run time instead of "No plan".
                if (plan.status.equals("1")) {
                    progressHandler.removeCallbacks(progressTask);
                    startButton.setText("Water");
                    statusText.setText("No plan");
                    if (autoMode && !remote)
                        if (timer != null) {
                            // Minutes come from characters 12-16 of the first slot. Hours come
                            // from the period in seconds at characters 28-36, which is one second
                            // short for whole days. For example, (86399 + 1) / 3600 = 24.
                            int minute = Integer.parseInt(Aes.tz16(timer.watertimer1.substring(12, 16)), 16);

                            int hour = (Integer.parseInt(Aes.tz16(timer.watertimer1.substring(28, 36)), 16) + 1) / 3600;
                            statusText.setText("FR/Runtime" + "\r\n" + hour + getString(R.string.hour) + "/" + minute + getString(R.string.min));
                        }
                    progressRing.setProgress(0);
                }
                if (plan.status.equals("0")) {
                    // A ring that is already ticking is left alone, so redraws during a run don't
                    // reset it. Remote mode only shows a full ring.
                    if (!progressRunning && !remote) {
                        if (timerLoaded) {
                            statusText.setText("No plan");
                            if (!plan.runleft.equals("")) {
                                startButton.setText("Stop");
                                // runleft is in seconds. For example, 150 shows "2" with the
                                // minutes string, and 45 shows "45" with the seconds string.
                                Integer sec = Integer.valueOf(plan.runleft);
                                if (sec > 0) {
                                    int minute = sec / 60;
                                    int seconds = sec % 60;
                                    if (minute > 0) {
                                        statusText.setText("Runtime left" + "\r\n" + minute + getString(R.string.min));
                                    } else {
                                        statusText.setText("Runtime left" + "\r\n" + seconds + getString(R.string.Seconds));
                                    }
                                } else {
                                    statusText.setText("No plan");
                                    selectedMinutes = -1;
                                }
                                // The maximum is in tenths of a second. For example, retryCount 5
                                // with sec 150 and nothing stored gives 3000. With sec 400 instead
                                // it gives 4000, which is also stored in selectedMinutes.
                                if (controller.retryCount > 0) {
                                    if (sec <= controller.retryCount * 60 && selectedMinutes < 0) {
                                        progressRing.setMax(controller.retryCount * 600);
                                    } else {
                                        selectedMinutes = sec * 10;
                                        progressRing.setMax(selectedMinutes);
                                    }
                                } else {
                                    if (sec <= 0) {
                                        progressRing.setMax(600);
                                        controller.retryCount = 1;
                                    } else if (sec % 60 > 0) {
                                        controller.retryCount = sec / 60 + 1;
                                        progressRing.setMax((sec + 60) * 10);

                                    } else {
                                        controller.retryCount = sec / 60;
                                        progressRing.setMax(sec * 10);
                                    }
                                }

                                // Progress is the elapsed share in tenths. For example, maximum
                                // 3000 and sec 150 give (300 - 150) * 10 = 1500, and ticking
                                // starts from there. The whole check fails when sec exceeds the
                                // maximum in seconds.
                                if (progressRing.getMax() / 10 - sec >= 0 && progressRing.getMax() / 10 - sec <= progressRing.getMax() / 10) {
                                    progressRing.setProgress((progressRing.getMax() / 10 - sec) * 10);
                                    startProgress();

                                }
                            }
                        }
                    } else if (remote) {//remote
                        progressRing.setProgress(60);
                        progressRing.setMax(60);
                    }
                }
            } else {
                // The schedule view uses a still 0-of-60 ring, which becomes full below when the
                // status is "0".
                progressHandler.removeCallbacks(progressTask);
                progressRing.setProgress(0);
                progressRing.setMax(60);


                // Up to three day slots are listed, with a "..." line when slot 4 holds data. The
                // header is added in front after the lines are built.
                if (timer.mode.equals("0B")) {

                    statusText.setText("");
                    if (!timer.watertimer1.equals("")) {
                        // Start (characters 8-12) is minutes after midnight and the end adds the
                        // run minutes (characters 12-16), shown as h:m without padding. For
                        // example, 390 becomes "6:30" and 365 becomes "6:5".
                        String endTime = (Integer.parseInt(Aes.tz16(timer.watertimer1.substring(8, 12)), 16) + Integer.parseInt(Aes.tz16(timer.watertimer1.substring(12, 16)), 16)) / 60 + ":" + (Integer.parseInt(Aes.tz16(timer.watertimer1.substring(8, 12)), 16) + Integer.parseInt(Aes.tz16(timer.watertimer1.substring(12, 16)), 16)) % 60;
                        String startTime = Integer.parseInt(Aes.tz16(timer.watertimer1.substring(8, 12)), 16) / 60 + ":" + Integer.parseInt(Aes.tz16(timer.watertimer1.substring(8, 12)), 16) % 60;
                        statusText.setText("Start " + startTime + " end " + endTime);
                    }
                    if (!timer.watertimer2.equals("")) {
                        String endTime = (Integer.parseInt(Aes.tz16(timer.watertimer2.substring(8, 12)), 16) + Integer.parseInt(Aes.tz16(timer.watertimer2.substring(12, 16)), 16)) / 60 + ":" + (Integer.parseInt(Aes.tz16(timer.watertimer2.substring(8, 12)), 16) + Integer.parseInt(Aes.tz16(timer.watertimer2.substring(12, 16)), 16)) % 60;
                        String startTime = Integer.parseInt(Aes.tz16(timer.watertimer2.substring(8, 12)), 16) / 60 + ":" + Integer.parseInt(Aes.tz16(timer.watertimer2.substring(8, 12)), 16) % 60;
                        statusText.setText(statusText.getText() + "\r\nStart " + startTime + " end " + endTime);
                    }
                    if (!timer.watertimer3.equals("")) {
                        String endTime = (Integer.parseInt(Aes.tz16(timer.watertimer3.substring(8, 12)), 16) + Integer.parseInt(Aes.tz16(timer.watertimer3.substring(12, 16)), 16)) / 60 + ":" + (Integer.parseInt(Aes.tz16(timer.watertimer3.substring(8, 12)), 16) + Integer.parseInt(Aes.tz16(timer.watertimer3.substring(12, 16)), 16)) % 60;
                        String startTime = Integer.parseInt(Aes.tz16(timer.watertimer3.substring(8, 12)), 16) / 60 + ":" + Integer.parseInt(Aes.tz16(timer.watertimer3.substring(8, 12)), 16) % 60;
                        statusText.setText(statusText.getText() + "\r\nStart " + startTime + " end " + endTime);
                    }
                    statusText.setText("Day mode settings" + "\r\n" + statusText.getText());
                    if (!timer.watertimer4.equals("")) {
                        statusText.setText(statusText.getText() + "\r\n...");
                    }
                }

                if (timer.mode.equals("1")) {
                    // One hex byte at characters 28-30 goes through zh10to2 and tz, giving a
                    // seven-character flag string. Position 6 prints first as SU, then positions
                    // 0-5 as MO to SA.
                    String week = Aes.tz(Aes.zh10to2(Integer.parseInt(timer.watertimer1.substring(28, 30), 16), 1).substring(1, 8));
                    statusText.setText(" ");
                    if (week.substring(6, 7).equals("1")) {
                        statusText.setText(statusText.getText() + "SU ");
                    }
                    if (week.substring(0, 1).equals("1")) {
                        statusText.setText(statusText.getText() + "MO ");
                    }
                    if (week.substring(1, 2).equals("1")) {
                        statusText.setText(statusText.getText() + "TU ");
                    }
                    if (week.substring(2, 3).equals("1")) {
                        statusText.setText(statusText.getText() + "WE ");
                    }
                    if (week.substring(3, 4).equals("1")) {
                        statusText.setText(statusText.getText() + "TH ");
                    }
                    if (week.substring(4, 5).equals("1")) {
                        statusText.setText(statusText.getText() + "FR ");
                    }
                    if (week.substring(5, 6).equals("1")) {
                        statusText.setText(statusText.getText() + "SA ");
                    }

                    statusText.setText("Week mode settings" + "\r\n" + statusText.getText());
                }
                if (timer.mode.equals("2")) {
                    statusText.setText("Month mode settings");
                }
                if (plan.status.equals("1")) {


                    startButton.setText("Water");
                }
                if (plan.status.equals("0")) {
                    progressRing.setProgress(60);
                    startButton.setText("Stop");


                }
            }
        }
    }

    /**
     * True while progressTask is ticking. updateUi checks it so a running ring is not restarted.
     */
    boolean progressRunning = false;
    /**
     * The one dialog the two updateUi warnings share. A new one opens only when it is null or
     * closed.
     */
    ConfirmDialog dialog = null;
    boolean knobDialogShown = false;
    /**
     * refreshTask and refreshHandler form a 10-second cloud poll. It runs until
     * removeCallbacks(refreshTask) stops it, and each remoteset reply starts it again.
     */
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refreshHandler.sendEmptyMessage(0);

        }
    };
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, so
     * handleMessage runs on that thread.
     */
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            cloudClient.getAllDevices(Aes.APIKEY);
            refreshHandler.postDelayed(refreshTask, 10000);
        }
    };

    /**
     * Only frees the start button. It does not redraw, so the text stays as the tap left it until
     * the next updateUi.
     */
    Runnable resetBusyTask = new Runnable() {
        @Override
        public void run() {


            busy = false;

        }

    };

    /**
     * Carries resetBusyTask and the delayed setTimeNew. A plain message sent to it would run
     * syncDevice.
     */
    Handler busyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            syncDevice();


        }

    };

    Runnable progressTask = new Runnable() {
        @Override
        public void run() {

            progressHandler.sendEmptyMessage(0);

        }

    };
    /**
     * Each tick adds one tenth of a second and shows the time left. For example, maximum 3000 with
     * progress going to 1501 gives sec 149, shown as "2" minutes. The tick reposts every 100 ms
     * until the ring is full. It then clears progressRunning and calls getTime.
     */
    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            try {
                if (progressRing.getProgress() < progressRing.getMax()) {
                    progressRunning = true;

                    progressRing.setProgress(progressRing.getProgress() + 1);
                    int sec = (progressRing.getMax() - progressRing.getProgress()) / 10;
                    int min = sec / 60;
                    int endsec = sec % 60;
                    if (min > 0) {
                        String m = min + "";
                        statusText.setText("Manual mode" + "\r\n" + m + getString(R.string.min));
                    } else {
                        String m = endsec + "";
                        statusText.setText("Manual mode" + "\r\n" + m + getString(R.string.Seconds));
                    }

                    progressHandler.postDelayed(progressTask, 100);


                } else {
                    progressRunning = false;
                    controller.getTime();
                }
            } catch (Exception e) {
                return;
            }


        }

    };

    /**
     * Removing first means only one tick chain runs at a time, even when updateUi starts the ring
     * again.
     */
    public void startProgress() {

        progressHandler.removeCallbacks(progressTask);
        progressHandler.postDelayed(progressTask, 100);

    }

    public void updateModeLabel() {
        if (!autoMode) {
            modeText.setText("M");
        } else {
            modeText.setText("A");
        }
    }

    /**
     * remote is read from the intent before initViews and then replaced by the scene's vacation
     * flag, or by false when no scene data was passed. cloudClient must exist before
     * registerCallbacks uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.control_6400);

        instance = this;
        remote = getIntent().getBooleanExtra("isremote", false);
        initViews();

        sceneData = (SceneBean.DataBean) getIntent().getSerializableExtra("DataBean");
        if (sceneData != null) {
            remote = sceneData.getIsVacationMode();
        } else
            remote = false;
        cloudClient = new ApiClient(this);
        registerCallbacks();
        context = this;


    }

    /**
     * Stops all three handler loops and unbinds the session. Then it clears the static controller,
     * so callbacks that run later see null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        controller.unbindBleService();
        refreshHandler.removeCallbacks(refreshTask);
        progressRunning = false;
        progressHandler.removeCallbacks(progressTask);
        busyHandler.removeCallbacksAndMessages(null);
        controller = null;
        if (instance == this) {
            instance = null;
        }
        Log.i("onDestroy", "onDestroy");


    }

    /**
     * Reloads the device, plan and timer from the database each time the screen returns, so
     * changes made on the settings or rule screens show up. The SN is shown here without the
     * parentheses initViews adds.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerCallbacks();
        device = DeviceDatabaseHelper.getInstance(this).getDeviceByMac(device.MAC);
        plan = new Gson().fromJson(device.JsonData, new TypeToken<JSON6400>() {
        }.getType());

        if (!device.Photo.equals("")) {
            // The photo path is appended to severs.netaddress2 with a "/" in between.
            imageLoader.displayImage(severs.netaddress2 + "/" + device.Photo, sceneImage, imageOptions);
        }

        timer = DeviceDatabaseHelper.getInstance(this).getSc6400TimerByMac(device.MAC);

        snText.setText(device.SN);
        if (plan.isauto.equals("1")) {
            autoMode = true;
        } else {
            autoMode = false;
        }
        updateModeLabel();
        // If the session already holds a device, that object is used for the redraw.
        if (controller.device != null) {

            device = controller.device;
            updateUi();
        }
        // Makes the next "getTimer OK" read the timer list again from slot "01".
        connected = true;
        // While the session is syncing, an empty lastMessage gets a getTime request. Otherwise
        // setTimeNew is called.
        if (controller.syncing) {
            if (controller.lastMessage.equals("")) {
                controller.getTime();
            } else {
                controller.setTimeNew();
            }
        }

    }


}
