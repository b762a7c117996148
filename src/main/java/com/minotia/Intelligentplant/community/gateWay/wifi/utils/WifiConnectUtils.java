package com.minotia.Intelligentplant.community.gateWay.wifi.utils;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * Written for the missing Wi-Fi helper of the gateway setup: the kinds of Wi-Fi security, and
 * joining a network through WifiManager (the network is added, then enabled).
 */
public class WifiConnectUtils {

    public enum WifiCipherType {
        WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS
    }

    /** Asks Wi-Fi to join ssid with this key; false when the network is refused. */
    public static boolean connect(WifiManager wifiManager, String ssid, String password, WifiCipherType type) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (type == WifiCipherType.WIFICIPHER_WPA) {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else if (type == WifiCipherType.WIFICIPHER_WEP) {
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        int networkId = wifiManager.addNetwork(config);
        return networkId != -1 && wifiManager.enableNetwork(networkId, true);
    }
}
