/*
 * Registers one chosen device with the server and then refreshes the server's device list.
 * onCreate takes the device at index "select" of the "DeviceList" extra, unless a non-empty
 * "ScanResult" extra is given, shows its SN, and connects the register button to addDevice. The
 * client callback chains the steps. A "DeviceAdd" reply of "OK" stores the decrypted TransKey and
 * asks for all devices. A "getDeviceAll" reply of "OK" finishes the add flow and, unless the type
 * is "48", opens add_update with the MAC. An API key error on that reply clears the login state
 * and returns to Login.
 */
package com.minotia.Intelligentplant.ui.add;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.ble.ApiClient;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.database.DeviceDatabaseHelper;
import com.minotia.Intelligentplant.domain.Aes;
import com.minotia.Intelligentplant.domain.device;
import com.minotia.Intelligentplant.ui.Login;
import com.minotia.Intelligentplant.utils.DialogUtils;
import com.minotia.Intelligentplant.widget.ConfirmDialog;

import java.util.ArrayList;

public class add_reg extends BaseActivity {

    device selectedDevice;

    private ArrayList<device> deviceList = null;
    int selectedIndex = 0;
    Dialog progressDialog;

    ApiClient deviceService;

    /**
     * Finishes add_1, add_device, device_list and then this screen. Each static instance is
     * finished in its own try, so a null one throws only inside its block and the others still
     * close.
     */
    public void finishAllRegistrationScreens(){
        // finish all scan device screens
        try {
            add_1.instance.finish();
        }catch (Exception ignored) {
        }
        try {
            add_device.instance.finish();
        }catch (Exception ignored) {
        }
        try {
            device_list.instance.finish();
        }catch (Exception ignored) {
        }
        finish();
    }

    private ConfirmDialog.OnConfirmListener dialogCallback = new ConfirmDialog.OnConfirmListener() {
        @Override
        public void onConfirm() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc910_add_device);
        progressDialog = DialogUtils.createLoadingDialog(this,"");
        Button reg = findViewById(R.id.reg);
        reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedDevice stays null when the screen was opened with a ScanResult, so the
                // button then does nothing.
                if (selectedDevice == null)
                    return;
                progressDialog.show();
                // This changes selectedDevice itself, so the type check on the "getDeviceAll"
                // reply sees the value that was sent.
                if (selectedDevice.DeviceType.equals("84"))
                    selectedDevice.DeviceType = "80";
                // SN fills two argument positions and MAC a third. The reply arrives in the
                // callback set below.
                deviceService.addDevice(Aes.APIKEY,selectedDevice.SN , selectedDevice.MAC,
                        selectedDevice.DeviceType,selectedDevice.SN,"","","","");
            }
        });
        String s = getIntent().getStringExtra("ScanResult");

        if(s == null || "".equals(s)){
            deviceList = (ArrayList) getIntent().getSerializableExtra("DeviceList");
            selectedIndex = getIntent().getIntExtra("select",0);
            // Without a "select" extra, the first device in the list is used.
            selectedDevice = deviceList.get(selectedIndex);
            TextView sn = findViewById(R.id.textView19);
            sn.setText(selectedDevice.SN);
        }

        deviceService = new ApiClient(this);
        deviceService.setCallback(new ApiClient.DeviceCallback() {
            @Override
            public void onResult(Bundle bundle) {
                String msg = bundle.getString("message");
                String type = bundle.getString("type");

                if(type.equals("DeviceAdd")){

                    // 添加设备成功
                    if(msg.equals("OK")){
                        // If reading or decrypting TransKey fails, the old TransKey stays and
                        // registration still goes on to fetch the device list.
                        try {
                            String tk = bundle.getString("TransKey");
                            tk = Aes.decrypt16(Aes.TRANSKEY.replace(" ",""),tk);
                            selectedDevice.TransKey = tk;
                        }catch (Exception ignored){
                        }
                        deviceService.getAllDevices(Aes.APIKEY);
                    }else{
                        progressDialog.cancel();
                        Toast.makeText(getApplicationContext(), msg,  Toast.LENGTH_SHORT).show();
                    }
                }

                if(type.equals("getDeviceAll")){
                    // The dialog is closed before branching, so it goes away on success and
                    // failure alike.
                    progressDialog.cancel();

                    // 获取服务器设备列表成功
                    if(msg.equals("OK")){
                        // only if the activity is still alive
                        if(!isDestroyed()){
                            finishAllRegistrationScreens();
                            DialogUtils.showMessage(add_reg.this,"OK");
                            // The earlier screens are already finishing at this point. Only a type
                            // other than "48" goes on to add_update, keyed by the MAC.
                            if(!selectedDevice.DeviceType.equals("48")){
                                Intent intent = new Intent();
                                intent.putExtra("mac",selectedDevice.MAC);
                                DialogUtils.openActivity(add_reg.this,add_update.class,intent);
                            }
                        }
                    }else{
                        // server returns invalid APIKey
                        if(msg.equals("APIKeyError") || msg.equals("APIKeyExpired")){
                            // Logs out locally: clears the "islog" flag, deletes every stored
                            // device, empties the "GPS" preferences and resets the "message" flag.
                            // Each change is committed synchronously before Login starts.
                            SharedPreferences sp = getSharedPreferences("shared", MODE_PRIVATE);
                            sp.edit().putBoolean("islog", false).commit();
                            DeviceDatabaseHelper.getInstance(add_reg.this).deleteAllDevices();
                            SharedPreferences preferences = getSharedPreferences("GPS", MODE_PRIVATE);
                            preferences.edit().clear().commit();
                            SharedPreferences sharedPreferences = getSharedPreferences("account", MODE_PRIVATE);
                            sharedPreferences.edit().putBoolean("message",false).commit();
                            Intent i = new Intent(add_reg.this,Login.class);
                            startActivity(i);
                            finish();
                        }

                        // Shown for every reply that is not "OK", including the API key cases
                        // after Login has been started.
                        Toast.makeText(getApplicationContext(), msg,  Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
}
