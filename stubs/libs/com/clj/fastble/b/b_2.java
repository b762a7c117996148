package com.clj.fastble.b;

import android.bluetooth.BluetoothGattCharacteristic;

import com.clj.fastble.exception.BleException;

/**
 * Stand-in for FastBle's (com.clj.fastble) characteristic callback, under the short name its
 * callers use, for notify and write. The manager calls it on the main thread.
 */
public abstract class b_2 {

    /** Notify: whether the peripheral took the subscription. */
    public abstract void a(boolean success);

    /** Notify: a value arrived. Write: the value was written. */
    public abstract void a(BluetoothGattCharacteristic characteristic);

    public abstract void a(BleException exception);
}
