/*
 * Application subclass whose only behaviour is to ask the runtime for garbage collection when the
 * system reports low memory.
 */
package com.minotia.Intelligentplant.community.config;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

public class SysApplication extends Application {

    private List<Activity> activities = new LinkedList<Activity>();

    private SysApplication() {

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }
}
