/*
 * Registers an account by email in two steps: the user asks for a verification code, then submits
 * the email, the code and a password typed twice. Asking for a code sends the request through
 * MySetHttpUtil and locks the code button for 60 seconds with a countdown. A submit that passes
 * the local checks is handed to MySetHttpUtil.doRegister while a waiting dialog shows. The reply
 * comes back as a RegisterSuccess event through EventBus, which the activity subscribes to in
 * onCreate, and a zero result code opens the Login screen.
 */
package com.minotia.Intelligentplant.community.set.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.set.bean.RegisterSuccess;
import com.minotia.Intelligentplant.community.set.http.MySetHttpUtil;
import com.minotia.Intelligentplant.community.util.DialogUtil;
import com.minotia.Intelligentplant.community.view.MyAcitonBar;
import com.minotia.Intelligentplant.ui.Login;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class Register extends BaseActivity implements View.OnClickListener{
	
/**
 * Shown when a registration request is sent and dismissed only by the RegisterSuccess handler.
 */
private Dialog progressDialog;
	
	private MyAcitonBar actionBar; 
    private TextView backText;
    
    private EditText emailInput;
    private EditText passwordInput;
    private EditText passwordAgainInput;
    private EditText verificationInput;
    
    private Button validationButton;
    private Button validationCodeButton;
    /**
     * A new countdown is created on each code request; it is kept in a field so onDestroy can
     * cancel it.
     */
    private CountDownTimer timer;
    
    /**
     * Trimmed copies of the inputs, overwritten on every click that reads them.
     */
    String email;
    String password;
    String passwordAgain;
    String verificationCode;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before any request can be sent, so the RegisterSuccess handler below receives
		// the reply.
		EventBus.getDefault().register(this);
		setContentView(R.layout.register);
		initViews();
	}
	
	private void initViews() {
		progressDialog = DialogUtil.createWaitingDialog(this, getString(R.string.request_service));
	
		actionBar = (MyAcitonBar) findViewById(R.id.lin_myActionBar);
		actionBar.setTitle(getString(R.string.Register));

		backText = (TextView) findViewById(R.id.tv_back);
		
		emailInput = (EditText) findViewById(R.id.et_email);
		passwordInput = (EditText) findViewById(R.id.et_passWord);
		passwordAgainInput = (EditText) findViewById(R.id.et_passWord_again);
		verificationInput = (EditText) findViewById(R.id.et_verification);
		
		validationButton = (Button) findViewById(R.id.btn_validation);
		validationButton.setOnClickListener(this);

		validationCodeButton = (Button) findViewById(R.id.btn_validationCode);
		validationCodeButton.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_validationCode:
			email = emailInput.getText().toString().trim();
			if (TextUtils.isEmpty(email)) {
				showToastMessage("The emial cannot be empty");
			} else {
				// The request is sent first, then the button is made unclickable; it accepts
				// presses again only after onFinish restores it 60 seconds later.
				MySetHttpUtil.getVerificationCode(this, email);
				validationCodeButton.setClickable(false);
				validationCodeButton.setBackgroundResource(R.drawable.button_shape2);
				timer = new CountDownTimer(60000, 1000) {
					
					@Override
					public void onTick(long millisUntilFinished) {
						// Whole seconds left, truncated by integer division: at 42500 ms the label
						// starts with 42, followed by the seconds string.
						validationCodeButton.setText(millisUntilFinished/1000+getBaseContext().getResources().getString(R.string.seconds));
					}
					
					@Override
					public void onFinish() {
						validationCodeButton.setClickable(true);
						validationCodeButton.setBackgroundResource(R.drawable.button_shape);
						validationCodeButton.setText(getBaseContext().getResources().getString(R.string.sendAgain));
					}
				};
				
				timer.start();
			}
			break;
		case R.id.btn_validation:
			email = emailInput.getText().toString().trim();
			password =passwordInput.getText().toString().trim();
			passwordAgain = passwordAgainInput.getText().toString().trim();
			verificationCode = verificationInput.getText().toString().trim();
			
			// Checks run in this order, and the first failure shows its message and stops. Values
			// are trimmed, so passwords that differ only in outer spaces count as a match.
			if(TextUtils.isEmpty(email)){
				showToastMessage(getString(R.string.emial_cannot_empty));
			}else if(TextUtils.isEmpty(verificationCode)){
				showToastMessage(getString(R.string.verification_cannot_be_empty));
			}else if (TextUtils.isEmpty(password)) {
				showToastMessage(getString(R.string.password_cannot_be_empty));
			}else if(TextUtils.isEmpty(passwordAgain)){
				showToastMessage(getString(R.string.enter_password_again));
			}else if (!password.equals(passwordAgain)) {
				showToastMessage(getString(R.string.passwords_not_match));
			}else {
				// The dialog stays up until the RegisterSuccess event arrives.
				MySetHttpUtil.doRegister(getBaseContext(), email, password, verificationCode);
				progressDialog.show();
			}
			break;
		case R.id.tv_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Subscribe
	public void onEventMainThread(RegisterSuccess success) {
		progressDialog.dismiss();
		if (success.getResultCode() == 0){
			showToastMessage(getString(R.string.success));
			startActivity(new Intent(this, Login.class));
		} else {
			showToastMessage(getString(R.string.failed));
		}
	}

	@Override
	protected void onDestroy() {
		// The timer is null if no code was ever requested; cancelling stops further ticks from
		// writing to the button after the screen is gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

}
