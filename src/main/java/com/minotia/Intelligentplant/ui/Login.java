/*
 * Checks that e-mail and password are not empty, shows a waiting dialog and starts
 * MySetHttpUtil.doLogin. The reply does not come back as a return value; it arrives as a
 * JsonLoginBean posted on EventBus to onEventMainThread. Result code 0 saves the user, sets
 * Aes.APIKEY and the islog flag, then opens MainActivity in a fresh task. Any other code shows the
 * reply's error message. The subscription holds only between onStart and onStop.
 */
package com.minotia.Intelligentplant.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.set.JsonBean.JsonLoginBean;
import com.minotia.Intelligentplant.community.set.activity.FindPassword;
import com.minotia.Intelligentplant.community.set.activity.Register;
import com.minotia.Intelligentplant.community.set.cache.LoginDbHelper;
import com.minotia.Intelligentplant.community.set.http.MySetHttpUtil;
import com.minotia.Intelligentplant.community.util.DialogUtil;
import com.minotia.Intelligentplant.domain.Aes;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Written for the missing login screen: e-mail and password go to MySetHttpUtil.doLogin; the
 * JsonLoginBean reply either stores the user (LoginDbHelper, Aes.APIKEY, shared/islog) and opens
 * MainActivity, or shows the server's message. Links to Register and FindPassword.
 */
public class Login extends BaseActivity implements View.OnClickListener {
    private EditText emailInput;
    private EditText passwordInput;
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        // Created once and reused: shown before each request and dismissed by whichever reply
        // arrives.
        progressDialog = DialogUtil.createWaitingDialog(this, getString(R.string.request_service));
        emailInput = (EditText) findViewById(R.id.et_email);
        passwordInput = (EditText) findViewById(R.id.et_passWord);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_findPassword).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // Both inputs are trimmed, so a field holding only spaces counts as empty.
                String email = emailInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();
                if (TextUtils.isEmpty(email)) {
                    showToastMessage(getString(R.string.email_cannot_be_empty));
                } else if (TextUtils.isEmpty(password)) {
                    showToastMessage(getString(R.string.password_cannot_be_empty));
                } else {
                    progressDialog.show();
                    // Nothing more happens here; the outcome is handled when the bean is posted to
                    // onEventMainThread.
                    MySetHttpUtil.doLogin(this, email, password);
                }
                break;
            case R.id.tv_register:
                startActivity(new Intent(this, Register.class));
                break;
            case R.id.tv_findPassword:
                startActivity(new Intent(this, FindPassword.class));
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onEventMainThread(JsonLoginBean user) {
        // Dismissed first, whatever the result code.
        progressDialog.dismiss();
        if (user.getResultCode() == 0) {
            LoginDbHelper.saveUser(this, "" + user.getUserID(), user.getNickName(), user.getPhone(),
                    user.getPhoto(), user.getEmail(), user.getAPI_KEY());
            // The in-memory copy that other code reads this session; saveUser above keeps it for
            // later starts.
            Aes.APIKEY = user.getAPI_KEY();
            // commit() writes synchronously, so the flag is stored before this screen finishes.
            getSharedPreferences("shared", MODE_PRIVATE).edit().putBoolean("islog", true).commit();
            // a fresh task, so no screen of an earlier session stays behind the main screen
            startActivity(new Intent(this, MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        } else {
            // A non-zero result code leaves the user on this screen with the server's message.
            showToastMessage(user.getErrorMessage());
        }
    }

    /**
     * Register and FindPassword open a new Login over this one; only the Login on screen hears
     * the reply, so one login is answered once.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Each onStart registers again, which EventBus accepts only because onStop unregistered.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
