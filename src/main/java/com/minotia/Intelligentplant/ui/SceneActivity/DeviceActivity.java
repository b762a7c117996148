/*
 * Lists the account's unbound devices and binds a tapped one to the garden being edited. On start,
 * the first stored account's API key is used to request unbound devices. The callback parses the
 * JSON array into device objects, optionally keeping only type 48, and refreshes the list. Rows
 * are grouped visually: a header with type name, icon and count appears on the first row and
 * wherever the type differs from the row above. Tapping a row highlights it and sends BindDevice;
 * success triggers GetGardens, and success there closes the screen.
 */
package com.minotia.Intelligentplant.ui.SceneActivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.community.MasterHttp.MyMasterHttp;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.config.ImageLoaderConfig;
import com.minotia.Intelligentplant.community.set.cache.LoginDbHelper;
import com.minotia.Intelligentplant.community.view.ItemViewHolder;
import com.minotia.Intelligentplant.domain.device;
import com.minotia.Intelligentplant.utils.DialogUtils;
import com.liaoinstan.springview.a.c_2;
import com.liaoinstan.springview.a.d;
import com.liaoinstan.springview.widget.SpringView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import adapter.HeaderAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设备列表
 */

public class DeviceActivity extends BaseActivity {

    private ProgressBar progressBar;
    private LinearLayout emptyView;
    private RecyclerView deviceRecycler;
    private com.minotia.Intelligentplant.community.MasterHttp.MyMasterHttp masterHttp;
    private DeviceAdapter deviceAdapter;
    private HeaderAdapter wrapperAdapter;
    private SpringView refreshView;

    private Context context;
    private DisplayImageOptions imageOptions = ImageLoaderConfig.getDefaultOptions();
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Accounts stored locally. Every request uses the API_KEY of the first entry, so at least one
     * stored account must exist.
     */
    private List<Map<String, String>> savedAccounts = new ArrayList<Map<String, String>>();
    /**
     * Shared between the callback, which refills it, and the adapter, which reads it by position.
     */
    private List<device> devices = new ArrayList<device>();
    private Dialog loadingDialog;
    /**
     * Position of the tapped row, which is highlighted on bind; -1 means no row is selected.
     */
    private int selectedIndex = -1;
    /**
     * Taken from the intent's type extra. Any non-empty value restricts the list to type 48,
     * whatever the value is.
     */
    private String deviceTypeFilter = "";

    //加载用户设备
    private void loadUnboundDevices() {
        // The cleared list is replaced by a fresh one from LoginDbHelper on the next line.
        savedAccounts.clear();                                 //清空数据列表
        savedAccounts = LoginDbHelper.loadUsers(this);
        deviceTypeFilter = getIntent().getStringExtra("type");
        // masterHttp is created in initView, so this must run after it, as onCreate arranges.
        masterHttp.getunbounddevices(savedAccounts.get(0).get("API_KEY"));   //加载未绑定的设备
    }

    //初始化视图
    private void initView() {
        emptyView = (LinearLayout) findViewById(R.id.lin_noData);
        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        progressBar.setVisibility(View.VISIBLE);                                  //加载进度默认可见
        deviceRecycler = (RecyclerView) findViewById(R.id.re_postList);                              //设备列表
        ((SimpleItemAnimator) deviceRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        deviceAdapter = new DeviceAdapter();                               //新建设备适配器
        // The device adapter is wrapped by HeaderAdapter; refreshes go through getInnerAdapter()
        // so the device adapter itself is notified.
        wrapperAdapter = new HeaderAdapter(deviceAdapter);
        deviceRecycler.setAdapter(wrapperAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(this);                  //新建线性布局管理器
        deviceRecycler.setLayoutManager(manager);
        loadingDialog = DialogUtils.createLoadingDialog(context, "binding...");

        //初始化回弹刷新控件
        refreshView = (SpringView) findViewById(R.id.springview);
        refreshView.setType(SpringView.Type.FOLLOW);
        // Pull-down refresh re-requests unbound devices with the same key. Pull-up has no paging,
        // so it only ends the load animation.
        refreshView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                masterHttp.getunbounddevices(savedAccounts.get(0).get("API_KEY"));
            }

            @Override
            public void onLoadmore() {
                refreshView.onFinishFreshAndLoad();
            }
        });
        refreshView.setHeader(new d(this));
        refreshView.setFooter(new c_2(this));

