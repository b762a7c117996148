/*
 * Shows the devices found by a Bluetooth scan, which arrive as two index-aligned intent extras:
 * "LockList" holds BluetoothDevice objects and "DeviceList" holds device records. Each row takes
 * its name from the BluetoothDevice and its type label and RSSI from the record at the same
 * position. Tapping a type 84 or 48 row forwards the intent to add_reg; any other row asks for
 * confirmation and then calls addDevice. An OK "DeviceAdd" reply finishes add_1, add_device and
 * this screen; any other reply shows the message as a toast.
 */
package com.minotia.Intelligentplant.ui.add;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.RainRobot.RainRobotPlus.R;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.minotia.Intelligentplant.ble.ApiClient;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.util.DialogUtil;
import com.minotia.Intelligentplant.community.view.MyAcitonBar;
import com.minotia.Intelligentplant.domain.Aes;
import com.minotia.Intelligentplant.domain.device;

import java.util.ArrayList;

public class device_list extends BaseActivity {
    /**
     * Written by the item click listener and read later by the confirm dialog's positive button.
     */
    int selectedPosition;
    /**
     * Set in initList and cleared in onDestroy, so other screens can reach this activity through it.
     */
    public static device_list instance = null;
    private Context context;
    private ListView deviceListView;
    private DeviceAdapter adapter;
    private MyAcitonBar actionBar;
    /**
     * Sets the row count; devices below must have an entry at every one of these positions.
     */
    private ArrayList<BluetoothDevice> bluetoothDevices = null;
    private ArrayList<device> devices = null;
    private Dialog confirmDialog, waitDialog;
    private ApiClient apiServer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_list);
        context = this;
        initList();
    }

    @Override
    protected void onDestroy() {
        // Cleared only if it still points here, so a newer instance that has replaced it is left
        // alone.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    private void initList() {
        apiServer = new ApiClient(this);
        apiServer.setCallback(new ApiClient.DeviceCallback() {
            
            @Override
            public void onResult(Bundle bundle) {
                String msg = bundle.getString("message");
                String type = bundle.getString("type");
                if (type.equals("DeviceAdd")) {
                    waitDialog.cancel();
                    if (msg.equals("OK")) {
                        // The static instances may be null or already gone; the resulting
                        // exception is swallowed so this screen still finishes.
                        try {
                            add_1.instance.finish();
                        } catch (Exception e) {
                        }
                        try {
                            add_device.instance.finish();
                        } catch (Exception e) {
                        }
                        finish();
                    } else {
                        // Any other reply message, including errors, is shown as a short toast,
                        // and the list stays open.
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    }

                }

            }
        });

        // The dialogs are built before the list gets its click listener, so a tap always finds
        // them ready.
        initConfirmDialog();
        initActionBar();
        instance = this;
        bluetoothDevices = getIntent().getParcelableArrayListExtra("LockList");
        devices = (ArrayList<device>) getIntent().getSerializableExtra("DeviceList");
        deviceListView = (ListView) findViewById(R.id.list_view);
        // The adapter counts bluetoothDevices, but getView also reads devices at the same index,
        // so both extras must line up.
        adapter = new DeviceAdapter(this, bluetoothDevices);
        deviceListView.setAdapter(adapter);
        deviceListView.setOnItemClickListener(itemClickListener);
        deviceListView.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    private void initConfirmDialog() {
        waitDialog = DialogUtil.createWaitingDialog(context, getString(R.string.request_service));
        // Built once and reused; it reads selectedPosition when the button is pressed, so it
        // always adds the most recently tapped row.
        confirmDialog = new MaterialDialog.Builder(context).title(getString(R.string.add_device))
                .content(R.string.are_you_sure_you_want_to_add_this_device).negativeText(R.string.isCanncel).positiveText(R.string.confirms)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        waitDialog.show();
                        device deviceInfo = devices.get(selectedPosition);
                        // The serial number fills both the first and fifth argument slots, and the
                        // record's main and sub versions are passed through.
                        apiServer.addDevice(Aes.APIKEY, deviceInfo.SN, deviceInfo.MAC, deviceInfo.DeviceType,
                                deviceInfo.SN, "", "", deviceInfo.MainVersion, deviceInfo.SubVersion);
                    }
                }).build();
    }

    private void initActionBar() {
        actionBar = (MyAcitonBar) findViewById(R.id.lin_myActionBar);
        actionBar.setTitle(getString(R.string.add_device));
    }

    /**
     * Types 84 and 48 skip the confirm dialog; add_reg gets a copy of this intent plus the tapped
     * "select" index.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedPosition = position;
            // add_reg registers the types it handles apart (84 is sent as 80, 48 gets no add_update)
            if (devices.get(position).DeviceType.equals("84") || devices.get(position).DeviceType.equals("48"))
                startActivity(new Intent(getIntent()).setClass(context, add_reg.class).putExtra("select", position));
            else
            confirmDialog.show();

        }

    };

    public class DeviceAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        ArrayList<BluetoothDevice> bluetoothDevices;

        public DeviceAdapter(Context c, ArrayList<BluetoothDevice> bluetoothDevices) {
            this.context = c;
            this.bluetoothDevices = bluetoothDevices;
            this.inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            // The row count follows the BluetoothDevice list only.
            return bluetoothDevices.size();
        }

        public Object getItem(int position) {
            // Returns the position itself, not a device object.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so the ViewHolder
            // lives only for this call.
            convertView = inflater.inflate(R.layout.sc6400_add_list_item2, null);
            ViewHolder holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.device_name);
            holder.addressView = (TextView) convertView.findViewById(R.id.device_address);
            holder.rssiView = (TextView) convertView.findViewById(R.id.rssi);
            holder.imageView = (ImageView) convertView.findViewById(R.id.device_image);
            BluetoothDevice device = bluetoothDevices.get(position);
            // 设备名
            String deviceName = device.getName();
            // A null or empty Bluetooth name is shown as "Unnamed".
            if (null != deviceName && !deviceName.equals("")) {
                holder.nameView.setText(deviceName);
            } else {
                holder.nameView.setText("Unnamed");
            }
            // 设备型号
            device deviceInfo = devices.get(position);
            // Known type codes map to fixed labels; an unknown type is shown as "unknown device"
            // and its image is hidden.
            if (deviceInfo.DeviceType.equals("64"))
                holder.addressView.setText("SC6400");
            else if (deviceInfo.DeviceType.equals("72"))
                holder.addressView.setText("SC3600");
            else if (deviceInfo.DeviceType.equals("80"))
                holder.addressView.setText("SC910");
            else if (deviceInfo.DeviceType.equals("84"))
                holder.addressView.setText("SC816");
            else if (deviceInfo.DeviceType.equals("85"))
                holder.addressView.setText("SC816P");
            else if (deviceInfo.DeviceType.equals("48"))
                holder.addressView.setText("Soil Sensor");
            else if (deviceInfo.DeviceType.equals("254"))
                holder.addressView.setText("Gateway");
            else {
                holder.addressView.setText("unknown device");
                holder.imageView.setVisibility(View.INVISIBLE);
            }
            holder.rssiView.setText("signal rssi:" + deviceInfo.Rssi);

          // Logs each row's Bluetooth address with its position.
          Log.e("dev1","mac="+ device.getAddress()+"position"+position);
            return convertView;
        }

        private class ViewHolder {
            TextView nameView, addressView, rssiView;
            ImageView imageView;
        }
    }
}
