package com.minotia.Intelligentplant.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.minotia.Intelligentplant.community.gateWay.wifi.utils.WifiConnectUtils;

/**
 * Written for the missing Wi-Fi connector of the gateway setup (step2): joins a network, the
 * security given as 1 open, 2 WEP, 3 WPA.
 */
public class WifiConnector {
    private final WifiManager wifiManager;

    public WifiConnector(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public boolean connect(String ssid, String password, int type) {
        WifiConnectUtils.WifiCipherType cipher = type == 3 ? WifiConnectUtils.WifiCipherType.WIFICIPHER_WPA
                : type == 2 ? WifiConnectUtils.WifiCipherType.WIFICIPHER_WEP : WifiConnectUtils.WifiCipherType.WIFICIPHER_NOPASS;
        return WifiConnectUtils.connect(wifiManager, ssid, password, cipher);
    }
}
