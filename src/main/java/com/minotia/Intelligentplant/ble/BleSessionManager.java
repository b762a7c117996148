package com.minotia.Intelligentplant.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
	private Context appContext;
	
    private String lastData="";
    private Integer lastSecSeq=0;
    private Integer lastTimeStamp=0;
    	
    boolean connecting =false;
    public boolean syncDone=false;
    public device device = null;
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
    
    String timeValue = "";
    public String lastMessage="";
    public String sn ="";
    public int retryCount =1;
    public boolean bound = false;
    public String lastResult="";
    int loopCount = 0;
    /**
     * Any message starts a background thread that sends 1C every 5 seconds while command is
     * "gettime" and notifications are ready. threadRunning blocks a second start only once the
     * thread has begun.
     */
    public Handler timeSyncHandler = new Handler()
    {
	     public void handleMessage(Message msg) 
	     {
	         super.handleMessage(msg);
	         command = "gettime";
	     	if (threadRunning==false && connected == true)
			 {
	     		 stopLoop = false;

				 new Thread()
				   {
					   @Override
					   public void run() 
					   {
					   threadRunning=true;				  							   															 
						  // Ends when stopLoop is set, which connect() and unbindBleService() do.
						  while(stopLoop==false)
						    {
						        try
							  	           {//每轮操作周期为5秒
						        	if (command.equals("gettime")  && notifyReady)
						        	{
						        		 
						        		bleService.writeCommand1C(dataCharacteristic,device.TransKey);								        		
						        		
						        	}
										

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
	Runnable connectTask=new Runnable() {
		
		@Override
		public void run() {
			try {
				// Reconnects only while bound and before notifications are enabled.
				// onDescriptorWritten cancels this task.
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
    
   
    
	   Runnable writeTask=new Runnable() {
			
		@Override
		public void run() {
				bleService.writeCommand1C(dataCharacteristic,device.TransKey);
			
		}
	};	   
	
	public boolean syncing = false;
	
	/** UI message callback interface */
	public interface StatusCallback {
		public void onMessage(String msg);
	}
	Handler uiHandler =new Handler() {
		 public void handleMessage(Message msg) {
		     super.handleMessage(msg);
		     if (callback != null) {
		    		 callback.onMessage(msg.obj.toString());
		    		 Log.i("isback", "true");
		     }
			 try 
				{
					
					// Any UI message cancels a pending disconnectTask.
					uiHandler.removeCallbacks(disconnectTask);
				}
				catch(Exception e)
				{
	    			
	    		}
					
			
			
		 } 
	};		
    
    int progress = 0;
    
    
    public void sendKzCommand()
    {
    	command="kz";
	    bleService.writeCommand1C(dataCharacteristic,device.TransKey);
	    // Each command method sets command, writes 1C now, and writes 1C again after one second
	    // through writeTask.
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
    	
    	try
    	{
    		bleService.stopScanAndReset();
    	}
    	catch(Exception e)
    	{
    		
    	}
 	   // connected is set before the link exists. It gates the timeSyncHandler loop, and stopLoop
 	   // ends any loop left over from the previous device.
 	   connected = true; 	  	   		   	
 	   stopLoop = true;
 	   errorCode = 0;
 	   this.device =  device;
 	   // Gson returns null for null JsonData, which leaves jsonData null.
 	   this.jsonData=(new Gson()).fromJson(this.device.JsonData, new TypeToken<JSON6400>() {}.getType());
 	   
		bleService.connect(Aes.mac(device.MAC));	   
 	   
    }
    
	public void retrySend()
	{
		command="again";
	    bleService.writeCommand1C(dataCharacteristic,device.TransKey);
	    uiHandler.postDelayed(writeTask, 1000);
	    
	}   
  
	public void setTimeNew()
    {
    	command="settime_new";
    	// timeValue must be computed before the write that starts this exchange.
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
    	computeTimeValue();
	    bleService.writeCommand1C(dataCharacteristic,device.TransKey);
	    uiHandler.postDelayed(writeTask, 1000);
	  
    }
	public void getTime()
    {
    	command="gettime";	  
	    // Unlike the other commands, this sends once with no delayed repeat.
	    bleService.writeCommand1C(dataCharacteristic,device.TransKey);	    
	  
    }
    /**
     * 断开蓝牙设备
     */
    public void disconnect()
   { 
 	   connected = false;
 	  syncing = false;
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
    	try
    	{
        Intent  gattServiceIntent = new Intent(appContext, BluetoothLeService.class);
       
        appContext.bindService(gattServiceIntent, serviceConnection, appContext.BIND_AUTO_CREATE);		   
		   	    Log.i("isbind", "true");
    	}
    	catch(Exception e)
		{
			
		}		
    	
    }
	  public void unbindBleService()
	    {
		   try
			{
				 // Flags are cleared before disconnect() so the loop stops even if it throws. The
				 // separate try still unbinds.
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
				bleService.setDataCallback((BluetoothLeService.DataCallback) null);
				      	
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
							// Notifications are now active, so the reconnect retry is cancelled
							// and a time sync starts.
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
	
	public void computeTimeValue()
	{
	
    	    // Computes seconds since 2000-01-01 00:00:00 in the default time zone. clear() zeroes
    	    // the milliseconds. For example, 2000-01-02 00:00:00 gives 86400.
    	    java.util.Calendar cal1 = java.util.Calendar.getInstance();	   
    	    cal1.clear();
    	    cal1.set(2000, 0, 1,0,0,0);        	   
    	    Log.i("time", cal1.getTimeInMillis()+"");
    	    
    	    java.util.Calendar cal2 = java.util.Calendar.getInstance();		   
    	    Log.i("time", cal2.getTimeInMillis()+"");
    	    long value = (cal2.getTimeInMillis()-cal1.getTimeInMillis());
    	    String date = new SimpleDateFormat("yyyy-MM-dd hh-mm-ss").format(new Date(value));
    	   
    	    timeValue = Aes.tz16(Aes.zhto16(value/1000, 4));				    
	}
}
