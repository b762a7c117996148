/*
 * Edits the logged-in user's nickname. The field starts with the cached nickname. The action-bar
 * check icon sends the trimmed, non-blank value with the cached API key through MySetHttpUtil, and
 * the reply comes back as a JosnChangeNickName event over EventBus. On a zero result code, the
 * login row is rewritten from the event's fields and a ChangeUserNickNameSuccess event is posted
 * for other subscribers.
 */
package com.minotia.Intelligentplant.community.set.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.set.JsonBean.JosnChangeNickName;
import com.minotia.Intelligentplant.community.set.bean.Response.ChangeUserNickNameSuccess;
import com.minotia.Intelligentplant.community.set.cache.LoginDbHelper;
import com.minotia.Intelligentplant.community.set.http.MySetHttpUtil;
import com.minotia.Intelligentplant.community.util.DialogUtil;
import com.minotia.Intelligentplant.community.view.MyAcitonBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 Description: 修改用户昵称界面
 */

public class ChangeUserNickName extends BaseActivity implements View.OnClickListener {
    private MyAcitonBar actionBar;
    private EditText nickNameInput;
    private List<Map<String, String>> userInfo = new ArrayList<>();
    private String userId = "";
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the layout and listeners are set up, so no request can be sent before
        // this subscriber can receive its reply.
        EventBus.getDefault().register(this);
        setContentView(R.layout.change_user_nickname);
        loadUserData();
        initViews();
    }

    /**
     * 获取用户的信息
     */
    private void loadUserData() {
        userInfo = LoginDbHelper.loadUsers(this);
        // Only the user id is kept from the row; the API key is read from userInfo again at submit
        // time.
        userId = userInfo.get(0).get("UserID");
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        progressDialog = DialogUtil.createWaitingDialog(this, getString(R.string.request_service));
        actionBar = (MyAcitonBar) findViewById(R.id.lin_myActionBar);
        actionBar.setTitle(getString(R.string.change_nick_name));
        actionBar.setIv1Visibility(true);
        actionBar.setIv1Resurce(R.mipmap.iv_yes_white);
        actionBar.setIv1ClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitNickName();
            }
        });
        nickNameInput = (EditText) findViewById(R.id.et_nickName);
        //显示用户原始昵称
        nickNameInput.setText(userInfo.get(0).get("NickName"));
    }

    /**
     * 提交修改用户昵称
     */
    private void submitNickName() {
        String nickName = nickNameInput.getText().toString().trim();
        if (TextUtils.isEmpty(nickName)) {
            showToastMessage("The nickname cannot be empty");
        } else {
            // Stays up until onEventMainThread dismisses it, for success or failure.
            progressDialog.show();
            MySetHttpUtil.changeNickName(this, nickName, userInfo.get(0).get("API_KEY"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * 处理修改昵称的结果，成功后保存到本地数据库
     */
    @Subscribe
    public void onEventMainThread(JosnChangeNickName event) {
        progressDialog.dismiss();
        // A result code of 0 means success; any other code only shows the failure text.
        if (event.getResultCode() == 0) {
            showToastMessage(getString(R.string.success));
            try {
                // Replaces the single cached row; the user id comes from the local copy, and the
                // other fields, including the API key, come from the server reply.
                LoginDbHelper.saveUser(this, "" + userId, event.getNickName(), event.getPhone(),
                        event.getPhoto(), event.getEmail(), event.getAPI_KEY());
            } catch (Exception e) {
                e.printStackTrace();
                logDebug("Exception=修改昵称后=保存数据库失败");
            }
            EventBus.getDefault().post(new ChangeUserNickNameSuccess());
        } else {
            showToastMessage(getString(R.string.failed));
        }
    }
}
