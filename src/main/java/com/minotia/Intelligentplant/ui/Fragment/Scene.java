/*
 * Shows the user's gardens as a three-column grid of square cells, with one trailing cell that
 * opens garden creation. sceneList is filled in two ways: loadScenes parses JSON cached under
 * "gardens" in the "GardensData" preferences, and the MyMasterHttp callback parses GetGardens
 * responses. Both replace the list and then notify the SceneAdapter wrapped by HeaderAdapter.
 * EventBus events reload the list ("UPDATE_SCENE") or switch edit mode ("EditGarden"), and in edit
 * mode a tapped garden opens EditSceneActivity for deletion. Every server request takes API_KEY
 * from the first stored user row, so a stored login is required.
 */
package com.minotia.Intelligentplant.ui.Fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.RainRobot.RainRobotPlus.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minotia.Intelligentplant.community.MasterHttp.MyMasterHttp;
import com.minotia.Intelligentplant.community.base.BaseFragment;
import com.minotia.Intelligentplant.community.bean.MyEventBean.EventCenter;
import com.minotia.Intelligentplant.community.bean.eventbus.Bus;
import com.minotia.Intelligentplant.community.config.DensityUtils;
import com.minotia.Intelligentplant.community.config.ImageLoaderConfig;
import com.minotia.Intelligentplant.community.set.cache.LoginDbHelper;
import com.minotia.Intelligentplant.community.util.DialogUtil;
import com.minotia.Intelligentplant.community.view.ItemViewHolder;
import com.minotia.Intelligentplant.ui.SceneActivity.CreateSceneActivity;
import com.minotia.Intelligentplant.ui.SceneActivity.EditSceneActivity;
import com.minotia.Intelligentplant.ui.SceneActivity.SceneControlActivity;
import com.minotia.Intelligentplant.ui.SceneActivity.bean.SceneBean;
import com.liaoinstan.springview.a.c_2;
import com.liaoinstan.springview.a.d;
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

import adapter.HeaderAdapter;
import animators.ListItemAnimator;

public class Scene extends BaseFragment implements View.OnClickListener {

    private com.liaoinstan.springview.widget.SpringView springView;
    private RecyclerView recyclerView;
    private HeaderAdapter adapter;
    private MyMasterHttp masterHttp;
    private DisplayImageOptions defaultOptions = ImageLoaderConfig.getDefaultOptions();
    private DisplayImageOptions thumbOptions = ImageLoaderConfig.getCircleOptions(10);
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private Dialog loadingDialog;

    private View rootView;
    private List<Map<String, String>> userData = new ArrayList<>();

    /**
     * View type codes: typeNull marks the trailing create cell, typeScene marks a garden cell.
     */
    public final int typeNull = 1;
    public final int typeScene = 2;

