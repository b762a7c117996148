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
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.luck.picture.lib.PictureSelectorActivity;
import com.minotia.Intelligentplant.ServerTestBase;
import com.minotia.Intelligentplant.community.set.cache.LoginDbHelper;
import com.minotia.Intelligentplant.domain.Aes;
import com.minotia.Intelligentplant.ui.DeviceActivity.DeviceSetActivity;
import com.minotia.Intelligentplant.ui.Login;
import com.minotia.Intelligentplant.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import server.ServerRule;

/** The devices tab and the device settings it opens, against the replacement server. */
@Config(qualifiers = "w400dp-h2000dp")
public class DeviceListTest extends ServerTestBase {
    private static final String SC910 = "C4BE84800001";
    private devicelist tab;

    private JSONObject login(String key) {
        JSONObject user = server.store().addUser("ann@example.com", "secret1");
        Aes.APIKEY = key == null ? user.getString("API_KEY") : key;
        LoginDbHelper.saveUser(ctx, user.getString("UserID"), "ann", "", "", "ann@example.com", Aes.APIKEY);
        return user;
    }

    /** The main screen with its devices tab shown. */
    private MainActivity openTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.vp_main);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (pager.getAdapter().getPageTitle(i).equals(main.getString(R.string.tab_devices))) pager.setCurrentItem(i);
        }
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof devicelist) tab = (devicelist) f;
        }
        return main;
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
            String header = row.findViewById(R.id.lv_qx).getVisibility() == View.VISIBLE
                    ? text(row, R.id.tv_qx) + " " + text(row, R.id.tv_num) + " " : "";
            out.add(header + "| " + text(row, R.id.tv_sn));
        }
        return out;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private List<String> awaitRows(List<String> expected) throws InterruptedException {
        List<String> got = ServerRule.await(() -> rows().equals(expected) ? rows() : null);
        return got == null ? rows() : got;
    }

    @Test
    public void theTabListsTheServersDevicesByGroup() throws Exception {
        JSONObject user = login(null);
        for (String mac : new String[]{"C4BE84640001", SC910, "C4BE84640002"}) server.store().addDevice(user, mac);
        openTab();
        List<String> expected = Arrays.asList("SC6400 X2 | SC6400-0001", "| SC6400-0002", "SC910 X1 | SC910-0001");
        assertEquals(expected, awaitRows(expected));
    }

    @Test
    public void aBadApiKeyOpensLogin() throws Exception {
        login("not-a-key");
        MainActivity main = openTab();
        Intent next = ServerRule.await(() -> shadowOf(main).getNextStartedActivity());
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void settingsRenameChangeThePhotoAndDeleteOnTheServerAndTheList() throws Exception {
        JSONObject user = login(null);
        server.store().addDevice(user, "C4BE84640001");
        server.store().addDevice(user, SC910);
        MainActivity main = openTab();
        awaitRows(Arrays.asList("SC6400 X1 | SC6400-0001", "SC910 X1 | SC910-0001"));
        ((ViewGroup) tab.getView().findViewById(R.id.re_postList)).getChildAt(1).findViewById(R.id.lin_device).performClick();
        DeviceSetActivity settings = Robolectric.buildActivity(DeviceSetActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("SC910-0001", text(settings.findViewById(R.id.re_postList), R.id.tv_sn));

        settings.findViewById(R.id.lin_deviceName).performClick();
        MaterialDialog rename = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.getCustomView().findViewById(R.id.et_deviceName)).setText("Kitchen");
        rename.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(Arrays.asList("SC6400 X1 | SC6400-0001", "SC910 X1 | Kitchen"), awaitRows(Arrays.asList("SC6400 X1 | SC6400-0001", "SC910 X1 | Kitchen")));
        assertEquals("Kitchen", server.store().devices.get(SC910).getString("ZoneName"));

        settings.findViewById(R.id.iv_addImage).performClick();
        ShadowActivity shadow = shadowOf(settings);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, pick).setup().get();
        File file = new File(ctx.getCacheDir(), "kitchen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadow.receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        String photo = ServerRule.await(() -> server.store().devices.get(SC910).getString("ZonePhoto").isEmpty() ? null : server.store().devices.get(SC910).getString("ZonePhoto"));
        assertNotNull(server.store().file(photo.replaceAll("^http://[^/]+", "")));
        assertEquals(photo, ServerRule.await(() -> ((ViewGroup) tab.getView().findViewById(R.id.re_postList)).getChildAt(1).findViewById(R.id.iv_deviceBackground).getTag()));

        settings.findViewById(R.id.btn_delete).performClick();
        assertEquals(Arrays.asList("SC6400 X1 | SC6400-0001"), awaitRows(Arrays.asList("SC6400 X1 | SC6400-0001")));
        assertFalse(server.store().devices.containsKey(SC910));
        assertEquals(true, settings.isFinishing());
    }
}
