/*
 * Edits a device's name. The current name and MAC come from the intent extras. The action bar's
 * Post button sends the trimmed new name, with the first stored user's API_KEY, through
 * MySetHttpUtil. The outcome arrives as a FixUpdateDeviceName event, which closes the loading
 * dialog and shows a toast. Registering with EventBus in onCreate, before any post, lets that
 * event reach the handler.
 */
package com.minotia.Intelligentplant.ui.sc910.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.set.cache.LoginDbHelper;
import com.minotia.Intelligentplant.community.set.http.MySetHttpUtil;
import com.minotia.Intelligentplant.community.view.MyAcitonBar;
import com.minotia.Intelligentplant.ui.sc910.bean.FixUpdateDeviceName;
import com.velridor.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChangeDeviceName extends BaseActivity {
    private MyAcitonBar actionBar;
    private EditText deviceNameEdit;
    Dialog progressDialog;
    private String plantMac = "";
    /**
     * submitDeviceName reads index 0, so at least one stored user is required. An empty list makes
     * get(0) throw IndexOutOfBoundsException.
     */
    private List<Map<String, String>> apiInfo = new ArrayList<Map<String, String>>(); //用户的ID
    private String deviceName = "";
    private void initViews(){
        deviceName = this.getIntent().getExtras().getString("DeviceName");
        plantMac = this.getIntent().getExtras().getString("plantMac");
        apiInfo = LoginDbHelper.loadUsers(this);
        actionBar = (MyAcitonBar) findViewById(R.id.lin_myActionBar);
        actionBar.setTitle("ChangeDeviceName");
        actionBar.setPost("Post");
        actionBar.setPostVisibility(true);
        actionBar.setPostClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitDeviceName();
            }
        });
        deviceNameEdit = (EditText) findViewById(R.id.et_deviceName);
        deviceNameEdit.setText(deviceName);
    }

    /**
     * 提交设备名修改
     */
    private void submitDeviceName(){
        progressDialog = LoadingDialog.showLoading(this, "Posting...", true, null);
        // This local shadows the field, so the field keeps the name the screen opened with.
        String deviceName = deviceNameEdit.getText().toString().trim();
        MySetHttpUtil.updateDeviceName(this,plantMac,deviceName,apiInfo.get(0).get("API_KEY"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.change_device_name);
        initViews();
    }
    /**
     * Runs on whichever thread posts the event, because the annotation sets no thread mode.
     */
    @Subscribe
    public void onEventMainThread(FixUpdateDeviceName evt){
        progressDialog.dismiss();
        // A result code of 0 means success, and any other value is reported as failure.
        if (evt.getResultCode() == 0){
            showToastMessage("Success");
        }else {
            showToastMessage("Failed");
        }
    }
}
