/*
 * Drives one BLE device session through a bound BluetoothLeService: bindBleService registers
 * dataReceiver and binds the service, connect opens the link, and service discovery picks the
 * characteristics and enables notifications on fff2. Once the descriptor write completes, a
 * Handler loop writes command 1C about once a second. The receiver decrypts each status frame,
 * saves the values to currentDevice in the database, and answers with command 54 or, when command
 * is "OAD", with command 40. startOadUpdate then hands the image to OadProgrammer. Every outcome
 * reaches the caller as a string through uiHandler and MessageCallback, on the looper of the
 * thread that built the controller.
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

import com.minotia.Intelligentplant.database.DeviceDatabaseHelper;
import com.minotia.Intelligentplant.domain.Aes;
import com.minotia.Intelligentplant.domain.device;
import com.minotia.Intelligentplant.service.BluetoothLeService;
import com.minotia.Intelligentplant.service.OadProgrammer;

import java.util.List;

/**
 * BLE 设备控制器
 * 处理 BLE 连接、特征发现、数据接收、OAD 升级等，
 * 通过 MessageCallback 向调用方回传消息。
 */
public class BleDeviceController {

	/** BLE 服务引用(连接管理、读写特征值) */
    public BluetoothLeService bleService;
    /** OAD 升级工具 */
    private OadProgrammer oadUpdater;
    /** Context，用于 OAD 升级 */
    private Context appContext;
    /** 消息回调接口 */
    public MessageCallback callback;

    /** 蓝牙是否已连接 */
    public boolean connected = false;
    /** OAD 升级是否进行中 */
    public boolean oadRunning = false;

    /**安照协议中的安全应用中的序发送包计数(单位为1次)*/
    private Integer secSeqNum = 0;
    /**蓝牙模块实时状态包中返回的模块的时间戳*/
    public Integer timeStamp = 0;
    
    /**执行的命令*/
    public String command = "gettime";
    
    String stateA = "0";
    String stateB = "0";
    
    //型号,默认01
    public String typeCode = "01";
    
    String pendingData = "";
    
    public String deviceSn = "";
    public String deviceName = "";
    
    public int timeoutSeconds = 60;
    /**
     * Holds status byte 0 of the latest 1c frame, parsed from hex characters 32-34, so "05" gives
     * 5.
     */
    int statusByte = 0;
    
    /**
     * Set in onServiceConnected. bleService stays null until then, so every method that calls
     * through it needs the bind to have completed first.
     */
    public boolean serviceBound = false;
    public String lastMessage ="";
    
    /** 手动连接标记，用于主动断开与意外断开的区分 */
    public boolean manualConnect = false;
    /** 循环任务停止标记 */
    boolean stopped = false;
    /** TX(Notify)特征是否已就绪 */
    public boolean notifyReady = false;
    /** 忙碌状态标记 */
    public boolean busy = false;
    
    /** 当前连接的设备信息 */
    public device currentDevice =  null;
    /** 已发现的 BLE 服务列表 */
    public List<BluetoothGattService> services;
    
    
    
