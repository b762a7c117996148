/*
 * Shows the signed-in user's comment posts as a paged list with pull-to-refresh and
 * pull-to-load-more, and opens a post's detail screen on tap. onCreate registers the activity on
 * the default EventBus, builds the views in initView, then calls loadData, which asks CommunityApi
 * for page 1 using the first stored user's UserID. Replies arrive as JosnGetUserCommPost events in
 * onEventMainThread, which fills the shared comments list and refreshes the list view. loadType
 * and page are set on the request side and read by the reply handler, so each reply is treated
 * according to the mode of the most recent request.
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
import com.minotia.Intelligentplant.community.activity.PostListDetail;
import com.minotia.Intelligentplant.community.api.CommunityApi;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.bean.GetUserCommPost;
import com.minotia.Intelligentplant.community.config.ImageLoaderConfig;
import com.minotia.Intelligentplant.community.jsonbean.JosnGetUserCommPost;
import com.minotia.Intelligentplant.community.set.cache.LoginDbHelper;
import com.minotia.Intelligentplant.community.view.ItemViewHolder;
import com.minotia.Intelligentplant.community.view.MyAcitonBar;
import com.minotia.Intelligentplant.community.view.WrapperAdapter;
import com.liaoinstan.springview.a.c_2;
import com.liaoinstan.springview.a.d;
import com.liaoinstan.springview.widget.SpringView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyComment extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private SpringView springView;
    private ProgressBar progressBar;
    private MyAcitonBar actionBar;

    /**
     * Circle display options passed to every avatar load in CommentAdapter.loadImage.
     */
    private DisplayImageOptions displayOptions = ImageLoaderConfig.getCircleOptions(100);
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Rows of stored user data from LoginDbHelper; only row 0's UserID is read, and the list is
     * reloaded only on refresh, so load-more reuses the rows from the last refresh.
     */
    List<Map<String, String>> userList = new ArrayList<>();

    /**
     * Backing list for CommentAdapter; only onEventMainThread changes it, clearing it on a
     * successful refresh and appending each reply's items.
     */
    List<GetUserCommPost> comments = new ArrayList<>();

    CommentAdapter adapter;
    WrapperAdapter wrappedAdapter;

    /**
     * Set when a refresh shows the progress bar and cleared when a reply arrives; it only decides
     * whether to show the bar, and the request is sent either way.
     */
    private boolean loading = false;
    private int loadType = 0;//0刷新  1加载更多
    /**
     * Page most recently requested: refresh resets it to 1, load-more advances it before sending,
     * and an empty or failed load-more steps it back.
     */
    private int  page=1;
    private int pageSize=10;

    /**
     * Mode 0 and page 1 are set before the request so that the reply handler clears the list on
     * success. Requires at least one stored user, because row 0 is read without a check.
     */
    private void loadData() {
        loadType = 0;
        page=1;
        if (!loading){
            progressBar.setVisibility(View.VISIBLE);
            loading = true;
        }
        userList = LoginDbHelper.loadUsers(this);
        CommunityApi.getUserCommPost(this,userList.get(0).get("UserID"),page,pageSize );


    }

    private void initView() {
        actionBar = (MyAcitonBar) this.findViewById(R.id.lin_myActionBar) ;
        actionBar.setTitle(this.getResources().getString(R.string.Comment));

        progressBar = (ProgressBar) this.findViewById(R.id.pb_loading);

        recyclerView = (RecyclerView)findViewById(R.id.re_postList);
        adapter=new CommentAdapter();
        // The RecyclerView is given the wrapper rather than CommentAdapter itself, so change
        // notifications are sent through wrappedAdapter.
        wrappedAdapter = new WrapperAdapter<>(adapter);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(wrappedAdapter);
        springView = (SpringView) findViewById(R.id.springview);
        springView.setType(SpringView.Type.FOLLOW);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }

            @Override
            public void onLoadmore() {
                // Example: with page 1 shown, load-more asks for page 2; if that reply is empty or
                // fails, the handler sets page back to 1, so the next pull asks for page 2 again.
                loadType = 1;
                page++;
                CommunityApi.getUserCommPost(MyComment.this,userList.get(0).get("UserID"),page,pageSize );

            }
        });
        springView.setHeader(new d(this));
        springView.setFooter(new c_2(this));

        recyclerView = (RecyclerView) findViewById(R.id.re_postList);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                this.finish();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before loadData so that the reply to the first request can reach
        // onEventMainThread.
        EventBus.getDefault().register(this);
        setContentView(R.layout.my_comment);

        initView();

        loadData();

    }


    /**
     * Handles one page reply; reason 0 takes the success branch. In refresh mode the list is
     * cleared only on success, so an empty refresh leaves the list empty.
     */
    @Subscribe
    public void onEventMainThread(JosnGetUserCommPost josnGetUserCommPost){

        if(loadType==0 && josnGetUserCommPost.getReason()==0) {
            comments.clear();
        }
        if (josnGetUserCommPost.getReason()==0) {
            if(josnGetUserCommPost.getRest().size()>0){

                // Each result item is copied field by field into a new GetUserCommPost and
                // appended, so load-more pages follow the earlier ones.
                for(int i=0;i<josnGetUserCommPost.getRest().size();i++){
                    GetUserCommPost getUserCommentDate=new GetUserCommPost();
                    getUserCommentDate.setTitle(josnGetUserCommPost.getRest().get(i).getTitle());
                    getUserCommentDate.setContent(josnGetUserCommPost.getRest().get(i).getContent());
                    getUserCommentDate.setUserImageUrl(josnGetUserCommPost.getRest().get(i).getUserImageUrl());
                    getUserCommentDate.setTime(josnGetUserCommPost.getRest().get(i).getTime());
                    getUserCommentDate.setPostid(josnGetUserCommPost.getRest().get(i).getPostid());
                    comments.add(getUserCommentDate);

                }
            }else{
                showToastMessage("Load data is empty");
                // Only load-more steps the page back; in refresh mode page stays at 1.
                if (loadType == 1) page--;
            }
        } else {
            showToastMessage("Failed");
            if (loadType == 1) page--;
        }
        // These steps run for every reply, whether it succeeds or not, so the spinner, the loading
        // flag and the SpringView pull state are reset each time.
        wrappedAdapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
        loading = false;
        springView.onFinishFreshAndLoad();

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Reads the activity's comments list directly, so the row count and contents follow that list.
     */
    class CommentAdapter extends RecyclerView.Adapter{
        private void loadImage(String url, int viewId, DisplayImageOptions imageOptions, ItemViewHolder holder) {
            imageLoader.displayImage(url, holder.getImageView(viewId), imageOptions);
        }

        public ItemViewHolder createItemView(ViewGroup parent, int viewType){
            return ItemViewHolder.createViewHolder(MyComment.this,parent, R.layout.my_comment_item);
        }

        public void bindItem(ItemViewHolder holder,  final int position) {
            // The stored image path has the substring "UploadFilesUsers" replaced by "/" and is
            // then appended to a fixed base address.
            loadImage(                         "http://community.example/UploadFiles/Users"+comments.get(position).getUserImageUrl().replace("UploadFilesUsers","/"), R.id.iv_head,displayOptions,holder);
            holder.setText(R.id.tv_title, comments.get(position).getTitle());
            holder.setText(R.id.tv_content,comments.get(position).getContent());
            holder.setText(R.id.tv_time,comments.get(position).getTime());


            // The listener captures the bound position and reads comments when clicked, then opens
            // PostListDetail with the post id as a string under "postid", inside a Bundle stored
            // as the extra "bundle".
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(MyComment.this, PostListDetail.class);
                    Bundle data = new Bundle();
                    data.putString("postid",comments.get(position).getPostid()+"");
                    intent.putExtra("bundle", data);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return comments.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder returns an ItemViewHolder built from
            // my_comment_item.
            bindItem((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent,viewType);
        }
    }




}
