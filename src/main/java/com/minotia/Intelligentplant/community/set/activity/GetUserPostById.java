/*
 * Shows the logged-in user's own posts as a pull-to-refresh, paged list, where each row has an
 * avatar, text fields and a three-column grid of image thumbnails. A first load or refresh reads
 * the first stored user's ID and requests page 1, and a load-more requests the next page. The
 * server's reply arrives later as a JsonGetUserPostById event that this activity receives through
 * EventBus. The shared fields loadMode and pageIndex record which kind of request is outstanding,
 * so the handler knows whether to replace or append and whether to step the page back. Rows are
 * built by PostListAdapter, which creates a PostImageAdapter for each post's image grid.
 */
package com.minotia.Intelligentplant.community.set.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.community.activity.ImageDetailShow;
import com.minotia.Intelligentplant.community.activity.PostListDetail;
import com.minotia.Intelligentplant.community.activity.UserDetail;
import com.minotia.Intelligentplant.community.api.CommunityApi;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.bean.PostList;
import com.minotia.Intelligentplant.community.bean.SimpleResponse.CommentReflashMyPost;
import com.minotia.Intelligentplant.community.config.DensityUtils;
import com.minotia.Intelligentplant.community.config.ImageLoaderConfig;
import com.minotia.Intelligentplant.community.set.JsonBean.JsonGetUserPostById;
import com.minotia.Intelligentplant.community.set.cache.LoginDbHelper;
import com.minotia.Intelligentplant.community.set.http.MySetHttpUtil;
import com.minotia.Intelligentplant.community.view.CustomGridLayoutManager;
import com.minotia.Intelligentplant.community.view.MyAcitonBar;
import com.minotia.Intelligentplant.community.view.ItemViewHolder;
import com.minotia.Intelligentplant.community.view.WrapperAdapter;
import com.liaoinstan.springview.widget.SpringView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class GetUserPostById extends BaseActivity implements View.OnClickListener {

    /**
     * postAdapter holds the row logic, but adapterWrapper is the adapter attached to the
     * RecyclerView, so change notifications go through the wrapper.
     */
    private PostListAdapter postAdapter;
    WrapperAdapter adapterWrapper;

    private RecyclerView postRecycler;
    private SpringView refreshView;
    private ProgressBar loadingBar;
    private MyAcitonBar actionBar;

    /**
     * Backing list for every row, cleared only by a successful refresh and appended to by each
     * successful page.
     */
    private ArrayList<PostList> postList = new ArrayList<>();

    private DisplayImageOptions imageOptions = ImageLoaderConfig.getDefaultOptions();
    private DisplayImageOptions avatarOptions = ImageLoaderConfig.getCircleOptions(100);
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Filled from LoginDbHelper.loadUsers on each refresh, and only the first row's "UserID" value
     * is read.
     */
    private List<Map<String, String>> userInfo = new ArrayList<>();

    private String userId = "";
    /**
     * Stays true from a refresh until the next reply, and while it is true a second refresh does
     * not set the progress bar again.
     */
    private boolean loading = false;
    /**
     * 0 means the outstanding request is a refresh whose reply replaces postList, and 1 means a
     * load-more whose reply is appended.
     */
    private int loadMode = 0;
    private int pageIndex = 1;
    private int pageSize = 10;

    /**
     * Loads url into the image view with the given id and, on completion, also sets the bitmap on
     * that view itself. The start, failure, cancel and progress callbacks do nothing.
     */
    private void loadImage(String url, final int id, DisplayImageOptions options, final ItemViewHolder itemViewHolder) {
        imageLoader.displayImage(url, itemViewHolder.getImageView(id), options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                itemViewHolder.getImageView(id).setImageBitmap(bitmap);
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
     * The same load with no listeners, used for avatars.
     */
    private void loadImageSimple(String url, final int id, DisplayImageOptions options, final ItemViewHolder itemViewHolder) {
        imageLoader.displayImage(url, itemViewHolder.getImageView(id), options);
    }

    private void loadPosts() {
        // Resetting to mode 0 and page 1 before the request makes the reply replace the list
        // rather than append to it.
        loadMode = 0;
        pageIndex = 1;
        if (!loading) {
            loadingBar.setVisibility(View.VISIBLE);
            loading = true;
        }
        // get(0) throws IndexOutOfBoundsException when no user is stored. The userId set here is
        // the one that later load-more requests reuse.
        userInfo = LoginDbHelper.loadUsers(this);
        userId = userInfo.get(0).get("UserID");
        // The request is asynchronous, and its result comes back through
        // onEventMainThread(JsonGetUserPostById).
        MySetHttpUtil.getUserPost(this,userId, pageIndex, pageSize);
    }

    /**
     * Must run after setContentView, because it looks up every view by id and loadPosts needs
     * loadingBar.
     */
    private void initViews() {
        actionBar = (MyAcitonBar) findViewById(R.id.lin_myActionBar);
        actionBar.setTitle(getResources().getString(R.string.Posts));
        loadingBar = (ProgressBar) findViewById(R.id.pb_loading);
        postRecycler = (RecyclerView) findViewById(R.id.re_postList);
        postAdapter = new GetUserPostById.PostListAdapter();
        adapterWrapper = new WrapperAdapter<>(postAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        postRecycler.setLayoutManager(manager);
        postRecycler.setAdapter(adapterWrapper);
        refreshView = (SpringView) findViewById(R.id.springview);
        refreshView.setType(SpringView.Type.FOLLOW);
        refreshView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                loadPosts();
            }

            @Override
            public void onLoadmore() {
                // The page is advanced before the request. If the reply is empty or fails, the
                // handler steps it back, so a failed page 2 returns pageIndex to 1 and the next
                // pull asks for page 2 again. The progress bar and the loading flag are not
                // touched here.
                loadMode = 1;
                pageIndex++;
                MySetHttpUtil.getUserPost(GetUserPostById.this, userId, pageIndex, pageSize);
            }
        });
        refreshView.setHeader(new com.liaoinstan.springview.a.d(this));
        refreshView.setFooter(new com.liaoinstan.springview.a.c_2(this));
    }

    @Override
    public void onClick(View v) {
        // Only a view with id tv_back is handled, and it closes the activity.
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before the first load ensures a subscriber exists when the reply event is
        // posted.
        EventBus.getDefault().register(this);
        setContentView(R.layout.getuserpostbyid);
        // initViews runs before loadPosts because loadPosts uses loadingBar and the adapters.
        initViews();
        loadPosts();
    }

    /**
     * Any CommentReflashMyPost event reloads page 1 from scratch.
     */
    @Subscribe
    public void onEventMainThread(CommentReflashMyPost event) {
        loadPosts();
    }

    /**
     * A reason of 0 is success. Both success and failure end by notifying the wrapper, hiding the
     * bar, clearing loading and stopping the SpringView animation, so the UI is never left in a
     * loading state.
     */
    @Subscribe
    public void onEventMainThread(JsonGetUserPostById event) {
        if (loadMode == 0 && event.getReason() == 0) {
            // The clear happens only on success. An empty refresh therefore
            // leaves the list empty.
            postList.clear();
        }
        if (event.getReason() == 0) {
            if (event.getRest().size() > 0) {
                // Each reply entry is copied into a new PostList, and numeric fields are turned
                // into strings by concatenating "".
                for (int i = 0; i < event.getRest().size(); i++) {
                    PostList item = new PostList();
                    item.setId(event.getRest().get(i).getPostid() + "");
                    item.setTitle(event.getRest().get(i).getTitle());
                    item.setContent(event.getRest().get(i).getContent());
                    item.setTime(event.getRest().get(i).getTime());
                    item.setUserID(event.getRest().get(i).getUserID() + "");
                    item.setUserName(event.getRest().get(i).getUserName());
                    item.setUserImageUrl(event.getRest().get(i).getUserImageUrl());
                    item.setIsGoodNumber(event.getRest().get(i).getIsGoodNumber() + "");
                    item.setCommentNumber(event.getRest().get(i).getCommentNumber() + "");
                    item.setPostTypeID(event.getRest().get(i).getPostTypeID() + "");
                    item.setReadNumber(event.getRest().get(i).getReadNumber() + "");
                    item.setImagesUrls(event.getRest().get(i).getImagesUrls());
                    List<String> uriList = new ArrayList<>();
                    // A null or empty image field still adds the post with an empty uriList.
                    if (event.getRest().get(i).getImagesUrls() != null) {
                        String url = event.getRest().get(i).getImagesUrls().toString().trim();
                        if (!url.equals("")) {
                            // Splits on commas, drops empty pieces and prefixes each with
                            // CommunityApi.serverUrl and "/". For example, "a.png,,b.png" yields
                            // two URLs, ending "/a.png" and "/b.png".
                            String[] split = url.split(",");
                            for (int j = 0; j < split.length; j++) {
                                if (!split[j].equals("")) {
                                    uriList.add(CommunityApi.serverUrl+"/"+split[j]);
                                }
                            }
                        }
                    }
                    item.setUriList(uriList);
                    postList.add(item);
                }
            } else {
                showToastMessage("Load data is empty");
                // For an empty load-more page, the page is stepped back, for example from 3 to 2,
                // so the same page is asked for next time.
                if (loadMode == 1) {
                    pageIndex--;
                }
            }
        } else {
            // A failed load-more is rolled back the same way, while a failed refresh keeps the old
            // list because the clear above needs success.
            if (loadMode == 1) {
                pageIndex--;
            }
            showToastMessage("Failed");
        }
        // Notifies the wrapper, since it is the adapter the RecyclerView observes.
        adapterWrapper.notifyDataSetChanged();
        loadingBar.setVisibility(View.GONE);
        loading = false;
        refreshView.onFinishFreshAndLoad();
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
     * Produces one row per postList entry. onBindViewHolder casts the holder to ItemViewHolder,
     * which holds because createItemView always returns one.
     */
    class PostListAdapter extends RecyclerView.Adapter {
        public ItemViewHolder createItemView(ViewGroup parent, int viewType) {
            return ItemViewHolder.createViewHolder(GetUserPostById.this, parent, R.layout.get_user_post_by_id_item);
        }

        public void bindItemView(final ItemViewHolder itemViewHolder, final int position) {

            // Every bind builds a fresh image adapter from the post's uriList and a 3-column grid
            // with scrolling turned off, so the nested grid does not scroll inside the outer list.
            GetUserPostById.PostImageAdapter childAdapter = new GetUserPostById.PostImageAdapter(postList.get(position).getUriList());
            final CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(GetUserPostById.this, 3);
            layoutManager.setCanScroll(false);
            itemViewHolder.getRecyclerView(R.id.re_postListChild).setLayoutManager(layoutManager);
            itemViewHolder.getRecyclerView(R.id.re_postListChild).setAdapter(childAdapter);
            itemViewHolder.getRecyclerView(R.id.re_postListChild).setAdapter(childAdapter);
            itemViewHolder.getRecyclerView(R.id.re_postListChild).setVisibility(View.VISIBLE);

            // getUserImageUrl must not be null here. A non-empty value has "UploadFilesUsers"
            // replaced by "/" and is appended to a fixed base ending in "Users", so
            // "UploadFilesUsersa.jpg" adds "/a.jpg". An empty value shows the head_s1 image.
            if (!postList.get(position).getUserImageUrl().equals("")) {
                String iamgeUrl = "http://community.example/UploadFiles/Users" + postList.get(position).getUserImageUrl().replace("UploadFilesUsers", "/");
                loadImageSimple(iamgeUrl, R.id.iv_postImage, avatarOptions, itemViewHolder);
            } else {
                itemViewHolder.getImageView(R.id.iv_postImage).setImageResource(R.mipmap.head_s1);
            }
            // The views do not follow the field names: tv_comments shows the post content,
            // tv_pinlunCount the comment count and tv_city the title.
            itemViewHolder.setText(R.id.tv_userName, postList.get(position).getUserName());
            itemViewHolder.setText(R.id.tv_tsTime, postList.get(position).getTime());
            itemViewHolder.setText(R.id.tv_comments, postList.get(position).getContent());
            itemViewHolder.setText(R.id.tv_pinlunCount, postList.get(position).getCommentNumber());
            itemViewHolder.setText(R.id.tv_city, postList.get(position).getTitle());

            // The comment icon opens PostListDetail, passing the post id inside a Bundle stored
            // under the extra "bundle".
            itemViewHolder.getView(R.id.iv_pinLun).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(GetUserPostById.this, PostListDetail.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("postid", postList.get(position).getId());
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                }
            });
            // The avatar and the user name both open UserDetail with the same three extras.
            itemViewHolder.getView(R.id.iv_postImage).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(GetUserPostById.this, UserDetail.class);
                    intent.putExtra("userName", postList.get(position).getUserName());
                    intent.putExtra("userImageUrl", postList.get(position).getUserImageUrl());
                    intent.putExtra("userID", postList.get(position).getUserID());
                    startActivity(intent);
                }
            });
            itemViewHolder.getView(R.id.tv_userName).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(GetUserPostById.this, UserDetail.class);
                    intent.putExtra("userName", postList.get(position).getUserName());
                    intent.putExtra("userImageUrl", postList.get(position).getUserImageUrl());
                    intent.putExtra("userID", postList.get(position).getUserID());
                    startActivity(intent);
                }
            });
            // The "more" area itself is the anchor view for the popup.
            final LinearLayout layout = (LinearLayout) itemViewHolder.getView(R.id.lin_more);
            itemViewHolder.getView(R.id.lin_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showToastMessage("more");
                    new MorePopup.Builder(GetUserPostById.this).show(layout);
                }
            });
        }

        @Override
        public int getItemCount() {
            return postList.size();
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

    /**
     * Backs one post's thumbnail grid with that post's list of full image URLs, as passed to the
     * constructor.
     */
    class PostImageAdapter extends RecyclerView.Adapter {
        List<String> imageUrls = new ArrayList<>();

        public PostImageAdapter(List<String> list) {
            imageUrls = list;
        }

        public ItemViewHolder createItemView(ViewGroup parent, int viewType) {
            return ItemViewHolder.createViewHolder(GetUserPostById.this, parent, R.layout.forum_imageadapter_item);
        }

        public void bindItemView(final ItemViewHolder itemViewHolder, final int position) {
            ViewGroup.LayoutParams params = itemViewHolder.getView(R.id.iv_postPhoto).getLayoutParams();
            // Each cell is square, with width and height both one third of
            // DensityUtils.getContentWidth for 44.0F.
            params.height = DensityUtils.getContentWidth(GetUserPostById.this, GetUserPostById.this.getBaseContext(), 44.0F) / 3;
            params.width = DensityUtils.getContentWidth(GetUserPostById.this, GetUserPostById.this.getBaseContext(), 44.0F) / 3;
            itemViewHolder.getView(R.id.iv_postPhoto).setLayoutParams(params);
            // Show the thumbnail version of the image
            String imageUrl = imageUrls.get(position).toString();
            // Backslashes become forward slashes before the thumbnail name is built.
            imageUrl = imageUrl.replace("\\", "/");
            // split takes a regex, so the dot is escaped and the cut falls before the first
            // ".png". For example, "x/a.png" becomes
            // "x/athumbnail.png". A name with no such match, such as "a.jpg", becomes
            // "a.jpgthumbnail.png".
            String[] arrayImageUrl = imageUrl.split("\\.png");
            imageUrl = arrayImageUrl[0] + "thumbnail.png";
            loadImage(imageUrl, R.id.iv_postPhoto, imageOptions, itemViewHolder);
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(GetUserPostById.this, ImageDetailShow.class);
                    // ImageDetailShow receives the full-size URL list, not the thumbnail names,
                    // along with the tapped index.
                    intent.putExtra("list", (Serializable) imageUrls);
                    intent.putExtra("position", position);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return imageUrls.size();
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
