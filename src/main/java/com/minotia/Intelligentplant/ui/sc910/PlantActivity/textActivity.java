/*
 * Shows the test layout under a title bar and writes a fixed separator string into its textView5
 * view once the screen is created; device binding does nothing here.
 */
package com.minotia.Intelligentplant.ui.sc910.PlantActivity;

import android.os.Bundle;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.community.base.SpringBaseActivity;
import com.minotia.Intelligentplant.community.base.TypeHolder;

public class textActivity extends SpringBaseActivity {
	@Override
	protected boolean isTitleBarEnabled() {
		return true;
	}

	@Override
	protected void onDeviceBound(TypeHolder holder) {

	}
	protected void showSeparatorText() {
		TextView tv = (TextView) this.findViewById(R.id.textView5);
		tv.setText("===========");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before showSeparatorText, because findViewById finds nothing
		// until the layout is inflated.
		setContentView(R.layout.test);
		showSeparatorText();

	}
}
