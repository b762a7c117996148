package com.minotia.Intelligentplant.ble;

/**
 * Written for the missing callback holder of the BLE sessions: BluetoothController hands every
 * status message ("connect OK", "Open", "getTimer OK", ...) to an OnMessageListener on the main
 * thread. BleSessionManager.StatusCallback is one, so either session takes the other's listener.
 */
public class BleCallbacks {
    public interface OnMessageListener {
        void onMessage(String msg);
    }
}
