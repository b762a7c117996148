package com.minotia.Intelligentplant.community.util;

import android.app.Dialog;
import android.content.Context;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.utils.DialogUtils;
import com.minotia.Intelligentplant.widget.ConfirmDialog;

/**
 * Stands in for the app's missing dialog helpers of the community screens. The dialogs are built
 * but not shown; callers show and cancel them.
 */
public class DialogUtil {

    public static Dialog createWaitingDialog(Context context, String message) {
        return DialogUtils.createLoadingDialog(context, message);
    }

    /**
     * A one-button dialog with a title and a message (an empty string hides either line); the
     * button closes it.
     */
    public static Dialog createConfirmDialog(Context context, String title, String message) {
        ConfirmDialog dialog = new ConfirmDialog(context, R.style.dialogTheme, 0);
        dialog.setTitleText(title).setSubtitleText("").setFirstMessage(message)
                .setSecondMessage("").setThirdMessage("")
                .setConfirmText(context.getString(android.R.string.ok));
        dialog.setConfirmClickListener(dialog.new ConfirmClickListener(null));
        return dialog;
    }
}
