package com.minotia.Intelligentplant.community.gateWay.wifi.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Written for the missing Wi-Fi helper of the Bluetooth gateway setup: turns Wi-Fi on, scans, and
 * joins the network the user picks.
 */
public class WifiConnectHelper {
    private final WifiManager wifiManager;

    public WifiConnectHelper(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void openWifi() {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    public void startScan() {
        wifiManager.startScan();
    }

    public List<ScanResult> getScanResults() {
        return wifiManager.getScanResults();
    }

    public boolean connect(String ssid, String password, WifiConnectUtils.WifiCipherType type) {
        return WifiConnectUtils.connect(wifiManager, ssid, password, type);
    }
}
