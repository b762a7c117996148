/*
 * Runs a command session with one BLE device over a bound BluetoothLeService. bindBleService
 * registers gattReceiver and binds the service, connect parses the device's JsonData into jsonData
 * and opens the link, and after discovery and the notification descriptor write syncTime starts
 * the exchange. Every command begins with a write of 1C. onFrame saves the device's 1c status
 * reply and answers it with the request the command field names; that request's reply resets
 * command to "gettime" and reaches StatusCallback as a string through uiHandler. Once synctime is
 * answered, a background thread keeps writing 1C every 5 seconds.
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
import android.os.Build;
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * BLE 会话管理器
 * 管理 BluetoothLeService 的绑定、设备连接和命令发送，
 * 定时发送 gettime 命令。
 */
public class BleSessionManager {

    /** 状态消息回调 */
    public StatusCallback callback;
    /** BLE 底层服务引用 */
    public BluetoothLeService bleService;
    /** 命令写入特征值 */
    BluetoothGattCharacteristic dataCharacteristic;
    /** Reply characteristic (fff2), whose indications carry the device's frames. */
    BluetoothGattCharacteristic notifyCharacteristic;
    /** "1" after an open (50) was sent for kz, "0" after a close (51). */
    String lastKzState = "";
    /**
     * Record count from hex characters 32-34 of the last 1c frame; a nonzero value makes a 54
     * reply go on to request 1A.
     */
    int recordCount = 0;
	private Context appContext;
	
    private String lastData="";
    /**
     * Sequence number and timestamp from the latest 1c frame; onFrame numbers each request as
     * lastSecSeq + 1.
     */
    private Integer lastSecSeq=0;
    private Integer lastTimeStamp=0;
    	
    boolean connecting =false;
    public boolean syncDone=false;
    public device device = null;
    /**
     * Parsed form of device.JsonData. onFrame rebuilds it from device.JsonData on each 1c frame,
     * and saveDevice writes it back.
     */
    public JSON6400 jsonData;
    boolean authenticated = false;
    boolean ready = false;
    /**错误码,断开连接时为6*/
	private int errorCode = 0;
    
	/**传输密钥的名称字符串*/
	private String transKeyName="TransmissionKey";
	
	/**当前执行的命令*/
	public String command = "gettime";
	String lastStatusA="0";
	String lastStatusB= "0";
    String defaultValue = "303030303030";    
    
    public String typeCode = "01";
    
    /**
     * Hex time set by computeTimeValue and sent with command 31 by the synctime branch of onFrame.
     */
    String timeValue = "";
    /**
     * Payload for settime_new, filled by a successful 59 reply as "5810" plus hex 8-40 of that
     * frame, so setTimeNew sends whatever the last gettime_new returned, or an empty string before
     * that.
     */
    public String lastMessage="";
    public String sn ="";
    /**
     * Multiplied by 60 to form the duration argument of command 50; the default 1 gives 60.
     */
    public int retryCount =1;
    public boolean bound = false;
    /**
     * The whole frame of the last 1a reply, or empty when that reply flagged an error.
     */
    public String lastResult="";
    int loopCount = 0;
    /**
     * Any message starts a background thread that sends 1C every 5 seconds while command is
     * "gettime" and notifications are ready. threadRunning, set before the thread starts, blocks a
     * second start.
     */
    public Handler timeSyncHandler = new Handler()
    {
	     public void handleMessage(Message msg) 
	     {
	         super.handleMessage(msg);
	         // command is reset to "gettime" by every message, even when no new thread starts.
	         command = "gettime";
	     	// connected is set by connect() and cleared on disconnect, so no loop starts without a
	     	// link.
	     	if (threadRunning==false && connected == true)
			 {
	     		 stopLoop = false;
	     		 threadRunning = true;

				 new Thread()
				   {
					   @Override
					   public void run() 
					   {
						  // Ends when stopLoop is set, which connect(), disconnect() and unbindBleService() do.
						  while(stopLoop==false)
						    {
						        try
							  	           {//每轮操作周期为5秒
						        	// A write goes out only while command is "gettime", so a
						        	// pending command is not overtaken. The disconnect broadcast
						        	// clears notifyReady, which also halts the writes.
						        	if (command.equals("gettime")  && notifyReady)
						        	{
						        		 
						        		bleService.writeCommand1C(dataCharacteristic,device.TransKey);								        		
						        		
						        	}
										

										// stopLoop is read only between sleeps, so the thread can
										// run up to 5 s after it is set. threadRunning stays true
										// until then, and a start request in that window is
										// ignored.
										Thread.sleep(5000);
							  	           }catch(Exception e)
							  	           {
							  	           	
							  	           }	
										        
									
						     }
						    threadRunning=false;
					   }
				   }.start();			 
			 }
	     }
	};
	public boolean connected = false;
	boolean notifyReady = false;
	Handler timeoutHandler = new Handler();	   
	/**
	 * When run, asks for a new connection only while the service is bound and notifications are
	 * not yet on; the descriptor callback removes any pending run.
	 */
	Runnable connectTask=new Runnable() {
		
		@Override
		public void run() {
			try {
				if (notifyReady ==false  && bound ==true)
				{
					bleService.connect(Aes.mac(device.MAC));	

				}

			} catch (Exception e) {

			}

			
		}
	};	   
	String pendingAddress = "";
	boolean threadRunning=false;
	boolean stopLoop=false;

