package peripheral;

import android.os.SystemClock;

import com.alibaba.fastjson.JSONObject;
import com.minotia.Intelligentplant.domain.Aes;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import server.Store;

/**
 * Stand-in for the SC6400 watering controller (types 64/72): a {@link GattDevice} taking the GATT
 * session of the app's BleSessionManager and BluetoothController. It keeps its state and answers
 * <ul>
 *   <li>1C status: "010110", its clock and sequence, type (bit 7 set: battery low), versions, the
 *       valve at [28,30) (0 open, 1 closed), battery %, the count of unread records, the knob
 *       (work type, 01: not at OFF);
 *   <li>50 open for the seconds it carries, 51 close; each followed by a 00 frame (the status
 *       frame under opcode 00) saying where the valve went;
 *   <li>54 the seconds left: till the next plan at [24,32), of the running watering at [32,40);
 *   <li>58 store a timer record by its slot, 59 read one back ("010110" + the record; an empty
 *       slot reads as zeros), 5A clear them all; 31 set the clock;
 *   <li>1A the oldest watering records, one or two a frame ([6,8) "08" or "10": time since 2000
 *       and 01 open / 00 closed each); records handed over leave the controller.
 * </ul>
 * Other replies are {@link #done}. Times run on the looper's clock (SystemClock), so a timed
 * watering ends as the test idles. {@link #link} puts it behind a gateway: the server shows it
 * online and passes remote starts and stops on to it.
 */
public class Sc6400Controller extends GattDevice<Sc6400Controller> {
    /** The knob: 0 at OFF (the app may switch the valve), 1 turned. */
    public int workType;
    /** Timers by slot, each the 36-hex body the app wrote ("5810" + the 16-byte record). */
    public final TreeMap<Integer, String> timers = new TreeMap<>();
    /** Watering records not yet read: time (seconds since 2000) and 1 open / 0 closed. */
    public final List<long[]> records = new ArrayList<>();

    private long clock = System.currentTimeMillis() / 1000 - Aes.getutc2000();
    private long clockSetAt = SystemClock.uptimeMillis();
    /** Uptime when the running watering stops; 0 while it runs until closed. */
    private long runUntil;
    private int seq;
    private Store store;
    private JSONObject remote;

    public Sc6400Controller(String sn) {
        super(seed(sn));
    }

    /** Joins a gateway of the server: online there, told each remote start and stop. */
    public Sc6400Controller link(Store store) {
        this.store = store;
        synchronized (store) {
            remote = store.devices.get(mac.replace(":", ""));
            remote.put("NetStatus", 1);
            remote.put("NetStatusName", "Online");
        }
        store.linked.put(mac.replace(":", ""), d -> valve(d.getIntValue("Status") == 0, d.getLongValue("RunTime")));
        report();
        return this;
    }

    /** Seconds since 2000 on the controller's clock. */
    public synchronized long clock() {
        return clock + (SystemClock.uptimeMillis() - clockSetAt) / 1000;
    }

    /** Seconds left of the running watering, 0 when closed or running until closed. */
    public synchronized long runLeft() {
        expire();
        return watering && runUntil > 0 ? (runUntil - SystemClock.uptimeMillis() + 999) / 1000 : 0;
    }

    public synchronized boolean watering() {
        expire();
        return watering;
    }

    private void expire() {
        if (watering && runUntil > 0 && SystemClock.uptimeMillis() >= runUntil) {
            watering = false;
            records.add(new long[]{clock() - (SystemClock.uptimeMillis() - runUntil) / 1000, 0});
            report();
        }
    }

    /** Opens (for seconds, 0: until closed) or closes the valve, keeping a record of the change. */
    public synchronized void valve(boolean open, long seconds) {
        expire();
        if (watering != open) records.add(new long[]{clock(), open ? 1 : 0});
        watering = open;
        runUntil = open && seconds > 0 ? SystemClock.uptimeMillis() + seconds * 1000 : 0;
        report();
    }

    /** Tells the server (through the looper, so no lock is held across) where the valve is. */
    private void report() {
        if (store == null) return;
        boolean open = watering;
        long left = open && runUntil > 0 ? (runUntil - SystemClock.uptimeMillis()) / 1000 : 0;
        main.post(() -> {
            synchronized (store) {
                remote.put("Status", open ? 0 : 1);
                remote.put("StatusName", open ? "Running" : "Stopped");
                remote.put("RunTime", left);
                remote.put("Battery", battery);
            }
        });
    }

    private String status(String op) {
        expire();
        return op + "010110" + le(clock(), 4) + le(seq, 2) + Aes.zhto16(type | (battery < 20 ? 0x80 : 0), 1) + Aes.zhto16(mainVersion, 1)
                + Aes.zhto16(subVersion, 1) + "00" + Aes.zhto16(watering ? 0 : 1, 1) + Aes.zhto16(battery, 1)
                + Aes.zhto16(Math.min(records.size(), 255), 1) + Aes.zhto16(workType, 1) + "0000";
    }

    private static String record(long[] r) {
        return le(r[0], 4) + "0000" + Aes.zhto16((int) r[1], 1) + "00";
    }

    @Override
    protected List<String> answers(String plain) {
        String op = plain.substring(4, 6).toLowerCase();
        switch (op) {
            case "1c":
                seq++;
                return List.of(status(op));
            case "31":
                clock = Long.parseLong(Aes.tz16(plain.substring(8, 16)), 16);
                clockSetAt = SystemClock.uptimeMillis();
                return List.of(done(op, true));
            case "50":
            case "51":
                if (workType != 0) return List.of(done(op, false));
                valve(op.equals("50"), op.equals("50") ? Long.parseLong(Aes.tz16(plain.substring(8, 16)), 16) : 0);
                return List.of(done(op, true), status("00"));
            case "54":
                return List.of(zeros("5401010100").substring(0, 32) + le(runLeft(), 4));
            case "58":
                timers.put(Integer.parseInt(plain.substring(8, 10), 16), plain.substring(4, 40));
                return List.of(done(op, true));
            case "59":
                String timer = timers.get(Integer.parseInt(plain.substring(8, 10), 16));
                return List.of(op + "010110" + (timer == null ? "00000000000000000000000000000000" : timer.substring(4)));
            case "5a":
                timers.clear();
                return List.of(done(op, true));
            case "1a":
                if (records.isEmpty()) return List.of(done(op, false));
                String one = record(records.remove(0));
                if (records.isEmpty()) return List.of(zeros(op + "0101" + "08" + one));
                return List.of(op + "0101" + "10" + one + record(records.remove(0)));
            default:
                return List.of(done(op, false));
        }
    }
}
