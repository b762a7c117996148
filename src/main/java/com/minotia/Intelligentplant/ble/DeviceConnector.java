/*
 * Runs the app's side of a BLE exchange with one stored device, through a bound BluetoothLeService
 * and a registered broadcast receiver. The order is fixed: start() registers the receiver and
 * binds the service, then connect() opens the link by MAC. After service discovery, the
 * descriptor-write callback starts a poll loop that writes command 1C every two seconds. Each
 * decrypted notification is parsed by its leading type code, and the device record is updated and
 * saved. Progress text such as "connect OK" or "sensor OK" reaches the listener through
 * replyHandler.
 */
package com.minotia.Intelligentplant.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minotia.Intelligentplant.database.DeviceDatabaseHelper;
import com.minotia.Intelligentplant.domain.Aes;
import com.minotia.Intelligentplant.domain.JSON6400;
import com.minotia.Intelligentplant.domain.device;
import com.minotia.Intelligentplant.service.BluetoothLeService;

import java.util.List;

public class DeviceConnector {
	
	/*
	 * Low Level Communication
	 */
	public BluetoothLeService bleService;
	
	/**
	 * Characteristics are filled by findCharacteristics after service discovery and stay null
	 * until then; commands are written to commandCharacteristic and replies arrive on
	 * notifyCharacteristic.
	 */
	BluetoothGattCharacteristic deviceNameCharacteristic;
	BluetoothGattCharacteristic notifyCharacteristic;
	BluetoothGattCharacteristic writeCharacteristic;
	BluetoothGattCharacteristic extraCharacteristic;
	BluetoothGattCharacteristic commandCharacteristic;
	
	private Context appContext;
	public DeviceConnector(Context context){
        this.appContext = context;

	}

	public interface MessageListener {
		void onMessage(String message);
	}
	
	public MessageListener messageListener;
	
	public void setMessageListener(MessageListener listener){
		messageListener=listener;
	}

    /*业务属性
    * */

    private Integer secSeqNum = 0;
    /**
     * Both this and secSeqNum are overwritten by each 1c reply; later commands use secSeqNum + 1
     * and secSeqNum + 2.
     */
    public Integer timeStamp = 0;
    public String sensorType;
    public String sensorReading;
    public String sensorVoltage;
    public String sensorValue;
    public device device=null;
    public JSON6400 deviceData=null;
    /**
     * Checked on each 1c reply: "gettime" makes the receiver follow the status reply with command
     * 20.
     */
    public String nextAction="gettime";
    String pendingValue="0";
    String previousValue="0";
    public String defaultCode="01";
    String pendingData="";
    public String extraData="";
    public String statusText="";
    public int timeoutSeconds=60;
    /**
     * Set from the 1c reply; a positive count makes the sensor reply handler request records with
     * command 1A.
     */
    int recordAmount=0;                         //回访记录
    /**
     * Matches each characteristic's UUID by its lowercase string form across every service, so a
     * later match overwrites an earlier one; bleService must already be bound because
     * notifications are enabled here.
     */
    private void findCharacteristics(List<BluetoothGattService> serviceList){
		 if (serviceList != null){
			 for (final BluetoothGattService gattService : serviceList){
				 List<BluetoothGattCharacteristic> characteristicList = gattService.getCharacteristics();
				 for (final BluetoothGattCharacteristic gattCharacteristic : characteristicList) {

					 if (gattCharacteristic.getUuid().toString().equals("00002a00-0000-1000-8000-00805f9b34fb")){ deviceNameCharacteristic = gattCharacteristic; }
					 if (gattCharacteristic.getUuid().toString().equals("0000fff2-0000-1000-8000-00805f9b34fb")){ notifyCharacteristic = gattCharacteristic; bleService.setNotificationEnabled(notifyCharacteristic, true); }
					 if (gattCharacteristic.getUuid().toString().equals("0000fff3-0000-1000-8000-00805f9b34fb")){ writeCharacteristic = gattCharacteristic; }
					 if (gattCharacteristic.getUuid().toString().equals("0000fff4-0000-1000-8000-00805f9b34fb")){ extraCharacteristic = gattCharacteristic; }
					 if (gattCharacteristic.getUuid().toString().equals("0000fff1-0000-1000-8000-00805f9b34fb")){ commandCharacteristic = gattCharacteristic; }


				 }}}
			 }




