package peripheral;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.minotia.Intelligentplant.domain.Aes;

import java.util.Arrays;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stand-in for a device taking a firmware update over the air, as the app's BleDeviceController
 * and OadProgrammer speak to it. It advertises as a {@link SimulatedDevice} and offers service
 * fff0 (fff1 commands, fff2 indications) and the generic access service 1800 (name, appearance,
 * connection parameters). Frames are AES keyed with {@link #key}, as {@link Sc6400Controller}'s;
 * it answers
 * <ul>
 *   <li>1C with its status in BleDeviceController's layout: clock and sequence (little-endian),
 *       type, versions, customer code, SN byte, two status bytes, alarm;
 *   <li>40 (switch to OAD) with "00" at [8,10) (accepted); it then restarts into OAD and answers
 *       nothing more on this link. On the next connection a device with OAD also offers the OAD
 *       service f000ffc0: ffc1 takes the 12-byte image header, ffc2 the blocks (2-byte
 *       little-endian index, 16 bytes), each kept at index x 16 in {@link #image()}. A device without OAD
 *       never offers that service;
 *   <li>anything else with "0101" "0100" (done).
 * </ul>
 * As on a phone, a link the app has closed gets no more callbacks.
 */
public class OadDevice extends SimulatedDevice {
    private static final UUID SERVICE = uuid("0000fff0"), COMMAND = uuid("0000fff1"), NOTIFY = uuid("0000fff2");
    private static final UUID CCCD = uuid("00002902"), GAP = uuid("00001800");
    private static final UUID OAD = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
    private static final UUID IDENTIFY = UUID.fromString("f000ffc1-0451-4000-b000-000000000000");
    private static final UUID BLOCK = UUID.fromString("f000ffc2-0451-4000-b000-000000000000");

    /** Whether this device can be updated. */
    public final boolean oad;
    /** The last image header written to ffc1. */
    public byte[] header;

    private byte[] image = new byte[0];
    private boolean restarting;
    private boolean inOad;
    private int seq;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic notify;
    private BluetoothGattCallback app;
    private boolean subscribed;

    public OadDevice(String sn, boolean oad) {
        super(seed(sn));
        this.oad = oad;
    }

    private static UUID uuid(String prefix) {
        return UUID.fromString(prefix + "-0000-1000-8000-00805f9b34fb");
    }

    @Override
    public OadDevice advertise() {
        super.advertise();
        shadowOf(device).setGattConnectionInterceptor(this::connected);
        return this;
    }

    /** The image received so far, block by block. */
    public synchronized byte[] image() {
        return image.clone();
    }

    private static BluetoothGattCharacteristic readable(String uuid, String value) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(uuid), BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        c.setValue(value);
        return c;
    }

    private static BluetoothGattCharacteristic writable(UUID uuid) {
        return new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
    }

    /** Runs inside the app's connectGatt: the GATT table, and the link comes up a moment later. */
    private synchronized void connected(BluetoothGatt newGatt) {
        stopAdvertising();
        inOad = restarting && oad;
        restarting = false;
        gatt = newGatt;
        subscribed = false;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(COMMAND, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        BluetoothGattService gap = new BluetoothGattService(GAP, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        gap.addCharacteristic(readable("00002a00", sn));
        gap.addCharacteristic(readable("00002a01", "0"));
        gap.addCharacteristic(readable("00002a04", "0"));
        shadow.addDiscoverableService(gap);
        shadow.addDiscoverableService(service);
        if (inOad) {
            BluetoothGattService image = new BluetoothGattService(OAD, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            image.addCharacteristic(writable(IDENTIFY));
            image.addCharacteristic(writable(BLOCK));
            shadow.addDiscoverableService(image);
        }
        shadow.allowCharacteristicNotification(notify);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Tap());
        main.post(() -> shadow.notifyConnection(mac));
    }

    private static String le(long value, int bytes) {
        return Aes.tz16(Aes.zhto16(value, bytes));
    }

    /** The plain reply (40 hex) to the command with this opcode. */
    private String answer(String op) {
        if (op.equals("1c")) {
            long clock = System.currentTimeMillis() / 1000 - Aes.getutc2000();
            return op + "010110" + le(clock, 4) + le(++seq, 2) + Aes.zhto16(type, 1) + Aes.zhto16(mainVersion, 1)
                    + Aes.zhto16(subVersion, 1) + "00" + "01" + "01" + "0000" + "0000";
        }
        if (op.equals("40")) restarting = true;
        return op + "01010100" + "000000000000000000000000000000";
    }

    private synchronized void onWrite(BluetoothGattCharacteristic c) {
        byte[] v = c.getValue().clone();
        if (IDENTIFY.equals(c.getUuid())) {
            header = v;
        } else if (BLOCK.equals(c.getUuid())) {
            int at = ((v[0] & 0xff) | (v[1] & 0xff) << 8) * 16;
            if (image.length < at + 16) image = Arrays.copyOf(image, at + 16);
            System.arraycopy(v, 2, image, at, 16);
        } else if (COMMAND.equals(c.getUuid()) && !restarting) {
            try {
                String hex = Aes.zhto16(v);
                String reply = answer(Aes.decrypt16(key, hex.substring(0, 32)).substring(4, 6).toLowerCase());
                byte[] out = Aes.zh16(Aes.encrypt16(key, reply.substring(0, 32)) + reply.substring(32, 40));
                BluetoothGatt link = gatt;
                main.post(() -> {
                    if (!subscribed || link != gatt || !shadowOf(link).isConnected()) return;
                    notify.setValue(out);
                    app.onCharacteristicChanged(link, notify);
                });
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Passes the callbacks on to the app's, seeing the subscription and the writes. */
    private final class Tap extends BluetoothGattCallback {
        /** Delivered from the looper, and only while the app has not closed the link. */
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            main.post(() -> {
                if (!shadowOf(g).isClosed()) app.onConnectionStateChange(g, status, newState);
            });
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
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS && d.getCharacteristic() == notify) {
                subscribed = !Arrays.equals(d.getValue(), BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            }
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicWrite(g, c, status);
            if (status == BluetoothGatt.GATT_SUCCESS) onWrite(c);
        }
    }
}
