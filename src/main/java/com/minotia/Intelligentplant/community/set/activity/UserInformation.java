/*
 * Shows the signed-in user's nickname, email and avatar, read from the first record LoginDbHelper
 * returns, and lets the user change them. The nickname, password and email rows each start another
 * activity, while the avatar row opens a single-image picker whose result comes back through
 * onActivityResult under request code 188. A compressed pick is shown at once and handed to
 * MySetHttpUtil.reg together with the stored email and API key. The activity registers with
 * EventBus in onCreate. An UpLoadPhoto event ends the upload and, on success, saves the returned
 * profile, and a ChangeUserNickNameSuccess event reruns initViews so the screen rereads the stored
 * record.
 */
package com.minotia.Intelligentplant.community.set.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.circleimageview.CircleImageView;
import com.minotia.Intelligentplant.community.config.ImageLoaderConfig;
import com.minotia.Intelligentplant.community.set.JsonBean.UpLoadPhoto;
import com.minotia.Intelligentplant.community.set.bean.Response.ChangeUserNickNameSuccess;
import com.minotia.Intelligentplant.community.set.bean.Response.UpdatePhotoResponse;
import com.minotia.Intelligentplant.community.set.cache.LoginDbHelper;
import com.minotia.Intelligentplant.community.set.http.MySetHttpUtil;
import com.minotia.Intelligentplant.community.view.MyAcitonBar;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UserInformation extends BaseActivity implements View.OnClickListener {
    /**
     * Rows of the stored user as column-name to value maps; every read uses entry 0, so at least
     * one stored user must exist or get(0) throws IndexOutOfBoundsException.
     */
    List<Map<String,String>> userInfoList=new ArrayList<>();
    private MyAcitonBar actionBar;
    private LinearLayout nickNameLayout,emailLayout;
    private TextView nickNameText,emailText;
    private LinearLayout changePasswordLayout;
    private LinearLayout changeImageLayout;
    private CircleImageView headImage;
    private DisplayImageOptions avatarOptions = ImageLoaderConfig.getCircleOptions(100);
    private DisplayImageOptions imageOptions = ImageLoaderConfig.getDefaultOptions();
    private ImageLoader imageLoader=ImageLoader.getInstance();
    private String photoUrl;
    ProgressBar progressBar;
    /**
     * Binds the views and fills them from storage; it can run more than once (see the
     * ChangeUserNickNameSuccess handler), and each run reloads the record and resets the texts,
     * listeners and avatar URL.
     */
    private void initViews(){
        actionBar= (MyAcitonBar) findViewById(R.id.lin_myActionBar);
        actionBar.setTitle(getResources().getString(R.string.Information));
        // Must come before the setText and setImageURL calls below, which read userInfoList and
        // photoUrl as filled here.
        loadUserInfo();
        progressBar= (ProgressBar) findViewById(R.id.progress);
        headImage= (CircleImageView) findViewById(R.id.iv_head);
        nickNameLayout= (LinearLayout) findViewById(R.id.lin_setNickName);
        emailLayout= (LinearLayout) findViewById(R.id.lin_email);
        emailLayout.setOnClickListener(this);
        nickNameLayout.setOnClickListener(this);
        nickNameText= (TextView) findViewById(R.id.tv_nickName);
        nickNameText.setText(userInfoList.get(0).get("NickName"));
        emailText= (TextView) findViewById(R.id.tv_email);
        emailText.setText(userInfoList.get(0).get("Email"));
        changeImageLayout= (LinearLayout) findViewById(R.id.lin_changeImage);
        changeImageLayout.setOnClickListener(this);
        changePasswordLayout= (LinearLayout) findViewById(R.id.lin_changePassword);
        changePasswordLayout.setOnClickListener(this);
       headImage.setImageURL(photoUrl);
    }

    private void loadUserInfo(){
       userInfoList=LoginDbHelper.loadUsers(this);
        photoUrl=userInfoList.get(0).get("Photo");
    }

   /**
    * Holds the last picker result; passing it back through selectionMedia makes the picker open
    * with that image already chosen, and onActivityResult overwrites it with each new result.
    */
   private List<LocalMedia>selectedMedia=new ArrayList<>();
    /**
     * Opens the gallery for exactly one image, cropped to a square (1:1) and compressed, and asks
     * for the result under request code 188, which onActivityResult matches.
     */
    private void openPictureSelector(){
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)// 最大图片选择数量 int
                .minSelectNum(1)// 最小选择数量 int
                .imageSpanCount(4)// 每行显示个数 int
                .selectionMode(1)// 多选 or 单选 PictureConfig.MULTIPLE or PictureConfig.SINGLE
                .previewImage(true)// 是否可预览图片 true or false
                .compressGrade(1)// luban压缩档次，默认3档 Luban.THIRD_GEAR、Luban.FIRST_GEAR、Luban.CUSTOM_GEAR
                .isCamera(true)// 是否显示拍照按钮  true or false
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .sizeMultiplier(0.5f)// glide 加载图片大小 0~1之间 如设置 .glideOverride()无效
                .setOutputCameraPath("/CustomPath")// 自定义拍照保存路径,可不填
                .enableCrop(true)// 是否裁剪 true or false
                .compress(true)// 是否压缩 true or false
                .compressMode(2)//系统自带 or 鲁班压缩 PictureConfig.SYSTEM_COMPRESS_MODE or LUBAN_COMPRESS_MODE
                .glideOverride(160, 160)// int glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .withAspectRatio(1,1)// int 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .hideBottomControls(false)// 是否显示uCrop工具栏，默认不显示 true or false
                .freeStyleCropEnabled(false)// 裁剪框是否可拖拽 true or false
                .circleDimmedLayer(false)// 是否圆形裁剪 true or false
                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false   true or false
                .showCropGrid(true)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false    true or false
                .openClickSound(true)// 是否开启点击声音 true or false
                .selectionMedia(selectedMedia)// 是否传入已选图片 List<LocalMedia> list
                .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中) true or false
                .cropCompressQuality(90)// 裁剪压缩质量 默认90 int
                .compressMaxKB(200)//压缩最大值kb compressGrade()为Luban.CUSTOM_GEAR有效 int
                .compressWH(200, 200) // 压缩宽高比 compressGrade()为Luban.CUSTOM_GEAR有效 int
                .cropWH(200, 200)// 裁剪宽高比，设置如果大于图片本身宽高则无效 int
                .rotateEnabled(true) // 裁剪是否可旋转图片 true or false
                .scaleEnabled(true)// 裁剪是否可放大缩小图片 true or false
                .forResult(188);//结果回调onActivityResult code
    }
    Bitmap headBitmap=null;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    // Any result other than RESULT_OK, such as a cancelled pick, is ignored, leaving the avatar
    // and selectedMedia unchanged.
    if(resultCode==RESULT_OK){
        switch (requestCode){
            case 188:
                // 图片选择结果回调
                selectedMedia = PictureSelector.obtainMultipleResult(data);

                // Only a compressed result reaches the upload branch. For example, isCut true and
                // isCompressed true fails the first test and the second, so the else runs; isCut
                // false and isCompressed false matches the second test and nothing is uploaded.
                if(selectedMedia.get(0).isCut()&&!selectedMedia.get(0).isCompressed()){
                    String path2 = selectedMedia.get(0).getCutPath();
                }else if(!selectedMedia.get(0).isCompressed()&&(!selectedMedia.get(0).isCut()||!selectedMedia.get(0).isCompressed())){
                    String path = selectedMedia.get(0).getPath();
                }else {
                   String path = selectedMedia.get(0).getCompressPath();
                    // The compressed file is decoded into a Bitmap, shown locally right away, then
                    // sent with the stored email and API_KEY; the progress bar stays visible until
                    // the UpLoadPhoto event hides it.
                    Bitmap bitmap = BitmapFactory.decodeFile(path,new BitmapFactory.Options());//path是图片路径
                   headImage.setImageBitmap(bitmap);
                      MySetHttpUtil.reg(this,userInfoList.get(0).get("Email"),bitmap,userInfoList.get(0).get("API_KEY"));
                    progressBar.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.lin_setNickName:
                Intent intent=new Intent(UserInformation.this, ChangeUserNickName.class);
                startActivity(intent);
                break;
            case R.id.lin_changePassword:
                Intent intent2=new Intent(this, UpdateUserPassword.class);
                this.startActivity(intent2);
                break;
            case R.id.lin_changeImage:
                 openPictureSelector();
                break;
            case R.id.lin_email:
                Intent intent1=new Intent(UserInformation.this,ChangeUserEmail.class);
                this.startActivity(intent1);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       // Needed for the two @Subscribe handlers below to receive UpLoadPhoto and
       // ChangeUserNickNameSuccess events.
       EventBus.getDefault().register(this);
        setContentView(R.layout.userinformation);
        initViews();
    }
    /**
     * Hides the progress bar first, then treats result code 0 as success and any other code as
     * failure. On success the stored user is rewritten with its existing UserID, made a String by
     * the empty-string concatenation, plus the nickname, phone, photo, email and key from the
     * response. An UpdatePhotoResponse is then posted so other subscribers can refresh the avatar.
     */
    @Subscribe
    public void onEventMainThread(UpLoadPhoto status) {
        progressBar.setVisibility(View.GONE);
        if (status.getResultCode()==0){
            this.showToastMessage(this.getString(R.string.success));
            LoginDbHelper.saveUser(this,
                    ""+userInfoList.get(0).get("UserID"),
                    status.getNickName(), status.getPhone(),
                    status.getPhoto(), status.getEmail(),
                    status.getAPI_KEY());
            EventBus.getDefault().post(new UpdatePhotoResponse());
            logDebug("========上传后返回头像"+status.getPhoto());
        }else {
            this.showToastMessage(this.getString(R.string.failed));
        }
    }
    /**
     * Reruns initViews so the nickname text is reread from storage after another screen reports a
     * nickname change.
     */
    @Subscribe
    public void onEventMainThread(ChangeUserNickNameSuccess status) {
       initViews();
    }
    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
