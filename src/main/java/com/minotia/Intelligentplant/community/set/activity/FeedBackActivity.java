/*
 * Sends a feedback message with contact details to the server through MyMasterHttp, using the
 * shared Aes.APIKEY. The submit button fires the request and shows a loading dialog. The listener
 * reacts only to replies whose type is "feedbackadd": it closes the dialog and either confirms and
 * finishes the activity or shows the server's message.
 */
package com.minotia.Intelligentplant.community.set.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.community.MasterHttp.MyMasterHttp;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.domain.Aes;
import com.minotia.Intelligentplant.utils.DialogUtils;

public class FeedBackActivity extends BaseActivity {
    EditText messageInput;
    EditText contactsInput;
    Button submitButton;
    MyMasterHttp http;
    Dialog progressDialog;
    /**
     * Holds the activity so the anonymous callback can pass it to DialogUtils.
     */
    Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_back_activity);
        initViews();
    }

    public void initViews() {
        progressDialog = DialogUtils.createLoadingDialog(FeedBackActivity.this,"Waiting...");
        context=this;
        http = new MyMasterHttp(this);
        http.setOnMasterHttpCallBackListener(new MyMasterHttp.MasterHttpCallBackListener() {
            @Override
            public void callBack(Bundle data) {
                String message = data.getString("message");
                // Replies of other types are ignored and leave the loading dialog as it is.
                if(data.getString("type").equals("feedbackadd")){
                    progressDialog.cancel();
                    if(message.equals("Success")){
                        DialogUtils.showMessage(context,"OK");
                        // On success the screen closes straight after the confirmation call.
                        finish();
                    }else{
                        DialogUtils.showMessage(context,message);
                    }
                }
            }
        });
        messageInput=(EditText) findViewById(R.id.Message);
        contactsInput=(EditText) findViewById(R.id.Contacts);
        submitButton=(Button)findViewById(R.id.add);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends only when both fields are non-blank after trimming; otherwise the click
                // does nothing. The message is sent untrimmed and the contact trimmed.
                if(messageInput.getText().toString().trim().equals("")){
                }else if(contactsInput.getText().toString().trim().equals("")){
                }else {
                    http.feedbackadd(Aes.APIKEY, messageInput.getText().toString(), contactsInput.getText().toString().trim());
                    progressDialog.show();
                }
            }
        });
    }
}
