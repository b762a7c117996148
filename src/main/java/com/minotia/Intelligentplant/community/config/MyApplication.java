package com.minotia.Intelligentplant.community.config;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.multidex.MultiDex;

import com.minotia.Intelligentplant.database.DeviceDatabaseHelper;
import com.minotia.Intelligentplant.domain.device;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

public class MyApplication extends Application {

    private static DeviceDatabaseHelper appCore;
    private static Context context;
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * The stored device with this MAC, or null.
     */
    public device findDeviceByMac(String mac) {
        return appCore.getDeviceByMac(mac);
    }

    //获取上下文
    public static Context getContext() {
        return context;
    }

    public static DeviceDatabaseHelper getAppCore() {
        return appCore;
    }


    //    初始化 Sharepreference
    private void initPreferences() {
        //读取把数据存在config中
        SharedPreferences pref = getSharedPreferences("config", Context.MODE_PRIVATE);
        if (pref == null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("temperature", false); // 温度
            editor.putBoolean("light", false); //光照
            editor.putInt("theme", 0);
            editor.commit();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed right after the base context is attached, before classes from
        // secondary dex files are loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The static context is null until this line runs. The database helper below and later
        // getContext callers depend on it being set first.
        context = getApplicationContext();
        instance = this;
        // The image loader is configured before any screen can request an image.
        ImageLoaderConfig.initImageLoader(this);
        appCore = DeviceDatabaseHelper.getInstance(context);
        initPreferences();
        ZXingLibrary.initDisplayOpinion(this);
    }
}
