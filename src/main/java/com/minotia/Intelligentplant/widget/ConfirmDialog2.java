/*
 * Confirmation dialog with two titles, three message lines, an input field and confirm and cancel
 * buttons. The constructors inflate a layout, set it as content, bind its views in initViews and
 * give the cancel button a ButtonClickListener. The text setters return this for chaining and hide
 * their view when given an empty string. ButtonClickListener closes the dialog only when the input
 * is hidden or holds non-blank text, then runs its callback.
 */
package com.minotia.Intelligentplant.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;

public class ConfirmDialog2 extends Dialog{
    public LinearLayout confirmBtn;
    public LinearLayout cancelBtn;
    private TextView titleText;//自定义内容文字
    private TextView titleText2;//自定义内容文字
    private EditText input;//自定义输入框
    private TextView msg1Text;//第二项自定义内容文字
    private TextView msg2Text;//第三项自定义内容文字
    private TextView msg3Text;//重要提示文字
    private TextView confirmText;//默认为确定
    private TextView cancelText;//默认为取消
    private View layout;//布局view
    private int flag=0;//0为普通confirm窗口,1表示一阵洗胃弹窗

    /*
     * 构件器
     * context：上下文
     * theme：样式
     * flag：设置的值为0表示普通样式，设置为1表示一阵洗胃专用样式
     * 设置不同值，意义不同
     */
    public ConfirmDialog2(Context context, int theme,int flag) {
        // The Dialog window style is always R.style.dialogTheme here; the theme argument goes only
        // to initViews.
        this(context,R.style.dialogTheme);//默认用样式为R.style.dialogTheme
        // flag is set only after the two-argument constructor has already inflated the layout and
        // bound the views, so a non-zero flag inflates and binds its layout again here before the
        // display mode is picked. Values other than 0 or 1 keep the layout's own visibility.
        this.flag=flag;
        if (flag != 0) {
            layout = LayoutInflater.from(context).inflate(R.layout.alertdialog_confirm_all_title_msg, null);
            setContentView(layout);
            initViews(theme);
            initListener();
        }
        // Only flags 0 and 1 pick a display mode; both hide the input and allow tapping outside to
        // cancel.
        switch (flag){
            case 0:
                showMessageOnly();
                break;
            case 1:
                showMessageOnlyColored();
                break;
        }
    }

    public ConfirmDialog2(Context context, int theme) {
        super(context, theme);

        // Reached before the three-argument constructor assigns flag, so this switch sees the
        // field's initial 0 and inflates alertdialog_confirm_msg2.
        switch (flag) {
            case 0:
            layout = LayoutInflater.from(context).inflate(R.layout.alertdialog_confirm_msg2, null);
                break;

            default:
                layout = LayoutInflater.from(context).inflate(R.layout.alertdialog_confirm_all_title_msg, null);
                break;
        }

        setContentView(layout);
        initViews(theme);
        initListener();
    }
    /**
     * Each lookup searches only the layout inflated last, so after re-inflation the fields point
     * at the views of the new content.
     */
    private void initViews(int theme){
        // 获取自定义Dialog布局中的控件
        titleText = layout.findViewById(R.id.txt_confirmdialog_title);
        titleText2 = layout.findViewById(R.id.txt_confirmdialog_title2);
        input = layout.findViewById(R.id.editgroupname);
        msg1Text =layout.findViewById(R.id.txt_confirmmsg1);
        msg2Text = layout.findViewById(R.id.txt_confirmmsg2);
        msg3Text = layout.findViewById(R.id.txt_confirmmsg3);
        confirmText = layout.findViewById(R.id.alertdialog_tv_confirm);
        cancelText = layout.findViewById(R.id.alertdialog_tv_cancel);
        confirmBtn = layout.findViewById(R.id.alertdialog_btn_confirm);
        cancelBtn = layout.findViewById(R.id.alertdialog_btn_cancel);


    }
    private void initListener(){

        // Both callbacks are empty, so a cancel click has no effect beyond what
        // ButtonClickListener itself does.
        ConfirmCallback confirmCallback = new ConfirmCallback() {
            @Override
            public void onConfirm() {

            }

            @Override
            public void onCancel() {

            }
        };




        //点击取消按钮的监听
        setCancelListener(new ButtonClickListener(confirmCallback));

    }

    public ConfirmDialog2 setConfirmText(String content){
        confirmText.setText(content);
        return this;
    }
    /**
     * 设置只含消息内容的模式
     * 仅含文字信息+确定按钮
     */
    public void showMessageOnly(){
        msg1Text.setVisibility(View.VISIBLE);
        msg2Text.setVisibility(View.VISIBLE);
        msg3Text.setVisibility(View.VISIBLE);
        input.setVisibility(View.GONE);
        setCanceledOnTouchOutside(true);
    }

