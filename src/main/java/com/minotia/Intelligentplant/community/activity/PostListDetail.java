/*
 * Shows one post with its comment thread and lets the signed-in user like it or add a comment.
 * Every server call goes through CommunityApi, and each result comes back as an EventBus event
 * handled by one of the onEventMainThread overloads. onCreate reads the post id and the local
 * user, then requestPostList asks for page 1. The JsonGetPostInfo handler fills postInfos and
 * contentInfos and refreshes the list, where PostAdapter nests an ImageAdapter grid and a
 * CommentAdapter, which in turn nests a ReplyAdapter per comment. loadType and pageNum are shared
 * by the refresh and load-more paths and decide whether the lists are cleared or appended to.
 */
package com.minotia.Intelligentplant.community.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.community.api.CommunityApi;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.bean.SimpleResponse.CommentReflashForum;
import com.minotia.Intelligentplant.community.bean.SimpleResponse.CommentReflashMyPost;
import com.minotia.Intelligentplant.community.bean.SimpleResponse.JosnIsGoodUser2;
import com.minotia.Intelligentplant.community.bean.SimpleResponse.ReplyCommentResponse;
import com.minotia.Intelligentplant.community.bean.ZanUrl;
import com.minotia.Intelligentplant.community.bean.detail.ConentInfo;
import com.minotia.Intelligentplant.community.bean.detail.PsotInfo;
import com.minotia.Intelligentplant.community.config.DensityUtils;
import com.minotia.Intelligentplant.community.config.ImageLoaderConfig;
import com.minotia.Intelligentplant.community.jsonbean.JsonGetPostInfo;
import com.minotia.Intelligentplant.community.set.JsonBean.JsonAddCommentResponse;
import com.minotia.Intelligentplant.community.set.cache.LoginDbHelper;
import com.minotia.Intelligentplant.community.util.BitmapHelper;
import com.minotia.Intelligentplant.community.util.DateTimeUtil;
import com.minotia.Intelligentplant.community.util.DialogUtil;
import com.minotia.Intelligentplant.community.view.CustomGridLayoutManager;
import com.minotia.Intelligentplant.community.view.CustomLinearLayoutManager;
import com.minotia.Intelligentplant.community.view.ItemViewHolder;
import com.minotia.Intelligentplant.community.view.MyAcitonBar;
import com.minotia.Intelligentplant.community.view.WrapperAdapter;
import com.liaoinstan.springview.widget.SpringView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements OnClickListener only for the send button; every other click in the screen is wired
 * with anonymous listeners inside the adapters.
 */
public class PostListDetail extends BaseActivity implements View.OnClickListener{

    private MyAcitonBar actionBar;
    private ProgressBar loadingBar;
    private RecyclerView recyclerView;
    private PostAdapter postAdapter;
    /**
     * This wrapper around postAdapter is the adapter actually set on the RecyclerView, so
     * data-change notifications after each load are sent through it rather than through
     * postAdapter.
     */
    WrapperAdapter adapter;

    /**
     * Created once in initViews and reused for every comment send; it is shown in onClick and
     * dismissed in the JsonAddCommentResponse handler whatever reason code comes back.
     */
    private Dialog requestDialog;

    private SpringView springView;
    /**
     * Default options are used for the post's photo thumbnails in ImageAdapter, and the circle
     * options are used for the avatars of the post author and of commenters.
     */
    private DisplayImageOptions headImageOptions = ImageLoaderConfig.getDefaultOptions();
    private DisplayImageOptions avatarOptions = ImageLoaderConfig.getCircleOptions(100);
    private ImageLoader imageLoader = ImageLoader.getInstance();


    private EditText contentEdit;
    private Button validateButton;
    /**
     * Holds the spinner of the post row whose like button was tapped most recently, so the like
     * result handler can hide it.
     */
    private ProgressBar zanProgress;

