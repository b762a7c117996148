package com.clj.fastble.b;

import android.bluetooth.BluetoothGatt;

import com.clj.fastble.data.ScanResult;
import com.clj.fastble.exception.BleException;

/**
 * Stand-in for FastBle's (com.clj.fastble) connection callback, under the short name its callers
 * use. The manager calls it on the main thread.
 */
public abstract class d {

    /** Connected; services are being discovered. */
    public abstract void a(BluetoothGatt gatt, int status);

    /** The connection could not be made. */
    public abstract void a(BluetoothGatt gatt, int status, BleException exception);

    /** A scan found the device asked for. */
    public abstract void a(ScanResult scanResult);

    /** A scan ended without finding the device asked for. */
    public abstract void a(BleException exception);

    /** An established connection dropped. */
    public abstract void b(BluetoothGatt gatt, int status);

    public abstract void onServicesDiscovered(BluetoothGatt gatt, int status);
}