    /**
     * 设置只含消息内容的模式,并且颜色都用黑色
     * 仅含文字信息+确定按钮
     */
    public void showMessageOnlyColored(){
        msg1Text.setVisibility(View.VISIBLE);
        msg2Text.setVisibility(View.VISIBLE);
        msg3Text.setVisibility(View.VISIBLE);
        // The colour resource comes from the picture library's R class, not the app's.
        msg1Text.setTextColor(getContext().getResources().getColor(
                com.luck.picture.lib.R.color.black));
        msg2Text.setTextColor(getContext().getResources().getColor(
                com.luck.picture.lib.R.color.black));
        msg3Text.setTextColor(getContext().getResources().getColor(
                com.luck.picture.lib.R.color.black));
        input.setVisibility(View.GONE);
        setCanceledOnTouchOutside(true);
    }
    /**
     * 确定键监听器
     *
     * @param listener
     */
    public ConfirmDialog2 setConfirmListener(View.OnClickListener listener) {
        confirmBtn.setOnClickListener(listener);
        return this;
    }

    /**
     * 取消键监听器
     *
     * @param listener
     */
    public ConfirmDialog2 setCancelListener(View.OnClickListener listener) {
        cancelBtn.setOnClickListener(listener);
        return this;
    }
    public ConfirmDialog2 setCancelText(String content){
        cancelText.setText(content);
        return this;
    }

    public ConfirmDialog2 setTitleText(String content){
        // Only an exact empty string hides the view; null goes to setText, and a hidden view is
        // not shown again by a later non-empty call. The other text setters follow the same rule.
        if("".equals(content)){//如果为空字符串，则隐藏该view
            titleText.setVisibility(View.GONE);
        }else{
            titleText.setText(content);
        }
        return this;
    }
    /**
     * Trimmed, so an input of only spaces counts as empty in the click check.
     */
    public String getInputText(){
        return input.getText().toString().trim();
    }
    public ConfirmDialog2 setTitle2Text(String content){
        if("".equals(content)){//如果为空字符串，则隐藏该view
            titleText2.setVisibility(View.GONE);
        }else{
            titleText2.setText(content);
        }
        return this;
    }
    public ConfirmDialog2 setMsg1Text(String content){
        if("".equals(content)){//如果为空字符串，则隐藏该view
            msg1Text.setVisibility(View.GONE);
        }else{
            msg1Text.setText(content);
        }
        return this;
    }
    public ConfirmDialog2 setMsg2Text(String content){
        if("".equals(content)){//如果为空字符串，则隐藏该view
            msg2Text.setVisibility(View.GONE);
        }else{
            msg2Text.setText(content);
        }
        return this;
    }
    public ConfirmDialog2 setMsg3Text(String content){
        if("".equals(content)){//如果为空字符串，则隐藏该view
            msg3Text.setVisibility(View.GONE);
        }else{
            msg3Text.setText(content);
        }
        return this;
    }

    /*
     * 按钮回调接口
     */
    public interface ConfirmCallback{
        void onConfirm();//点击第一个按钮处理事件0
        void onCancel();//点击第二个按钮处理事件1
    }

    /**
     * Inner class so it can read the dialog's input field and dismiss the enclosing dialog.
     */
    public class ButtonClickListener implements View.OnClickListener{
        ConfirmCallback callback;
        public ButtonClickListener(ConfirmCallback callback){
            this.callback=callback;
        }
        @Override
        public final void onClick(View view) {
            // isShown is true only when the input and all its ancestors are visible; input of "  "
            // trims to "" and keeps the dialog open.
            if(input.isShown()){//如果输入框可见，则只有内容不为空时才关闭窗口
                if(!"".equals(getInputText())){
                    ConfirmDialog2.this.dismiss();
                }
            }else{//输入框不可见
                ConfirmDialog2.this.dismiss();
            }
            // The callback runs whether or not the check above dismissed the dialog.
            if(null!=callback){
                // The id is matched against the confirm button; any other view, including the
                // cancel button, takes the default branch.
                switch (view.getId()){
                    case R.id.alertdialog_btn_confirm:{
                        callback.onConfirm();
                        break;
                    }
                    default:{
                        // This dismiss runs even when the input check above kept the dialog open.
                        dismiss();
                        callback.onCancel();
                        break;
                    }
                }
            }
        }
    }
}
