/*
 * Calls MySetHttpUtil's static network methods directly against the test server, without screens.
 * Each call's outcome is taken as the bean that event returns for it. Registration uses the code
 * the server stored for the address, then logs in with the same credentials and expects the same
 * key and user ID. Nickname and photo updates are checked against both the returned bean and the
 * server store.
 */
package com.minotia.Intelligentplant.community.set.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.minotia.Intelligentplant.ServerTestBase;
import com.minotia.Intelligentplant.community.set.JsonBean.JosnChangeNickName;
import com.minotia.Intelligentplant.community.set.JsonBean.JsonLoginBean;
import com.minotia.Intelligentplant.community.set.JsonBean.UpLoadPhoto;
import com.minotia.Intelligentplant.community.set.bean.RegisterSuccess;

import java.net.URL;

import org.junit.Test;

import server.ServerRule;

public class MySetHttpUtilTest extends ServerTestBase {
    @Test
    public void registersWithTheMailedCodeAndLogsIn() throws Exception {
        MySetHttpUtil.getVerificationCode(ctx, "ann@example.com");
        String code = ServerRule.await(() -> server.store().codes.get("ann@example.com"));
        // Registers with the code the server mailed. Result code 0 and the stored user's API_KEY
        // show that the account was created.
        RegisterSuccess registered = event(RegisterSuccess.class, () -> MySetHttpUtil.doRegister(ctx, "ann@example.com", "secret1", code));
        assertEquals(0, registered.getResultCode());
        assertEquals(server.store().userByEmail("ann@example.com").getString("API_KEY"), registered.getAPI_KEY());

        JsonLoginBean login = event(JsonLoginBean.class, () -> MySetHttpUtil.doLogin(ctx, "ann@example.com", "secret1"));
        assertEquals(0, login.getResultCode());
        assertEquals(registered.getAPI_KEY(), login.getAPI_KEY());
        assertEquals(registered.getUserID(), login.getUserID());
    }

    @Test
    public void refusesAWrongPassword() throws Exception {
        account("ann@example.com");
        JsonLoginBean login = event(JsonLoginBean.class, () -> MySetHttpUtil.doLogin(ctx, "ann@example.com", "wrong"));
        // A wrong password gives result code 2 with the error text PasswordError, not an
        // exception.
        assertEquals(2, login.getResultCode());
        assertEquals("PasswordError", login.getErrorMessage());
    }

    @Test
    public void updatesNicknameAndPhoto() throws Exception {
        String key = account("ann@example.com");
        JosnChangeNickName name = event(JosnChangeNickName.class, () -> MySetHttpUtil.changeNickName(ctx, "Rose", key));
        assertEquals("Rose", name.getNickName());
        assertEquals("Rose", server.store().userByKey(key).getString("NickName"));

        // Uploads the shared test picture for this account, authorised by the key that account
        // returned.
        UpLoadPhoto photo = event(UpLoadPhoto.class, () -> MySetHttpUtil.reg(ctx, "ann@example.com", picture(), key));
        assertEquals(photo.getPhoto(), server.store().userByKey(key).getString("Photo"));
        // Fetching the returned photo URL yields exactly the bytes the store keeps under that
        // URL's path.
        assertArrayEquals(server.store().file(new URL(photo.getPhoto()).getPath()), fetch(photo.getPhoto()));
    }
}
