package peripheral;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.minotia.Intelligentplant.domain.Aes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stand-in for the SE soil sensor (type 48): it advertises as a {@link SimulatedDevice} and takes
 * the GATT session the app's DeviceConnector opens: service fff0 with fff1 (commands) and fff2
 * (indications), and the device name 2a00. Frames are 20 bytes, the first 16 an AES block keyed
 * with {@link #key}, the last 4 clear. It answers
 * <ul>
 *   <li>1C status: time since 2000 and sequence (little-endian), type, versions, state, battery and
 *       the count of stored records at [32,34);
 *   <li>20 read sensor: "010108", then moisture % at [10,12), light at [12,16), temperature in
 *       tenths at [16,20) and EC at [20,24), little-endian;
 *   <li>1A read record: the oldest stored record, its readings where the 20 reply has them and its
 *       time at [24,32); handed over records leave the sensor. With none, [6,8) is "01".
 * </ul>
 */
public class SoilSensor extends SimulatedDevice {
    private static final UUID SERVICE = uuid(0xfff0), COMMAND = uuid(0xfff1), NOTIFY = uuid(0xfff2);
    private static final UUID CCCD = uuid(0x2902), GAP = uuid(0x1800), DEVICE_NAME = uuid(0x2a00);

    /** EC in µS/cm. */
    public int ec = 350;
    /** The records the sensor keeps until the app reads them, each a 40-hex 1A reply. */
    public final List<String> records = new ArrayList<>();
    /** The opcodes of the frames the app wrote, in order. */
    public final List<String> received = new ArrayList<>();

    private int seq;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic notify;
    private BluetoothGattCallback app;
    private boolean subscribed;

    public SoilSensor(String sn) {
        super(seed(sn));
    }

    private static UUID uuid(int id) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", id));
    }

    @Override
    public SoilSensor advertise() {
        super.advertise();
        shadowOf(device).setGattConnectionInterceptor(this::connected);
        return this;
    }

    /** Logs the current readings as a record, as the sensor does on its own timer. */
    public void logReading() {
        records.add("1a010108" + "00" + readingsHex() + le((int) (System.currentTimeMillis() / 1000 - Aes.getutc2000()), 4) + "00000000");
    }

    private String readingsHex() {
        return Aes.zhto16(moisture, 1) + le(light, 2) + le(temperature * 10, 2) + le(ec, 2);
    }

    private static String le(int value, int bytes) {
        return Aes.tz16(Aes.zhto16(value, bytes));
    }

    /** Runs inside the app's connectGatt: the GATT table, and the link comes up a moment later. */
    private void connected(BluetoothGatt newGatt) {
        stopAdvertising();
        gatt = newGatt;
        subscribed = false;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(COMMAND, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        BluetoothGattService gap = new BluetoothGattService(GAP, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic name = new BluetoothGattCharacteristic(DEVICE_NAME, BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        name.setValue(sn);
        gap.addCharacteristic(name);
        shadow.addDiscoverableService(gap);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Tap());
        main.post(() -> shadow.notifyConnection(mac));
    }

    /** The plain reply to one decrypted command, or null for none. */
    private String answer(String plain) {
        String op = plain.substring(4, 6).toLowerCase();
        received.add(op);
        switch (op) {
            case "1c":
                seq++;
                return "1c010110" + le((int) (System.currentTimeMillis() / 1000 - Aes.getutc2000()), 4) + le(seq, 2)
                        + Aes.zhto16(type, 1) + Aes.zhto16(mainVersion, 1) + Aes.zhto16(subVersion, 1) + "00" + "01"
                        + Aes.zhto16(battery, 1) + Aes.zhto16(Math.min(records.size(), 255), 1) + "00" + "0000";
            case "20":
                return "20010108" + "00" + readingsHex() + "0000000000000000";
            case "1a":
                return records.isEmpty() ? "1a010101" + "00000000000000000000000000000000" : records.remove(0);
            default:
                return null;
        }
    }

    private void onWrite(byte[] frame) {
        try {
            String hex = Aes.zhto16(frame);
            String reply = answer(Aes.decrypt16(key, hex.substring(0, 32)));
            if (reply == null) return;
            byte[] out = Aes.zh16(Aes.encrypt16(key, reply.substring(0, 32)) + reply.substring(32, 40));
            main.post(() -> {
                if (!subscribed || !shadowOf(gatt).isConnected()) return;
                notify.setValue(out);
                app.onCharacteristicChanged(gatt, notify);
            });
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Passes every callback on to the app's, seeing the subscription and the writes. */
    private final class Tap extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            app.onCharacteristicChanged(g, c);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS && d.getCharacteristic() == notify) {
                subscribed = !Arrays.equals(d.getValue(), BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            }
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicWrite(g, c, status);
            if (status == BluetoothGatt.GATT_SUCCESS && COMMAND.equals(c.getUuid())) onWrite(c.getValue().clone());
        }
    }
}
