/*
 * Lists the user's gateways in a pull-to-refresh RecyclerView. onCreateView wires the views and
 * the MyMasterHttp client, then requests the gateway list with the first stored user's API key.
 * The callback parses the JSON reply into gateWayBean and redraws the inner adapter. Each gateway
 * row holds a nested device list and a delete icon, and a successful delete triggers a fresh list
 * request.
 */
package com.minotia.Intelligentplant.ui.Fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.RainRobot.RainRobotPlus.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minotia.Intelligentplant.community.MasterHttp.MyMasterHttp;
import com.minotia.Intelligentplant.community.base.BaseFragment;
import com.minotia.Intelligentplant.community.config.ImageLoaderConfig;
import com.minotia.Intelligentplant.community.set.cache.LoginDbHelper;
import com.minotia.Intelligentplant.community.view.ItemViewHolder;
import com.minotia.Intelligentplant.ui.sc910.bean.GateWayBean;
import com.liaoinstan.springview.a.d;
import com.liaoinstan.springview.widget.SpringView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import adapter.HeaderAdapter;

public class supports extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private HeaderAdapter adapter;
    private SpringView springView;
    private RecyclerView recyclerView;
    private ImageLoader imageLoader;
    private DisplayImageOptions defaultOptions;
    private DisplayImageOptions circleOptions;
    private MyMasterHttp masterHttp;
    /**
     * Login rows; only the first row's API_KEY is read, for both listing and deleting.
     */
    private List<Map<String, String>> userList = new ArrayList<>();
    /**
     * Stays null until the first GatewayList response, which keeps the list empty until then.
     */
    private GateWayBean gateWayBean = null;

    public supports() {
        defaultOptions = ImageLoaderConfig.getDefaultOptions();
        circleOptions = ImageLoaderConfig.getCircleOptions(10);
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.supports, null);
        // initViews must run first because it creates masterHttp, which loadGateways calls.
        initViews();
        loadGateways();

        return rootView;
    }

    private void loadGateways() {
        userList.clear();
        // The list is replaced by the stored rows; get(0) below throws if no user is stored.
        userList = LoginDbHelper.loadUsers(getActivity());
        masterHttp.getGatewayList(userList.get(0).get("API_KEY"));
    }

    private void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.re_postList);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        GatewayAdapter gatewayAdapter = new GatewayAdapter();
        // The gateway adapter is wrapped in HeaderAdapter, so data changes are signalled on the
        // inner adapter through getInnerAdapter.
        adapter = new HeaderAdapter(gatewayAdapter);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        springView = (SpringView) rootView.findViewById(R.id.springview);
        springView.setType(SpringView.Type.FOLLOW);
        // Pulling down and pulling up both end the animation at once without requesting data
        // again.
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                springView.onFinishFreshAndLoad();
            }

            @Override
            public void onLoadmore() {
                springView.onFinishFreshAndLoad();
            }
        });
        springView.setHeader(new d(getContext()));
        springView.setFooter(new com.liaoinstan.springview.a.c_2(getContext()));

        masterHttp = new MyMasterHttp(getContext());
        masterHttp.setOnMasterHttpCallBackListener(new MyMasterHttp.MasterHttpCallBackListener() {
            @Override
            public void callBack(Bundle data) {
                // Only a "Success" message is routed by type; any other message is logged and
                // shown as a toast while the fragment still has a context.
                if(data.getString("message").equals("Success")){
                    if (data.getString("type").equals("GatewayList")) {


                        // The "data" extra is parsed as one GateWayBean object whose getData list
                        // supplies the rows.
                        String s = data.getString("data");
                        Gson gson = new Gson();
                        //解析json数据
                        GateWayBean gateWayBeanList = gson.fromJson(s, new TypeToken<GateWayBean>() {
                        }.getType());
                        gateWayBean = gateWayBeanList;
                        adapter.getInnerAdapter().notifyDataSetChanged();
                    }

                    if (data.getString("type").equals("GatewayDelete")) {
                        // A toast is shown and the list is fetched again.
                        showMessage("delete gateway success");
                        loadGateways();
                    }
                } else {
                    Log.e("================",""+data.getString("message"));
                    if (getContext() != null) {
                        Toast.makeText(getContext(),data.getString("message"),Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

    }

    class GatewayAdapter extends RecyclerView.Adapter {
        public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
            return ItemViewHolder.createViewHolder(getContext(), parent, R.layout.supports_item);
        }

        /**
         * Each bind builds a new DeviceAdapter and layout manager for the nested device list, then
         * fills the text fields from gateway number position. The "" + prefix turns non-text
         * values into strings, so a null field shows as "null".
         */
        public void bindHolder(ItemViewHolder holder, final int position) {
            DeviceAdapter deviceAdapter = new DeviceAdapter();
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            holder.getRecyclerView(R.id.re_deviceList).setLayoutManager(layoutManager);
            holder.getRecyclerView(R.id.re_deviceList).setAdapter(deviceAdapter);
            holder.setText(R.id.tv_gateWayState, gateWayBean.getData().get(position).getNetStatusName());
            holder.setText(R.id.tv_gateWayName, gateWayBean.getData().get(position).getGatewayName());
            holder.setText(R.id.tv_model, "" + gateWayBean.getData().get(position).getGatewayMode());
            holder.setText(R.id.tv_location, "" + gateWayBean.getData().get(position).getLocation());
            holder.setText(R.id.tv_version, "" + gateWayBean.getData().get(position).getBleVer());
            holder.setText(R.id.tv_mac, "" + gateWayBean.getData().get(position).getMac());
            holder.setText(R.id.tv_sn, "" + gateWayBean.getData().get(position).getSN());

            // The click keeps the position from this bind and deletes that gateway by its MAC; the
            // list reloads only when the GatewayDelete success arrives.
            holder.getView(com.yalantis.ucrop.R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    masterHttp.deleteGateway(userList.get(0).get("API_KEY"), gateWayBean.getData().get(position).getMac());
                }
            });
        }

        @Override
        public int getItemCount() {
            // Zero rows until a response has set gateWayBean.
            return gateWayBean != null ? gateWayBean.getData().size() : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }
    }

    class DeviceAdapter extends RecyclerView.Adapter {
        public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
            return ItemViewHolder.createViewHolder(getContext(), parent, R.layout.supports_device_item);
        }

        public void bindHolder(ItemViewHolder holder, int position) {

        }

        @Override
        public int getItemCount() {
            // The nested list always has two rows, and bindHolder leaves them as inflated.
            return 2;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }
    }

    @Override
    public void onClick(View v) {
    }
}
