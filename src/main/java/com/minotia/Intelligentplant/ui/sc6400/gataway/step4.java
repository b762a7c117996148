/*
 * Final Wi-Fi step of gateway setup. It sends the gateway a tab-separated join command with the
 * chosen network name and the typed password through step3's line channel, then waits for the
 * phone to get back online. After the send succeeds, a delayed main-thread task disconnects Wi-Fi
 * and starts a worker thread that polls connectivity, re-adding the previous network configuration
 * passed in by the caller if needed. The shared joining flag is set when polling starts and
 * cleared when it ends or in onDestroy. The worker reports its outcome as message 0 or 1 to
 * resultHandler, which closes the progress dialog and either shows an error or opens step5.
 */
package com.minotia.Intelligentplant.ui.sc6400.gataway;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.utils.DialogUtils;
import com.minotia.Intelligentplant.widget.ConfirmDialog;
import com.minotia.Intelligentplant.widget.TitleView;

import java.util.concurrent.FutureTask;

public class step4 extends Activity implements View.OnClickListener {

    private Context context;
    private TitleView titleView;
    private WifiManager wifiManager;
    private RelativeLayout joinLayout;
    private EditText passwordEdit;
    private String ssid;
    private String serialNumber;
    private String mac;
    /**
     * Dismissing an error dialog takes no action, so the user stays on this screen and can tap the
     * arrow again.
     */
    private ConfirmDialog.OnConfirmListener errorListener = new ConfirmDialog.OnConfirmListener() {
		@Override
		public void onConfirm() {

		}
	};
    /**
     * Posts to the main looper and is used only for the 2-second delayed start of the reconnect
     * work; onDestroy drops its pending callbacks.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private ListView scanList;
    /**
     * True while the worker thread polls for connectivity. The worker sets it false before posting
     * any result, and onDestroy sets it false so the worker returns without a result.
     */
    private boolean joining = false;
    /**
     * Saved configuration of the network the phone used before, from the oldwifi extra. When it is
     * null there is nothing to re-enable, so a phone still offline after the wait is reported as a
     * failure.
     */
    private WifiConfiguration oldWifiConfig = null;

