/*
 * Shows the new-sensor layout; the activity holds no state and has no other behaviour.
 */
package com.minotia.Intelligentplant.ui.sc6400.add;

import android.app.Activity;
import android.os.Bundle;

import com.RainRobot.RainRobotPlus.R;

public class addsensor extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc6400_new_sensor);
    }
}
