package peripheral;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.alibaba.fastjson.JSONObject;
import com.minotia.Intelligentplant.domain.Aes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * What the device stand-ins share over GATT: a {@link SimulatedDevice} that takes the session the
 * app opens with connectGatt. It stops advertising, installs service fff0 with fff1 (commands) and
 * fff2 (indications) and the generic access service 1800 with the device name 2a00, brings the link
 * up a moment later, and passes the app's callbacks on, seeing its subscription to fff2 and its
 * writes. Frames on fff1 are 20 bytes, the first 16 an AES block keyed with {@link #key}, the last 4
 * clear; the plain text is the sequence (2 bytes, little-endian), the opcode and its bytes. Each
 * opcode is logged in {@link #received}, and each reply of {@link #answers} goes back on fff2 the
 * same way while the app is subscribed and that link is up.
 */
public abstract class GattDevice<D extends GattDevice<D>> extends SimulatedDevice {
    protected static final UUID COMMAND = uuid(0xfff1);

    /** The opcodes of the frames the app wrote, in order. */
    public final List<String> received = new ArrayList<>();

    protected BluetoothGatt gatt;
    protected BluetoothGattCharacteristic notify;
    /** The app's callback. */
    protected BluetoothGattCallback app;
    private boolean subscribed;

    protected GattDevice(JSONObject seed) {
        super(seed);
    }

    protected static UUID uuid(int id) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", id));
    }

    @Override
    @SuppressWarnings("unchecked")
    public D advertise() {
        super.advertise();
        shadowOf(device).setGattConnectionInterceptor(this::connected);
        return (D) this;
    }

    /** Runs inside the app's connectGatt: advertising ends and it {@link #accept}s the link. */
    protected void connected(BluetoothGatt newGatt) {
        stopAdvertising();
        accept(newGatt);
    }

    /** The GATT table, a tap on the app's callback, and the link comes up a moment later. */
    protected final void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        subscribed = false;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        notify = services(shadow);
        shadow.allowCharacteristicNotification(notify);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Tap());
        main.post(() -> shadow.notifyConnection(mac));
    }

    /** Installs the services (1800, then fff0) and returns the characteristic that notifies. */
    protected BluetoothGattCharacteristic services(ShadowBluetoothGatt shadow) {
        BluetoothGattService service = new BluetoothGattService(uuid(0xfff0), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(COMMAND, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(uuid(0xfff2), BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(uuid(0x2902), BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(gap());
        shadow.addDiscoverableService(service);
        return notify;
    }

    /** The generic access service: the device name. */
    protected BluetoothGattService gap() {
        BluetoothGattService gap = new BluetoothGattService(uuid(0x1800), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        gap.addCharacteristic(readable(0x2a00, sn));
        return gap;
    }

    protected static BluetoothGattCharacteristic readable(int uuid, String value) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(uuid), BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        c.setValue(value);
        return c;
    }

    /** How a change of the link's state reaches the app: at once. */
    protected void stateChanged(BluetoothGatt g, int status, int newState) {
        app.onConnectionStateChange(g, status, newState);
    }

    /** The app wrote this characteristic: a command frame on fff1 is answered. */
    protected void written(BluetoothGattCharacteristic c) {
        if (COMMAND.equals(c.getUuid())) onWrite(c.getValue().clone());
    }

    /** The plain replies (40 hex each) to one decrypted 40-hex command: {@link #answer}'s, if any. */
    protected List<String> answers(String plain) {
        String reply = answer(plain);
        return reply == null ? List.of() : List.of(reply);
    }

    /** The plain reply to one decrypted 40-hex command, or null for none. */
    protected String answer(String plain) {
        return null;
    }

    /** Synchronized: the app's controllers also write their heartbeat from a thread of their own. */
    private synchronized void onWrite(byte[] frame) {
        try {
            String hex = Aes.zhto16(frame);
            String plain = Aes.decrypt16(key, hex.substring(0, 32)) + hex.substring(32, 40);
            received.add(plain.substring(4, 6).toLowerCase());
            BluetoothGatt link = gatt;
            for (String reply : answers(plain)) {
                byte[] out = Aes.zh16(Aes.encrypt16(key, reply.substring(0, 32)) + reply.substring(32, 40));
                main.post(() -> {
                    if (!subscribed || link != gatt || !shadowOf(link).isConnected()) return;
                    notify.setValue(out);
                    app.onCharacteristicChanged(link, notify);
                });
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    protected static String le(long value, int bytes) {
        return Aes.tz16(Aes.zhto16(value, bytes));
    }

    /** The frame padded with zeros to 40 hex. */
    protected static String zeros(String s) {
        StringBuilder b = new StringBuilder(s);
        while (b.length() < 40) b.append('0');
        return b.toString();
    }

    /** The reply "0101" then "0100" (done) or "0101" (refused). */
    protected static String done(String op, boolean ok) {
        return zeros(op + "0101" + (ok ? "0100" : "0101"));
    }

    /** Passes the callbacks on to the app's, seeing the subscription and the writes. */
    private final class Tap extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            stateChanged(g, status, newState);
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
            if (status == BluetoothGatt.GATT_SUCCESS) written(c);
        }
    }
}
