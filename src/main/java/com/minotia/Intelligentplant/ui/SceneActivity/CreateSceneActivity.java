/*
 * Collects a name, location, indoor/outdoor flag, sharing flag and optional picture, then creates
 * a garden on the server through MyMasterHttp. The confirm icon starts a chain that one shared
 * callback runs. CreateGarden returns a GardenId. If a picture was picked, that bitmap is
 * uploaded, and UpdateGarden then attaches the uploaded file's URL to the new garden. Pictures
 * come from a dialog offering camera or gallery, both driven by PictureSelector under request code
 * 188, and onActivityResult decodes the result into selectedBitmap and previews it. The loading
 * dialog stays up across the whole chain and is cancelled on the final step or on the first
 * failure.
 */
package com.minotia.Intelligentplant.ui.SceneActivity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;
import com.afollestad.materialdialogs.MaterialDialog;
import com.minotia.Intelligentplant.community.MasterHttp.MyMasterHttp;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.config.ImageLoaderConfig;
import com.minotia.Intelligentplant.community.view.MyAcitonBar;
import com.minotia.Intelligentplant.domain.Aes;
import com.minotia.Intelligentplant.ui.SceneActivity.bean.SceneBean;
import com.minotia.Intelligentplant.utils.DialogUtils;
import com.minotia.Intelligentplant.view.CircleImageView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import switchbutton.SwitchButton;

/**
 * 创建场景
 */

public class CreateSceneActivity extends BaseActivity {

    private CircleImageView sceneImage;                 //场景图片
    private EditText nameEdit;                          //名称输入框
    private EditText locationEdit;                      //位置输入框
    private SwitchButton shareSwitch;                   //共享场景开关
    private LinearLayout addDeviceLayout;               //添加设备图标
    private RecyclerView deviceList;                    //添加的设备列表
    private Button deleteButton;                        //删除场景
    private Context context;                            //本页上下文
    private Dialog loadingDialog;                       //加载框对象
    private MyAcitonBar actionBar;                      //自定义标题栏
    private ImageLoader imageLoader = ImageLoader.getInstance();  //图片加载控件
    private DisplayImageOptions displayOptions = ImageLoaderConfig.getDefaultOptions();    // 展示图片的配置
    public static SceneBean.DataBean sceneData = null;                               //场景对象
    private SwitchButton indoorSwitch;
    /**
     * Sent as the scene type. It starts as indoor whatever the switch's initial state is, and
     * changes only when the indoor switch is toggled.
     */
    private String sceneType = "indoor";
    /**
     * Holds the id returned by a successful CreateGarden, so the later updateGarden call can
     * target the garden just created; it stays empty until then.
     */
    private String gardenId = "";
    private MyMasterHttp masterHttp;
    private TextView chooseImageText;
    private FrameLayout imageFrame;
    private LinearLayout takePicView,choosePicView;
    /**
     * Result of the last pick. It is passed back to the picker through selectionMedia so the
     * picker opens with that image preselected, and it is replaced in onActivityResult.
     */
    private List<LocalMedia> selectedMedia = new ArrayList<>();
    /**
     * When this is null, a successful CreateGarden triggers no upload and ends the screen.
     */
    Bitmap selectedBitmap = null;

