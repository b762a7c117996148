package peripheral;

import com.minotia.Intelligentplant.domain.Aes;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SE soil sensor (type 48): a {@link GattDevice} taking the GATT session the app's
 * DeviceConnector opens. It answers
 * <ul>
 *   <li>1C status: time since 2000 and sequence (little-endian), type, versions, state, battery and
 *       the count of stored records at [32,34);
 *   <li>20 read sensor: "010108", then moisture % at [10,12), light at [12,16), temperature in
 *       tenths at [16,20) and EC at [20,24), little-endian;
 *   <li>1A read record: the oldest stored record, its readings where the 20 reply has them and its
 *       time at [24,32); handed over records leave the sensor. With none, [6,8) is "01".
 * </ul>
 */
public class SoilSensor extends GattDevice<SoilSensor> {
    /** EC in µS/cm. */
    public int ec = 350;
    /** The records the sensor keeps until the app reads them, each a 40-hex 1A reply. */
    public final List<String> records = new ArrayList<>();

    private int seq;

    public SoilSensor(String sn) {
        super(seed(sn));
    }

    /** Logs the current readings as a record, as the sensor does on its own timer. */
    public void logReading() {
        records.add("1a010108" + "00" + readingsHex() + le((int) (System.currentTimeMillis() / 1000 - Aes.getutc2000()), 4) + "00000000");
    }

    private String readingsHex() {
        return Aes.zhto16(moisture, 1) + le(light, 2) + le(temperature * 10, 2) + le(ec, 2);
    }

    @Override
    protected String answer(String plain) {
        String op = plain.substring(4, 6).toLowerCase();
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
}
