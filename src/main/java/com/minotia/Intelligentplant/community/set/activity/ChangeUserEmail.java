/*
 * Changes the e-mail address bound to the logged-in account in two server round trips. The typed
 * address is first sent to request a verification code. When the server reports success for that
 * request, a dialog asks for the code and the account password, and both are sent with the stored
 * API key and user id to reset the address. One MyMasterHttp listener receives both replies and
 * tells them apart by the "type" entry of the result Bundle. After a successful reset, the single
 * cached login row is rewritten with the new address and its other fields are kept.
 */
package com.minotia.Intelligentplant.community.set.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.RainRobot.RainRobotPlus.R;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.minotia.Intelligentplant.community.MasterHttp.MyMasterHttp;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.set.cache.LoginDbHelper;
import com.minotia.Intelligentplant.community.util.DialogUtil;
import com.minotia.Intelligentplant.community.view.MyAcitonBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 Description:更换用户绑定邮箱
 */

public class ChangeUserEmail extends BaseActivity implements View.OnClickListener {
    private MyAcitonBar actionBar;
    private EditText emailInput;
    private EditText emailCodeInput;
    private EditText passwordInput;
    private Dialog progressDialog;
    private List<Map<String, String>> userInfo = new ArrayList<>();
    private String userId = "";
    private String apiKey = "";
    /**
     * Address captured by submitEmail; the reset request and the cached row reuse this value, not
     * whatever the field holds later.
     */
    private String email = "";
    private MyMasterHttp http;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_user_email);
        loadUserData();
        initViews();
    }

    /**
     * 获取用户的信息
     */
    private void loadUserData() {
        // loadUsers returns an empty list when nothing is stored, and get(0) would then throw, so
        // this screen needs a saved login row.
        userInfo = LoginDbHelper.loadUsers(this);
        userId = userInfo.get(0).get("UserID");
        apiKey = userInfo.get(0).get("API_KEY");

    }

    /**
     * 初始化控件
     */
    private void initViews() {
        actionBar = (MyAcitonBar) findViewById(R.id.lin_myActionBar);
        actionBar.setTitle(getString(R.string.changeEmail));
        actionBar.setIv1Visibility(true);
        actionBar.setIv1Resurce(R.mipmap.iv_yes_white);
        actionBar.setIv1ClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitEmail();
            }
        });
        emailInput = (EditText) findViewById(R.id.et_email);
        //显示原始邮箱
        emailInput.setText(userInfo.get(0).get("Email"));
        // One waiting dialog serves both requests; it is shown before each call and dismissed
        // first thing in the callback, whatever the outcome.
        progressDialog = DialogUtil.createWaitingDialog(this, getString(R.string.request_service));
        http = new MyMasterHttp(this);
        http.setOnMasterHttpCallBackListener(new MyMasterHttp.MasterHttpCallBackListener() {
            @Override
            public void callBack(Bundle bundle) {
                progressDialog.dismiss();
                // Any message other than "Success" is shown to the user as received, for either
                // request type.
                if (bundle.getString("message").equals("Success")) {
                    if (bundle.getString("type").equals("GetVerificationCode")) {
                        showVerifyDialog();
                    }
                    if (bundle.getString("type").equals("ResetEmail")) {
                        showToastMessage(getString(R.string.success));
                        // saveUser deletes existing rows before inserting, so the nickname, phone
                        // and photo are copied from the loaded row to keep them next to the new
                        // address.
                        LoginDbHelper.saveUser(ChangeUserEmail.this, userId, userInfo.get(0).get("NickName"),
                                userInfo.get(0).get("Phone"), userInfo.get(0).get("Photo"), email, apiKey);
                    }
                } else {
                    showToastMessage(bundle.getString("message"));
                }

            }
        });
    }

    /**
     * 获取邮箱校验码
     */
    private void submitEmail() {
        // Trimmed so that an entry of only whitespace counts as empty and is rejected below.
        email = emailInput.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            showToastMessage(getString(R.string.email_cannot_be_empty));
        } else {
            progressDialog.show();
            http.getChangeEmailCode(email);
        }
    }

    /**
     * 显示验证码dialog
     */
    private void showVerifyDialog() {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.very_email)
                .customView(R.layout.user_eamil_code_dialog, true)
                .positiveText(R.string.confirms)
                .negativeText(R.string.isCanncel)
                .autoDismiss(false)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction which) {
                        materialDialog.dismiss();
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction which) {
                        // Checks the code first, then the password; only when both are non-blank
                        // is the dialog closed and the reset request sent.
                        if (TextUtils.isEmpty(emailCodeInput.getText().toString().trim())) {
                            showToastMessage(getString(R.string.code_cannot_be_empty));
                        } else if (TextUtils.isEmpty(passwordInput.getText().toString().trim())) {
                            showToastMessage(getString(R.string.password_cannot_be_empty));
                        } else {
                            materialDialog.dismiss();
                            progressDialog.show();
                            http.resetEmail(apiKey, userId, email,
                                    emailCodeInput.getText().toString().trim(),
                                    passwordInput.getText().toString().trim());
                        }
                    }
                }).build();
        // The fields are looked up from the built dialog's custom view before show(), because the
        // positive callback reads them.
        emailCodeInput = (EditText) dialog.getCustomView().
                findViewById(R.id.et_emailCode);
        passwordInput = (EditText) dialog.getCustomView().
                findViewById(R.id.et_passWord);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }
}
