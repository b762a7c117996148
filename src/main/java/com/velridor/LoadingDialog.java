/*
 * Loading dialog built and shown by the static showLoading, which sets the layout, optional
 * message, cancel behaviour, centring and background dim. On every window focus change, gained or
 * lost, the override looks up spinnerImageView and starts the AnimationDrawable set as its
 * background.
 */
package com.velridor;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

/*
 * 自定义进度对话框
 */

public class LoadingDialog extends Dialog {

    /**
     * theme is the window style resource passed to Dialog.
     */
    public LoadingDialog(Context context, int theme) {
        super(context,theme);
    }

    //建立方法
    public static LoadingDialog showLoading(Context context, CharSequence msg, boolean canCancel, DialogInterface.OnCancelListener listener){
        //创建对话框对象
        LoadingDialog LoadDialog = new LoadingDialog(context, R.style.Custom_Progress);
        // An empty title keeps any title text off the dialog.
        LoadDialog.setTitle("");
        //设置对话框显示的布局及信息内容【id是自定义的】
        LoadDialog.setContentView(R.layout.progress_custom);
        // A null or empty message hides the message view instead of showing blank text.
        if(msg == null || msg.length() == 0){//检验
            LoadDialog.findViewById(R.id.message).setVisibility(View.GONE);
        } else {
            //显示自定义的文本对话框
            TextView txtmsg = LoadDialog.findViewById(R.id.message);
            txtmsg.setText(msg);
        }
        //设置进度对话框是否可以被取消及被取消时的动作
        LoadDialog.setCancelable(canCancel);
        // Runs when the dialog is cancelled, which setCancelable above allows only when canCancel
        // is true.
        LoadDialog.setOnCancelListener(listener);
        //设置进度对话框显示在哪个位置
        LoadDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        //设置进度对话框背景透明度
        WindowManager.LayoutParams wmlp = LoadDialog.getWindow().getAttributes();
        // 0 leaves the background undimmed and 1 darkens it fully, so 0.2 darkens it lightly.
        wmlp.dimAmount=0.2f;//背景透明度
        // Writes back the params object that also carries the CENTER gravity set above, so both
        // changes apply together.
        LoadDialog.getWindow().setAttributes(wmlp);
        //显示进度对话框
        LoadDialog.show();

        // Returned already showing, so the caller keeps it to dismiss it later.
        return LoadDialog;
    }

    //窗体焦点变化时启动加载动画
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        //得到加载样式动画
        //获取ImageView对象，它的背景其实就是一个动画
        ImageView imageView = (ImageView) findViewById(R.id.spinnerImageView);
        //获取背景，即drawable
        AnimationDrawable spinner = (AnimationDrawable) imageView.getBackground();
        //开始动画
        spinner.start();
    }
}
