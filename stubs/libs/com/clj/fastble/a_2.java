package com.clj.fastble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.b.b_2;
import com.clj.fastble.b.d;
import com.clj.fastble.data.ScanResult;
import com.clj.fastble.exception.BleException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for FastBle's (com.clj.fastble) manager, under the short name its callers use, over the
 * platform Bluetooth API: one timed scan and one GATT connection at a time. A scan reports each
 * device once. Every callback runs on the main thread.
 */
@SuppressWarnings("deprecation")
public class a_2 {
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private final BluetoothAdapter adapter;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothAdapter.LeScanCallback scan;
    private Runnable scanEnd;
    private BluetoothGatt gatt;
    private d connection;
    private boolean connected;
    private final Map<UUID, b_2> notifies = new HashMap<>();
    private b_2 write;

    private interface Found {
        void found(ScanResult result);

        void end(ScanResult[] all);
    }

    public a_2(Context context) {
        this.context = context.getApplicationContext();
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** Turns Bluetooth on. */
    public void d() {
        if (!adapter.isEnabled()) adapter.enable();
    }

    /** Stops the running scan. */
    public void a() {
        if (scan != null) {
            adapter.stopLeScan(scan);
            handler.removeCallbacks(scanEnd);
            scan = null;
        }
    }

    /** Stops the running scan and closes the connection. */
    public void b() {
        a();
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
    }

    /** Scans all devices for the callback's timeout. */
    public void a(final com.clj.fastble.c.a_2 callback) {
        scan(callback.timeout, new Found() {
            public void found(ScanResult result) {
                callback.a(result);
            }

            public void end(ScanResult[] all) {
                callback.a(all);
            }
        });
    }

    /** Scans for ms for devices named name (containing it when fuzzy). */
    public void a(final String name, int ms, final boolean fuzzy, final d callback) {
        scan(ms, new Found() {
            public void found(ScanResult result) {
                String found = result.getDevice().getName();
                if (found != null && (fuzzy ? found.contains(name) : found.equals(name))) callback.a(result);
            }

            public void end(ScanResult[] all) {
            }
        });
    }

    /** Scans for ms for the device with this MAC (colons optional) and connects to it. */
    public void b(final String mac, int ms, final boolean autoConnect, final d callback) {
        scan(ms, new Found() {
            public void found(ScanResult result) {
                if (result.getDevice().getAddress().replace(":", "").equalsIgnoreCase(mac.replace(":", ""))) {
                    callback.a(result);
                    connect(result.getDevice(), autoConnect, callback);
                }
            }

            public void end(ScanResult[] all) {
                callback.a(new BleException("device " + mac + " not found"));
            }
        });
    }

    public void a(ScanResult result, boolean autoConnect, d callback) {
        connect(result.getDevice(), autoConnect, callback);
    }

    /** Subscribes to a characteristic: the callback hears whether it took, then every value. */
    public void a(String serviceUuid, String characteristicUuid, final b_2 callback) {
        BluetoothGattCharacteristic c = characteristic(serviceUuid, characteristicUuid, callback);
        if (c == null) return;
        notifies.put(c.getUuid(), callback);
        BluetoothGattDescriptor cccd = c.getDescriptor(CCCD);
        boolean notify = (c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0;
        if (cccd == null || !gatt.setCharacteristicNotification(c, true)
                || !cccd.setValue(notify ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE)
                || !gatt.writeDescriptor(cccd)) {
            handler.post(new Runnable() {
                public void run() {
                    callback.a(false);
                }
            });
        }
    }

    /** Writes data to a characteristic in one write. */
    public void a(String serviceUuid, String characteristicUuid, byte[] data, b_2 callback) {
        BluetoothGattCharacteristic c = characteristic(serviceUuid, characteristicUuid, callback);
        if (c == null) return;
        write = callback;
        c.setValue(data);
        if (!gatt.writeCharacteristic(c)) fail(callback, "write refused");
    }

    private void scan(long ms, final Found listener) {
        a();
        final Map<String, ScanResult> found = new LinkedHashMap<>();
        scan = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                final BluetoothAdapter.LeScanCallback self = this;
                main(new Runnable() {
                    public void run() {
                        if (scan != self || found.containsKey(device.getAddress())) return;
                        ScanResult result = new ScanResult(device, rssi, scanRecord);
                        found.put(device.getAddress(), result);
                        listener.found(result);
                    }
                });
            }
        };
        scanEnd = new Runnable() {
            public void run() {
                a();
                listener.end(new ArrayList<>(found.values()).toArray(new ScanResult[0]));
            }
        };
        adapter.startLeScan(scan);
        handler.postDelayed(scanEnd, ms);
    }

    private void connect(BluetoothDevice device, boolean autoConnect, d callback) {
        b();
        connection = callback;
        connected = false;
        notifies.clear();
        gatt = device.connectGatt(context, autoConnect, gattCallback);
    }

    private BluetoothGattCharacteristic characteristic(String serviceUuid, String characteristicUuid, b_2 callback) {
        BluetoothGattService service = gatt == null ? null : gatt.getService(UUID.fromString(serviceUuid));
        BluetoothGattCharacteristic c = service == null ? null : service.getCharacteristic(UUID.fromString(characteristicUuid));
        if (c == null) fail(callback, "no characteristic " + characteristicUuid);
        return c;
    }

    private void fail(final b_2 callback, final String why) {
        handler.post(new Runnable() {
            public void run() {
                callback.a(new BleException(why));
            }
        });
    }

    private void main(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run();
        else handler.post(runnable);
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            main(new Runnable() {
                public void run() {
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        connected = true;
                        connection.a(g, status);
                        g.discoverServices();
                    } else if (connected) {
                        connected = false;
                        connection.b(g, status);
                    } else {
                        connection.a(g, status, new BleException("connection failed, status " + status));
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            main(new Runnable() {
                public void run() {
                    connection.onServicesDiscovered(g, status);
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, final BluetoothGattDescriptor descriptor, final int status) {
            final b_2 callback = notifies.get(descriptor.getCharacteristic().getUuid());
            if (callback != null) main(new Runnable() {
                public void run() {
                    callback.a(status == BluetoothGatt.GATT_SUCCESS);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, final BluetoothGattCharacteristic c) {
            final b_2 callback = notifies.get(c.getUuid());
            if (callback != null) main(new Runnable() {
                public void run() {
                    callback.a(c);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, final BluetoothGattCharacteristic c, final int status) {
            final b_2 callback = write;
            if (callback == null) return;
            if (status != BluetoothGatt.GATT_SUCCESS) {
                fail(callback, "write failed, status " + status);
                return;
            }
            main(new Runnable() {
                public void run() {
                    callback.a(c);
                }
            });
        }
    };
}
