/*
 * Lets the user loaded from LoginDbHelper compose a question post with a title, body, type, city
 * and up to nine pictures, then submit it. With no pictures, submitting calls CommunityApi.addPost
 * at once. With pictures, each one is uploaded first. The UploadResult events that come back
 * through EventBus are counted until all have returned, and only then is addPost sent with the
 * collected image ids. The add-post outcome arrives as a JsonAddPostResponse event, which closes
 * the waiting dialog and clears the form on success. selectedMedia is shared by the picture
 * picker, the thumbnail grid and the upload step.
 */
package com.minotia.Intelligentplant.community.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.minotia.Intelligentplant.community.api.CommunityApi;
import com.minotia.Intelligentplant.community.api.CommunityApi.UploadResult;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.bean.SimpleResponse.AddPostSuccess;
import com.minotia.Intelligentplant.community.config.ImageLoaderConfig;
import com.minotia.Intelligentplant.community.jsonbean.JsonAddPostResponse;
import com.minotia.Intelligentplant.community.set.cache.LoginDbHelper;
import com.minotia.Intelligentplant.community.util.DateTimeUtil;
import com.minotia.Intelligentplant.community.util.DialogUtil;
import com.minotia.Intelligentplant.community.view.CustomGridLayoutManager;
import com.minotia.Intelligentplant.community.view.ItemViewHolder;
import com.minotia.Intelligentplant.community.view.MyAcitonBar;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 编辑新问答
 */
public class AddQuestion extends BaseActivity implements View.OnClickListener{
    public final int firstCode = 1;
    public final int secondCode = 2;
    /**
     * Rows returned by LoginDbHelper.loadUsers; only the first row is read, for the user id,
     * nickname and photo.
     */
    private List<Map<String, String>> userInfo = new ArrayList<>();
    private EditText contentEdit, titleEdit;
    private TextView userNameView, locationView;
    private ImageView postImage;
    private LinearLayout changeLocationLayout;
    private Spinner typeSpinner;
    private ProgressBar progressBar;
    /**
     * Form state used on submit. content is the trimmed body, imageIds collects the ids of
     * uploaded pictures, and questionType holds the spinner choice as a digit string, staying "1"
     * until the spinner reports a selection.
     */
    private String content = "", photoUrl = "", userId = "", nickName = "", title = "", questionType = "1", imageIds = "";
    private MyAcitonBar actionBar;
    /**
     * Avatar display options from ImageLoaderConfig with a circle setting of 100.
     */
    private DisplayImageOptions imageOptions = ImageLoaderConfig.getCircleOptions(100);
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ArrayAdapter<String> typeAdapter;
    /**
     * City shown in locationView and sent with the post; filled from preferences and replaced
     * through the location dialog.
     */
    private String city = "";
    private EditText locationEdit;
    private Dialog loadingDialog;
    /**
     * Labels of the type spinner; TypeSpinnerListener turns the selected index into questionType.
     */
    private static final String[] bloodTypes = {"A型", "B型", "C型", "D型", "其他"};

