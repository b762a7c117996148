/*
 * Builds a themed confirmation dialog from an inflated layout that shows either up to three
 * message lines or a single text input, plus a clickable confirm area. The text setters return the
 * dialog so calls can be chained, and an empty string hides the matching view instead of setting
 * its text. ConfirmClickListener links the two modes to a callback: it dismisses the dialog (in
 * input mode only when the trimmed input is non-empty) and then calls onConfirm when the clicked
 * view is the confirm area. Views are looked up once in the constructor, so every setter can be
 * called before show().
 */
package com.minotia.Intelligentplant.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;

public class ConfirmDialog extends Dialog {
    private View contentView;
    private TextView titleText;
    private TextView subtitleText;
    private EditText inputEdit;
    private TextView confirmText;
    private TextView firstMessage;
    private TextView secondMessage;
    private TextView thirdMessage;

    public RelativeLayout confirmLayout;

    public ConfirmDialog(Context context, int theme) {
        super(context, theme);
        // Inflated with no parent, so the root element's layout_ attributes are ignored.
        View contentView = LayoutInflater.from(context).inflate(R.layout.alertdialog_confirm_msg, null);
        this.contentView = contentView;

        setContentView(contentView);

        initViews(theme);
    }

    public ConfirmDialog(Context context, int theme, int mode) {
        this(context, R.style.dialogTheme);

        // Mode 0 shows the three message lines and hides the input, and mode 1 does the reverse;
        // any other value leaves the views as the layout declares them.
        switch (mode) {
            case 0:
                this.showMessageMode();
                break;
            case 1:
                this.showInputMode();
                break;

            default:
                break;
        }
    }

    private void initViews(int theme) {
        titleText = (TextView) contentView.findViewById(R.id.txt_confirmdialog_title);
        subtitleText = (TextView) contentView.findViewById(R.id.txt_confirmdialog_title2);
        inputEdit = (EditText) contentView.findViewById(R.id.editgroupname);
        firstMessage = (TextView) contentView.findViewById(R.id.txt_confirmmsg1);
        secondMessage = (TextView) contentView.findViewById(R.id.txt_confirmmsg2);
        thirdMessage = (TextView) contentView.findViewById(R.id.txt_confirmmsg3);
        confirmText = (TextView) contentView.findViewById(R.id.alertdialog_tv_confirm);
        // Public so callers can reach the confirm area directly; setConfirmClickListener replaces
        // whatever listener it holds.
        confirmLayout = (RelativeLayout) contentView.findViewById(R.id.alertdialog_btn_confirm);
    }

    public ConfirmDialog setConfirmClickListener(View.OnClickListener listener) {
        confirmLayout.setOnClickListener(listener);
        return ConfirmDialog.this;
    }

    public ConfirmDialog setConfirmText(String text) {
        confirmText.setText(text);
        return ConfirmDialog.this;
    }

    public void showMessageMode() {
        firstMessage.setVisibility(View.VISIBLE);
        secondMessage.setVisibility(View.VISIBLE);
        thirdMessage.setVisibility(View.VISIBLE);
        inputEdit.setVisibility(View.GONE);

        // Only message mode turns on cancelling by an outside touch; showInputMode leaves that
        // setting as it was.
        setCanceledOnTouchOutside(true);
    }

    public ConfirmDialog setTitleText(String text) {
        // An empty string hides the title, and a later non-empty call does not make it visible
        // again; null is not equal to the empty string, so it reaches setText.
        if (!"".equals(text))
            titleText.setText(text);
        else {
            titleText.setVisibility(View.GONE);
        }

        return ConfirmDialog.this;
    }

    public void showInputMode() {
        firstMessage.setVisibility(View.GONE);
        secondMessage.setVisibility(View.GONE);
        thirdMessage.setVisibility(View.GONE);
        inputEdit.setVisibility(View.VISIBLE);
    }

    public ConfirmDialog setSubtitleText(String text) {
        if (!"".equals(text))
            subtitleText.setText(text);
        else {
            subtitleText.setVisibility(View.GONE);
        }

        return ConfirmDialog.this;
    }

    public String getInputText() {
        // Trimmed, so input of only spaces reads as empty and will not let the confirm click close
        // an input-mode dialog.
        return inputEdit.getText().toString().trim();
    }

    public ConfirmDialog setFirstMessage(String text) {
        if (!"".equals(text))
            firstMessage.setText(text);
        else {
            firstMessage.setVisibility(View.GONE);
        }

        return ConfirmDialog.this;
    }

    public ConfirmDialog setSecondMessage(String text) {
        if (!"".equals(text))
            secondMessage.setText(text);
        else {
            secondMessage.setVisibility(View.GONE);
        }

        return ConfirmDialog.this;
    }

    public ConfirmDialog setThirdMessage(String text) {
        if (!"".equals(text))
            thirdMessage.setText(text);
        else {
            thirdMessage.setVisibility(View.GONE);
        }

        return ConfirmDialog.this;
    }

    /**
     * Click handler for the confirm area: it applies the dismissal rule of the current mode, then
     * forwards the click to an optional OnConfirmListener.
     */
    public class ConfirmClickListener implements View.OnClickListener {
        ConfirmDialog.OnConfirmListener confirmListener;

        public ConfirmClickListener(ConfirmDialog.OnConfirmListener confirmListener) {
            this.confirmListener = confirmListener;
        }

        public final void onClick(View view) {
            // in input mode the dialog only closes once something was entered
            if (ConfirmDialog.this.inputEdit.isShown()) {
                if (!"".equals(ConfirmDialog.this.getInputText())) {
                    ConfirmDialog.this.dismiss();
                }
            } else {
                ConfirmDialog.this.dismiss();
            }

            // onConfirm runs even when empty input kept the dialog open, so the listener sees
            // every confirm press; with a null listener only the dismissal happens.
            if (confirmListener != null)
                switch (view.getId()) {
                    case R.id.alertdialog_btn_confirm:
                        confirmListener.onConfirm();
                        break;
                    // Any other view id only dismisses; dismissing a dialog that is already closed
                    // does nothing.
                    default:
                        ConfirmDialog.this.dismiss();
                }
        }
    }

    /**
     * Callback for a confirm press, called from ConfirmClickListener after the dismissal check.
     */
    public static abstract interface OnConfirmListener {
        public abstract void onConfirm();
    }
}
