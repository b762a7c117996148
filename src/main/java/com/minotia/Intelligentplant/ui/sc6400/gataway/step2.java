/*
 * Shows the gateways found by step1 and, when one is tapped, moves the phone's Wi-Fi onto it. The
 * network the phone is on is first looked up among the configured networks and kept in oldConfig.
 * A worker thread then swaps the connection. Once the phone reports the chosen SSID, the worker
 * posts to connectHandler, which on the main thread starts step3 with the live SSID, BSSID and
 * oldConfig and finishes this screen. onDestroy clears running, which stops the worker's polling.
 */
package com.minotia.Intelligentplant.ui.sc6400.gataway;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.utils.DialogUtils;
import com.minotia.Intelligentplant.utils.WifiStatus;
import com.minotia.Intelligentplant.utils.WifiConnector;
import com.minotia.Intelligentplant.widget.ConfirmDialog;
import com.minotia.Intelligentplant.widget.TitleView;

import java.util.List;

public class step2 extends Activity
{

    Dialog progressDialog;
    private Context context;
    private TitleView titleView;
    private ListView gatewayList;
    private FrameLayout emptyView;
    private GatewayAdapter adapter;
    /**
     * Read from the "wifiList" extra in initViews and indexed by selectedIndex on the worker
     * thread.
     */
    private List<ScanResult> gatewayResults = null;
    private WifiConfiguration oldConfig = null;
    private WifiManager wifiManager;
    private WifiStatus wifiStatus;
    private WifiConnector wifiConnector;
    /**
     * volatile because the worker thread checks it in both polling loops while onDestroy writes it
     * on the main thread.
     */
    private volatile boolean running = true;
    private ConfirmDialog.OnConfirmListener emptyCallback = new ConfirmDialog.OnConfirmListener()
    {

        public void onConfirm()
        {
        }

    };

    /**
     * Answers only whether the Wi-Fi network is connected, not which SSID it is on;
     * isConnectedToGateway adds that.
     */
    public static boolean isWifiConnected(Context context)
    {

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (wifiNetworkInfo.isConnected())
        {
            return true;
        }

        return false;
    }

    private boolean isConnectedToGateway(String ssid)
    {
        WifiInfo info = wifiManager.getConnectionInfo();
        String current = info != null ? info.getSSID() : null;
        // getSSID may wrap the name in double quotes, so both forms match: for a-b-c-d-e-f-g-h,
        // either the bare or the quoted form is accepted. Missing connection info or SSID gives
        // false.
        return current != null && (current.equals(ssid) || current.equals("\"" + ssid + "\""));
    }

