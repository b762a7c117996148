/*
 * Shows every device held by the app core in a RecyclerView grouped by type, with a header at the
 * start of each run of one type. Tapping a row opens DeviceSetActivity for that device's MAC. Each
 * resume, each pull-to-refresh and each UPDATE_DEVICE_LIST event calls MyMasterHttp.getDeviceAll
 * with the first stored user's API key. On a "Success" reply the list is refilled from
 * MyApplication.getAppCore(), the spinner is hidden and pull-to-refresh is enabled. A key error or
 * expiry opens Login instead. EventBus registration spans onCreate to onDestroy.
 */
package com.minotia.Intelligentplant.ui.Fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.community.MasterHttp.MyMasterHttp;
import com.minotia.Intelligentplant.community.bean.MyEventBean.EventCenter;
import com.minotia.Intelligentplant.community.config.ImageLoaderConfig;
import com.minotia.Intelligentplant.community.config.MyApplication;
import com.minotia.Intelligentplant.community.set.cache.LoginDbHelper;
import com.minotia.Intelligentplant.community.view.ItemViewHolder;
import com.minotia.Intelligentplant.domain.Aes;
import com.minotia.Intelligentplant.ui.DeviceActivity.DeviceSetActivity;
import com.minotia.Intelligentplant.ui.Login;
import com.liaoinstan.springview.widget.SpringView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class devicelist extends Fragment {
    private View rootView;            //视图
    private RecyclerView recyclerView;          //recyclerview
    private DeviceListAdapter adapter;          //adapter对象

    /**
     * Created inside initViews. The refresh listener, the event handler and onResume all call it,
     * so initViews must have run first.
     */
    private MyMasterHttp masterHttp;
    /**
     * Visible from view creation until the first successful reply; failure replies leave it
     * showing.
     */
    private ProgressBar progressBar;

    private SpringView springView;

    /**
     * Used for the per-device background photo loaded in bindDevice.
     */
    private DisplayImageOptions backgroundOptions = ImageLoaderConfig.getDefaultOptions();
    private DisplayImageOptions thumbnailOptions = ImageLoaderConfig.getCircleOptions(10);
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Adapter data, replaced wholesale by loadDevices on each successful reply; empty until then.
     */
    private List<com.minotia.Intelligentplant.domain.device> devices = new ArrayList<>();
    private List<Map<String,String>> userInfos = new ArrayList<>();

    /**
     * Replaces instead of appending, so repeated calls don't stack duplicate user rows. Only index
     * 0 is read elsewhere, and an empty result makes those get(0) calls throw.
     */
    private void loadUserInfos()
    {
        userInfos.clear();
        userInfos.addAll(LoginDbHelper.loadUsers(getActivity()));
    }
    /**
     * tag is a view id, resolved through the holder both as the load target and again when the
     * bitmap arrives. The other listener events are ignored.
     */
    private void loadDeviceImage(String imageAddress, final int tag, DisplayImageOptions options,final ItemViewHolder holder) {
        imageLoader.displayImage(imageAddress, holder.getImageView(tag), options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                holder.getImageView(tag).setImageBitmap(bitmap);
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
    private void initViews(){
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);
        progressBar.setVisibility(View.VISIBLE);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.re_postList);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter = new DeviceListAdapter();
        recyclerView.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        springView = (SpringView) rootView.findViewById(R.id.springview);
        springView.setType(SpringView.Type.FOLLOW);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // masterHttp is read only when a refresh fires, so it is assigned below before any
                // pull can happen.
                masterHttp.getDeviceAll(userInfos.get(0).get("API_KEY"));
            }
            @Override
            public void onLoadmore() {
                springView.onFinishFreshAndLoad();

            }
        });
        springView.setHeader(new com.liaoinstan.springview.a.d(getContext()));
        springView.setFooter(new com.liaoinstan.springview.a.c_2(getContext()));
        // Pull-to-refresh stays off until the first successful reply turns it on.
        springView.setEnable(false);
        masterHttp = new MyMasterHttp(getContext());
        masterHttp.setOnMasterHttpCallBackListener(new MyMasterHttp.MasterHttpCallBackListener() {
            @Override
            public void callBack(Bundle result) {
                // The refresh animation is ended for every reply, before the type and message are
                // checked.
                springView.onFinishFreshAndLoad();
                String res = result.getString("message");
                if (result.getString("type").equals("getDeviceAll")) {
                    if (res.equals("Success")) {
                        // The list is refilled before notifying, so the adapter counts and binds
                        // the new entries.
                        loadDevices();
                        progressBar.setVisibility(View.GONE);
                        springView.setEnable(true);
                        adapter.notifyDataSetChanged();

                    } else if (res.equals("APIKeyError") || res.equals("APIKeyExpired")) {
                        // An invalid or expired key sends the user to Login; any other failure
                        // message only stops the refresh.
                        Intent intent = new Intent(getContext(),Login.class);
                        startActivity(intent);
                    }
                }
            }
        });
    }
    private void loadDevices() {
        devices.clear();
        // Copies the app core's current device list into the adapter's own list.
        devices.addAll(MyApplication.getAppCore().getAllDevices());
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts until onDestroy, longer than the view. The handler therefore uses
        // masterHttp and userInfos from the last onCreateView, and an event arriving before the
        // first one would find masterHttp still null.
        EventBus.getDefault().register(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.shopping, null);
        // initViews creates masterHttp; loadUserInfos supplies the key that onResume and refreshes
        // read.
        initViews();
        loadUserInfos();
        return rootView;
    }
    /**
     * With no threadMode given, EventBus calls this on the posting thread, whatever the method
     * name says.
     */
    @Subscribe
    public void onEventMainThread(EventCenter eventCenter)
    {
        // Other event codes are ignored; this one sends the same request as a resume or a pull.
        if (eventCenter.getEventCode().equals("UPDATE_DEVICE_LIST")) {
            masterHttp.getDeviceAll(userInfos.get(0).get("API_KEY"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks for a fresh list each time the fragment returns to the foreground; the rows on
        // screen stay as they are until the reply.
        masterHttp.getDeviceAll(userInfos.get(0).get("API_KEY"));
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * One view type and one layout for every row; grouping is done in bindDevice by comparing each
     * item with the one before it.
     */
    class DeviceListAdapter extends RecyclerView.Adapter{
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent,viewType);
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindDevice((ItemViewHolder)holder,position);
        }
        /**
         * Headers depend only on the neighbouring item. For types 64, 64, 80 the header shows at 0
         * and 2 and is hidden at 1, so each type gets a single header only if the list is already
         * ordered by type.
         */
        public void bindDevice(ItemViewHolder itemViewHolder,final int position){
            //与上一项类型不同时显示分组标题，类型相同时隐藏分组标题
            com.minotia.Intelligentplant.domain.device  device=devices.get(position);
            com.minotia.Intelligentplant.domain.device    lastdevice =null;
            if (position-1>=0){
                lastdevice = devices.get(position-1);
            }
            if (lastdevice == null){
                //是第一个位置
                itemViewHolder.setVisible(R.id.lv_qx, true);
                // The count comes from the app core's devices of this type, not from this list;
                // e.g. "X2" when getDevicesByType returns two.
                itemViewHolder.setText(R.id.tv_num, "X" + MyApplication.getAppCore().getDevicesByType(device.DeviceType).size());
                ImageView imageView = (ImageView) itemViewHolder.getView(R.id.iv_deviceImage);
                // Only the seven listed codes set a label and icon; the checks are independent,
                // but one code matches at most one of them.
                if (device.DeviceType.equals("64")){
                    itemViewHolder.setText(R.id.tv_qx,getString(R.string.sc6400));
                    imageView.setImageResource(R.mipmap.sc_6400_white);
                }
                if (device.DeviceType.equals("72")){
                    itemViewHolder.setText(R.id.tv_qx,getString(R.string.sc3600));
                    imageView.setImageResource(R.mipmap.sc_3600_white);
                }
                if (device.DeviceType.equals("80")){
                    itemViewHolder.setText(R.id.tv_qx,getString(R.string.sc910));
                    imageView.setImageResource(R.mipmap.sc_910_white);
                }
                if (device.DeviceType.equals("84")){
                    itemViewHolder.setText(R.id.tv_qx,getString(R.string.sc816));
                    imageView.setImageResource(R.mipmap.sc_816_white);
                }
                if (device.DeviceType.equals("85")){
                    itemViewHolder.setText(R.id.tv_qx,getString(R.string.sc816p));
                    imageView.setImageResource(R.mipmap.sc_816d_white);
                }
                if (device.DeviceType.equals("48")){
                    itemViewHolder.setText(R.id.tv_qx,getString(R.string.soil_sensor));
                    imageView.setImageResource(R.mipmap.sc_sensor_white);
                }
                if (device.DeviceType.equals("254")){
                    itemViewHolder.setText(R.id.tv_qx,getString(R.string.gateway));
                    imageView.setImageResource(R.mipmap.sc_wangguang_white);
                }
            }else if (device.DeviceType.equals(lastdevice.DeviceType)){
                //与前一项类型相同
                itemViewHolder.setVisible(R.id.lv_qx,false);
            }else{
                //与前一项类型不同
                itemViewHolder.setVisible(R.id.lv_qx,true);
                // Same header content as the first-row branch, applied where the type changes
                // mid-list.
                itemViewHolder.setText(R.id.tv_num, "X" + MyApplication.getAppCore().getDevicesByType(device.DeviceType).size());
                ImageView imageView = (ImageView) itemViewHolder.getView(R.id.iv_deviceImage);
                if (device.DeviceType.equals("64")){
                    itemViewHolder.setText(R.id.tv_qx,getString(R.string.sc6400));
                    imageView.setImageResource(R.mipmap.sc_6400_white);
                }
                if (device.DeviceType.equals("72")){
                    itemViewHolder.setText(R.id.tv_qx,getString(R.string.sc3600));
                    imageView.setImageResource(R.mipmap.sc_3600_white);
                }
                if (device.DeviceType.equals("80")){
                    itemViewHolder.setText(R.id.tv_qx,getString(R.string.sc910));
                    imageView.setImageResource(R.mipmap.sc_910_white);
                }
                if (device.DeviceType.equals("84")){
                    itemViewHolder.setText(R.id.tv_qx,getString(R.string.sc816));
                    imageView.setImageResource(R.mipmap.sc_816_white);
                }
                if (device.DeviceType.equals("85")){
                    itemViewHolder.setText(R.id.tv_qx,getString(R.string.sc816p));
                    imageView.setImageResource(R.mipmap.sc_816d_white);
                }
                if (device.DeviceType.equals("48")){
                    itemViewHolder.setText(R.id.tv_qx,getString(R.string.soil_sensor));
                    imageView.setImageResource(R.mipmap.sc_sensor_white);
                }
                if (device.DeviceType.equals("254")){
                    itemViewHolder.setText(R.id.tv_qx,getString(R.string.gateway));
                    imageView.setImageResource(R.mipmap.sc_wangguang_white);
                }
            }
            //显示MAC地址
            itemViewHolder.setText(R.id.tv_mac, Aes.mac1(devices.get(position).MAC));
            // An empty ZoneName, or the text "null" in any letter case, falls back to the serial
            // number; ZoneName itself must not be null.
            if (devices.get(position).ZoneName.equals("")||devices.get(position).ZoneName.toLowerCase().equals("null")) {
                itemViewHolder.setText(R.id.tv_sn,devices.get(position).SN);
            } else {
                itemViewHolder.setText(R.id.tv_sn,devices.get(position).ZoneName);
            }
            View itemView = itemViewHolder.getView(R.id.lin_device);
            // Replaced on every bind, capturing the position of that bind.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), DeviceSetActivity.class);
                    intent.putExtra("mac",devices.get(position).MAC);
                    startActivity(intent);
                }
            }) ;
            //设置背景信息
            itemViewHolder.getView(R.id.iv_deviceBackground).setVisibility(View.VISIBLE);
            // Background data comes from the app core entry with the same MAC rather than from the
            // list item. The lookup must find one, since its fields are read directly.
            com.minotia.Intelligentplant.domain.device local = MyApplication.getAppCore().getDeviceByMac(devices.get(position).MAC);
            if (local.Photo.equals("")) {
                ImageView view = (ImageView) itemViewHolder.getView(R.id.iv_deviceBackground);
                // Clearing the tag makes a later non-empty Photo load again instead of matching an
                // old tag.
                view.setTag(null);
                // Type 254 gets its own placeholder; every other type shares one.
                if (local.DeviceType.equals("254")) {
                    view.setImageResource(R.drawable.gateway_welcome);
                } else {
                    view.setImageResource(R.mipmap.image_block_circle);
                }
            } else {
                // The tag records which Photo this recycled view already shows, so the same
                // address skips reloading.
                if (local.Photo.equals(itemViewHolder.getView(R.id.iv_deviceBackground).getTag()))
                {

                } else {
                    itemViewHolder.getView(R.id.iv_deviceBackground).setTag(local.Photo);
                    loadDeviceImage(local.Photo, R.id.iv_deviceBackground, backgroundOptions, itemViewHolder);
                }
            }


        }
        public ItemViewHolder createHolder(ViewGroup parent, int type){
            // viewType is ignored; every holder is built from devicelist_item through
            // ItemViewHolder's factory.
            ItemViewHolder itemViewHolder = ItemViewHolder.createViewHolder(getContext(), parent, R.layout.devicelist_item); //创建holder
            return itemViewHolder;
        }
        @Override
        public int getItemCount() {
            // Zero until the first successful reply fills devices, so no rows appear behind the
            // spinner.
            return devices.size();
        }
    }
}