    /**
     * Marks the link down, disconnects and reports "connect OFF"; disconnect() sends one as well,
     * so the callback receives it twice.
     */
    Runnable disconnectTask =new Runnable()
    {
    	public void run() 
    	{
    		connected = false;
    		try 
    		{					
    			disconnect();
    			Message  msg = new Message();
				   msg.obj = "connect OFF";
				   uiHandler.sendMessage(msg);
    		}
    		catch(Exception e)
    		{
    			
    		}
    	}
    };
    
   
    
	   /**
	    * The second 1C write that each command method posts one second after its first.
	    */
	   Runnable writeTask=new Runnable() {
			
		@Override
		public void run() {
				bleService.writeCommand1C(dataCharacteristic,device.TransKey);
			
		}
	};	   
	
	public boolean syncing = false;
	
	/** UI message callback interface; BluetoothController takes one as its listener too. */
	public interface StatusCallback extends BleCallbacks.OnMessageListener {
		public void onMessage(String msg);
	}
	/**
	 * Runs on the looper of the constructing thread. Messages before setCallback are dropped, and
	 * msg.obj must be non-null.
	 */
	Handler uiHandler =new Handler() {
		 public void handleMessage(Message msg) {
		     super.handleMessage(msg);
		     if (callback != null) {
		    		 callback.onMessage(msg.obj.toString());
		    		 Log.i("isback", "true");
		     }
			 try 
				{
					
					// Each delivered message cancels a disconnectTask posted on this handler.
					uiHandler.removeCallbacks(disconnectTask);
				}
				catch(Exception e)
				{
	    			
	    		}
					
			
			
		 } 
	};		
    
    int progress = 0;
    
    
    /**
     * Each command method follows this pattern: set command, write 1C, and repeat the 1C a second
     * later. The device's 1c reply makes onFrame send the real request; for kz it picks open or
     * close from the valve status in that reply.
     */
    public void sendKzCommand()
    {
    	command="kz";
	    bleService.writeCommand1C(dataCharacteristic,device.TransKey);
	    uiHandler.postDelayed(writeTask, 1000);
	  
    }
    public void setCallback(StatusCallback cb)
    {
	   this.callback = cb;	
    }
    public BleSessionManager(Context App){
    	appContext=App;
    	
    }
    
    /**
     * 连接到蓝牙设备
     * @param device 设备
     */
    public void connect(device device)
    {
    	
    	// A failure here, for example with no bound service, is ignored, but the connect call
    	// below then throws.
    	try
    	{
    		bleService.stopScanAndReset();
    	}
    	catch(Exception e)
    	{
    		
    	}
 	   // connected lets timeSyncHandler start its thread later, and stopLoop ends any thread from
 	   // an earlier session.
 	   connected = true; 	  	   		   	
 	   stopLoop = true;
 	   errorCode = 0;
 	   this.device =  device;
 	   // JsonData must hold JSON for JSON6400, because onFrame and saveDevice work on the parsed
 	   // object.
 	   this.jsonData=(new Gson()).fromJson(this.device.JsonData, new TypeToken<JSON6400>() {}.getType());
 	   
		bleService.connect(Aes.mac(device.MAC));	   
 	   
    }
    
