/*
 * Drives the account screens under Robolectric against the test server. Each test types into
 * fields, clicks views, and builds the next Activity from the Intent the previous one started. It
 * then checks both the server store and the phone's local login database. Mail-based steps read
 * the verification code the server stored for an address. Every wait goes through ServerRule.await
 * with a lambda that yields null until its condition holds. Picker results are passed back by hand
 * in the order the system would use: the gallery's result goes to the selector, then the
 * selector's result goes to the calling screen.
 */
package com.minotia.Intelligentplant.community.set.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import com.RainRobot.RainRobotPlus.R;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.luck.picture.lib.PictureSelectorActivity;
import com.minotia.Intelligentplant.community.set.cache.LoginDbHelper;
import com.minotia.Intelligentplant.ui.AppTestBase;
import com.minotia.Intelligentplant.ui.Login;
import com.minotia.Intelligentplant.ui.MainActivity;
import com.minotia.Intelligentplant.ui.welcome;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ServerRule;

/** The account jobs: register, reset the password, and change password, nickname, e-mail, avatar. */
public class AccountTest extends AppTestBase {

    /**
     * Waits until the server's codes map holds a code for this address, so a code is read only
     * after the screen's request has reached the server.
     */
    private String code(String email) throws InterruptedException {
        return ServerRule.await(() -> server.store().codes.get(email));
    }

