/*
 * Tests adding devices through the chooser screen, either by a simulated Bluetooth scan or by a
 * photographed QR code, and renaming a controller through its update screen. Each test picks a
 * chooser entry, builds the screen from the intent that started, and follows later screens through
 * the intents they start. Results are checked in the replacement server's device map, in the
 * phone's device database and by whether the screens finish. Before each test a server user is
 * added, its key placed in Aes.APIKEY and the default Bluetooth adapter turned on, so that scans
 * and registration requests go through.
 */
package com.minotia.Intelligentplant.ui.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.minotia.Intelligentplant.ServerTestBase;
import com.minotia.Intelligentplant.database.DeviceDatabaseHelper;
import com.minotia.Intelligentplant.domain.Aes;
import com.minotia.Intelligentplant.domain.device;
import com.minotia.Intelligentplant.ui.sc6400.Control6400;
import com.minotia.Intelligentplant.ui.sc6400.control;
import com.minotia.Intelligentplant.ui.sc6400.set.set;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import peripheral.Camera;
import peripheral.SimulatedDevice;
import server.ServerRule;

/** Adding a device from the chooser: by a Bluetooth scan or by its QR code. */
public class AddDeviceTest extends ServerTestBase {
    /**
     * The server's record for the signed-in user, used to check the owner of registered devices.
     */
    private JSONObject user;

    @Before
    public void login() {
        user = server.store().addUser("ann@example.com", "secret1");
        Aes.APIKEY = user.getString("API_KEY");
        // Scanning needs the adapter enabled, so a disabled adapter would make every scan come
        // back empty.
        BluetoothAdapter.getDefaultAdapter().enable();
    }

    /** The chooser's entry with this title, tapped; the screen it opens. */
    private static Intent choose(int title) {
        // A fresh chooser is built on each call, so no started intents are left over from earlier
        // calls.
        add_device chooser = Robolectric.buildActivity(add_device.class).setup().get();
        ListView list = chooser.findViewById(R.id.lv_addDevice);
        for (int i = 0; i < list.getCount(); i++) {
            // Clicks every entry equal to the title's string. If none matches, nothing is started
            // and null is returned.
            if (list.getItemAtPosition(i).equals(chooser.getString(title))) list.performItemClick(null, i, i);
        }
        return shadowOf(chooser).getNextStartedActivity();
    }

