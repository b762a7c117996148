/*
 * One click handler dispatches every settings action. Logout checks the users table in the local
 * login database and empties it. After a two-second loading dialog it clears the islog preference
 * and opens the welcome screen. Cache clearing wipes the cache through CacheUtils, refreshes the
 * size label, and keeps a loading dialog up for about a second on a background thread. The
 * remaining rows open other screens or start an update check.
 */
package com.minotia.Intelligentplant.community.set.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.cache.CacheUtils;
import com.minotia.Intelligentplant.community.set.cache.LoginDbHelper;
import com.minotia.Intelligentplant.community.set.download.AppUpdater;
import com.minotia.Intelligentplant.community.view.MyAcitonBar;
import com.minotia.Intelligentplant.ui.welcome;
import com.velridor.LoadingDialog;

/**
 * Settings screen: logout, password change, the about page, cache clearing and the update check.
 */
public class SetingDetail extends BaseActivity implements View.OnClickListener {

	private MyAcitonBar actionBar; 
	private LinearLayout checkVersionLayout;
	private Button logOutButton;
	
	private LinearLayout changePasswordLayout;
	private LinearLayout aboutUsLayout;
	
	private LinearLayout memoryLayout;
	private TextView memoryText;
	
	/**
	 * Shown during the delayed logout; the posted runnable dismisses it.
	 */
	Dialog logoutDialog;
	private Dialog clearDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_seting_detail);
		initViews();
	}

	private void initViews() {
		actionBar= (MyAcitonBar) findViewById(R.id.lin_myActionBar);
		actionBar.setTitle(this.getResources().getString(R.string.Seting));
		
		checkVersionLayout= (LinearLayout) findViewById(R.id.lin_checkVersion);
		checkVersionLayout.setOnClickListener(this);
		
		logOutButton = (Button) findViewById(R.id.btn_logOut);
		logOutButton.setOnClickListener(this);

		changePasswordLayout = (LinearLayout) findViewById(R.id.lin_changePassword);
		changePasswordLayout.setOnClickListener(this);
		
		aboutUsLayout = (LinearLayout) findViewById(R.id.lin_aboutUs);
		aboutUsLayout.setOnClickListener(this);
		
		memoryLayout = (LinearLayout) findViewById(R.id.lin_memory);
		memoryLayout.setOnClickListener(this);
		memoryText = (TextView) findViewById(R.id.tv_memory);
		// Reading the size may throw; the exception is printed and the label is left as it is.
		try {
			memoryText.setText(CacheUtils.getTotalCacheSize(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.lin_aboutUs:
			startActivity(new Intent(this, AboutUs.class));
			break;
		case R.id.btn_logOut:
			// Opens login.db at version 4; any row in the users table counts as being logged in.
			LoginDbHelper dbHelper = new LoginDbHelper(this, "login.db", 4);
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery("select * from users", null);
			boolean noUser = cursor.getCount() == 0;
			cursor.close();
			if (noUser) {
				showToastMessage("您还未登录！");
			}else{
				logoutDialog = LoadingDialog.showLoading(SetingDetail.this, "退出登录...", true, null);
				// The rows are deleted at once; only the dialog dismissal, the preference update
				// and the navigation wait for the 2000 ms delay.
				dbHelper.getReadableDatabase().execSQL("delete from users");
				Handler handler=new Handler();
				handler.postDelayed(new Runnable() {
				 					
				 					@Override
				 					public void run() {
										logoutDialog.dismiss();
										finish();
										SharedPreferences sharedPreferences = getSharedPreferences("shared",MODE_PRIVATE);
										// commit writes synchronously, so the flag is stored
										// before the welcome screen starts.
										sharedPreferences.edit().putBoolean("islog", false).commit();
										Intent intent = new Intent(SetingDetail.this, welcome.class);
										startActivity(intent);
				 					}
				 				}, 2000);
			}
		
			// Runs on both branches, after the delete above has already executed.
			dbHelper.close();
			break;
		case R.id.lin_checkVersion:
			// Constructing AppUpdater is the whole action; no reference to it is kept.
			new AppUpdater(this);
			break;
		case R.id.lin_changePassword:
			startActivity(new Intent(this, UpdateUserPassword.class));
			break;
		case R.id.lin_memory:
			clearDialog = LoadingDialog.showLoading(this, "Clearing...", true, null);
			// The size is read after clearing, so the label shows what remains.
			CacheUtils.clearAllCache(this);
			try {
				memoryText.setText(CacheUtils.getTotalCacheSize(this));
			} catch (Exception e) {
				e.printStackTrace();
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Keeps the dialog up for about one second, however fast the clearing was.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					clearDialog.dismiss();
				}
			}).start();
			break;
		default:
			break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
