/*
 * Shows one sensor's live readings and sends its stored records for upload. onCreate sets the
 * content view and context, then initViews wires the views, an ApiClient for uploads and a
 * DeviceConnector whose status messages drive the loading overlay, the handler and the upload.
 * onResume then calls connectSensor, at once if the connector's service is bound, otherwise after
 * 500 ms. When the connector reports "sensor OK", the handler copies its fields into four text
 * tiles, converting units per the "config" preferences, and each tile opens sensor_mychart for its
 * reading. Uploaded record data is kept in the "RECORD" preferences so the next upload can append
 * to it.
 */
package com.minotia.Intelligentplant.ui.Sensor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.ble.ApiClient;
import com.minotia.Intelligentplant.ble.DeviceConnector;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.config.ImageLoaderConfig;
import com.minotia.Intelligentplant.community.util.TemperatureUtil;
import com.minotia.Intelligentplant.community.view.MyAcitonBar;
import com.minotia.Intelligentplant.database.DeviceDatabaseHelper;
import com.minotia.Intelligentplant.domain.Aes;
import com.minotia.Intelligentplant.domain.device;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

/**
 * Shows the readings of one sensor.
 */
public class sensor_show extends BaseActivity {
    //background image
    ImageView backgroundView;
    //device
    private device device;
    //loading
    RelativeLayout loadingLayout;
    /**
     * The last four are the reading tiles; a click on each opens sensor_mychart with its own
     * "sensor" key and the MAC.
     */
    RelativeLayout deviceLayout,wdLayout,sdLayout,gmLayout,ecLayout;
    //text
    TextView nameText,macText,wdText,sdText,gmText,ecText;
    //context
    Context context;
    //device MAC
    String mac="";
    //client to read sensor's data
    DeviceConnector sensorClient;
    //用于上传记录的客户端
    ApiClient recordUploader;
    //title
    private MyAcitonBar actionBar;
    //image loader
    private DisplayImageOptions imageOptions = ImageLoaderConfig.getDefaultOptions();
    private ImageLoader imageLoader = ImageLoader.getInstance();
    //用于转换单位
    private TemperatureUtil utils=new TemperatureUtil();

