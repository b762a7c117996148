/*
 * Changes the logged-in user's password. The email and API_KEY come from the first row of the
 * local login database, read once in initViews. The action bar's check icon calls submit, which
 * needs both fields non-empty before it calls MySetHttpUtil.toUpdateUserInfo and shows a waiting
 * dialog. The reply arrives as a JsonUpdateUserInfo event: 0 sends the user to Login, 2 reports a
 * wrong old password, and any other code reports a failure. Two eye toggles switch each field
 * between masked and plain text.
 */
package com.minotia.Intelligentplant.community.set.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.set.cache.LoginDbHelper;
import com.minotia.Intelligentplant.community.set.http.MySetHttpUtil;
import com.minotia.Intelligentplant.community.util.DialogUtil;
import com.minotia.Intelligentplant.community.view.MyAcitonBar;
import com.minotia.Intelligentplant.ui.Login;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UpdateUserPassword extends BaseActivity implements View.OnClickListener{
	
	private Dialog progressDialog;
	private ProgressBar loadingBar;
	
	private LinearLayout showPasswordLayout;
	private LinearLayout showNewPasswordLayout;
	
	private EditText passwordInput;
	private ImageView showPasswordIcon;
	private EditText newPasswordInput;
	private ImageView showNewPasswordIcon;

	private MyAcitonBar actionBar;

	/**
	 * Filled once in initViews; row 0 supplies both the email and the API key used in submit.
	 */
	private List<Map<String, String>> userInfo = new ArrayList<Map<String,String>>();
	private String email = "";
	
	/**
	 * Whether each field currently shows plain text; flipped by onClick.
	 */
	private boolean passwordVisible = false;
	private boolean newPasswordVisible = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before any request can be sent, so the reply event reaches the handler below.
		EventBus.getDefault().register(this);
		setContentView(R.layout.update_user_password);
		
		initViews();
	}
	
	private void initViews() {
		progressDialog = DialogUtil.createWaitingDialog(this, getString(R.string.request_service));
		
		actionBar= (MyAcitonBar) findViewById(R.id.lin_myActionBar);
		actionBar.setTitle(getString(R.string.change_password));
		actionBar.setIv1Visibility(true);
		actionBar.setIv1Resurce(R.mipmap.iv_yes_white);
		actionBar.setIv1ClickListner(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		
		// At least one stored user is expected; get(0) is read here and again in submit.
		userInfo = LoginDbHelper.loadUsers(this);
		email = userInfo.get(0).get("Email");
		
		loadingBar = (ProgressBar) findViewById(R.id.pb_loading);

		passwordInput = (EditText) findViewById(R.id.et_passWord);
		newPasswordInput = (EditText) findViewById(R.id.et_newPassWord);
		
		showPasswordLayout = (LinearLayout) findViewById(R.id.lin_showPassword);
		showPasswordLayout.setOnClickListener(this);
		showNewPasswordLayout = (LinearLayout) findViewById(R.id.lin_showNewPassword);
		showNewPasswordLayout.setOnClickListener(this);
		showPasswordIcon = (ImageView) findViewById(R.id.iv_showPassword);
		showNewPasswordIcon = (ImageView) findViewById(R.id.iv_showNewPassword);
	}
	
	private void submit() {
		// Both values are trimmed, so surrounding spaces are not sent.
		final String password = passwordInput.getText().toString().trim();
		final String newPassword = newPasswordInput.getText().toString().trim();

		if (TextUtils.isEmpty(password)) {
			showToastMessage(getString(R.string.password_cannot_be_empty));
		} else if (TextUtils.isEmpty(newPassword)){
			showToastMessage(getString(R.string.new_password_cannot_be_empty));
		} else {
			// The dialog stays up until the reply event dismisses it.
			MySetHttpUtil.toUpdateUserInfo(this, email, password, newPassword, userInfo.get(0).get("API_KEY"));
			progressDialog.show();
		}
	}
	
	@Subscribe
	public void onEventMainThread(MySetHttpUtil.JsonUpdateUserInfo info) {
		// Dismissed first, whatever the result code.
		progressDialog.dismiss();
		if (info.getResultCode() == 0){
			showToastMessage(getString(R.string.success));
			// The stored login row is not changed here; the user signs in again from the Login
			// screen.
			startActivity(new Intent(this, Login.class));
		} else if (info.getResultCode() == 2) {
			showToastMessage(getString(R.string.old_password_mistake));
		} else {
			showToastMessage(getString(R.string.failed));
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.lin_showPassword:
			// HideReturnsTransformationMethod shows the text. The icon switches to password_no
			// while the text is visible and back to password_yes when it is masked again.
			if (!passwordVisible) {
				passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				showPasswordIcon.setImageResource(R.mipmap.password_no);
				passwordVisible = true;
			} else {
				passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
				showPasswordIcon.setImageResource(R.mipmap.password_yes);
				passwordVisible = false;
			}
			break;
		case R.id.lin_showNewPassword:
			// The same toggle for the new-password field, with its own flag.
			if (!newPasswordVisible) {
				newPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				showNewPasswordIcon.setImageResource(R.mipmap.password_no);
				newPasswordVisible = true;
			} else {
				newPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
				showNewPasswordIcon.setImageResource(R.mipmap.password_yes);
				newPasswordVisible = false;
			}
			break;
		default:
			break;
		}
	}

}
