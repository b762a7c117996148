/*
 * Mode picker whose four rows each open one scheduling screen through DialogUtils.openActivity:
 * day, time interval, week or month. No extras are passed, so program_new opened from here gets no
 * select, start date, end date or name.
 */
package com.minotia.Intelligentplant.ui.sc6400.set;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.utils.DialogUtils;

public class set_new extends Activity {
	LinearLayout timeLayout;
	LinearLayout weekLayout;
	LinearLayout monthLayout;
	LinearLayout dayLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sc6400_mode_set);
		
		timeLayout=(LinearLayout) findViewById(R.id.lv_time);
		weekLayout=(LinearLayout) findViewById(R.id.lv_week);
		monthLayout=(LinearLayout) findViewById(R.id.lv_month);
		dayLayout=(LinearLayout) findViewById(R.id.lv_day);
		// Each listener only starts the next activity and never finishes this one, so the picker
		// stays underneath and is shown again on back.
		dayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View id) {		
				DialogUtils.openActivity(set_new.this,day_set.class);
			}
		});
		timeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View id) {		
				DialogUtils.openActivity(set_new.this,program_new.class);
			}
		});
		weekLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View id) {		
				DialogUtils.openActivity(set_new.this,week_set.class);
			}
		});
		monthLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View id) {		
				DialogUtils.openActivity(set_new.this,month_set.class);
			}
		});
	}

}