    /**
     * Stores the service, posts "bindService OK", initializes Bluetooth and installs the
     * descriptor callback; connect() needs bleService, so it can only run after this has fired.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection(){
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			bleService = ((BluetoothLeService.LocalBinder) iBinder).getService();
			serviceBound=true;
			Message message1= new Message();
			message1.obj= "bindService OK";
			replyHandler.sendMessage(message1);
			
			// 初始化Ble
			if (!bleService.initialize()) { Log.e("my", "Unable to initialize Bluetooth"); }
			bleService.setLocationUpdates(true);
			// A descriptor write follows enabling notifications, so the link counts as usable only
			// now; polling starts and connected becomes true.
			bleService.setDescriptorCallback(new BluetoothLeService.DescriptorCallback() {
				@Override
				public void onDescriptorWritten(BluetoothGatt gatt, BluetoothGattDescriptor descriptor){
				    resumeConnection();
					connected=true;
					Message message= new Message();
					message.obj= "connect OK";
					replyHandler.sendMessage(message);
				}
			});
			
		}
		
		// onServiceDisconnected gets called in case of an unexpected interruption of the service
		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Only clears the reference; flags and the poll loop are left as they were.
			Log.e("my", "onServiceDisconnected");
			bleService = null;		}
	};
	
	
	
	/**
	 * Every broadcast first goes through the decrypt-and-parse block; a failure there is only
	 * logged, so the action branches below still run.
	 */
	private final BroadcastReceiver gattReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent){
			final String action = intent.getAction();
			String ss= intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");
			Log.e("my", "EXTRA_DATA="+ss);
			Log.e("tag11111",action);
            try {

                // Only the first 32 hex characters (one 16-byte block) are decrypted after spaces
                // are removed; characters 32 to 40 are appended as they are, which gives the
                // 40-character frame indexed below.
                String re = Aes.decrypt16(device.TransKey,ss.toString().replace(" ","").substring(0,32)) + ss.toString().replace(" ","").substring(32,40);
                Log.e("dencryptingCode",re);
                // Frames are parsed only when the broadcast names the notify characteristic; the
                // first two characters select the reply type: 1c, 20 or 1a.
                if (("" + notifyCharacteristic.getUuid()).equals(intent.getStringExtra("uuid"))) {
                    if ((re.substring(0, 2)).equals("1c")){
                        // Status frame layout in characters: 8–16 timestamp, 16–20 sequence
                        // number, 20–22 device type, 22–24 and 24–26 versions, 28–30 state, 30–32
                        // battery, 32–34 record count, 34–36 work type, 36–40 effect.
                        timeStamp=Integer.parseInt(Aes.tz16(re.replace(" ","").substring(8,16)),16);
                        secSeqNum=Integer.parseInt(Aes.tz16(re.replace(" ","").substring(16,20)),16);
                        Log.e("dencryptingCodeSN",re.replace(" ","").substring(16,20));
                        String deviceT=""+Integer.parseInt(re.replace(" ","").substring(20,22),16);
                        String mainV=""+Integer.parseInt(re.substring(22,24),16);
                        String subV=""+Integer.parseInt(re.substring(24,26),16);
                        String state=""+Integer.parseInt(re.replace(" ","").substring(28,30),16);
                        Integer battery=Integer.parseInt(Aes.tz16(re.replace(" ","").substring(30,32)),16);


                        String worktype=re.replace(" ","").substring(34,36);
                        recordAmount=Integer.parseInt(re.replace(" ","").substring(32,34),16);
                        Integer effect=Integer.parseInt(Aes.tz16(re.replace(" ","").substring(36,40)),16);
                        Gson gson= new Gson();
                        // Stored JSON is parsed again so the battery, work type and status written
                        // back are merged into the device's current data.
                        deviceData= gson.fromJson(device.JsonData, new TypeToken<JSON6400>(){}.getType());

                        device.DeviceType=deviceT;
                        deviceData.battery=battery.toString();

                        device.MainVersion=mainV;
                        device.DeviceType=deviceT;
                        deviceData.worktype=worktype;
                        device.secseqNum=secSeqNum.toString();
                        deviceData.status=state;
                        device.SubVersion=subV;
                        device.TimeStamp=timeStamp.toString();
                        device.JsonData=gson.toJson(deviceData);
                        // The updated device is saved on every status reply, not only when a value
                        // changed.
                        DeviceDatabaseHelper.getInstance(context).updateDevice(device);

                        if (nextAction.equals("gettime")) {

                            // Pauses the receiving thread for 200 ms before the next command
                            // write.
                            SystemClock.sleep(200);


                            // Uses the next sequence number; with secSeqNum 7 the command goes out
                            // with 8.
                            bleService.writeCommand20(commandCharacteristic, device.TransKey, secSeqNum + 1);
                        }



                    }else if((re.substring(0, 2)).equals("20")){

                        // Only the 010108 subcode is read as a sensor reply; other 20 frames are
                        // ignored.
                        if((re.substring(2, 8)).equals("010108")) {
                            sensorType = "" + Integer.valueOf(re.substring(10, 12),16);
                           sensorReading = "" + Integer.valueOf(Aes.tz16(re.substring(12, 16)),16);
                            // The parsed value is a signed short in tenths; 250 becomes "25.0".
                            sensorVoltage = "" + (double)Short.valueOf(Aes.tz16(re.substring(16, 20)),16)/10;
                            sensorValue = "" + Integer.valueOf(Aes.tz16(re.substring(20, 24)),16);

                            Message message = new Message();
                            message.obj = "sensor OK";
                            replyHandler.sendMessage(message);
                            nextAction = "gettime";


                            Log.i("RecordAmount",""+recordAmount);
                            // Record fetching is chained onto the sensor reply and uses secSeqNum
                            // + 2, one past the value command 20 used.
                            if (recordAmount > 0) {
                                SystemClock.sleep(200);
                                bleService.writeCommandRaw(commandCharacteristic, device.TransKey, "1A", Aes.tz16(Aes.zhto16(secSeqNum+2, 2)));
                            }

                        }
                    }else if((re.substring(0, 2)).equals("1a")){
                        // Characters 6–8 equal to "01" mark a failed record read; recordData is
                        // cleared so the listener does not see stale data.
                        if((re.substring(6, 8)).equals("01")){
                            Message message= new Message();
                            message.obj= "RECORD error";
                            recordData = "";
                            replyHandler.sendMessage(message);

                        }else{
                            Message message= new Message();
                            message.obj= "RECORD OK";
                            recordData=re;
                            replyHandler.sendMessage(message);
                        }
                    }








                }

            }catch (Exception e ){
                Log.e("Exception",e.toString());  }

			if("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
				Log.e("my", "==================BluetoothLeService.ACTION_GATT_CONNECTED=======================");
			} else if("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
				// active is still true only when disconnect() or stop() did not cause the drop, so
				// just that case reconnects; polling halts until the next descriptor write
				// restarts it.
				if (active){//如果是异常的断开连接就重新连接
                    bleService.connect(Aes.mac(device.MAC));
                    disconnected=true;
                    pollHandler.removeCallbacks(pollTask);
                }
				// Sent on every disconnect broadcast, whether or not a reconnect was started.
				Message message= new Message();
				message.obj= "connect OFF";
				replyHandler.sendMessage( message);
				connected=false;
				Log.e("my", "==================BluetoothLeService.ACTION_GATT_DISCONNECTED=======================");
			} else if("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
				Log.e("my", "==================BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED=======================");
                // With no name characteristic found, discovery is treated as failed and the link
                // is opened again.
                findCharacteristics(bleService.getServices());
				if (deviceNameCharacteristic != null){
					bleService.readCharacteristic(deviceNameCharacteristic);
				}else{
					bleService.connect(Aes.mac(device.MAC));

				}
			} else if("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                Log.e("my", "BluetoothLeService.EXTRA_DATA="+intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA"));
			}
		}
	};

    private boolean paused = false;
    /**
     * Each empty message schedules pollTask once after 2000 ms; together with pollTask this forms
     * the repeating poll loop.
     */
    Handler pollHandler = new Handler() {    // Handler对象
        @Override
        public void handleMessage(Message msg) {  // 处理消息方法
            super.handleMessage(msg);

            pollHandler.postDelayed(pollTask, 2000);// 2秒后发送


        }
    };
    /**
     * Writes command 1C and schedules the next round; setting disconnected to true stops the loop
     * at its next run.
     */
    Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            if (!disconnected) {
            bleService.writeCommand1C(commandCharacteristic, device.TransKey);
                pollHandler.sendEmptyMessage(0);
        }

    }
    };
    /**
     * Forwards each message's text to the listener on the thread whose Looper created this
     * handler; with no listener the message is dropped.
     */
    Handler replyHandler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (messageListener!=null) {
                messageListener.onMessage(msg.obj.toString());
                Log.e("isback","true");

			}
		}
	};
    /**
     * Accepts the four GATT actions the receiver handles.
     */
    private static IntentFilter buildIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		return intentFilter;
	}
    public boolean serviceBound=false;
    public String recordData="";

    /**
     * Must run before connect(); exceptions are swallowed, so a failed registration or bind shows
     * only by bindService OK never arriving.
     */
    public void start(){
        try {
            appContext.registerReceiver(gattReceiver, buildIntentFilter());

            Intent bindIntent = new Intent(appContext, BluetoothLeService.class);
            appContext.bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            Log.e("isbind","true");
        }catch(Exception e){}
    }
    /**
     * Clears active before disconnecting, so the resulting disconnect broadcast does not trigger a
     * reconnect.
     */
    public void stop(){
        try {
            serviceBound=false;
            active=false;
            connected=false;
            disconnected=true;


            appContext.unregisterReceiver(gattReceiver);
            pollHandler.removeCallbacks(pollTask);
            bleService.disconnect();

        }catch(Exception e){}
        // Kept in a separate try so the service is still unbound when the steps above throw, for
        // example when the receiver was never registered.
        try {
            if (bleService != null) bleService.setDataCallback(null);
            appContext.unbindService(serviceConnection);
            Log.e("isbind","false");
        }catch(Exception e){}
    }
    /**
     * Removes any pending poll task and message before starting, so repeated calls leave a single
     * loop; the first 1C is written at once and the next follows two seconds later.
     */
    public void resumeConnection(){
        nextAction = "gettime";
        disconnected = false;
        pollHandler.removeCallbacks(pollTask);
        pollHandler.removeMessages(0);
        bleService.writeCommand1C(commandCharacteristic, device.TransKey);
        pollHandler.sendEmptyMessage(0);

    }

   public boolean connected=false;//初始化标志
   /**
    * Gates the poll loop; it is independent of connected, which reports the descriptor-confirmed
    * link.
    */
   boolean disconnected=false;
   public boolean active=false;//激活标志
    String receivedData="";

    /**
     * bleService must be bound first; deviceData is parsed here so it exists before the first
     * status reply arrives.
     */
    public void connect(device device){

        active=true;
        this.device=device;
        Gson gson = new Gson();
        deviceData=gson.fromJson(this.device.JsonData, new TypeToken<JSON6400>(){}.getType());

        bleService.connect(Aes.mac(device.MAC));


    }
    /**
     * Stops polling and reports "connect OFF" directly; active is cleared first so the later
     * disconnect broadcast does not reconnect.
     */
    public void disconnect(){
        active=false;
        connected=false;
        disconnected=true;
        pollHandler.removeCallbacks(pollTask);
        try {
            bleService.disconnect();
            Message message=new Message();
            message.obj="connect OFF";
            replyHandler.sendMessage(message);
        }catch (Exception e){}

    }


}
