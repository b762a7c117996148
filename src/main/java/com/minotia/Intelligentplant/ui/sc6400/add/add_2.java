/*
 * Second step of adding a device: shows the device picked by the "select" index from the
 * serialized "DeviceList" extra. The name and picture rows open ChangeDeviceNameActivity and
 * ChangeDeviceImageActivity. Those screens pass their results back through the "device"/"name" and
 * "lsimage"/SN preferences, which onResume reads. The ApiClient callback handles "DeviceAdd" and
 * "getDeviceAll" results. A successful add fetches all devices, and a successful fetch closes this
 * screen and device_list and opens add_update. API key errors clear local login data and go to
 * Login.
 */
package com.minotia.Intelligentplant.ui.sc6400.add;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minotia.Intelligentplant.ble.ApiClient;
import com.minotia.Intelligentplant.database.DeviceDatabaseHelper;
import com.minotia.Intelligentplant.domain.Aes;
import com.minotia.Intelligentplant.domain.device;
import com.minotia.Intelligentplant.ui.Login;
import com.minotia.Intelligentplant.ui.add.add_update;
import com.minotia.Intelligentplant.ui.add.device_list;
import com.minotia.Intelligentplant.utils.DialogUtils;
import com.minotia.Intelligentplant.view.CircleImageView;
import com.minotia.Intelligentplant.widget.ConfirmDialog;
import com.minotia.Intelligentplant.widget.TitleView;
import com.yalantis.ucrop.R;

import java.util.ArrayList;

public class add_2 extends Activity {
    TextView snText;
    TextView zoneNameText;
    TextView apiKeyText;
    TextView macText;
    TextView deviceTypeText;
    TextView dlText;
    TextView rssiText;
    TextView versionText;
    CircleImageView zonePhoto;
    LinearLayout zoneNameLayout;
    LinearLayout zonePictureLayout;
    /**
     * The selected entry. Its SN keys the "lsimage" and "image" preference entries.
     */
    device device;
    ApiClient client;
    private TitleView titleView;
    int selectedIndex = 0;
    Dialog loadingDialog;
    /**
     * The caller must supply "DeviceList" and an in-range "select" index, or device cannot be set
     * in onCreate.
     */
    private ArrayList<device> deviceList = null;
    /**
     * Refreshed in onResume from "lsimage"; it stays empty until a crop has been saved.
     */
    String imagePath = "";

