package peripheral;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.minotia.Intelligentplant.domain.Aes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

/**
 * Stand-in for a device of the app (SC6400/SC3600 controller, SC910 plant cabinet, SE soil sensor,
 * gateway) as the phone's Bluetooth sees it, through Robolectric's Bluetooth shadows. Its SN, MAC,
 * type, versions and device key are the replacement server's seed entry for it, so the server and
 * the device agree. It advertises under its SN; after its MAC the advertisement carries a block
 * encrypted with Aes.defaultkey: time since 2000 and sequence (little-endian), type, main and sub
 * version, registered flag, and the readings of its family.
 * <p>
 * GATT comes with {@link GattDevice}: its subclasses install the services the app expects (fff0
 * with fff1 write / fff2 indicate, a gateway ffe0 with ffe2 / ffe3) through the device's shadow
 * and answer frames in AES keyed with {@link #key}.
 */
public class SimulatedDevice {
    public final String sn;
    /** As Bluetooth writes it, "AA:BB:CC:DD:EE:FF". */
    public final String mac;
    public final int type;
    public final int mainVersion;
    public final int subVersion;
    /** The device key (hex), the one the server hands out encrypted as TransKey. */
    public final String key;

    public boolean registered;
    /** Battery % of a controller or sensor, water level % of an SC910. */
    public int battery = 80;
    /** A controller's valve is open; its advertisement says 0 (watering) or 1 (closed). */
    public boolean watering;
    public int waterLevel = 60;
    /** Whole °C. */
    public int temperature = 23;
    /** Soil moisture or air humidity %. */
    public int moisture = 40;
    /** Lux. */
    public int light = 1200;

    protected final Handler main = new Handler(Looper.getMainLooper());
    protected BluetoothDevice device;
    private int sequence;
    private boolean advertising;

    public SimulatedDevice(JSONObject seed) {
        sn = seed.getString("DeviceSN");
        mac = Aes.mac(seed.getString("DeviceMAC"));
        type = seed.getIntValue("DeviceType");
        mainVersion = seed.getIntValue("VersionMain");
        subVersion = seed.getIntValue("VersionSub");
        key = seed.getString("TransKey");
    }

    /** The device with this SN in the server's seed file. */
    public static SimulatedDevice seeded(String sn) {
        return new SimulatedDevice(seed(sn));
    }

    /** The server's seed entry of the device with this SN. */
    public static JSONObject seed(String sn) {
        try {
            String seed = new String(Files.readAllBytes(Paths.get(System.getProperty("server.seed", "stubs/server/seed.json"))), StandardCharsets.UTF_8);
            for (Object d : JSON.parseObject(seed).getJSONArray("devices")) {
                if (sn.equals(((JSONObject) d).getString("DeviceSN"))) return (JSONObject) d;
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalArgumentException("no seeded device " + sn);
    }

    /** Starts advertising, before or after the app starts scanning. */
    public SimulatedDevice advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(sn);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            shadowOf(scanner).addScanResult(scanResult()); // for scans started later
        }
        advertising = true;
        main.post(tick);
        return this;
    }

    public void stopAdvertising() {
        advertising = false;
        main.removeCallbacks(tick);
    }

    /** Every half second the advertisement reaches the running scans, old and new style. */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            byte[] record = scanRecord();
            for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                callback.onLeScan(device, -60, record);
            }
            BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
            if (scanner != null) {
                for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(shadowOf(scanner).getActiveScans())) {
                    ScanCallback callback = scan.scanCallback();
                    if (callback != null && shadowOf(scanner).getScanCallbacks().contains(callback)) {
                        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, scanResult());
                    }
                }
            }
            if (advertising) main.postDelayed(this, 500);
        }
    };

    private ScanResult scanResult() {
        return new ScanResult(device, ScanRecord.parseFromBytes(scanRecord()), -60, SystemClock.elapsedRealtimeNanos());
    }

    /**
     * The scan record as a phone hands it over: the advertisement (flags, and manufacturer data: the
     * MAC and the encrypted block), then the scan response (the name), zero-padded to 62 bytes.
     */
    private byte[] scanRecord() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        byte[] data = Aes.zh16(mac.replace(":", "").toLowerCase() + block());
        out.write(data.length + 1);
        out.write(0xFF);
        out.write(data, 0, data.length);
        byte[] name = sn.getBytes(StandardCharsets.US_ASCII);
        out.write(name.length + 1);
        out.write(0x09);
        out.write(name, 0, name.length);
        return Arrays.copyOf(out.toByteArray(), 62);
    }

    private String block() {
        long time = System.currentTimeMillis() / 1000 - Aes.getutc2000();
        String plain = Aes.tz16(Aes.zhto16(time, 4)) + Aes.tz16(Aes.zhto16(++sequence, 2))
                + Aes.zhto16(type, 1) + Aes.zhto16(mainVersion, 1) + Aes.zhto16(subVersion, 1) + Aes.zhto16(registered ? 1 : 0, 1)
                + readings();
        try {
            return Aes.encrypt16(Aes.defaultkey, plain);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Bytes 10-15 of the block, where each family's readings are. */
    protected String readings() {
        switch (type) {
            case 64:
            case 72:
                return Aes.zhto16(watering ? 0 : 1, 1) + Aes.zhto16(battery, 1) + "00000000";
            case 80:
            case 84:
                return "00" + Aes.zhto16(waterLevel, 1) + "00" + Aes.zhto16(moisture << 2, 1) + "00" + Aes.zhto16(temperature, 1);
            case 48:
                return "00" + Aes.zhto16(battery, 1) + Aes.zhto16(temperature, 1) + Aes.zhto16(moisture, 1) + Aes.tz16(Aes.zhto16(light, 2));
            default:
                return "000000000000";
        }
    }
}