	public void retrySend()
	{
		// again reuses lastKzState from the last kz instead of deciding from the status again.
		command="again";
	    bleService.writeCommand1C(dataCharacteristic,device.TransKey);
	    uiHandler.postDelayed(writeTask, 1000);
	    
	}   
  
	public void setTimeNew()
    {
    	command="settime_new";
    	// The time is fixed here, before the 1C round trip, and the settime_new branch sends
    	// lastMessage rather than this value.
    	computeTimeValue();
	    bleService.writeCommand1C(dataCharacteristic,device.TransKey);
	    uiHandler.postDelayed(writeTask, 1000);
	  
    }
	public void sendGetTimeNew()
    {
    	command="gettime_new";
	    bleService.writeCommand1C(dataCharacteristic,device.TransKey);
	    uiHandler.postDelayed(writeTask, 1000);
	  
    }
	   public void sendClearTime()
	    {
	    	command="cleartime";
		    bleService.writeCommand1C(dataCharacteristic,device.TransKey);
		    uiHandler.postDelayed(writeTask, 1000);
		  
	    }
	public void syncTime()
    {
    	command="synctime";
    	// The time is fixed here, before the 1C round trip; the synctime branch of onFrame sends
    	// it with command 31.
    	computeTimeValue();
	    bleService.writeCommand1C(dataCharacteristic,device.TransKey);
	    uiHandler.postDelayed(writeTask, 1000);
	  
    }
	public void getTime()
    {
    	command="gettime";	  
	    // Writes 1C once, without the delayed repeat.
	    bleService.writeCommand1C(dataCharacteristic,device.TransKey);	    
	  
    }
    /**
     * 断开蓝牙设备
     */
    public void disconnect()
   { 
 	   // Flags are cleared first so the loop thread stops and its 1C writes cease. errorCode 6
 	   // marks a disconnect requested here. If bleService is null the exception is swallowed and
 	   // no "connect OFF" is sent.
 	   connected = false;
 	  syncing = false;
 	   stopLoop = true;
 	   //disconnect  
 	   try
 	   {
 		   errorCode = 6;
 		   
 		   bleService.disconnect();
 		  Message  msg = new Message();
	   	   msg.obj = "connect OFF";
	       uiHandler.sendMessage(msg);
 			   	  
 	   }catch(Exception e)
 	   {
 		   
 	   }	  

   }

  
    
    public void bindBleService()
    {
    	// Any failure is swallowed; the binder arrives later in onServiceConnected.
    	try
    	{
        Intent  gattServiceIntent = new Intent(appContext, BluetoothLeService.class);
       
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the flag form is used; RECEIVER_NOT_EXPORTED keeps other apps'
            // broadcasts from reaching gattReceiver.
            appContext.registerReceiver(gattReceiver, gattIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(gattReceiver, gattIntentFilter());
        }
        appContext.bindService(gattServiceIntent, serviceConnection, appContext.BIND_AUTO_CREATE);		   
		   	    Log.i("isbind", "true");
    	}
    	catch(Exception e)
		{
			
		}		
    	
    }
	  public void unbindBleService()
	    {
		   // Teardown is split into two try blocks so that a failing disconnect does not leave the
		   // receiver registered or the service bound.
		   try
			{
				 bound = false;
				 authenticated=false;
				 connected = false;
				 syncing = false;
				   
				 stopLoop = true;
				 bleService.disconnect();
				
			} 
			catch(Exception e)
			{
				
			}	
		   try
		    {//从  SERVICE  中移除  LISTENER  
				// The data callback is cleared before unbinding. unregisterReceiver throws if
				// gattReceiver was never registered, and the catch hides that.
				if (bleService != null) bleService.setDataCallback(null);
				appContext.unregisterReceiver(gattReceiver);
				appContext.unbindService(serviceConnection);
				  
				Log.i("isbind", "false");
				    	
		    }
		    catch(Exception e)
		    {
		    		
		    }
	    	
	    }

