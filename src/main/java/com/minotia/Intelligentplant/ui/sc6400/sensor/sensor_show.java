/*
 * Shows the temperature, humidity, light and MAC of the sensor stored in the current device's JSON
 * data, and lets the user open the rule screen or delete the sensor. Deletion is a chain of two
 * server calls. Confirming sends unbindSensor. An "OK" reply of type SensorUnBindSensor removes
 * the sensor from the JSON, saves the device locally and sends updateDevice. The DeviceUpdate
 * reply then closes the loading dialog and, on "OK", the screen. Every read and write goes through
 * the shared Control6400.controller.device, so this screen and the device list see the same
 * object.
 */
package com.minotia.Intelligentplant.ui.sc6400.sensor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.RainRobot.RainRobotPlus.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minotia.Intelligentplant.ble.ApiClient;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.database.DeviceDatabaseHelper;
import com.minotia.Intelligentplant.domain.Aes;
import com.minotia.Intelligentplant.domain.JSON6400;
import com.minotia.Intelligentplant.ui.sc6400.Control6400;
import com.minotia.Intelligentplant.ui.sc6400.control;
import com.minotia.Intelligentplant.utils.DialogUtils;
import com.minotia.Intelligentplant.widget.ConfirmDialog2;

public class sensor_show extends BaseActivity {

    TextView temperatureText;
    TextView humidityText;
    TextView lightText;
    TextView macText;
    Context context;
    /**
     * Sensor section parsed once in onCreate; its mac is reused when the delete is confirmed.
     */
    JSON6400.Sensor sensorData;
    Dialog loadingDialog;
    ApiClient deviceService;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sc6400_sensor_set);
        context=this;
        loadingDialog = DialogUtils.createLoadingDialog(this, "");
        temperatureText=(TextView)findViewById(R.id.tv_wd);
        humidityText=(TextView)findViewById(R.id.tv_sd);
        lightText=(TextView)findViewById(R.id.tv_gm);
        macText=(TextView)findViewById(R.id.tv_mac);
        Gson gson=new Gson();
        // The stored JSON must contain a sensor section. Without one, json.sensor is null and the
        // setText calls below throw.
        JSON6400 json=gson.fromJson(Control6400.controller.device.JsonData,new TypeToken<JSON6400>() {}.getType());
        sensorData=json.sensor;
        temperatureText.setText(sensorData.value1+"℃");
        humidityText.setText(sensorData.value2+"%");
        lightText.setText(sensorData.value3+"lux");
        // The MAC is shown through Aes.mac rather than as stored.
        macText.setText(Aes.mac(sensorData.mac));
        RelativeLayout delete=(RelativeLayout)findViewById(R.id.delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showConfirmDialog(context,getString(R.string.Do_you_want_to_delete)+" "+getString(R.string.sensor), "", "", "", "", new ConfirmDialog2.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // deviceService is only assigned further down in onCreate, but a confirm
                        // click can only arrive after onCreate has returned, so the client and its
                        // callback exist by then.
                        deviceService.unbindSensor(Aes.APIKEY, Control6400.controller.device.MAC,sensorData.mac);
                        // The loading dialog stays up until one of the reply branches below
                        // cancels it.
                        loadingDialog.show();
                    }

                    @Override
                    public void onCancel() {

                    }
                }, "Yes", "No");
            }
        });
        RelativeLayout set_rule=(RelativeLayout)findViewById(R.id.set_rule);
        set_rule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(sensor_show.this,sensor_rule.class);
                startActivity(intent);
            }
        });
        // The callback is registered before any request can be made, so no reply is missed.
        deviceService=new ApiClient(this);
        deviceService.setCallback(new ApiClient.DeviceCallback() {
            @Override
            public void onResult(Bundle bundle) {
                // Both "message" and "type" are compared without null checks, so every reply
                // bundle must carry both keys.
                String message = bundle.getString("message");
                String type = bundle.getString("type");
                if (type.equals("DeviceUpdate")) {
                    if (message.equals("OK")) {
                        // An "OK" here means the second step of the delete succeeded, so the
                        // screen closes.
                        loadingDialog.cancel();
                        DialogUtils.showMessage(context, "OK");
                        finish();
                    } else {
                        loadingDialog.cancel();
                        DialogUtils.showMessage(context, message);
                    }
                }
                if(type.equals("SensorUnBindSensor"))
                {
                    if (message.equals("OK")) {
                        // Drop the sensor from the stored device data, then push the update to the device
                        Gson gson = new Gson();
                        JSON6400 json = gson.fromJson(Control6400.controller.device.JsonData, new TypeToken<JSON6400>() {
                        }.getType());
                        // Gson leaves null fields out by default, so the re-serialized JSON no
                        // longer has a sensor entry at all.
                        json.sensor=null;
                        Control6400.controller.device.JsonData = gson.toJson(json);
                        // The local database is updated before the server call, so the stored copy
                        // lacks the sensor even if the update below fails.
                        DeviceDatabaseHelper.getInstance(context).updateDevice(Control6400.controller.device);
                        // The loading dialog is still showing from the confirm click and is closed
                        // by the DeviceUpdate reply.
                        deviceService.updateDevice(Aes.APIKEY, Control6400.controller.device.MAC,json.zonename,json.location,"",Control6400.controller.device.MainVersion,Control6400.controller.device.SubVersion);
                    }
                    else
                    {
                        // If the unbind fails, the dialog closes, the server message appears as a
                        // toast, and the device data stays unchanged.
                        loadingDialog.cancel();
                        Toast.makeText(getApplicationContext(), message,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
}