    /**
     * Displays url in imageView through the shared ImageLoader; only the completion callback acts,
     * setting the loaded bitmap, so a failed or cancelled load leaves the view as it was.
     */
    private void loadImage(String url, final ImageView imageView, DisplayImageOptions options) {
        imageLoader.displayImage(url, imageView, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                imageView.setImageBitmap(loadedImage);

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {

            }
        });
    }

    /**
     * 初始化id和事件
     */
    public void initViews() {
        actionBar=(MyAcitonBar)findViewById(R.id.lin_myActionBar);
        actionBar.setTitle(getString(R.string.sensor));
        //获取以下设备的MAC
        Intent intent = getIntent();
        // getStringExtra gives null when the launching Intent has no "mac" extra; this value is
        // the key for the database lookups, the connector and the upload, and every tile passes it
        // on.
        mac=intent.getStringExtra("mac");
        //背景
        backgroundView = (ImageView) findViewById(R.id.im_bg);

        //初始化客户端用于上传
        recordUploader=new ApiClient(this);
        // Only server replies of type SensorHistoryAdd are acted on, and their returned data is
        // stored under SENSOR_RECORD in the RECORD preferences, so the next record upload appends
        // to it.
        recordUploader.setCallback(new ApiClient.DeviceCallback() {
            @Override
            public void onResult(Bundle bundle) {
                //上传历史记录回调
                String message=bundle.getString("message");
                String type=bundle.getString("type");
                if(type.equals("SensorHistoryAdd")){
                    Log.i("SensorHistoryAdd",""+message);
                    if(!message.equals("OK")){
                            context.getSharedPreferences("RECORD",Context.MODE_PRIVATE).edit().putString("SENSOR_RECORD",bundle.getString("data")).commit();
                    }else {
                        context.getSharedPreferences("RECORD",Context.MODE_PRIVATE).edit().putString("SENSOR_RECORD",bundle.getString("data")).commit();
                    }
                }
            }
        });
        //从数据库中查询出以下设备的名字
        device=DeviceDatabaseHelper.getInstance(this).getDeviceByMac(mac);

        deviceLayout=(RelativeLayout)findViewById(R.id.rl_device);
        loadingLayout=(RelativeLayout)findViewById(R.id.rl_load);
        nameText=(TextView)findViewById(R.id.name);
        macText=(TextView)findViewById(R.id.mac);
        wdText=(TextView)findViewById(R.id.tv_wd);
        sdText=(TextView)findViewById(R.id.tv_sd);
        gmText=(TextView)findViewById(R.id.tv_gm);
        ecText=(TextView)findViewById(R.id.tv_ec);
        if(device!=null){
            nameText.setText(device.SN);
        }
        // Set even when no database row was found, in which case the name text is left unchanged
        // while the MAC is shown as formatted by Aes.mac.
        macText.setText(Aes.mac(mac));
        //显示加载的布局
        loadingLayout.setVisibility(View.VISIBLE);
        //加载背景
        device mdevice = DeviceDatabaseHelper.getInstance(context).getDeviceByMac(mac);
        if(mdevice!=null){
            nameText.setText(mdevice.SN);
            macText.setText(Aes.mac(mac));
            loadImage(mdevice.Photo, backgroundView,imageOptions);
        }
        //连接设备
        sensorClient=new DeviceConnector(this);
        //数据接收时的回调
        sensorClient.setMessageListener(new DeviceConnector.MessageListener() {
            @Override
            public void onMessage(String message) {
                if(message.equals("connect OFF")){
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                if(message.equals("connect OK")){
                    loadingLayout.setVisibility(View.GONE);
                }
                if(message.equals("sensor OK")){
                    //刷新传感器数据
                    handler.sendEmptyMessage(0);
                }
                if(message.equals("RECORD OK")){
                    //历史更新
                    Log.e("RECORD OK",sensorClient.recordData);
                    if(!sensorClient.recordData.equals("")){//如果获取到的数据不为空
                    String old=  context.getSharedPreferences("RECORD",Context.MODE_PRIVATE).getString("SENSOR_RECORD","");
                    // The payload is a comma-separated list of quoted records: with nothing stored
                    // and recordData abc it is "abc"; with "abc" stored and new data def it
                    // becomes "abc","def". The timestamp is sent as a string.
                    if(old.equals("")){//这是第一次上传记录
                    recordUploader.addSensorHistory(Aes.APIKEY,mac,"\""+sensorClient.recordData+"\"",""+sensorClient.timeStamp);
                    }else {//追加
                    recordUploader.addSensorHistory(Aes.APIKEY,mac,old+",\""+sensorClient.recordData+"\"",""+sensorClient.timeStamp);
                    }
                    // Cleared after sending, so a later RECORD OK that brings no new data fails
                    // the empty check and uploads nothing.
                    sensorClient.recordData = "";
                    }
                }
            }
        });
        // The connector starts here, but connecting waits for onResume, which checks whether the
        // connector's service is bound.
        sensorClient.start();

        // Each tile starts sensor_mychart with its "sensor" key as written here (wd, sd, gm or ec)
        // and the MAC, so the chart screen knows which reading and device it is for.
        wdLayout=(RelativeLayout)findViewById(R.id.rl_wd);
        wdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(sensor_show.this,sensor_mychart.class);
                intent.putExtra("sensor","wd");
                intent.putExtra("mac",mac);
                startActivity(intent);
            }
        });

        sdLayout=(RelativeLayout)findViewById(R.id.rl_sd);
        sdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(sensor_show.this,sensor_mychart.class);
                intent.putExtra("sensor","sd");
                intent.putExtra("mac",mac);
                startActivity(intent);
            }
        });

        gmLayout=(RelativeLayout)findViewById(R.id.rl_gm);
        gmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(sensor_show.this,sensor_mychart.class);
                intent.putExtra("sensor","gm");
                intent.putExtra("mac",mac);
                startActivity(intent);
            }
        });

        ecLayout=(RelativeLayout)findViewById(R.id.rl_ec);
        ecLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(sensor_show.this,sensor_mychart.class);
                intent.putExtra("sensor","ec");
                intent.putExtra("mac",mac);
                startActivity(intent);
            }
        });
    }

    /**
     * 连接设备
     */
    public void connectSensor(){
        // With no database row for this MAC there is no device to connect, so nothing happens.
        if(device==null){
            return;
        }
        // Three cases connect and show the overlay: no device yet, an active link to a different
        // MAC (dropped first), or an inactive link; an active link to this same MAC is left alone,
        // so returning to the screen does not reconnect.
        if(sensorClient.device==null){//当前没有连接的传感器
            sensorClient.connect(device);
            loadingLayout.setVisibility(View.VISIBLE);
        }else if(sensorClient.active && !sensorClient.device.MAC.equals(device.MAC)){//当前连接的传感器与以下的传感器不同
            sensorClient.disconnect();
            sensorClient.connect(device);
            loadingLayout.setVisibility(View.VISIBLE);
        }else if(!sensorClient.active){
            sensorClient.connect(device);
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sensor_show);
        // context must be set before initViews, whose database lookup and callbacks read it.
        context=this;

        initViews();


    }

    //handler用于接收数据
    Handler handler =new Handler(){
        // Created while the activity is built on the main thread, so handleMessage runs there and
        // may touch views; it ignores msg and reads the latest values straight from sensorClient.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadingLayout.setVisibility(View.GONE);
            SharedPreferences sp=getSharedPreferences("config",MODE_PRIVATE);
            //不同单位的数据设置
            if(sp.getBoolean("temperature",true)){
                // While the "temperature" preference is true, which is its default, sensorVoltage
                // is shown unchanged with a Celsius label.
                wdText.setText(sensorClient.sensorVoltage+"\r\n℃\r\n"+getString(R.string.temperature));
            }else {
                // In Fahrenheit mode sensorVoltage is parsed as a float first, so a non-numeric
                // value throws NumberFormatException here.
                wdText.setText(utils.celsiusToFahrenheit(Float.parseFloat(sensorClient.sensorVoltage))+"\r\n°F\r\n"+getString(R.string.temperature));
            }
            sdText.setText(sensorClient.sensorType+"\r\n%\r\n"+getString(R.string.soil_moisture));
            if(sp.getBoolean("light_correction",false)){
                // With light correction on, the parsed sensorReading is multiplied by 7.5 and
                // truncated to int: a reading of 200 gives 1500, and 3 gives 22.
                int gmCorrection=(int)((Integer.parseInt(sensorClient.sensorReading))*7.5);
                // The "light" preference picks the klux text built by toMeterString; otherwise the
                // integer is shown with the lus label.
                if(sp.getBoolean("light",false)){
                    gmText.setText(utils.toMeterString(gmCorrection)+"\r\nklux\r\n"+getString(R.string.light_intensity));
                }else {
                    gmText.setText(gmCorrection+"\r\nlus\r\n"+getString(R.string.light_intensity));
                }
            }else {
                if(sp.getBoolean("light",false)){
                    // Without correction the raw reading is parsed only for the klux form; the lus
                    // form shows the string as received.
                    gmText.setText(utils.toMeterString(Integer.parseInt(sensorClient.sensorReading))+"\r\nklux\r\n"+getString(R.string.light_intensity));
                }else {
                    gmText.setText(sensorClient.sensorReading+"\r\nlus\r\n"+getString(R.string.light_intensity));
                }

            }
            // EC is shown from sensorValue with no unit conversion.
            ecText.setText(sensorClient.sensorValue+"\r\nuS/cm\r\nEC");
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the connector that initViews started.
        sensorClient.stop();
    }

    @Override
    protected  void onResume(){
        super.onResume();

        // A bound service lets connectSensor run at once; otherwise one attempt is posted 500 ms
        // later on the same handler, with no further check of serviceBound.
        if(sensorClient.serviceBound){//如果服务已经绑定，则可以立刻启动连接功能
            connectSensor();
        }else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    connectSensor();
                }
            },500);

        }
    }
}