	/**绑定BLE操作服务*/
	private final ServiceConnection serviceConnection =  new ServiceConnection() 
	{
	         @Override
		  public void onServiceConnected(ComponentName componentName, IBinder service)
		  {
			   // bleService is null until here, and connect and every command method call through
			   // it.
			   bleService = ((BluetoothLeService.LocalBinder) service).getService();	            	          
			   bleService.setDataCallback(new BluetoothLeService.DataCallback() {});
			   bound = true;
			   Message msg = new Message();
			   msg.obj = "bindService OK";
			   uiHandler.sendMessage(msg);

			   //判断蓝牙硬件模块是否被初始化
			   if (!bleService.initialize()) 
	             {
	                Log.e("my", "Unable to initialize Bluetooth");
	            }
			   bleService.setLocationUpdates(true);				  
				   
				//监听描述符写入完成,进入后同步时间
				   bleService.setDescriptorCallback( new BluetoothLeService.DescriptorCallback() 
				   {
					   @Override
					   public void onDescriptorWritten(BluetoothGatt gatt,
							BluetoothGattDescriptor descriptor) 
					   {	
							// A completed descriptor write marks the session ready: notifyReady
							// enables the 5 s loop, a pending connectTask is cancelled, and
							// syncTime begins the first exchange.
							notifyReady = true;
							timeoutHandler.removeCallbacks(connectTask);
							syncTime();
							syncing = true;
							Message  msg = new Message();
							   msg.obj = "connect OK";
							uiHandler.sendMessage(msg);						   
						}
					});


			  
		   }
  
	@Override
	public void onServiceDisconnected(ComponentName arg0) 
	{
		Log.e("my", "onServiceDisconnected");
		bleService = null;				
	}
};
	