    private void initViews()
    {
        initTitleBar();
        progressDialog = DialogUtils.createLoadingDialog(this, "");
        gatewayResults = (List<ScanResult>) this.getIntent().getSerializableExtra("wifiList");
        gatewayList = (ListView) this.findViewById(R.id.gateway_list_view);
        emptyView = (FrameLayout) this.findViewById(R.id.iv_gateway_null);
        adapter = new GatewayAdapter(this, gatewayResults);
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiStatus = new WifiStatus(this);
        wifiConnector = new WifiConnector(this);

        gatewayList.setAdapter(adapter);
        gatewayList.setOnItemClickListener(itemClickListener);
        gatewayList.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    private void initTitleBar()
    {
        titleView = (TitleView) findViewById(R.id.setup_lock_add_gateway_title);
        titleView.setTitleName(R.string.setup_lock_add_gateway);

    }

    /**
     * Stays -1 until a row is tapped; it is set before connectToSelectedGateway starts the worker
     * that reads it.
     */
    int selectedIndex = -1;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id)
        {
            selectedIndex = position;

            // The dialog stays up until connectHandler cancels it, and that happens only after the
            // phone reports the chosen gateway.
            if (progressDialog != null)
                progressDialog.show();

            connectToSelectedGateway();
        }

    };

    public class GatewayAdapter extends BaseAdapter
    {

        List<ScanResult> gateways;
        private Context context;
        private LayoutInflater inflater;

        public GatewayAdapter(Context context, List<ScanResult> gateways)
        {
            this.context = context;
            this.gateways = gateways;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {

            return gateways.size();
        }

        @Override
        public Object getItem(int position)
        {

            // Returns the position itself rather than the ScanResult; the click listener works
            // from the position alone.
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

            View view = inflater.inflate(R.layout.add_gateway_list_item, null);
            ViewHolder holder = new ViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.device_name);
            holder.addressView = (TextView) view
                    .findViewById(R.id.device_address);
            holder.stateView = (TextView) view.findViewById(R.id.device_state);

            // position indexes the same list the worker later reads through selectedIndex, so row
            // order is index order.
            ScanResult gateway = gateways.get(position);
            String name = gateway.SSID;

            // set data in list
            if (name == null || name.equals(""))
            {
                holder.nameView.setText(context.getString(R.string.nodata));
            } else
            {
                holder.nameView.setText(name);
            }
            holder.addressView.setText(gateway.BSSID);
            Log.e("wang1", "mac=" + gateway.BSSID + "position" + position);

            return view;
        }

        private class ViewHolder
        {
            TextView nameView;
            TextView addressView;
            TextView stateView;
        }
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there and may cancel the
     * dialog and start step3. Any message, whatever its what value, leads on to step3.
     */
    public Handler connectHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            if (progressDialog != null)
                progressDialog.cancel();
            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo currentWifi = wifiManager.getConnectionInfo();
            String sssid = currentWifi != null ? currentWifi.getSSID() : "";

            Intent intent = new Intent(step2.this, step3.class);
            // sn and mac come from the live connection, which the worker has just matched to the
            // chosen gateway. sn is therefore its SSID as getSSID returns it, possibly quoted.
            intent.putExtra("sn", currentWifi.getSSID());
            intent.putExtra("mac", currentWifi.getBSSID());

            // Stays null, and no oldwifi extra is sent, when Wi-Fi was down at the tap or no
            // configured network matched.
            if (oldConfig != null)
                intent.putExtra("oldwifi", oldConfig);

            startActivity(intent);
            finish();
        }

    };


    public void connectToSelectedGateway()
    {

        // The previous network is looked up only while Wi-Fi is connected, by comparing the
        // current SSID string with each configured SSID. The loop does not stop at a match, so the
        // last matching entry wins.
        if (isWifiConnected(this))
        {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo CurrentConnectWifi = wifiManager.getConnectionInfo();

            List<WifiConfiguration> wifiConfigurations = wifiManager.getConfiguredNetworks();

            for (int j = 0; j < wifiConfigurations.size(); j++)
            {
                String ssid = wifiConfigurations.get(j).SSID;
                String bssid = wifiConfigurations.get(j).BSSID;

                if (CurrentConnectWifi.getSSID().equals(ssid))
                    oldConfig = wifiConfigurations.get(j);
            }

        }

        // The worker disconnects from the current network, then polls every second until Wi-Fi is
        // down. It then asks the connector to join the selected gateway SSID with an empty key and
        // polls every second until connected to that gateway. Exceptions are swallowed inside the outer loop, so
        // polling continues after a failure.
        new Thread()
        {
            @Override
            public void run()
            {
                super.run();

                // Disconnecting is what lets the outer loop's wait for "not connected" finish. If
                // Wi-Fi is already down, the first check after one second goes straight to
                // connecting.
                if (isWifiConnected(step2.this))
                    wifiManager.disconnect();

                while (running == true)
                    try
                    {
                        Thread.sleep(1000);
                        if (!isWifiConnected(step2.this))
                        {

                            wifiConnector.connect(gatewayResults.get(selectedIndex).SSID, "", 1);

                            while (running == true)
                            {
                                Thread.sleep(1000);

                                // Both checks are needed, since a connected state alone could
                                // belong to a different network.
                                if (isWifiConnected(step2.this)
                                        && isConnectedToGateway(gatewayResults.get(selectedIndex).SSID))
                                {
                                    connectHandler.sendEmptyMessage(0);
                                    return;
                                }
                            }
                            // Reached only when running turned false inside the inner loop, so the
                            // thread ends without posting to connectHandler.
                            return;
                        }
                    } catch (Exception e)
                    {

                    }

            }

            ;
        }.start();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_gateway_step2);
        context = this;
        initViews();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Lets the worker's loops end at their next one-second check.
        running = false;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

}