    private List<ZanUrl> zanUrls = new ArrayList<>();
    private String postId="";
    private String nickName="";
    private String userId="";
    private String userAccount="";
    private String parentId="0";
    /**
     * Trimmed text of the edit box, captured at the moment the send button is pressed.
     */
    private String commentContent="";
    /**
     * Only the first row is read, for UserID, NickName and Photo, so onCreate needs at least one
     * stored user row.
     */
    private List<Map<String, String>> userInfoList = new ArrayList<>();

    /**
     * Holds at most one PsotInfo, the post itself, and is cleared and refilled only on a page-1
     * load. PostAdapter's item count is its size, so while it is empty no row is drawn at all,
     * comments included.
     */
    private List<PsotInfo> postInfos = new ArrayList<>();

    /**
     * Top-level comments gathered across pages: cleared on a page-1 load and appended to on
     * load-more. Every CommentAdapter holds this same list object.
     */
    private List<ConentInfo> contentInfos = new ArrayList<>();

    /**
     * 0 means a full refresh from page 1 (both lists cleared first), 1 means load-more (comments
     * appended). It is set just before each getPostInfo call and read by the JsonGetPostInfo
     * handler.
     */
    private int loadType=0;
    /**
     * Page most recently requested: reset to 1 on refresh and incremented before a load-more
     * request.
     */
    private int pageNum=1;
    private int pageSize=10;

    private boolean isRefreshing = false;
    /**
     * Makes the full-screen loading bar appear only for the first request; it is never reset, so
     * later reloads show only the SpringView indicator while the bar stays hidden after each
     * response.
     */
    private boolean loadingShown=false;
    /**
     * Prepended to every comma-separated image path when ImageAdapter builds its URL list.
     */
    private String imageBaseUrl = "http://203.0.113.10/";
    /**
     * Only the exact value "1" counts as liked; "" and "0" both draw the unliked icon.
     */
    private String isLiked="";

    /**
     * Both like icons are decoded once in initViews and reused on every bind of the post row.
     */
    private Bitmap likedBitmap=null;
    private Bitmap unlikedBitmap=null;


    private BitmapHelper bitmapUtils = new BitmapHelper();

