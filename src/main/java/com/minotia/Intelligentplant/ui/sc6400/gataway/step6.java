/*
 * Last step of adding a gateway. It asks the server through ApiClient whether the gateway
 * identified by its MAC is online and, only if the reply has NetStatus 1, adds it to the account
 * with its serial number and name. One callback tells the two replies apart by their type field
 * and moves the screen between the states drawn by showState: loading, success with a button to
 * the main screen, and failure with a retry. onCreate must run initViews before startAdding,
 * because startAdding draws the loading state at once.
 */
package com.minotia.Intelligentplant.ui.sc6400.gataway;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.ble.ApiClient;
import com.minotia.Intelligentplant.domain.Aes;
import com.minotia.Intelligentplant.ui.MainActivity;
import com.minotia.Intelligentplant.utils.DialogUtils;
import com.minotia.Intelligentplant.widget.ConfirmDialog;
import com.minotia.Intelligentplant.widget.TitleView;

public class step6 extends Activity{
	private Context context;
	private TitleView titleView;
	
	private TextView firstText;
	private TextView secondText;
	private TextView thirdText;
	
	private RelativeLayout loadLayout;
	private RelativeLayout addGatewayLayout;
	private RelativeLayout retryLayout;
	
	private ImageView loadingImage;
	/**
	 * Loaded in startAdding before the first showState(0), which starts it on the loading image.
	 */
	Animation  loadingAnimation;
	
	ApiClient presenter ;
	private String ssid ;
	private String mac ;
	private String gatewayName ;
	private String accessToken;
	private ConfirmDialog.OnConfirmListener errorListener = new ConfirmDialog.OnConfirmListener() {
		@Override
		public void onConfirm() {

		}
	};
	private void initTitle() {
		titleView = (TitleView) findViewById(R.id.add_gateway_to_account_title);
		titleView.setTitleName("WELCOME");
	}
	
	public void initViews(){
		firstText = (TextView) findViewById(R.id.tv1);
		secondText = (TextView) findViewById(R.id.tv2);
		thirdText = (TextView) findViewById(R.id.tv3);
		loadLayout = (RelativeLayout) findViewById(R.id.rl_load);
		addGatewayLayout = (RelativeLayout) findViewById(R.id.rl_add_gateway);
		// Shown only in state 1; it leaves the setup flow for the main screen.
		addGatewayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.openActivity(context,MainActivity.class);
				finish();
			}
		});
		retryLayout = (RelativeLayout) findViewById(R.id.rl_retry);
		// Restarts from the online check, not from the add call, so a retry after a failed add
		// checks the gateway again first.
		retryLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.checkGatewayNetStatus(accessToken, mac);
				showState(0);
			}
		});
		loadingImage = (ImageView) findViewById(R.id.wait_loading);
	}
	/**
	 * Hides every view and stops the spinner, then shows the set for the given state. State 0
	 * shows the first text with the spinner, 1 shows both success texts with the main-screen
	 * button, and 2 shows the first text with retry. Any other value leaves everything hidden.
	 */
	public void showState(int state){
		firstText.setVisibility(View.GONE);
		secondText.setVisibility(View.GONE);
		thirdText.setVisibility(View.GONE);
		addGatewayLayout.setVisibility(View.GONE);
		retryLayout.setVisibility(View.GONE);
		loadLayout.setVisibility(View.GONE);
		loadingImage.clearAnimation();
		switch(state){
		case 0:
			firstText.setVisibility(View.VISIBLE);
			loadLayout.setVisibility(View.VISIBLE);
			loadingImage.startAnimation(loadingAnimation);
			break;
		case 1:
			secondText.setVisibility(View.VISIBLE);
			thirdText.setVisibility(View.VISIBLE);
			addGatewayLayout.setVisibility(View.VISIBLE);
			break;
		case 2:
			firstText.setVisibility(View.VISIBLE);
			retryLayout.setVisibility(View.VISIBLE);
			break;
		}
	}
	public void startAdding(){
		this.presenter = new ApiClient(this);
		loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.tip);
		LinearInterpolator lin = new LinearInterpolator();
		loadingAnimation.setInterpolator(lin);
		ssid = this.getIntent().getStringExtra("ssid");
		mac = this.getIntent().getStringExtra("mac");
		gatewayName = this.getIntent().getStringExtra("name");
		// The key of the logged-in user (nothing stores an "account"/"Access_token" preference).
		this.accessToken = Aes.APIKEY;
		// Replies carry type and message strings, and a check reply also carries NetStatus. Any
		// non-OK message is shown to the user as is, and every failure path ends in state 2.
		presenter.setCallback(new ApiClient.DeviceCallback(){
			@Override
			public void onResult(Bundle bundle) {
				String message = bundle.getString("message");
				String type = bundle.getString("type");
				
				if(type.equals("GatewayAdd"))
				{
					 if(message.equals("OK")) {
						 showState(1);
					 }
					 else
					 {
						 DialogUtils.showConfirmDialog(step6.this, "", "", message, "", "", errorListener,getString(R.string.ok));
						 showState(2);
					 }
				}
				 if(type.equals("GatewayCheckNetStatus"))
				{
					if(message.equals("OK")){
						// Only the exact string 1 counts as online; for example, 0 shows the
						// offline dialog and the retry button.
						if(bundle.getString("NetStatus").equals("1")){
							presenter.addGateway(accessToken, ssid, mac, gatewayName);
						}
						else
						{	
							DialogUtils.showConfirmDialog(step6.this, "", "", "Gateway is not online!", "", "",errorListener,getString(R.string.ok));
							showState(2);
						}
					}
					else
					{
						DialogUtils.showConfirmDialog(step6.this, "", "", message, "", "",errorListener,getString(R.string.ok));
						showState(2);
					}
				}
			}
		});
		presenter.checkGatewayNetStatus(accessToken, mac);
		showState(0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_gateway_step6);
		this.context=this;
		this.initViews();
		// initTitle runs last but only sets the title text, so its place after startAdding has no
		// effect on the flow.
		startAdding();
		this.initTitle();
	}

}
