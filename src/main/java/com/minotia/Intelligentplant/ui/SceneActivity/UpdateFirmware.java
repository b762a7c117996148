/*
 * Runs a firmware update over Bluetooth LE for one device, found by the MAC passed in the intent,
 * and shows its progress. A click on the continue button sets isUpdating and either starts OAD on
 * the existing connection or cycles the Bluetooth adapter and reconnects after a delay. From then
 * on the controller's text messages drive each step in the callback: a plain connect starts OAD,
 * an OAD connect sends the named file, "OAD jd:" messages update the percentage, and end, error or
 * no-support messages reset the button. uiHandler switches the screen into its updating state and
 * also carries the delayed reconnects, which onDestroy clears along with the service binding.
 */
package com.minotia.Intelligentplant.ui.SceneActivity;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.minotia.Intelligentplant.ble.BleDeviceController;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.database.DeviceDatabaseHelper;
import com.minotia.Intelligentplant.domain.device;
import com.minotia.Intelligentplant.service.BluetoothLeService;
import com.minotia.Intelligentplant.utils.DialogUtils;

public class UpdateFirmware extends BaseActivity  {


    /**
     * Device to reconnect to after each adapter restart; every connect call in this class passes
     * it as the lookup returned it.
     */
    private device targetDevice;

    private BleDeviceController firmwareUpdater;
    private ServiceConnection serviceConnection;
    private boolean isBound = false;
    private TextView progressText;
    private TextView continueButton;
    /**
     * Loading dialog shown on each button press and cancelled by the first progress message, by
     * the handler's switch to the updating screen, or by any failure or end message.
     */
    private MaterialDialog progressDialog;
    private DialogUtils dialogUtils = new DialogUtils();
    /**
     * True from the button press until a failure, no-support or end message. While it is false,
     * "connect OK" and "OAD connect OK" are ignored, so a connection the button did not start
     * never begins an update.
     */
    private boolean isUpdating = false;
    /**
     * Taken from the "filename" extra; it is shown on screen and passed to startOadUpdate once the
     * OAD connection reports OK.
     */
    private String fileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lock_updatefirmware);
        initViews();


        // This runs after initViews has attached the listener and the callback. That is still in
        // time, because targetDevice is first read in a click or in a delayed runnable, and
        // neither can run before onCreate returns.
        targetDevice = DeviceDatabaseHelper.getInstance(this).getDeviceByMac(getIntent().getStringExtra("mac"));
    }




    public void initViews(){

        firmwareUpdater = new BleDeviceController(this);

        TextView FileName = (TextView)findViewById(R.id.FileName) ;
        TextView Describe = (TextView)findViewById(R.id.Describe) ;
        progressText = (TextView) findViewById(R.id.jd);
        continueButton = (TextView) findViewById(R.id.tv_continue);
        // The listener is attached before progressDialog is created further down. A click can only
        // arrive after onCreate returns, and by then the dialog exists.
        continueButton.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                isUpdating =true;
                progressDialog.show();
                // Only a live connection with no OAD already running starts OAD directly. Every
                // other state goes through an adapter off-and-on cycle followed by a fresh
                // connect.
                if(firmwareUpdater.connected){
                    if(!firmwareUpdater.oadRunning) {
                        firmwareUpdater.startOad();
                    }else {
                        // Both adapter calls must return true before the reconnect is scheduled. A
                        // false from either one cancels the dialog and asks the user to turn
                        // Bluetooth on, and no reconnect is left pending.
                        if(firmwareUpdater.bleService.disableAdapter()){
                            if(firmwareUpdater.bleService.restartAdapter()) {
                                // connect runs 5000 ms after the restart request. Posted runnables
                                // go straight to run(), not to handleMessage, so this does not
                                // switch the screen.
                                uiHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        firmwareUpdater.connect(targetDevice);
                                        Log.i("Start","true");
                                    }
                                }, 5000);
                            }else {
                                progressDialog.cancel();

                                Snackbar.make(continueButton,"Bluetooth open error, please open Bluetooth",Snackbar.LENGTH_LONG)
                                        .setAction("Action",null).show();
                            }

                        }else {
                            progressDialog.cancel();

                            Snackbar.make(continueButton,"Bluetooth open error, please open Bluetooth",Snackbar.LENGTH_LONG)
                                    .setAction("Action",null).show();
                        }
                    }
                }else {
                    if(firmwareUpdater.bleService.disableAdapter()){
                        if(firmwareUpdater.bleService.restartAdapter()) {
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    firmwareUpdater.connect(targetDevice);
                                    Log.i("Start","true");
                                }
                            }, 5000);
                        }else {
                            progressDialog.cancel();

                            Snackbar.make(continueButton,"Bluetooth open error, please open Bluetooth",Snackbar.LENGTH_LONG)
                                    .setAction("Action",null).show();
                        }

                    }else {
                        progressDialog.cancel();

                        Snackbar.make(continueButton,"Bluetooth open error, please open Bluetooth",Snackbar.LENGTH_LONG).setAction("Action",null)
                                .show();
                    }
                }


            }
        });

        fileName = getIntent().getStringExtra("filename");

        FileName.setText(fileName);
        Describe.setText(getIntent().getStringExtra("Describe"));

        progressDialog = DialogUtils.createLoadingDialog(this, getString(R.string.firmware_update));
        firmwareUpdater.setCallback( new BleDeviceController.MessageCallback() {

            @Override
            public void onMessage(String message) {
                // progress messages look like "OAD jd:<percent>", where -1 signals a failure
                try {
                    // For "OAD jd:42", parts is ["OAD", "jd:42"], keyValue is ["jd", "42"] and the
                    // text becomes "42%". A message with too few pieces, such as "OAD" alone,
                    // throws an index exception that the empty catch swallows, and the literal
                    // checks below still run.
                    String[] parts = message.split(" ");
                    if(parts[0].equals("OAD")) {
                        String[] keyValue = parts[1].split(":");
                        if(keyValue[0].equals("jd")){
                            progressDialog.cancel();
                            // The value is compared as text, so "-1" is the only failure value;
                            // any other value, numeric or not, is shown followed by a percent
                            // sign.
                            if(!keyValue[1].equals("-1")) {
                                progressText.setText(keyValue[1] + "%");
                            }else {
                                isUpdating = false;
                                Snackbar.make(continueButton,"error",Snackbar.LENGTH_LONG).setAction("Action",null).show();
                                continueButton.setText("Start Update");

                                ColorStateList csl= getResources().getColorStateList(R.drawable.text_touch_bg_yellow);
                                continueButton.setTextColor(csl);
                                continueButton.setEnabled(true);
                            }
                        }
                    }

                }catch (Exception e){

                }
                // Each check below compares the whole message and stands alone rather than in an
                // else chain. The literals all differ, so one message matches at most one of them.
                if(message.equals("OAD connect OK")&&isUpdating){

                    // The empty message makes uiHandler switch the screen to 0% with the button
                    // disabled, ahead of the progress or "OAD no support" that sending fileName brings.
                    uiHandler.sendEmptyMessage(0);
                    firmwareUpdater.startOadUpdate(fileName);
                }

                // A connect that completes while an update is wanted starts OAD. isUpdating stays
                // true after "OAD OK", so if the reconnect scheduled there reports "connect OK",
                // it comes back through this step.
                if(message.equals("connect OK") &&isUpdating){

                    firmwareUpdater.startOad();
                }
                // Resets the button as a failure does, and also disconnects and leaves the message
                // itself in progressText.
                if(message.equals("OAD no support")) {
                    progressDialog.cancel();

                    Snackbar.make(continueButton,message,Snackbar.LENGTH_LONG).setAction("Action",null).show();
                    continueButton.setText("Start Update");
                    isUpdating = false;
                    ColorStateList csl=(ColorStateList)getResources().getColorStateList(R.drawable.text_touch_bg_yellow);
                    continueButton.setTextColor(csl);
                    continueButton.setEnabled(true);
                    firmwareUpdater.disconnect();
                    progressText.setText(message);
                }
                // isUpdating is cleared before the adapter cycle, so no later "connect OK" starts
                // OAD again. The success dialog appears only when both adapter calls return true,
                // and its OK button finishes the activity.
                if(message.equals("OAD END")) {
                    progressDialog.cancel();
                    isUpdating = false;
                    if(firmwareUpdater.bleService.disableAdapter()){
                        if(firmwareUpdater.bleService.restartAdapter()) {
                            isUpdating = false;
                            progressText.setVisibility(View.GONE);
                            continueButton.setText("Start Update");
                            ColorStateList csl= getResources().getColorStateList(R.drawable.text_touch_bg_yellow);
                            continueButton.setTextColor(csl);
                            continueButton.setEnabled(true);
                            firmwareUpdater.bleService.disconnect();

                            new MaterialDialog.Builder(UpdateFirmware.this)
                                    .title(R.string.firmware_update)
                                    .content(R.string.Update_successful)
                                    .positiveText(R.string.ok)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            finish();
                                        }
                                    })
                                    .build()
                                    .show();
                        }else {
                            progressDialog.cancel();
                            Snackbar.make(continueButton,"Bluetooth open error, please open Bluetooth",Snackbar.LENGTH_LONG).setAction("Action",null)

                                    .show();
                        }

                    }else {
                        progressDialog.cancel();

                        Snackbar.make(continueButton,"Bluetooth open error, please open Bluetooth",Snackbar.LENGTH_LONG).setAction("Action",null)
                                .show();
                    }



                }
                // "OAD NOEND" and "OAD error" are handled the same way: cancel the dialog, clear
                // isUpdating, show "error" and re-enable the yellow button for a retry.
                if(message.equals("OAD NOEND")) {
                    progressDialog.cancel();
                    isUpdating = false;
                    progressText.setText("error");
                    Snackbar.make(continueButton,"error",Snackbar.LENGTH_LONG).setAction("Action",null)
                            .show();
                    continueButton.setText("Start Update");
                    ColorStateList csl= getResources().getColorStateList(R.drawable.text_touch_bg_yellow);
                    continueButton.setTextColor(csl);
                    continueButton.setEnabled(true);
                }
                if(message.equals("OAD error")) {
                    progressDialog.cancel();
                    isUpdating = false;
                    progressText.setText("error");
                    Snackbar.make(continueButton,"error",Snackbar.LENGTH_LONG).setAction("Action",null)
                            .show();
                    continueButton.setText("Start Update");
                    ColorStateList csl= getResources().getColorStateList(R.drawable.text_touch_bg_yellow);
                    continueButton.setTextColor(csl);
                    continueButton.setEnabled(true);
                }

                // isUpdating is not cleared here, so the connection made 4000 ms after the adapter
                // cycle goes back through the "connect OK" and "OAD connect OK" steps. The service
                // restart runs whatever the adapter calls return.
                if(message.equals("OAD OK")){

                    firmwareUpdater.bleService.restart();
                    if(firmwareUpdater.bleService.disableAdapter()){
                        if(firmwareUpdater.bleService.restartAdapter()) {
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    firmwareUpdater.connect(targetDevice);
                                    Log.i("Start","true");
                                }
                            }, 4000);
                        }else {
                            progressDialog.cancel();

                            Snackbar.make(continueButton,"Bluetooth open error, please open Bluetooth",Snackbar.LENGTH_LONG)
                                    .setAction("Action",null).show();
                        }

                    }else {
                        progressDialog.cancel();

                        Snackbar.make(continueButton,"Bluetooth open error, please open Bluetooth",Snackbar.LENGTH_LONG)
                                .setAction("Action",null).show();
                    }
                }
            }
        } );


        // bindBleService's BIND_AUTO_CREATE creates the service if it is not running. isBound records whether the
        // bind succeeded so that onDestroy unbinds only in that case.
        isBound = firmwareUpdater.bindBleService();
    }




    /**
     * Ignores msg.what: any message it receives cancels the dialog and puts the screen into its
     * updating state, with 0% and a gray, disabled button. Runnables posted with postDelayed are
     * run directly and never reach handleMessage. It is built with the no-argument constructor, so
     * it uses the looper of the thread that creates the activity.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressDialog.cancel();
            progressText.setText("0%");
            continueButton.setText("Updating...");
            continueButton.setTextColor(getResources().getColor(R.color.gray_normal));
            continueButton.setEnabled(false);
        }
    };



    @Override
    public void onDestroy(){
        super.onDestroy();
        // Passing null removes every pending message and delayed connect runnable, so no reconnect
        // fires after the activity is gone.
        uiHandler.removeCallbacksAndMessages(null);
        if(isBound){
            firmwareUpdater.unbindBleService();
        }
    }

}
