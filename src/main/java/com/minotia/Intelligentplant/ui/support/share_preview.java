/*
 * Previews a post and publishes it in one or two steps through a single ApiClient, whose one
 * callback dispatches on the "type" of each reply. Tapping the title bar menu shows the loading
 * dialog, then either publishes at once with no image or uploads the bitmap first. An
 * "uploadimage" reply passes its "rest" value into publish, and an "AddAiticle" reply ends the
 * flow. Any reply whose message is not "OK" cancels the dialog and shows that message as a toast,
 * leaving the screen open for another try.
 */
package com.minotia.Intelligentplant.ui.support;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.ble.ApiClient;
import com.minotia.Intelligentplant.community.bean.SimpleResponse.ShareArticleSuccess;
import com.minotia.Intelligentplant.community.set.cache.LoginDbHelper;
import com.minotia.Intelligentplant.utils.BitmapLoader;
import com.minotia.Intelligentplant.utils.DialogUtils;
import com.minotia.Intelligentplant.widget.TitleView;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

/**
 * Written for the missing preview that share opens: shows the title, text and picture share hands
 * over (extras title, content, imgpath). The title bar's menu publishes them as an article of the
 * stored user, the picture going up first, then closes share and this preview.
 */
public class share_preview extends Activity {
    private String title;
    private String content;
    /**
     * Null when no imgpath was given or the file did not decode; the menu handler takes the
     * no-image path on null.
     */
    private Bitmap bitmap;
    private ApiClient apiClient;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support_share_preview);
        title = getIntent().getStringExtra("title");
        content = getIntent().getStringExtra("content");
        String imgpath = getIntent().getStringExtra("imgpath");
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        ((TextView) findViewById(R.id.tv_content)).setText(content);
        // A null or empty path skips decoding, so bitmap stays null.
        if (!TextUtils.isEmpty(imgpath)) {
            // The constructor stores the screen size in BitmapLoader's static fields. Without any
            // earlier construction, loadBitmap would keep a sample size of 1 and decode at full
            // size.
            new BitmapLoader(this);
            bitmap = BitmapLoader.loadBitmap(imgpath);
            ((ImageView) findViewById(R.id.iv_image)).setImageBitmap(bitmap);
        }
        // Built once and reused: it is shown on each menu tap and cancelled on failure or on the
        // final reply.
        loadingDialog = DialogUtils.createLoadingDialog(this, "");
        apiClient = new ApiClient(this);
        apiClient.setCallback(new ApiClient.DeviceCallback() {
            @Override
            public void onResult(Bundle data) {
                String message = data.getString("message");
                String type = data.getString("type");
                // Checked before type, so a failed upload never reaches publish.
                if (!message.equals("OK")) {
                    loadingDialog.cancel();
                    DialogUtils.showMessage(share_preview.this, message);
                } else if (type.equals("uploadimage")) {
                    // The upload reply's "rest" value becomes the article's image field.
                    publish(data.getString("rest"));
                } else if (type.equals("AddAiticle")) {
                    loadingDialog.cancel();
                    EventBus.getDefault().post(new ShareArticleSuccess());
                    // Also closes the composing screen if it is still alive, then this preview, so
                    // the user returns past both.
                    if (share.instance != null) {
                        share.instance.finish();
                    }
                    finish();
                }
            }
        });
        // The title view's id comes from the uCrop library's R class, not from the app's own.
        TitleView titleView = (TitleView) findViewById(com.yalantis.ucrop.R.id.title);
        titleView.setMenuImage(R.drawable.arrow_right_circle_orange);
        titleView.setMenuClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.show();
                // With no picture, the upload step is skipped and the image field is sent as "".
                if (bitmap == null) {
                    publish("");
                } else {
                    apiClient.uploadImages(bitmap, null, null, null);
                }
            }
        });
    }

    private void publish(String imageUrls) {
        // Precondition: at least one stored user, since entry 0 is read for the author's id,
        // nickname and photo.
        Map<String, String> user = LoginDbHelper.loadUsers(this).get(0);
        apiClient.addArticle(title, content, imageUrls, user.get("UserID"), user.get("NickName"),
                user.get("Photo"));
    }
}
