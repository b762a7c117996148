/*
 * Settings screen for one controller, loaded by the MAC passed in the intent. onCreate wires the
 * rows and an ApiClient callback. onResume reloads the device from the local database and fills
 * the name, location, sensor, mode and firmware labels, taking the JSON fields from
 * Control6400.controller.device rather than from the reloaded record. Server replies come back
 * through that one callback and are told apart by type. A delete removes the device and its timers
 * locally, and a sensor unbind rewrites the stored JSON and then sends a device update whose reply
 * hides the loading dialog.
 */
package com.minotia.Intelligentplant.ui.sc6400.set;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.RainRobot.RainRobotPlus.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minotia.Intelligentplant.ble.ApiClient;
import com.minotia.Intelligentplant.community.config.ImageLoaderConfig;
import com.minotia.Intelligentplant.database.DeviceDatabaseHelper;
import com.minotia.Intelligentplant.domain.Aes;
import com.minotia.Intelligentplant.domain.JSON6400;
import com.minotia.Intelligentplant.domain.device;
import com.minotia.Intelligentplant.domain.sc6400timer;
import com.minotia.Intelligentplant.domain.severs;
import com.minotia.Intelligentplant.ui.add.add_update;
import com.minotia.Intelligentplant.ui.sc6400.Control6400;
import com.minotia.Intelligentplant.ui.sc6400.sensor.sensor_list;
import com.minotia.Intelligentplant.ui.sc6400.sensor.sensor_show;
import com.minotia.Intelligentplant.utils.DialogUtils;
import com.minotia.Intelligentplant.widget.ConfirmDialog2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;

public class set extends Activity {
	private ImageView close;
	private ImageView im_bg;
	private device device;//设备
	private Context context;//上下文
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = ImageLoaderConfig.getDefaultOptions();
	private Dialog loadingDialog;
	private TextView tv_name,tv_loc,tv_sensor,tv_mode,tv_gw,tv_fw;
	private ApiClient deviceClient;
	private JSON6400 json6400;
	private sc6400timer sc6400timer;
	private JSON6400.Sensor sensor;