    /** Runs add_1's five-second scan; the screen it opens after, or null. */
    private static Intent scan(add_1 screen) {
        screen.findViewById(R.id.btn_next).performClick();
        // Idles six seconds, just past the five-second scan, so its timeout and whatever it opens
        // both run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void aScanFindsNewDevicesAndRegisteringOneAddsItOnTheServer() throws Exception {
        // 0002 is already registered on the server and stored on the phone, so the scan should
        // leave it out.
        server.store().addDevice(user, "C4BE84640002");
        device added = new device();
        added.SN = "SC6400-0002";
        added.MAC = "C4BE84640002";
        added.DeviceType = "64";
        DeviceDatabaseHelper.getInstance(ctx).insertDevice(added);
        for (String sn : new String[]{"SC6400-0001", "SC6400-0002", "SC910-0001", "SE1060-0001"}) {
            SimulatedDevice.seeded(sn).advertise();
        }

        add_1 screen = Robolectric.buildActivity(add_1.class, choose(R.string.sc6400)).setup().get();
        Intent found = scan(screen);
        List<String> sns = new ArrayList<>();
        // Each found device becomes "SN type major.minor", for example "SC6400-0001 64 1.2".
        for (device d : (ArrayList<device>) found.getSerializableExtra("DeviceList")) sns.add(d.SN + " " + d.DeviceType + " " + d.MainVersion + "." + d.SubVersion);
        // Sorting makes the comparison independent of discovery order.
        sns.sort(null);
        // The known 0002 is filtered out, and SE1060-0001 does not appear in this chooser's list
        // either.
        assertEquals("[SC6400-0001 64 1.2, SC910-0001 80 2.1]", sns.toString());

        device_list list = Robolectric.buildActivity(device_list.class, found).setup().get();
        ListView rows = list.findViewById(R.id.list_view);
        // The row order follows discovery, so row 0 is checked: if it is SC910-0001, then 0 is
        // clicked, otherwise 1.
        int row = ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.device_name)).getText().equals("SC910-0001") ? 0 : 1;
        rows.performItemClick(null, row, row);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The server then holds the device under the MAC C4BE84800001, owned by the signed-in
        // user, and the list screen finishes.
        assertNotNull(ServerRule.await(() -> server.store().devices.get("C4BE84800001")));
        assertEquals(user.getString("UserID"), server.store().devices.get("C4BE84800001").getString("UserID"));
        assertTrue(ServerRule.await(() -> list.isFinishing() ? true : null));
    }

    @Test
    public void aSoilSensorPickedFromTheScanIsRegisteredOnItsOwnScreenAndStoredOnThePhone() throws Exception {
        SimulatedDevice.seeded("SE1060-0001").advertise();
        add_1 screen = Robolectric.buildActivity(add_1.class, choose(R.string.soil_sensor)).setup().get();
        device_list list = Robolectric.buildActivity(device_list.class, scan(screen)).setup().get();
        ((ListView) list.findViewById(R.id.list_view)).performItemClick(null, 0, 0);
        // A sensor goes on to a separate registration screen, which is built from the intent the
        // list started.
        add_reg reg = Robolectric.buildActivity(add_reg.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("SE1060-0001", ((TextView) reg.findViewById(R.id.textView19)).getText().toString());
        reg.findViewById(R.id.reg).performClick();
        // Registration stores the sensor in the phone's device database, so this MAC is awaited
        // there before the server's owner is checked.
        assertNotNull(ServerRule.await(() -> DeviceDatabaseHelper.getInstance(ctx).getDeviceByMac("C4BE84480001")));
        assertEquals(user.getString("UserID"), server.store().devices.get("C4BE84480001").getString("UserID"));
        assertTrue(list.isFinishing() && reg.isFinishing());
        assertEquals(null, shadowOf(reg).getNextStartedActivity()); // a sensor has no name and photo to set
    }

    @Test
    public void anEmptyScanShowsTheNoDeviceDialog() {
        add_1 screen = Robolectric.buildActivity(add_1.class, choose(R.string.soil_sensor)).setup().get();
        // With nothing advertising, the scan opens no screen and shows a dialog instead.
        assertEquals(null, scan(screen));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(screen.getString(R.string.no_device_found), ((TextView) dialog.findViewById(R.id.txt_confirmdialog_title)).getText().toString());
    }

    @Test
    public void aQrCodeAddsTheDeviceItNames() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScanActivity screen = Robolectric.buildActivity(ScanActivity.class, choose(R.string.add_by_qr_code)).setup().get();
        // Idling lets the camera set up after the permission grant.
        shadowOf(Looper.getMainLooper()).idle();
        // the code starts with the prefix ScanActivity checks: the app's name in lower case
        String prefix = R.class.getName().split("\\.")[1].toLowerCase();
        // The code's fields are separated by '#': the prefix, the MAC, then 1.
        Camera.photographQrCode(screen, prefix + "#C4BE84800001#1");
        assertNotNull(ServerRule.await(() -> server.store().devices.get("C4BE84800001")));
        // The scan screen finishes once the device is on the server.
        assertTrue(ServerRule.await(() -> screen.isFinishing() ? true : null));
    }

    @Test
    public void theControllersUpdateScreenRenamesItOnTheServerAndInItsOpenSession() throws Exception {
        // The controller must exist both on the server and in the phone's database, because the
        // control screen loads it from there.
        server.store().addDevice(user, "C4BE84640001");
        device added = new device();
        added.SN = "SC6400-0001";
        added.MAC = "C4BE84640001";
        added.DeviceType = "64";
        DeviceDatabaseHelper.getInstance(ctx).insertDevice(added);
        bindableBluetoothLeService();
        // The "sc6400" extra, 0, is passed just as the control screen is opened here.
        control screen = Robolectric.buildActivity(control.class, new Intent().putExtra("sc6400", 0)).setup().get();
        screen.findViewById(R.id.set).performClick();
        set settings = Robolectric.buildActivity(set.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.update).performClick();
        // Each later screen is built from the intent the one before it started, so the extras
        // follow the real path.
        add_update update = Robolectric.buildActivity(add_update.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        ((EditText) update.findViewById(R.id.ed_name)).setText("Backyard");
        ((EditText) update.findViewById(R.id.ed_loaction)).setText("Lyon");
        // Posting sends the new name and location; the screen finishes when the server has
        // answered.
        update.findViewById(R.id.tv_post).performClick();
        assertTrue(ServerRule.await(() -> update.isFinishing() ? true : null));
        // The server's record must carry both new values, ZoneName "Backyard" and Location "Lyon".
        assertEquals("Backyard Lyon", server.store().devices.get("C4BE84640001").getString("ZoneName") + " " + server.store().devices.get("C4BE84640001").getString("Location"));
        // the sensor and timer screens opened from the controller read its session's device
        assertTrue(Control6400.controller.device.JsonData.contains("\"zonename\":\"Backyard\""));
        // Control6400.controller is static, so its BLE service binding is released here and does
        // not carry into other tests.
        Control6400.controller.unbindBleService();
    }
}
