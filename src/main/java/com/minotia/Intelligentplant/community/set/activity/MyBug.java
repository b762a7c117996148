/*
 * Lists bug reports fetched page by page through CommunityApi.getBug, with pull-to-refresh and
 * load-more. Each request is answered later by a JosnGetBug event delivered through EventBus, and
 * loadMode and pageIndex tell the handler whether to replace or append and whether to step the
 * page back. Every row shows a user name, content, time and a fixed head image, and tapping a row
 * opens ShoppingItemDetail with those fields.
 */
package com.minotia.Intelligentplant.community.set.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.community.api.CommunityApi;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.bean.GetBug;
import com.minotia.Intelligentplant.community.config.ImageLoaderConfig;
import com.minotia.Intelligentplant.community.jsonbean.JosnGetBug;
import com.minotia.Intelligentplant.community.set.cache.LoginDbHelper;
import com.minotia.Intelligentplant.community.shoping.ShoppingItemDetail;
import com.minotia.Intelligentplant.community.view.ItemViewHolder;
import com.minotia.Intelligentplant.community.view.MyAcitonBar;
import com.minotia.Intelligentplant.community.view.WrapperAdapter;
import com.liaoinstan.springview.a.d;
import com.liaoinstan.springview.widget.SpringView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyBug extends BaseActivity implements View.OnClickListener {

    BugListAdapter bugAdapter;
    WrapperAdapter adapterWrapper;

    private RecyclerView bugRecycler;
    private SpringView refreshView;
    private ProgressBar loadingBar;
    private MyAcitonBar actionBar;

    /**
     * Circle options used for the head image in each row.
     */
    private DisplayImageOptions imageOptions = ImageLoaderConfig.getCircleOptions(100);
    private ImageLoader imageLoader = ImageLoader.getInstance();
    List<Map<String, String>> userInfo = new ArrayList<>();
    /**
     * Backing list for the rows, cleared by a successful refresh and appended to by each
     * successful page.
     */
    List<GetBug> bugs = new ArrayList<>();

    /**
     * 0 marks an outstanding refresh whose reply replaces bugs, and 1 marks a load-more whose
     * reply is appended.
     */
    private int loadMode = 0;
    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * Stays true from a refresh until its reply, and keeps a repeated refresh from setting the
     * progress bar again.
     */
    private boolean loading = false;

    /**
     * Always requests page 1 with a size of 10, and the request itself carries no user id.
     */
    private void loadBugs() {
        if (!loading) {
            loadingBar.setVisibility(View.VISIBLE);
            loading = true;
        }
        loadMode = 0;
        pageIndex = 1;
        userInfo = LoginDbHelper.loadUsers(this);
        CommunityApi.getBug(MyBug.this, pageIndex, pageSize);
    }

    private void initViews() {
        actionBar = (MyAcitonBar) findViewById(R.id.lin_myActionBar);
        actionBar.setTitle(getResources().getString(R.string.Bug));
        loadingBar = (ProgressBar) findViewById(R.id.pb_loading);
        bugRecycler = (RecyclerView) findViewById(R.id.re_postList);
        bugAdapter = new BugListAdapter();
        adapterWrapper = new WrapperAdapter<>(bugAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        bugRecycler.setLayoutManager(manager);
        bugRecycler.setAdapter(adapterWrapper);
        refreshView = (SpringView) findViewById(R.id.springview);
        refreshView.setType(SpringView.Type.FOLLOW);
        refreshView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                loadBugs();
            }

            @Override
            public void onLoadmore() {
                // The page is advanced before the request, and the handler steps it back if that
                // page comes back empty or fails.
                loadMode = 1;
                pageIndex++;
                CommunityApi.getBug(MyBug.this, pageIndex, pageSize);
            }
        });
        refreshView.setHeader(new d(this));
        refreshView.setFooter(new com.liaoinstan.springview.a.c_2(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before loadBugs so that the first reply has a subscriber.
        EventBus.getDefault().register(this);
        setContentView(R.layout.my_bug);
        initViews();
        loadBugs();
    }

    @Subscribe
    public void onEventMainThread(JosnGetBug event){
        if (loadMode == 0 && event.getReason() == 0) {
            // Cleared only on success, so an empty refresh leaves an empty list.
            bugs.clear();
        }
        if (event.getReason() == 0) {
            if (event.getRest().size() > 0) {
                // Copies each reply entry field by field into a new GetBug.
                for (int i = 0; i < event.getRest().size(); i++) {
                    GetBug item = new GetBug();
                    item.setId(event.getRest().get(i).getId());
                    item.setUserID(event.getRest().get(i).getUserID());
                    item.setUserName(event.getRest().get(i).getUserName());
                    item.setUserImageUrl(event.getRest().get(i).getUserImageUrl());
                    item.setConetn(event.getRest().get(i).getConetn());
                    item.setBugType(event.getRest().get(i).getBugType());
                    item.setImageUrls(event.getRest().get(i).getImageUrls());
                    item.setTime(event.getRest().get(i).getTime());
                    bugs.add(item);
                }
            } else {
                showToastMessage("Load data is empty");
                // An empty load-more page is stepped back, for example from 2 to 1, so the next
                // pull asks for page 2 again.
                if (loadMode == 1) pageIndex--;
            }
        } else {
            showToastMessage("Failture");
            // A failed refresh keeps the old rows, because the clear above needs success.
            if (loadMode == 1) pageIndex--;
        }
        loadingBar.setVisibility(View.GONE);
        loading = false;
        adapterWrapper.notifyDataSetChanged();
        refreshView.onFinishFreshAndLoad();
    }

    class BugListAdapter extends RecyclerView.Adapter{
        /**
         * Loads without listeners into the image view with the given id.
         */
        private void loadImage(String url, final int id, DisplayImageOptions options, final ItemViewHolder itemViewHolder) {
            imageLoader.displayImage(url, itemViewHolder.getImageView(id), options);
        }
        public ItemViewHolder createItemView(ViewGroup parent, int viewType) {
            return ItemViewHolder.createViewHolder(MyBug.this, parent, R.layout.my_bug_item);
        }

        public void bindItemView(final ItemViewHolder itemViewHolder, final int position) {
            // Every row loads the same fixed image into iv_head, whatever the bug's own fields
            // hold.
            loadImage("http://bmob-cdn-7026.b0.upaiyun.com/2016/12/21/54ec3439b07d40aaad24cd939004c3b3.jpg",R.id.iv_head,imageOptions, itemViewHolder);
            itemViewHolder.setText(R.id.tv_title,bugs.get(position).getUserName());
            itemViewHolder.setText(R.id.tv_content,bugs.get(position).getConetn());
            itemViewHolder.setText(R.id.tv_time,bugs.get(position).getTime());
            // The click opens ShoppingItemDetail with the user name as the title, the content and
            // time, and an empty imageUrl.
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyBug.this, ShoppingItemDetail.class);
                    intent.putExtra("title", bugs.get(position).getUserName());
                    intent.putExtra("content", bugs.get(position).getConetn());
                    intent.putExtra("time", bugs.get(position).getTime());
                    intent.putExtra("imageUrl", "");
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return bugs.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemView((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }
    }
}
