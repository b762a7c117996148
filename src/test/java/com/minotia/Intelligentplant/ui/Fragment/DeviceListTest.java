/*
 * Runs the main screen's device tabs against the test server under Robolectric, on a tall 400 by
 * 2000 dp screen. login puts a user on the server and in the local login database and sets
 * Aes.APIKEY. openTab builds MainActivity and selects a tab by its title. Tests then read the
 * shown rows of the fragments found in the fragment manager. Settings, photo picking and deletion
 * flow from a tab row into DeviceSetActivity and back, with results handed between activities by
 * hand. The devicelist fragment kept in tab is unregistered from EventBus after each test.
 */
package com.minotia.Intelligentplant.ui.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.RainRobot.RainRobotPlus.R;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.luck.picture.lib.PictureSelectorActivity;
import com.minotia.Intelligentplant.ServerTestBase;
import com.minotia.Intelligentplant.community.set.cache.LoginDbHelper;
import com.minotia.Intelligentplant.database.DeviceDatabaseHelper;
import com.minotia.Intelligentplant.domain.Aes;
import com.minotia.Intelligentplant.ui.DeviceActivity.DeviceSetActivity;
import com.minotia.Intelligentplant.ui.Login;
import com.minotia.Intelligentplant.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import peripheral.SimulatedDevice;
import server.ServerRule;

/** The devices tab and the device settings it opens, against the replacement server. */
@Config(qualifiers = "w400dp-h2000dp")
public class DeviceListTest extends ServerTestBase {
    /**
     * MAC of the SC910 cabinet that several tests add to the server.
     */
    private static final String SC910 = "C4BE84800001";
    /**
     * The devicelist fragment of the last opened main screen, or null if no tab was opened.
     */
    private devicelist tab;

    /**
     * A null key uses the API key the server issued to the new user. Any other value replaces it,
     * which lets a test log in with a key the server will refuse.
     */
    private JSONObject login(String key) {
        JSONObject user = server.store().addUser("ann@example.com", "secret1");
        // Aes.APIKEY is static, so the key set here is the one the screens use for their requests.
        Aes.APIKEY = key == null ? user.getString("API_KEY") : key;
        LoginDbHelper.saveUser(ctx, user.getString("UserID"), "ann", "", "", "ann@example.com", Aes.APIKEY);
        return user;
    }