    /**
     * Waits for the screen to start another Activity. getNextStartedActivity consumes the Intent
     * it returns, so a second call sees only a later start or null.
     */
    private static Intent awaitStarted(Activity screen) throws InterruptedException {
        return ServerRule.await(() -> shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void registerWithTheMailedCodeThenLogInOnce() throws Exception {
        // setup() runs the Login through create, start and resume, so its click listeners are live
        // before tv_register is clicked.
        ActivityController<Login> first = Robolectric.buildActivity(Login.class).setup();
        click(first.get(), R.id.tv_register);
        Register register = next(first.get(), Register.class);
        first.pause().stop(); // covered by Register
        type(register, R.id.et_email, "new@example.com");
        click(register, R.id.btn_validationCode);
        type(register, R.id.et_verification, code("new@example.com"));
        type(register, R.id.et_passWord, "pw1234");
        type(register, R.id.et_passWord_again, "pw1234");
        click(register, R.id.btn_validation);
        // Registration ends by starting Login again, and that Intent is used to build the fresh
        // Login below.
        Intent again = awaitStarted(register);
        assertEquals(Login.class.getName(), again.getComponent().getClassName());
        Login login = Robolectric.buildActivity(Login.class, again).setup().get();
        // Shows that the registration reached the server with the password typed twice above.
        assertEquals("pw1234", server.store().userByEmail("new@example.com").getString("Password"));
        // Baseline toast count, so the failed login can be shown to add exactly one toast.
        int toasts = ShadowToast.shownToastCount();
        type(login, R.id.et_email, "new@example.com");
        type(login, R.id.et_passWord, "wrong");
        click(login, R.id.btn_login);
        // The lambda gives null until a new toast appears, so the assertion below runs only after
        // the server has answered.
        ServerRule.await(() -> ShadowToast.shownToastCount() > toasts ? true : null);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        type(login, R.id.et_passWord, "pw1234");
        click(login, R.id.btn_login);
        assertEquals(MainActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
        // Nothing else was started after MainActivity, so one successful login opens the main
        // screen only once.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void theLogInReachesTheServerWithPlainHttpClosed() throws Exception {
        server.store().addUser("bob@example.com", "pw1234");
        Login login = Robolectric.setupActivity(Login.class);
        // The current proxy port is kept so the finally block can restore it for later tests.
        String port = System.getProperty("http.proxyPort");
        int closed;
        // Binding port 0 gets a free port, and closing the socket leaves nothing listening there.
        // Any plain-HTTP request sent through that proxy port would then fail to connect.
        try (ServerSocket gone = new ServerSocket(0)) {
            closed = gone.getLocalPort();
        }
        System.setProperty("http.proxyPort", String.valueOf(closed));
        try {
            type(login, R.id.et_email, "bob@example.com");
            type(login, R.id.et_passWord, "pw1234");
            click(login, R.id.btn_login);
            // The login still reaches MainActivity, so the login request did not depend on the
            // closed plain-HTTP proxy port.
            assertEquals(MainActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void resetAForgottenPassword() throws Exception {
        JSONObject user = server.store().addUser("bob@example.com", "old");
        Login login = Robolectric.setupActivity(Login.class);
        click(login, R.id.tv_findPassword);
        FindPassword find = next(login, FindPassword.class);
        type(find, R.id.et_email, "bob@example.com");
        click(find, R.id.btn_validationCode);
        type(find, R.id.et_verification, code("bob@example.com"));
        type(find, R.id.et_passWord, "new123");
        type(find, R.id.et_passWord_again, "new123");
        click(find, R.id.btn_validation);
        assertEquals(Login.class.getName(), awaitStarted(find).getComponent().getClassName());
        // The store's JSONObject for the user is checked directly, so the reset must have changed
        // the server-side record.
        assertEquals("new123", user.getString("Password"));
    }

    @Test
    public void changePassword() throws Exception {
        JSONObject user = loggedIn();
        UserInformation info = Robolectric.setupActivity(UserInformation.class);
        click(info, R.id.lin_changePassword);
        UpdateUserPassword change = next(info, UpdateUserPassword.class);
        type(change, R.id.et_passWord, "secret1");
        type(change, R.id.et_newPassWord, "secret2");
        click(change, R.id.iv_function1);
        // A password change sends the user back to Login rather than back to the information
        // screen.
        assertEquals(Login.class.getName(), awaitStarted(change).getComponent().getClassName());
        // The new password must reach the server record that loggedIn created.
        assertEquals("secret2", user.getString("Password"));
    }

    @Test
    public void changeNickname() throws Exception {
        JSONObject user = loggedIn();
        UserInformation info = Robolectric.setupActivity(UserInformation.class);
        click(info, R.id.lin_setNickName);
        ChangeUserNickName change = next(info, ChangeUserNickName.class);
        type(change, R.id.et_nickName, "Annie");
        click(change, R.id.iv_function1);
        // Waits until the first user row in the local login database carries the new nickname. The
        // server record and the still-open information screen's label are then expected to match
        // it.
        assertNotNull(ServerRule.await(() -> "Annie".equals(LoginDbHelper.loadUsers(ctx).get(0).get("NickName")) ? true : null));
        assertEquals("Annie", user.getString("NickName"));
        assertEquals("Annie", ((android.widget.TextView) info.findViewById(R.id.tv_nickName)).getText().toString());
    }

    @Test
    public void changeEmailWithTheMailedCode() throws Exception {
        JSONObject user = loggedIn();
        UserInformation info = Robolectric.setupActivity(UserInformation.class);
        click(info, R.id.lin_email);
        ChangeUserEmail change = next(info, ChangeUserEmail.class);
        type(change, R.id.et_email, "ann2@example.com");
        click(change, R.id.iv_function1);
        // The code is read before the dialog is looked for, so the server has already received the
        // mail request when the dialog is filled.
        String code = code("ann2@example.com");
        // Picks out the latest dialog only once it is a MaterialDialog with a custom view, which
        // is the dialog holding the code and password fields.
        MaterialDialog dialog = (MaterialDialog) ServerRule.await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView() != null ? ShadowDialog.getLatestDialog() : null);
        ((android.widget.TextView) dialog.getCustomView().findViewById(R.id.et_emailCode)).setText(code);
        ((android.widget.TextView) dialog.getCustomView().findViewById(R.id.et_passWord)).setText("secret1");
        // Confirming with the mailed code and the current password ("secret1" from loggedIn)
        // should store the new address locally and on the server.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertNotNull(ServerRule.await(() -> "ann2@example.com".equals(LoginDbHelper.loadUsers(ctx).get(0).get("Email")) ? true : null));
        assertEquals("ann2@example.com", user.getString("Email"));
    }

    @Test
    public void changeAvatarWithAPictureFromTheGallery() throws Exception {
        JSONObject user = loggedIn();
        UserInformation info = Robolectric.setupActivity(UserInformation.class);
        click(info, R.id.lin_changeImage);
        // Tapping the avatar row starts the picture selector for a result, and that request Intent
        // is what the selector is built from.
        ShadowActivity.IntentForResult selectorStart = shadowOf(info).getNextStartedActivityForResult();
        PictureSelectorActivity selector = Robolectric.buildActivity(PictureSelectorActivity.class, selectorStart.intent).setup().get();
        // The selector itself asks the system gallery for content with ACTION_GET_CONTENT.
        ShadowActivity.IntentForResult gallery = shadowOf(selector).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        File picture = new File(ctx.getCacheDir(), "holiday.png");
        // A 600 by 400 source image, so the size checks at the end show that the uploaded avatar
        // is not the raw picture.
        Bitmap photo = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Plays the gallery's answer, a file Uri for the PNG, back to the selector.
        shadowOf(selector).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Forwards whatever the selector finished with to the information screen, as the system
        // would on return.
        shadowOf(info).receiveResult(selectorStart.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        // Waits for a non-empty Photo URL in the local login database, which is written once the
        // upload has been answered.
        String photoUrl = ServerRule.await(() -> LoginDbHelper.loadUsers(ctx).get(0).get("Photo").isEmpty() ? null : LoginDbHelper.loadUsers(ctx).get(0).get("Photo"));
        assertEquals(user.getString("Photo"), photoUrl);
        byte[] uploaded = fetch(photoUrl);
        Bitmap avatar = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        // The 600 by 400 picture comes back from the server as a 200 by 200 image.
        assertEquals(200, avatar.getWidth());
        assertEquals(200, avatar.getHeight());
    }

    @Test
    public void logOutFromTheSettingsScreenReturnsToWelcome() {
        loggedIn();
        MainActivity main = start();
        fromMenu(main, R.string.Seting);
        SetingDetail settings = next(main, SetingDetail.class);
        click(settings, R.id.btn_logOut);
        // Advances the main looper two seconds of virtual time so the delayed steps after logout
        // run before the next screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        next(settings, welcome.class);
        assertTrue(LoginDbHelper.loadUsers(ctx).isEmpty());
        // The default of true means that a missing key would also fail the test, so logout must
        // write islog as false.
        assertFalse(ctx.getSharedPreferences("shared", 0).getBoolean("islog", true));
    }

    @Test
    public void anEmptyCodeKeepsTheEmailDialogOpen() throws Exception {
        loggedIn();
        UserInformation info = Robolectric.setupActivity(UserInformation.class);
        click(info, R.id.lin_email);
        ChangeUserEmail change = next(info, ChangeUserEmail.class);
        type(change, R.id.et_email, "ann2@example.com");
        click(change, R.id.iv_function1);
        MaterialDialog dialog = (MaterialDialog) ServerRule.await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView() != null ? ShadowDialog.getLatestDialog() : null);
        // Confirms without entering any code.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(change.getString(R.string.code_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        // After the empty-code toast, the dialog must still be showing so the user can enter the
        // code.
        assertTrue(dialog.isShowing());
    }
}
