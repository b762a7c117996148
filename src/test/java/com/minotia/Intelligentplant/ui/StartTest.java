/*
 * Tests the app's start flow on Robolectric: the welcome screen, signing in on the Login screen
 * and logging out from the settings tab. Each test checks which activity is started next and the
 * state kept on the phone: the stored user row, the "islog" flag in the "shared" preferences and
 * the static Aes.APIKEY.
 */
package com.minotia.Intelligentplant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.RainRobot.RainRobotPlus.R;
import com.alibaba.fastjson.JSONObject;
import com.minotia.Intelligentplant.community.set.cache.LoginDbHelper;
import com.minotia.Intelligentplant.domain.Aes;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.ServerRule;

/** The start: welcome, Login, and log out back to welcome. */
public class StartTest extends AppTestBase {

    @Test
    public void startGoesToLoginWhenLoggedOut() {
        // With no user set up, the welcome screen is expected to hand over to Login.
        next(Robolectric.setupActivity(welcome.class), Login.class);
    }

    @Test
    public void startGoesToMainScreenWhenLoggedInAndRestoresTheKey() {
        JSONObject user = loggedIn();
        // Clearing the key first makes the assertion below prove that start() restored it, not
        // that it was left over from loggedIn().
        Aes.APIKEY = "";
        start();
        assertEquals(user.getString("API_KEY"), Aes.APIKEY);
    }

    @Test
    public void logInStoresTheUserAndOpensTheMainScreen() throws Exception {
        JSONObject user = server.store().addUser("bob@example.com", "secret1");
        Login login = Robolectric.setupActivity(Login.class);
        type(login, R.id.et_email, "bob@example.com");
        type(login, R.id.et_passWord, "secret1");
        click(login, R.id.btn_login);
        // ServerRule.await keeps polling until the supplier returns a non-null value, because the
        // login request finishes off the main thread.
        Intent main = ServerRule.await(() -> shadowOf(login).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The first stored user row must carry the key the server issued for this account.
        assertEquals(user.getString("API_KEY"), LoginDbHelper.loadUsers(ctx).get(0).get("API_KEY"));
        assertEquals(user.getString("API_KEY"), Aes.APIKEY);
        // Mode 0 is Context.MODE_PRIVATE, the same preferences file the app writes to.
        assertTrue(ctx.getSharedPreferences("shared", 0).getBoolean("islog", false));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        server.store().addUser("bob@example.com", "secret1");
        Login login = Robolectric.setupActivity(Login.class);
        type(login, R.id.et_email, "bob@example.com");
        type(login, R.id.et_passWord, "wrong");
        click(login, R.id.btn_login);
        // The toast shows the server's own error text, and no user row may be stored after a
        // failed login.
        assertEquals("PasswordError", ServerRule.await(ShadowToast::getTextOfLatestToast));
        assertTrue(LoginDbHelper.loadUsers(ctx).isEmpty());
    }

    @Test
    public void logOutReturnsToWelcome() {
        loggedIn();
        MainActivity main = start();
        tab(main, R.string.tab_settings).findViewById(R.id.btn_logOut).performClick();
        // Advancing the main looper by two seconds lets delayed work run before the next activity
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        next(main, welcome.class);
        assertTrue(LoginDbHelper.loadUsers(ctx).isEmpty());
        // The default here is true, so a missing "islog" key fails the test just as a stale true
        // value would.
        assertFalse(ctx.getSharedPreferences("shared", 0).getBoolean("islog", true));
        assertTrue(main.isFinishing());
    }
}