    /**
     * Binds views and wires all listeners. onCreate calls it after setContentView and after
     * assigning context, which the first loading dialog is built from.
     */
    private void initViews() {
        //定义页面控件
        imageFrame = (FrameLayout) findViewById(R.id.fl_Circle);
        loadingDialog = DialogUtils.createLoadingDialog(context,getString(R.string.creating));  //创建加载框

        //标题栏初始化
        actionBar = (MyAcitonBar) findViewById(R.id.lin_myActionBar);
        actionBar.setTitle(getString(R.string.edit_garden));
        actionBar.setIv1Visibility(true);
        actionBar.setIv1Resurce(R.mipmap.iv_yes_white);
        // The confirm icon validates the name, shows the loading dialog and sends CreateGarden;
        // the rest of the chain continues in the callback registered further down.
        actionBar.setIv1ClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断名字输入框是否已经输入名字
                if (!nameEdit.getText().toString().trim().equals("")) {
                    //启用加载框
                    loadingDialog.show();

                   // A name passes only if it is non-empty after trimming, yet the untrimmed text
                   // is sent, and location may be empty. masterHttp is assigned later in
                   // initViews, which this listener relies on; any click can only arrive after
                   // initViews has returned.
                   masterHttp.createGarden(Aes.APIKEY,nameEdit.getText().toString(),
                            locationEdit.getText().toString(),
                            sceneType,
                            shareSwitch.isChecked());
                } else {
                    // A blank or whitespace-only name stops here with no request and no loading
                    // dialog.
                    DialogUtils.showMessage(context, getString(R.string.Please_enter_the_name));
                }
            }
        });

        //初始化设备添加图标
        addDeviceLayout = (LinearLayout) findViewById(R.id.lin_addDevice);
        // These three views are hidden, so the screen shows only the fields used when creating.
        addDeviceLayout.setVisibility(View.GONE);

        //初始化设备列表
        deviceList = (RecyclerView) findViewById(R.id.list);
        deviceList.setVisibility(View.GONE);

        //场景删除按钮
        deleteButton = (Button) findViewById(R.id.btn_delete);
        deleteButton.setVisibility(View.GONE);


        //名称输入框初始化
        nameEdit = (EditText) findViewById(R.id.name);
        locationEdit = (EditText) findViewById(R.id.Location);

        //分享开关初始化
        shareSwitch = (SwitchButton) findViewById(R.id.btn_switch1);

        //室内/室外开关初始化
        indoorSwitch = (SwitchButton) findViewById(R.id.btn_switch);
        // Checked means indoor and unchecked means outdoor; for example, turning the switch off
        // sets sceneType to outdoor, which the next CreateGarden call sends.
        indoorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked)
                    sceneType = "indoor";
                else
                    sceneType = "outdoor";
            }
        });

        //设置场景图片
        sceneImage = (CircleImageView) findViewById(R.id.iv_sceneImage);
        // Tapping the picture, or the text next to it, opens the same camera/gallery chooser.
        sceneImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageChooser();
            }
        });

        chooseImageText = (TextView) findViewById(R.id.chose_img);
        chooseImageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageChooser();
            }
        });

        // Replaces the dialog assigned at the top of initViews. The click listener and the
        // callback read the field only after this point, so this is the dialog that is shown and
        // cancelled.
        loadingDialog = DialogUtils.createLoadingDialog(this, getString(R.string.creating));

        masterHttp = new MyMasterHttp(this);
        // One listener handles every response, told apart by the type key. The three checks are
        // separate ifs, each matching its own step of the create, upload, update chain.
        masterHttp.setOnMasterHttpCallBackListener(new MyMasterHttp.MasterHttpCallBackListener() {
            @Override
            public void callBack(Bundle params) {
                String msg = params.getString("message");
                String type = params.getString("type");
                if (type.equals("CreateGarden")) {
                    if (msg.equals("Success")) {
                        // Stored before the upload starts so the uploadImage branch can pass it to
                        // updateGarden.
                        gardenId = params.getString("GardenId");
                        // With no picture chosen, creation is complete, so the dialog closes and
                        // the screen ends; otherwise the dialog stays up through the upload.
                        if (selectedBitmap != null)
                            masterHttp.uploadImage(selectedBitmap);
                        else {
                            loadingDialog.cancel();
                            finish();
                        }
                    } else {
                        // A failed creation leaves the screen open with the server's message, so
                        // the form can be submitted again.
                        loadingDialog.cancel();
                        DialogUtils.showMessage(context, msg);
                    }
                }

                if (type.equals("uploadImage")) {
                    if (msg.equals("Success")) {
                        // Builds the image URL by removing every ":8081" from the base address and
                        // appending the returned data path with no separator added; for example,
                        // base "X:8081" and data "/p.jpg" give "X/p.jpg".
                        String tempIP = masterHttp.newIP.replace(":8081", "");
                        String fileUrl = tempIP + params.getString("data");
                        // Sends the current name text again together with the URL, targeting the
                        // garden created earlier through gardenId.
                        masterHttp.updateGarden(Aes.APIKEY,gardenId, nameEdit.getText().toString(), fileUrl);
                    } else {
                        loadingDialog.cancel();
                        DialogUtils.showMessage(context, msg);
                    }
                }

                if (type.equals("UpdateGarden")) {
                    // Last step of the chain: the dialog closes whatever the outcome, and only
                    // success ends the screen.
                    loadingDialog.cancel();
                    if (msg.equals("Success")) {
                        finish();
                    } else {
                        DialogUtils.showMessage(context, msg);
                    }
                }
            }
        });


    }

    /**
     * Builds a chooser from user_head_dialog with two rows. Each row dismisses the dialog before
     * launching its picker, so the dialog is not left open behind the picker.
     */
    private void showImageChooser() {

        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(getString(R.string.chose_a_new_image))
                .customView(R.layout.user_head_dialog, true)
                .build();

        takePicView = (LinearLayout) dialog.getCustomView().findViewById(R.id.take_pic);
        choosePicView = (LinearLayout) dialog.getCustomView().findViewById(R.id.choose_pic);
        takePicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openCamera2();
            }
        });

        choosePicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openGallery2();
            }
        });
        dialog.show();
    }

    /**
     * Opens the gallery for one image, cropped square at 200x200 and compressed to at most 200 KB,
     * with its own camera button. The result returns through onActivityResult under request code
     * 188.
     */
    private void openGallery2() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())      // 只显示图片
                .maxSelectNum(1)                                                    // 最大图片选择数量
                .minSelectNum(1)                                                    // 最小选择数量
                .imageSpanCount(4)                                                  // 每行显示个数
                .selectionMode(1)                                                   // 单选
                .previewImage(true)                                                 // 是否可预览图片
                .compressGrade(1)                                                   // luban压缩档次
                .isCamera(true)                                                     // 是否显示拍照按钮
                .isZoomAnim(true)                                                   // 图片列表点击 缩放效果
                .sizeMultiplier(0.5f)                                               // glide 加载图片大小
                .setOutputCameraPath("/CustomPath")                                 // 自定义拍照保存路径
                .enableCrop(true)                                                   // 是否裁剪
                .compress(true)                                                     // 是否压缩
                .compressMode(2)                                                    // 鲁班压缩
                .glideOverride(160, 160)                                            // glide 加载宽高
                .withAspectRatio(1, 1)                                              // 裁剪比例
                .hideBottomControls(false)                                           // 是否隐藏uCrop工具栏
                .freeStyleCropEnabled(false)                                        // 裁剪框是否可拖拽
                .circleDimmedLayer(false)                                           // 是否圆形裁剪
                .showCropFrame(true)                                               // 是否显示裁剪矩形边框
                .showCropGrid(true)                                                // 是否显示裁剪矩形网格
                .openClickSound(true)                                               // 是否开启点击声音
                .selectionMedia(selectedMedia)                                              // 传入已选图片
                .previewEggs(true)                                                  // 预览图片时 是否增强左右滑动图片体验
                .cropCompressQuality(90)                                            // 裁剪压缩质量
                .compressMaxKB(200)                                                 // 压缩最大值kb
                .compressWH(200, 200)                                               // 压缩宽高
                .cropWH(200, 200)                                               // 裁剪宽高
                .rotateEnabled(true) // 裁剪是否可旋转图片
                .scaleEnabled(true)// 裁剪是否可放大缩小图片
                .forResult(188);                                                  //结果回调onActivityResult code
    }

    private void openCamera2() {
        // Uses the same settings as the gallery picker but starts directly in the camera. It
        // shares request code 188, so onActivityResult handles both sources in one branch.
        PictureSelector.create(this)
                .openCamera(PictureMimeType.ofImage())                             // 图片
                .maxSelectNum(1)                                                    // 最大图片选择数量
                .minSelectNum(1)                                                    // 最小选择数量
                .imageSpanCount(4)                                                  // 每行显示个数
                .selectionMode(1)                                                   // 单选
                .previewImage(true)                                                 // 是否可预览图片
                .compressGrade(1)                                                   // luban压缩档次
                .isCamera(true)                                                     // 是否显示拍照按钮
                .isZoomAnim(true)                                                   // 图片列表点击 缩放效果
                .sizeMultiplier(0.5f)                                               // glide 加载图片大小
                .setOutputCameraPath("/CustomPath")                                 // 自定义拍照保存路径
                .enableCrop(true)                                                   // 是否裁剪
                .compress(true)                                                     // 是否压缩
                .compressMode(2)                                                    // 鲁班压缩
                .glideOverride(160, 160)                                            // glide 加载宽高
                .withAspectRatio(1, 1)                                              // 裁剪比例
                .hideBottomControls(false)                                           // 是否隐藏uCrop工具栏
                .freeStyleCropEnabled(false)                                        // 裁剪框是否可拖拽
                .circleDimmedLayer(false)                                           // 是否圆形裁剪
                .showCropFrame(true)                                               // 是否显示裁剪矩形边框
                .showCropGrid(true)                                                // 是否显示裁剪矩形网格
                .openClickSound(true)                                               // 是否开启点击声音
                .selectionMedia(selectedMedia)                                              // 传入已选图片
                .previewEggs(true)                                                  // 预览图片时 是否增强左右滑动图片体验
                .cropCompressQuality(90)                                            // 裁剪压缩质量
                .compressMaxKB(200)                                                 // 压缩最大值kb
                .compressWH(200, 200)                                               // 压缩宽高
                .cropWH(200, 200)                 // 裁剪宽高
                .rotateEnabled(true) // 裁剪是否可旋转图片
                .scaleEnabled(true)// 裁剪是否可放大缩小图片
                .forResult(188);                                                  //结果回调onActivityResult code
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored, which keeps any earlier selectedBitmap.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 188:
                    // Relies on at least one item being returned, which minSelectNum(1) asks the
                    // picker for; only the first item is read.
                    selectedMedia = PictureSelector.obtainMultipleResult(data);
                    // 图片选择结果回调
                    // 例如 LocalMedia 里面返回三种path
                    // 1.media.getPath(); 为原图path
                    // 2.media.getCutPath();为裁剪后path，需判断media.isCut();是否为true
                    // 3.media.getCompressPath();为压缩后path，需判断media.isCompressed();是否为true
                    if (selectedMedia.get(0).isCut() && !selectedMedia.get(0).isCompressed()) {
                        // 裁剪过
                        String path = selectedMedia.get(0).getCutPath();
                        // Cropped but not compressed: the cropped file is decoded.
                        selectedBitmap = BitmapFactory.decodeFile(path);
                        sceneImage.setImageBitmap(selectedBitmap);
                    } else if (selectedMedia.get(0).isCompressed() || (selectedMedia.get(0).isCut() && selectedMedia.get(0).isCompressed())) {
                        // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                        String path = selectedMedia.get(0).getCompressPath();
                        // Any compressed result, whether or not it was also cropped, uses the
                        // compressed file, since compression is the last step applied.
                        selectedBitmap = BitmapFactory.decodeFile(path,new BitmapFactory.Options());
                        sceneImage.setImageBitmap(selectedBitmap);
                    } else {
                        // 原图
                        String path = selectedMedia.get(0).getPath();
                        // Neither cropped nor compressed: the original file is decoded. In every
                        // branch the decoded bitmap becomes selectedBitmap, which the CreateGarden
                        // success callback later uploads.
                        selectedBitmap = BitmapFactory.decodeFile(path);
                        sceneImage.setImageBitmap(selectedBitmap);
                    }
                    break;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edir_scene_activity);
        context = this;
        // Must follow setContentView, since initViews looks up views, and the context assignment,
        // since the first loading dialog is built from context.
        initViews();
    }
}
