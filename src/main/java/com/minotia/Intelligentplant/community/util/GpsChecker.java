/*
 * Prompts the user to turn on GPS when the GPS provider is disabled, using a toast and a dialog
 * whose confirm button opens the system location settings.
 */
package com.minotia.Intelligentplant.community.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.Toast;

public class GpsChecker {


    /**
     * Does nothing when GPS is already on. The context is used to build an AlertDialog and to
     * start an activity, so it needs to be an Activity.
     */
    public static void showGpsDialog(final Context context){
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){

            Toast.makeText(context,"请打开GPS",Toast.LENGTH_SHORT).show();
            AlertDialog.Builder builder=new AlertDialog.Builder(context);
            builder.setTitle("GPS");
            builder.setMessage("请打开GPS");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //转到手机设置界面，用户设置GPS
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    context.startActivity(intent); //设置完成后返回到原来的界面
                }
            });
            builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel only closes the dialog and leaves GPS off.
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }
}
