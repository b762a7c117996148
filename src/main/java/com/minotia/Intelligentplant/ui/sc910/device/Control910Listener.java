package com.minotia.Intelligentplant.ui.sc910.device;

/**
 * Written for the missing listener of DeviceController: one call per event DeviceController
 * reports, a reply of the cabinet or a change of the link. The String calls carry the decrypted
 * reply: a history frame, or the 32-character timer record of a 59 / 69 read.
 */
public interface Control910Listener {
    void onConnected();

    void onDisconnected();

    void onStatusReceived();

    void onControlFailed();

    void onWaterOnSucceeded();

    void onWaterOffSucceeded();

    void onLightControlFailed();

    void onLightOnSucceeded();

    void onLightOffSucceeded();

    void onSetTimeSucceeded();

    void onSetTimeFailed();

    void onSetLightTimerSucceeded();

    void onSetLightTimerFailed();

    void onSetWaterTimerSucceeded();

    void onSetWaterTimerFailed();

    void onLightTimerData(String data);

    void onReadLightTimerFailed();

    void onWaterTimerData(String data);

    void onReadWaterTimerFailed();

    void onClearLightTimerSucceeded();

    void onClearLightTimerFailed();

    void onClearWaterTimerSucceeded();

    void onClearWaterTimerFailed();

    void onHistoryData(String data);

    void onReadHistoryFailed();

    void onHeatOnSucceeded();

    void onHeatOffSucceeded();

    void onHeatControlFailed();

    void onSetHeatRangeSucceeded();

    void onSetHeatRangeFailed();

    void onReadHeatRangeSucceeded();

    void onReadHeatRangeFailed();
}
