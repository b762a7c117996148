/*
 * Activity that lists BLE devices found by a 5000 ms scan for the name "Gateway", in a
 * RecyclerView inside a pull-to-refresh SpringView. It binds BluetoothService, registers
 * scanCallback when the connection arrives and starts the scan, and each device found is appended
 * to the adapter. Tapping a row shows a waiting dialog, connects through the service and saves the
 * device name and MAC in the "GateWay" preferences. When services are discovered, the dialog
 * closes and WifiListActivity opens. The bound service is kept in the public static bleService,
 * where other classes can reach it until it is cleared.
 */
package com.minotia.Intelligentplant.community.gateWay.ble;

import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.RainRobot.RainRobotPlus.R;
import com.clj.fastble.data.ScanResult;
import com.clj.fastble.exception.BleException;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.util.DialogUtil;
import com.minotia.Intelligentplant.community.gateWay.wifi.WifiListActivity;
import com.minotia.Intelligentplant.community.view.ItemViewHolder;
import com.minotia.Intelligentplant.community.view.MyAcitonBar;
import com.liaoinstan.springview.a.d;
import com.liaoinstan.springview.widget.SpringView;

import java.util.ArrayList;
import java.util.List;

public class GateWayKit extends BaseActivity {

    private MyAcitonBar actionBar;

    private RecyclerView recyclerView;

    private SpringView springView;

    private GateWayAdapter adapter;
    private Dialog loadingDialog;
    public static BluetoothService bleService;




    public static WifiInfo wifiInfo = null;

    /**
     * Holds the result of bindService and is reset in unbindBleService; onDestroy checks it so
     * that it unbinds only while a binding exists.
     */
    private boolean serviceBound;


    /**
     * Keeps scan results in arrival order without removing duplicates, so a device reported twice
     * gets two rows.
     */
    class GateWayAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        private List<ScanResult> results = new ArrayList<>();
        public void addResult(ScanResult result) {
            results.add(result);
        }

        @Override
        public int getItemViewType(int position) {
            // With no results, the single row gets view type -1, which createHolder maps to the
            // placeholder layout.
            if (results.size() <= 0)
                return -1;
            return super.getItemViewType(position);
        }

        public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
            ItemViewHolder vh = null;
            if (viewType != -1)
                vh = ItemViewHolder.createViewHolder(GateWayKit.this, parent, R.layout.gate_way_item);
            else
                vh = ItemViewHolder.createViewHolder(GateWayKit.this, parent, R.layout.gate_way_item_null);
            return vh;
        }

        public void bindItem(final ItemViewHolder holder, final int position) {
            // The placeholder row has no data, so there is nothing to bind.
            if (results.size() <= 0) {
                return;
            }
            holder.setText(R.id.tv_deviceName,results.get(position).getDevice().getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadingDialog.show();
                    bleService.connect(results.get(position));
                    // The listener is registered after connect is called; the service reads it
                    // only when each event is delivered.
                    bleService.setGattCallback(gattCallback);

                    SharedPreferences preferences = getSharedPreferences("GateWay", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("GatewayName",results.get(position).getDevice().getName());
                    editor.putString("Mac",results.get(position).getDevice().getAddress());
                    // commit writes the name and MAC synchronously before the click handler
                    // returns.
                    editor.commit();
                    logDebug("=================="+results.get(position).getDevice().getAddress());
                }
            });
        }

        @Override
        public int getItemCount() {
            // For example, 0 results give 1 row (the placeholder) and 3 results give 3 rows.
            return results.size() > 0 ? results.size() : 1;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }
    }

    private void startScanning() {
        // The first call binds, and the scan then starts in onServiceConnected; once bound, later
        // calls start the scan directly.
        if (bleService == null || !serviceBound) {
            bindBleService();
        } else {
            bleService.startScan("Gateway",5000);
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            bleService = ((BluetoothService.LocalBinder) service).getService();
            // The scan listener is registered before startScan, so onScanStart and every device
            // found reach this activity.
            bleService.setScanCallback(scanCallback);
            bleService.startScan("Gateway",5000);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bleService = null;
        }
    };

    private BluetoothService.ScanCallback scanCallback = new BluetoothService.ScanCallback() {
        @Override
        public void onScanStart() {

        }
        @Override
        public void onDeviceFound(ScanResult result) {
            adapter.addResult(result);
            // Going from 0 to 1 result leaves the count at 1 but changes the view type from -1,
            // and this full refresh rebuilds the row with the device layout.
            adapter.notifyDataSetChanged();

        }
    };

    private BluetoothService.GattCallback gattCallback = new BluetoothService.GattCallback() {
        @Override
        public void onConnected(BluetoothGatt gatt,int status) {
        }

        @Override
        public void onConnectFailed(BluetoothGatt gatt,int status,BleException exception) {
            // A gateway out of reach ends the attempt, so the user can choose again.
            gatt.close();
            loadingDialog.dismiss();
        }

        @Override
        public void onScanned(ScanResult scanResult) {

        }

        @Override
        public void onError(BleException exception) {
            // Closing the dialog lets the user pick a device again after an error.
            loadingDialog.dismiss();
        }

        @Override
        public void onDisconnected(BluetoothGatt gatt,int status) {

        }

        @Override
        public void onServicesDiscovered2(BluetoothGatt gatt,int status) {
            // Discovering services is what this screen treats as a usable connection: the dialog
            // closes and the Wi-Fi list opens.
            loadingDialog.dismiss();
            Intent intent = new Intent(GateWayKit.this, WifiListActivity.class);
            startActivity(intent);
        }
    };

    private void initViews(){
        // The dialog is created once and reused for every tap.
        loadingDialog = DialogUtil.createWaitingDialog(this,getString(R.string.connecting));
        actionBar = (MyAcitonBar) findViewById(R.id.lin_myActionBar);
        actionBar.setTitle(getString(R.string.gate_way_list));

        recyclerView = (RecyclerView) findViewById(R.id.re_postList);
        adapter = new GateWayAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        springView = (SpringView) findViewById(R.id.springview);
        springView.setType(SpringView.Type.FOLLOW);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Clears the old rows first, so the list shows only devices found by the new scan.
                adapter.results.clear();
                adapter.notifyDataSetChanged();
                if (bleService==null){
                    bindBleService();
                }else {
                    bleService.startScan("Gateway",5000);
                }
                // The refresh header closes at once; results keep arriving through onDeviceFound
                // while the scan runs.
                springView.onFinishFreshAndLoad();
            }

            @Override
            public void onLoadmore() {
                springView.onFinishFreshAndLoad();
            }
        });
        springView.setHeader(new d(this));
        springView.setFooter(new com.liaoinstan.springview.a.c_2(this));
    }

    private void bindBleService() {
        // BIND_AUTO_CREATE creates BluetoothService if it is not running, so its onCreate runs
        // before onServiceConnected here.
        serviceBound = bindService(new Intent(GateWayKit.this, BluetoothService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindBleService() {
        unbindService(serviceConnection);
        serviceBound = false;
        // The shared static is cleared together with the binding.
        bleService = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gate_way_kit);
        initViews();
        startScanning();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds only while this instance holds a binding, because unbindService throws for a
        // connection that is not bound.
        if (serviceBound) {
            unbindBleService();
        }
    }
}
