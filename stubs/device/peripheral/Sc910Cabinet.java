package peripheral;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;

import com.minotia.Intelligentplant.domain.Aes;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Stand-in for the SC910 plant cabinet (type 80): a {@link GattDevice} taking the GATT session the
 * app opens (BleController and DeviceController alike). It keeps its state and answers
 * <ul>
 *   <li>1C status: time since 2000 and sequence, type, versions, flags, the switches at [28,30)
 *       (two bits each: heater, fan, light, pump; 1 is off), the water level % at [30,32), the
 *       count of watering records at [32,34), EC in tenths (top six bits) at [34,36), pH in
 *       tenths at [36,38), the water temperature °C at [38,40);
 *   <li>31 set clock; 50/51 pump, 60/61 light, 70/71 fan, 80/81 heater on/off;
 *   <li>68 / 58 set a light / water timer (16-byte record, its first byte the timer's index),
 *       69 / 59 read one back by index ("010110" + the record; an index never set is an error),
 *       6A / 5A clear them;
 *   <li>1A read the oldest watering records, one or two a frame ([6,8) "08" or "10": time since
 *       2000 and 01 on / 00 off each); handed over records leave the cabinet.
 * </ul>
 * Other replies are {@link #done}. While {@link #silent} it takes the writes and neither acts on
 * them nor answers.
 */
public class Sc910Cabinet extends GattDevice<Sc910Cabinet> {
    public boolean lightOn;
    public boolean fanOn;
    public boolean heaterOn;
    /** EC in mS/cm, 0 to 6.3. */
    public double ec = 1.2;
    public double ph = 6.5;
    /** The cabinet's clock, seconds since 2000-01-01, as set by 31 (or the phone's time). */
    public long clock = System.currentTimeMillis() / 1000 - Aes.getutc2000();
    /** Light and water timers by index, each its 32-hex record. */
    public final TreeMap<Integer, String> lightTimers = new TreeMap<>();
    public final TreeMap<Integer, String> waterTimers = new TreeMap<>();
    /** Watering records not yet read, each the time (seconds since 2000) and 1 on / 0 off. */
    public final List<long[]> records = new ArrayList<>();
    public boolean silent;

    private int seq;

    public Sc910Cabinet(String sn) {
        super(seed(sn));
    }

    /** A link the app closes ends here too, and the cabinet advertises again for the next one. */
    @Override
    protected void connected(BluetoothGatt newGatt) {
        super.connected(newGatt);
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (gatt != newGatt) return;
                if (shadowOf(newGatt).isClosed()) advertise();
                else main.postDelayed(this, 500);
            }
        }, 500);
    }

    /** The cabinet drops the link, as when it is switched off. */
    public void dropLink() {
        main.post(() -> shadowOf(gatt).notifyDisconnection(mac));
    }

    private String status() {
        int switches = (heaterOn ? 0 : 1) << 6 | (fanOn ? 0 : 1) << 4 | (lightOn ? 0 : 1) << 2 | (watering ? 0 : 1);
        return "1c010110" + le(clock, 4) + le(seq, 2) + Aes.zhto16(type, 1) + Aes.zhto16(mainVersion, 1)
                + Aes.zhto16(subVersion, 1) + "00" + Aes.zhto16(switches, 1) + Aes.zhto16(waterLevel & 0x7f, 1)
                + Aes.zhto16(Math.min(records.size(), 255), 1) + Aes.zhto16((int) Math.round(ec * 10) << 2, 1)
                + Aes.zhto16((int) Math.round(ph * 10), 1) + Aes.zhto16(temperature, 1);
    }

    private void pump(boolean on) {
        if (watering != on) records.add(new long[]{clock, on ? 1 : 0});
        watering = on;
    }

    private static String timer(String op, TreeMap<Integer, String> timers, int index) {
        String record = timers.get(index);
        return record == null ? done(op, false) : op + "010110" + record;
    }

    @Override
    protected String answer(String plain) {
        String op = plain.substring(4, 6).toLowerCase();
        if (silent) return null;
        switch (op) {
            case "1c":
                seq++;
                return status();
            case "31":
                clock = Long.parseLong(Aes.tz16(plain.substring(8, 16)), 16);
                return done(op, true);
            case "50":
            case "51":
                pump(op.equals("50"));
                return done(op, true);
            case "60":
            case "61":
                lightOn = op.equals("60");
                return done(op, true);
            case "70":
            case "71":
                fanOn = op.equals("70");
                return done(op, true);
            case "80":
            case "81":
                heaterOn = op.equals("80");
                return done(op, true);
            case "68":
            case "58":
                String record = plain.substring(8, 40);
                (op.equals("68") ? lightTimers : waterTimers).put(Integer.parseInt(record.substring(0, 2), 16), record);
                return done(op, true);
            case "69":
                return timer(op, lightTimers, Integer.parseInt(plain.substring(8, 10), 16));
            case "59":
                return timer(op, waterTimers, Integer.parseInt(plain.substring(8, 10), 16));
            case "6a":
                lightTimers.clear();
                return done(op, true);
            case "5a":
                waterTimers.clear();
                return done(op, true);
            case "1a":
                if (records.isEmpty()) return done(op, false);
                long[] first = records.remove(0);
                String one = le(first[0], 4) + "0000" + Aes.zhto16((int) first[1], 1) + "00";
                if (records.isEmpty()) return zeros(op + "0101" + "08" + one);
                long[] second = records.remove(0);
                return op + "0101" + "10" + one + le(second[0], 4) + "0000" + Aes.zhto16((int) second[1], 1) + "00";
            default:
                return done(op, false);
        }
    }
}
