package com.minotia.Intelligentplant.ui.sc6400.gataway;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.utils.DialogUtils;
import com.minotia.Intelligentplant.widget.ConfirmDialog;
import com.minotia.Intelligentplant.widget.TitleView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class step3 extends Activity implements View.OnClickListener {
	
	public Context context;
	private TitleView titleView;
	private TextView skipView;
	private String serialNumber;
	private String macAddress;
	private RelativeLayout spinnerLayout;
	private EditText ssidInput;
	private ImageView spinnerArrow;
	private RelativeLayout selectGatewayLayout;
	private PopupWindow spinnerPopup;
	private View spinnerView;
	private ListView spinnerList;
	private SpinnerAdapter spinnerAdapter;
	private List<GatewayEntry> gatewayEntries = null;
	private WifiConfiguration oldConfig = null;
	private String selectedNumber;
	private ImageButton popupAnchor;
	private boolean active = false;
	Dialog progressDialog;
	/**
	 * The socket and its two streams are static and shared by sendLine, ReceiveThread and
	 * onDestroy; the connect thread sets them before ReceiveThread starts.
	 */
	public static Socket socket;
	/**
	 * Set true only after both streams are assigned; ReceiveThread loops while this and
	 * socket.isConnected() both hold.
	 */
	private boolean socketConnected = false;
	public static InputStream inputStream;
	public static OutputStream outputStream;
	public static step3 currentInstance;
	
	
	
	private ConfirmDialog.OnConfirmListener dialogCallback = new ConfirmDialog.OnConfirmListener() {

		@Override
		public void onConfirm() {

			
		}		
			
		
	};
	
	/**
	 * Runs on the main thread, where Toast and finish are allowed. The connect thread posts to it
	 * when the connect fails, times out or throws.
	 */
	Handler errorHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			Toast.makeText(step3.this.getApplicationContext(), "Connected error", Toast.LENGTH_SHORT).show();
			
			finish();
		}
	};
	
	private void initViews()
	{
		initTitleBar();
	
		spinnerLayout = (RelativeLayout) findViewById(R.id.rl_spinner);
		spinnerLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view) {
				showSpinner();
			}
			
		});
		ssidInput = (EditText) findViewById(R.id.ct_spinner_show);
		spinnerArrow = (ImageView) findViewById(R.id.im_spinner);
		
		selectGatewayLayout = (RelativeLayout) findViewById(R.id.rl_select_gateway);
		popupAnchor = (ImageButton) findViewById(R.id.ib_popdevice);

		progressDialog = DialogUtils.createLoadingDialog(this, "Updating...");
		skipView = (TextView) findViewById(R.id.tv_setup_skip);
		serialNumber = this.getIntent().getStringExtra("sn");
		macAddress = this.getIntent().getStringExtra("mac");
		oldConfig = getIntent().getParcelableExtra("oldwifi");
		gatewayEntries = new ArrayList<GatewayEntry>();	
		spinnerAdapter = new SpinnerAdapter(this);
		spinnerAdapter.setEntries(gatewayEntries);
		skipView.setOnClickListener(this);
		spinnerArrow.setOnClickListener(this);
		
		// Called last so every view, the adapter and the intent extras are ready before any reply
		// can reach receiveHandler.
		connectSocket("192.168.0.1",50000);
	}

	/**
	 * Writes the string in ASCII exactly as given, with no terminator added, through the static
	 * outputStream, so it only works after a connect. An IOException is printed and dropped.
	 * Callers run it off the main thread, where Android forbids socket I/O.
	 */
	public static void sendLine(String line)
	{
		Log.i("Send:", line);
		
		try {
			outputStream.write(toAsciiBytes(line));
		} catch (IOException e) {
			e.printStackTrace();
			 System.out.println(" SendMessageToServer IOException===");
		}
		
		
		
	}
	
	private void initTitleBar()
	{
		
		titleView = (TitleView)findViewById(R.id.select_gateway_title);
		titleView.setTitleName(R.string.select_gateway_activity);
		titleView.setMenuImage(R.drawable.arrow_right_circle_gray);
		
		titleView.setMenuClickListner(new View.OnClickListener()
		{

			@Override
			public void onClick(View view) {
			
				// An empty field brings up a prompt. Otherwise step4 starts without finishing this
				// screen, so going back returns here.
				if (ssidInput.getText() == null || (ssidInput.getText() != null && ssidInput.getText().toString().equals("")))
				{
					DialogUtils.showConfirmDialog(step3.this, "", "", "Please select a router SSID", "", "", dialogCallback, getString(R.string.ok));
					
				}
				else
				{
					
					Intent intent = new Intent(step3.this, step4.class);
					intent.putExtra("sn", serialNumber);
					intent.putExtra("mac", macAddress);
					// ssid carries selectedNumber, the 1-based popup index, not the field's text,
					// and is null until an entry is picked.
					intent.putExtra("ssid", selectedNumber);
					if (oldConfig != null)
						intent.putExtra("oldwifi", oldConfig);
					
					startActivity(intent);
				}
			
			}
			
		});
		
		
	}
	
	public static byte[] toAsciiBytes(String s) throws UnsupportedEncodingException {
		
		// String.getBytes replaces characters outside ASCII with '?'.
		return s.getBytes("US-ASCII");
	}
	
	Handler receiveHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			
			// The text ReceiveThread gathered while pendingCommand was "scan".
			String message = msg.getData().getString("message");

			Log.i("ul", message);
			
			// Each CRLF-separated line becomes one entry, with tabs shown as spaces. For example,
			// "net1\tx\r\nnet2\r\n" gives "net1 x" and "net2", because split drops the trailing
			// empty part.
			String ssids[] = message.split("\r\n");
			
			if (ssids != null)
			{
				
				gatewayEntries.clear();
				
				for (int i = 0; i < ssids.length; i++)
				{
					GatewayEntry entry = new GatewayEntry();
					entry.setSsid(ssids[i].replace("\t", " "));
					entry.setBssid("");
					
					gatewayEntries.add(entry);
				}
				spinnerAdapter.setEntries(gatewayEntries);
				spinnerAdapter.notifyDataSetChanged();
				// Moving pendingCommand off "scan" makes ReceiveThread drop later replies,
				// including the answer to set_host_name, so the list is filled once.
				pendingCommand = "host";
				// Sent on its own thread because this handler runs on the main thread.
				new Thread() {
					@Override
					public void run() {
						sendLine("set_host_name\tgateway.example");
					}
				}.start();
				
			}
		}
	};
	
	private void showSpinner()
	{
		spinnerArrow.setBackgroundResource(R.drawable.spinner_show);
		
		Display d = this.getWindow().getWindowManager().getDefaultDisplay();
		int screenHeight = d.getHeight();
		int screenWidth  = d.getWidth();
		// The popup is built once and reused; its first argument is its content only until
		// setContentView swaps in spinnerView. The width is DialogUtils.dpToPx(context, 400) and
		// the height is half the screen, e.g. 960 px on a 1920 px display.
		if (spinnerPopup == null)
		{
			spinnerView  = View.inflate(context, R.layout.add_gateway_wifi_spinner, null);
			spinnerPopup = new PopupWindow(popupAnchor, DialogUtils.dpToPx(context, 400), screenHeight / 2);				
		}
		
		spinnerPopup.setOutsideTouchable(false);
		spinnerPopup.setContentView(spinnerView);
		spinnerPopup.setFocusable(true);
		spinnerPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		
		spinnerList = (ListView)spinnerView.findViewById(R.id.lv_spinnerlist);
		int[] location = new int[2];
		popupAnchor.getLocationOnScreen(location);
		// Gravity.NO_GRAVITY with screen coordinates places the popup up and left of the anchor by the
		// anchor's own width and height.
		spinnerPopup.showAtLocation(popupAnchor, Gravity.NO_GRAVITY, location[0] - popupAnchor.getWidth(), location[1] - popupAnchor.getHeight());
		
		// The adapter is attached on every opening, so a replacement made by an earlier pick is
		// the one shown.
		spinnerList.setAdapter(spinnerAdapter);
		spinnerList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Positions are 0-based, so the first row yields "1".
				selectedNumber = "" + (position + 1);
				
				ssidInput.setText(gatewayEntries.get(position).getSsid());
				
				// A new adapter is built with the selected position. It starts with an empty view
				// cache, so every row, including the ticked one, is drawn fresh.
				spinnerAdapter = new SpinnerAdapter(step3.this);
				spinnerAdapter.setEntries(gatewayEntries);
				spinnerAdapter.setSelectedPosition(position);
				spinnerList.setAdapter(spinnerAdapter);
				spinnerPopup.dismiss();
				spinnerArrow.setBackgroundResource(R.drawable.spinner_down);
				titleView.setMenuImage(R.drawable.arrow_right_circle_orange);
				
			}
			
		});
		
	}
	
	// A gateway SSID consists of eight dash-separated parts
	private boolean isSsidValid(String ssid)
	
	{
		// connectSocket passes getSSID output, which may be quoted. The quotes stick to the first
		// and last parts, so the quoted form of a-b-c-d-e-f-g-h still gives 8 parts.
		String terms[] = ssid.split("-");
		if (terms.length == 8)
		{
			return true;
		}
		else
		{
			return false;
		}

	}
	/**
	 * The command state is "" before connecting, "scan" once the scan request is sent, and "host"
	 * once the list is filled. ReceiveThread forwards replies only under "scan". The connect
	 * thread and the main thread both write it.
	 */
	String pendingCommand ="";
	/**
	 * Polls available() for as long as the flag and socket stay connected. A reply may arrive over
	 * several reads, so it is gathered until nothing more comes for 200 ms, and handled as one
	 * packet. Packets are passed to receiveHandler only while pendingCommand is "scan".
	 */
	private class ReceiveThread extends Thread
	{

		@Override
		public void run() {
			
			byte[] b;

			try
			{
				while (socketConnected && socket.isConnected()) 
				{

					if (inputStream != null && inputStream.available() > 0)
					{
						ByteArrayOutputStream reply = new ByteArrayOutputStream();
						// Each pass reads what is available now, appends the count actually read,
						// then waits 200 ms. For example, 300 bytes followed by 100 more within
						// that wait come out as one 400-byte packet.
						while (inputStream.available() > 0)
						{
							b = new byte[inputStream.available()];
							reply.write(b, 0, inputStream.read(b, 0, b.length));
							Thread.sleep(200);
						}
						String packet = bytesToText(reply.toByteArray());
						
						Log.i("back", packet);
						
						if (pendingCommand.equals("scan"))
						{
							Message message = new Message();
							Bundle data = new Bundle();
							data.putString("message", packet);
							
							message.setData(data);
							receiveHandler.sendMessage(message);
	
						}
					}

				}

			} catch (Exception e)
			{
				// Any exception, such as a failed read, ends this thread for good; only
				// connectSocket starts one.
				e.printStackTrace();
			}

			
		}
	
	}
	
	/**
	 * Decodes with the platform default charset, while sendLine encodes in ASCII.
	 */
	public String bytesToText(byte[] bytes)
	{
		String text;
		text = new String(bytes);
		
		return text;
	}
	
	public void connectSocket(final String host,final Integer port)
	{

		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);  								
		WifiInfo info = wifiManager.getConnectionInfo();
		
		
		// A connection is tried only on a gateway SSID. Otherwise the user is asked to connect by
		// hand, no socket is opened, and socket stays null.
		if (isSsidValid(info.getSSID()))
		{
			new Thread(){
				@Override
				public void run() {
					try {

						socket = new Socket();
						SocketAddress remoteAddr = new InetSocketAddress(host, port);
						// Waits at most 2000 ms; a timeout throws and reaches errorHandler.
						socket.connect(remoteAddr, 2000);
						if (socket.isConnected())
						{
							
							// The streams are stored before socketConnected is set and
							// ReceiveThread starts, because its loop and sendLine read them.
							outputStream = socket.getOutputStream();
							inputStream = socket.getInputStream();
							
							socketConnected = true;
							
							ReceiveThread thread = new ReceiveThread();
							thread.start();
	
							//询问模块信息
							pendingCommand = "scan";
							// pendingCommand is set before the request goes out, so a quick reply
							// is already forwarded when it arrives.
							sendLine("scan");
							
						}
						else
						{
							errorHandler.sendEmptyMessage(0);
						}
						
					}
					catch (Exception e)
					{
						e.printStackTrace();

						errorHandler.sendEmptyMessage(0);
					}
				}
		
			}.start();
		}
		else
		{

			DialogUtils.showConfirmDialog(context, "WIFI automatic connection error, please connect manually!", "", "", "", "", new ConfirmDialog.OnConfirmListener(){

				@Override
				public void onConfirm() {
					
				}
				
			}, "OK");

		}
		
	}
	
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId())
		{
			case R.id.im_spinner:
			{
				showSpinner();
				break;
			}
			case R.id.tv_setup_skip:
			{
				
				
				if (socket != null && socket.isConnected())
				{
					
				}
				
				currentInstance = this;

				// Same check and same step4 extras as the title arrow listener; the two paths need
				// to stay alike.
				if (ssidInput.getText() ==null || (ssidInput.getText() != null && ssidInput.getText().toString().equals("")))
				{
					DialogUtils.showConfirmDialog(this, "", "", "Please select a router SSID", "", "", dialogCallback, getString(R.string.ok));
					
					
				}
				else
				{
					
					Intent intent = new Intent(this, step4.class);
					intent.putExtra("sn", serialNumber);
					intent.putExtra("mac", macAddress);
					intent.putExtra("ssid", selectedNumber);
					if (oldConfig != null)
						intent.putExtra("oldwifi", oldConfig);
					
					startActivity(intent);
							
				}
				
				break;
			}
		}
		
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_gateway_step3);
		context = this;
		currentInstance = this;
		initViews();
		
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		
		try
		{
			// socket is static, so this closes the shared connection. When none was created, the
			// call throws and the exception is ignored.
			this.socket.close();
		}
		catch (Exception e)
		{
			
		}
		
		this.active = false;
		
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	public class SpinnerAdapter extends BaseAdapter 
	{		
		List<GatewayEntry> entries; 
		Context context;
		/**
		 * -10 matches no position, so no row is ticked until setSelectedPosition is called.
		 */
		int selectedPosition = -10;
		/**
		 * Holds one view per position for this adapter's life. getView ignores convertView and
		 * reuses the cached view for the position, resetting its text and tick each time.
		 */
		HashMap<Integer,View> viewCache = new HashMap<Integer, View>();

		public SpinnerAdapter(Context context) 
		{
		    this.context = context;
		}		

		public void setSelectedPosition(int position)
		{
			this.selectedPosition = position;
		}
		public void setEntries(List<GatewayEntry> entries)
		{
			this.entries = entries;
		}


		@Override
		public boolean areAllItemsEnabled() 
		{	
			return false;
		}

		@Override
		public int getCount() 
		{
		    // entries must be set through setEntries before the list asks for a count, as both
		    // construction sites do.
		    return entries.size();
		}

		@Override
		public Object getItem(int position) 
		{
		    return position;
		}

		@Override
		public long getItemId(int position) 
		{
		    return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			SpinnerHolder holder;

			if (viewCache.get(position) == null)
			{
			   holder = new SpinnerHolder();
		       convertView = LayoutInflater.from(context).inflate(R.layout.add_gateway_wifi_list, null);
		       holder.checkBox = (ImageView)convertView.findViewById(R.id.checked);
		       holder.snView = (TextView)convertView.findViewById(R.id.sn);
		       holder.macView = (TextView)convertView.findViewById(R.id.mac);
		       convertView.setTag(holder);
			   viewCache.put(position, convertView);
			}
			else
			{
				convertView = viewCache.get(position);
				holder = (SpinnerHolder)convertView.getTag();
			}
			
			if (holder != null)
			{
				
				holder.macView.setVisibility(View.GONE);
	            holder.snView.setText(entries.get(position).getSsid());				

				if (selectedPosition == position)
				{			
	            	holder.checkBox.setImageResource(R.drawable.have_choice);
	            	holder.checkBox.setVisibility(View.VISIBLE);
				}
				else
				{
					
					holder.checkBox.setVisibility(View.INVISIBLE);
				}
			}
            
           
            
		    return convertView;		 
		}
		
		public class SpinnerHolder
		{
			ImageView checkBox = null;
			TextView  snView = null;
			TextView macView = null;
			LinearLayout container = null;
		
		}
	}

	/**
	 * Only the SSID has a getter; receiveHandler sets bssid to an empty string.
	 */
	public class GatewayEntry
	{	
		public String getSsid() {
			return ssid;
		}
		public void setSsid(String ssid) {
			this.ssid = ssid;
		}
		private String ssid;
		private String bssid;
		public void setBssid(String bssid) {
			this.bssid = bssid;
		}
	}
	

}
