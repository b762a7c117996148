package peripheral;

import android.bluetooth.BluetoothGatt;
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
 * itself online to the server. Unlike the other {@link GattDevice}s it goes on advertising while
 * linked, and its answer comes in the clear, subscribed or not.
 */
public class BleGateway extends GattDevice<BleGateway> {
    private static final UUID WRITE = uuid(0xffe2);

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
    protected void connected(BluetoothGatt newGatt) {
        accept(newGatt);
    }

    @Override
    protected BluetoothGattCharacteristic services(ShadowBluetoothGatt shadow) {
        BluetoothGattService service = new BluetoothGattService(uuid(0xffe0), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(uuid(0xffe3), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(uuid(0x2902), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        return notify;
    }

    @Override
    protected void written(BluetoothGattCharacteristic c) {
        if (!WRITE.equals(c.getUuid())) return;
        final byte[] answer = answer(c.getValue());
        BluetoothGatt link = gatt;
        main.post(() -> {
            notify.setValue(answer);
            app.onCharacteristicChanged(link, notify, answer);
        });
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
