package peripheral;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.minotia.Intelligentplant.domain.Aes;

import java.util.Arrays;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stand-in for a device taking a firmware update over the air, as the app's BleDeviceController
 * and OadProgrammer speak to it: a {@link GattDevice} whose generic access service also has the
 * appearance and connection parameters. It answers
 * <ul>
 *   <li>1C with its status in BleDeviceController's layout: clock and sequence (little-endian),
 *       type, versions, customer code, SN byte, two status bytes, alarm;
 *   <li>40 (switch to OAD) with "00" at [8,10) (accepted); it then restarts into OAD and answers
 *       nothing more on this link. On the next connection a device with OAD also offers the OAD
 *       service f000ffc0: ffc1 takes the 12-byte image header, ffc2 the blocks (2-byte
 *       little-endian index, 16 bytes), each kept at index x 16 in {@link #image()}. A device without OAD
 *       never offers that service;
 *   <li>anything else with {@link #done}.
 * </ul>
 * As on a phone, the link's state reaches the app from the looper, and a link the app has closed
 * gets no more of it.
 */
public class OadDevice extends GattDevice<OadDevice> {
    private static final UUID OAD = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
    private static final UUID IDENTIFY = UUID.fromString("f000ffc1-0451-4000-b000-000000000000");
    private static final UUID BLOCK = UUID.fromString("f000ffc2-0451-4000-b000-000000000000");

    /** Whether this device can be updated. */
    public final boolean oad;
    /** The last image header written to ffc1. */
    public byte[] header;

    private byte[] image = new byte[0];
    private boolean restarting;
    private int seq;

    public OadDevice(String sn, boolean oad) {
        super(seed(sn));
        this.oad = oad;
    }

    /** The image received so far, block by block. */
    public synchronized byte[] image() {
        return image.clone();
    }

    private static BluetoothGattCharacteristic writable(UUID uuid) {
        return new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
    }

    @Override
    protected BluetoothGattService gap() {
        BluetoothGattService gap = super.gap();
        gap.addCharacteristic(readable(0x2a01, "0"));
        gap.addCharacteristic(readable(0x2a04, "0"));
        return gap;
    }

    /** The services; after a restart into OAD, the OAD service too. */
    @Override
    protected synchronized BluetoothGattCharacteristic services(ShadowBluetoothGatt shadow) {
        BluetoothGattCharacteristic notify = super.services(shadow);
        if (restarting && oad) {
            BluetoothGattService image = new BluetoothGattService(OAD, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            image.addCharacteristic(writable(IDENTIFY));
            image.addCharacteristic(writable(BLOCK));
            shadow.addDiscoverableService(image);
        }
        restarting = false;
        return notify;
    }

    @Override
    protected String answer(String plain) {
        if (restarting) return null;
        String op = plain.substring(4, 6).toLowerCase();
        if (op.equals("1c")) {
            long clock = System.currentTimeMillis() / 1000 - Aes.getutc2000();
            return op + "010110" + le(clock, 4) + le(++seq, 2) + Aes.zhto16(type, 1) + Aes.zhto16(mainVersion, 1)
                    + Aes.zhto16(subVersion, 1) + "00" + "01" + "01" + "0000" + "0000";
        }
        if (op.equals("40")) restarting = true;
        return done(op, true);
    }

    @Override
    protected synchronized void written(BluetoothGattCharacteristic c) {
        byte[] v = c.getValue().clone();
        if (IDENTIFY.equals(c.getUuid())) {
            header = v;
        } else if (BLOCK.equals(c.getUuid())) {
            int at = ((v[0] & 0xff) | (v[1] & 0xff) << 8) * 16;
            if (image.length < at + 16) image = Arrays.copyOf(image, at + 16);
            System.arraycopy(v, 2, image, at, 16);
        } else {
            super.written(c);
        }
    }

    @Override
    protected void stateChanged(BluetoothGatt g, int status, int newState) {
        main.post(() -> {
            if (!shadowOf(g).isClosed()) app.onConnectionStateChange(g, status, newState);
        });
    }
}
