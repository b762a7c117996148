/*
 * Sets up the support screen: inflates its layout, titles the action bar with the support string
 * and attaches a click listener to the start-conversation button.
 */
package com.minotia.Intelligentplant.community.set.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.view.MyAcitonBar;

public class SupportActivity extends BaseActivity{
	
	private MyAcitonBar actionBar;
	private Button startConversationButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.support_activity);
		initViews();
	}
	
	private void initViews() {
	actionBar  = (MyAcitonBar) findViewById(R.id.lin_myActionBar);
	actionBar.setTitle(getString(R.string.support));

	startConversationButton = (Button) findViewById(R.id.btn_startConversation);
	// Attached after setContentView, because findViewById needs the inflated layout.
	startConversationButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
		}
	});
	}
	
}