        masterHttp = new MyMasterHttp(this);
        masterHttp.setOnMasterHttpCallBackListener(new MyMasterHttp.MasterHttpCallBackListener() {
            @Override
            public void callBack(Bundle params) {
                // Every response, of any type, first ends the refresh or load animation.
                refreshView.onFinishFreshAndLoad();
                String message = params.getString("message");
                String type = params.getString("type");
                if (type.equals("getunbounddevices")) {
                    if (message.equals("Success")) {
                        // Cleared before parsing, so a refresh replaces the list rather than
                        // appending to it.
                        devices.clear();
                        //解析数据
                        try {
                            String result = params.getString("Data");
                            // An empty or absent Data string leaves the list empty, which makes
                            // the empty view appear below.
                            if (result != null && !result.equals("")) {
                                JSONArray forcecastArray = new JSONArray(result);
                                for (int i = 0; i < forcecastArray.length(); i++) {
                                    JSONObject temp = (JSONObject) forcecastArray.get(i);
                                    Log.i("temp", temp.toString());
                                    device tempData = new device();
                                    // Each element must carry Mac, DeviceType and SN. A missing
                                    // key throws, the catch below swallows it, and devices parsed
                                    // before it stay in the list.
                                    tempData.MAC = temp.get("Mac").toString();
                                    tempData.DeviceType = temp.get("DeviceType").toString();
                                    tempData.SN = temp.get("SN").toString();
                                    // For example, with a filter set and types 64, 48 and 254
                                    // returned, only the 48 entry is added; without a filter all
                                    // three are added.
                                    if (deviceTypeFilter != null && !deviceTypeFilter.equals("")) {
                                        //如果是土壤传感器
                                        if (tempData.DeviceType.equals("48"))
                                            devices.add(tempData);
                                    }
                                    else
                                        devices.add(tempData);
                                }
                            }
                        } catch (Exception e) {
                        }

                        // The empty view and progress bar are updated only on a successful list
                        // response.
                        if (devices.size() > 0)
                            emptyView.setVisibility(View.GONE);
                        else
                            emptyView.setVisibility(View.VISIBLE);

                        progressBar.setVisibility(View.GONE);
                        wrapperAdapter.getInnerAdapter().notifyDataSetChanged();

                    } else {
                        if (message.equals("APIKeyError")) {

                        } else if (message.equals("APIKeyExpired")) {

                        }
                    }
                }

                if(type.equals("BindDevice")){
                    if (message.equals("Success")) {
                        // A successful bind does not close the screen directly. It first reloads
                        // the gardens, and the loading dialog stays up until that reply arrives.
                        masterHttp.getGardens(savedAccounts.get(0).get("API_KEY"));
                    }else {
                        loadingDialog.cancel();
                        DialogUtils.showMessage(context, message);
                    }
                }

                if(type.equals("GetGardens")){
                    // Final step: the dialog closes on any result, and only success finishes the
                    // activity.
                    loadingDialog.cancel();
                    if (message.equals("Success")){
                        finish();
                    }else {
                        DialogUtils.showMessage(context, message);
                    }
                }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_activity);
        context = this;
        initView();

        // Must follow initView, which creates masterHttp and the adapters that the response uses.
        loadUnboundDevices();
    }


    /**
     * 设备适配器
     */

    class DeviceAdapter extends RecyclerView.Adapter {
        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return ItemViewHolder.createViewHolder(DeviceActivity.this, viewGroup, R.layout.devicelist_item);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindItem((ItemViewHolder) viewHolder, i);
        }

        @Override
        public int getItemCount() {
            // The row count equals the size of devices, so the adapter tracks the shared list.
            return devices.size();
        }

        /**
         * Decides per row whether to show a group header by comparing with the previous row's
         * type. It then fills the row details and highlight and attaches the bind action.
         */
        public void bindItem(final ItemViewHolder holder, final int position) {
            final device device = devices.get(position);
            device preDevice = null;
            //获取上一个设备
            if (position - 1 >= 0)
                preDevice = devices.get(position - 1);

            //当当前设备类型为第一个，或者与上一个设备类型不同的时候从新计数
            if (preDevice == null) {
                // The count covers every device of this type in the whole list, not just the
                // adjacent run; for types 64, 64, 48 the first row shows X2 and the third shows
                // X1.
                int mcount = 0;
                for (int i = 0; i < devices.size(); i++) {
                    //如果设备类型一样个数+1
                    if (devices.get(i).DeviceType.equals(device.DeviceType)) {
                        mcount++;
                    }
                }

                //显示头
                holder.setText(R.id.tv_num, "X" + mcount);
                holder.setVisible(R.id.lv_qx, true);
                //根据不同的设备类型，显示相应的图片
                ImageView imageView = (ImageView) holder.getView(R.id.iv_deviceImage);
                // Seven types map to a label and icon: 64, 72, 80, 84, 85, 48 and 254. Any other
                // type sets neither.
                if (device.DeviceType.equals("64")) {
                    holder.setText(R.id.tv_qx, getString(R.string.sc6400));
                    imageView.setImageResource(R.mipmap.sc_6400_white);
                }
                if (device.DeviceType.equals("72")) {
                    holder.setText(R.id.tv_qx, getString(R.string.sc3600));
                    imageView.setImageResource(R.mipmap.sc_3600_white);
                }
                if (device.DeviceType.equals("80")) {
                    holder.setText(R.id.tv_qx, getString(R.string.sc910));
                    imageView.setImageResource(R.mipmap.sc_910_white);
                }
                if (device.DeviceType.equals("84")) {
                    holder.setText(R.id.tv_qx, getString(R.string.sc816));
                    imageView.setImageResource(R.mipmap.sc_816_white);
                }
                if (device.DeviceType.equals("85")) {
                    holder.setText(R.id.tv_qx, getString(R.string.sc816p));
                    imageView.setImageResource(R.mipmap.sc_816d_white);
                }
                if (device.DeviceType.equals("48")) {
                    holder.setText(R.id.tv_qx, getString(R.string.soil_sensor));
                    imageView.setImageResource(R.mipmap.sc_sensor_white);
                }
                if (device.DeviceType.equals("254")) {
                    holder.setText(R.id.tv_qx, getString(R.string.gateway));
                    imageView.setImageResource(R.mipmap.sc_wangguang_white);
                }
            } else {
                //如果当前设备类型与上一个相同，都会隐藏头部，否则遍历同种类的设备个数
                if (device.DeviceType.equals(preDevice.DeviceType)) {
                    // When the type matches the row above, the header is hidden, so a run of equal
                    // types shows one header. For 64, 48, 64 the third row still gets a header
                    // reading X2, since its neighbour differs.
                    holder.setVisible(R.id.lv_qx, false);
                } else {
                    int mcount = 0;
                    for (int i = 0; i < devices.size(); i++) {
                        if (devices.get(i).DeviceType.equals(device.DeviceType)) {
                            mcount++;
                        }
                    }

                    holder.setVisible(R.id.lv_qx, true);
                    holder.setText(R.id.tv_num, "X" + mcount);
                    ImageView imageView = (ImageView) holder.getView(R.id.iv_deviceImage);
                    if (device.DeviceType.equals("64")) {
                        holder.setText(R.id.tv_qx, getString(R.string.sc6400));
                        imageView.setImageResource(R.mipmap.sc_6400_white);
                    }
                    if (device.DeviceType.equals("72")) {
                        holder.setText(R.id.tv_qx, getString(R.string.sc3600));
                        imageView.setImageResource(R.mipmap.sc_3600_white);
                    }
                    if (device.DeviceType.equals("80")) {
                        holder.setText(R.id.tv_qx, getString(R.string.sc910));
                        imageView.setImageResource(R.mipmap.sc_910_white);
                    }
                    if (device.DeviceType.equals("84")) {
                        holder.setText(R.id.tv_qx, getString(R.string.sc816));
                        imageView.setImageResource(R.mipmap.sc_816_white);
                    }
                    if (device.DeviceType.equals("85")) {
                        holder.setText(R.id.tv_qx, getString(R.string.sc816p));
                        imageView.setImageResource(R.mipmap.sc_816d_white);
                    }
                    if (device.DeviceType.equals("48")) {
                        holder.setText(R.id.tv_qx, getString(R.string.soil_sensor));
                        imageView.setImageResource(R.mipmap.sc_sensor_white);
                    }
                    if (device.DeviceType.equals("254")) {
                        holder.setText(R.id.tv_qx, getString(R.string.gateway));
                        imageView.setImageResource(R.mipmap.sc_wangguang_white);
                    }
                }
            }

            //设置设备信息
            if (devices.get(position).DeviceType.equals("48")) {
                // Types 48, 72, 64, 40, 80, 84 and 85 each reach a branch that writes MAC and SN
                // into the row.
                holder.setText(R.id.tv_mac, devices.get(position).MAC);
                holder.setText(R.id.tv_sn, devices.get(position).SN);
            }
            if (devices.get(position).DeviceType.equals("72")) {
                holder.setText(R.id.tv_mac, devices.get(position).MAC);
                holder.setText(R.id.tv_sn, devices.get(position).SN);
            }
            if (devices.get(position).DeviceType.equals("64") ||
                    devices.get(position).DeviceType.equals("40") ||
                    devices.get(position).equals("72")) {
                holder.setText(R.id.tv_mac, devices.get(position).MAC);
                holder.setText(R.id.tv_sn, devices.get(position).SN);
            }
            if (devices.get(position).DeviceType.equals("84") ||
                    devices.get(position).DeviceType.equals("80") ||
                    devices.get(position).DeviceType.equals("85")) {
                holder.setText(R.id.tv_mac, devices.get(position).MAC);
                holder.setText(R.id.tv_sn, devices.get(position).SN);
            }

            // Resource 0 clears the background, so a recycled row does not keep an old highlight.
            if (position == selectedIndex) {
                holder.setBackgroundRes(R.id.lin_device, R.color.gray_pressed);
            } else {
                holder.setBackgroundRes(R.id.lin_device, 0);
            }

            //点击选中并绑定设备
            holder.getView(R.id.lin_device).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value captured when this row was bound; the highlight moves
                    // to it before the rows are rebound.
                    selectedIndex = position;
                    List<device> tempData = new ArrayList<device>();
                    // The list is copied and refilled with the same entries in the same order,
                    // then all rows are rebound so the new selection is drawn.
                    tempData.addAll(devices);
                    devices.clear();
                    devices.addAll(tempData);
                    wrapperAdapter.getInnerAdapter().notifyDataSetChanged();
                    loadingDialog.show();
                    // Binds one MAC to the garden name read from EditSceneActivity.editingScene, a
                    // static field, so that scene must be set before this screen is used. The
                    // reply arrives as BindDevice.
                    masterHttp.bindDevice(savedAccounts.get(0).get("API_KEY"),new String[]{devices.get(position).MAC},EditSceneActivity.editingScene.getGardenName());
                }
            });
        }
    }
}
