/*
 * Shows the about screen; the activity does nothing beyond inflating the about_us layout after
 * BaseActivity's own onCreate.
 */
package com.minotia.Intelligentplant.community.set.activity;

import android.os.Bundle;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.community.base.BaseActivity;

public class AboutUs extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us);
    }

}
