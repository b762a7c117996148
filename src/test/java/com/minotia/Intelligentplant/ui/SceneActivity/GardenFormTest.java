/*
 * Tests the garden create and edit screens against the test server, without the main screen. login
 * stores a user both on the server and in the phone's login database, and sets the static
 * Aes.APIKEY. garden() builds a garden on the server, then fetches it back as a
 * SceneBean.DataBean, the form the gardens tab passes on. Each test drives the form with clicks, a
 * picture picked through the choose dialog and the save icon. It then waits on the server store's
 * first garden until the change shows.
 */
package com.minotia.Intelligentplant.ui.SceneActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.RainRobot.RainRobotPlus.R;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.minotia.Intelligentplant.ServerTestBase;
import com.minotia.Intelligentplant.community.MasterHttp.MyMasterHttp;
import com.minotia.Intelligentplant.community.set.cache.LoginDbHelper;
import com.minotia.Intelligentplant.domain.Aes;
import com.minotia.Intelligentplant.ui.SceneActivity.bean.SceneBean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import server.ServerRule;

/** Creating and editing a garden, and binding and unbinding its devices, against the server. */
public class GardenFormTest extends ServerTestBase {
    /**
     * The one device key that garden() binds to the garden; any other key passed in is only given
     * to the user.
     */
    private static final String SC6400 = "C4BE84640001";
    private JSONObject user;
    private MyMasterHttp http;

    @Before
    public void login() {
        user = server.store().addUser("ann@example.com", "secret1");
        LoginDbHelper.saveUser(ctx, user.getString("UserID"), user.getString("NickName"), "", "", "ann@example.com", user.getString("API_KEY"));
        // Static field; it is set here because garden() and the calls after it read it.
        Aes.APIKEY = user.getString("API_KEY");
        http = new MyMasterHttp(ctx);
        http.setOnMasterHttpCallBackListener(bundles::add);
    }

    /** The user's garden as the gardens tab passes it on, made on the server with these devices. */
    private SceneBean.DataBean garden(String... macs) throws Exception {
        reply(() -> http.createGarden(Aes.APIKEY, "Herbs", "Paris", "indoor", false));
        for (String mac : macs) {
            server.store().addDevice(user, mac);
            // Only SC6400 is bound, so other devices stay unbound and free for the add-device
            // screen to offer.
            if (mac.equals(SC6400)) reply(() -> http.bindDevice(Aes.APIKEY, new String[]{mac}, "Herbs"));
        }
        // The garden list comes back as a JSON string under "data"; Gson maps it onto SceneBean,
        // and the first garden is the one just made.
        String data = reply(() -> http.getGardens(Aes.APIKEY)).getString("data");
        return new Gson().fromJson(data, SceneBean.class).getData().get(0);
    }

    private JSONObject stored() {
        // Each test makes exactly one garden, so index 0 is that garden.
        return server.store().gardens.get(0);
    }

    private EditSceneActivity edit(SceneBean.DataBean garden, boolean isDelete) {
        // The garden travels as the "DataBean" extra and "isdelete" selects delete mode; setup()
        // runs the activity through to resumed.
        Intent intent = new Intent(ctx, EditSceneActivity.class).putExtra("DataBean", garden).putExtra("isdelete", isDelete);
        return Robolectric.buildActivity(EditSceneActivity.class, intent).setup().get();
    }

    /** As a user picks a picture: the dialog's gallery entry, then the gallery. */
    private void pickGardenPicture(Activity activity) throws Exception {
        activity.findViewById(R.id.iv_sceneImage).performClick();
        // The latest dialog is the one the image tap opened; its choose_pic entry leads on to the
        // gallery pick.
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_pic).performClick();
        pickPicture(activity);
    }

    private static void save(Activity activity) {
        // The iv_function1 toolbar icon acts as the save action.
        activity.findViewById(R.id.iv_function1).performClick();
    }

    @Test
    public void createSendsTheFormAndThePicture() throws Exception {
        CreateSceneActivity create = Robolectric.setupActivity(CreateSceneActivity.class);
        ((EditText) create.findViewById(R.id.name)).setText("Herbs");
        ((EditText) create.findViewById(R.id.Location)).setText("Paris");
        // One click on each of the two switches gives outdoor and vacation mode on in the stored
        // garden, as the asserts below check.
        create.findViewById(R.id.btn_switch).performClick();
        create.findViewById(R.id.btn_switch1).performClick();
        pickGardenPicture(create);
        save(create);

        // Finishing marks the end of the save, so the stored garden is read only after it.
        assertTrue(ServerRule.await(() -> create.isFinishing() ? true : null));
        JSONObject garden = stored();
        assertEquals("Herbs", garden.getString("GardenName"));
        assertEquals("Paris", garden.getString("Location"));
        assertEquals("outdoor", garden.getString("Environment"));
        assertTrue(garden.getBooleanValue("IsVacationMode"));
        // The picture was uploaded: the stored Background fetches to non-empty bytes.
        assertTrue(fetch(garden.getString("Background")).length > 0);
    }

    @Test
    public void editRenamesSetsVacationAndPicture() throws Exception {
        EditSceneActivity edit = edit(garden(), false);
        ((EditText) edit.findViewById(R.id.name)).setText("Roses");
        edit.findViewById(R.id.btn_switch1).performClick();
        pickGardenPicture(edit);
        save(edit);

        // Waits on Background being set, then reads the name, so all three edits are checked after
        // the picture is stored.
        assertEquals("Roses", ServerRule.await(() -> stored().getString("Background").isEmpty() ? null : stored().getString("GardenName")));
        assertTrue(stored().getBooleanValue("IsVacationMode"));
        assertTrue(fetch(stored().getString("Background")).length > 0);
    }

    @Test
    public void addDeviceBindsTheTappedDevice() throws Exception {
        EditSceneActivity edit = edit(garden("C4BE84480001"), false);
        edit.findViewById(R.id.lin_addDevice).performClick();
        // The screen that the add-device tap started is built by hand from its intent.
        DeviceActivity devices = Robolectric.buildActivity(DeviceActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
        // Returns null until the device row exists.
        ServerRule.await(() -> devices.findViewById(R.id.lin_device));
        assertEquals("SE1060-0001", ((android.widget.TextView) devices.findViewById(R.id.tv_sn)).getText().toString());
        devices.findViewById(R.id.lin_device).performClick();

        assertTrue(ServerRule.await(() -> devices.isFinishing() ? true : null));
        // Quotes are stripped from the JSON array so it compares as plain text.
        assertEquals("[C4BE84480001]", stored().getJSONArray("Macs").toString().replace("\"", ""));
    }

    @Test
    public void deleteOnADeviceUnbindsIt() throws Exception {
        EditSceneActivity edit = edit(garden(SC6400), false);
        // The delete tap on the garden's bound device unbinds it, after which the Macs array is
        // empty.
        edit.findViewById(R.id.delete).performClick();

        assertTrue(ServerRule.await(() -> stored().getJSONArray("Macs").isEmpty() ? true : null));
    }

    @Test
    public void deleteButtonDeletesTheGarden() throws Exception {
        // With isdelete true, btn_delete removes the whole garden and closes the screen.
        EditSceneActivity edit = edit(garden(), true);
        edit.findViewById(R.id.btn_delete).performClick();

        assertTrue(ServerRule.await(() -> server.store().gardens.isEmpty() ? true : null));
        assertTrue(ServerRule.await(() -> edit.isFinishing() ? true : null));
    }
}
