/*
 * Lets the user pick three hour:minute values and any set of days 1 to 31, packs them into one hex
 * command string for the shared BLE controller, and records that string locally once the device
 * confirms it. onCreate runs initViews first, which binds the views, time pickers and gateway
 * callback, and then loadTimer, which refills the screen from the stored record and installs the
 * controller's status callback. The chosen days live only in the dayBits string: onClick toggles
 * it one day at a time and refreshDayButtons repaints all 31 buttons from it. Saving starts in
 * saveSettings with sendClearTime, continues on the "cleartime OK" message with setTimeNew, and
 * ends on "settime_new OK", where the record is inserted and the screen closes.
 * Control6400.controller.lastMessage carries the built command between these steps.
 */
package com.minotia.Intelligentplant.ui.sc6400.set;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.ble.ApiClient;
import com.minotia.Intelligentplant.ble.BleSessionManager;
import com.minotia.Intelligentplant.community.view.MyAcitonBar;
import com.minotia.Intelligentplant.database.DeviceDatabaseHelper;
import com.minotia.Intelligentplant.domain.Aes;
import com.minotia.Intelligentplant.domain.device;
import com.minotia.Intelligentplant.domain.sc6400;
import com.minotia.Intelligentplant.domain.sc6400timer;
import com.minotia.Intelligentplant.ui.sc6400.Control6400;
import com.minotia.Intelligentplant.utils.DialogUtils;

import java.util.Calendar;

/**
 * Screen for editing a monthly timer on the current device: three hour:minute values plus a choice
 * of days 1 to 31. It sends the timer over BLE through Control6400.controller and stores it
 * locally with mode "2".
 */