    /**
     * 已选择的图片，选择完成后由 PictureSelector 的结果替换
     */
    private List<LocalMedia> selectedMedia = new ArrayList<>();
    /**
     * Upper bound shared by the picker's maxSelectNum and the grid, which drops its add cell once
     * this many pictures are chosen.
     */
    private int maxImages = 9;
    private RecyclerView imageList;
    /**
     * Grid adapter over selectedMedia; it has to be notified after every change to that list.
     */
    AddQuestion.ImageGridAdapter imageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any request can be sent, so the UploadResult and JsonAddPostResponse
        // handlers below receive their events.
        EventBus.getDefault().register(this);
        setContentView(R.layout.add_question);
        // initViews must run first, because loadUserInfo writes into userNameView, locationView
        // and postImage.
        initViews();
        loadUserInfo();
    }

    private void loadImage(String imageUrl, DisplayImageOptions imageOptions, ImageView imageView){
        imageLoader.displayImage(imageUrl, imageView, imageOptions);
    }

    /**
     * Binds the views and wires the submit icon, the picture grid, the type spinner and the
     * location row, then creates the waiting dialog.
     */
    private void initViews(){
        //初始化自定义标题栏
        actionBar = (MyAcitonBar) findViewById(R.id.lin_myActionBar);
        actionBar.setTitle(getString(R.string.new_compose));
        actionBar.setIv1Visibility(true);
        actionBar.setIv1Resurce(R.mipmap.iv_yes_white);
        //动态设置按钮点击监听器
        actionBar.setIv1ClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitQuestion();
            }
        });
        postImage = (ImageView) findViewById(R.id.iv_postImage);
        userNameView = (TextView) findViewById(R.id.tv_userName);
        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        contentEdit = (EditText) findViewById(R.id.et_addProductDetail);
        titleEdit = (EditText) findViewById(R.id.et_addProductDetailTitle);
        imageList = (RecyclerView) findViewById(R.id.id_recyclerview);
        imageAdapter = new ImageGridAdapter();
        CustomGridLayoutManager customGridLayoutManager = new CustomGridLayoutManager(this, 4);
        // Pictures are laid out four per row, with the grid's own scrolling turned off.
        customGridLayoutManager.setCanScroll(false);
        imageList.setLayoutManager(customGridLayoutManager);
        imageList.setAdapter(imageAdapter);
        typeSpinner = (Spinner) findViewById(R.id.Spinner01);
        typeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, bloodTypes);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(typeAdapter);
        typeSpinner.setOnItemSelectedListener(new AddQuestion.TypeSpinnerListener());
        typeSpinner.setVisibility(View.VISIBLE);
        locationView = (TextView) findViewById(R.id.tv_location);
        // Shown when a valid submit starts and dismissed by the add-post response handler or a failed upload.
        loadingDialog = DialogUtil.createWaitingDialog(AddQuestion.this, "RequestService");
        changeLocationLayout = (LinearLayout) findViewById(R.id.lin_changeLocation);
        changeLocationLayout.setOnClickListener(this);
    }

    /**
     * Validates and sends the post. An empty trimmed body only shows a toast. Otherwise the
     * waiting dialog opens and either addPost is called now, or one upload starts per picture and
     * the UploadResult handler sends the post later.
     */
    private void submitQuestion(){
        title = titleEdit.getText().toString().trim();
        content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)){
            showToastMessage(getString(R.string.content_cant_be_empty));
        }else{
            loadingDialog.show();
            // 每次发表前清空上一次上传的图片结果
            imageIds = "";
            // The counter restarts too, because the handler compares it for equality with
            // selectedMedia.size(). If 2 results were left over from an earlier submit, a
            // 2-picture submit would count 3 and 4 and never match.
            uploadedCount = 0;
            if (selectedMedia.size() < 1){
                try {
                    // Current time as a timestamp from DateTimeUtil, parsed with Integer.valueOf.
                    // On ParseException only the stack trace is printed, so addPost is not called
                    // and the waiting dialog stays open.
                    int time = Integer.valueOf(DateTimeUtil.dateTimeToTimestamp(DateTimeUtil.getCurrentDateTime()));
                    CommunityApi.addPost(this, city, content, imageIds, userId, "", photoUrl, questionType, time);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }else{
                // Each picture is decoded from its compressed file and uploaded as its own
                // request. Each upload reports back as a separate UploadResult event, in whatever
                // order they arrive.
                for (int i=0;i<selectedMedia.size();i++){
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    Bitmap bitmap = BitmapFactory.decodeFile(selectedMedia.get(i).getCompressPath(), options);
                    CommunityApi.uploadImage(AddQuestion.this, bitmap, "");
                }
            }
        }

    }

    /**
     * 如果回来的图片数量等于需要上传图片的数量那么上传发表问题请求
     */
    int uploadedCount = 0;
    /**
     * A result whose getImageUrl() is "0" counts as uploaded, and its getMessage() is appended to
     * imageIds with a trailing comma, so ids 12 then 34 give "12,34,". The post goes out when the
     * count reaches selectedMedia.size(). Any other result closes the waiting dialog and shows a
     * failure toast.
     */
    @Subscribe
    public void onEventMainThread(UploadResult uploadResult){
        if(uploadResult.getImageUrl().equals("0")){
            imageIds += uploadResult.getMessage() + ",";
            uploadedCount ++;
            if (uploadedCount == selectedMedia.size()){
                try {
                    int time = Integer.valueOf(DateTimeUtil.dateTimeToTimestamp(DateTimeUtil.getCurrentDateTime()));
                    CommunityApi.addPost(AddQuestion.this, city, content, imageIds, userId, "", photoUrl, questionType, time);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }else{
            loadingDialog.dismiss();
            showToastMessage(getString(R.string.failed));
        }
    }

    /**
     * locationEdit is taken from the built dialog's custom view and prefilled with the current
     * city before the dialog is shown, since the positive callback reads it.
     */
    private void showLocationDialog(){
        MaterialDialog dialog = new MaterialDialog
                .Builder(this)
                .title("修改定位")
                .customView(R.layout.location_dialog, true)
                .positiveText(R.string.confirms)
                .negativeText(R.string.isCanncel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // A blank entry only shows a toast and leaves city and the label
                        // unchanged; otherwise the trimmed text becomes both.
                        if (TextUtils.isEmpty(locationEdit.getText().toString().trim())){
                            showToastMessage(getString(R.string.location_cant_not_be_empty));
                        }else{
                            city = locationEdit.getText().toString().trim();
                            locationView.setText(locationEdit.getText().toString().trim());
                        }
                    }
                }).build();
        locationEdit = (EditText) dialog.getCustomView().findViewById(R.id.et_location);
        locationEdit.setText(city);
        dialog.show();
    }

    /**
     * Opens the gallery in multi-select mode for up to maxImages pictures, with compression on.
     * Passing selectedMedia preselects what is already chosen, and the result comes back to
     * onActivityResult under CHOOSE_REQUEST.
     */
    private void openPictureSelector(){
        PictureSelector.create(AddQuestion.this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(maxImages)// 可选择图片的最大数量
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(PictureConfig.MULTIPLE)// 多选
                .previewImage(true)// 是否可预览图片
                .compressGrade(1)// luban压缩档次
                .isCamera(true)//是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .sizeMultiplier(0.5f)//glide 加载图片大小
                .setOutputCameraPath("/CustomPath")// 自定义拍照保存路径
                .enableCrop(false)// 是否裁剪
                .compress(true)// 是否压缩
                .compressMode(2)//压缩方式
                .glideOverride(160, 160)// glide 加载宽高
                .withAspectRatio(200, 300)// 裁剪比例
                .hideBottomControls(false)// 是否隐藏uCrop工具栏
                .freeStyleCropEnabled(false)// 裁剪框是否可拖拽
                .circleDimmedLayer(false)// 是否圆形裁剪
                .showCropFrame(true)// 是否显示裁剪矩形边框
                .showCropGrid(true)// 是否显示裁剪矩形网格
                .openClickSound(true)// 是否开启点击声音
                .selectionMedia(selectedMedia)// 传入已选图片
                .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验
                .cropCompressQuality(90)// 裁剪压缩质量
                .compressMaxKB(200)//压缩最大值kb
                .compressWH(200, 300)// 压缩宽高
                .cropWH(200, 300)// 裁剪宽高
                .rotateEnabled(true) // 裁剪是否可旋转图片
                .scaleEnabled(true)// 裁剪是否可放大缩小图片
                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: the back view finishes the screen and the location row opens the
        // location dialog.
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.lin_changeLocation:
                showLocationDialog();
                break;
        }
    }

    /**
     * 接收服务返回的发表问答结果
     */
    @Subscribe
    public void onEventMainThread(JsonAddPostResponse jsonAddPostResponse){
        // Dismissed before the result is checked, so the dialog closes on both success and
        // failure.
        loadingDialog.dismiss();
        // A reason of 0 is treated as success: title, body and pictures are cleared, the grid is
        // redrawn, and AddPostSuccess is posted for other subscribers. City and type keep their
        // values for the next post.
        if (jsonAddPostResponse.getReason() == 0){
            showToastMessage(getString(R.string.success));
            titleEdit.setText("");
            contentEdit.setText("");
            selectedMedia.clear();
            imageAdapter.notifyDataSetChanged();
            EventBus.getDefault().post(new AddPostSuccess());
        }else{
            showToastMessage(getString(R.string.failed));
        }
    }

    /**
     * Grid of chosen pictures followed by an add cell; view type 1 is the add cell and type 2 is a
     * picture.
     */
    class ImageGridAdapter extends RecyclerView.Adapter {
        private boolean isAddButton(int position) {
            // The add cell sits right after the last picture, at index selectedMedia.size(); with
            // 3 pictures it is position 3.
            final int addButtonPosition = selectedMedia.size() == 0 ? 0 : selectedMedia.size();
            return position == addButtonPosition;
        }

        public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
            // Type 1, the add cell, gets add_question_image_item; every other type gets
            // add_question_image.
            if (viewType == 1) {
                ItemViewHolder vh = ItemViewHolder.createViewHolder(AddQuestion.this, parent, R.layout.add_question_image_item);
                return vh;
            } else {
                ItemViewHolder vh = ItemViewHolder.createViewHolder(AddQuestion.this, parent, R.layout.add_question_image);
                return vh;
            }
        }

        public void bindHolder(ItemViewHolder holder, final int position) {
            if (getItemViewType(position) == 1) {
                holder.setImageResource(R.id.img_addImage, R.mipmap.addphoto2);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPictureSelector();
                    }
                });
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The picture is decoded from its compressed file on the main thread every time
                // the cell is bound.
                Bitmap bitmap = BitmapFactory.decodeFile(selectedMedia.get(position).getCompressPath(), options);
                holder.setImageBitmap(R.id.img_addImage, bitmap);
                holder.getView(com.yalantis.ucrop.R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes by the position captured at bind time, then redraws the whole
                        // grid so every cell is rebound with its new position.
                        selectedMedia.remove(position);
                        imageAdapter.notifyDataSetChanged();
                    }
                });
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Previews the whole selection, starting at the tapped index.
                        PictureSelector.create(AddQuestion.this).externalPicturePreview(position, selectedMedia);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // One extra cell for the add button while below the limit: 3 pictures give 4 items,
            // while 9 give 9 and the add cell disappears.
            return (selectedMedia.size() < maxImages) ? selectedMedia.size() + 1 : selectedMedia.size();
        }

        @Override
        public int getItemViewType(int position) {
            return isAddButton(position) ? 1 : 2;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }
    }

    /**
     * 返回选择的图片
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // The picker returns the full selection, so the list is replaced rather than
                    // appended to. Cancelled results and other request codes are ignored.
                    selectedMedia = PictureSelector.obtainMultipleResult(data);
                    imageAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * 发表帖子的时候要选择帖子的类型
     */
    class TypeSpinnerListener implements AdapterView.OnItemSelectedListener
    {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // The spinner index becomes questionType as the same digit, so index 2 sends "2"; any
            // other index keeps the previous value.
            switch (i){
                case 0:
                    questionType = "0";
                    break;
                case 1:
                    questionType = "1";
                    break;
                case 2:
                    questionType = "2";
                    break;
                case 3:
                    questionType = "3";
                    break;
                case 4:
                    questionType = "4";
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 加载当前用户信息并显示
     */
    protected void loadUserInfo(){
        userInfo = LoginDbHelper.loadUsers(AddQuestion.this);
        userId = userInfo.get(0).get("UserID");
        nickName = userInfo.get(0).get("NickName");
        photoUrl = userInfo.get(0).get("Photo");
        userNameView.setText(nickName);
        city = getSharedPreferences("cityList", Context.MODE_PRIVATE).getString("city", "Unknown");
        locationView.setText(city); //显示保存的当前所在位置
        loadImage(photoUrl, imageOptions, postImage);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
