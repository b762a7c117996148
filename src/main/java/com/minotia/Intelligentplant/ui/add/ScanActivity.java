/*
 * Scans a QR code through a CaptureFragment and registers the device it names with the server.
 * onCreate asks for camera permission, adds the capture fragment with scanListener as its
 * callback, and then sets up the client and waiting dialog that scanListener uses. A decoded text
 * of the right form passes its second "#"-separated field to addDevice and shows the waiting
 * dialog. The client callback closes the dialog and, on "OK", finishes the earlier add screens and
 * this one; any other message is shown as a toast.
 */
package com.minotia.Intelligentplant.ui.add;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.ble.ApiClient;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.util.DialogUtil;
import com.minotia.Intelligentplant.domain.Aes;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import io.reactivex.functions.Consumer;

public class ScanActivity extends BaseActivity {

    private Dialog loadingDialog;
    private ApiClient deviceService;
    private CaptureFragment captureFragment;
    private LinearLayout barLayout;

    /**
     * Runs for each decoded code. It uses deviceService and loadingDialog, which only
     * initDeviceService sets, so initDeviceService must have run before the first scan completes.
     */
    CodeUtils.AnalyzeCallback scanListener = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap bitmap, String result) {

            // Needs at least three "#"-separated parts with "rainrobot" first. For example,
            // "rainrobot#A1B2#x" passes and sends "A1B2", while "rainrobot#A1B2" has only two
            // parts and gets the error toast. The field goes in the argument position that add_reg
            // fills with the device MAC, and the other fields are empty.
            if(result.split("#").length > 2 && result.split("#")[0].equals("rainrobot")){

                deviceService.addDevice(Aes.APIKEY,"",result.split("#")[1],"","","","","","");
                // The dialog stays up until onResult gets a "DeviceAdd" reply and cancels it.
                loadingDialog.show();
            }else {
                showToastMessage("Error!");
            }
        }

        @Override
        public void onAnalyzeFailed() {
        }
    };

    /**
     * Builds the waiting dialog and the client that scanListener uses. onResult ignores every
     * reply type except "DeviceAdd".
     */
    private void initDeviceService(){
        loadingDialog = DialogUtil.createWaitingDialog(this,"RequestService");
        deviceService = new ApiClient(this);
        deviceService.setCallback(new ApiClient.DeviceCallback() {
            @Override
            public void onResult(Bundle bundle) {
                String msg = bundle.getString("message");
                String type = bundle.getString("type");

                if(type.equals("DeviceAdd")){
                    loadingDialog.cancel();
                    if(msg.equals("OK")){
                        // Finishing the earlier add screens through their static instances closes
                        // the whole add flow. A null instance throws inside its own try, so the
                        // next step still runs.
                        try {
                            add_1.instance.finish();
                        }catch (Exception ignored) {
                        }
                        try {
                            add_device.instance.finish();
                        }catch (Exception ignored) {
                        }
                        finish();
                    }else {
                        showToastMessage(msg);
                    }
                }
            }
        });
    }

    /**
     * Asks for the camera at runtime. A denial only shows a toast, and onCreate still adds the
     * capture fragment.
     */
    private void requestCameraPermission(){
        RxPermissions rxPermission = RxPermissions.a(this);
        rxPermission.b(new String[]{Manifest.permission.CAMERA})
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        if(!aBoolean){
                            showToastMessage("no permission");
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.scan_activity);
        barLayout = findViewById(R.id.lin_bar);
        barLayout.setBackgroundResource(R.color.noColor);
        requestCameraPermission();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        captureFragment = new CaptureFragment();
        CodeUtils.setFragmentArgs(captureFragment, R.layout.my_camera);
        captureFragment.setAnalyzeCallback(scanListener);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fl_my_container, captureFragment)
                .commit();

        initDeviceService();
    }
}
