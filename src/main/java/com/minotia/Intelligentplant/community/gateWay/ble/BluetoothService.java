/*
 * Bound service that wraps a BLE manager object and passes its callbacks on to four listener
 * interfaces. Clients bind, get the service through LocalBinder and register listeners with the
 * setters. They then call startScan, connect or connectByMac, enableNotify and writeData. Every
 * listener call is delivered on the main thread through runOnMainThread. Each listener field holds
 * one listener at a time, so a new setter call replaces the previous one. The manager is created
 * in onCreate and set to null in onDestroy, along with all four listeners.
 */
package com.minotia.Intelligentplant.community.gateWay.ble;

import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.clj.fastble.data.ScanResult;
import com.clj.fastble.exception.BleException;

public class BluetoothService extends Service {

    private com.clj.fastble.a_2 bleManager;
    /**
     * Bound to the main looper, so that work posted by runOnMainThread runs on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    public LocalBinder binder = new LocalBinder();
    private ScanCallback scanCallback = null;
    private GattCallback gattCallback = null;
    private WriteCallback writeCallback = null;
    private NotifyCallback notifyCallback = null;


    /**
     * Serves startScan: onScanStart fires once per call, before the scan is requested, and
     * onDeviceFound fires for each result the scan reports.
     */
    public interface ScanCallback {
        void onScanStart();
        void onDeviceFound(ScanResult result);
    }

    /**
     * Receives events from connect and connectByMac; connectByMac never calls onConnected or
     * onDisconnected.
     */
    public interface GattCallback {
        void onConnected(BluetoothGatt gatt,int status);
        void onConnectFailed(BluetoothGatt gatt,int status,BleException exception);
        void onScanned(ScanResult scanResult);
        void onError(BleException exception);
        void onDisconnected(BluetoothGatt gatt,int status);
        void onServicesDiscovered2(BluetoothGatt gatt,int status);
    }

    /**
     * Receives results from writeData only; no call reports a plain success flag.
     */
    public interface WriteCallback {
        void onCharacteristic(BluetoothGattCharacteristic characteristic);
        void onError(BleException exception);
    }

    /**
     * Receives the result of the subscription and each characteristic update from enableNotify.
     */
    public interface NotifyCallback {
        void onNotify(boolean isSuccess);
        void onCharacteristic(BluetoothGattCharacteristic characteristic);
        void onError(BleException exception);
    }

