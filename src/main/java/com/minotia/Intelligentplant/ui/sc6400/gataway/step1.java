/*
 * Lets the user run a Wi-Fi scan and keeps only networks whose SSID splits into eight
 * dash-separated parts. Creation switches Wi-Fi on, builds the loading dialog and registers a
 * scan-results receiver. Tapping the scan area or the action bar's Post button sets scanRequested,
 * shows the dialog and starts a scan. When results for a requested scan arrive, the matches go to
 * step2 in the "wifiList" extra and this screen finishes; with no match a "No Gateway Found"
 * dialog is shown instead. onDestroy unregisters the receiver.
 */
package com.minotia.Intelligentplant.ui.sc6400.gataway;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.community.view.MyAcitonBar;
import com.minotia.Intelligentplant.utils.DialogUtils;
import com.minotia.Intelligentplant.widget.ConfirmDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class step1 extends Activity implements View.OnClickListener {
	
	private Context context;
	private RelativeLayout beginScanLayout;
	private MyAcitonBar actionBar;
	private WifiManager wifiManager;
	private ScanReceiver scanReceiver;
	/**
	 * Built in onCreate before initViews, so it exists before either scan trigger is wired up.
	 */
	Dialog progressDialog;
	private List<ScanResult> gatewayResults = new ArrayList<ScanResult>();
	

	
	/**
	 * Set by both scan triggers and cleared by the receiver before it reads results. Only the
	 * first results broadcast after a tap is handled, and broadcasts from scans started elsewhere
	 * are ignored.
	 */
	boolean scanRequested = false;
	
	// A gateway SSID consists of eight dash-separated parts
	private boolean isGatewaySsid(String ssid)
	{
		// String.split drops trailing empty parts, so "a-b-c-d-e-f-g-h" gives 8 and passes while
		// "a-b-c-d-e-f-g-" gives 7 and fails; ssid must be non-null.
		String terms[] = ssid.split("-");
		if (terms.length == 8)
		{
			return true;
		}
		else
		{
			return false;
		}

	}
	
	private void initViews()
	{
		
		initActionBar();
		beginScanLayout = (RelativeLayout) findViewById(R.id.rl_begin_scan);
		beginScanLayout.setOnClickListener(this);
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		enableWifi();

		scanReceiver = new ScanReceiver();
		// Registered here and removed in onDestroy. By now wifiManager is set and progressDialog
		// was built in onCreate, and the receiver uses both.
		registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)); 
	}
	
	private void initActionBar()
	{
		
		actionBar = (MyAcitonBar)findViewById(R.id.lin_myActionBar);
		actionBar.setTitle("Add Gateway");
		actionBar.setPost("Post");
		actionBar.setPostVisibility(true);		
		actionBar.setPostClickListner(new View.OnClickListener()
		{

			@Override
			public void onClick(View view) {
				scanRequested = true;
				progressDialog.show();
				wifiManager.startScan();
				
			
			}
			
		});
	}
	public void enableWifi()
	{
		if (!wifiManager.isWifiEnabled())
		{
			wifiManager.setWifiEnabled(true);
		}
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId())
		{
			case R.id.rl_begin_scan:
					scanRequested = true;
					progressDialog.show();
					wifiManager.startScan();
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_gateway_step1);
		context = this;
		progressDialog = DialogUtils.createLoadingDialog(this, "");
		initViews();
		
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		
		//释放广播
		unregisterReceiver(scanReceiver);
		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	class ScanReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context c, Intent intent) {
		
			
			if (scanRequested)
			{
				scanRequested = false;
				
				List<ScanResult> results = wifiManager.getScanResults();
				// Emptied on each handled broadcast so a rescan does not keep matches from an
				// earlier one.
				gatewayResults.clear();
				for (int i = 0; i < results.size(); i++)
				{
					if (isGatewaySsid(results.get(i).SSID))
					{
						gatewayResults.add(results.get(i));
					}

						Log.i("ssid", results.get(i).SSID);
				}
				
				if (gatewayResults.size() > 0)
				{
					
					progressDialog.cancel();
					Intent intent1 = new Intent();
					
					intent1.putExtra("wifiList", (Serializable)gatewayResults);
					DialogUtils.openActivity(context, step2.class, intent1);
					finish();
				}
				else
				{
					

					progressDialog.cancel();				
					DialogUtils.showConfirmDialog(step1.this, "", "", "No Gateway Found", "", "", new ConfirmDialog.OnConfirmListener()
					{
						@Override
						public void onConfirm()
						{
						}
					}, step1.this.getString(R.string.ok));
				
				}
			
			}
			
			
		}

	}
	
}
