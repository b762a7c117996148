package com.minotia.Intelligentplant.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Written for the missing Wi-Fi status helper of the gateway setup (step2), which only creates
 * it: it holds the phone's WifiManager.
 */
public class WifiStatus {
    private final WifiManager wifiManager;

    public WifiStatus(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
