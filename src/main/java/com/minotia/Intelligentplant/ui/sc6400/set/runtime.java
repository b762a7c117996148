/*
 * Reads the controller's run minutes in onCreate and shows them on a circular seek bar. The bar's
 * draw callback keeps minutes and the label in step with its progress. The value is written back
 * only from saveMinutes, which the Save button calls.
 */
package com.minotia.Intelligentplant.ui.sc6400.set;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.community.view.MyAcitonBar;
import com.minotia.Intelligentplant.domain.device;
import com.minotia.Intelligentplant.ui.sc6400.Control6400;
import com.minotia.Intelligentplant.utils.DialogUtils;
import com.minotia.Intelligentplant.view.CircleSeekBar;

/**
 * Edits Control6400.controller.retryCount (run minutes) with one seek bar. Leaving without Save
 * keeps the old value.
 */
public class runtime extends Activity {
	CircleSeekBar seekBar;
	device device=null;
	TextView saveAndFinish;
	Context context;
	int minutes=1;//运行时间
	//声明handler对象
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			onResume();
		}
	};
	Dialog progressDialog;
	private MyAcitonBar actionBar;//工具栏
	public void updateMinutesText()//更新文本
	{
		saveAndFinish.setText(minutes+"M");
	}
	public void saveMinutes()//储存时间
	{
		// Values below 1 are stored as 1, so a bar at 0 saves 1 while 15 saves 15. The screen
		// closes either way.
		if(minutes>=1)
		{
			Control6400.controller.retryCount=minutes;
		}
		else
		{
			Control6400.controller.retryCount=1;
		}
		finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sc6400_runtime_set);
		
		actionBar=(MyAcitonBar)findViewById(R.id.lin_myActionBar);
		actionBar.setTitle("Setting");
		actionBar.setPost("Save");
		actionBar.setPostVisibility(true);
		actionBar.setPostClickListner(new View.OnClickListener() {
			@Override
			public void onClick(View id) {
				saveMinutes();
			}
		});
		progressDialog=DialogUtils.createLoadingDialog(this, "");
		context=this;
		saveAndFinish=(TextView) findViewById(R.id.ft);
		device=Control6400.controller.device;
		seekBar=(CircleSeekBar) findViewById(R.id.settime);
		// Loaded before the draw listener is attached, and onResume later sets the bar from it, so
		// the bar starts at the stored value instead of the field's default of 1.
		minutes=Control6400.controller.retryCount;
		seekBar.setOnDrawCallbackListener(new CircleSeekBar.OnDrawCallback() {
			@Override
			public void onDraw(Bundle data) {
				minutes=data.getInt("Progress");
				updateMinutesText();
			}
		});
		//启动一个子线程
		new Thread(){
			public void run() {
				super.run();
				SystemClock.sleep(100);
				//向handler发送一个空消息
				handler.sendEmptyMessage(0);
			};
		}.start();
	}
	@Override
	protected void onResume() {
		super.onResume();
		seekBar.setProgress(minutes);
	}

}
