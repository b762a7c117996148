/*
 * Asks the user to name the new gateway. Once the phone is online and a name is typed, it opens
 * step6 with the serial number (under the ssid key), the MAC and the name, then closes itself.
 * With no connectivity the arrow shows an error dialog instead, and with an empty name it does
 * nothing.
 */
package com.minotia.Intelligentplant.ui.sc6400.gataway;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.utils.DialogUtils;
import com.minotia.Intelligentplant.widget.ConfirmDialog;
import com.minotia.Intelligentplant.widget.TitleView;

public class step5 extends Activity {

    private Context context;
    private TitleView titleView;
	private EditText nameEdit = null;
	private String ssid,mac;
    private ConfirmDialog.OnConfirmListener errorListener = new ConfirmDialog.OnConfirmListener() {
        @Override
        public void onConfirm() {

        }
    };
	Dialog progressDialog;
	/**
	 * Calls initViews first so the views exist before the extras are read. The ssid and mac values
	 * are used only later, when the arrow is tapped.
	 */
	private void initData() {

		this.initViews();
		ssid = this.getIntent().getStringExtra("ssid");
		mac = this.getIntent().getStringExtra("mac");
		progressDialog = DialogUtils.createLoadingDialog(this, "Adding...");
	}
	private void initViews() {
		titleView = (TitleView) findViewById(R.id.add_gateway_to_account_title);
		titleView.setTitleName("Add a Gateway");
        titleView.setMenuImage(R.drawable.arrow_right_circle_gray);
        titleView.setMenuClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked first, so an offline phone gets the error dialog even
                // when the name is empty.
                if(DialogUtils.isNetworkAvailable(step5.this)) {
                    if(nameEdit.getText() == null || nameEdit.getText().toString().equals("")) {

                    }else {
                        Intent intent = new Intent();
                        intent.putExtra("ssid", ssid);
                        intent.putExtra("mac", mac);
                        intent.putExtra("name", nameEdit.getText().toString());
                        DialogUtils.openActivity(step5.this, step6.class, intent);
                        finish();
                    }
                }
                else{
                    DialogUtils.showConfirmDialog(step5.this, "", "","Cannot connect to the network."+"Please change to a WiFi or 4G networking.", "", "",errorListener,getString(R.string.ok));
                }
            }
        });
		nameEdit = (EditText) findViewById(R.id.gatewayname);
		nameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Reacts in afterTextChanged, so the arrow reflects the final text: orange when
				// non-empty, gray once cleared.
				if(nameEdit.getText() == null || nameEdit.getText().toString().equals("")) {
					titleView.setMenuImage(R.drawable.arrow_right_circle_gray);
				}else {
					titleView.setMenuImage(R.drawable.arrow_right_circle_orange);
				}
			}
		});
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initData, because initViews looks up the title and name
		// field in it.
		setContentView(R.layout.add_gateway_step5);
        this.context = this;
		initData();

	}

}
