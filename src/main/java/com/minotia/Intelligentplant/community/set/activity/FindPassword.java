/*
 * Resets a forgotten password through an e-mail verification code. One click handler serves both
 * buttons. The code button asks the server, via MySetHttpUtil, to mail a code to the entered
 * address and locks itself for a 60-second countdown. The submit button checks the form and sends
 * the address, new password and code. The reset reply returns as a JsonFindMyPassword event over
 * EventBus, hence the registration in onCreate; on success the login screen is started.
 */
package com.minotia.Intelligentplant.community.set.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.set.JsonBean.JsonFindMyPassword;
import com.minotia.Intelligentplant.community.set.http.MySetHttpUtil;
import com.minotia.Intelligentplant.community.util.DialogUtil;
import com.minotia.Intelligentplant.community.view.MyAcitonBar;
import com.minotia.Intelligentplant.ui.Login;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 Description: 通过邮箱验证码找回密码
 */

public class FindPassword extends BaseActivity implements View.OnClickListener {
    private MyAcitonBar actionBar;
    private Button sendCodeButton;
    private Button submitButton;
    private EditText emailInput;
    private EditText passwordInput;
    private EditText passwordAgainInput;
    private EditText verificationInput;
    private Dialog progressDialog;
    /**
     * Latest countdown started by the code button; null until the first code request, and kept so
     * onDestroy can stop it.
     */
    private CountDownTimer countDownTimer;

    /**
     * Last values read from the form; refreshed on each button click before they are checked.
     */
    String email;
    String password;
    String passwordAgain;
    String verificationCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.find_password);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from updating a button of a destroyed activity; the null
        // check covers the case where no code was ever requested.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        progressDialog = DialogUtil.createWaitingDialog(this, getString(R.string.request_service));//获取等待dialog
        actionBar = (MyAcitonBar) findViewById(R.id.lin_myActionBar);
        actionBar.setTitle(getString(R.string.FindPassword));
        //获取验证码
        sendCodeButton = (Button) findViewById(R.id.btn_validationCode);
        sendCodeButton.setOnClickListener(this);
        submitButton = (Button) findViewById(R.id.btn_validation);
        submitButton.setOnClickListener(this);
        emailInput = (EditText) findViewById(R.id.et_email);
        passwordInput = (EditText) findViewById(R.id.et_passWord);
        passwordAgainInput = (EditText) findViewById(R.id.et_passWord_again);
        verificationInput = (EditText) findViewById(R.id.et_verification);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //发送验证码
            case R.id.btn_validationCode:
                // The code request is only sent when the email is not blank.
                email = emailInput.getText().toString().trim();
                if (TextUtils.isEmpty(email)) {
                    showToastMessage(getString(R.string.email_cannot_be_empty));
                    break;
                }
                MySetHttpUtil.getResetPasswordCode(this, email);//请求服务器发送验证码
                // The button is locked as soon as the request is sent, without waiting for the
                // server's answer.
                sendCodeButton.setClickable(false);//不可点击
                sendCodeButton.setBackgroundResource(R.drawable.rec_nomal_select);
                //倒计时60秒
                countDownTimer = new CountDownTimer(60000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        sendCodeButton.setText(millisUntilFinished / 1000 + getString(R.string.seconds));
                    }

                    @SuppressLint("ResourceType")
                    @Override
                    public void onFinish() {
                        // Unlocks the button and restores its normal background so a new code can
                        // be requested.
                        sendCodeButton.setClickable(true);
                        sendCodeButton.setBackgroundResource(R.drawable.button_shape);
                        sendCodeButton.setText(R.string.sendAgain);
                    }
                };
                countDownTimer.start();
                break;
            case R.id.btn_validation:
                email = emailInput.getText().toString().trim();
                password = passwordInput.getText().toString().trim();
                passwordAgain = passwordAgainInput.getText().toString().trim();
                verificationCode = verificationInput.getText().toString().trim();
                // Checks run in the order email, code, password, repeat, match; only the first
                // failing one is reported, and the request goes out only when all pass.
                if (TextUtils.isEmpty(email)) {
                    showToastMessage(getString(R.string.email_cannot_be_empty));
                } else if (TextUtils.isEmpty(verificationCode)) {
                    showToastMessage(getString(R.string.verification_cannot_be_empty));
                } else if (TextUtils.isEmpty(password)) {
                    showToastMessage(getString(R.string.password_cannot_be_empty));
                } else if (TextUtils.isEmpty(passwordAgain)) {
                    showToastMessage(getString(R.string.enter_password_again));
                } else if (!password.equals(passwordAgain)) {
                    showToastMessage(getString(R.string.passwords_not_match));
                } else {
                    MySetHttpUtil.findMyPassword(getBaseContext(), email, password, verificationCode);//提交新密码
                    progressDialog.show();
                }
                break;
            default:
                break;
        }
    }


    /**
     * 处理重置密码的结果，成功后跳转到登录界面
     */
    @Subscribe
    public void onEventMainThread(JsonFindMyPassword event) {
        // Dismissed for both outcomes; a result code of 0 means the reset succeeded.
        progressDialog.dismiss();
        if (event.getResultCode() == 0) {
            showToastMessage("successfully");
            // Opens the login screen so the user can sign in with the new password.
            startActivity(new Intent(this, Login.class));
        } else {
            showToastMessage("failed");
        }
    }

}
