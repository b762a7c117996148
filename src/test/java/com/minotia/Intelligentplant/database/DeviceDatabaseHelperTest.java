/*
 * Tests DeviceDatabaseHelper's device table on a Robolectric application context. setUp inserts
 * three devices, two of type "9" and one of type "10", each with an SN derived from its MAC. The
 * tests then cover lookup by MAC, by type and by SN, ordering, update and delete.
 */
package com.minotia.Intelligentplant.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.minotia.Intelligentplant.domain.device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceDatabaseHelperTest {
    private DeviceDatabaseHelper db;

    /**
     * Builds a device with only MAC, SN and DeviceType set. It has no stored id, which matters for
     * updateDevice below.
     */
    private static device dev(String mac, String type) {
        device d = new device();
        d.MAC = mac;
        d.SN = "SN-" + mac;
        d.DeviceType = type;
        return d;
    }

    @Before
    public void setUp() {
        db = DeviceDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        db.insertDevice(dev("aabbccddee01", "9"));
        db.insertDevice(dev("aabbccddee02", "10"));
        db.insertDevice(dev("aabbccddee03", "9"));
    }

    @Test
    public void findsDevicesByMacAndByTypeAndListsThemByTypeAsText() {
        device found = db.getDeviceByMac("aabbccddee02");
        assertEquals("SN-aabbccddee02", found.SN);
        // dev never sets JsonData, yet the stored row reads back as "{}".
        assertEquals("{}", found.JsonData);
        assertNull(db.getDeviceByMac("000000000000"));
        assertEquals(2, db.getDevicesByType("9").size());
        assertTrue(db.hasDeviceWithSn("SN-aabbccddee03"));

        List<device> all = db.getAllDevices();
        assertEquals(3, all.size());
        // The type "10" sorts first because types are compared as text: '1' comes before '9', so
        // "10" < "9".
        assertEquals("10", all.get(0).DeviceType);
    }

    @Test
    public void updateChangesOnlyTheRowWithTheDevicesId() {
        device stored = db.getDeviceByMac("aabbccddee01");
        stored.JsonData = "{\"zonename\":\"Front lawn\"}";
        // updateDevice returns the number of rows changed. The device read back carries its id, so
        // exactly 1 row changes.
        assertEquals(1, db.updateDevice(stored));
        assertEquals("{\"zonename\":\"Front lawn\"}", db.getDeviceByMac("aabbccddee01").JsonData);
        assertEquals("{}", db.getDeviceByMac("aabbccddee03").JsonData);

        // A fresh device with the same MAC but no stored id matches no row, so 0 rows change.
        assertEquals(0, db.updateDevice(dev("aabbccddee03", "9")));
    }

    @Test
    public void deletesByMacAndAll() {
        assertTrue(db.deleteDeviceByMac("aabbccddee01"));
        assertNull(db.getDeviceByMac("aabbccddee01"));
        // Deleting a MAC that is already gone returns false.
        assertFalse(db.deleteDeviceByMac("aabbccddee01"));

        assertTrue(db.deleteAllDevices());
        assertTrue(db.getAllDevices().isEmpty());
        // Clearing an already empty table also reports false.
        assertFalse(db.deleteAllDevices());
    }
}
