/*
 * Shows a community forum feed as a pull-to-refresh list of posts, each with its author avatar,
 * text, like and comment counts, and a three-column grid of image thumbnails. Requests go out
 * through CommunityApi, and their replies arrive as EventBus events whose handlers rebuild the
 * shared posts list and redraw it through the wrapped adapter. loadMode and pageNumber tie each
 * reply to its request: a refresh asks for page 1 and replaces the list on success, and a
 * load-more appends the next page. The first load starts only once the fragment is both visible
 * and has its views. Like, comment and new-post events each reload page 1, while a handler-driven
 * pager steps through banner pages.
 */
package com.minotia.Intelligentplant.ui.Fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.callback.BaseListener;
import com.minotia.Intelligentplant.community.activity.ImageDetailShow;
import com.minotia.Intelligentplant.community.activity.PostListDetail;
import com.minotia.Intelligentplant.community.activity.UserDetail;
import com.minotia.Intelligentplant.community.api.CommunityApi;
import com.minotia.Intelligentplant.community.base.BaseFragment;
import com.minotia.Intelligentplant.community.bean.BannerBean;
import com.minotia.Intelligentplant.community.bean.PostList;
import com.minotia.Intelligentplant.community.bean.SimpleResponse.AddPostSuccess;
import com.minotia.Intelligentplant.community.bean.SimpleResponse.Comment2ReflashForum;
import com.minotia.Intelligentplant.community.bean.SimpleResponse.CommentReflashForum;
import com.minotia.Intelligentplant.community.config.DensityUtils;
import com.minotia.Intelligentplant.community.config.ImageLoaderConfig;
import com.minotia.Intelligentplant.community.jsonbean.JosnIsGoodUser;
import com.minotia.Intelligentplant.community.jsonbean.JsonBanner;
import com.minotia.Intelligentplant.community.jsonbean.JsonGetPost;
import com.minotia.Intelligentplant.community.set.cache.LoginDbHelper;
import com.minotia.Intelligentplant.community.util.BitmapHelper;
import com.minotia.Intelligentplant.community.view.CustomGridLayoutManager;
import com.minotia.Intelligentplant.community.view.ItemViewHolder;
import com.minotia.Intelligentplant.community.view.WrapperAdapter;
import com.liaoinstan.springview.a.c_2;
import com.liaoinstan.springview.a.d;
import com.liaoinstan.springview.widget.SpringView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class forum extends BaseFragment implements View.OnClickListener {
    private View rootView;
    /**
     * Backing list for PostAdapter, filled only by the JsonGetPost handler, which clears it on a
     * successful refresh and appends to it on a load-more.
     */
    private ArrayList<PostList> posts = new ArrayList<>();
    //图片设置
    private DisplayImageOptions postImageOptions =
            ImageLoaderConfig.getDefaultOptions();
    /**
     * Options with a circular display setting, used for post authors' head images.
     */
    private DisplayImageOptions headImageOptions =
            ImageLoaderConfig.getCircleOptions(100);
    private ImageLoader imageLoader = ImageLoader.getInstance();
    //控件
    private ProgressBar loadingBar;
    //个人信息
    private List<Map<String, String>> userInfoList = new ArrayList<>();
    /**
     * ID of the first stored login user, set in onCreateView; every getPosts call parses it with
     * Integer.valueOf, so it must hold a decimal integer before any load starts.
     */
    private String userId = "";
    /**
     * This wrapper, not postAdapter, is the adapter set on the list, so data changes are announced
     * through it.
     */
    WrapperAdapter wrapperAdapter;
    //banner
    private List<BannerBean> banners = new ArrayList<>();
    private ViewPager bannerPager;
    /**
     * One view per banner page; both selectIndicator and the auto-scroll handler read its length
     * as the page count.
     */
    private ImageView[] indicators;
    private final int bannerInterval = 4000;
    /**
     * Page the pager shows now, kept current by the page-change listener and read by the handler
     * to pick the next page.
     */
    private int currentBannerIndex = 0;

    //url
    private String imageBaseUrl = "http://203.0.113.25/";
    //图片
    private BitmapHelper bitmapHelper = new BitmapHelper();
    /**
     * Icon built through convertBitmap, shown when a post's isLike string is "1".
     */
    private Bitmap likedIcon = null;
    private Bitmap unlikedIcon = null;
    private RecyclerView recyclerView;

    // 0: refresh (list is cleared), 1: load more
    private int loadMode = 0;

    private BaseListener baseListener = new BaseListener() {
    };

    // banner auto-scroll: posts a message that moves the pager to the next page
    private TimerTask bannerTask = new TimerTask() {
        @Override
        public void run() {
            // The handler acts only on what code 4000 and ignores any other code.
            bannerHandler.sendEmptyMessage(4000);
        }
    };

    private Handler bannerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4000:
                    // Wraps around: with three indicators, index 2 sends the pager back to page 0,
                    // while index 0 or 1 moves one page on. The index itself is updated later by
                    // onPageSelected, not here.
                    if (currentBannerIndex >= indicators.length - 1) {
                        bannerPager.setCurrentItem(0);
                        break;
                    }
                    bannerPager.setCurrentItem(currentBannerIndex + 1);
                    break;
                default:
                    break;
            }
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Setting the index here rather than in the handler keeps it right when the user
            // swipes by hand as well.
            selectIndicator(position);
            currentBannerIndex = position;
        }
    };

    /**
     * Square thumbnail grid for one post's images; tapping a cell opens the image viewer at that
     * cell's position.
     */
    class ImageAdapter extends RecyclerView.Adapter {
        List<String> imageUrls = new ArrayList<>();

        public ImageAdapter(List<String> imageUrls) {
            this.imageUrls = imageUrls;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return this.createHolder(parent, viewType);
        }

        public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
            return ItemViewHolder.createViewHolder(forum.this.getContext(), parent, R.layout.forum_imageadapter_item);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            this.bindImage((ItemViewHolder) holder, position);
        }

        public void bindImage(ItemViewHolder holder, final int position) {
            ViewGroup.LayoutParams params = holder.getView(R.id.iv_postPhoto).getLayoutParams();
            // Each cell takes a third of the width DensityUtils returns for 44, matching the
            // three-column grid set in bindPost; height equals width, so cells are square.
            params.height = DensityUtils.getContentWidth(getActivity(), forum.this.getContext(), 44) / 3;
            params.width = DensityUtils.getContentWidth(getActivity(), forum.this.getContext(), 44) / 3;
            holder.getView(R.id.iv_postPhoto).setLayoutParams(params);
            // Thumbnails load from the URL with "!c100x100.png" appended, while the click below
            // hands the unsuffixed URLs to the viewer.
            String postUrl_small = this.imageUrls.get(position).toString() + "!c100x100.png";
            loadImage(postUrl_small, R.id.iv_postPhoto, postImageOptions, holder);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(getContext(), ImageDetailShow.class);
                    // The whole list goes along as a Serializable extra with the tapped position,
                    // so the viewer can page through all of the post's images starting at that
                    // one.
                    it.putExtra("list", (Serializable) imageUrls);
                    it.putExtra("position", position);
                    startActivity(it);
                }
            });
        }

        @Override
        public int getItemCount() {
            return this.imageUrls.size();
        }
    }

    /**
     * Binds one row per entry of posts; getItemViewType returns the type the JsonGetPost handler
     * set, yet every type inflates the same layout.
     */
    class PostAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemViewType(int position) {
            return posts.get(position).getViewType();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return this.createHolder(parent, viewType);
        }

        public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
            return ItemViewHolder.createViewHolder(forum.this.getContext(), parent, R.layout.forum_homeadapter_item);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            this.bindPost((ItemViewHolder) holder, position);
        }

        public void bindPost(final ItemViewHolder holder, final int position) {
            // A new ImageAdapter and grid manager are built on every bind, so a recycled row
            // always shows the images of the post now at this position.
            ImageAdapter imageAdapter = new ImageAdapter(posts.get(position).getUriList());
            final CustomGridLayoutManager manager = new CustomGridLayoutManager(forum.this.getContext(), 3);
            // Scrolling is turned off so the nested grid does not take scroll gestures from the
            // outer post list.
            manager.setCanScroll(false);
            holder.getRecyclerView(R.id.re_postListChild).setLayoutManager(manager);
            holder.getRecyclerView(R.id.re_postListChild).setAdapter(imageAdapter);
            holder.getRecyclerView(R.id.re_postListChild).setVisibility(View.VISIBLE);
            // An empty avatar URL falls back to a bundled head image; otherwise the substring
            // "UploadFilesUsers" is removed from the URL before loading.
            if (!posts.get(position).getUserImageUrl().equals("")) {
                logDebug("测试图片地址：" + posts.get(position).getUserImageUrl());
                String headUrl = posts.get(position).getUserImageUrl().replace("UploadFilesUsers", "");
                loadImageNoListener(headUrl, R.id.iv_postImage, headImageOptions, holder);
            } else {
                holder.getImageView(R.id.iv_postImage).setImageResource(R.mipmap.head_s1);
            }
            holder.setText(R.id.tv_city, posts.get(position).getTitle());
            holder.setText(R.id.tv_userName, posts.get(position).getUserName());
            holder.setText(R.id.tv_tsTime, posts.get(position).getTime());
            holder.setText(R.id.tv_comments, posts.get(position).getContent());
            holder.setText(R.id.tv_zanCount, posts.get(position).getIsGoodNumber());
            holder.setText(R.id.tv_pinlunCount, posts.get(position).getCommentNumber());
            // Any isLike value other than "1" shows the unliked icon.
            if (!posts.get(position).getIsLike().equals("1")) {
                ((ImageView) (holder.getView(R.id.iv_zanImage))).setImageBitmap(unlikedIcon);
            } else {
                ((ImageView) (holder.getView(R.id.iv_zanImage))).setImageBitmap(likedIcon);
            }
            holder.getView(R.id.iv_zan).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clicked row's button and progress bar are kept in fields so the
                    // JosnIsGoodUser handler can hide the progress and re-enable the button; the
                    // fields hold whichever row was clicked last.
                    zanButton = (LinearLayout) holder.getView(R.id.iv_zan);
                    zanProgress = (ProgressBar) holder.getView(R.id.zan_progress);
                    zanProgress.setVisibility(View.VISIBLE);
                    // The button stays unclickable until the like reply arrives, so one tap sends
                    // one request.
                    zanButton.setClickable(false);
                    CommunityApi.addGoodUser(getContext(), userId, posts.get(position).getId());
                }
            });
            holder.getView(R.id.iv_pinLun).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(getContext(), PostListDetail.class);
                    Bundle bundle = new Bundle();
                    // Post ID and like state travel in a nested Bundle under the key "bundle", so
                    // the detail screen reads them from there.
                    bundle.putString("postid", posts.get(position).getId());
                    //评论跳转，判断改博客是否已点赞
                    bundle.putString("isLike", posts.get(position).getIsLike());
                    it.putExtra("bundle", bundle);
                    startActivity(it);
                }
            });
            holder.getView(R.id.iv_postImage).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Avatar and user name open the same user detail screen with the same three
                    // extras.
                    Intent it = new Intent(getContext(), UserDetail.class);
                    it.putExtra("userName", posts.get(position).getUserName());
                    it.putExtra("userImageUrl", posts.get(position).getUserImageUrl());
                    it.putExtra("userID", posts.get(position).getUserID());
                    startActivity(it);
                }
            });
            holder.getView(R.id.tv_userName).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(getContext(), UserDetail.class);
                    it.putExtra("userName", posts.get(position).getUserName());
                    it.putExtra("userImageUrl", posts.get(position).getUserImageUrl());
                    it.putExtra("userID", posts.get(position).getUserID());
                    startActivity(it);
                }
            });
        }

        @Override
        public int getItemCount() {
            return posts.size();
        }
    }


    private PostAdapter postAdapter;
    private LinearLayout zanButton;
    private ProgressBar zanProgress;
    private SpringView springView;


    @TargetApi(Build.VERSION_CODES.M)
    private void initViews() {
        // likedIcon goes through convertBitmap, while unlikedIcon is used as decoded.
        likedIcon = bitmapHelper.convertBitmap(
                bitmapHelper.decodeResource(getContext(), R.mipmap.iv_zan_green), getContext());
        unlikedIcon = bitmapHelper.decodeResource(getContext(), R.mipmap.iv_zan);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.re_postList);
        postAdapter = new PostAdapter();
        wrapperAdapter = new WrapperAdapter(postAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(wrapperAdapter);
        springView = (SpringView) rootView.findViewById(R.id.springview);
        springView.setType(SpringView.Type.FOLLOW);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Pull-down refresh goes through loadPosts, which resets the page and the mode so
                // the reply replaces the list.
                loadPosts();
            }

            @Override
            public void onLoadmore() {//加载更多
                // Mode and page are set before the request, so the reply is appended after the
                // pages already shown.
                loadMode = 1;
                pageNumber++;
                CommunityApi.getPosts(getContext(), pageNumber, pageSize, Integer.valueOf(userId));
            }
        });
        springView.setHeader(new d(getContext()));
        springView.setFooter(new c_2(getContext()));
        // Pull gestures stay off until the first JsonGetPost reply turns them on.
        springView.setEnable(false);
    }

    private void selectIndicator(int position) {
        // Only the indicator at position gets the focused image; a position outside the array
        // leaves all of them unfocused.
        for (int i = 0; i < indicators.length; i++) {
            if (i == position) {
                indicators[i].setBackgroundResource(R.mipmap.page_indicator_focused);
            } else {
                indicators[i].setBackgroundResource(R.mipmap.page_indicator_unfocused);
            }
        }
    }

    private void loadPosts() {
        // Every reload goes back to page 1 in refresh mode; the reply then clears posts only if it
        // succeeds.
        loadMode = 0;
        pageNumber = 1;
        CommunityApi.getPosts(getContext(), pageNumber, pageSize, Integer.valueOf(userId));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this fragment for the @Subscribe handlers below, which take the CommunityApi
        // replies and the reload events.
        EventBus.getDefault().register(this);
    }

    /**
     * Besides the default display, the listener sets the finished bitmap again on the view looked
     * up by id in the holder.
     */
    private void loadImage(String url, int id, DisplayImageOptions imageOptions, final ItemViewHolder holder) {
        final int viewId = id;
        imageLoader.displayImage(url, holder.getImageView(id),
                imageOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        holder.getImageView(viewId).setImageBitmap(bitmap);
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

    private void loadImageNoListener(String url, int id, DisplayImageOptions imageOptions, final ItemViewHolder holder) {
        imageLoader.displayImage(url, holder.getImageView(id),
                imageOptions);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so no container applies layout params to the root view.
        rootView = inflater.inflate(R.layout.forum, null);
        userInfoList = LoginDbHelper.loadUsers(getActivity());
        // Takes the first stored user, so the stored user list must not be empty.
        userId = userInfoList.get(0).get("UserID");
        initViews();
        // Covers the case where the fragment became visible before its views existed and
        // setUserVisibleHint skipped loading because loadingBar was still null.
        if (getUserVisibleHint() && hasLoaded == false) {
            loadingBar.setVisibility(View.VISIBLE);
            loadPosts();
            hasLoaded = true;
        }
        return rootView;
    }

    @Subscribe
    public void onEventMainThread(JosnIsGoodUser josnIsGoodUser) {
        // Reason 0 reloads page 1 so the new like state and count show, then restores the clicked
        // button; reason 6 only restores it; any other reason leaves the progress bar showing and
        // the button disabled.
        if (josnIsGoodUser.getReason() == 0) {
            loadPosts();
            zanProgress.setVisibility(View.GONE);
            zanButton.setClickable(true);
        } else if (josnIsGoodUser.getReason() == 6) {
            zanProgress.setVisibility(View.GONE);
            zanButton.setClickable(true);
        }
    }

    @Subscribe
    public void onEventMainThread(Comment2ReflashForum comment2ReflashForum) {
        loadPosts();
    }

    @Subscribe
    public void onEventMainThread(JsonBanner jsonBanner) {
        // Each successful reply appends its entries to banners, and nothing in this class clears
        // that list.
        if (jsonBanner.getReason() == 0) {
            if (jsonBanner.getRest().size() > 0) {
                for (int i = 0; i < jsonBanner.getRest().size(); i++) {
                    BannerBean banner = new BannerBean();
                    banner.setId(jsonBanner.getRest().get(i).getId());
                    banner.setTitle(jsonBanner.getRest().get(i).getTitle());
                    banner.setImageUrls(jsonBanner.getRest().get(i).getImageUrls());
                    banner.setIntroduction(jsonBanner.getRest().get(i).getIntroduction());
                    banner.setCoverImage(jsonBanner.getRest().get(i).getCoverImage());
                    banner.setTime(jsonBanner.getRest().get(i).getTime());
                    banner.setType(jsonBanner.getRest().get(i).getType());
                    banner.setTypeName(jsonBanner.getRest().get(i).getTypeName());
                    banner.setHtmlUrl(jsonBanner.getRest().get(i).getHtmlUrl());
                    banners.add(banner);
                }
            }
        }
    }

    /**
     * Page last requested, counting from 1; loadPosts resets it and load-more increments it.
     */
    private int pageNumber = 1;
    /**
     * Posts asked for per request.
     */
    private int pageSize = 10;

    /**
     * Answers getPosts for refresh and load-more alike, telling them apart by loadMode.
     */
    @Subscribe
    public void onEventMainThread(JsonGetPost jsonGetPost) {
        // A successful refresh empties the list first; a failed one keeps it. A load-more keeps
        // the earlier pages.
        if (loadMode == 0 && jsonGetPost.getReason() == 0) {
            posts.clear();
        }
        if (jsonGetPost.getReason() == 0) {
            if (jsonGetPost.getRest().size() > 0) {
                for (int i = 0; i < jsonGetPost.getRest().size(); i++) {
                    PostList post = new PostList();
                    // View type is set per reply: after a full first page of 10, a load-more gives
                    // the post at index 10 type 0, because it is the first post of its own reply.
                    if (i == 0) {
                        post.setViewType(0);
                    } else {
                        post.setViewType(1);
                    }
                    // Numeric values are stored as strings by concatenating them with "".
                    post.setId("" + jsonGetPost.getRest().get(i).getId());
                    post.setTitle(jsonGetPost.getRest().get(i).getTitle());
                    post.setContent(jsonGetPost.getRest().get(i).getContent());
                    post.setTime(jsonGetPost.getRest().get(i).getTime());
                    post.setUserID("" + jsonGetPost.getRest().get(i).getUserID());
                    post.setUserName(jsonGetPost.getRest().get(i).getUserName());
                    post.setUserImageUrl(jsonGetPost.getRest().get(i).getUserImageUrl());
                    post.setIsLike("" + jsonGetPost.getRest().get(i).getIsLike());
                    post.setIsGoodNumber("" + jsonGetPost.getRest().get(i).getIsGoodNumber());
                    post.setCommentNumber("" + jsonGetPost.getRest().get(i).getCommentNumber());
                    post.setPostTypeID("" + jsonGetPost.getRest().get(i).getPostTypeID());
                    post.setReadNumber("" + jsonGetPost.getRest().get(i).getReadNumber());
                    post.setImagesUrls(jsonGetPost.getRest().get(i).getImagesUrls());
                    post.setUserEmail(jsonGetPost.getRest().get(i).getUserEmail());
                    List<String> uriList = new ArrayList();
                    if (jsonGetPost.getRest().get(i).getImagesUrls() != null) {
                        // Splits the comma list and drops empty pieces: "a.jpg,,b.jpg" gives two
                        // URLs, the prefix plus "a.jpg" and the prefix plus "b.jpg". Only the
                        // whole string is trimmed, not each piece.
                        String imagesUrls = jsonGetPost.getRest().get(i).getImagesUrls().toString().trim();
                        if (!imagesUrls.equals("")) {
                            String[] urls = imagesUrls.split(",");
                            for (int j = 0; j < urls.length; j++) {
                                if (!urls[j].equals("")) {
                                    uriList.add(imageBaseUrl + urls[j]);
                                }
                            }
                        }
                    }
                    // A post with a null image list is added with an empty image list.
                    post.setUriList(uriList);
                    posts.add(post);
                }
            }

        } else {
            // A failure keeps the current posts, shows a message and still reaches the cleanup
            // below.
            showMessage(getString(R.string.failed));
        }
        // Runs after success and failure alike: pull gestures turned on, list redrawn, pull
        // indicators closed and the first-load spinner hidden.
        springView.setEnable(true);
        wrapperAdapter.notifyDataSetChanged();
        springView.onFinishFreshAndLoad(); // 隐藏上下拉
        loadingBar.setVisibility(View.GONE);
    }

    //切换加载
    private boolean hasLoaded = false;//本变量默认false，视图没有加载。

    /**
     * Posts load only the first time the fragment becomes visible; later visibility changes do not
     * reload. If the view is not yet created, onCreateView starts the first load instead.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A non-null loadingBar means the views exist, since only initViews sets it.
        if (isVisibleToUser && hasLoaded == false && loadingBar != null) {
            //调用加载函数 等于true 已经加载了视图，以后fragment 隐藏和现实的时候不需要刷新UI
            loadingBar.setVisibility(View.VISIBLE);
            loadPosts();
            hasLoaded = true;
        }
    }

    @Subscribe
    public void onEventMainThread(CommentReflashForum commentReflashForum) {
        // A comment made on another screen reloads page 1, which replaces the list on success.
        loadPosts();
    }

    @Subscribe
    public void onEventMainThread(AddPostSuccess addPostSuccess) {
        // A new post reloads page 1 so it shows up in the list.
        loadPosts();
    }
}
