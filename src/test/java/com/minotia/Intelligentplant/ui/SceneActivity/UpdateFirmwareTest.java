/*
 * Runs the firmware update from a device's settings screen to an OadDevice over simulated
 * Bluetooth. update() makes the device advertise and registers it on the server and in the phone's
 * device database. It then opens the device's settings, taps the firmware row and starts the
 * update. The tests wait for the outcome and compare what the device received with the firmware
 * file in the app's assets.
 */
package com.minotia.Intelligentplant.ui.SceneActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.minotia.Intelligentplant.database.DeviceDatabaseHelper;
import com.minotia.Intelligentplant.domain.Aes;
import com.minotia.Intelligentplant.domain.device;
import com.minotia.Intelligentplant.ui.AppTestBase;
import com.minotia.Intelligentplant.ui.DeviceActivity.DeviceSetActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import peripheral.OadDevice;

/** The firmware update from device settings, against the OAD device stand-in. */
public class UpdateFirmwareTest extends AppTestBase {
    private JSONObject user;
    private OadDevice target;
    private UpdateFirmware screen;

    @Before
    public void setUp() {
        user = loggedIn();
        Aes.APIKEY = user.getString("API_KEY");
        // Bluetooth is switched on before any screen starts.
        BluetoothAdapter.getDefaultAdapter().enable();
        bindableBluetoothLeService();
    }

    /** The device's settings on a fresh install: the firmware row opens the update with the image for its type, which is started. */
    private void update(String sn, boolean oad) throws Exception {
        target = new OadDevice(sn, oad).advertise();
        // The advertised MAC has colons; the server and the database take it without them.
        String mac = target.mac.replace(":", "");
        server.store().addDevice(user, mac);
        device d = new device();
        d.SN = target.sn;
        d.MAC = mac;
        d.TransKey = target.key;
        // DeviceType is stored as a string, so the number is joined onto an empty string.
        d.DeviceType = "" + target.type;
        DeviceDatabaseHelper.getInstance(ctx).insertDevice(d);

        DeviceSetActivity settings = Robolectric.buildActivity(DeviceSetActivity.class, new Intent(ctx, DeviceSetActivity.class).putExtra("mac", mac)).setup().get();
        RecyclerView list = settings.findViewById(R.id.re_postList);
        // The list's rows exist only after layout; the first row holds the firmware item.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        list.getChildAt(0).findViewById(R.id.rl_fimware).performClick();
        screen = next(settings, UpdateFirmware.class);
        // The offered file is named after the device type.
        assertEquals(target.type + ".bin", text(R.id.FileName));
        // Runs pending main-thread work so the screen is settled before continue is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        click(screen, R.id.tv_continue);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theUpdateDeliversTheWholeFileAndEnds() throws Exception {
        byte[] image = ctx.getAssets().open("lockbin/64.bin").readAllBytes();
        update("SC6400-0001", true);
        String done = screen.getString(R.string.Update_successful);
        // The update is done once the latest dialog is a MaterialDialog whose content is the
        // success string.
        until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && done.equals(String.valueOf(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText())));
        // Every byte of the asset file reached the device.
        assertArrayEquals(image, target.image());
        // The header the device received is bytes 4 through 11 of the image, followed by four zero
        // bytes.
        assertArrayEquals(new byte[]{image[4], image[5], image[6], image[7], image[8], image[9], image[10], image[11], 0, 0, 0, 0}, target.header);
    }

    @Test
    public void aDeviceWithoutOadSaysSo() throws Exception {
        update("SC3600-0001", false);
        // Without OAD the screen reports so, the button reads Start Update again, and the device
        // received no bytes.
        until(() -> text(R.id.jd).equals("OAD no support"));
        assertEquals("Start Update", text(R.id.tv_continue));
        assertEquals(0, target.image().length);
    }
}