    /**收到消息后延迟1秒执行 keyRetryTask*/
    Handler timeoutHandler  = new Handler(){
	     // Any message sent here schedules keyRetryTask one second later. keyRetryTask sends
	     // another message after each 1C write, so the two form a loop of roughly one write per
	     // second that ends when stopped is set or the task is removed.
	     public void handleMessage(Message msg) 
	     {
	         super.handleMessage(msg);
	         timeoutHandler.postDelayed(keyRetryTask, 1000);
	     }
   };
   /** 每隔1秒发送 1C 命令获取设备状态 */
   Runnable keyRetryTask = new Runnable() {
	@Override
	public void run() {
		// stopped is checked at run time, so a run that a message already queued would post writes
		// nothing and does not reschedule once startOad or disconnect has set it.
		if (stopped==false)
		{
			// The write goes to commandCharacteristic (fff1) with the device's TransKey, so
			// connect must have set currentDevice and discovery must have found fff1.
			bleService.writeCommand1C(commandCharacteristic, currentDevice.TransKey);//发送1C指令
			timeoutHandler.sendEmptyMessage(0);
		}
		
	}
   };
    /**本地蓝牙接收的数据分发*/
    private final BroadcastReceiver dataReceiver = new BroadcastReceiver()
    {
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();
			// The payload arrives as a hex string, possibly with spaces, under the service's
			// EXTRA_DATA key; the uuid extra names the characteristic it came from.
			String BluetoothLeService_EXTRA_DATA= intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");
			Log.e("my", "EXTRA_DATA="+BluetoothLeService_EXTRA_DATA);
			Log.e("tag11111",action);
		    // Decoding runs for every broadcast before the action is checked. Any failure in it is
		    // only logged by the catch below, and the action branches after it still run.
		    try
		    {
		    	//解密前32位,并拼接后8位
		    	String dencryptingCode=Aes.decrypt16(currentDevice.TransKey,BluetoothLeService_EXTRA_DATA.toString().replace(" ", "").substring(0, 32));
		  	    dencryptingCode=dencryptingCode+BluetoothLeService_EXTRA_DATA.toString().replace(" ", "").substring(32, 40);                  
		  	    Log.e("dencryptingCode", dencryptingCode);
			    
				 // Only frames from the notify characteristic (fff2) are interpreted, by comparing
				 // its UUID string with the uuid extra; the offsets below index the 40-character
				 // decoded frame.
				 if((""+notifyCharacteristic.getUuid()).equals(intent.getStringExtra("uuid"))){
						//1c:设备状态包
						if (dencryptingCode.substring(0, 2).equals("1c")){

							   // Hex characters 8-16 hold the timestamp and 16-20 the sequence
							   // number; both pass through Aes.tz16 before being read as base 16.
							   timeStamp=Integer.parseInt(Aes.tz16(dencryptingCode.replace(" ", "").substring(8, 16)),16);//时间戳
							   secSeqNum=Integer.parseInt(Aes.tz16(dencryptingCode.replace(" ", "").substring(16, 20)),16);//不包括此包的包序号,报文返回后，包序号自加1
							   Log.e("dencryptingCodeSN",dencryptingCode.replace(" ", "").substring(16, 20));
							   
							   // Single-byte fields are read as hex directly, so "0a" at 20-22
							   // gives type "10".
							   String type=Integer.parseInt(dencryptingCode.replace(" ", "").substring(20, 22),16)+"";//包类型
							   String mainVersion=Integer.parseInt(dencryptingCode.substring(22, 24),16)+"";//主版本号
							   String subVersion=Integer.parseInt(dencryptingCode.substring(24, 26),16)+"";//次版本号
							   String customerCode=Integer.parseInt(dencryptingCode.replace(" ", "").substring(28, 30),16)+"";//客户代码
							   String deviceSn=Integer.parseInt(Aes.tz16(dencryptingCode.replace(" ", "").substring(30, 32)),16)+"";//设备SN号
							   String statusByte1=dencryptingCode.replace(" ", "").substring(34, 36);//状态字节1
							   statusByte=Integer.parseInt(dencryptingCode.replace(" ", "").substring(32, 34),16);//状态字节0
							   String alarmCode=Integer.parseInt(Aes.tz16(dencryptingCode.replace(" ", "").substring(36, 40)),16)+"";//警报码
							   
							   currentDevice.DeviceType=type;		
							   currentDevice.MainVersion=mainVersion;
							   currentDevice.DeviceType=type;
							   currentDevice.secseqNum=secSeqNum.toString();
							   currentDevice.SubVersion=subVersion;
							   currentDevice.TimeStamp=timeStamp.toString();						   
							   // Every status frame writes currentDevice back to the database, so
							   // the stored row follows the latest timestamp, sequence and
							   // versions.
							   DeviceDatabaseHelper.getInstance(context).updateDevice(currentDevice);
							   

							   // The command field picks the reply: "gettime" answers with command
							   // 54, "OAD" stops the 1C loop and sends command 40, and any other
							   // value sends nothing.
							   if(command.equals("gettime"))
							   {//请求时间信息							   													  
								   SystemClock.sleep(200);
								   // A frame reporting sequence 7 makes command 54 go out with 8.
								   bleService.writeCommand54(commandCharacteristic,currentDevice.TransKey, secSeqNum+1);																	  	
							   }							
					   		 	else if (command.equals("OAD"))
						   		 {
								    // The loop is removed before command 40 so no further 1C
								    // writes go out during the upgrade handshake.
								    timeoutHandler.removeCallbacks(keyRetryTask);								   
							   		SystemClock.sleep(200);
							   		bleService.writeCommand40(commandCharacteristic,currentDevice.TransKey, secSeqNum+1);	
									
						   		 }
						   }   
							//升级状态的返回数据					   
						
							   else if (dencryptingCode.substring(0, 2).equals("40"))
							   { 
								   // In a 40 reply, hex characters 8-10 equal to "00" report "OAD
								   // OK"; any other value reports "OAD error".
								   if (dencryptingCode.substring(8, 10).equals("00"))
								   { 																
									    Message msg = new Message();
										msg.obj="OAD OK";
										uiHandler.sendMessage(msg);
								   }
								   else
								   {  
									    Message msg = new Message();
										msg.obj="OAD error";
										uiHandler.sendMessage(msg);
									   
								   }
							   }
					}		
		    }
			catch(Exception ex){    
				     Log.e("Exception",ex.toString());	
				}	
			if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
				Log.e("my", "==================BluetoothLeService.ACTION_GATT_CONNECTED=======================");										
			} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
				// manualConnect is true after connect() and false after disconnect() or
				// startOad(). So only a drop of a link opened by connect() reconnects to the same
				// MAC, stops the 1C loop and reports "connect OFF".
				if (manualConnect)
				{//非主动断开时自动重连
					bleService.connect(Aes.mac(currentDevice.MAC));	
					stopped = true;
					timeoutHandler.removeCallbacks(keyRetryTask);								   
					Message  msg = new Message();
					msg.obj = "connect OFF";
					uiHandler.sendMessage(msg);
				}
			   else
			   {if(command.equals("OAD") && (oadProgress<100) )
				 { 					  
					  Message msg = new Message();
				  	 msg.obj = "OAD NOEND";
				     uiHandler.sendMessage(msg);			  
				 }
			   } 
			   connected = false;
			   Log.e("my", "==================BluetoothLeService.ACTION_GATT_DISCONNECTED=======================");			  	
			   
			}
			else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) 
			{
				Log.e("my", "==================BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED=======================");			
												
				// findCharacteristics stores the characteristics and enables fff2 notifications;
				// the descriptor callback set in onServiceConnected then starts the session.
				findCharacteristics(bleService.getServices());
				// If the name characteristic is absent, connect is issued again to the same MAC
				// instead of reading it.
				if(nameCharacteristic!=null)
				{
					//设备名称特征值可用
					bleService.readCharacteristic(nameCharacteristic);
				}				
				else
				{
				  bleService.connect(Aes.mac(currentDevice.MAC));	
				}										
			}			
			else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) 
			{
				Log.e("my", "BluetoothLeService.EXTRA_DATA="+intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA"));			
				
			}
		}

		
    };
    
    
    
    
    /**绑定BLE操作服务*/
	private final ServiceConnection serviceConnection = new ServiceConnection() 
	{
	         @Override
		  public void onServiceConnected(ComponentName componentName, IBinder service)
		  {
			   // bleService is null until this runs, so connect and the OAD methods can be used
			   // only after "bindService OK" has reached the callback.
			   bleService = ((BluetoothLeService.LocalBinder) service).getService();	            	          
			   //判断蓝牙硬件模块是否被初始化
			   serviceBound = true;
			   Message msg = new Message();
			   	msg.obj = "bindService OK";
			   	uiHandler.sendMessage(msg);
	            
			   // A failed initialize is only logged; the setup below still runs.
			   if (!bleService.initialize())
			   {
	                Log.e("my", "Unable to initialize Bluetooth");
	            }
			   bleService.setLocationUpdates(true);
			   
			   //监听连接状态变化
			   bleService.setDescriptorCallback(new BluetoothLeService.DescriptorCallback() 
			   {
				   @Override
				   public void onDescriptorWritten(BluetoothGatt gatt,
						BluetoothGattDescriptor descriptor) 
				   {
					   
						// A completed descriptor write means notifications are enabled. Only then
						// does the status loop start and "connect OK" get reported. On the
						// reconnection that follows command 40 it reports "OAD connect OK" instead,
						// so the image is sent rather than OAD being started again.
						if (!command.equals("OAD")) resumeTimeSync();
											
						connected = true;
						Message msg = new Message();
						   	msg.obj = command.equals("OAD") ? "OAD connect OK" : "connect OK";
						uiHandler.sendMessage(msg);

					}
				});

		   }

		@Override
		public void onServiceDisconnected(ComponentName arg0) 
		{
			Log.e("my", "onServiceDisconnected");
			// After this, bleService is null and any call through it throws.
			bleService = null;				
		}
	};

    public BleDeviceController(Context context) {
    	appContext=context;
	}

	/**
	 * Registers dataReceiver and binds BluetoothLeService to serviceConnection, as BleSessionManager
	 * does. Returns whether the bind was made.
	 */
	public boolean bindBleService()
	{
		// From API 33 the flag form is used; RECEIVER_NOT_EXPORTED keeps other apps' broadcasts
		// from reaching dataReceiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			appContext.registerReceiver(dataReceiver, gattIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
		} else {
			appContext.registerReceiver(dataReceiver, gattIntentFilter());
		}
		// Returns the result of Context.bindService; the binder itself arrives later in
		// onServiceConnected.
		return appContext.bindService(new Intent(appContext, BluetoothLeService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}

	public void unbindBleService()
	{
		// Must follow a successful bindBleService, since unregisterReceiver throws
		// IllegalArgumentException for a receiver that is not registered.
		appContext.unregisterReceiver(dataReceiver);
		appContext.unbindService(serviceConnection);
	}

	/**
	 * The four actions match the strings dataReceiver compares against; an action left out here
	 * never reaches it.
	 */
	private static IntentFilter gattIntentFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		filter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		filter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		filter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		return filter;
	}
	
	/** UI message callback interface */
	public interface MessageCallback {
		public void onMessage(String msg);
	}
	/**
	 * Messages posted from any thread are handled on the looper that built the controller. A
	 * message arriving before setCallback is dropped, and msg.obj must be non-null.
	 */
	Handler uiHandler = new Handler() {
		 public void handleMessage(Message msg)
		 {
		     super.handleMessage(msg);
		     if (callback != null) {
		    	 callback.onMessage(msg.obj.toString());
		    	 Log.e("isback", "true");
		     }
			
		 } 
	};		
    /**
     * Filled by findCharacteristics from UUIDs 2a00, fff3, fff2, fff1 and fff4. They stay null
     * until services are discovered, and every 1C write needs commandCharacteristic.
     */
    BluetoothGattCharacteristic nameCharacteristic;
	BluetoothGattCharacteristic dataCharacteristic;

    BluetoothGattCharacteristic notifyCharacteristic;
	BluetoothGattCharacteristic commandCharacteristic;
    BluetoothGattCharacteristic statusCharacteristic;

    /**
     * 从已发现的 GATT 服务列表中提取所需特征值
     */
    private void findCharacteristics(List<BluetoothGattService> gattServices)
    {
        if (gattServices == null) return;
        
        // Every characteristic of every service is checked, and if a UUID repeats the last match
        // is kept. Fields are only assigned here, so a UUID missing from this list leaves the
        // earlier value in place.
        for (BluetoothGattService s : gattServices)
        {
            List<BluetoothGattCharacteristic> characters = s.getCharacteristics();
          
            for (BluetoothGattCharacteristic c : characters)
            {
                String character_uuid = c.getUuid().toString();
                if (character_uuid.equals("00002a00-0000-1000-8000-00805f9b34fb"))
                {
                    nameCharacteristic = c;
                }
           
				if (character_uuid.equals("0000fff2-0000-1000-8000-00805f9b34fb"))
				{//接收Notify
					notifyCharacteristic = c;
					notifyReady = true;
					// Enabling notifications here leads to the descriptor write whose completion
					// the callback in onServiceConnected handles.
					bleService.setNotificationEnabled(notifyCharacteristic, true);
				}
				if (character_uuid.equals("0000fff3-0000-1000-8000-00805f9b34fb"))
				{
					dataCharacteristic = c;
				}

				if (character_uuid.equals("0000fff4-0000-1000-8000-00805f9b34fb"))
				{
					statusCharacteristic = c;

				}
				if (character_uuid.equals("0000fff1-0000-1000-8000-00805f9b34fb"))
				{//用于write发送命令
					commandCharacteristic = c;

				}
            }
        }
        
        // The full service list is kept for startOadUpdate, which hands it to OadProgrammer.
        services = gattServices;
	}
   

	/**
	 *执行OAD升级
	 */
    public void startOad()
	{
	  // Clearing manualConnect makes a later disconnect skip the automatic reconnect, and stopped
	  // plus the removal end the 1C loop. The single 1C written here is answered by a 1c frame,
	  // and because command is now "OAD" the receiver replies with command 40.
	  manualConnect = false;
	  stopped = true;
	  timeoutHandler.removeCallbacks(keyRetryTask);
	  command = "OAD";
	  bleService.writeCommand1C(commandCharacteristic, this.currentDevice.TransKey);
	   
	}

	/**
	 * OAD 升级进度，由 OadListener.onProgress 回调更新
	 */
	private int oadProgress = 0;
    
   public void setCallback(MessageCallback cb)
    {
	   this.callback = cb;	
    }
    
   /**
    * 连接到蓝牙设备
    * @param device 设备
    */
   public void connect(device device)
    {
	   // manualConnect turns on the reconnect-on-drop in dataReceiver. currentDevice must be set
	   // before any frame arrives, because decryption uses its TransKey.
	   manualConnect = true;   	  	   		   	
	   this.currentDevice = device;
	   Log.i("key", "TransKey set");
	   bleService.connect(Aes.mac(device.MAC));	   
    }
   
   
   public void startOadUpdate(String FileName)
   {
	  
	  oadProgress = 0;
      // OadProgrammer receives the service, its gatt and the list saved by findCharacteristics, so
      // services must have been discovered on this connection first.
      oadUpdater =OadProgrammer.getInstance( this.bleService,null,this.bleService.gatt,this.services, this.appContext);
	  if (oadUpdater.isOadSupported())
	  {
		  	
			System.out.println("======支持OAD更新=======");
			// The image is read from the app's files directory under lockbin, so FileName "a.bin"
			// resolves to filesDir/lockbin/a.bin. A failed load reports "OAD error" and nothing
			// starts.
			if (!oadUpdater.loadFirmware(this.appContext.getFilesDir().getAbsolutePath()+"/lockbin/"+FileName,false))
			{
				Message msg = new Message();
				msg.obj = "OAD error";
				uiHandler.sendMessage(msg);
				return;
			}
			oadRunning = true;
			oadUpdater.startProgramming(new OadProgrammer.OadListener() 
			{
				@Override
				public void onProgress(int progress) {
					System.out.println("======progress======="+progress);
					
					
					// A value of 200 is taken as completion: oadRunning clears and "OAD END" is
					// sent, leaving oadProgress at its last value. Any other value is stored and
					// reported, so 45 becomes "OAD jd:45".
					if (progress==200)
					{
						oadRunning = false;
						Message msg = new Message();
						msg.obj="OAD END";
						uiHandler.sendMessage(msg);
						
					}
					else
					{
						
						oadProgress = progress;
						
						Message msg = new Message();
						msg.obj="OAD jd:"+oadProgress;
						uiHandler.sendMessage(msg);							
					}
				}
			});
			
			
	  }
	  else
	  {
		  Message msg = new Message();
		  	msg.obj = "OAD no support";
	      uiHandler.sendMessage(msg);		  
		  
	  }
	   
   }
   
   
   /**开始循环发送1C命令获取设备状态*/
   public void resumeTimeSync()
   {
	  // Removing pending runs and messages first keeps a single loop alive when this is called
	  // again, as each descriptor write does. 1C goes out now, and the message schedules the next
	  // one a second later.
	  command = "gettime";
	  stopped = false;			
	  timeoutHandler.removeCallbacks(keyRetryTask);								   
	  timeoutHandler.removeMessages(0);
	  bleService.writeCommand1C(commandCharacteristic, currentDevice.TransKey);
	  timeoutHandler.sendEmptyMessage(0);

   }
   /**
    * 断开蓝牙设备
    */
   public void disconnect()
  { 
	  // Flags are cleared before disconnecting, so the disconnect broadcast that follows does not
	  // reconnect. An exception, for example with bleService null, is swallowed, and then "connect
	  // OFF" is not sent.
	  manualConnect = false;
	  connected = false;
	   stopped = true;
	   timeoutHandler.removeCallbacks(keyRetryTask);
	   //disconnect  
	   try
	   {
		   bleService.disconnect();
		   Message msg = new Message();
	   	   msg.obj = "connect OFF";
	       uiHandler.sendMessage(msg);
			   	  
	   }catch(Exception e)
	   {
		   
	   }	  

  }
  }