    /**
     * Replaced as a whole on every load; the adapter reads this field, so it always sees the
     * latest list.
     */
    List<SceneBean.DataBean> sceneList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.scene, null);
        // initView creates masterHttp, and loadScenes calls it right away, so this order must
        // hold.
        initView();
        loadScenes();
        return rootView;
    }


    /**
     * No threadMode is given, so EventBus delivers on the posting thread; the method name does not
     * choose the thread.
     */
    @Subscribe
    public void onEventMainThread(EventCenter eventCenter) {
        // Only the "UPDATE_SCENE" code acts; every other code is ignored.
        if (eventCenter.getEventCode().equals("UPDATE_SCENE")) {
            loadScenes();
        }
    }

    private boolean editMode = false;

    @Subscribe
    public void onEventMainThread(Bus bus) {
        // Each "EditGarden" event flips editMode, and the rebind shows or hides the iv_set icon on
        // every garden cell.
        if (bus.getEventName().equals("EditGarden")) {
            if (!editMode) {
                editMode = true;
            } else {
                editMode = false;
            }
            adapter.getInnerAdapter().notifyDataSetChanged();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks the server for gardens on every resume; it relies on userData already being filled
        // by loadScenes from onCreateView.
        masterHttp.getGardens(userData.get(0).get("API_KEY"));

    }

    private void loadScenes() {
        userData.clear();
        userData = LoginDbHelper.loadUsers(getActivity());
        // The request goes out before the cache is read, so cached gardens fill the grid at once
        // and the response replaces them when it arrives. An empty cache string leaves the grid
        // and the disabled refresh as they are.
        masterHttp.getGardens(userData.get(0).get("API_KEY"));
        SharedPreferences preferences = getActivity().getSharedPreferences("GardensData", Context.MODE_PRIVATE);
        String gardens = preferences.getString("gardens", "");
        if (!gardens.equals("")) {
            Gson gson = new Gson();
            SceneBean scene = gson.fromJson(gardens, new TypeToken<SceneBean>() {
            }.getType());
            sceneList.clear();
            sceneList = scene.getData();
            // Pull-to-refresh is enabled only once a garden list has been loaded.
            springView.setEnable(true);
            adapter.getInnerAdapter().notifyDataSetChanged();
        }

    }

    @Override
    public void onClick(View v) {

    }

    class SceneAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ItemViewHolder) holder, position);
        }


        @Override
        public int getItemCount() {
            // One extra item for the create cell; for example, 4 gardens give 5 items, with
            // gardens at 0 to 3 and the create cell at 4.
            return sceneList.size() + 1;
        }

        // the last item is the "create scene" entry
        private boolean isNullItem(int position) {
            // Both branches of the ternary give sceneList.size() (size 0 gives 0), so the create
            // cell always sits at index size.
            return position == (sceneList.size() == 0 ? 0 : sceneList.size());
        }

        @Override
        public int getItemViewType(int position) {
            return isNullItem(position) ? typeNull : typeScene;
        }

        public ItemViewHolder createHolder(ViewGroup parent, int type) {
            if (type == typeNull) {
                return ItemViewHolder.createViewHolder(getContext(), parent, R.layout.scene_item_null);
            } else {
                return ItemViewHolder.createViewHolder(getContext(), parent, R.layout.scene_item);
            }

        }

        public void bindHolder(final ItemViewHolder holder, final int position) {
            // Both cell types get a square side of a third of getContentWidth's result, so both
            // layouts must contain fl_Circle. For example, 1080 gives 360 x 360.
            ViewGroup.LayoutParams params = holder.getView(R.id.fl_Circle).getLayoutParams();
            params.height = DensityUtils.getContentWidth(getActivity(), getActivity(), 0) / 3;
            params.width = DensityUtils.getContentWidth(getActivity(), getActivity(), 0) / 3;
            holder.getView(R.id.fl_Circle).setLayoutParams(params);

            // In the create cell only the image view responds to taps.
            if (getItemViewType(position) == typeNull) {
                holder.getView(R.id.iv_sceneImage).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openCreateScene();
                    }
                });
            } else {
                // An empty background shows a fixed drawable and clears the tag, so a later
                // non-empty address for this recycled view is loaded again.
                if (!sceneList.get(position).getBackground().equals("")) {
                    // The ":8081" text is removed from the address before loading.
                    String imageUrl = sceneList.get(position).getBackground().replace(":8081", "");
                    // The tag holds the address already shown, so rebinds such as edit-mode
                    // toggles do not reload the same image.
                    if (!imageUrl.equals(holder.getView(R.id.iv_sceneImage).getTag())) {
                        holder.getView(R.id.iv_sceneImage).setTag(imageUrl);
                        loadImage(imageUrl, R.id.iv_sceneImage, defaultOptions, holder);
                    }
                } else {
                    ImageView imageView = (ImageView) holder.getView(R.id.iv_sceneImage);
                    imageView.setImageResource(R.drawable.sticker_salad);
                    imageView.setTag(null);
                }


                holder.setText(R.id.tv_SceneName, sceneList.get(position).getGardenName());
                // position is captured at bind time. Outside edit mode, a garden with devices
                // opens SceneControlActivity and a garden without devices opens EditSceneActivity
                // with isdelete=false; in edit mode EditSceneActivity opens with isdelete=true.
                // After any tap, edit mode is turned off.
                holder.getView(R.id.fl_Circle).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!editMode) {
                            if (sceneList.get(position).getDevices().size() > 0) {
                                Intent intent = new Intent(getContext(), SceneControlActivity.class);
                                intent.putExtra("sceneName", sceneList.get(position).getGardenName());
                                // The tapped index is stored under "position" in "GardensData"
                                // before the activity starts.
                                savePosition(position);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(getContext(), EditSceneActivity.class);
                                intent.putExtra("DataBean", sceneList.get(position));
                                intent.putExtra("isdelete", false);
                                startActivity(intent);
                            }

                        } else {
                            Intent intent = new Intent(getContext(), EditSceneActivity.class);
                            intent.putExtra("DataBean", sceneList.get(position));
                            intent.putExtra("isdelete", true);
                            startActivity(intent);
                        }
                        editMode = false;
                        adapter.getInnerAdapter().notifyDataSetChanged();
                    }
                });
                // The iv_set icon is visible only while edit mode is on.
                if (!editMode) {
                    holder.getView(R.id.iv_set).setVisibility(View.GONE);
                } else {
                    holder.getView(R.id.iv_set).setVisibility(View.VISIBLE);
                }

            }
        }

    }


    /**
     * commit() writes synchronously, so the value is stored before this method returns.
     */
    private void savePosition(int position) {
        SharedPreferences preferences = getActivity().getSharedPreferences("GardensData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("position", position);
        editor.commit();

    }

    /**
     * 加载图片
     */
    private void loadImage(String key, final int id, DisplayImageOptions options, final ItemViewHolder holder) {
        imageLoader.displayImage(key, holder.getImageView(id),
                options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String uri, View view) {
                    }

                    @Override
                    public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
                        holder.getImageView(id).setImageBitmap(loadedImage);
                    }

                    @Override
                    public void onLoadingFailed(String uri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingCancelled(String uri, View view) {
                    }
                }, new ImageLoadingProgressListener() {

                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current,
                                  int total) {
                    }
                });
    }


    private void initView() {
        loadingDialog = DialogUtil.createWaitingDialog(getContext(), getString(R.string.creating));
        recyclerView = (RecyclerView) rootView.findViewById(R.id.re_postList);
        // Three columns, matching the one-third-width square cells set in bindHolder.
        recyclerView.setItemAnimator(new ListItemAnimator());
        SceneAdapter sceneAdapter = new SceneAdapter();
        // SceneAdapter is wrapped, so change notifications go to the inner adapter through
        // getInnerAdapter().
        this.adapter = new HeaderAdapter(sceneAdapter);

        recyclerView.setAdapter(adapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);

        springView = (com.liaoinstan.springview.widget.SpringView) rootView.findViewById(R.id.springview);
        springView.setType(SpringView.Type.FOLLOW);
        springView.setListener(new com.liaoinstan.springview.widget.SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Pull-down requests gardens again; the animation ends in the HTTP callback.
                masterHttp.getGardens(userData.get(0).get("API_KEY"));
            }

            @Override
            public void onLoadmore() {
                springView.onFinishFreshAndLoad();
            }
        });
        springView.setHeader(new d(getContext()));
        springView.setFooter(new c_2(getContext()));


        // Disabled until a first garden list arrives, either from the cache or from the server.
        springView.setEnable(false);

        masterHttp = new MyMasterHttp(getContext());
        masterHttp.setOnMasterHttpCallBackListener(new MyMasterHttp.MasterHttpCallBackListener() {
            @Override
            public void callBack(Bundle bundle) {
                // Every callback, successful or not, ends the refresh animation and dismisses the
                // dialog.
                springView.onFinishFreshAndLoad();
                loadingDialog.dismiss();
                // For a successful "GetGardens", the list is replaced; for "CreateGarden", a
                // success message is shown and the gardens are fetched again so the new one
                // appears. Any other message is logged and shown as a toast.
                if (bundle.getString("message").equals("Success")) {
                    if (bundle.getString("type").equals("GetGardens")) {
                        String data = bundle.getString("data");
                        Gson gson = new Gson();
                        SceneBean scene = gson.fromJson(data, new TypeToken<SceneBean>() {
                        }.getType());
                        sceneList.clear();
                        sceneList = scene.getData();

                        springView.setEnable(true);
                        adapter.getInnerAdapter().notifyDataSetChanged();
                    }
                    if (bundle.getString("type").equals("CreateGarden")) {
                        showMessage(getString(R.string.success));
                        masterHttp.getGardens(userData.get(0).get("API_KEY"));
                    }
                } else {
                    Log.e("================", "" + bundle.getString("message"));
                    Toast.makeText(getContext(), bundle.getString("message"), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


    /**
     * Reached only from the image view of the trailing create cell.
     */
    private void openCreateScene() {
        startActivity(new Intent(getContext(), CreateSceneActivity.class));
    }


}
