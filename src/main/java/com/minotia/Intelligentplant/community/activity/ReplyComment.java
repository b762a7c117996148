/*
 * Shows one forum comment with its second-level replies and lets the signed-in user post a new
 * reply to it. The comment itself comes from the launching intent's extras. The replies are
 * fetched page by page through CommunityApi and arrive later as EventBus events, handled by the
 * two onEventMainThread methods. Those handlers fill the shared comments list, which the single
 * header row hands to a nested ReplyAdapter, so every data change is shown by notifying the outer
 * wrapper adapter. The pageIndex field tells the list handler whether a response belongs to a
 * fresh load (0) or a load-more (1).
 */
package com.minotia.Intelligentplant.community.activity;

import android.app.Dialog;
import android.content.Intent;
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
import com.minotia.Intelligentplant.community.bean.Comments2;
import com.minotia.Intelligentplant.community.bean.SimpleResponse.Comment2ReflashForum;
import com.minotia.Intelligentplant.community.bean.SimpleResponse.ReplyCommentResponse;
import com.minotia.Intelligentplant.community.config.ImageLoaderConfig;
import com.minotia.Intelligentplant.community.jsonbean.JsonAddComment2Response;
import com.minotia.Intelligentplant.community.jsonbean.JsonGetComment2;
import com.minotia.Intelligentplant.community.set.cache.LoginDbHelper;
import com.minotia.Intelligentplant.community.util.DateTimeUtil;
import com.minotia.Intelligentplant.community.util.DialogUtil;
import com.minotia.Intelligentplant.community.view.CustomLinearLayoutManager;
import com.minotia.Intelligentplant.community.view.ItemViewHolder;
import com.minotia.Intelligentplant.community.view.MyAcitonBar;
import com.minotia.Intelligentplant.community.view.WrapperAdapter;
import com.liaoinstan.springview.widget.SpringView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

// 回复评论
public class ReplyComment extends BaseActivity implements View.OnClickListener{

    private MyAcitonBar actionBar;
    private EditText messageEdit;
    private Button validationButton;
    private RecyclerView recyclerView;
    private SpringView springView;
    ReplyComment.HeaderAdapter headerAdapter;
    WrapperAdapter wrapperAdapter;

    private DisplayImageOptions defaultOptions = ImageLoaderConfig.getDefaultOptions();
    private DisplayImageOptions imageOptions = ImageLoaderConfig.getCircleOptions(100);
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Shown only while a new reply is being posted, from the click until JsonAddComment2Response
     * arrives.
     */
    private Dialog loadingDialog;

    private ProgressBar progressBar;

    /**
     * Id of the comment being answered; it selects which replies are fetched and becomes the
     * parent of a posted reply.
     */
    private String commentId = "";

    private String postId = "";
    private String userName = "";
    private String userImageUrl = "";
    /**
     * userId is sent as the replier's id in addCommentV2, while commentUserId is the author of the
     * shown comment and is what the header's profile links open.
     */
    private String userId = "";
    private String commentUserId = "";
    private String replyText = "";
    private String time = "";
    private String floor = "";
    private String content = "";

    /**
     * The same list object is handed to every ReplyAdapter, so clearing or adding here changes
     * what the nested list shows after the next notify.
     */
    private List<Comments2> comments = new ArrayList<>();

    /**
     * pageIndex is a mode flag (0 replaces the list, 1 appends to it), page is the 1-based page
     * number sent to the server, and pageSize is the number of replies asked for per page.
     */
    private int pageIndex = 0;
    private int page = 1;
    private int pageSize = 10;

    //是否初始化过 上/下拉刷新
    private boolean initialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration has to come before refreshComments, because the reply list arrives only as
        // an event.
        EventBus.getDefault().register(this);
        setContentView(R.layout.reply_comment);
        loadingDialog = DialogUtil.createWaitingDialog(this,
                getString(R.string.request_service));

        //解析Bundle
        Bundle bundle = this.getIntent().getExtras();

        // The launching intent must carry extras, since getExtras returns null when there are none
        // and this line would then throw.
        postId = bundle.getString("postid");
        commentId = bundle.getString("commentId");
        userName = bundle.getString("userName");
        userImageUrl = bundle.getString("userImageUrl");
        userId = bundle.getString("userID");
        commentUserId = bundle.getString("commentUserID");
        time = bundle.getString("time");
        content = bundle.getString("content");
        floor = bundle.getString("floor");


