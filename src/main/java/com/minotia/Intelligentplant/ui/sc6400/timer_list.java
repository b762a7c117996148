/*
 * Shows the sc6400_timer_list layout, set in onResume so the content view is rebuilt each time the
 * screen resumes.
 */
package com.minotia.Intelligentplant.ui.sc6400;

import android.app.Activity;

import com.RainRobot.RainRobotPlus.R;

public class timer_list extends Activity {
    @Override
    protected void onResume() {
        super.onResume();
        setContentView(R.layout.sc6400_timer_list);
    }
}
