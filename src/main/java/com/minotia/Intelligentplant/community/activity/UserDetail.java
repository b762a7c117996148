/*
 * Shows a user's profile. The name and avatar come from the launching intent, and the avatar is
 * also blurred into a background image. The post, comment, share and message counts are asked for
 * from the server in initViews and arrive as a JsonDetailEventCount event. The screen is drawn
 * under a translucent status bar, and its own bar view is pushed down by the status bar height
 * each time window focus changes.
 */
package com.minotia.Intelligentplant.community.activity;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.bean.SimpleResponse.JsonDetailEventCount;
import com.minotia.Intelligentplant.community.circleimageview.CircleImageView;
import com.minotia.Intelligentplant.community.config.ImageLoaderConfig;
import com.minotia.Intelligentplant.community.set.http.MySetHttpUtil;
import com.minotia.Intelligentplant.community.util.BitmapBlur;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

// 用户发布信息内容
public class UserDetail extends BaseActivity implements View.OnClickListener{

    private DisplayImageOptions roundImageOptions = ImageLoaderConfig.getCircleOptions(100);

    private ImageLoader imageLoader = ImageLoader.getInstance();

    private LinearLayout statusBar;
    private ImageView backButton;
    private ImageView backgroundImage;
    private CircleImageView userImage;
    private TextView userNameText;
    private TextView postCountText;
    private TextView commentCountText;
    private TextView shareCountText;
    private TextView messageCountText;

    private String userName = "";
    private String userImageUrl = "";
    private String userId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before initViews matters because initViews sends the count request whose
        // answer comes back only as an event.
        EventBus.getDefault().register(this);
        setContentView(R.layout.user_detail);
        readIntentExtras();
        initViews();
    }

    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        // These keys match the extras that ReplyComment puts on its intents, and userID must be a
        // String.
        userName = bundle.getString("userName");
        userImageUrl = bundle.getString("userImageUrl");
        userId = bundle.getString("userID");
    }

    private void initViews() {
        statusBar = (LinearLayout) findViewById(R.id.lin_statusBar);
        backButton = (ImageView) findViewById(R.id.title_back);
        backButton.setOnClickListener(this);

        backgroundImage = (ImageView) findViewById(R.id.iv_background);
        userImage = (CircleImageView) findViewById(R.id.iv_userImage);
        userNameText = (TextView) findViewById(R.id.tv_userName);
        postCountText = (TextView) findViewById(R.id.tv_postCount);
        commentCountText = (TextView) findViewById(R.id.tv_pinlunCount);
        shareCountText = (TextView) findViewById(R.id.tv_shareCount);
        messageCountText = (TextView) findViewById(R.id.tv_bugCount);

        // The "UploadFilesUsers" part is removed from the URL, as in ReplyComment, and the
        // variable is final so the background Runnable can use it.
        final String imageUrl = userImageUrl.replace("UploadFilesUsers", "");

        new Thread(new Runnable() {
            @Override
            public void run() {
                // loadImageSync blocks until the image is loaded, so it runs on its own thread,
                // and the views are touched only inside runOnUiThread.
                final Bitmap bit =  imageLoader.loadImageSync(imageUrl);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // When loading fails the bitmap is null, and both the avatar and the
                        // background keep whatever the layout gave them.
                        if (bit != null) {
                            userImage.setImageBitmap(bit);
                            // A blurred copy of the avatar fills the header background.
                            Bitmap blurred = BitmapBlur.blur(bit, 5, 5);
                            backgroundImage.setImageBitmap(blurred);
                        }
                    }
                });
            }
        }).start();


        userNameText.setText(userName);

        logDebug("===================UserId" + userId);
        // The counts arrive later in onEventMainThread.
        MySetHttpUtil.getUserDetailEventCount(this, userId);
    }

    //获取状态栏高度
    private int getStatusBarHeight(){
        // The top of the window's visible display frame is used as the status bar height.
        View v = getWindow().getDecorView();
        Rect rect = new Rect();
        v.getWindowVisibleDisplayFrame(rect);
        return  rect.top;
    }

    @Override
    protected boolean isStatusBarTranslucent() {
        // Makes the layout extend under the status bar, which is why the margin below is needed.
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // This runs on each focus change, gaining or losing, and sets the same top margin again
        // each time. The cast requires the bar view's parent to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
        layoutParams.setMargins(0, getStatusBarHeight(), 0, 0);
        statusBar.setLayoutParams(layoutParams);
        logDebug("=====状态栏高度:" + getStatusBarHeight());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
        }
    }

    @Subscribe
    public void onEventMainThread(JsonDetailEventCount event) {
        logDebug("===================");
        // A reason of 0 means the counts were returned; any other value only shows a toast.
        if (event.getReason() == 0) {
            postCountText.setText(event.getRest().getPostSum());
            commentCountText.setText(event.getRest().getCommentSum());
            shareCountText.setText(event.getRest().getAiticleSum());
            messageCountText.setText(event.getRest().getMessageSum());
        } else {
            showToastMessage("Failed");
        }
    }
}