	/**
	 * No connected action is listed; readiness comes from the descriptor callback.
	 */
	private static IntentFilter gattIntentFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		filter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		filter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		return filter;
	}

	/**
	 * Hears BluetoothLeService. After discovery fff1 is the command characteristic and fff2's
	 * indications are switched on (the descriptor callback then reports "connect OK"). Each fff2
	 * frame is handled as BluetoothController handles it.
	 */
	private final BroadcastReceiver gattReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
				// fff1 becomes the write target and fff2 the reply source; if a UUID repeats, the
				// last match is kept.
				for (BluetoothGattService service : bleService.getServices()) {
					for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
						if (c.getUuid().toString().equals("0000fff1-0000-1000-8000-00805f9b34fb")) dataCharacteristic = c;
						if (c.getUuid().toString().equals("0000fff2-0000-1000-8000-00805f9b34fb")) notifyCharacteristic = c;
					}
				}
				// Enabling fff2 leads to the descriptor write that onDescriptorWritten handles.
				if (notifyCharacteristic != null) bleService.setNotificationEnabled(notifyCharacteristic, true);
			} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
				// A disconnect clears connected, notifyReady and syncing, so the loop thread skips
				// its writes and timeSyncHandler starts nothing new; nothing here reconnects.
				connected = false;
				notifyReady = false;
				syncing = false;
				report("connect OFF");
			} else if (notifyCharacteristic != null && ("" + notifyCharacteristic.getUuid()).equals(intent.getStringExtra("uuid"))) {
				try {
					String hex = intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA").replace(" ", "");
					// The first 32 hex characters go through Aes.decrypt16 with the device's
					// TransKey and the last 8 are appended as received, giving the 40-character
					// frame onFrame indexes. A short or bad payload is only logged.
					onFrame(Aes.decrypt16(device.TransKey, hex.substring(0, 32)) + hex.substring(32, 40));
				} catch (Exception e) {
					Log.e("Exception", e.toString());
				}
			}
		}
	};

	private void report(String message) {
		Message msg = new Message();
		msg.obj = message;
		uiHandler.sendMessage(msg);
	}

	private void saveDevice() {
		// jsonData is serialized into device.JsonData before the database update, so the re-read
		// in the 1c branch of onFrame keeps the fields saved here.
		device.JsonData = new Gson().toJson(jsonData);
		DeviceDatabaseHelper.getInstance(appContext).updateDevice(device);
	}

	/**
	 * One decrypted 40-hex frame, opcode first. A 1c status frame (timestamp 8-16, sequence 16-20,
	 * type 20-22, versions 22-26, valve status 28-30, battery 30-32, record count 32-34, work type
	 * 34-36) answers the write of 1C that each command starts with: the pending command goes out
	 * with the next sequence number. Its reply ("0101" at 6-10 = failed) ends the command.
	 */
	void onFrame(String frame) {
		String op = frame.substring(0, 2);
		// The failure flag is read from hex 6-10 of every frame, but only some branches use it.
		boolean failed = frame.substring(6, 10).equals("0101");
		// next defaults to the stored sequence plus one. A 1c frame refreshes it, so a frame whose
		// sequence field parses to 5 gives 6.
		int next = lastSecSeq + 1;
		if (op.equals("1c")) {
			lastTimeStamp = Integer.parseInt(Aes.tz16(frame.substring(8, 16)), 16);
			lastSecSeq = Integer.parseInt(Aes.tz16(frame.substring(16, 20)), 16);
			next = lastSecSeq + 1;
			// jsonData is rebuilt from the stored JSON on each status frame, so changes to it that
			// were not saved are replaced.
			jsonData = new Gson().fromJson(device.JsonData, JSON6400.class);
			device.TimeStamp = lastTimeStamp.toString();
			device.secseqNum = lastSecSeq.toString();
			device.DeviceType = "" + Integer.parseInt(frame.substring(20, 22), 16);
			device.MainVersion = "" + Integer.parseInt(frame.substring(22, 24), 16);
			device.SubVersion = "" + Integer.parseInt(frame.substring(24, 26), 16);
			jsonData.status = "" + Integer.parseInt(frame.substring(28, 30), 16);
			jsonData.battery = "" + Integer.parseInt(frame.substring(30, 32), 16);
			recordCount = Integer.parseInt(frame.substring(32, 34), 16);
			jsonData.worktype = frame.substring(34, 36);
			saveDevice();
			// A 200 ms pause, taken on the receiver's thread, precedes the reply write.
			SystemClock.sleep(200);
			if (command.equals("gettime")) {
				bleService.writeCommand54(dataCharacteristic, device.TransKey, next);
			} else if (command.equals("kz") || command.equals("again")) {
				// kz opens a stopped valve (status 1) and closes a running one; again repeats it.
				if (command.equals("kz")) lastKzState = jsonData.status.equals("1") ? "1" : "0";
				// lastKzState "1" sends command 50 with retryCount * 60 (60 at the default) and
				// the next sequence; "0" sends 51.
				if (lastKzState.equals("1")) {
					bleService.writeCommand50(dataCharacteristic, device.TransKey, Aes.tz16(Aes.zhto16(retryCount * 60, 4)), next);
				} else {
					bleService.writeCommand51(dataCharacteristic, device.TransKey, next);
				}
			} else if (command.equals("settime_new")) {
				// The payload is lastMessage from the last 59 reply; before any 59 it is empty.
				bleService.writeCommandWithPayload(dataCharacteristic, device.TransKey, next, lastMessage);
			} else if (command.equals("synctime")) {
				// Unlike the other commands, 31 takes its sequence already converted through
				// Aes.zhto16 and Aes.tz16.
				bleService.writeCommand31(dataCharacteristic, device.TransKey, timeValue, Aes.tz16(Aes.zhto16(next, 2)));
			} else if (command.equals("gettime_new")) {
				bleService.writeCommand59(dataCharacteristic, device.TransKey, next, typeCode);
			} else if (command.equals("cleartime")) {
				bleService.writeCommand5A(dataCharacteristic, device.TransKey, next);
			}
		} else if (op.equals("50") || op.equals("51")) {
			// A plain kz reports nothing here, because its result arrives in the 00 frame. Only
			// again reports Open or Close, chosen by the opcode.
			if (failed) report("KZ Error");
			else if (command.equals("again")) report(op.equals("50") ? "Open" : "Close");
			command = "gettime";
		} else if (op.equals("58")) {
			command = "gettime";
			if (failed) {
				report("Error");
			} else {
				// A successful 58 marks the device as automatic and saves it.
				jsonData.isauto = "1";
				saveDevice();
				report("settime_new OK");
			}
		} else if (op.equals("59")) {
			command = "gettime";
			// Success needs hex 2-8 equal to "010110". The 32 characters after that are kept
			// behind "5810", 36 characters in all, as the payload for the next settime_new.
			if (frame.substring(2, 8).equals("010110")) {
				lastMessage = "5810" + frame.substring(8, 40);
				report("gettime_new OK");
			} else {
				report("gettime_new Error");
			}
		} else if (op.equals("31")) {
			command = "gettime";
			report(failed ? "synctime Error" : "synctime OK");
			// the clock is set: from now on a 1C goes out every 5 s
			timeSyncHandler.sendEmptyMessage(0);
		} else if (op.equals("5a")) {
			command = "gettime";
			report(failed ? "cleartime Error" : "cleartime OK");
		} else if (op.equals("54")) {
			// A failed 54 returns before saving and before the 1A request.
			if (failed) {
				report("Error");
				return;
			}
			// seconds left: of the run while open (status 0, 32-40), else till the next plan (24-32)
			if (jsonData.status.equals("1")) jsonData.runleft = "" + Long.parseLong(Aes.tz16(frame.substring(24, 32)), 16);
			if (jsonData.status.equals("0")) jsonData.runleft = "" + Long.parseLong(Aes.tz16(frame.substring(32, 40)), 16);
			// A status other than "0" or "1" leaves runleft as it was, but jsonData is still
			// saved.
			saveDevice();
			report("getTimer OK");
			// 1A uses lastSecSeq + 2 because 54 already used + 1. After sequence 5, 54 went out as
			// 6 and 1A goes as 7.
			if (recordCount > 0) {
				SystemClock.sleep(200);
				bleService.writeCommandRaw(dataCharacteristic, device.TransKey, "1A", Aes.tz16(Aes.zhto16(lastSecSeq + 2, 2)));
			}
		} else if (op.equals("1a")) {
			// Hex 6-8 equal to "01" marks failure and empties lastResult; otherwise the whole
			// frame is kept.
			lastResult = frame.substring(6, 8).equals("01") ? "" : frame;
			report(lastResult.equals("") ? "RECORD error" : "RECORD OK");
		} else if (op.equals("00")) {
			// the valve moved (or did not) after a switch command: status 28-30, or 8-10 when 6-8 is "01"
			String status = "" + Integer.parseInt(frame.substring(28, 30), 16);
			if (frame.substring(6, 8).equals("01")) status = "" + Integer.parseInt(frame.substring(8, 10), 16);
			jsonData.status = status;
			saveDevice();
			// After an open (lastKzState "1"), a status of "0" counts as moved; after a close, "1"
			// does. With lastKzState still empty, neither report fires, though the status is
			// saved.
			boolean moved = status.equals(lastKzState.equals("1") ? "0" : "1");
			if (lastKzState.equals("0")) report(moved ? "Close" : "Not Close");
			if (lastKzState.equals("1")) report(moved ? "Open" : "Not Open");
		}
	}

	public void computeTimeValue()
	{
	
    	    // Seconds since 2000-01-01 00:00:00 on the phone's wall clock, which the device holds. For
    	    // example, 2000-01-02 00:00:00 gives 86400.
    	    long value = Aes.wallMillisSince2000();
    	    String date = new SimpleDateFormat("yyyy-MM-dd hh-mm-ss").format(new Date(value));
    	   
    	    // value/1000 truncates to whole seconds, so 1999 ms gives 1, before the result passes
    	    // through Aes.zhto16 with width 4 and then Aes.tz16.
    	    timeValue = Aes.tz16(Aes.zhto16(value/1000, 4));				    
	}
}
