/*
 * Lists the devices of one stored garden and chooses each row's layout from its device type.
 * onCreate first runs initViews, which creates the adapter and registers the HTTP callback. It
 * then runs loadDevices, which parses the "gardens" JSON from the "GardensData" preferences,
 * copies the devices at the stored "position" into devices and notifies the adapter. On a
 * successful GetWeather reply the callback parses it and logs the city; a non-success message is
 * logged and shown as a toast.
 */
package com.minotia.Intelligentplant.ui.SceneActivity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import com.RainRobot.RainRobotPlus.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minotia.Intelligentplant.community.MasterHttp.MyMasterHttp;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.config.ImageLoaderConfig;
import com.minotia.Intelligentplant.community.view.ItemViewHolder;
import com.minotia.Intelligentplant.community.view.MyAcitonBar;
import com.minotia.Intelligentplant.ui.SceneActivity.bean.SceneBean;
import com.minotia.Intelligentplant.ui.sc910.bean.WeatherBean;
import com.liaoinstan.springview.a.d;
import com.liaoinstan.springview.widget.SpringView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class SceneSetActivity extends BaseActivity {

    private MyAcitonBar actionBar;
    private RecyclerView recyclerView;
    private SpringView springView;
    private DeviceAdapter adapter;
    private MyMasterHttp masterHttp;

    private DisplayImageOptions displayOptions = ImageLoaderConfig.getDefaultOptions();
    private DisplayImageOptions roundedOptions = ImageLoaderConfig.getCircleOptions(10);
    private ImageLoader imageLoader = ImageLoader.getInstance();


    /**
     * Adapter over devices; each row gets a layout by device type and no per-row data is bound.
     */
    class DeviceAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemView((ItemViewHolder) holder, position);
        }

        public ItemViewHolder createItemView(ViewGroup parent, int viewType) {
            ItemViewHolder holder = null;
            // Types 80 and 64 get their own layouts; any other type falls back to the platform's
            // single-text row, so a holder is always returned.
            switch (viewType) {
                case 80:
                    //远程910
                    holder = ItemViewHolder.createViewHolder(SceneSetActivity.this, parent, R.layout.scene_set_activity_item_910);
                    break;
                case 64:
                    //远程控制继电器
                    holder = ItemViewHolder.createViewHolder(SceneSetActivity.this, parent, R.layout.scene_set_activity_item_6400);
                    break;
                default:
                    holder = ItemViewHolder.createViewHolder(SceneSetActivity.this, parent, android.R.layout.simple_list_item_1);
                    break;
            }
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            // The device type is used directly as the view type; createItemView only has layouts
            // for 80 and 64, and any other type gets a plain empty row.
            return devices.get(position).getDeviceType();
        }

        public void bindItemView(ItemViewHolder holder, int position) {
            // No case sets any view, so every row shows its layout as inflated.
            switch (devices.get(position).getDeviceType()) {
                default:
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return devices.size();
        }
    }

    /**
     * Filled only by loadDevices; it stays empty when no garden is stored.
     */
    List<SceneBean.DataBean.DevicesBean> devices = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置布局
        setContentView(R.layout.scene_set_activity);
        // initViews must come first because loadDevices notifies adapter, which initViews creates.
        initViews();
        loadDevices();
    }

    //获取设备
    private void loadDevices() {

        SharedPreferences sharedPreferences = getSharedPreferences("GardensData",
                Context.MODE_PRIVATE);
        String gardens = sharedPreferences.getString("gardens", "");
        boolean config = false;
        // Loading needs both a stored position and a stored JSON string; -1 and the empty string
        // are the defaults for missing keys. Example: position 2 loads the devices of the third
        // data entry.
        int position = sharedPreferences.getInt("position", -1);
        config = (position != -1);
        config &= (!gardens.equals(""));
        if (config) {
            Gson gson = new Gson();
            // The stored position must index an existing entry of getData(), since it is used
            // directly.
            SceneBean bean = gson.fromJson(gardens, new TypeToken<SceneBean>() {
            }.getType());

            // Clearing first means a repeat call replaces the list instead of appending
            // duplicates.
            devices.clear();
            for (int i = 0; i < bean.getData().get(position).getDevices().size(); i++) {
                devices.add(bean.getData().get(position).getDevices().get(i));
            }

            // The adapter is notified only when data was loaded; otherwise the list is left as it
            // was.
            adapter.notifyDataSetChanged();
        }
    }

    private void initViews() {
        recyclerView = findViewById(R.id.re_postList);
        recyclerView.setAdapter(adapter = new DeviceAdapter());
        //创建布局管理器
        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(this);
        //给RecyclerView设置布局管理器
        recyclerView.setLayoutManager(linearLayoutManager);
        //设置下拉刷新
        springView = findViewById(R.id.springview);
        springView.setType(SpringView.Type.FOLLOW);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Each pull ends at once, so refresh and load-more reload nothing.
                springView.onFinishFreshAndLoad();
            }

            @Override
            public void onLoadmore() {
                springView.onFinishFreshAndLoad();
            }
        });
        //设置header
        springView.setHeader(new d(this));
        springView.setFooter(new com.liaoinstan.springview.a.c_2(this));
        //标题栏
        actionBar = findViewById(R.id.lin_myActionBar);

        masterHttp = new MyMasterHttp(this);
        // Replies arrive as a Bundle with message, type and data strings; message must be present
        // because it is compared before anything else.
        masterHttp.setOnMasterHttpCallBackListener(new MyMasterHttp.MasterHttpCallBackListener() {
            @Override
            public void callBack(Bundle bundle) {
                //处理返回的json
                if (bundle.getString("message").equals("Success")) {
                    // Successful replies of any other type are ignored by the return below.
                    if (bundle.getString("type").equals("GetWeather")) {
                        String data = bundle.getString("data");
                        Gson gson = new Gson();
                        WeatherBean bean = gson.fromJson(data, new TypeToken<WeatherBean>() {
                        }.getType());
                        //成功获取天气内容
                        Log.e("============天气地址===", bean.getQuery().getResults().getChannel().getLocation().getCity() + "");
                    }
                    return;
                }
                // Every non-success reply is logged and shown to the user as a short toast with
                // its message.
                Log.e("================", bundle.getString("message") + "");
                Toast.makeText(SceneSetActivity.this, bundle.getString("message"), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