    /**
     * Created on the main thread with that thread's looper, so results posted from the worker run
     * on the UI thread. Message what 1 means the phone did not get back online; any other value
     * means success.
     */
    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressDialog.cancel();
            if (msg.what == 1) {
                DialogUtils.showConfirmDialog(step4.this, "", "", getString(R.string.add_gateway_to_account_Dialog_Error), "", "", errorListener,getString(R.string.ok));
            } else {
                Intent intent = new Intent();
                // step5 receives the serial number under the ssid key, and the MAC with its colons
                // removed, e.g. AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF.
                intent.putExtra("ssid", serialNumber);
                intent.putExtra("mac", mac.replace(":", ""));

                DialogUtils.openActivity(step4.this, step5.class, intent);
                // Closes the earlier step through its static instance; if that instance is null or
                // already gone, the exception is swallowed so this screen still finishes.
                try {
                    step3.currentInstance.finish();
                } catch (Exception e) {

                }
                step4.this.finish();
            }
        }
    };
	Dialog progressDialog;
	/**
	 * Must run after setContentView, since it looks up views. It also creates the progress dialog
	 * used by the title click handler and resultHandler.
	 */
	private void initViews() {
		initTitle();
		progressDialog = DialogUtils.createLoadingDialog(this, "Updating...");
		joinLayout = (RelativeLayout) findViewById(R.id.rl_join);
		serialNumber = getIntent().getStringExtra("sn");
		mac = getIntent().getStringExtra("mac");
		joinLayout.setOnClickListener(this);
		passwordEdit = (EditText) findViewById(R.id.psw);

		oldWifiConfig = getIntent().getParcelableExtra("oldwifi");
		ssid = getIntent().getStringExtra("ssid");
		passwordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The arrow turns orange only while the password is non-empty. This is only a
				// visual hint, because the click handler does not check the length.
				if (passwordEdit.getText().length() > 0) {
					titleView.setMenuImage(R.drawable.arrow_right_circle_orange);
				} else {
					titleView.setMenuImage(R.drawable.arrow_right_circle_gray);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

    /**
     * Builds a line like join<TAB>Home<TAB>secret for ssid Home and password secret, runs
     * step3.sendLine on a new thread and blocks the calling thread in get() until it finishes. Any
     * failure, including one thrown by sendLine and rethrown by get(), closes the dialog, shows
     * the error and returns false. A true result means sendLine returned without an exception.
     */
    private boolean joinGateway(String ssid) {
        try {
            final String line = "join\t" + ssid + "\t" + passwordEdit.getText().toString();
            FutureTask<Void> send = new FutureTask<Void>(new Runnable() {
                @Override
                public void run() {
                    step3.sendLine(line);
                }
            }, null);
            new Thread(send).start();
            send.get();
        } catch (Exception e) {
            e.printStackTrace();
            progressDialog.cancel();
            DialogUtils.showConfirmDialog(this, "", "", getString(R.string.add_gateway_to_account_Dialog_Error), "", "", errorListener,getString(R.string.ok));
            return false;
        }
        return true;
    }

	private void initTitle() {
		titleView = (TitleView) findViewById(R.id.config_gateway_title);
		titleView.setTitleName(R.string.config_gateway_activity);
        titleView.setMenuImage(R.drawable.arrow_right_circle_gray);
        titleView.setMenuClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires the ssid extra; an empty password still passes this check.
                if (passwordEdit.getText() != null && ssid != null) {
                    progressDialog.show();
                    if (joinGateway(ssid)) {
                        // The 2-second delay runs on the main thread after the join line has been
                        // sent and before the phone drops its Wi-Fi connection.
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Disconnecting from the current network starts the wait; the
                                // worker then reports success as soon as connectivity returns.
                                wifiManager = (WifiManager) context.getSystemService(WIFI_SERVICE);
                                wifiManager.disconnect();
                                joining = true;
                                new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        try {
                                            // Gives Wi-Fi 5 s after the disconnect. If the phone
                                            // is already back online by then, it counts as success
                                            // without re-adding the old network. A screen destroyed
                                            // meanwhile gets no result.
                                            Thread.sleep(5000);
                                            if (!joining) {
                                                return;
                                            }
                                            if (!DialogUtils.isNetworkAvailable(step4.this)) {
                                                if (oldWifiConfig != null) {
                                                    // Reconnect to the previous network and wait up to 10 seconds for connectivity
                                                    int newID = wifiManager.addNetwork(oldWifiConfig);
                                                    wifiManager.enableNetwork(newID, true);
                                                    // Counts one-second polls. The first check comes
                                                    // after one second, so the tenth poll without
                                                    // connectivity, about 10 s after enableNetwork,
                                                    // reports failure.
                                                    int i = 0;
                                                    while (true) {
                                                        if (!joining) {
                                                            return;
                                                        }
                                                        Thread.sleep(1000);
                                                        i++;
                                                        if (DialogUtils.isNetworkAvailable(step4.this)) {
                                                            joining = false;
                                                            resultHandler.sendEmptyMessage(0);
                                                            break;
                                                        }
                                                        if (i >= 10) {
                                                            joining = false;
                                                            resultHandler.sendEmptyMessage(1);
                                                            break;
                                                        }
                                                    }
                                                } else {
                                                    // With no saved previous network, nothing is
                                                    // re-enabled, and staying offline after the 5 s wait
                                                    // is reported as failure.
                                                    joining = false;
                                                    resultHandler.sendEmptyMessage(1);
                                                }
                                            } else {
                                                joining = false;
                                                resultHandler.sendEmptyMessage(0);
                                            }
                                        } catch (Exception e) {

                                        }
                                    }
                                }.start();
                            }
                        }, 2000);
                    }
                }
            }
        });
		scanList = (ListView) findViewById(R.id.scan_list);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			default:
                break;
		}
		
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_gateway_step4);
        // context is stored before initViews because the delayed Runnable later uses it to get the
        // Wi-Fi service.
        this.context = this;
		initViews();
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the worker loop exit once this screen is gone, and drops a join not yet begun.
        joining = false;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
