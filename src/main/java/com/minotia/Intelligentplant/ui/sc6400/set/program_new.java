/*
 * Lets the user pick two values on circular seek bars and sends them to the server as one encoded
 * rule for the controller's current device. Each bar's draw callback copies its progress into a
 * field and refreshes the label: the time bar feeds minute and the frequency bar feeds hour.
 * onResume pushes those fields back into the bars. Save calls submitRule, which shows the loading
 * dialog and posts the rule through MyMasterHttp. The setrules callback then hides the dialog and
 * either closes this screen and AddRuleActivity.current, or shows the server's message.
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
import com.minotia.Intelligentplant.community.MasterHttp.MyMasterHttp;
import com.minotia.Intelligentplant.community.view.MyAcitonBar;
import com.minotia.Intelligentplant.domain.Aes;
import com.minotia.Intelligentplant.ui.sc6400.Control6400;
import com.minotia.Intelligentplant.ui.sc6400.rule.AddRuleActivity;
import com.minotia.Intelligentplant.utils.DialogUtils;
import com.minotia.Intelligentplant.view.CircleSeekBar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class program_new extends Activity{
	CircleSeekBar timeSeekBar;//定时器
	CircleSeekBar frequencySeekBar;//间隔
	TextView saveRule;
	int hour=0;//时间
	int minute=0;//周期
	private int selectIndex=-1;//选择
	Dialog progressDialog;//对话框
	Context context;//上下文
	MyMasterHttp masterHttp;
	private MyAcitonBar actionBar;
	String startDate,endDate,ruleName;
	//声明handler对象
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			onResume();
		}
	};
	boolean loading=true;
	String extraText="";
	String extraText2="";
	/**
	 * Shows hour then minute without padding. For example, hour 6 and minute 30 give "6H-30M",
	 * unlike the three-digit placeholder set by resetTimeText.
	 */
	public void updateTimeText()
	{
		saveRule.setText(hour+"H-"+minute+"M");
	}
	public void resetTimeText()
	{
		saveRule.setText("000H-000M");
	}
	public void submitRule()//提交
	{
		try {
			progressDialog.show();
			loading=true;
			
			// Frequency progress is taken as hours and turned into seconds, and a whole number of
			// days loses one second. For example, 48 gives 172800 - 1 = 172799, 30 gives 108000
			// unchanged, and 0 stays 0.
			long intervalSeconds=frequencySeekBar.getProgress()*3600;
			if(intervalSeconds>0 && frequencySeekBar.getProgress()%24==0)
			{
				intervalSeconds=intervalSeconds-1;
			}
			long selectMinute=timeSeekBar.getProgress();
			Calendar c = Calendar.getInstance();            
			// These locals shadow the hour and minute fields. time is minutes since midnight, so
			// 14:30 gives 14*60 + 30 = 870.
			int hour = c.get(Calendar.HOUR_OF_DAY)*60;
			int minute = c.get(Calendar.MINUTE);
			int time=hour+minute;//当前时间
			
			
			// startDate and endDate must be MM/dd/yyyy; opened from set_new without them, the rule
			// starts and ends today. A parse error ends in the empty catch with the dialog showing.
			SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd/yyyy");//初始时间
			Date first = startDate != null ? sdf2.parse(startDate) : new Date();
			Date end = endDate != null ? sdf2.parse(endDate) : first;
			Date startandard = sdf2.parse("01/01/2000");
			// The rule is a fixed prefix followed by fields, each encoded by Aes.zhto16 at the
			// given width and then passed through Aes.tz16. In order: current time, time-bar
			// progress, 0000 for all days, start and end as Aes.getGapCount from 01/01/2000, and
			// the interval seconds at width 4.
			String rule="58100100"
					+Aes.tz16(Aes.zhto16(time, 2))//时间
					+Aes.tz16(Aes.zhto16(selectMinute, 2))//间隔
					+"0000"//天 0000 全部
					+Aes.tz16(Aes.zhto16(Aes.getGapCount(startandard, first), 2))//开始时间
					+Aes.tz16(Aes.zhto16(Aes.getGapCount(startandard, end), 2))//结束时间
					+Aes.tz16(Aes.zhto16(intervalSeconds, 4));//间隔秒数
			
			
			Long zc = Long.parseLong(Aes.tz16(rule.substring(8,12)), 16);//2取16进制
			Long jg = (Long.parseLong(Aes.tz16(rule.substring(24,32)), 16))/3600; //周期
			// The reply arrives in the setrules branch of the callback set in onCreate, and the
			// loading dialog stays shown until then.
			masterHttp.setrules(Aes.APIKEY, Control6400.controller.device.MAC, rule,ruleName, "1");
	
		} catch (Exception e) {
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sc6400_program_round);
		
		selectIndex=getIntent().getIntExtra("select", -1);
		startDate=getIntent().getStringExtra("startdate");
		endDate=getIntent().getStringExtra("enddate");
		ruleName=getIntent().getStringExtra("name");
		masterHttp=new MyMasterHttp(program_new.this);
		
		actionBar=(MyAcitonBar)findViewById(R.id.lin_myActionBar);
		actionBar.setTitle("Setting");
		actionBar.setPost("Save");
		actionBar.setPostVisibility(true);
		actionBar.setPostClickListner(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitRule();
			}
		});
		progressDialog=DialogUtils.createLoadingDialog(this, "");
		context=this;
		saveRule=(TextView) findViewById(R.id.ft);
		timeSeekBar=(CircleSeekBar) findViewById(R.id.settime);
		frequencySeekBar=(CircleSeekBar) findViewById(R.id.setf);
		
		timeSeekBar.setOnDrawCallbackListener(new CircleSeekBar.OnDrawCallback() {	
			@Override
			public void onDraw(Bundle data) {
				minute=data.getInt("Progress");
				updateTimeText();
			}
		});
		
		frequencySeekBar.setOnDrawCallbackListener(new CircleSeekBar.OnDrawCallback() {
			@Override
			public void onDraw(Bundle data) {
				hour=data.getInt("Progress");
				updateTimeText();
			}
		});
		
		resetTimeText();
		masterHttp.setOnMasterHttpCallBackListener(new MyMasterHttp.MasterHttpCallBackListener() {
			@Override
			public void callBack(Bundle data) {//回调设置完成
				String message=data.getString("message");
				// Only setrules replies are handled. On Success the previous rule screen is closed
				// too; if that fails, for example when AddRuleActivity.current is not set, the
				// failure is ignored so this screen still closes.
				if (data.getString("type").equals("setrules")) {
					progressDialog.cancel();
					if (message.equals("Success")) {
						try {
							AddRuleActivity.current.finish();
						} catch (Exception e) {
							
						}
						finish();
					} else {
						DialogUtils.showMessage(context, message);
					}
				}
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
		// Writes the stored values into the bars, with minute going to the time bar and hour to
		// the frequency bar, matching the draw callbacks above.
		timeSeekBar.setProgress(minute);
		frequencySeekBar.setProgress(hour);
	}

}
