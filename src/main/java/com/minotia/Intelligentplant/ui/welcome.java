package com.minotia.Intelligentplant.ui;

import android.content.Intent;
import android.os.Bundle;

import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.set.cache.LoginDbHelper;
import com.minotia.Intelligentplant.domain.Aes;

import java.util.List;
import java.util.Map;

/**
 * Written for the missing launcher that logout returns to: a stored user with shared/islog true
 * goes on to MainActivity, with Aes.APIKEY restored from that user; anything else goes to Login.
 */
public class welcome extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<Map<String, String>> users = LoginDbHelper.loadUsers(this);
        boolean loggedIn = getSharedPreferences("shared", MODE_PRIVATE).getBoolean("islog", false);
        if (loggedIn && users.size() > 0) {
            Aes.APIKEY = users.get(0).get("API_KEY");
            startActivity(new Intent(this, MainActivity.class));
        } else {
            startActivity(new Intent(this, Login.class));
        }
        finish();
    }
}
