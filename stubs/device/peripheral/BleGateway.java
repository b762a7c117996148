package peripheral;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.alibaba.fastjson.JSONObject;
import com.minotia.Intelligentplant.domain.Aes;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

import server.Store;

/**
 * Stand-in for a Bluetooth gateway (set up through CheckGateWay, GateWayKit, WifiListActivity). It
 * advertises as "Gateway" and offers service ffe0: ffe2 takes the Wi-Fi frame (the phone's IP, 4
 * bytes; SSID length; key length; SSID; key; one byte per character), ffe3 notifies the answer:
 * length (12), result (00 joined, 01 not), its own IP on that network and two zero bytes, the last
 * four bytes of its MAC. It joins when that network is in the air with that key, and then reports
 * itself online to the server.
 */
public class BleGateway extends SimulatedDevice {
    static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000ffe3-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final WifiAir air;
    private final Store store;
    /** The network it joined, or null. */
    public WifiAir.AccessPoint joined;

    public BleGateway(WifiAir air, Store store, String mac) {
        super(new JSONObject().fluentPut("DeviceSN", "Gateway").fluentPut("DeviceMAC", mac).fluentPut("DeviceType", 254));
        this.air = air;
        this.store = store;
    }

    @Override
    public BleGateway advertise() {
        super.advertise();
        shadowOf(device).setGattConnectionInterceptor(this::onConnect);
        return this;
    }

    /** Runs inside the app's connectGatt: the GATT table, a tap on the app's callback, then connection. */
    private void onConnect(final BluetoothGatt gatt) {
        final ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        final BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
                app.onCharacteristicChanged(g, c, value);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(g, c, status);
                if (status == BluetoothGatt.GATT_SUCCESS && WRITE.equals(c.getUuid())) {
                    final byte[] answer = answer(c.getValue());
                    main.post(() -> {
                        notify.setValue(answer);
                        shadow.getGattCallback().onCharacteristicChanged(gatt, notify, answer);
                    });
                }
            }
        });
        main.post(() -> shadow.notifyConnection(mac));
    }

    private byte[] answer(byte[] frame) {
        int ssidLength = frame[4] & 0xff;
        String ssid = new String(frame, 6, ssidLength, StandardCharsets.ISO_8859_1);
        String key = new String(frame, 6 + ssidLength, frame[5] & 0xff, StandardCharsets.ISO_8859_1);
        joined = air.find(ssid, key);
        if (joined != null) store.gatewaysOnline.add(Store.mac(mac));
        byte[] macBytes = Aes.zh16(mac.replace(":", ""));
        return new byte[]{12, (byte) (joined != null ? 0 : 1), frame[0], frame[1], frame[2], (byte) 200, 0, 0,
                macBytes[2], macBytes[3], macBytes[4], macBytes[5]};
    }
}