    /**
     * On the main thread the runnable runs inline, before the caller returns; from any other
     * thread it is queued and runs later.
     */
    private void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.e("===================","onBind");
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        bleManager.b();
        Log.e("===================","onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The manager is created here, and onCreate runs before onBind, so every bound client
        // finds it set.
        bleManager = new com.clj.fastble.a_2(this);
        bleManager.d();
        Log.e("===================","服务"+"onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the listeners and the manager drops the service's references to the objects its
        // clients registered.
        scanCallback = null;
        gattCallback = null;
        writeCallback = null;
        notifyCallback = null;
        bleManager = null;
        Log.e("===================","服务"+"onDestroy");
    }

    /**
     * Returns the service object itself, so clients must be in the same process and call its
     * methods directly.
     */
    public class LocalBinder extends Binder {
        public BluetoothService getService(){
            return BluetoothService.this;
        }
    }

    /*
    * 停止扫描蓝牙
    * **/
    public void stopBle(){
        bleManager.b();
    }

    //连接设备
        public void connect(final ScanResult scanResult) {
        // Each event goes to whichever gattCallback is set when the event is delivered, not to the
        // one set when connect was called.
        bleManager.a(scanResult, true, new com.clj.fastble.b.d() {
            @Override
            public void a(final BluetoothGatt gatt, final int status) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The null check runs inside the Runnable, so a listener removed after the
                        // event was posted is not called.
                        if (gattCallback != null) {
                            gattCallback.onConnected(gatt,status);

                        }
                    }
                });
            }
            @Override
            public void a(final BluetoothGatt gatt, final int status, final BleException exception) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (gattCallback != null) {
                            gattCallback.onConnectFailed(gatt,status, exception);

                        }
                    }
                });
            }
            @Override
            public void a(final ScanResult scanResult) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (gattCallback != null) {
                            gattCallback.onScanned(scanResult);

                        }
                    }
                });
            }
            @Override
            public void a(final BleException exception) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (gattCallback != null) {
                            gattCallback.onError(exception);

                        }
                    }
                });
            }
            @Override
            public void b(final BluetoothGatt gatt, final int status) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (gattCallback != null) {
                            gattCallback.onDisconnected(gatt,status);

                        }
                    }
                });
            }


            @Override
            public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (gattCallback != null) {
                            gattCallback.onServicesDiscovered2(gatt,status);

                        }
                    }
                });
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null stops forwarding, because every delivery checks
     * for null.
     */
    public void setGattCallback(GattCallback callback) {
        gattCallback = callback;
    }

    public void setNotifyCallback(NotifyCallback callback) {
        notifyCallback = callback;
    }

    /**
     * 设置扫描回调
     * @param callback
     */
    public void setScanCallback(ScanCallback callback) {
        scanCallback = callback;
    }

    public void setWriteCallback(WriteCallback callback) {
        writeCallback = callback;
    }

    /**
     * 开启扫描
     * @param names 扫描设备名字
     * @param ms 扫描设备的时间
     */
    public void startScan(String names,int ms) {
        // onScanStart is delivered before the scan is started, and inline when startScan is called
        // on the main thread.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (scanCallback != null) {
                    scanCallback.onScanStart();
                }
            }
        });
        // Of this listener's overrides, only the single ScanResult one does anything: it forwards
        // found devices to scanCallback.
        bleManager.a(names,ms,false, new com.clj.fastble.b.d() {

            @Override
            public void a(BluetoothGatt gatt, int status) {

            }

            @Override
            public void a(BluetoothGatt gatt, int status, BleException exception) {

            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {

            }

            @Override
            public void a(final ScanResult scanResult) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (scanCallback != null) {
                            scanCallback.onDeviceFound(scanResult);
                        }
                    }
                });
            }

            @Override
            public void a(BleException exception) {
            }

            @Override
            public void b(BluetoothGatt gatt, int status) {
            }

        });
    }

    public void enableNotify(final String nServiceUuid, final String nUuid) {

        // All three results, including the subscription outcome, go to notifyCallback on the main
        // thread.
        bleManager.a(nServiceUuid,nUuid, new com.clj.fastble.b.b_2() {
            @Override
            public void a(final boolean isSuccess) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (notifyCallback != null) {
                            notifyCallback.onNotify(isSuccess);

                        }
                    }
                });
            }
            @Override
            public void a(final BluetoothGattCharacteristic characteristic) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (notifyCallback != null) {
                            notifyCallback.onCharacteristic(characteristic);

                        }
                    }
                });
            }
            @Override
            public void a(final BleException exception) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (notifyCallback != null) {
                            notifyCallback.onError(exception);

                        }
                    }
                });
            }

        });
    }

    public void writeData(final String wServiceUuid, final String wUuid, final String stringData) {

        // The string is converted by com.clj.fastble.d.b_2.a before writing, and the boolean
        // override is empty, so a write reports back only through onCharacteristic or onError.
        bleManager.a(wServiceUuid, wUuid, com.clj.fastble.d.b_2.a(stringData), new com.clj.fastble.b.b_2() {
            @Override
            public void a(final boolean isSuccess) {
            }
            @Override
            public void a(final BluetoothGattCharacteristic characteristic) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (writeCallback != null) {
                            writeCallback.onCharacteristic(characteristic);

                        }
                    }
                });
            }
            @Override
            public void a(final BleException exception) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (writeCallback != null) {
                            writeCallback.onError(exception);
                        }
                    }
                });
            }
        });
    }

    public void connectByMac(String mac,int ms){
        // Unlike connect, this forwards only failure, services discovered, scanned and error
        // events, so callers learn of success through onServicesDiscovered2.
        bleManager.b(mac,ms,false, new com.clj.fastble.b.d() {

            @Override
            public void a(final BluetoothGatt gatt, final int status) {

            }

            @Override
            public void a(final BluetoothGatt gatt, final int status, final BleException exception) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (gattCallback != null) {
                            gattCallback.onConnectFailed(gatt,status, exception);
                        }
                    }
                });
            }

            @Override
            public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (gattCallback != null) {
                            gattCallback.onServicesDiscovered2(gatt,status);

                        }
                    }
                });
            }

            @Override
            public void a(final ScanResult scanResult) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (gattCallback != null) {
                            gattCallback.onScanned(scanResult);

                        }
                    }
                });
            }

            @Override
            public void a(final BleException exception) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (gattCallback != null) {
                            gattCallback.onError(exception);

                        }
                    }
                });
            }

            @Override
            public void b(final BluetoothGatt gatt, final int status) {

            }

        });
    }
}