        // initViews must run first, because the list handler uses springView, wrapperAdapter and
        // progressBar.
        initViews();
        refreshComments();
    }

    private void initViews() {
        actionBar = (MyAcitonBar) findViewById(R.id.lin_myActionBar);
        actionBar.setTitle(getResources().getString(R.string.Reply));

        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        validationButton = (Button) findViewById(R.id.btn_validation);
        validationButton.setOnClickListener(this);
        messageEdit = (EditText) findViewById(R.id.msg_et);

        recyclerView = (RecyclerView) findViewById(R.id.re_postList);

        // The header adapter always has exactly one row, and the outer RecyclerView sees it only
        // through WrapperAdapter, so refreshes go through wrapperAdapter.
        headerAdapter = new HeaderAdapter();
        wrapperAdapter = new WrapperAdapter(headerAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(wrapperAdapter);

        springView = (SpringView) findViewById(R.id.springview);
        springView.setType(SpringView.Type.FOLLOW);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                refreshComments();
            }

            // Switches to append mode and asks for the next page. If that page comes back empty or
            // fails, the handler rolls page back: after page 1, a load-more asks for page 2, an
            // empty answer sets page to 1 again, and the next load-more asks for page 2 once more.
            @Override
            public void onLoadmore() {
                pageIndex = 1;
                page += 1;
                CommunityApi.getCommentOfTwo(ReplyComment.this, postId, commentId, page, pageSize);
            }
        });
        springView.setHeader(new com.liaoinstan.springview.a.d(this));
        springView.setFooter(new com.liaoinstan.springview.a.c_2(this));
        // Pulling stays off until the first reply page has been handled; the list handler turns it
        // on.
        springView.setEnable(false);
    }

    //刷新/加载Comments2列表数据
    private void refreshComments() {
        // Resets to page 1 in replace mode, so both pull-to-refresh and a successful post rebuild
        // the list from the start.
        pageIndex = 0;
        page = 1;
        if (!initialized) {
            initialized = true;
        }
        CommunityApi.getCommentOfTwo(this, postId, commentId, page, pageSize);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_validation:
                // The text is trimmed first, so input made only of spaces counts as empty and is
                // refused.
                replyText = messageEdit.getText().toString().trim();
                if (TextUtils.isEmpty(replyText)) {
                    showToastMessage(getString(R.string.content_cannot_be_empty));
                    return;
                }
                // The button stays unclickable until the post result event arrives; both branches
                // of that handler make it clickable again.
                validationButton.setClickable(false);
                loadingDialog.show();
                try {
                    // The current date-time string is converted to a timestamp and parsed into an
                    // int. If the conversion throws ParseException, the stack trace is printed and
                    // no request is sent.
                    int timeStamp = Integer.valueOf(DateTimeUtil.dateTimeToTimestamp(DateTimeUtil.getCurrentDateTime()));
                    // The reply goes out under the name and avatar of the user replying.
                    Map<String, String> user = LoginDbHelper.loadUsers(this).get(0);
                    // get(0) needs at least one stored login row and throws on an empty list.
                    CommunityApi.addCommentV2(this, postId, user.get("NickName"), userId, user.get("Photo"), commentId, replyText, timeStamp);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
        }
    }


    @Subscribe
    public void onEventMainThread(JsonAddComment2Response event) {
        loadingDialog.dismiss();
        if (event.getReason() == 0) {
            //重新刷新comments列表
            refreshComments();
            EventBus.getDefault().post(new ReplyCommentResponse());
            EventBus.getDefault().post(new Comment2ReflashForum());
            validationButton.setClickable(true);
            showToastMessage(getString(R.string.success));
            messageEdit.setText("");
        } else {
            validationButton.setClickable(true);
            showToastMessage(getString(R.string.failed));
            messageEdit.setText("");
        }
    }

    /**
     * Supplies the single header row, which shows the original comment and holds the nested list
     * of its replies.
     */
    class HeaderAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHeaderView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHeaderView((ItemViewHolder) holder, position);
        }


        @Override
        public int getItemCount() {
            return 1;
        }

        public ItemViewHolder createHeaderView(ViewGroup parent, int viewType) {
            return ItemViewHolder.createViewHolder(ReplyComment.this, parent, R.layout.reply_comment_item);
        }

        public void bindHeaderView(ItemViewHolder holder, int position) {

            // An empty URL falls back to the default head image instead of calling the image
            // loader.
            if (!userImageUrl.equals("")) {
                // The "UploadFilesUsers" part is removed from the stored URL before it is loaded.
                String url = userImageUrl.replace("UploadFilesUsers", "");
                loadImage(url, R.id.iv_postImage, imageOptions, holder);
            } else {
                ImageView image = holder.getImageView(R.id.iv_postImage);
                image.setImageResource(R.mipmap.no_head);
            }
            holder.setText(R.id.tv_userName, userName);
            holder.setText(R.id.tv_tsTime, time);
            holder.setText(R.id.tv_content, content);

            // Both the avatar and the name open the profile of the comment's author,
            // commentUserId, and not that of the current user.
            holder.getView(R.id.iv_postImage).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ReplyComment.this, UserDetail.class);
                    intent.putExtra("userName", userName);
                    intent.putExtra("userImageUrl", userImageUrl);
                    intent.putExtra("userID", commentUserId);
                    startActivity(intent);
                }
            });

            holder.getView(R.id.tv_userName).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ReplyComment.this, UserDetail.class);
                    intent.putExtra("userName", userName);
                    intent.putExtra("userImageUrl", userImageUrl);
                    intent.putExtra("userID", commentUserId);
                    startActivity(intent);
                }
            });

            // A new nested adapter is built on every bind of the header, so a notifyDataSetChanged
            // on the wrapper is enough to show the current replies.
            ReplyAdapter replyAdapter = new ReplyAdapter(comments);

            CustomLinearLayoutManager linearLayoutManager = new CustomLinearLayoutManager(ReplyComment.this);
            linearLayoutManager.setCanScroll(false);
            holder.getRecyclerView(R.id.rc_huiFu).setLayoutManager(linearLayoutManager);
            holder.getRecyclerView(R.id.rc_huiFu).setAdapter(replyAdapter);
            holder.getRecyclerView(R.id.rc_huiFu).setVisibility(View.VISIBLE);

        }
    }

    /**
     * Lists the replies, one row per entry of the list it was given.
     */
    class ReplyAdapter extends RecyclerView.Adapter {

        List<Comments2> comments = new ArrayList<>();

        /**
         * The reference is kept and not copied, so getItemCount follows the activity's list as it
         * grows or is cleared.
         */
        public ReplyAdapter(List<Comments2> comments) {
            this.comments = comments;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemView((ItemViewHolder) holder, position);
        }


        @Override
        public int getItemCount() {
            return comments.size();
        }

        public ItemViewHolder createItemView(ViewGroup parent, int viewType) {
            return ItemViewHolder.createViewHolder(ReplyComment.this, parent, R.layout.reply_comment_hufu);
        }

        public void bindItemView(final ItemViewHolder holder, final int position) {
            holder.setText(R.id.tv_userName, comments.get(position).getUsername());
            holder.setText(R.id.tv_time, comments.get(position).getTime());
            holder.setText(R.id.tv_content, comments.get(position).getContent());

            // Tapping a reply row opens that replier's profile. The numeric user id is turned into
            // a String with + "" because UserDetail reads it with getString.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ReplyComment.this, UserDetail.class);
                    intent.putExtra("userName", comments.get(position).getUsername());
                    intent.putExtra("userImageUrl", comments.get(position).getUserImageUrl());
                    intent.putExtra("userID", comments.get(position).getUserID() + "");
                    startActivity(intent);
                }
            });

        }
    }

    /**
     * Handles a page of replies, where a reason of 0 means success. In replace mode the list is
     * cleared before the result is checked, so a failed refresh leaves the list empty.
     */
    @Subscribe
    public void onEventMainThread(JsonGetComment2 event) {
        if (pageIndex == 0) {
            comments.clear();
        }

        if (event.getReason() == 0) {
            // An empty page adds nothing; an empty load-more page is asked for again next time.
            if (event.getRest().size() > 0) {
                for (int i = 0; i < event.getRest().size(); i++) {
                    Comments2 comment = new Comments2();

                    comment.setId(event.getRest().get(i).getId());
                    comment.setUserID(event.getRest().get(i).getUserID());
                    comment.setUsername(event.getRest().get(i).getUsername());
                    comment.setUserImageUrl(event.getRest().get(i).getUserImageUrl());
                    comment.setUserEmail(event.getRest().get(i).getUserEmail());
                    comment.setTime(event.getRest().get(i).getTime());
                    comment.setOncommentID(event.getRest().get(i).getOncommentID());
                    comment.setContent(event.getRest().get(i).getContent());

                    comments.add(comment);
                }
            } else if (pageIndex == 1) {
                page -= 1;
            }
        } else {
            // A failed load-more gives back the page number it used, just as an empty one does.
            if (pageIndex == 1) {
                page -= 1;
            }
            showToastMessage(getString(R.string.failed));
        }

        // Runs after every response, whatever its outcome: pulling is enabled, the header is
        // rebound, any running pull animation is finished and the first-load spinner is hidden.
        springView.setEnable(true);
        wrapperAdapter.notifyDataSetChanged();
        springView.onFinishFreshAndLoad();
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Looks up the ImageView inside the given holder and hands the URL to the shared ImageLoader
     * with the chosen display options.
     */
    private void loadImage(String url, int imageId, DisplayImageOptions options, ItemViewHolder holder) {
        ImageView imageView = holder.getImageView(imageId);
        //加载图片
        imageLoader.displayImage(url, imageView, options);
    }
}
