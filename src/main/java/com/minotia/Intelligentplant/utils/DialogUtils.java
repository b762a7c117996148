package com.minotia.Intelligentplant.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.RainRobot.RainRobotPlus.R;
import com.afollestad.materialdialogs.MaterialDialog;
import com.minotia.Intelligentplant.domain.Aes;
import com.minotia.Intelligentplant.widget.ConfirmDialog;
import com.minotia.Intelligentplant.widget.ConfirmDialog2;

/**
 * Stands in for the app's missing dialog and navigation helpers of the device screens: loading
 * dialogs, toasts, the one- and two-button confirm dialogs built on widget.ConfirmDialog and
 * widget.ConfirmDialog2, opening activities, and a few small conversions.
 */
public class DialogUtils {

    /**
     * An indeterminate progress dialog with the message, built but not shown; callers show and
     * cancel it around their requests.
     */
    public static MaterialDialog createLoadingDialog(Context context, String message) {
        return new MaterialDialog.Builder(context)
                .content(message)
                .progress(true, 0)
                .build();
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a one-button dialog: title, subtitle and three message lines (an empty string hides
     * its line) and a confirm button with the given text. Confirming closes it and calls the
     * listener.
     */
    public static ConfirmDialog showConfirmDialog(Context context, String title, String subtitle,
                                                  String message1, String message2, String message3,
                                                  ConfirmDialog.OnConfirmListener listener, String confirmText) {
        ConfirmDialog dialog = new ConfirmDialog(context, R.style.dialogTheme, 0);
        dialog.setTitleText(title).setSubtitleText(subtitle).setFirstMessage(message1)
                .setSecondMessage(message2).setThirdMessage(message3).setConfirmText(confirmText);
        dialog.setConfirmClickListener(dialog.new ConfirmClickListener(listener));
        dialog.show();
        return dialog;
    }

    /**
     * Shows a two-button dialog with the same five text lines. Either button closes it; confirm
     * calls onConfirm and cancel calls onCancel.
     */
    public static ConfirmDialog2 showConfirmDialog(Context context, String title, String title2,
                                                   String message1, String message2, String message3,
                                                   ConfirmDialog2.ConfirmCallback callback,
                                                   String confirmText, String cancelText) {
        ConfirmDialog2 dialog = new ConfirmDialog2(context, R.style.dialogTheme, 0);
        dialog.setTitleText(title).setTitle2Text(title2).setMsg1Text(message1)
                .setMsg2Text(message2).setMsg3Text(message3)
                .setConfirmText(confirmText).setCancelText(cancelText);
        dialog.setConfirmListener(dialog.new ButtonClickListener(callback));
        dialog.setCancelListener(dialog.new ButtonClickListener(callback));
        dialog.show();
        return dialog;
    }

    public static void openActivity(Context context, Class<?> activityClass) {
        openActivity(context, activityClass, new Intent());
    }

    /**
     * Starts activityClass with the extras already put into intent.
     */
    public static void openActivity(Context context, Class<?> activityClass, Intent intent) {
        intent.setClass(context, activityClass);
        context.startActivity(intent);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static Drawable toDrawable(Bitmap bitmap) {
        return new BitmapDrawable(bitmap);
    }

    public static int dpToPx(Context context, int dp) {
        return Aes.dip2px(context, dp);
    }
}
