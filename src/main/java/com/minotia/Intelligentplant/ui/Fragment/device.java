/*
 * Lists the locally stored devices in a pull-to-refresh ListView and opens a control screen for
 * the tapped device based on its DeviceType code. The list is read from DeviceDatabaseHelper when
 * the view is created and again on every resume. ApiClient.getAllDevices is then called with the
 * first stored user's API key. Its callback rereads the store and ends the refresh animation. Each
 * row's title source, hidden rows and image options depend on the type code. Bluetooth is switched
 * on when present, and LE scanning with leScanCallback is stopped on pause and before a control
 * screen opens.
 */
package com.minotia.Intelligentplant.ui.Fragment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.RainRobot.RainRobotPlus.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minotia.Intelligentplant.ble.ApiClient;
import com.minotia.Intelligentplant.community.config.ImageLoaderConfig;
import com.minotia.Intelligentplant.community.set.cache.LoginDbHelper;
import com.minotia.Intelligentplant.database.DeviceDatabaseHelper;
import com.minotia.Intelligentplant.domain.JSON6400;
import com.minotia.Intelligentplant.ui.sc6400.control;
import com.minotia.Intelligentplant.ui.sc910.bean.Sc910;
import com.minotia.Intelligentplant.utils.DialogUtils;
import com.liaoinstan.springview.widget.SpringView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class device extends Fragment {
    /**
     * Assigned in onCreateView. That runs before onResume and before any refresh gesture can fire,
     * and both of those call it.
     */
    private  ApiClient deviceRequester;
    /**
     * Backing list shared by the adapter, the item-click handler and the scan callback. Every
     * reload clears it, refills it from deviceStore, then notifies the adapter so cached rows are
     * dropped.
     */
    private List<com.minotia.Intelligentplant.domain.device> devices = new ArrayList<>();
    private DeviceAdapter adapter;
    private ListView listView;
    private Context context;
    /**
     * Options per device family: sc910ImageOptions for codes 84/80/50, sc6400ImageOptions for
     * 64/40/72.
     */
    private DisplayImageOptions sc910ImageOptions = ImageLoaderConfig.getDefaultOptions();
    private DisplayImageOptions sc6400ImageOptions = ImageLoaderConfig.getStickerOptions();
    private DisplayImageOptions defaultImageOptions = ImageLoaderConfig.getCircleOptions(100);
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private View rootView;
    private DeviceDatabaseHelper deviceStore;
    private SpringView springView;

    /**
     * Rows from LoginDbHelper.loadUsers; only the first entry's API_KEY is read.
     */
    private List<Map<String,String>> userInfos = new ArrayList<>();
    /**
     * Filled in onCreateView from userInfos and sent with every getAllDevices request.
     */
    private String  apiKey = "";

    /**
     * Starts an asynchronous load through the shared ImageLoader. On completion the listener also
     * sets the decoded bitmap on imageView. Start, failure, cancel and progress events are
     * ignored, so a failed load leaves the view as the options or earlier state left it.
     */
    private void loadImage(String imageAddress, final ImageView imageView, DisplayImageOptions options) {
        imageLoader.displayImage(imageAddress, imageView, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String s, View view, int i, int i1) {

            }
        });
    }

    /**
     * The listener's onRefresh() re-requests the device list with the current apiKey. It is only read when
     * fired, so creating deviceRequester after this setup works.
     */
    private void initSpringView() {
        springView = (SpringView) rootView.findViewById(R.id.springview);
        springView.setType(SpringView.Type.FOLLOW);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                deviceRequester.getAllDevices(apiKey);
            }
            @Override
            public void onLoadmore() {
                // There is nothing more to fetch, so load-more just ends the footer animation at
                // once.
                springView.onFinishFreshAndLoad();

            }
        });
        springView.setHeader(new com.liaoinstan.springview.a.d(getContext()));
        springView.setFooter(new com.liaoinstan.springview.a.c_2(getContext()));
    }
    /**
     * Set by enableBluetooth; stays null without Bluetooth hardware, which every stopLeScan call
     * checks.
     */
    BluetoothAdapter bluetoothAdapter;
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

            for (int i = 0; i < devices.size();i++) {
                // Scan addresses arrive colon-separated, so the colons are stripped before
                // comparing with the stored MAC string.
                boolean flag = device.getAddress().replace(":","").equals(devices.get(i).MAC);
                if (devices.get(i).DeviceType.equals("80") & flag) {
                    // 扫描到已绑定的 80 类设备时暂不处理
                }
            }

        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.mygraden, null);
        context = rootView.getContext();
        deviceStore = DeviceDatabaseHelper.getInstance(context);
        // Rows show the stored devices immediately, before any network reply.
        devices.addAll(deviceStore.getAllDevices());
        adapter = new DeviceAdapter(context);
        listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setAdapter(adapter);

        // The two type-code sets below don't overlap, so a tap opens at most one screen; any other
        // code does nothing.
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                //打开SC6400类设备的控制界面
                if (devices.get(position).DeviceType.equals("64") || devices.get(position).DeviceType.equals("40") || devices.get(position).DeviceType.equals("72")) {
                    // Stops any running LE scan before leaving for the control screen.
                    if (bluetoothAdapter != null) {
                        bluetoothAdapter.stopLeScan(leScanCallback);
                    }

                    Intent intent = new Intent();
                    // This family is identified to its screen by row index, so the extra is a
                    // position in this list rather than a MAC.
                    intent.putExtra("sc6400", position);
                    DialogUtils.openActivity(context, control.class, intent);
                }
                //打开SC910类设备的控制界面
                if (devices.get(position).DeviceType.equals("84") || devices.get(position).DeviceType.equals("80") || devices.get(position).DeviceType.equals("50")) {
                    Intent intent = new Intent();
                    // This family is identified to its control screen by MAC instead of by index.
                    intent.putExtra("mac", devices.get(position).MAC);
                    DialogUtils.openActivity(context,
                            com.minotia.Intelligentplant.ui.sc910.control.class, intent);
                }
            }
        });

        // May launch the system enable-Bluetooth prompt while this view is still being built.
        enableBluetooth();
        initSpringView();
        // The requester and its callback must exist before onResume, which calls getAllDevices
        // right after this view is created.
        deviceRequester = new ApiClient(getContext());
        deviceRequester.setCallback(requestCallback);
        userInfos = LoginDbHelper.loadUsers(getActivity());
        // Assumes at least one stored login; with an empty list, get(0) throws
        // IndexOutOfBoundsException.
        apiKey = userInfos.get(0).get("API_KEY");
        return rootView;
    }
    public void enableBluetooth() {
        BluetoothManager bluetoothManager =(BluetoothManager) getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter returns null on hardware without Bluetooth, and the rest of the method is
        // then skipped.
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter !=null)
        {
            System.out.println("本机有蓝牙设备");
            if (!bluetoothAdapter.isEnabled())
            {
                // Started with startActivity rather than for a result, so the user's answer is
                // never reported back here.
                Intent intent=new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivity(intent);
            }
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Ends scanning when the fragment leaves the foreground; stopLeScan must get the same
        // callback instance that started the scan.
        if (bluetoothAdapter != null) {
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the stored list at once before the network call; the callback rereads the store
        // again when the reply arrives.
        devices.clear();
        devices.addAll(deviceStore.getAllDevices());
        adapter.notifyDataSetChanged();
        deviceRequester.getAllDevices(apiKey);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    ApiClient.DeviceCallback requestCallback = new ApiClient.DeviceCallback() {
        @Override
        public void onResult(Bundle bundle) {
            String message = bundle.getString("message");
            // Only getDeviceAll results are handled; results of other types are ignored.
            if (bundle.getString("type").equals("getDeviceAll")) {
                // On "OK" the list is reread from the local store rather than taken from the
                // bundle. Every outcome calls springView.onFinishFreshAndLoad(), but only key errors show a toast.
                if (message.equals("OK")) {
                    Log.e("Error","获取设备列表成功");
                    devices.clear();
                    devices.addAll(deviceStore.getAllDevices());
                    adapter.notifyDataSetChanged();
                    springView.onFinishFreshAndLoad();
                } else {
                    springView.onFinishFreshAndLoad();
                    if (message.equals("APIKeyError")
                            ||message.equals("APIKeyExpired")) {
                        Toast.makeText(context,"request device failed", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    /**
     * Adapter over the fragment's devices list. Rows are addressed by position, and their views
     * are kept in viewCache until the next notifyDataSetChanged.
     */
    class DeviceAdapter extends BaseAdapter{
        public Context context;
        /**
         * Keeps one inflated view per position until the data set changes. convertView is not reused.
         */
        HashMap<Integer, View> viewCache = new HashMap<>();

        @Override
        public void notifyDataSetChanged() {
            // Clearing the cache first makes every row rebuild from the new data. Without it, a
            // position would keep the view built for whatever device was there before.
            viewCache.clear();
            super.notifyDataSetChanged();
        }
        public DeviceAdapter(Context context) {
            this.context = context;
        }
        /**
         * Holds the looked-up child views so a cached row needs no findViewById; it is stored as
         * the row view's tag.
         */
        public class  ViewHolder{
            public TextView titleView;
            public TextView subtitleView;
            public TextView snView;
            public LinearLayout ecLayout;
            public LinearLayout phLayout;
            public LinearLayout sdLayout;
            public LinearLayout gmLayout;
            public ImageView photoView;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the index itself, not the device; callers look the device up with
            // devices.get(position).
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            // A row view is inflated once per position and reused from the cache on later calls,
            // whatever convertView holds.
            if (viewCache.get(position) ==null){
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.garden_item2,null);
                holder.titleView = (TextView) view.findViewById(R.id.textView);
                holder.subtitleView = (TextView) view.findViewById(R.id.textView2);
                holder.snView = (TextView) view.findViewById(R.id.textView3);
                holder.ecLayout = (LinearLayout) view.findViewById(R.id.lv_ec);
                holder.phLayout = (LinearLayout) view.findViewById(R.id.lv_ph);
                holder.sdLayout = (LinearLayout) view.findViewById(R.id.lv_sd);
                holder.gmLayout = (LinearLayout) view.findViewById(R.id.lv_gm);
                // The photo view id comes from another library's R class, so garden_item2 must use
                // that id for the lookup to find it.
                holder.photoView = (ImageView) view.findViewById(com.luck.picture.lib.R.id.iv_photo);
                viewCache.put(position,view);
                view.setTag(holder);
            } else {
                view = viewCache.get(position);
                holder = (ViewHolder) view.getTag();
            }
            if(holder!=null){
                com.minotia.Intelligentplant.domain.device  device= devices.get(position);

                // The 64/40/72 family has only the EC and pH rows hidden. The 84/80/50 branch below
                // hides the sd and gm rows instead.
                if (device.DeviceType.equals("64")||device.DeviceType.equals("40")||device.DeviceType.equals("72")){
                    Log.i("JsonData",device.JsonData + " ");
                    // Gson returns null for null or empty JsonData, and the checks below treat
                    // that as no name and no plan.
                    JSON6400 json = (JSON6400) new Gson().fromJson(device.JsonData, new TypeToken<JSON6400>(){}.getType());
                    // Empty data or an empty or null zonename shows "Undefine".
                    if (json == null || json.zonename == null || json.zonename.equals("")) {
                        holder.titleView.setText("Undefine");
                    } else {
                        holder.titleView.setText(json.zonename);
                    }

                    // The subtitle is only written when there is no plan; otherwise it keeps what
                    // the layout or an earlier bind of this cached row set.
                    if (json == null || json.rules == null) {
                        holder.subtitleView.setText(getString(R.string.No_Plan));
                    }
                    holder.ecLayout.setVisibility(View.GONE);
                    holder.phLayout.setVisibility(View.GONE);
                    holder.snView.setText(device.SN);
                    Log.e("======图片地址", device.Photo + "");
                    // The photo address is a fixed base address followed by the stored Photo value
                    // as is.
                    String Image = "http://devices.example/" +devices.get(position).Photo;
                    loadImage(Image, holder.photoView, sc6400ImageOptions);

                }
                // Checked separately from the branch above. The code sets don't overlap, so at
                // most one branch binds a row, and other codes leave the row as inflated.
                if (devices.get(position).DeviceType.equals("84") || devices.get(position).DeviceType.equals("80") || devices.get(position).DeviceType.equals("50")) {
                    Log.i("JsonData",device.JsonData);
                    // This branch needs JsonData to parse to a non-null object before getNickname
                    // is called.
                    Sc910 sc910 = (Sc910) new Gson().fromJson(device.JsonData, new TypeToken<Sc910>(){}.getType());
                    if (sc910.getNickname() == null || sc910.getNickname().equals("")) {
                        holder.titleView.setText("Undefine");
                    } else {
                        holder.titleView.setText(sc910.getNickname());
                    }
                    holder.snView.setText(device.SN);
                    holder.sdLayout.setVisibility(View.GONE);
                    holder.gmLayout.setVisibility(View.GONE);

                    Log.e("======图片地址", device.Photo + "");
                    String Image = "http://devices.example/" +devices.get(position).Photo;
                    // Same address rule as above, but with the sc910 options.
                    loadImage(Image, holder.photoView, sc910ImageOptions);

                }
            }
            return view;
        }
    }
}
