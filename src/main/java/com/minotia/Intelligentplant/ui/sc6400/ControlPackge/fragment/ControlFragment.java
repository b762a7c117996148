/*
 * Runs the control screen for the device held by the Control6400Plus activity, in one of two modes
 * chosen by activity.vacationMode. In the normal mode it drives activity.connection: it sends
 * switch commands and reacts to the string events that are passed into handleEvent. In vacation
 * mode it polls ApiClient.getDevice every 10 s and sends remoteSet requests, and the results come
 * back through the callback installed in connect(). Both paths store the device state in
 * activity.deviceJson.status, and refreshUi turns that state into the button icon, a countdown and
 * dialogs. The busy flag blocks overlapping commands, and animating with animGeneration controls
 * the background threads that pulse the button while loading.
 */
package com.minotia.Intelligentplant.ui.sc6400.ControlPackge.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minotia.Intelligentplant.ble.ApiClient;
import com.minotia.Intelligentplant.domain.Aes;
import com.minotia.Intelligentplant.domain.JSON6400;
import com.minotia.Intelligentplant.ui.sc6400.ControlPackge.Control6400Plus;
import com.minotia.Intelligentplant.utils.DialogUtils;
import com.minotia.Intelligentplant.view.CircleImageView;
import com.minotia.Intelligentplant.widget.ConfirmDialog;
import com.minotia.Intelligentplant.widget.ConfirmDialog2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public class ControlFragment extends Fragment implements View.OnClickListener {
    /**
     * Set while a switch command or a status recheck is waiting for its answer. While it is set,
     * onClick ignores taps and refreshUi leaves the button icon and the timer untouched.
     */
    boolean busy = false;
    private ApiClient deviceApi;
    private CircleImageView controlButton;
    private TextView lastTimeText;
    private TextView rssiText;
    private TextView batteryText;
    private ImageView homeImage;
    private Context context;
    private TextView deviceTimeText;
    private View rootView;
    private Control6400Plus activity;
    // "50" after a remote start request, "51" after a remote stop request
    private String pendingCommand = "";
    /**
     * Posted 5 s after a command or recheck. If no reply has removed it by then, it clears busy
     * and asks the connection for the device time, so the state is read again.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            busy = false;
            activity.connection.requestGetTime();
        }
    };
    /**
     * Any message retries connect(). onResume sends one message after 500 ms when the service is
     * not yet bound.
     */
    Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            connect();
        }
    };
    /**
     * Turns a delayed post into a message for pollHandler, so each poll runs on the handler's
     * thread.
     */
    Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            pollHandler.sendEmptyMessage(0);
        }
    };
    /**
     * Each message fetches the device from the API and then schedules the next fetch 10 s later.
     * The loop keeps itself going until pollRunnable and message 0 are removed, which happens in
     * onPause and before every remoteSet.
     */
    Handler pollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            deviceApi.getDevice(Aes.APIKEY, activity.device.MAC);
            pollHandler.postDelayed(pollRunnable, 10000);
        }
    };

    /**
     * The activity must be assigned before updateHomeImage runs at the end, because that method
     * reads vacationMode and active from it.
     */
    private void initViews() {
        homeImage = (ImageView) rootView.findViewById(R.id.iv_home);
        controlButton = (CircleImageView) rootView.findViewById(R.id.iv_control);
        context = getContext();
        deviceApi = new ApiClient(context);
        activity = (Control6400Plus) getActivity();
        lastTimeText = (TextView) rootView.findViewById(R.id.lasttime);
        rssiText = (TextView) rootView.findViewById(R.id.rssi);
        batteryText = (TextView) rootView.findViewById(R.id.dl);
        deviceTimeText = (TextView) rootView.findViewById(com.yalantis.ucrop.R.id.time);
        controlButton.setOnClickListener(this);
        updateHomeImage();
    }

    /**
     * The base button size is 60% of the display width for both sides, so the button is square;
     * animHandler always returns to this size. A new API callback is installed on every call, and
     * then the code either connects the link or starts polling, depending on the mode.
     */
    private void connect() {
        WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        baseWidth = (int) (manager.getDefaultDisplay().getWidth() * 0.6);
        baseHeight = (int) (manager.getDefaultDisplay().getWidth() * 0.6);
        deviceApi.setCallback(new ApiClient.DeviceCallback() {
            @Override
            public void onResult(Bundle bundle) {
                // Every reply carries a "type" naming the request and a "message" holding its
                // outcome.
                String message = bundle.getString("message");
                String type = bundle.getString("type");
                // The JSON payload is in "Data". deviceJson is built from device.JsonData only
                // when it is still null, because the lines below write the status into it.
                if (type.equals("DeviceGet") && message.equals("OK")) {
                    try {
                        JSONObject r = new JSONObject(bundle.getString("Data"));
                        activity.device.NetStatus = r.getString("NetStatus");
                        if (activity.deviceJson == null) {
                            Gson gs = new Gson();
                            activity.deviceJson = gs.fromJson(activity.device.JsonData, new TypeToken<JSON6400>() {
                            }.getType());
                        }
                        batteryText.setText(r.getString("Battery") + "%");
                        if (!r.getString("DeviceTimeString").equals("")) {
                            // Only the text after the first space is shown, so a value like "day
                            // 08:30:00" shows "08:30:00".
                            deviceTimeText.setText(r.getString("DeviceTimeString").split(" ")[1]);
                        }
                        // NetStatus "1" means online: the status comes from the reply and loading
                        // ends. Otherwise the status is emptied and the loading pulse starts;
                        // refreshUi then returns early in vacation mode because the status is
                        // neither "0" nor "1".
                        if (activity.device.NetStatus.equals("1")) {
                            activity.active = true;
                            activity.deviceJson.status = r.getString("Status");
                            setLoading(false);
                        } else {
                            activity.deviceJson.status = "";
                            activity.active = false;
                            setLoading(true);
                        }
                        activity.refreshFragments();
                        rssiText.setText(r.getString("RSSI"));
                        refreshUi();
                    } catch (Exception e) {
                    }
                }
                // This is the reply to remoteSet. It clears busy, cancels any timeout and restarts
                // the polling loop that onClick stopped before the request.
                if (type.equals("remoteset")) {
                    busy = false;
                    timeoutHandler.removeCallbacks(timeoutRunnable);
                    pollHandler.postDelayed(pollRunnable, 10000);
                    // On success the new state is set without waiting for the next poll. A pending
                    // "50" (start) gives status "0", the state in which a tap stops. A pending
                    // "51" (stop) gives status "1".
                    if (message.equals("Success")) {
                        if (pendingCommand.equals("50")) {
                            activity.deviceJson.status = "0";
                            controlButton.setImageResource(R.mipmap.stop1);
                            refreshUi();
                        } else if (pendingCommand.equals("51")) {
                            activity.deviceJson.status = "1";
                            controlButton.setImageResource(R.mipmap.start1);
                            refreshUi();
                        }
                    } else {
                        refreshUi();
                        DialogUtils.showMessage(context, message);
                    }
                }
                // If the history upload fails, the bundle's "data" is kept under the preference
                // key "RECORD". The next "RECORD OK" event sends it again ahead of the new record.
                // A reply of "OK" clears the saved value.
                if (type.equals("HistoryAdd")) {
                    Log.i("HistoryAdd", message + "");
                    if (!message.equals("OK")) {
                        context.getSharedPreferences("RECORD", Context.MODE_PRIVATE).edit().putString("RECORD", bundle.getString("data")).commit();
                    } else {
                        context.getSharedPreferences("RECORD", Context.MODE_PRIVATE).edit().putString("RECORD", "").commit();
                    }
                }
            }
        });
        // In normal mode the link is connected only when there is no device yet, when it is
        // connected to a device with a different MAC (that one is disconnected first), or when it
        // is not connected. If it is already connected to the same MAC, nothing is done and no
        // loading is shown.
        if (!activity.vacationMode) {
            if (activity.connection.device == null) {
                activity.connection.connect(activity.device);
                setLoading(true);
            } else {
                if (activity.connection.connected && !activity.connection.device.MAC.equals(activity.device.MAC)) {
                    activity.connection.disconnect();
                    activity.connection.connect(activity.device);
                    setLoading(true);
                } else {
                    if (!activity.connection.connected) {
                        activity.connection.connect(activity.device);
                        setLoading(true);
                    }
                }
            }
        } else {
            // removeCallbacks comes before the immediate fetch, so only one 10 s polling chain
            // exists even if connect() runs again.
            if (activity.enabled) {
                setLoading(true);
            }
            pollHandler.removeCallbacks(pollRunnable);
            deviceApi.getDevice(Aes.APIKEY, activity.device.MAC);
            pollHandler.postDelayed(pollRunnable, 10000);
        }
    }

    /**
     * Picks one of four images from the mode and the active flag: the outhome pair in vacation
     * mode, the inhome pair otherwise, with the _off variant when the device is inactive.
     */
    public void updateHomeImage() {
        if (activity.vacationMode) {
            if (activity.active) {
                homeImage.setImageResource(R.drawable.outhome);
            } else {
                homeImage.setImageResource(R.drawable.outhome_off);
            }
        } else {
            if (activity.active) {
                homeImage.setImageResource(R.drawable.inhome);
            } else {
                homeImage.setImageResource(R.drawable.inhome_off);
            }
        }
    }

    /**
     * Receives status strings from the connection. All events are ignored until both the
     * connection and its device exist.
     */
    public void handleEvent(String event) {
        if (activity.connection != null) {
            if (activity.connection.device != null) {
                // A dropped link marks the device inactive and starts the pulse, but only in
                // normal mode. The timer text is reset in both modes.
                if (event.equals("connect OFF")) {
                    if (!activity.vacationMode) {
                        setLoading(true);
                        activity.active = false;
                        activity.refreshFragments();
                    }
                    lastTimeText.setText("00:00:00");
                }
                if (event.equals("connect OK")) {
                }
                // The new record is sent with quotes around it. If an earlier upload failed, the
                // saved batch is prepended with a comma; for example, a saved "\"a\"" and a new
                // record b are sent as "\"a\",\"b\"". lastRecord is then emptied so the same
                // record is not sent twice.
                if (event.equals("RECORD OK")) {
                    Log.e("RECORD OK", activity.connection.lastRecord);
                    if (!activity.connection.lastRecord.equals("")) {
                        String Record = context.getSharedPreferences("RECORD", Context.MODE_PRIVATE).getString("RECORD", "");
                        if (Record.equals("")) {
                            deviceApi.addHistory(Aes.APIKEY, activity.device.MAC, "\"" + activity.connection.lastRecord + "\"");
                        } else {
                            deviceApi.addHistory(Aes.APIKEY, activity.device.MAC, Record + "," + "\"" + activity.connection.lastRecord + "\"");
                        }
                        activity.connection.lastRecord = "";
                    }
                }
                // A "Close" reply sets status "1" and an "Open" reply sets "0". The 5 s timeout is
                // not removed here, so the time is still requested when it fires.
                if (event.equals("Close")) {
                    activity.device = activity.connection.device;
                    activity.deviceJson.status = "1";
                    busy = false;
                }
                if (event.equals("Open")) {
                    activity.device = activity.connection.device;
                    activity.deviceJson.status = "0";
                    busy = false;
                }
                // A refused switch cancels the timeout and reads the device state again at once.
                if (event.equals("Not Close")) {
                    timeoutHandler.removeCallbacks(timeoutRunnable);
                    busy = false;
                    activity.connection.requestGetTime();
                }
                if (event.equals("Not Open")) {
                    timeoutHandler.removeCallbacks(timeoutRunnable);
                    busy = false;
                    activity.connection.requestGetTime();
                }
                // The device data from the connection replaces deviceJson and ends loading.
                if (event.equals("getTimer OK")) {
                    activity.device = activity.connection.device;
                    activity.deviceJson = activity.connection.deviceData;
                    batteryText.setText(activity.deviceJson.battery + "%");
                    Log.i("getTimer OK", "getTimer OK");
                    setLoading(false);
                    refreshUi();
                    // active is set after refreshUi, and the other fragments are refreshed so they
                    // see the new deviceJson.
                    activity.active = true;
                    activity.refreshFragments();
                }
                if (event.equals("cleartime OK")) {
                }
            }
        }
    }

    /**
     * These are assigned in connect() and used by animHandler as the rest size of the control
     * button.
     */
    int baseWidth;
    int baseHeight;
    // Pulses the control button between its base size and 115% of it while loading
    Handler animHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                LinearLayout.LayoutParams para = (android.widget.LinearLayout.LayoutParams) controlButton.getLayoutParams();
                // When not animating, the button snaps back to its base size and the next pulse
                // starts by growing. Each tick changes both sides by 4.5 dp. For example, with a
                // base of 600 px and a step of 9 px, the width grows 600, 609, … 690; at 690 it
                // reverses and shrinks down to 600. One more step takes it to 591, which is below
                // the base, so it resets to 600 and grows again.
                if (!animating) {
                    para.width = baseWidth;
                    para.height = baseHeight;
                    growing = true;
                } else {
                    if (para.width < baseWidth * 1.15 && para.width >= baseWidth) {
                        if (growing) {
                            para.width = para.width + Aes.dip2px(context, (float) 4.5);
                            para.height = para.height + Aes.dip2px(context, (float) 4.5);
                        } else {
                            para.width = para.width - Aes.dip2px(context, (float) 4.5);
                            para.height = para.height - Aes.dip2px(context, (float) 4.5);
                        }
                    } else {
                        if (para.width >= baseWidth * 1.15) {
                            growing = false;
                            para.width = para.width - Aes.dip2px(context, (float) 4.5);
                            para.height = para.height - Aes.dip2px(context, (float) 4.5);
                        } else {
                            if (para.width < baseWidth) {
                                growing = true;
                                para.width = baseWidth;
                                para.height = baseHeight;
                            }
                        }
                    }
                }
                controlButton.setLayoutParams(para);
            } catch (Exception e) {
            }
        }
    };
    /**
     * Both the DeviceType alert and the knob alert use this field, so only one of them is shown at
     * a time.
     */
    ConfirmDialog alertDialog = null;
    /**
     * Set when the user confirms the knob alert, so the alert is not shown again. It is cleared
     * once worktype is no longer "01", so the alert can come back later.
     */
    boolean knobAlertShown = false;
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            countdownHandler.sendEmptyMessage(0);
        }
    };
    /**
     * Read by the animation threads, hence volatile. The countdown also sets it while it runs.
     */
    volatile boolean animating = false;
    // Each animation thread runs only while its generation is the latest one
    volatile int animGeneration = 0;
    boolean growing = true;
    /**
     * Seconds left on the running countdown, loaded from deviceJson.runleft.
     */
    int remainSeconds = 0;
    /**
     * Each tick takes one second off and shows hours, minutes and seconds. For example, 3725
     * becomes 3724, which gives 1, 2 and 4, each passed through Aes.intp0. At zero the ticks stop
     * and the device time is requested, so the finished state is read.
     */
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (remainSeconds > 0) {
                    animating = true;
                    remainSeconds--;
                    int secundes = remainSeconds % 60;
                    int minutes = (remainSeconds / 60) % 60;
                    int hours = (remainSeconds / 60) / 60;
                    lastTimeText.setText(Aes.intp0(hours) + ":" + Aes.intp0(minutes) + ":" + Aes.intp0(secundes));
                    countdownHandler.postDelayed(countdownRunnable, 1000);
                } else {
                    animating = false;
                    activity.connection.requestGetTime();
                }
            } catch (Exception e) {
            }
        }
    };
    ConfirmDialog2 statusDialog = null;

    /**
     * Loading false only clears animating. The running thread then ends within about 100 ms, and
     * its last message makes animHandler restore the base size. Loading true shows a placeholder
     * image and disables the button until loading ends.
     */
    public void setLoading(boolean loading) {
        if (!loading) {
            try {
                animating = false;
                controlButton.setEnabled(true);
            } catch (Exception e) {
            }
        } else {
            controlButton.setImageResource(R.drawable.messenger_button_send_round_shadow);
            controlButton.setEnabled(false);
            if (!animating) {
                animating = true;
                // The generation is captured here, so this loop ends when animating is cleared or
                // when a newer call raises animGeneration.
                final int gen = ++animGeneration;
                new Thread() {
                    public void run() {
                        super.run();
                        while (animating && gen == animGeneration) {
                            try {
                                Thread.sleep(100);
                            } catch (Exception e) {
                            }
                            animHandler.sendEmptyMessage(0);
                        }
                        // One more tick after the loop, so animHandler sees animating false and
                        // puts the button back at its base size.
                        animHandler.sendEmptyMessage(0);
                    }
                }.start();
            } else {
                // Stop the running animation thread, then start a fresh one
                final int gen = ++animGeneration;
                new Thread() {
                    public void run() {
                        super.run();
                        // The new generation makes the old loop exit after its current 100 ms
                        // sleep. The 200 ms wait lets it leave first, so only the new thread
                        // keeps posting.
                        try {
                            Thread.sleep(200);
                        } catch (Exception e) {
                        }
                        new Thread() {
                            public void run() {
                                super.run();
                                while (animating && gen == animGeneration) {
                                    try {
                                        Thread.sleep(100);
                                    } catch (Exception e) {
                                    }
                                    animHandler.sendEmptyMessage(0);
                                }
                                animHandler.sendEmptyMessage(0);
                            }
                        }.start();
                    }
                }.start();
            }
        }
    }

    /**
     * Removing the pending tick first keeps a single chain, so the time drops by one second per
     * second even when this method is called again.
     */
    public void startCountdown() {
        countdownHandler.removeCallbacks(countdownRunnable);
        countdownHandler.postDelayed(countdownRunnable, 1000);
    }

    /**
     * Fills the status texts from activity.device and deviceJson. It then shows alerts, and
     * finally sets the button icon and timer from deviceJson.status, unless busy is set.
     */
    public void refreshUi() {
        try {
            if (activity.device.NetStatus.equals("1")) {
                rssiText.setText(getString(R.string.online));
            } else {
                rssiText.setText(getString(R.string.offline));
            }
            if (!activity.vacationMode) {
                batteryText.setText(activity.deviceJson.battery + "%");
                SimpleDateFormat ddf = new SimpleDateFormat("HH:mm:ss");
                ddf.setTimeZone(TimeZone.getTimeZone("GMT+0"));
                // TimeStamp is added to Aes.getutc2000() and the sum is used as seconds, times
                // 1000 for Date. It is formatted in GMT+0, so no local offset is applied.
                long time = Long.valueOf(activity.device.TimeStamp) + Aes.getutc2000();
                String deviceTime = ddf.format(new Date(time * 1000));
                deviceTimeText.setText(deviceTime);
            }
        } catch (Exception e) {
        }
        // The R.string.dl0 alert appears in normal mode when the first character of
        // Aes.zh10to2(DeviceType, 1) is "1", and only if no alert is already showing.
        if (!activity.vacationMode && Aes.zh10to2(Integer.valueOf(activity.device.DeviceType), 1).substring(0, 1).equals("1")) {
            if (alertDialog == null || !alertDialog.isShowing()) {
                alertDialog = DialogUtils.showConfirmDialog(context, getString(R.string.dl0), "", "", "", "", new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                    }
                }, "OK");
            }
        }
        if (activity.deviceJson.worktype.equals("01")) {
            if (!knobAlertShown && (alertDialog == null || !alertDialog.isShowing())) {
                alertDialog = DialogUtils.showConfirmDialog(context, "you need turn all knob to OFF position", "", "", "", "", new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        knobAlertShown = true;
                    }
                }, "OK");
            }
        } else {
            knobAlertShown = false;
        }
        // The countdown is cancelled before rendering so that a restart below does not create a
        // second chain.
        countdownHandler.removeCallbacks(countdownRunnable);
        if (!busy) {
            // Status "1" shows the start icon. Status "0" shows the stop icon and, in normal mode,
            // counts down runleft; for example, 90 shows 0 h, 1 min and 30 s and starts ticking.
            if (activity.deviceJson.status.equals("1")) {
                controlButton.setImageResource(R.mipmap.start1);
                lastTimeText.setText("00:00:00");
            } else if (activity.deviceJson.status.equals("0")) {
                lastTimeText.setText("00:00:00");
                controlButton.setImageResource(R.mipmap.stop1);
                if (!activity.vacationMode) {
                    if (!activity.deviceJson.runleft.equals("")) {
                        remainSeconds = Integer.valueOf(activity.deviceJson.runleft);
                        int secundes = remainSeconds % 60;
                        int minutes = (remainSeconds / 60) % 60;
                        int hours = (remainSeconds / 60) / 60;
                        lastTimeText.setText(Aes.intp0(hours) + ":" + Aes.intp0(minutes) + ":" + Aes.intp0(secundes));
                        if (remainSeconds > 0) {
                            startCountdown();
                        }
                    }
                }
            } else {
                // Any other status opens a recheck dialog in normal mode. YES sets busy, requests
                // the time and arms the 5 s timeout; NO clears busy.
                if (activity.vacationMode) {
                    return;
                }
                if (statusDialog == null || !statusDialog.isShowing()) {
                    statusDialog = DialogUtils.showConfirmDialog(context, "Value status Error,do you need to check again", "", "", "", "", new ConfirmDialog2.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            busy = true;
                            activity.connection.requestGetTime();
                            timeoutHandler.postDelayed(timeoutRunnable, 5000);
                        }

                        @Override
                        public void onCancel() {
                            busy = false;
                        }
                    }, "YES", "NO");
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView must be inflated before initViews, which looks up every view in it.
        rootView = inflater.inflate(R.layout.control_fragment, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the pulse thread and removes any pending countdown tick or message.
        setLoading(false);
        countdownHandler.removeCallbacks(countdownRunnable);
        countdownHandler.removeMessages(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the 10 s polling while the fragment is paused. onResume starts it again through
        // connect().
        pollHandler.removeCallbacks(pollRunnable);
        pollHandler.removeMessages(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // connect() is called directly only when the service is bound. Otherwise a single retry
        // reaches connect() 500 ms later through timeoutHandler, without checking the binding
        // again.
        if (activity.connection.serviceBound) {
            connect();
        } else {
            timeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    timeoutHandler.sendEmptyMessage(0);
                }
            }, 500);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_control:
                // Taps are ignored while a command is pending or while the device is inactive.
                if (busy || !activity.active) {
                    return;
                }
                // busy blocks further taps. Clearing animating and the pending countdown and
                // timeout lets the new command start from a quiet state.
                busy = true;
                animating = false;
                countdownHandler.removeCallbacks(countdownRunnable);
                timeoutHandler.removeCallbacks(timeoutRunnable);
                // Status "0" means a tap stops the device. In vacation mode remoteSet is sent with
                // "2" and the pending command is "51". In normal mode the same sendSwitchCommand
                // is used as for starting, and a 5 s timeout is armed.
                if (activity.deviceJson.status.equals("0")) {
                    if (activity.vacationMode) {
                        controlButton.setImageResource(R.mipmap.stoping);
                        pollHandler.removeCallbacks(pollRunnable);
                        deviceApi.remoteSet(Aes.APIKEY, activity.device.MAC, "2", "");
                        pendingCommand = "51";
                    } else {
                        lastTimeText.setText("00:00:00");
                        timeoutHandler.postDelayed(timeoutRunnable, 5000);
                        activity.connection.sendSwitchCommand();
                        controlButton.setImageResource(R.mipmap.stoping);
                    }
                } else if (activity.deviceJson.status.equals("1")) {
                    // In vacation mode a start is sent as "1" with openDuration.
                    if (activity.vacationMode) {
                        // Polling stays paused until the remoteset reply restarts it, so a poll
                        // cannot overwrite the state the reply sets.
                        pollHandler.removeCallbacks(pollRunnable);
                        deviceApi.remoteSet(Aes.APIKEY, activity.device.MAC, "1", activity.connection.openDuration + "");
                        pendingCommand = "50";
                        controlButton.setImageResource(R.mipmap.starting);
                    } else {
                        controlButton.setImageResource(R.mipmap.starting);
                        String imel = activity.connection.openDuration + "";
                        timeoutHandler.postDelayed(timeoutRunnable, 5000);
                        activity.connection.sendSwitchCommand();
                    }
                } else {
                    // An unknown status asks whether to repair. YES sends a stop the same way as a
                    // stop tap, and NO only clears busy.
                    DialogUtils.showConfirmDialog(context, "Value status Error,do you need to repair", "", "", "", "", new ConfirmDialog2.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            controlButton.setImageResource(R.mipmap.stoping);
                            if (activity.vacationMode) {
                                pollHandler.removeCallbacks(pollRunnable);
                                deviceApi.remoteSet(Aes.APIKEY, activity.device.MAC, "2", "");
                                pendingCommand = "51";
                            } else {
                                timeoutHandler.postDelayed(timeoutRunnable, 5000);
                                activity.connection.sendSwitchCommand();
                            }
                        }

                        @Override
                        public void onCancel() {
                            busy = false;
                        }
                    }, "YES", "NO");
                }
                break;
        }
    }
}