    private ConfirmDialog.OnConfirmListener addDialogCallback = new ConfirmDialog.OnConfirmListener() {
        @Override
        public void onConfirm() {

        }
    };
    private void initTitleBar() {
        titleView = (TitleView) findViewById(R.id.title);
        titleView.setBackButton(com.RainRobot.RainRobotPlus.R.drawable.title_back);
        titleView.setBackClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setTitleName("Step2");
        titleView.setMenuText("Add");
        titleView.setMenuClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores "," plus the path under SN, so the path lands in the second
                // comma-separated field that ChangeDeviceImageActivity.loadSavedImage reads. For
                // example, "/x/imgA.png" is stored as ",/x/imgA.png".
                if (!imagePath.equals("")) {
                    BitmapFactory.decodeFile(imagePath);
                    getSharedPreferences("image", MODE_PRIVATE).edit().putString(device.SN, ("," + imagePath)).commit();
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                        }
                    }.start();
                }
                // Shown whether or not a picture was chosen; the ApiClient callback cancels it.
                loadingDialog.show();

            }
        });
    }

    /**
     * The API key shows only its first 12 characters, so Aes.APIKEY must be at least that long.
     * The version reads as main.sub; for 2 and 5, that is "2.5".
     */
    public void bindDeviceInfo() {
        snText.setText(device.SN);
        apiKeyText.setText(Aes.APIKEY.substring(0, 12) + "...");
        macText.setText(device.MAC);
        deviceTypeText.setText(device.DeviceType);
        rssiText.setText(device.Rssi);
        versionText.setText(device.MainVersion + "." + device.SubVersion);
    }

    /**
     * Closes the earlier device_list screen through its static instance. Any exception, such as a
     * missing instance, is ignored, so this screen still finishes.
     */
    public void finishAndBack() {
        try {
            device_list.instance.finish();
        } catch (Exception e) {
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.RainRobot.RainRobotPlus.R.layout.sc6400_add_2);
        // Clears the shared name, so onResume only shows a name saved by ChangeDeviceNameActivity
        // during this session.
        getSharedPreferences("device", MODE_PRIVATE).edit().putString("name", "").commit();
        loadingDialog = DialogUtils.createLoadingDialog(this, "");
        snText = (TextView) findViewById(com.RainRobot.RainRobotPlus.R.id.SN);
        zoneNameText = (TextView) findViewById(com.RainRobot.RainRobotPlus.R.id.ZoneName);
        apiKeyText = (TextView) findViewById(com.RainRobot.RainRobotPlus.R.id.APIKEY);
        macText = (TextView) findViewById(com.RainRobot.RainRobotPlus.R.id.MAC);
        deviceTypeText = (TextView) findViewById(com.RainRobot.RainRobotPlus.R.id.DeviceType);
        dlText = (TextView) findViewById(com.RainRobot.RainRobotPlus.R.id.dl);
        rssiText = (TextView) findViewById(com.RainRobot.RainRobotPlus.R.id.RSSI);
        versionText = (TextView) findViewById(com.RainRobot.RainRobotPlus.R.id.Version);
        zonePhoto = (CircleImageView) findViewById(com.RainRobot.RainRobotPlus.R.id.zonephoto);

        client = new ApiClient(this);
        deviceList = (ArrayList<device>) getIntent().getSerializableExtra("DeviceList");
        selectedIndex = getIntent().getIntExtra("select", 0);
        device = deviceList.get(selectedIndex);
        // Each result arrives as a Bundle whose "type" names the request and whose "message" is
        // "OK" on success.
        client.setCallback(new ApiClient.DeviceCallback() {
            @Override
            public void onResult(Bundle data) {
                String message = data.getString("message");
                String type = data.getString("type");
                if (type.equals("DeviceAdd")) {
                    if (message.equals("OK")) {
                        try {
                            // Removes spaces from the transfer key before decrypting. A failed
                            // decrypt is ignored and leaves TransKey unchanged; the device list is
                            // fetched either way.
                            device.TransKey = Aes.decrypt16(Aes.TRANSKEY.replace(" ", ""), data.getString("TransKey"));
                        } catch (Exception e) {
                        }
                        client.getAllDevices(Aes.APIKEY);
                    } else {
                        loadingDialog.cancel();
                        DialogUtils.showConfirmDialog(add_2.this, "",
                                "", getString(com.RainRobot.RainRobotPlus.R.string.setup_lock_add_lock_name_Dialog_Error1), "", "", addDialogCallback, getString(com.RainRobot.RainRobotPlus.R.string.ok));
                    }
                }
                if (type.equals("getDeviceAll")) {
                    loadingDialog.cancel();
                    if (message.equals("OK")) {
                        // Skips navigation if the activity was destroyed before the result
                        // arrived.
                        if (!add_2.this.isDestroyed()) {
                            // Finishing first does not stop the launches below, which still run
                            // from this context.
                            finishAndBack();
                            DialogUtils.showMessage(add_2.this, "OK");
                            DialogUtils.openActivity(add_2.this, add_update.class);
                        }
                    } else {
                        // Both key errors log the user out: the login flag is reset, locally
                        // stored devices are deleted, the GPS preferences are cleared and the
                        // account message flag is reset. The Login screen then opens. The toast
                        // below shows for every non-OK message, these two included.
                        if (message.equals("APIKeyError") || message.equals("APIKeyExpired")) {
                            getSharedPreferences("shared", MODE_PRIVATE).edit().putBoolean("islog", false).commit();
                            DeviceDatabaseHelper.getInstance(add_2.this).deleteAllDevices();
                            getSharedPreferences("GPS", MODE_PRIVATE).edit().clear().commit();
                            getSharedPreferences("account", MODE_PRIVATE).edit().putBoolean("message", false).commit();
                            Intent i = new Intent(add_2.this, Login.class);
                            startActivity(i);
                            finish();
                        }
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
        zoneNameLayout = (LinearLayout) findViewById(com.RainRobot.RainRobotPlus.R.id.ZoneName_LV);
        zoneNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.putExtra("lockName", zoneNameText.getText().toString());
                DialogUtils.openActivity(add_2.this, ChangeDeviceNameActivity.class, i);
            }
        });
        zonePictureLayout = (LinearLayout) findViewById(com.RainRobot.RainRobotPlus.R.id.ZonePicture_LV);
        zonePictureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                // The SN text view holds device.SN, because bindDeviceInfo runs before any click
                // can happen.
                i.putExtra("sn", snText.getText().toString());
                DialogUtils.openActivity(add_2.this, ChangeDeviceImageActivity.class, i);
            }
        });
        bindDeviceInfo();
        initTitleBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears this device's temporary picture and the shared name, so the next add flow starts
        // with neither.
        getSharedPreferences("lsimage", MODE_PRIVATE).edit().putString(device.SN, "").commit();
        getSharedPreferences("device", MODE_PRIVATE).edit().putString("name", "").commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        String temp = getSharedPreferences("device", MODE_PRIVATE).getString("name", "");
        if (!temp.equals("")) {
            zoneNameText.setText(temp);
        }
        // This path is the one the Add menu stores under "image".
        imagePath = this.getSharedPreferences("lsimage", MODE_PRIVATE).getString(device.SN, "");
        if (!imagePath.equals("")) {
            Bitmap headBitmap = BitmapFactory.decodeFile(imagePath);
            zonePhoto.setImageBitmap(headBitmap);
        }
    }
}