    /** The main screen with the tab of this title shown. */
    private MainActivity openTab(int title) {
        // Each call builds a new MainActivity, so the tab is read from a fresh fragment set.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.vp_main);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (pager.getAdapter().getPageTitle(i).equals(main.getString(title))) pager.setCurrentItem(i);
        }
        // tab always holds the devicelist fragment, whichever tab title was selected.
        tab = page(main, devicelist.class);
        return main;
    }

    /**
     * Returns the first fragment of the given class that the main screen's fragment manager holds,
     * or null when none is attached.
     */
    private static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    @After
    public void closeTab() {
        if (tab != null) EventBus.getDefault().unregister(tab);
    }

    /** Each shown row as "group header (count) | name" or "| name" when the header is hidden. */
    private List<String> rows() {
        List<String> out = new ArrayList<>();
        ViewGroup list = tab.getView().findViewById(R.id.re_postList);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The group header is written only when its container lv_qx is visible. For example,
            // the first SC6400 row reads "SC6400 X2 | SC6400-0001" and the second reads "|
            // SC6400-0002".
            String header = row.findViewById(R.id.lv_qx).getVisibility() == View.VISIBLE
                    ? text(row, R.id.tv_qx) + " " + text(row, R.id.tv_num) + " " : "";
            out.add(header + "| " + text(row, R.id.tv_sn));
        }
        return out;
    }

    private List<String> awaitRows(List<String> expected) throws InterruptedException {
        // Returns the expected rows once they are shown. If await gives null instead, the rows
        // currently shown are returned so that the assertion reports what was actually listed.
        List<String> got = ServerRule.await(() -> rows().equals(expected) ? rows() : null);
        return got == null ? rows() : got;
    }

    @Test
    public void theTabListsTheServersDevicesByGroup() throws Exception {
        JSONObject user = login(null);
        // The SC910 is added between the two SC6400 units, yet the expected rows group both SC6400
        // units under one header.
        for (String mac : new String[]{"C4BE84640001", SC910, "C4BE84640002"}) server.store().addDevice(user, mac);
        openTab(R.string.tab_devices);
        List<String> expected = Arrays.asList("SC6400 X2 | SC6400-0001", "| SC6400-0002", "SC910 X1 | SC910-0001");
        assertEquals(expected, awaitRows(expected));
    }

    @Test
    public void aBadApiKeyOpensLogin() throws Exception {
        login("not-a-key");
        MainActivity main = openTab(R.string.tab_devices);
        // A refused API key makes the main screen start Login.
        Intent next = ServerRule.await(() -> shadowOf(main).getNextStartedActivity());
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void settingsRenameChangeThePhotoAndDeleteOnTheServerAndTheList() throws Exception {
        JSONObject user = login(null);
        server.store().addDevice(user, "C4BE84640001");
        server.store().addDevice(user, SC910);
        MainActivity main = openTab(R.string.tab_devices);
        awaitRows(Arrays.asList("SC6400 X1 | SC6400-0001", "SC910 X1 | SC910-0001"));
        ((ViewGroup) tab.getView().findViewById(R.id.re_postList)).getChildAt(1).findViewById(R.id.lin_device).performClick();
        DeviceSetActivity settings = Robolectric.buildActivity(DeviceSetActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("SC910-0001", text(settings.findViewById(R.id.re_postList), R.id.tv_sn));

        settings.findViewById(R.id.lin_deviceName).performClick();
        // The latest dialog at this point is the one opened by the device name row.
        MaterialDialog rename = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.getCustomView().findViewById(R.id.et_deviceName)).setText("Kitchen");
        rename.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(Arrays.asList("SC6400 X1 | SC6400-0001", "SC910 X1 | Kitchen"), awaitRows(Arrays.asList("SC6400 X1 | SC6400-0001", "SC910 X1 | Kitchen")));
        // The new name is stored on the server as the device's ZoneName, and the list row shows it
        // too.
        assertEquals("Kitchen", server.store().devices.get(SC910).getString("ZoneName"));

        settings.findViewById(R.id.iv_addImage).performClick();
        ShadowActivity shadow = shadowOf(settings);
        // The settings screen starts the picture selector for a result. The same Intent is needed
        // again below to deliver the answer.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, pick).setup().get();
        File file = new File(ctx.getCacheDir(), "kitchen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The selector's own gallery request is answered with the PNG file, then the selector's
        // result is forwarded to the settings screen.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadow.receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        String photo = ServerRule.await(() -> server.store().devices.get(SC910).getString("ZonePhoto").isEmpty() ? null : server.store().devices.get(SC910).getString("ZonePhoto"));
        // Removes the scheme and host from the photo URL so the store can look up the file by its
        // path.
        assertNotNull(server.store().file(photo.replaceAll("^http://[^/]+", "")));
        // The list row's background image view is tagged with the new photo URL once the list has
        // refreshed.
        assertEquals(photo, ServerRule.await(() -> ((ViewGroup) tab.getView().findViewById(R.id.re_postList)).getChildAt(1).findViewById(R.id.iv_deviceBackground).getTag()));

        settings.findViewById(R.id.btn_delete).performClick();
        assertEquals(Arrays.asList("SC6400 X1 | SC6400-0001"), awaitRows(Arrays.asList("SC6400 X1 | SC6400-0001")));
        assertFalse(server.store().devices.containsKey(SC910));
        // After a delete, the device is gone from the list and from the server, and the settings
        // screen closes itself.
        assertEquals(true, settings.isFinishing());
    }

    @Test
    public void theDeviceListTabLoadsFromTheServerAndARowOpensItsControlScreen() throws Exception {
        JSONObject user = login(null);
        server.store().addDevice(user, "C4BE84640001");
        server.store().addDevice(user, SC910);
        MainActivity main = openTab(R.string.tab_device_list);
        ListView list = page(main, device.class).getView().findViewById(R.id.listView);
        // Waits until the list view shows both server devices.
        ServerRule.await(() -> list.getCount() == 2 ? true : null);
        // Clears earlier starts so that each click below is matched with the Intent it starts.
        shadowOf(main).clearNextStartedActivities();
        Map<String, Intent> opened = new HashMap<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row opens its control screen. The Intents are keyed by class name, so the test
            // does not depend on the row order.
            list.performItemClick(null, i, i);
            Intent open = shadowOf(main).getNextStartedActivity();
            opened.put(open.getComponent().getClassName(), open);
        }
        // The SC6400 control screen receives an index into the local device table, not a MAC.
        int position = opened.get(com.minotia.Intelligentplant.ui.sc6400.control.class.getName()).getIntExtra("sc6400", -1);
        // That index must select the SC6400's row in getAllDevices, so the list and the database
        // share one order.
        assertEquals("C4BE84640001", DeviceDatabaseHelper.getInstance(ctx).getAllDevices().get(position).MAC);
        assertEquals(SC910, opened.get(com.minotia.Intelligentplant.ui.sc910.control.class.getName()).getStringExtra("mac"));
    }

    @Test
    public void myDevicesShowTheCitysWeatherAndTheCabinetsLiveReadings() throws Exception {
        JSONObject user = login(null);
        server.store().addDevice(user, SC910);
        // The city saved under cityList is the one the weather row reports.
        ctx.getSharedPreferences("cityList", 0).edit().putString("city", "Paris").commit();
        MainActivity main = openTab(R.string.tab_my_devices);
        View page = page(main, devices.class).getView();
        RecyclerView list = page.findViewById(R.id.re_postList);
        // Waits for a non-empty location in the first row, then reads it together with the
        // temperature.
        assertEquals("Paris 64°F", ServerRule.await(() -> text(list.getChildAt(0), R.id.tv_location).isEmpty() ? null
                : text(list.getChildAt(0), R.id.tv_location) + " " + text(list.getChildAt(0), R.id.tv_temperature)));
        // pulled down: refreshed from the server
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 500}, {MotionEvent.ACTION_MOVE, 900}, {MotionEvent.ACTION_UP, 900}}) {
            // MotionEvent.obtain takes the down time, event time, action, x, y and meta state, so
            // every event is at x 10 and only y changes.
            page.findViewById(R.id.springview).dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
        }
        // After the refresh, a second row for the cabinet appears below the weather row.
        View row = ServerRule.await(() -> list.getChildAt(1));
        SimulatedDevice.seeded("SC910-0001").advertise();
        // The temperature reads "-" until a reading arrives, so the wait ends only once the
        // advertised values are shown.
        assertEquals("23°C 60%", ServerRule.await(() -> text(row, R.id.tv_temperature).equals("-") ? null
                : text(row, R.id.tv_temperature) + " " + text(row, R.id.tv_waterLevel)));
        shadowOf(main).clearNextStartedActivities();
        row.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // Clicking the cabinet row opens the SC910 control screen with the cabinet's MAC as its
        // mac extra.
        assertEquals(com.minotia.Intelligentplant.ui.sc910.control.class.getName(), open.getComponent().getClassName());
        assertEquals(SC910, open.getStringExtra("mac"));
    }
}
