/*
 * Minimal activity that only sets the forum layout and leaves both LFRecyclerView.b_2 callbacks
 * empty.
 */
package com.minotia.Intelligentplant.community.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.RainRobot.RainRobotPlus.R;

import lfrecyclerview.LFRecyclerView;

public class test extends AppCompatActivity implements LFRecyclerView.b_2{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum);


    }

    /**
     * Neither callback does anything.
     */
    @Override
    public void a() {

    }

    @Override
    public void b() {

    }
}