public class month_set extends Activity implements View.OnClickListener {
	/**
	 * Title bar whose Save button is wired to saveSettings in initViews.
	 */
	private MyAcitonBar actionBar;
	/**
	 * Loading dialog shown by saveSettings and closed by whichever step ends the save: an early
	 * exit in saveSettings, an error or success message in the controller callback, or the gateway
	 * result.
	 */
	Dialog waitDialog;
	Context context;
	/**
	 * Gateway client whose result callback is set in initViews.
	 */
	ApiClient gatewayClient;
	LinearLayout dayButton1;
	LinearLayout dayButton2;
	LinearLayout dayButton3;
	LinearLayout dayButton4;
	LinearLayout dayButton5;
	LinearLayout dayButton6;
	LinearLayout dayButton7;
	LinearLayout dayButton8;
	LinearLayout dayButton9;
	LinearLayout dayButton10;
	LinearLayout dayButton11;
	LinearLayout dayButton12;
	LinearLayout dayButton13;
	LinearLayout dayButton14;
	LinearLayout dayButton15;
	LinearLayout dayButton16;
	LinearLayout dayButton17;
	LinearLayout dayButton18;
	LinearLayout dayButton19;
	LinearLayout dayButton20;
	LinearLayout dayButton21;
	LinearLayout dayButton22;
	LinearLayout dayButton23;
	LinearLayout dayButton24;
	LinearLayout dayButton25;
	LinearLayout dayButton26;
	LinearLayout dayButton27;
	LinearLayout dayButton28;
	LinearLayout dayButton29;
	LinearLayout dayButton30;
	LinearLayout dayButton31;
	TextView weekStartText;
	TextView weekEndText;
	TextView maxText;
	LinearLayout weekStartLayout;
	LinearLayout weekEndLayout;
	LinearLayout maxLayout;
	TimePickerDialog weekStartPicker;
	TimePickerDialog weekEndPicker;
	TimePickerDialog maxPicker;
	/**
	 * Device taken from Control6400.controller in initViews and read again in loadTimer; its MAC
	 * keys every stored timer and device record this screen touches.
	 */
	device device=null;
	// 32-character bit string: index 31 is day 1, index 1 is day 31
	String dayBits = "00000000000000000000000000000000".replace(" ", "");
	/**
	 * Compared with "58" in the gateway callback before the gateway path stores anything.
	 */
	String deviceType="";
	/**
	 * Must run before loadTimer, because loadTimer and the callbacks use context, waitDialog, the
	 * three labels and the day buttons assigned here.
	 */
	public void initViews() {
		context = this;
		gatewayClient = new ApiClient(this);
		actionBar = (MyAcitonBar) findViewById(R.id.lin_myActionBar);
		actionBar.setTitle("Setting");
		actionBar.setPost("Save");
		actionBar.setPostVisibility(true);
		// The Save action is the only path in this screen that calls saveSettings.
		actionBar.setPostClickListner(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveSettings();
			}
		});
		// Created once here and reused for every save attempt, so the callbacks can cancel the
		// same instance saveSettings showed.
		waitDialog = DialogUtils.createLoadingDialog(this, "");
		device = Control6400.controller.device;
		weekStartText = (TextView) findViewById(R.id.weekstart);
		weekEndText = (TextView) findViewById(R.id.weekend);
		maxText = (TextView) findViewById(R.id.max);
		weekStartLayout = (LinearLayout) findViewById(R.id.lv_weekstart);
		// Each of the three rows only opens its picker; the label text changes when the user
		// confirms a time in that picker.
		weekStartLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				weekStartPicker.show();
			}
		});
		weekEndLayout = (LinearLayout) findViewById(R.id.lv_weekend);
		weekEndLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				weekEndPicker.show();
			}
		});
		maxLayout = (LinearLayout) findViewById(R.id.lv_max);
		maxLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				maxPicker.show();
			}
		});
		// One Calendar snapshot seeds all three pickers with the time the screen was opened, not
		// the time stored in the record.
		Calendar calendar = Calendar.getInstance();
		// Last argument true puts the picker in 24-hour mode, so hourOfDay runs 0 to 23 and the
		// label never needs AM or PM.
		weekStartPicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Both parts are padded to two digits, so 7:05 in the morning shows as "07:05".
				// saveSettings later splits this text on ":" and parses each side.
				String hour = hourOfDay + "";
				String minutes = minute + "";
				if (hour.length() == 1) {
					hour = "0" + hour;
				}
				if (minutes.length() == 1) {
					minutes = "0" + minutes;
				}
				//控件显示
				weekStartText.setText(hour + ":" + minutes);
			}
		}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
		// Same formatting as the first picker, writing to the second label, whose value becomes
		// the stop field at offset 12 in the command.
		weekEndPicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				String hour = hourOfDay + "";
				String minutes = minute + "";
				if (hour.length() == 1) {
					hour = "0" + hour;
				}
				if (minutes.length() == 1) {
					minutes = "0" + minutes;
				}
				//控件显示
				weekEndText.setText(hour + ":" + minutes);
			}
		}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
		// Same formatting again, writing to the third label, whose value becomes the field at
		// offset 16 in the command.
		maxPicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				String hour = hourOfDay + "";
				String minutes = minute + "";
				if (hour.length() == 1) {
					hour = "0" + hour;
				}
				if (minutes.length() == 1) {
					minutes = "0" + minutes;
				}
				//控件显示
				maxText.setText(hour + ":" + minutes);
			}
		}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
		// Each day row uses this activity as its listener, so every tap reaches onClick, which
		// tells the days apart by view id.
		dayButton1 = (LinearLayout) findViewById(R.id.l1);
		dayButton1.setOnClickListener(this);
		dayButton2 = (LinearLayout) findViewById(R.id.l2);
		dayButton2.setOnClickListener(this);
		dayButton3 = (LinearLayout) findViewById(R.id.l3);
		dayButton3.setOnClickListener(this);
		dayButton4 = (LinearLayout) findViewById(R.id.l4);
		dayButton4.setOnClickListener(this);
		dayButton5 = (LinearLayout) findViewById(R.id.l5);
		dayButton5.setOnClickListener(this);
		dayButton6 = (LinearLayout) findViewById(R.id.l6);
		dayButton6.setOnClickListener(this);
		dayButton7 = (LinearLayout) findViewById(R.id.l7);
		dayButton7.setOnClickListener(this);
		dayButton8 = (LinearLayout) findViewById(R.id.l8);
		dayButton8.setOnClickListener(this);
		dayButton9 = (LinearLayout) findViewById(R.id.l9);
		dayButton9.setOnClickListener(this);
		dayButton10 = (LinearLayout) findViewById(R.id.l10);
		dayButton10.setOnClickListener(this);
		dayButton11 = (LinearLayout) findViewById(R.id.l11);
		dayButton11.setOnClickListener(this);
		dayButton12 = (LinearLayout) findViewById(R.id.l12);
		dayButton12.setOnClickListener(this);
		dayButton13 = (LinearLayout) findViewById(R.id.l13);
		dayButton13.setOnClickListener(this);
		dayButton14 = (LinearLayout) findViewById(R.id.l14);
		dayButton14.setOnClickListener(this);
		dayButton15 = (LinearLayout) findViewById(R.id.l15);
		dayButton15.setOnClickListener(this);
		dayButton16 = (LinearLayout) findViewById(R.id.l16);
		dayButton16.setOnClickListener(this);
		dayButton17 = (LinearLayout) findViewById(R.id.l17);
		dayButton17.setOnClickListener(this);
		dayButton18 = (LinearLayout) findViewById(R.id.l18);
		dayButton18.setOnClickListener(this);
		dayButton19 = (LinearLayout) findViewById(R.id.l19);
		dayButton19.setOnClickListener(this);
		dayButton20 = (LinearLayout) findViewById(R.id.l20);
		dayButton20.setOnClickListener(this);
		dayButton21 = (LinearLayout) findViewById(R.id.l21);
		dayButton21.setOnClickListener(this);
		dayButton22 = (LinearLayout) findViewById(R.id.l22);
		dayButton22.setOnClickListener(this);
		dayButton23 = (LinearLayout) findViewById(R.id.l23);
		dayButton23.setOnClickListener(this);
		dayButton24 = (LinearLayout) findViewById(R.id.l24);
		dayButton24.setOnClickListener(this);
		dayButton25 = (LinearLayout) findViewById(R.id.l25);
		dayButton25.setOnClickListener(this);
		dayButton26 = (LinearLayout) findViewById(R.id.l26);
		dayButton26.setOnClickListener(this);
		dayButton27 = (LinearLayout) findViewById(R.id.l27);
		dayButton27.setOnClickListener(this);
		dayButton28 = (LinearLayout) findViewById(R.id.l28);
		dayButton28.setOnClickListener(this);
		dayButton29 = (LinearLayout) findViewById(R.id.l29);
		dayButton29.setOnClickListener(this);
		dayButton30 = (LinearLayout) findViewById(R.id.l30);
		dayButton30.setOnClickListener(this);
		dayButton31 = (LinearLayout) findViewById(R.id.l31);
		dayButton31.setOnClickListener(this);
		// Handles results from the gateway client: only messages of type "GatewayOrder" are acted
		// on, and others are ignored without closing the wait dialog.
		gatewayClient.setCallback(new ApiClient.DeviceCallback() {
			@Override
			public void onResult(Bundle b) {
				String msg = b.getString("message");
				String type = b.getString("type");
				// The dialog is cancelled before the result is checked, so every outcome of a
				// GatewayOrder reply ends the wait.
				if(type.equals("GatewayOrder")){
					waitDialog.cancel();
					// "OK" means the request got through; the device's own result code then
					// decides between success and "Gateway control error", and any other message
					// is shown to the user as it came.
					if(msg.equals("OK")){
						String code=b.getString("GatewayResultCode");
						if(code.equals("0")){
							b.getString("GatewayResultData");
							// On this path the stored record also takes lastMessage, as on the BLE
							// path, with mode "2" and the device MAC.
							if(deviceType.equals("58")){
								sc6400timer sc63400timer = new sc6400timer();
								sc63400timer.MAC = device.MAC;
								sc63400timer.mode = "2";
								sc63400timer.watertimer1 =Control6400.controller.lastMessage;
								sc6400 sc6400 = DeviceDatabaseHelper.getInstance(context).getSc6400ByMac(device.MAC);
								// The device row is flagged automatic before the timer is
								// inserted; both writes go through the same database helper
								// instance.
								sc6400.isAuto = "true";
								DeviceDatabaseHelper.getInstance(context).updateSc6400(sc6400);
								DeviceDatabaseHelper.getInstance(context).insertSc6400Timer(sc63400timer);
								DialogUtils.showMessage(context,"Set Success");
								finish();
							}
						}else{
							DialogUtils.showMessage(context,"Gateway control error");
						}
					}else{
						DialogUtils.showMessage(context,msg);
					}
				}
			}
		});
	}
	/**
	 * Builds the command from the three labels and dayBits and starts the BLE save; each label
	 * must hold text with a ":" between two integers, as the pickers and loadTimer write, or the
	 * split and parse steps throw.
	 */
	public void saveSettings() {
		// Shown first, so each branch below that ends the attempt early must cancel it, and the
		// success path leaves it to the controller callback.
		waitDialog.show();
		// Hours come from the part before ":" and minutes from the part after; leading zeros do
		// not matter because Integer.valueOf parses "07" and "7" alike.
		String w_start=weekStartText.getText().toString().split(":")[0];
		String w_end=weekEndText.getText().toString().split(":")[0];
		String w_max=maxText.getText().toString().split(":")[0];
		String w_start_min=weekStartText.getText().toString().split(":")[1];
		String w_end_min=weekEndText.getText().toString().split(":")[1];
		String w_max_min=maxText.getText().toString().split(":")[1];
		// Each time becomes minutes since midnight before encoding, so 06:30 gives 6 * 60 + 30 =
		// 390 and 23:59 gives 1439, the largest value a picker can produce.
		String start=Aes.tz16(Aes.zhto16(Integer.valueOf(w_start)*60+Integer.valueOf(w_start_min),2));
		String stop=Aes.tz16(Aes.zhto16(Integer.valueOf(w_end)*60+Integer.valueOf(w_end_min),2));
		String max=Aes.tz16(Aes.zhto16(Integer.valueOf(w_max)*60+Integer.valueOf(w_max_min),2));
		// Only the stop field is checked: an encoded value of "0000" ends the attempt with "Run
		// time not set" before lastMessage is touched or anything is sent.
		if(stop.equals("0000")){
			waitDialog.cancel();
			DialogUtils.showMessage(this,"Run time not set");
		}else{
			// loadTimer reads this string back by offset: 0-4 "5810", 4-8 "0102" (slot 1, month
			// mode), 8-12 start, 12-16 stop, 16-20 max, 20-28 zeros, 28-36 days (little-endian, as
			// every 32-bit field of a timer record). Keep both sides in step. The days field parses
			// the 32-digit bit string as an int. For example, days 1 and 3 give ...0101, which is 5.
			// This only fits while index 0 stays '0', because a leading '1' exceeds the int range
			// and parseInt throws.
			Control6400.controller.lastMessage="5810"+"0102"+start+stop+max+"00000000"+Aes.tz16(Aes.zhto16(Integer.parseInt(dayBits,2),4));
			// When there is no connection, lastMessage is still replaced, but nothing is sent to the
			// device.
			if(Control6400.controller.connected) {
				// Starts the two-step exchange; the reply "cleartime OK" arrives in the status
				// callback set in loadTimer, which continues with setTimeNew.
				Control6400.controller.sendClearTime();
			}else{
				waitDialog.cancel();
				DialogUtils.showMessage(this,"connect Error");
			}
		}
	}
	/**
	 * Fills the labels and day buttons from the stored record for this device, then takes over the
	 * controller's status callback. Any missing record, a mode other than "2" or an empty command
	 * string leaves the labels as they are and paints the buttons from the current dayBits.
	 */
	public void loadTimer(){
		// Reads the device again from the controller rather than relying on the value set in
		// initViews.
		device=Control6400.controller.device;
		// Looks up the stored timer by the device MAC; a null result means nothing was stored for
		// this device.
		sc6400timer sc63400timer = DeviceDatabaseHelper.getInstance(context).getSc6400TimerByMac(device.MAC);
		if (sc63400timer != null) {
			// Mode "2" is the value this screen writes, so records saved with another mode are not
			// parsed here and their layout is not assumed.
			if(sc63400timer.mode.equals("2")){
				// An empty command string would make the substring calls below throw, so it is
				// skipped.
				if (!sc63400timer.watertimer1.equals("")) {
					// The local names do not follow the fields. Placement mirrors saveSettings:
					// 8-12 goes back to weekStartText, 12-16 to weekEndText and 16-20 to maxText.
					String start_h = (Integer.parseInt(Aes.tz16(sc63400timer.watertimer1.substring(12, 16)), 16) / 60) + "";
					// Each 4-digit field is decoded back to minutes and split with / 60 and % 60,
					// so 390 gives "6" and "30". No padding is added, so 6:05 shows as "6:5",
					// which saveSettings still parses correctly.
					String start_m = (Integer.parseInt(Aes.tz16(sc63400timer.watertimer1.substring(12, 16)), 16) % 60) + "";
					String end_h = (Integer.parseInt(Aes.tz16(sc63400timer.watertimer1.substring(16, 20)), 16) / 60) + "";
					String end_m = (Integer.parseInt(Aes.tz16(sc63400timer.watertimer1.substring(16, 20)), 16) % 60) + "";
					String interval_h = (Integer.parseInt(Aes.tz16(sc63400timer.watertimer1.substring(8, 12)), 16) / 60) + "";
					String interval_m = (Integer.parseInt(Aes.tz16(sc63400timer.watertimer1.substring(8, 12)), 16) % 60) + "";
					// These three joined strings restore the label each field was read from in
					// saveSettings.
					String s=interval_h+":"+interval_m;
					String e=start_h+":"+start_m;
					String m=end_h+":"+end_m;
					weekStartText.setText(s);
					weekEndText.setText(e);
					maxText.setText(m);
					// Rebuilds dayBits from the 8 hex digits written at offset 28 by saveSettings.
					// refreshDayButtons then reads indices 1 to 31 of it.
					dayBits=Aes.zh10to2(Integer.parseInt(Aes.tz16(sc63400timer.watertimer1.substring(28, 36)),16),4);
					// Paints the buttons from the rebuilt dayBits, which must be at least 32
					// characters long because refreshDayButtons reads up to index 31.
					refreshDayButtons();
				}else{
					// With no stored command, dayBits keeps its starting value, so every day
					// button is painted unselected.
					refreshDayButtons();
				}
			}else{
				refreshDayButtons();
			}
		}else{
			refreshDayButtons();
		}
		// Replaces any earlier status callback on the shared controller. From then on, device
		// messages drive the save sequence on this screen.
		Control6400.controller.setCallback(new BleSessionManager.StatusCallback() {
			@Override
			public void onMessage(String msg) {
				// Messages are ignored while the controller has no device, so none of the steps
				// below runs then.
				if(Control6400.controller.device!=null){
					// A dropped connection counts as a failed save only while the wait dialog is
					// showing; when no save is running it changes nothing on screen.
					if (msg.equals("connect OFF")) {
						if(waitDialog.isShowing()){
							waitDialog.cancel();
							DialogUtils.showMessage(context,"connect Error");
						}
					}
					// Second step of the save: the device accepted the clear, so the new timer is
					// sent and every stored timer for this MAC is deleted. The "settime_new OK"
					// handler inserts the replacement afterwards.
					if(msg.equals("cleartime OK")){
						Control6400.controller.setTimeNew();
						// Uses this screen's device field, which loadTimer set from the controller
						// just before installing this callback.
						DeviceDatabaseHelper.getInstance(context).deleteSc6400TimersByMac(device.MAC);
					}
					// Persists exactly the lastMessage that was sent, with mode "2", and marks the
					// device as automatic before closing the screen.
					if(msg.equals("settime_new OK")){
						sc6400timer sc63400timer = new sc6400timer();
						sc63400timer.MAC = device.MAC;
						sc63400timer.mode = "2";
						sc63400timer.watertimer1 =Control6400.controller.lastMessage;
						// The 58 reply marked the device automatic (isauto "1" in its JsonData).
						DeviceDatabaseHelper.getInstance(context).insertSc6400Timer(sc63400timer);
						waitDialog.cancel();
						DialogUtils.showMessage(context,"Set Success");
						finish();
					}
					// A timer error ends the wait without closing the screen, so the user can
					// change the values and tap Save again.
					if(msg.equals("SetTimer Error")){
						waitDialog.cancel();
						DialogUtils.showMessage(month_set.this,"Save Error");
					}
				}
			}
		});

	}
	/**
	 * Sets every day button from dayBits: yuan_orange when its character is anything but "0" and
	 * yuan_quan_orange when it is "0". Day d reads index 32 - d, so index 0 is never shown.
	 */
	public void refreshDayButtons() {
		// Day 1 is the last character, index 31; with a stored value of 5, binary ...101, days 1
		// and 3 show as selected and day 2 does not.
		if (!dayBits.substring(31, 32).equals("0")){
			dayButton1.setBackgroundResource(R.drawable.yuan_orange);
		}else{
			dayButton1.setBackgroundResource(R.drawable.yuan_quan_orange);
		};
		if (!dayBits.substring(30, 31).equals("0")){
			dayButton2.setBackgroundResource(R.drawable.yuan_orange);
		}else{
			dayButton2.setBackgroundResource(R.drawable.yuan_quan_orange);
		};
		if (!dayBits.substring(29, 30).equals("0")){
			dayButton3.setBackgroundResource(R.drawable.yuan_orange);
		}else{
			dayButton3.setBackgroundResource(R.drawable.yuan_quan_orange);
		};
		if (!dayBits.substring(28, 29).equals("0")){
			dayButton4.setBackgroundResource(R.drawable.yuan_orange);
		}else{
			dayButton4.setBackgroundResource(R.drawable.yuan_quan_orange);
		};
		if (!dayBits.substring(27, 28).equals("0")){
			dayButton5.setBackgroundResource(R.drawable.yuan_orange);
		}else{
			dayButton5.setBackgroundResource(R.drawable.yuan_quan_orange);
		};
		if (!dayBits.substring(26, 27).equals("0")){
			dayButton6.setBackgroundResource(R.drawable.yuan_orange);
		}else{
			dayButton6.setBackgroundResource(R.drawable.yuan_quan_orange);
		};
		if (!dayBits.substring(25, 26).equals("0")){
			dayButton7.setBackgroundResource(R.drawable.yuan_orange);
		}else{
			dayButton7.setBackgroundResource(R.drawable.yuan_quan_orange);
		};
		if (!dayBits.substring(24, 25).equals("0")){
			dayButton8.setBackgroundResource(R.drawable.yuan_orange);
		}else{
			dayButton8.setBackgroundResource(R.drawable.yuan_quan_orange);
		};
		if (!dayBits.substring(23, 24).equals("0")){
			dayButton9.setBackgroundResource(R.drawable.yuan_orange);
		}else{
			dayButton9.setBackgroundResource(R.drawable.yuan_quan_orange);
		};
		if (!dayBits.substring(22, 23).equals("0")){
			dayButton10.setBackgroundResource(R.drawable.yuan_orange);
		}else{
			dayButton10.setBackgroundResource(R.drawable.yuan_quan_orange);
		};
		if (!dayBits.substring(21, 22).equals("0")){
			dayButton11.setBackgroundResource(R.drawable.yuan_orange);
		}else{
			dayButton11.setBackgroundResource(R.drawable.yuan_quan_orange);
		};
		if (!dayBits.substring(20, 21).equals("0")){
			dayButton12.setBackgroundResource(R.drawable.yuan_orange);
		}else{
			dayButton12.setBackgroundResource(R.drawable.yuan_quan_orange);
		};
		if (!dayBits.substring(19, 20).equals("0")){
			dayButton13.setBackgroundResource(R.drawable.yuan_orange);
		}else{
			dayButton13.setBackgroundResource(R.drawable.yuan_quan_orange);
		};
		if (!dayBits.substring(18, 19).equals("0")){
			dayButton14.setBackgroundResource(R.drawable.yuan_orange);
		}else{
			dayButton14.setBackgroundResource(R.drawable.yuan_quan_orange);
		};
		if (!dayBits.substring(17, 18).equals("0")){
			dayButton15.setBackgroundResource(R.drawable.yuan_orange);
		}else{
			dayButton15.setBackgroundResource(R.drawable.yuan_quan_orange);
		};
		if (!dayBits.substring(16, 17).equals("0")){
			dayButton16.setBackgroundResource(R.drawable.yuan_orange);
		}else{
			dayButton16.setBackgroundResource(R.drawable.yuan_quan_orange);
		};
		if (!dayBits.substring(15, 16).equals("0")){
			dayButton17.setBackgroundResource(R.drawable.yuan_orange);
		}else{
			dayButton17.setBackgroundResource(R.drawable.yuan_quan_orange);
		};
		if (!dayBits.substring(14, 15).equals("0")){
			dayButton18.setBackgroundResource(R.drawable.yuan_orange);
		}else{
			dayButton18.setBackgroundResource(R.drawable.yuan_quan_orange);
		};
		if (!dayBits.substring(13, 14).equals("0")){
			dayButton19.setBackgroundResource(R.drawable.yuan_orange);
		}else{
			dayButton19.setBackgroundResource(R.drawable.yuan_quan_orange);
		};
		if (!dayBits.substring(12, 13).equals("0")){
			dayButton20.setBackgroundResource(R.drawable.yuan_orange);
		}else{
			dayButton20.setBackgroundResource(R.drawable.yuan_quan_orange);
		};
		if (!dayBits.substring(11, 12).equals("0")){
			dayButton21.setBackgroundResource(R.drawable.yuan_orange);
		}else{
			dayButton21.setBackgroundResource(R.drawable.yuan_quan_orange);
		};
		if (!dayBits.substring(10, 11).equals("0")){
			dayButton22.setBackgroundResource(R.drawable.yuan_orange);
		}else{
			dayButton22.setBackgroundResource(R.drawable.yuan_quan_orange);
		};
		if (!dayBits.substring(9, 10).equals("0")){
			dayButton23.setBackgroundResource(R.drawable.yuan_orange);
		}else{
			dayButton23.setBackgroundResource(R.drawable.yuan_quan_orange);
		};
		if (!dayBits.substring(8, 9).equals("0")){
			dayButton24.setBackgroundResource(R.drawable.yuan_orange);
		}else{
			dayButton24.setBackgroundResource(R.drawable.yuan_quan_orange);
		};
		if (!dayBits.substring(7, 8).equals("0")){
			dayButton25.setBackgroundResource(R.drawable.yuan_orange);
		}else{
			dayButton25.setBackgroundResource(R.drawable.yuan_quan_orange);
		};
		if (!dayBits.substring(6, 7).equals("0")){
			dayButton26.setBackgroundResource(R.drawable.yuan_orange);
		}else{
			dayButton26.setBackgroundResource(R.drawable.yuan_quan_orange);
		};
		if (!dayBits.substring(5, 6).equals("0")){
			dayButton27.setBackgroundResource(R.drawable.yuan_orange);
		}else{
			dayButton27.setBackgroundResource(R.drawable.yuan_quan_orange);
		};
		if (!dayBits.substring(4, 5).equals("0")){
			dayButton28.setBackgroundResource(R.drawable.yuan_orange);
		}else{
			dayButton28.setBackgroundResource(R.drawable.yuan_quan_orange);
		};
		if (!dayBits.substring(3, 4).equals("0")){
			dayButton29.setBackgroundResource(R.drawable.yuan_orange);
		}else{
			dayButton29.setBackgroundResource(R.drawable.yuan_quan_orange);
		};
		if (!dayBits.substring(2, 3).equals("0")){
			dayButton30.setBackgroundResource(R.drawable.yuan_orange);
		}else{
			dayButton30.setBackgroundResource(R.drawable.yuan_quan_orange);
		};
		// Day 31 reads index 1, the highest index any button uses.
		if (!dayBits.substring(1, 2).equals("0")){
			dayButton31.setBackgroundResource(R.drawable.yuan_orange);
		}else{
			dayButton31.setBackgroundResource(R.drawable.yuan_quan_orange);
		};
	}

	@Override
	public void onClick(View v) {
		// Toggles one day by view id: the button's background and its dayBits character change
		// together, so the screen and the bits saveSettings sends stay in step. Ids other than l1
		// to l31 match no case and change nothing.
		switch (v.getId()) {
			// Day 1 is the final character, so the rebuild keeps the first 31 characters and
			// appends the new bit.
			case R.id.l1:
				if (dayBits.substring(31, 32).equals("0")) {
					dayButton1
							.setBackgroundResource(R.drawable.yuan_orange);
					dayBits = dayBits.substring(0, 31) + "1";
				} else {
					dayButton1
							.setBackgroundResource(R.drawable.yuan_quan_orange);
					dayBits = dayBits.substring(0, 31) + "0";
				}
				break;
			// Each case from here on splits dayBits around index 32 - d, keeping the part before
			// it and the part after it up to index 32, so the string stays 32 characters long.
			case R.id.l2:
				if (dayBits.substring(30, 31).equals("0")) {
					dayButton2
							.setBackgroundResource(R.drawable.yuan_orange);
					dayBits = dayBits.substring(0,
							30) + "1" + dayBits.substring(31, 32);
				} else {
					dayButton2
							.setBackgroundResource(R.drawable.yuan_quan_orange);
					dayBits = dayBits.substring(0,
							30) + "0" + dayBits.substring(31, 32);
				}
				break;
			case R.id.l3:
				if (dayBits.substring(29, 30).equals("0")) {
					dayButton3
							.setBackgroundResource(R.drawable.yuan_orange);
					dayBits = dayBits.substring(0,
							29) + "1" + dayBits.substring(30, 32);
				} else {
					dayButton3
							.setBackgroundResource(R.drawable.yuan_quan_orange);
					dayBits = dayBits.substring(0,
							29) + "0" + dayBits.substring(30, 32);
				}
				break;
			case R.id.l4:
				if (dayBits.substring(28, 29).equals("0")) {
					dayButton4
							.setBackgroundResource(R.drawable.yuan_orange);
					dayBits = dayBits.substring(0,
							28) + "1" + dayBits.substring(29, 32);
				} else {
					dayButton4
							.setBackgroundResource(R.drawable.yuan_quan_orange);
					dayBits = dayBits.substring(0,
							28) + "0" + dayBits.substring(29, 32);
				}
				break;
			case R.id.l5:
				if (dayBits.substring(27, 28).equals("0")) {
					dayButton5
							.setBackgroundResource(R.drawable.yuan_orange);
					dayBits = dayBits.substring(0,
							27) + "1" + dayBits.substring(28, 32);
				} else {
					dayButton5
							.setBackgroundResource(R.drawable.yuan_quan_orange);
					dayBits = dayBits.substring(0,
							27) + "0" + dayBits.substring(28, 32);
				}
				break;
			case R.id.l6:
				if (dayBits.substring(26, 27).equals("0")) {
					dayButton6
							.setBackgroundResource(R.drawable.yuan_orange);
					dayBits = dayBits.substring(0,
							26) + "1" + dayBits.substring(27, 32);
				} else {
					dayButton6
							.setBackgroundResource(R.drawable.yuan_quan_orange);
					dayBits = dayBits.substring(0,
							26) + "0" + dayBits.substring(27, 32);
				}
				break;
			case R.id.l7:
				if (dayBits.substring(25, 26).equals("0")) {
					dayButton7
							.setBackgroundResource(R.drawable.yuan_orange);
					dayBits = dayBits.substring(0,
							25) + "1" + dayBits.substring(26, 32);
				} else {
					dayButton7
							.setBackgroundResource(R.drawable.yuan_quan_orange);
					dayBits = dayBits.substring(0,
							25) + "0" + dayBits.substring(26, 32);
				}
				break;
			case R.id.l8:
				if (dayBits.substring(24, 25).equals("0")) {
					dayButton8
							.setBackgroundResource(R.drawable.yuan_orange);
					dayBits = dayBits.substring(0,
							24) + "1" + dayBits.substring(25, 32);
				} else {
					dayButton8
							.setBackgroundResource(R.drawable.yuan_quan_orange);
					dayBits = dayBits.substring(0,
							24) + "0" + dayBits.substring(25, 32);
				}
				break;
			case R.id.l9:
				if (dayBits.substring(23, 24).equals("0")) {
					dayButton9
							.setBackgroundResource(R.drawable.yuan_orange);
					dayBits = dayBits.substring(0,
							23) + "1" + dayBits.substring(24, 32);
				} else {
					dayButton9.setBackgroundResource(R.drawable.yuan_quan_orange);
					dayBits = dayBits.substring(0,
							23) + "0" + dayBits.substring(24, 32);
				}
				break;
			case R.id.l10:
				if (dayBits.substring(22, 23).equals("0")) {
					dayButton10
							.setBackgroundResource(R.drawable.yuan_orange);
					dayBits = dayBits.substring(0,
							22) + "1" + dayBits.substring(23, 32);
				} else {
					dayButton10
							.setBackgroundResource(R.drawable.yuan_quan_orange);
					dayBits = dayBits.substring(0,
							22) + "0" + dayBits.substring(23, 32);
				}
				break;
			case R.id.l11:
				if (dayBits.substring(21, 22).equals("0")) {
					dayButton11
							.setBackgroundResource(R.drawable.yuan_orange);
					dayBits = dayBits.substring(0,
							21) + "1" + dayBits.substring(22, 32);
				} else {
					dayButton11
							.setBackgroundResource(R.drawable.yuan_quan_orange);
					dayBits = dayBits.substring(0,
							21) + "0" + dayBits.substring(22, 32);
				}
				break;
			case R.id.l12:
				if (dayBits.substring(20, 21).equals("0")) {
					dayButton12
							.setBackgroundResource(R.drawable.yuan_orange);
					dayBits = dayBits.substring(0,
							20) + "1" + dayBits.substring(21, 32);
				} else {
					dayButton12
							.setBackgroundResource(R.drawable.yuan_quan_orange);
					dayBits = dayBits.substring(0,
							20) + "0" + dayBits.substring(21, 32);
				}
				break;
			case R.id.l13:
				if (dayBits.substring(19, 20).equals("0")) {
					dayButton13
							.setBackgroundResource(R.drawable.yuan_orange);
					dayBits = dayBits.substring(0,
							19) + "1" + dayBits.substring(20, 32);
				} else {
					dayButton13
							.setBackgroundResource(R.drawable.yuan_quan_orange);
					dayBits = dayBits.substring(0,
							19) + "0" + dayBits.substring(20, 32);
				}
				break;
			case R.id.l14:
				if (dayBits.substring(18, 19).equals("0")) {
					dayButton14
							.setBackgroundResource(R.drawable.yuan_orange);
					dayBits = dayBits.substring(0,
							18) + "1" + dayBits.substring(19, 32);
				} else {
					dayButton14
							.setBackgroundResource(R.drawable.yuan_quan_orange);
					dayBits = dayBits.substring(0,
							18) + "0" + dayBits.substring(19, 32);
				}
				break;
			case R.id.l15:
				if (dayBits.substring(17, 18).equals("0")) {
					dayButton15
							.setBackgroundResource(R.drawable.yuan_orange);
					dayBits = dayBits.substring(0,
							17) + "1" + dayBits.substring(18, 32);
				} else {
					dayButton15
							.setBackgroundResource(R.drawable.yuan_quan_orange);
					dayBits = dayBits.substring(0,
							17) + "0" + dayBits.substring(18, 32);
				}
				break;
			case R.id.l16:
				if (dayBits.substring(16, 17).equals("0")) {
					dayButton16
							.setBackgroundResource(R.drawable.yuan_orange);
					dayBits = dayBits.substring(0,
							16) + "1" + dayBits.substring(17, 32);
				} else {
					dayButton16
							.setBackgroundResource(R.drawable.yuan_quan_orange);
					dayBits = dayBits.substring(0,
							16) + "0" + dayBits.substring(17, 32);
				}
				break;
			case R.id.l17:
				if (dayBits.substring(15, 16).equals("0")) {
					dayButton17
							.setBackgroundResource(R.drawable.yuan_orange);
					dayBits = dayBits.substring(0,
							15) + "1" + dayBits.substring(16, 32);
				} else {
					dayButton17
							.setBackgroundResource(R.drawable.yuan_quan_orange);
					dayBits = dayBits.substring(0,
							15) + "0" + dayBits.substring(16, 32);
				}
				break;
			case R.id.l18:
				if (dayBits.substring(14, 15).equals("0")) {
					dayButton18
							.setBackgroundResource(R.drawable.yuan_orange);
					dayBits = dayBits.substring(0,
							14) + "1" + dayBits.substring(15, 32);
				} else {
					dayButton18
							.setBackgroundResource(R.drawable.yuan_quan_orange);
					dayBits = dayBits.substring(0,
							14) + "0" + dayBits.substring(15, 32);
				}
				break;
			case R.id.l19:
				if (dayBits.substring(13, 14).equals("0")) {
					dayButton19
							.setBackgroundResource(R.drawable.yuan_orange);
					dayBits = dayBits.substring(0,
							13) + "1" + dayBits.substring(14, 32);
				} else {
					dayButton19
							.setBackgroundResource(R.drawable.yuan_quan_orange);
					dayBits = dayBits.substring(0,
							13) + "0" + dayBits.substring(14, 32);
				}
				break;
			case R.id.l20:
				if (dayBits.substring(12, 13).equals("0")) {
					dayButton20
							.setBackgroundResource(R.drawable.yuan_orange);
					dayBits = dayBits.substring(0,
							12) + "1" + dayBits.substring(13, 32);
				} else {
					dayButton20
							.setBackgroundResource(R.drawable.yuan_quan_orange);
					dayBits = dayBits.substring(0,
							12) + "0" + dayBits.substring(13, 32);
				}
				break;
			case R.id.l21:
				if (dayBits.substring(11, 12).equals("0")) {
					dayButton21
							.setBackgroundResource(R.drawable.yuan_orange);
					dayBits = dayBits.substring(0,
							11) + "1" + dayBits.substring(12, 32);
				} else {
					dayButton21
							.setBackgroundResource(R.drawable.yuan_quan_orange);
					dayBits = dayBits.substring(0,
							11) + "0" + dayBits.substring(12, 32);
				}
				break;
			case R.id.l22:
				if (dayBits.substring(10, 11).equals("0")) {
					dayButton22
							.setBackgroundResource(R.drawable.yuan_orange);
					dayBits = dayBits.substring(0,
							10) + "1" + dayBits.substring(11, 32);
				} else {
					dayButton22
							.setBackgroundResource(R.drawable.yuan_quan_orange);
					dayBits = dayBits.substring(0,
							10) + "0" + dayBits.substring(11, 32);
				}
				break;
			case R.id.l23:
				if (dayBits.substring(9, 10).equals("0")) {
					dayButton23
							.setBackgroundResource(R.drawable.yuan_orange);
					dayBits = dayBits.substring(0,
							9) + "1" + dayBits.substring(10, 32);
				} else {
					dayButton23
							.setBackgroundResource(R.drawable.yuan_quan_orange);
					dayBits = dayBits.substring(0,
							9) + "0" + dayBits.substring(10, 32);
				}
				break;
			case R.id.l24:
				if (dayBits.substring(8, 9).equals("0")) {
					dayButton24
							.setBackgroundResource(R.drawable.yuan_orange);
					dayBits = dayBits.substring(0,
							8) + "1" + dayBits.substring(9, 32);
				} else {
					dayButton24
							.setBackgroundResource(R.drawable.yuan_quan_orange);
					dayBits = dayBits.substring(0,
							8) + "0" + dayBits.substring(9, 32);
				}
				break;
			case R.id.l25:
				if (dayBits.substring(7, 8).equals("0")) {
					dayButton25
							.setBackgroundResource(R.drawable.yuan_orange);
					dayBits = dayBits.substring(0,
							7) + "1" + dayBits.substring(8, 32);
				} else {
					dayButton25
							.setBackgroundResource(R.drawable.yuan_quan_orange);
					dayBits = dayBits.substring(0,
							7) + "0" + dayBits.substring(8, 32);
				}
				break;
			case R.id.l26:
				if (dayBits.substring(6, 7).equals("0")) {
					dayButton26
							.setBackgroundResource(R.drawable.yuan_orange);
					dayBits = dayBits.substring(0,
							6) + "1" + dayBits.substring(7, 32);
				} else {
					dayButton26
							.setBackgroundResource(R.drawable.yuan_quan_orange);
					dayBits = dayBits.substring(0,
							6) + "0" + dayBits.substring(7, 32);
				}
				break;
			case R.id.l27:
				if (dayBits.substring(5, 6).equals("0")) {
					dayButton27
							.setBackgroundResource(R.drawable.yuan_orange);
					dayBits = dayBits.substring(0,
							5) + "1" + dayBits.substring(6, 32);
				} else {
					dayButton27
							.setBackgroundResource(R.drawable.yuan_quan_orange);
					dayBits = dayBits.substring(0,
							5) + "0" + dayBits.substring(6, 32);
				}
				break;
			case R.id.l28:
				if (dayBits.substring(4, 5).equals("0")) {
					dayButton28
							.setBackgroundResource(R.drawable.yuan_orange);
					dayBits = dayBits.substring(0,
							4) + "1" + dayBits.substring(5, 32);
				} else {
					dayButton28
							.setBackgroundResource(R.drawable.yuan_quan_orange);
					dayBits = dayBits.substring(0,
							4) + "0" + dayBits.substring(5, 32);
				}
				break;
			case R.id.l29:
				if (dayBits.substring(3, 4).equals("0")) {
					dayButton29
							.setBackgroundResource(R.drawable.yuan_orange);
					dayBits = dayBits.substring(0,
							3) + "1" + dayBits.substring(4, 32);
				} else {
					dayButton29
							.setBackgroundResource(R.drawable.yuan_quan_orange);
					dayBits = dayBits.substring(0,
							3) + "0" + dayBits.substring(4, 32);
				}
				break;
			case R.id.l30:
				if (dayBits.substring(2, 3).equals("0")) {
					dayButton30
							.setBackgroundResource(R.drawable.yuan_orange);
					dayBits = dayBits.substring(0,
							2) + "1" + dayBits.substring(3, 32);
				} else {
					dayButton30
							.setBackgroundResource(R.drawable.yuan_quan_orange);
					dayBits = dayBits.substring(0,
							2) + "0" + dayBits.substring(3, 32);
				}
				break;
			// Day 31 keeps only index 0 ahead of the new bit; since no button writes index 0, it
			// stays "0" unless loadTimer put a different character there.
			case R.id.l31:
				if (dayBits.substring(1, 2).equals("0")) {
					dayButton31
							.setBackgroundResource(R.drawable.yuan_orange);
					dayBits = dayBits.substring(0,
							1) + "1" + dayBits.substring(2, 32);
				} else {
					dayButton31
							.setBackgroundResource(R.drawable.yuan_quan_orange);
					dayBits = dayBits.substring(0,
							1) + "0" + dayBits.substring(2, 32);
				}
				break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sc6400_month_set);
		initViews();
		// Runs once per screen creation, so the status callback installed here stays in place on
		// the shared controller until other code replaces it.
		loadTimer();
	}
}