	/**
	 * From API 21, lets the layout run under the status and navigation bars and makes both bars
	 * transparent. Older versions keep the default bars.
	 */
	private void initSystemUi() {
		//如果版本号大于等于Android-5.0.0,需要将布局延伸到navigation bar up
		if (Build.VERSION.SDK_INT >= 21) {
			//设置性质，将状态栏进行一个设置
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
			//设置底部navigation bar为透明
			getWindow().setNavigationBarColor(Color.TRANSPARENT);
			//状态栏设置为透明
			getWindow().setStatusBarColor(Color.TRANSPARENT);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sc6400_set);
		
		loadingDialog=DialogUtils.createLoadingDialog(this, "");
		context=this;
		deviceClient=new ApiClient(this);
		deviceClient.setCallback(new ApiClient.DeviceCallback() {
			@Override
			public void onResult(Bundle data) {
				String message=data.getString("message");
				String type = data.getString("type");
				// Follows a confirmed delete. Local rows are removed only when the server answers
				// OK. Finishing Control6400.instance may throw, and that is ignored so this screen
				// still closes.
				if (type.equals("deletedevice")) {
					loadingDialog.cancel();
					if (message.equals("OK")) {//成功
						DeviceDatabaseHelper.getInstance(context).deleteDeviceByMac(device.MAC);//删除设备
						DeviceDatabaseHelper.getInstance(context).deleteSc6400TimersByMac(device.MAC);
						try {	
							Control6400.instance.finish();
						} catch (Exception e) {
						}
						finish();
					} else {//失败
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
					}
				}	
				// Also reached after a successful unbind below, and this is where that flow's
				// loading dialog gets cancelled.
				if (type.equals("DeviceUpdate")) {//设备更新
					if (message.equals("OK")) {
						loadingDialog.cancel();
						DialogUtils.showMessage(context, "OK");
					} else {
						loadingDialog.cancel();			
						DialogUtils.showMessage(context, message);
					}
				}
				// On OK, the sensor is cleared from the device JSON. The result is copied to the
				// shared controller's device only when its MAC matches, then stored locally.
				// Finally it is pushed with updateDevice, using the JSON's zone name and location
				// and an empty string; the dialog stays up until that reply.
				if (type.equals("SensorUnBindSensor")){//设置
					if(message.equals("OK")) {//成功
						Gson gsonaa=new Gson();
						Type jaasonType = new TypeToken<JSON6400>(){}.getType();
						JSON6400 jasonaa=gsonaa.fromJson(device.JsonData, jaasonType);
						jasonaa.sensor=null;
						device.JsonData=gsonaa.toJson(jasonaa);
						try {
							if (Control6400.controller.device!=null) {
								if (device.MAC.equals(Control6400.controller.device.MAC)) {
									Control6400.controller.device.JsonData=device.JsonData;
								}
							}
						} catch (Exception e) {
						}
						DeviceDatabaseHelper.getInstance(context).updateDevice(device);
						tv_sensor.setText("Unbind");	
						//重写设置设备
						deviceClient.updateDevice(Aes.APIKEY,device.MAC,jasonaa.zonename,jasonaa.location,
								"",device.MainVersion,device.SubVersion);
					} else {//服务器
						loadingDialog.cancel();
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
					}
				}	
			}
		});

		// Opens the update screen in update mode for this device's MAC.
		LinearLayout update=(LinearLayout) findViewById(R.id.update);//更新
		update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View id) {
				Intent intent=new Intent();
				intent.putExtra("isupdate", true);
				intent.putExtra("mac", device.MAC);
				DialogUtils.openActivity(set.this, add_update.class,intent);
			}
		});
		im_bg = (ImageView)findViewById(R.id.im_bg);//背景图片
		close =(ImageView)findViewById(R.id.close);//关闭图标
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		((RelativeLayout)findViewById(R.id.rl_mode)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View id) {				
				DialogUtils.openActivity(set.this,set_new.class);
			}
		});
		((RelativeLayout)findViewById(R.id.rl_gw)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View id) {				
			}
		});
		((RelativeLayout)findViewById(R.id.delete)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View id) {
				// json6400 is filled in onResume, which always runs before a click. The request
				// uses the signed-in user's API key.
				DialogUtils.showConfirmDialog(context, getString(R.string.Do_you_want_to_delete)+" "+json6400.zonename, "", "","","",new ConfirmDialog2.ConfirmCallback() {
					@Override
					public void onConfirm() {
						deviceClient.deleteDevice(Aes.APIKEY, device.MAC);
						loadingDialog.show();
					}
					@Override
					public void onCancel() {
						
					}
				},"Yes","No" );
			}
		});
		((RelativeLayout)findViewById(R.id.delete_sensor)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View id) {
				// sensor comes from the last onResume. A bound sensor opens its detail screen;
				// otherwise the sensor list opens.
				if(sensor!=null)
				{
					DialogUtils.openActivity(set.this,sensor_show.class);
				}				
				else
				DialogUtils.openActivity(set.this,sensor_list.class);
			}
		});	

		tv_name=(TextView) findViewById(R.id.tv_name);//设备名字
		tv_loc=(TextView) findViewById(R.id.tv_location);//地址
		tv_sensor=(TextView) findViewById(R.id.sensor_mac);
		tv_mode=(TextView) findViewById(R.id.tv_mode);
		tv_gw=(TextView) findViewById(R.id.tv_gw);
		tv_fw=(TextView) findViewById(R.id.tv_fw);
		// onResume reloads by this record's MAC, so the intent's mac must match a stored device.
		device=DeviceDatabaseHelper.getInstance(this).getDeviceByMac(getIntent().getStringExtra("mac"));//单例设计 获取设备
		initSystemUi();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume, so values changed while another screen was on top show on
		// return.
		device=DeviceDatabaseHelper.getInstance(this).getDeviceByMac(device.MAC);
		// An empty Photo leaves the background as it was. Otherwise the image is loaded from
		// severs.netaddress2 joined to the photo path with a slash.
		if(!device.Photo.equals(""))//照片
			imageLoader.displayImage(severs.netaddress2+"/"+device.Photo, im_bg, options);//链接图片
		Gson gson=new Gson();
		Type jaasonType = new TypeToken<JSON6400>(){}.getType();
		json6400=gson.fromJson(Control6400.controller.device.JsonData, jaasonType);//解析
		sensor=json6400.sensor;
		sc6400timer=DeviceDatabaseHelper.getInstance(this).getSc6400TimerByMac(device.MAC);
		// An empty zone name falls back to the device serial number.
		if (!json6400.zonename.equals("")) {
			tv_name.setText(json6400.zonename);
		} else {
			tv_name.setText(device.SN);			
		}
		// Location is wrapped in dots, so Garden shows as .Garden.
		tv_loc.setText("."+json6400.location+".");
		if (json6400.sensor!=null) {
			tv_sensor.setText("Bound");
		} else {
			tv_sensor.setText("Unbind");
		}
		// No timer row means Manual. Otherwise the mode maps 0 to Frequency, 0B to Day, 1 to
		// Recurring and 2 to Month, and any other mode leaves the label unchanged.
		if (sc6400timer==null) {
			tv_mode.setText("Manual");
		} else {
			if (sc6400timer.mode.equals("0")) {
				tv_mode.setText("Frequency");
			}
			if (sc6400timer.mode.equals("0B")) {
				tv_mode.setText("Day");
			}
			if (sc6400timer.mode.equals("1")) {
				tv_mode.setText("Recurring");			
			}
			if (sc6400timer.mode.equals("2")) {
				tv_mode.setText("Month");
			}
		}
		tv_fw.setText(device.MainVersion+"."+device.SubVersion);
	}
}