    /**
     * Registers for events before the first request is made, so the first JsonGetPostInfo result
     * has a subscriber. The launching intent must carry a Bundle under "bundle" whose "postid"
     * names the post to show. initViews must run before requestPostList, because requestPostList
     * uses loadingBar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.post_list_detail);
        Bundle bundle = getIntent().getBundleExtra("bundle");
        postId = bundle.getString("postid");
        userInfoList = LoginDbHelper.loadUsers(this);
        userId = userInfoList.get(0).get("UserID");
        nickName=userInfoList.get(0).get("NickName");
        // isLiked starts from the caller's value ("" when the caller passes none) and is only
        // changed afterwards by a successful like response.
        isLiked=bundle.getString("isLike", isLiked);
        initViews();
        requestPostList();
    }

    /**
     * Used only for post photo thumbnails. It hands the URL to ImageLoader and also puts the
     * finished bitmap on the holder's view in onLoadingComplete; the other callbacks and the
     * progress listener do nothing.
     */
    private void loadImage(String url, final int viewId, DisplayImageOptions options, final ItemViewHolder holder){
        imageLoader.displayImage(url, holder.getImageView(viewId),options, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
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
        }, new com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String uri, View imageHolder, int total, int current) {

            }

        });


    }

    /**
     * Plain ImageLoader call with no listeners, used for the avatars of the post author and
     * commenters.
     */
    private void displayImage(String url,int viewId,DisplayImageOptions options,ItemViewHolder holder){
        imageLoader.displayImage(url, holder.getImageView(viewId),options);


    }

    /**
     * Shared entry point for every full reload: pull-to-refresh, a successful like, a reply event
     * and a successful comment. Resetting loadType to 0 and pageNum to 1 makes the response
     * handler clear both lists before refilling them.
     */
    private void requestPostList(){
        if(!loadingShown){
            loadingBar.setVisibility(View.VISIBLE);
            loadingShown=true;
        }
        loadType =0;
        pageNum=1;
        CommunityApi.getPostInfo(PostListDetail.this,postId,pageNum,pageSize);

    }


    private void initViews(){
        // The liked icon is the green resource passed through BitmapHelper.convertBitmap, while
        // the unliked icon is used as decoded.
        likedBitmap = bitmapUtils.convertBitmap(bitmapUtils.decodeResource(PostListDetail.this, R.mipmap.iv_zan_green),PostListDetail.this);
        unlikedBitmap=bitmapUtils.decodeResource(PostListDetail.this,R.mipmap.iv_zan);
        requestDialog = DialogUtil.createWaitingDialog(PostListDetail.this, getString(R.string.request_service));
        actionBar = (MyAcitonBar) findViewById(R.id.lin_myActionBar);
        actionBar.setTitle(getString(R.string.compose_detail));
        loadingBar = (ProgressBar)findViewById(R.id.pb_loading);



        contentEdit = (EditText)findViewById(R.id.msg_et);
        validateButton = (Button)findViewById(R.id.btn_validation);
        validateButton.setOnClickListener(this);


        recyclerView = (RecyclerView)findViewById(R.id.re_postList);
        postAdapter = new PostAdapter();
        adapter = new WrapperAdapter<PostAdapter>(postAdapter);
        // The outer list uses a plain LinearLayoutManager, while each nested list uses a custom
        // manager with setCanScroll(false).
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        springView = (SpringView) findViewById(R.id.springview);
        springView.setType(SpringView.Type.FOLLOW);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                requestPostList();
            }

            @Override
            public void onLoadmore() {
                loadType =1;
                pageNum++;
                CommunityApi.getPostInfo(PostListDetail.this,postId,pageNum,pageSize);

            }
        });
        springView.setHeader(new com.liaoinstan.springview.a.d(this));
        springView.setFooter(new com.liaoinstan.springview.a.c_2(this));
        // Pulling stays disabled until the first response arrives and calls setEnable(true), so no
        // refresh or load-more can start during the first load.
        springView.setEnable(false);

    }

    /**
     * Empty or whitespace-only input only shows a toast. Otherwise the waiting dialog is shown and
     * addComment is sent, and the outcome arrives later as a JsonAddCommentResponse event.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_validation:
                commentContent = contentEdit.getText().toString().trim();
                if(TextUtils.isEmpty(commentContent)){
                    showToastMessage(getString(R.string.content_cannot_be_empty));
                }else {
                    requestDialog.show();
                    int createTime = 0;
                    try {
                        // The current date-time is turned into a timestamp string and parsed as an
                        // int. If the conversion throws ParseException, addComment is not called.
                        createTime = Integer.valueOf(DateTimeUtil.dateTimeToTimestamp(DateTimeUtil.getCurrentDateTime()));
                        // parentId is always "0" from this screen; the avatar is the commenter's Photo.
                        CommunityApi.addComment(PostListDetail.this,postId,nickName,userId,userInfoList.get(0).get("Photo"),
                                parentId,commentContent,createTime);

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
                break;
            default:
                break;
        }
    }

    /**
     * Hides the tapped row's spinner for any reason code.
     */
    @Subscribe
    public void onEventMainThread(JosnIsGoodUser2 josnIsGoodUser){
        // zanProgress is only assigned by the like button's click handler in bindPostItem, so it
        // may still be null here.
        if (zanProgress != null) {
            zanProgress.setVisibility(View.GONE);
        }
        // Reason 0 flips the local flag, for example "" becomes "1" and "1" becomes "0". It then
        // reloads page 1 so the like count is refreshed, and posts CommentReflashForum for other
        // subscribers. Reason 6 and every other code change nothing else.
        if(josnIsGoodUser.getReason() == 0){
            if (!isLiked.equals("1")) {
                isLiked = "1";

            } else {
                isLiked = "0";

            }
            requestPostList();

            EventBus.getDefault().post(new CommentReflashForum());

        }else if(josnIsGoodUser.getReason()==6){

        }
    }

    /**
     * Any ReplyCommentResponse event, whatever it contains, triggers a full reload so new replies
     * show up under their comments.
     */
    @Subscribe
    public void onEventMainThread(ReplyCommentResponse replyCommentResponse){
        requestPostList();
    }

    /**
     * Builds the screen's data from one page of the post-detail response and then always finishes
     * the refresh state.
     */
    @Subscribe
    public void onEventMainThread(JsonGetPostInfo jsonGetPostInfo){
        // Clearing happens before the reason code is checked, so a page-1 response with a non-zero
        // reason leaves both lists empty after the notify below.
        if(loadType == 0){
            postInfos.clear();
            contentInfos.clear();
        }
        if(jsonGetPostInfo.getReason()==0){
            if((jsonGetPostInfo.getRest().getConentInfo().size()>0)|!jsonGetPostInfo.getRest().getPsotInfo().equals("")){
                for(int j = 0;j<1;j++){
                    // The post record is copied field by field into a new PsotInfo and kept only
                    // on page-1 loads, so load-more pages contribute comments only.
                    PsotInfo psotInfo = new PsotInfo();
                    psotInfo.setId(jsonGetPostInfo.getRest().getPsotInfo().getId());
                    psotInfo.setTitle(jsonGetPostInfo.getRest().getPsotInfo().getTitle());
                    psotInfo.setContent(jsonGetPostInfo.getRest().getPsotInfo().getContent());
                    psotInfo.setImagesUrls(jsonGetPostInfo.getRest().getPsotInfo().getImagesUrls());
                    psotInfo.setTime(jsonGetPostInfo.getRest().getPsotInfo().getTime());
                    psotInfo.setUserID(jsonGetPostInfo.getRest().getPsotInfo().getUserID());
                    psotInfo.setUserName(jsonGetPostInfo.getRest().getPsotInfo().getUserName());
                    psotInfo.setUserImageUrl(jsonGetPostInfo.getRest().getPsotInfo().getUserImageUrl());
                    psotInfo.setUserEmail(jsonGetPostInfo.getRest().getPsotInfo().getUserEmail());
                    psotInfo.setIsGoodNumber(jsonGetPostInfo.getRest().getPsotInfo().getIsGoodNumber());
                    psotInfo.setCommentNumber(jsonGetPostInfo.getRest().getPsotInfo().getCommentNumber());
                    psotInfo.setPostTypeID(jsonGetPostInfo.getRest().getPsotInfo().getPostTypeID());
                    psotInfo.setReadNumber(jsonGetPostInfo.getRest().getPsotInfo().getReadNumber());
                    if (loadType == 0) {
                        postInfos.add(psotInfo);

                    }


                }

                // Each top-level comment is copied in server order together with its second-level
                // replies (TwoComment) into fresh objects. The floor numbers shown in
                // CommentAdapter depend on this order.
                for(int i=0;i<jsonGetPostInfo.getRest().getConentInfo().size();i++){
                    ConentInfo conentInfo = new ConentInfo();
                    conentInfo.setId(jsonGetPostInfo.getRest().getConentInfo().get(i).getId());
                    conentInfo.setUserID(jsonGetPostInfo.getRest().getConentInfo().get(i).getUserID());
                    conentInfo.setUsername(jsonGetPostInfo.getRest().getConentInfo().get(i).getUsername());
                    conentInfo.setUserImageUrl(jsonGetPostInfo.getRest().getConentInfo().get(i).getUserImageUrl());
                    conentInfo.setUserEmail(jsonGetPostInfo.getRest().getConentInfo().get(i).getUserEmail());
                    conentInfo.setTime(jsonGetPostInfo.getRest().getConentInfo().get(i).getTime());
                    conentInfo.setContent(jsonGetPostInfo.getRest().getConentInfo().get(i).getContent());
                    List<ConentInfo.TwoComment> twoComments = new ArrayList<>();
                    for(int m=0;m<jsonGetPostInfo.getRest().getConentInfo().get(i).getTwoComment().size();m++){
                        ConentInfo.TwoComment twoComment = new ConentInfo.TwoComment();
                        twoComment.setId(jsonGetPostInfo.getRest().getConentInfo().get(i).getTwoComment().get(m).getId());
                        twoComment.setUserID(jsonGetPostInfo.getRest().getConentInfo().get(i).getTwoComment().get(m).getUserID());
                        twoComment.setUsername(jsonGetPostInfo.getRest().getConentInfo().get(i).getTwoComment().get(m).getUsername());
                        twoComment.setUserImageUrl(jsonGetPostInfo.getRest().getConentInfo().get(i).getTwoComment().get(m).getUserImageUrl());
                        twoComment.setUserEmail(jsonGetPostInfo.getRest().getConentInfo().get(i).getTwoComment().get(m).getUserEmail());
                        twoComment.setTime(jsonGetPostInfo.getRest().getConentInfo().get(i).getTwoComment().get(m).getTime());
                        twoComment.setContent(jsonGetPostInfo.getRest().getConentInfo().get(i).getTwoComment().get(m).getContent());
                        twoComments.add(twoComment);

                    }
                    conentInfo.setTwoComment(twoComments);
                    contentInfos.add(conentInfo);
                }
            }
        }else{
            showToastMessage(getString(R.string.failed));
        }
        // A failed or empty load-more page is asked for again next time.
        if(loadType == 1 && (jsonGetPostInfo.getReason() != 0 || jsonGetPostInfo.getRest().getConentInfo().size() == 0)){
            pageNum--;
        }

        // Runs for success and failure alike: pulling is re-enabled, the wrapper is notified, both
        // the refresh and load-more indicators are finished because either may be running, and the
        // loading bar is hidden.
        springView.setEnable(true);
        adapter.notifyDataSetChanged();
        springView.onFinishFreshAndLoad();
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * The dialog is dismissed for every outcome. On success the post is reloaded from page 1, and
     * two events are posted so other screens can refresh. The edit box is cleared in both
     * branches.
     */
    @Subscribe
    public void onEventMainThread(JsonAddCommentResponse jsonAddCommentResponse){
        requestDialog.dismiss();
        if(jsonAddCommentResponse.getReason()== 0){
            requestPostList();

            EventBus.getDefault().post(new CommentReflashForum());
            EventBus.getDefault().post(new CommentReflashMyPost());

            showToastMessage(getString(R.string.success));
            contentEdit.setText("");

        }else{
            showToastMessage(getString(R.string.failed));
            contentEdit.setText("");

        }
    }

    /**
     * Outer adapter: one row per entry of postInfos, which in practice means the single post row
     * that hosts the image grid and the comment list.
     */
    class PostAdapter extends RecyclerView.Adapter{

        public ItemViewHolder createPostItemView(ViewGroup parent, int viewType){
            return ItemViewHolder.createViewHolder(PostListDetail.this,parent,R.layout.post_list_detail_item_s1);
        }

        public void bindPostItem(final ItemViewHolder holder,final int position){
            // No avatar is loaded when the URL is empty. Otherwise the substring
            // "UploadFilesUsers" is removed first, so "a/UploadFilesUsers/b.png" is loaded as
            // "a//b.png".
            if(!postInfos.get(position).getUserImageUrl().equals("")){
                String suffix = postInfos.get(position).getUserImageUrl();
                String prefix = suffix.replace("UploadFilesUsers", "");
                displayImage(prefix,R.id.iv_postImage, avatarOptions,holder);
            }

            holder.setText(R.id.tv_city,postInfos.get(position).getTitle());
            holder.setText(R.id.tv_userName,postInfos.get(position).getUserName());
            holder.setText(R.id.tv_tsTime,postInfos.get(position).getTime());
            holder.setText(R.id.tv_comments,postInfos.get(position).getContent());
            // The counts are concatenated with "" so setText receives text rather than a number.
            holder.setText(R.id.tv_zan,postInfos.get(position).getIsGoodNumber()+"");
            holder.setText(R.id.tv_pinlunCount,postInfos.get(position).getCommentNumber()+"");


            // The icon follows the activity-wide isLiked flag, not any field of the post data.
            if (!isLiked.equals("1")) {
                ((ImageView) holder.getView(R.id.iv_zanImage)).setImageBitmap(unlikedBitmap);
            } else {
                ((ImageView) holder.getView(R.id.iv_zanImage)).setImageBitmap(likedBitmap);
            }


            holder.getView(R.id.iv_zan).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saves this row's spinner in the activity field before sending the request,
                    // so the JosnIsGoodUser2 handler can hide it. The request carries the current
                    // user's id and the post id.
                    zanProgress = (ProgressBar)holder.getView(R.id.zan_progress);
                    zanProgress.setVisibility(View.VISIBLE);
                    CommunityApi.addGoodUserSimple(PostListDetail.this,userId,postId);

                }
            });

            // Tapping the avatar or the name opens UserDetail with the author's name, the stored
            // avatar URL (without the substring removal done above) and the author's id as a
            // string.
            holder.getView(R.id.iv_postImage).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent= new Intent(PostListDetail.this,UserDetail.class);
                    intent.putExtra("userName",postInfos.get(position).getUserName());
                    intent.putExtra("userImageUrl",postInfos.get(position).getUserImageUrl());
                    intent.putExtra("userID",postInfos.get(position).getUserID()+"");
                    startActivity(intent);
                }
            });
            holder.getView(R.id.tv_userName).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent= new Intent(PostListDetail.this,UserDetail.class);
                    intent.putExtra("userName",postInfos.get(position).getUserName());
                    intent.putExtra("userImageUrl",postInfos.get(position).getUserImageUrl());
                    intent.putExtra("userID",postInfos.get(position).getUserID()+"");
                    startActivity(intent);
                }
            });
            // The image grid and the comment list are rebuilt with new adapters on every bind. The
            // grid uses three columns over the post's comma-separated image string.
            ImageAdapter imageAdapter = new ImageAdapter(postInfos.get(position).getImagesUrls());
            CustomGridLayoutManager customGridLayoutManager = new CustomGridLayoutManager(PostListDetail.this,3);
            customGridLayoutManager.setCanScroll(false);
            holder.getRecyclerView(R.id.re_postListChild).setLayoutManager(customGridLayoutManager);
            holder.getRecyclerView(R.id.re_postListChild).setAdapter(imageAdapter);
            holder.getRecyclerView(R.id.re_postListChild).setVisibility(View.VISIBLE);

            // Receives the contentInfos object itself, not a copy, so comments appended by
            // load-more appear when this row is rebound after notifyDataSetChanged.
            CommentAdapter commentAdapter = new CommentAdapter(contentInfos);
            CustomLinearLayoutManager customLinearLayoutManager = new CustomLinearLayoutManager(PostListDetail.this);
            customLinearLayoutManager.setCanScroll(false);
            holder.getRecyclerView(R.id.item_s2_re).setLayoutManager(customLinearLayoutManager);
            holder.getRecyclerView(R.id.item_s2_re).setAdapter(commentAdapter);
            holder.getRecyclerView(R.id.item_s2_re).setVisibility(View.VISIBLE);
        }

        @Override
        public int getItemCount() {
            return postInfos.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindPostItem((ItemViewHolder) holder,position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createPostItemView(parent,viewType);
        }
    }

    /**
     * Three-column grid of the post's photos; each cell shows a thumbnail and opens the full-size
     * viewer on tap.
     */
    class ImageAdapter extends RecyclerView.Adapter{
        List<String> imageUrls= new ArrayList<>();
        public ImageAdapter(String image){
            // Splits on commas, skips empty pieces and prefixes imageBaseUrl. For example
            // "a.jpg,,b.jpg" gives two URLs ending in "a.jpg" and "b.jpg", and an empty string
            // gives an empty grid.
            if(!image.equals("")) {
                String[] split = image.split(",");
                for (int i = 0; i < split.length; i++) {
                    if (!split[i].equals("")) {
                        String suffix = imageBaseUrl + split[i];

                        imageUrls.add(suffix);
                    }
                }
            }

        }

        public ItemViewHolder createImageItemView(ViewGroup parent, int viewType){

            return ItemViewHolder.createViewHolder(PostListDetail.this,parent,R.layout.post_list_detail_item_image);
        }

        public void bindImageItem(final ItemViewHolder holder, final int position){
            ViewGroup.LayoutParams layoutParams = holder.getView(R.id.iv_postPhoto).getLayoutParams();

            // Each cell is made square, with both sides set to the width from
            // DensityUtils.getContentWidth divided by 3 to match the grid's three columns. Integer
            // division drops the remainder, so a width of 1000 gives 333 per side.
            layoutParams.height= DensityUtils.getContentWidth(PostListDetail.this,PostListDetail.this.getBaseContext(),44.0F)/3;
            layoutParams.width=DensityUtils.getContentWidth(PostListDetail.this,PostListDetail.this.getBaseContext(),44.0F)/3;
            holder.getView(R.id.iv_postPhoto).setLayoutParams(layoutParams);
            // The fixed suffix is added only to the thumbnail URL. The viewer opened on tap
            // receives the unsuffixed URLs and the tapped position.
            String postFix = "!c100x100.png";
            String imageUrl = imageUrls.get(position).toString()+postFix;
            loadImage(imageUrl, R.id.iv_postPhoto, headImageOptions, holder);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PostListDetail.this,ImageDetailShow.class);
                    // The cast holds because imageUrls is created as an ArrayList and never
                    // reassigned.
                    intent.putExtra("list",(Serializable)imageUrls);
                    intent.putExtra("position",position);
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
            bindImageItem((ItemViewHolder) holder,position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createImageItemView(parent,viewType);
        }
    }

    /** 评论列表 */
    class CommentAdapter extends RecyclerView.Adapter{
        /**
         * Refers to the activity's shared contentInfos list, which is passed in from PostAdapter.
         */
        List<ConentInfo> comments= new ArrayList<>();
        public CommentAdapter(List<ConentInfo> comments){
            this.comments=comments;
        }
        public ItemViewHolder createCommentItemView(ViewGroup parent, int viewType){

            return ItemViewHolder.createViewHolder(PostListDetail.this,parent,R.layout.post_list_detail_item_s2_item);
        }

        public void bindCommentItem(final ItemViewHolder holder, final int position){

            // A new reply adapter over this comment's second-level replies is attached on every
            // bind.
            ReplyAdapter replyAdapter = new ReplyAdapter(comments.get(position).getTwoComment());
            CustomLinearLayoutManager customLinearLayoutManager = new CustomLinearLayoutManager(PostListDetail.this);
            customLinearLayoutManager.setCanScroll(false);
            holder.getRecyclerView(R.id.rc_huiFu).setLayoutManager(customLinearLayoutManager);
            holder.getRecyclerView(R.id.rc_huiFu).setAdapter(replyAdapter);
            holder.getRecyclerView(R.id.rc_huiFu).setVisibility(View.VISIBLE);



            // Comments with an empty avatar URL show the no_head placeholder, and the others get
            // the same substring removal as the post avatar.
            if(!comments.get(position).getUserImageUrl().equals("")){
                String suffix = comments.get(position).getUserImageUrl();
                String prefix = suffix.replace("UploadFilesUsers", "");
                displayImage(prefix,R.id.iv_postImage, avatarOptions,holder);

            }else{
                holder.getImageView(R.id.iv_postImage).setImageResource(R.mipmap.no_head);

            }
            holder.setText(R.id.tv_userName,comments.get(position).getUsername());
            holder.setText(R.id.tv_tsTime,comments.get(position).getTime());
            holder.setText(R.id.tv_content,comments.get(position).getContent());
            // The floor number counts down from the list size, so the first row gets the highest
            // number. With 5 comments loaded, position 0 shows "5" and position 4 shows "1"; after
            // load-more grows the list to 15, position 0 shows "15".
            holder.setText(R.id.tv_louCen,comments.size()-position+"");
            // Opens ReplyComment with the comment's id and content, the post id, the current
            // user's id as "userID", the commenter's id as "commentUserID" and the same floor
            // number shown in the row.
            holder.getView(R.id.tv_huiFu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PostListDetail.this,ReplyComment.class);
                    intent.putExtra("commentId",comments.get(position).getId()+"");
                    intent.putExtra("postid",postId);
                    intent.putExtra("userName",comments.get(position).getUsername());
                    intent.putExtra("userImageUrl",comments.get(position).getUserImageUrl());
                    intent.putExtra("time",comments.get(position).getTime());
                    intent.putExtra("content",comments.get(position).getContent());
                    intent.putExtra("userID",userId);
                    intent.putExtra("commentUserID",comments.get(position).getUserID()+"");
                    intent.putExtra("floor",comments.size()-position+"");
                    startActivity(intent);
                }
            });
            // Tapping the commenter's avatar or name opens UserDetail for that commenter, using
            // the stored avatar URL unchanged.
            holder.getView(R.id.iv_postImage).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PostListDetail.this,UserDetail.class);
                    intent.putExtra("userName",comments.get(position).getUsername());
                    intent.putExtra("userImageUrl",comments.get(position).getUserImageUrl());
                    intent.putExtra("userID",comments.get(position).getUserID()+"");
                    startActivity(intent);
                }
            });
            holder.getView(R.id.tv_userName).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PostListDetail.this,UserDetail.class);
                    intent.putExtra("userName",comments.get(position).getUsername());
                    intent.putExtra("userImageUrl",comments.get(position).getUserImageUrl());
                    intent.putExtra("userID",comments.get(position).getUserID()+"");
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
            bindCommentItem((ItemViewHolder) holder,position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCommentItemView(parent,viewType);
        }
    }

    /**
     * Second-level replies under one comment: text only with no avatar, and the whole row opens
     * UserDetail for the replier.
     */
    class ReplyAdapter extends RecyclerView.Adapter{
        List<ConentInfo.TwoComment> replies = new ArrayList<>();
        public ReplyAdapter(List<ConentInfo.TwoComment> replies){
            this.replies=replies;
        }
        public ItemViewHolder createReplyItemView(ViewGroup parent, int viewType){

            return ItemViewHolder.createViewHolder(PostListDetail.this,parent,R.layout.post_list_detail_item_s2_item_huifu);
        }

        public void bindReplyItem(final ItemViewHolder holder, final int position){

            holder.setText(R.id.tv_userName,replies.get(position).getUsername());
            holder.setText(R.id.tv_time,replies.get(position).getTime());
            holder.setText(R.id.tv_content,replies.get(position).getContent());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PostListDetail.this,UserDetail.class);
                    intent.putExtra("userName",replies.get(position).getUsername());
                    intent.putExtra("userImageUrl",replies.get(position).getUserImageUrl());
                    intent.putExtra("userID",replies.get(position).getUserID()+"");
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return replies.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindReplyItem((ItemViewHolder) holder,position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createReplyItemView(parent,viewType);
        }
    }

}
