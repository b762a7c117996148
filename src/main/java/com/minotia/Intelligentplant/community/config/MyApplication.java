/*
 * Application class that runs app-wide setup in onCreate and exposes the results through static
 * getters: the application context, the instance itself and the DeviceDatabaseHelper. These
 * getters return null until onCreate has run. onCreate also initialises the image loader, copies
 * bundled firmware files from the assets into internal storage, and initialises the ZXing scanner
 * library.
 */
package com.minotia.Intelligentplant.community.config;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.multidex.MultiDex;

import com.minotia.Intelligentplant.database.DeviceDatabaseHelper;
import com.minotia.Intelligentplant.domain.device;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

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
        // Goes through the helper created in onCreate, so it can only be used after onCreate has
        // run.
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

    // The OAD images shipped in assets/lockbin go where BleDeviceController loads them, each copied when missing.
    private void initFirmware() {
        // The target is a lockbin folder inside the app's internal files directory; mkdirs leaves
        // an existing folder as it is.
        File dir = new File(getFilesDir(), "lockbin");
        dir.mkdirs();
        try {
            for (String name : getAssets().list("lockbin")) {
                File file = new File(dir, name);
                if (file.exists()) continue;
                try (InputStream in = getAssets().open("lockbin/" + name); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[4096];
                    for (int count; (count = in.read(buffer)) != -1; ) out.write(buffer, 0, count);
                } catch (IOException e) {
                    // Deleting the partial file matters: otherwise the exists check above would
                    // skip the truncated file on every later launch.
                    file.delete();
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            // If the asset folder cannot be listed, nothing is copied and startup continues.
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs here, before onCreate, so that classes in secondary dex files can
        // be loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        instance = this;
        ImageLoaderConfig.initImageLoader(this);
        // context is assigned first because the database helper is built from it.
        appCore = DeviceDatabaseHelper.getInstance(context);
        initPreferences();
        initFirmware();
        ZXingLibrary.initDisplayOpinion(this);
    }
}
