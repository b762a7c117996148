/*
 * Exercises the main screen's profile and settings tabs with Robolectric against the test server,
 * each test starting from a logged-in user. Tests reach views through tab(...), click them, and
 * check the result where it ends up. That means counts and a name shown from the server, a switch
 * and a theme saved in the "config" preferences and read back by a new screen, or feedback stored
 * on the server. It also covers an update file written to external storage with an installer
 * intent, and the Login screen after logging out. Waits go through ServerRule.await, with lambdas
 * that return null until their condition holds.
 */
package com.minotia.Intelligentplant.ui.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.TypedValue;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;
import com.alibaba.fastjson.JSONObject;
import com.minotia.Intelligentplant.community.base.ThemeActivity;
import com.minotia.Intelligentplant.community.set.activity.FeedBackActivity;
import com.minotia.Intelligentplant.community.set.activity.SetingDetail;
import com.minotia.Intelligentplant.ui.AppTestBase;
import com.minotia.Intelligentplant.ui.Login;
import com.minotia.Intelligentplant.ui.MainActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import server.ServerRule;

/** The profile tab (set) and the settings tab (My) of the main screen. */
public class ProfileAndSettingsTest extends AppTestBase {

    @Test
    public void profileShowsTheServersCounts() throws Exception {
        JSONObject user = loggedIn();
        // Two posts and one comment carry the user's UserID, so the profile should count 2 and 1.
        for (int i = 0; i < 2; i++) server.store().posts.add(new JSONObject().fluentPut("UserID", user.getString("UserID")));
        server.store().comments.add(new JSONObject().fluentPut("UserID", user.getString("UserID")));
        MainActivity main = start();
        tab(main, R.string.tab_profile);
        // Only the post count is awaited; the comment count and the name are read right after,
        // once the posts have shown up.
        assertNotNull(ServerRule.await(() -> "2".equals(((TextView) tab(main, R.string.tab_profile).findViewById(R.id.tv_postCount)).getText().toString()) ? true : null));
        assertEquals("1", ((TextView) tab(main, R.string.tab_profile).findViewById(R.id.tv_pinlunCount)).getText().toString());
        assertEquals("ann", ((TextView) tab(main, R.string.tab_profile).findViewById(R.id.tv_userName)).getText().toString());
    }

    @Test
    public void settingsSwitchesPersist() {
        loggedIn();
        MainActivity main = start();
        CompoundButton light = tab(main, R.string.tab_settings).findViewById(R.id.btn_light);
        light.performClick();
        // Clicking the switch writes "light" as true in the "config" preferences.
        assertTrue(ctx.getSharedPreferences("config", 0).getBoolean("light", false));
        // A second start() builds a fresh MainActivity, whose switch is checked from the saved
        // value.
        assertTrue(((CompoundButton) tab(start(), R.string.tab_settings).findViewById(R.id.btn_light)).isChecked());
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        loggedIn();
        MainActivity main = start();
        tab(main, R.string.tab_settings).findViewById(R.id.lin_feedBack).performClick();
        FeedBackActivity feedback = next(main, FeedBackActivity.class);
        type(feedback, R.id.Message, "The pump is loud");
        type(feedback, R.id.Contacts, "ann@example.com");
        // Tapping add sends the message and the contact to the server; the first stored feedback
        // is the one sent.
        click(feedback, R.id.add);
        JSONObject sent = ServerRule.await(() -> server.store().feedback.isEmpty() ? null : server.store().feedback.get(0));
        assertEquals("The pump is loud", sent.getString("Message"));
        // The screen closes itself after the send.
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void appUpdateDownloadsTheFileAndOpensTheInstaller() throws Exception {
        loggedIn();
        ShadowApplication app = shadowOf((Application) ctx);
        // Granted up front, so the update does not stop at a permission request as it does in the
        // denied test below.
        app.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = start();
        tab(main, R.string.tab_settings).findViewById(R.id.lin_update).performClick();
        // the device tabs may ask first to turn Bluetooth on
        Intent install = ServerRule.await(() -> {
            // Intents without a MIME type are taken off the queue and skipped; an intent is
            // returned only once one with a type appears, and that one is the installer.
            Intent next = app.getNextStartedActivity();
            return next == null || next.getType() != null ? next : null;
        });
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The download lands in the app's external files directory under this name, and its bytes
        // are the server's update package.
        File apk = new File(ctx.getExternalFilesDir(null), "mobileqq_android.apk");
        assertEquals("update package", new String(Files.readAllBytes(apk.toPath())));
    }

    @Test
    public void profileTabWithNoUserOpensLogin() {
        loggedIn();
        MainActivity main = start();
        // Logging out from the settings detail screen leaves no user, so selecting the profile tab
        // afterwards starts Login instead of showing a profile.
        fromMenu(main, R.string.Seting);
        click(next(main, SetingDetail.class), R.id.btn_logOut);
        tab(main, R.string.tab_profile);
        next(main, Login.class);
    }

    private static boolean light(ThemeActivity screen) {
        TypedValue value = new TypedValue();
        // isLightTheme must resolve on the screen's theme; a nonzero data value means light and
        // zero means dark.
        assertTrue(screen.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.isLightTheme, value, true));
        return value.data != 0;
    }

    @Test
    public void theChosenThemeIsKeptAndShown() {
        loggedIn();
        MainActivity main = start();
        tab(main, R.string.tab_settings).findViewById(R.id.lin_theme).performClick();
        ThemeActivity theme = next(main, ThemeActivity.class);
        // A fresh install starts on the light theme.
        assertTrue(light(theme));
        theme.findViewById(R.id.rb_dark).performClick();
        // Picking dark stores 1 under "theme" in "config".
        assertEquals(1, ctx.getSharedPreferences("config", 0).getInt("theme", 0));
        tab(main, R.string.tab_settings).findViewById(R.id.lin_theme).performClick();
        // A second ThemeActivity reads that value back: the dark button is checked and the theme
        // is no longer light.
        ThemeActivity again = next(main, ThemeActivity.class);
        assertTrue(((CompoundButton) again.findViewById(R.id.rb_dark)).isChecked());
        assertFalse(light(again));
    }

    @Test
    public void appUpdateWithTheStoragePermissionDeniedSaysSo() {
        loggedIn();
        MainActivity main = start();
        tab(main, R.string.tab_settings).findViewById(R.id.lin_update).performClick();
        // No permission is granted in this test, so tapping update requests one; the last
        // request's code and permissions are then answered with a denial, as the system would
        // answer them.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("no permission", ShadowToast.getTextOfLatestToast());
    }
}
