/*
 * Exercises ApiClient against the test server. The callback Bundle of each call is collected
 * through reply, and its "message" is compared. The server store or the local device database is
 * then read to check what the call changed.
 */
package com.minotia.Intelligentplant.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.minotia.Intelligentplant.ServerTestBase;
import com.minotia.Intelligentplant.database.DeviceDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ApiClientTest extends ServerTestBase {
    private static final String MAC = "C4BE84640001";
    private final ApiClient api = new ApiClient(RuntimeEnvironment.getApplication());

    @Before
    public void callback() {
        // Every callback Bundle goes into the base class's list, which reply clears before each
        // call and then waits on.
        api.setCallback(bundles::add);
    }

    @Test
    public void addsListsUpdatesAndDeletesADevice() throws Exception {
        String key = account("ann@example.com");
        assertEquals("OK", reply(() -> api.addDevice(key, "SC6400-0001", MAC, "64", "Front", "", "", "1", "2")).getString("message"));
        assertEquals("OK", reply(() -> api.getAllDevices(key)).getString("message"));
        // Listing the devices also stores them locally, so the TransKey in the device database
        // must equal the one in the server catalogue for this MAC.
        assertEquals(server.store().catalogue.get(MAC).getString("TransKey"), DeviceDatabaseHelper.getInstance(ctx).getDeviceByMac(MAC).TransKey);

        assertEquals("OK", reply(() -> api.updateDevice(key, MAC, "Back yard", "", "", "", "")).getString("message"));
        assertEquals("Back yard", server.store().devices.get(MAC).getString("ZoneName"));
        assertEquals("OK", reply(() -> api.deleteDevice(key, MAC)).getString("message"));
        assertFalse(server.store().devices.containsKey(MAC));
    }

    @Test
    public void reportsABadApiKey() throws Exception {
        assertEquals("APIKeyError", reply(() -> api.getAllDevices("not-a-key")).getString("message"));
    }

    @Test
    public void reportsAnUnknownDevice() throws Exception {
        String key = account("ann@example.com");
        // A well-formed MAC that was never added for this account yields DeviceNotExist.
        assertEquals("DeviceNotExist", reply(() -> api.getDevice(key, "0A0B0C0D0E0F")).getString("message"));
    }
}
