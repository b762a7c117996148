/*
 * Lets the user choose a picture for one device, identified by the "sn" extra, from the camera or
 * the gallery, crop it in a popup and save the result. The title menu opens a chooser popup. The
 * camera path (takePhoto) and the gallery path (pickPhoto, then handleImageResult) both leave a
 * file path in imagePath. onActivityResult then opens the crop popup, and confirming runs
 * saveCroppedImage. That method stores the saved path in the "lsimage" preferences under sn and
 * finishes after a confirm dialog. onResume redraws the preview from "lsimage", or else from the
 * "image" preferences.
 */
package com.minotia.Intelligentplant.ui.sc6400.add;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.domain.severs;
import com.minotia.Intelligentplant.utils.BitmapLoader;
import com.minotia.Intelligentplant.utils.DialogUtils;
import com.minotia.Intelligentplant.utils.PathUtils;
import com.minotia.Intelligentplant.view.ClipImageLayout;
import com.minotia.Intelligentplant.widget.ConfirmDialog;
import com.minotia.Intelligentplant.widget.TitleView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ChangeDeviceImageActivity extends BaseActivity {

    /**
     * Preview view, resized in initViews to the full screen width with a height of three fifths of
     * that width.
     */
    private ImageView changeImage;
    private Context context;
    /**
     * Created lazily on the first showPopup and reused after that.
     */
    private PopupWindow selectPicPopup;
    private LinearLayout picButtonLayout;
    private RelativeLayout rootLayout;
    /**
     * Rebuilt on every showCropWindow, so each crop starts from a fresh ClipImageLayout.
     */
    private PopupWindow cutPopup;
    /**
     * Shared state. takePhoto sets it before launching the camera, handleImageResult sets it from
     * the gallery result, and loadCropBitmap reads it.
     */
    private String imagePath;
    private Dialog loadingDialog = null;
    /**
     * The two request codes tell camera and gallery results apart in onActivityResult.
     */
    private int takePhotoRequest = 1;
    private int pickPhotoRequest = 2;
    private Bitmap clippedBitmap = null;
    private ClipImageLayout clipImageLayout;
    private TitleView titleView;
    private String username = "";
    private String sn = "";
    private String accessToken="";
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private String tempName="";
    private Boolean finishFlag=false;
    /**
     * 获取当前时间
     */
    public static String getCurrentTime() {
        // The result is used as the camera file name, so two shots in the same second share the
        // name. Returns an empty string if formatting throws.
        SimpleDateFormat formatter;
        String time = "";
        try {
            formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            time = formatter.format(new Date());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Resolves the picked content Uri to a file path through PathUtils. Only a non-empty path
     * opens the cropper; a null or empty path leaves the screen unchanged.
     */
    private void handleImageResult(Intent data) {
        imagePath = PathUtils.getPath(ChangeDeviceImageActivity.this, data.getData());
        if (imagePath == null || TextUtils.isEmpty(imagePath)){

        }
        else{
            openCropper();
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        initTitleBar();
        rootLayout = (RelativeLayout) findViewById(R.id.rl_house_image_layout);
        changeImage = (ImageView) findViewById(R.id.change_image);
        // Display size in pixels. With a width of 1080, the preview becomes 1080 by 648 (1080 * 3
        // / 5).
        int screenWidth = (getWindowManager().getDefaultDisplay().getWidth());
        int screenHeight = (getWindowManager().getDefaultDisplay().getHeight());
        ViewGroup.LayoutParams params =  changeImage.getLayoutParams();
        Log.e("wang1", "height"+screenHeight+"width"+screenWidth);
        params.width = screenWidth;
        params.height = (int)(screenWidth *3f/5f);
        changeImage.setLayoutParams(params);
    }

    /**
     * 设置title的属性和单击事件
     */
    private void initTitleBar() {
        titleView = (TitleView) findViewById(R.id.change_image_title);
        titleView.setBackButton(R.drawable.title_back);
        titleView.setTitleName("Zone images");
        titleView.setMenuImage(R.drawable.change_head_icon);
        titleView.setMenuClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup();
            }
        });
    }

    /**
     * Prefers the "lsimage" entry, which is this screen's own saved crop, over the "image" entry.
     * An "image" value is comma separated and the path is its second field: ",/x/imgA.png" splits
     * into "" and "/x/imgA.png". The value must therefore contain a comma. With a null or empty
     * sn, nothing is drawn.
     */
    private void loadSavedImage(){
        if (sn!=null&&!sn.equals("")){
            String temp = getSharedPreferences("lsimage",MODE_PRIVATE).getString(sn, "");
            if (temp.equals("")){
                temp=getSharedPreferences("image",MODE_PRIVATE).getString(sn,"");
                if (!temp.equals("")){
                    String p[] = temp.split(",");
                    Bitmap headBitmap = BitmapFactory.decodeFile(p[1]);
                    changeImage.setBackground(DialogUtils.toDrawable(headBitmap));
                }
            }else{
                Bitmap headBitmap = BitmapFactory.decodeFile(temp);
                changeImage.setBackground(DialogUtils.toDrawable(headBitmap));
            }
        }
    }

    /**
     * 弹出更改头像的选择popup
     */
    private void showPopup() {
        // The chooser is built once; later calls only show it again.
        if (selectPicPopup == null) {
            createPopup();
        }
        // Hides any soft keyboard so it does not cover the bottom-anchored chooser.
        hideKeyboard();
        selectPicPopup.showAtLocation(rootLayout.getRootView(), Gravity.BOTTOM, 0, 0);
        Animation popupRemountAnim = AnimationUtils.loadAnimation(ChangeDeviceImageActivity.this, R.anim.popwindow_remount_open);
        // Only the button block is animated, not the full-screen popup around it.
        picButtonLayout.startAnimation(popupRemountAnim);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootLayout.getWindowToken(), 0);
    }

    /**
     * 创建更改头像的选择popup
     */
    private void createPopup() {
        View popupView = View.inflate(ChangeDeviceImageActivity.this, R.layout.select_pic_popupwindow_layout, null);
        selectPicPopup = new PopupWindow(
                popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // A non-null background lets outside touches and Back dismiss a PopupWindow on older
        // platform versions.
        selectPicPopup.setBackgroundDrawable(new BitmapDrawable());

        Button takePictureButton = (Button) popupView.findViewById(R.id.btn_take_photo);
        Button pickPictureButton = (Button) popupView.findViewById(R.id.btn_pick_photo);
        Button cancelPictureButton = (Button) popupView.findViewById(R.id.btn_cancel);
        picButtonLayout = (LinearLayout) popupView.findViewById(R.id.pic_button);

        takePictureButton.setOnClickListener(pickerClickListener);
        pickPictureButton.setOnClickListener(pickerClickListener);
        cancelPictureButton.setOnClickListener(pickerClickListener);
        // Tapping the pic_bank view closes the chooser, the same as Cancel.
        popupView.findViewById(R.id.pic_bank).setOnClickListener(pickerClickListener);
        selectPicPopup.setFocusable(true);
        selectPicPopup.setOutsideTouchable(true);
    }


    /**
     * popup的监听事件
     */
    private View.OnClickListener pickerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every branch dismisses the chooser first, so it is not left showing when the camera
            // or gallery returns.
            switch (v.getId()) {
                case R.id.btn_take_photo:
                    dismissPopup();
                    takePhoto();
                    break;
                case R.id.btn_pick_photo:
                    dismissPopup();
                    pickPhoto();
                    break;
                case R.id.btn_cancel:
                    dismissPopup();
                    break;
                case R.id.pic_bank:
                    dismissPopup();
                    break;
                default:
                    break;
            }

        }
    };

    private void dismissPopup() {
        selectPicPopup.dismiss();
    }

    private void openCropper() {
        showCropWindow();
    }

    /**
     * Builds the popup, then loads the image into its clip view before showing it. createCropPopup
     * must run first, because loadCropBitmap writes into the clipImageLayout that it creates.
     */
    private void showCropWindow() {
        createCropPopup();
        loadCropBitmap();

        cutPopup.setAnimationStyle(R.style.AnimationPreview);
        cutPopup.showAtLocation(rootLayout.getRootView(), Gravity.CENTER, 0, 0);
    }

    /**
     * With an empty path, or a bitmap that fails to load, the crop popup still opens but its clip
     * view has no image.
     */
    private void loadCropBitmap() {
        if (!TextUtils.isEmpty(imagePath)) {
            new BitmapLoader(this);
            Bitmap bitmap = BitmapLoader.loadBitmap(imagePath);
            if (bitmap != null) {
                clipImageLayout.setmZoomIamgeViewDrawable(DialogUtils.toDrawable(bitmap));
            }
        }
    }

    /**
     * Inflates the full-screen crop layout and wires its cancel and confirm areas. The popup is
     * not shown here.
     */
    private void createCropPopup() {
        View popupView = View.inflate(ChangeDeviceImageActivity.this, R.layout.add_house_pic_cut, null);
        cutPopup = new PopupWindow(
                popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        clipImageLayout = (ClipImageLayout) popupView.findViewById(R.id.id_clipImageLayout);
        RelativeLayout cancelCutButton = (RelativeLayout) popupView.findViewById(R.id.pic_cut_cancel);
        RelativeLayout confirmCutButton = (RelativeLayout) popupView.findViewById(R.id.pic_cut_choose);

        cancelCutButton.setOnClickListener(cancelCutListener);
        confirmCutButton.setOnClickListener(confirmCutListener);
    }

    private View.OnClickListener cancelCutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cutPopup.dismiss();
        }
    };


    /**
     * Saves before dismissing, so the clip view is read while its popup is still attached.
     */
    private View.OnClickListener confirmCutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            saveCroppedImage();
            cutPopup.dismiss();
        }
    };

    /**
     * If the clip view returns no bitmap, nothing is saved and the caller still closes the popup.
     * Otherwise the preview updates, a loading dialog appears and the bitmap is saved. The
     * returned path is stored under sn in "lsimage", and a success dialog follows; its callback
     * closes the loading dialog and finishes.
     */
    private void saveCroppedImage() {
        clippedBitmap = clipImageLayout.getClippedBitmap();
        if (clippedBitmap != null) {
            changeImage.setImageBitmap(clippedBitmap);
            loadingDialog = DialogUtils.createLoadingDialog(ChangeDeviceImageActivity.this, "");
            loadingDialog.show();
            // The saved name is "img" plus sn; for sn "A1", the name is "imgA1".
            String path = severs.saveMyBitmap(clippedBitmap,"img"+sn,this);
            // commit() writes synchronously, so add_2.onResume reads the new path as soon as this
            // activity finishes.
            getSharedPreferences("lsimage",MODE_PRIVATE).edit().putString(sn, path).commit();
            DialogUtils.showConfirmDialog(context, "", "Successful"
                    , "", "", "", dialogCallback, getString(R.string.ok));
        }
    }

    /**
     * Confirming the success dialog closes the loading dialog and returns to the previous screen.
     */
    private ConfirmDialog.OnConfirmListener dialogCallback = new ConfirmDialog.OnConfirmListener() {
        @Override
        public void onConfirm() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (finishFlag){
            }
            finish();
        }
    };

    /**
     * 调用相机
     */
    public void takePhoto() {
        // The output goes to a media store entry named "<time>.png". imagePath is set before
        // launch because camera apps given EXTRA_OUTPUT may return no data, so the result handler
        // crops from this path instead.
        String photoName = getCurrentTime();
        Uri tempUri = PathUtils.newPngImage(ChangeDeviceImageActivity.this, photoName);
        imagePath = PathUtils.getPath(ChangeDeviceImageActivity.this, tempUri);
        Intent i = new Intent (MediaStore.ACTION_IMAGE_CAPTURE);
        i.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
        startActivityForResult(i, takePhotoRequest);
    }

    /**
     * 调用相册
     */
    public void pickPhoto() {
        // Opens a picker over external images. The chosen item comes back as the Uri in the
        // result's data.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, pickPhotoRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results do nothing here. A gallery result needs non-null data. A
        // camera result ignores data and crops from the imagePath that takePhoto set.
        if (resultCode==RESULT_OK) {
            if (data != null && requestCode == pickPhotoRequest) {
                handleImageResult(data);
            } else if (requestCode == takePhotoRequest) {
                openCropper();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_image);
        accessToken=getSharedPreferences("account",MODE_PRIVATE).getString("Access_token","");
        username=getSharedPreferences("account",MODE_PRIVATE).getString("username","");
        context = this;
        // add_2 passes this value from its SN text view.
        sn = getIntent().getStringExtra("sn");
        // Clears this device's "lsimage" entry, so the first onResume falls back to the "image"
        // entry instead of showing a crop from an earlier visit.
        getSharedPreferences("lsimage",MODE_PRIVATE).edit().putString(sn, "").commit();
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, including returns from the camera or the gallery.
        loadSavedImage();
    }
}
