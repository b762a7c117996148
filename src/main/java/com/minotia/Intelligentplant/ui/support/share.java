/*
 * Runs a screen for writing a share post with a title, content and at most one picture, then opens
 * a preview screen with them. Picture selection follows the same camera, gallery and preview-popup
 * path as the bug screen, with imagePath carrying the candidate between the steps. Confirming the
 * popup loads the file into the single slot and copies the path into confirmedPath; deleting the
 * picture clears both. The title menu passes the trimmed text and confirmedPath to share_preview.
 */
package com.minotia.Intelligentplant.ui.support;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.domain.severs;
import com.minotia.Intelligentplant.utils.BitmapLoader;
import com.minotia.Intelligentplant.utils.PathUtils;
import com.minotia.Intelligentplant.utils.DialogUtils;
import com.minotia.Intelligentplant.view.ClipImageLayout;
import com.minotia.Intelligentplant.widget.TitleView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class share extends Activity implements View.OnClickListener {
    private LinearLayout rootLayout;
    private LinearLayout picButtonLayout;
    private PopupWindow selectPicPopup;
    private PopupWindow cropPopup;

    private ClipImageLayout cropLayout;
    ImageView cropImageView;
    TitleView titleView;
    private FrameLayout pic1Frame;
    private ImageView pic1View;
    private LinearLayout addPicLayout;
    private ImageView deletePic1View;
    private EditText titleEdit;
    private EditText contentEdit;

    /**
     * Full-size bitmap of the single slot, or null when the slot is empty.
     */
    private Bitmap bitmap1 = null;

    private Dialog loadingDialog = null;

    /**
     * Starts as "". Holds the picture shown in the crop popup, which may not be confirmed yet.
     */
    private String imagePath = "";

    /**
     * Path of the picture last confirmed in the crop popup, or "" while the slot is empty. This is
     * what the preview screen receives.
     */
    private String confirmedPath = "";

    /**
     * Request codes matched in onActivityResult to tell a camera result from a gallery result.
     */
    private int takePhotoRequest = 1;
    private int pickPhotoRequest = 2;

    private Bitmap loadedBitmap = null;

    /**
     * Static reference set to this activity in onCreate. No code in this class clears it.
     */
    public static Activity instance = null;

    private Context context;

    /**
     * A non-empty gallery path goes to the preview. A null or empty path shows nothing and leaves
     * imagePath holding that value.
     */
    private void loadImageFromIntent(Intent data) {
        Activity activity = (Activity) context;
        Uri uri = data.getData();
        imagePath = PathUtils.getPath(activity, uri);
        if (imagePath != null && !TextUtils.isEmpty(imagePath)) {
            handleImageResult();
        }
    }

    /**
     * Returns the current time formatted as yyyy-MM-dd HH:mm:ss in the default locale and time
     * zone, or "" if formatting throws.
     */
    public static String currentTimeString() {
        String currentTime = "";
        try {
            currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return currentTime;
    }

    /**
     * The picker popup is built once and reused. It must exist before the animation line, because
     * createSelectPicPopup assigns picButtonLayout.
     */
    private void showSelectPicPopup() {
        if (selectPicPopup == null) {
            createSelectPicPopup();
        }
        hideKeyboard();
        selectPicPopup.showAtLocation(rootLayout.getRootView(), Gravity.BOTTOM, 0, 0);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.popwindow_remount_open);
        picButtonLayout.startAnimation(animation);
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(rootLayout.getWindowToken(), 0);
    }

    private void createSelectPicPopup() {
        View popupView = View.inflate(context, R.layout.select_pic_popupwindow_layout, null);
        selectPicPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        selectPicPopup.setBackgroundDrawable(new BitmapDrawable());

        Button btnTakePhoto = (Button) popupView.findViewById(R.id.btn_take_photo);
        btnTakePhoto.setOnClickListener(popupClickListener);

        Button btnPickPhoto = (Button) popupView.findViewById(R.id.btn_pick_photo);
        Button btnCancel = (Button) popupView.findViewById(R.id.btn_cancel);
        picButtonLayout = (LinearLayout) popupView.findViewById(R.id.pic_button);
        btnPickPhoto.setOnClickListener(popupClickListener);
        btnCancel.setOnClickListener(popupClickListener);

        View picBankView = popupView.findViewById(R.id.pic_bank);
        picBankView.setOnClickListener(popupClickListener);

        selectPicPopup.setFocusable(true);
        selectPicPopup.setOutsideTouchable(true);
    }

    private void dismissSelectPicPopup() {
        selectPicPopup.dismiss();
    }

    /**
     * Camera and gallery results both reach the preview popup through here.
     */
    private void handleImageResult() {
        showCropView();
    }

    /**
     * A new popup is inflated on every call, so loadPreviewImage must run after createCropPopup to
     * fill the current cropImageView.
     */
    private void showCropView() {
        createCropPopup();
        loadPreviewImage();
        cropPopup.setAnimationStyle(R.style.AnimationPreview);
        cropPopup.showAtLocation(rootLayout.getRootView(), Gravity.CENTER, 0, 0);
    }

    /**
     * If the path is empty or the load returns null, the preview stays blank.
     */
    private void loadPreviewImage() {
        if (!TextUtils.isEmpty(imagePath)) {
            BitmapLoader bitmapLoader = new BitmapLoader(context);
            Bitmap bitmap = BitmapLoader.loadBitmap(imagePath);
            if (bitmap != null) {
                cropImageView.setImageDrawable(DialogUtils.toDrawable(bitmap));
            }
        }
    }

    /**
     * The ClipImageLayout is hidden and only the plain image view is shown. Confirming reloads the
     * whole file from imagePath.
     */
    private void createCropPopup() {
        View popupView = View.inflate(context, R.layout.add_house_pic_cut, null);
        cropPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        cropLayout = (ClipImageLayout) popupView.findViewById(R.id.id_clipImageLayout);
        cropLayout.setVisibility(View.GONE);
        cropImageView = (ImageView) popupView.findViewById(R.id.imageView12);
        cropImageView.setVisibility(View.VISIBLE);

        RelativeLayout cropCancelLayout = (RelativeLayout) popupView.findViewById(R.id.pic_cut_cancel);
        RelativeLayout cropChooseLayout = (RelativeLayout) popupView.findViewById(R.id.pic_cut_choose);
        cropCancelLayout.setOnClickListener(cropCancelListener);
        cropChooseLayout.setOnClickListener(cropChooseListener);
    }

    /**
     * Only a successful load fills the slot and updates confirmedPath, so a failed load leaves the
     * earlier picture and path in place.
     */
    private void applyCrop() {
        BitmapLoader bitmapLoader = new BitmapLoader(context);
        loadedBitmap = BitmapLoader.loadBitmap(imagePath);
        if (loadedBitmap != null) {
            bitmap1 = loadedBitmap;
            confirmedPath = imagePath;
            double width = 400;
            // Keeps the aspect ratio at a width of 400, using doubles so that 400/800 does not
            // become 0. Example: an 800x1000 image gives 1000 * (400 / 800.0) = 500.
            double height = Double.valueOf(loadedBitmap.getHeight()) * (width / Double.valueOf(loadedBitmap.getWidth()));
            Bitmap compressedBitmap = severs.zoomImage(loadedBitmap, width, height);
            pic1View.setImageBitmap(compressedBitmap);
            pic1Frame.setVisibility(View.VISIBLE);
            // With one slot, any confirmed picture hides the add button, so a new picture can only
            // be chosen after a delete.
            addPicLayout.setVisibility(View.GONE);
        }
    }

    /**
     * imagePath is set before the camera launches, because the camera branch of onActivityResult
     * reads no data from the result and relies on this field.
     */
    public void launchCamera() {
        String fileName = currentTimeString().replace(':', '-');
        Uri imageUriToSave = PathUtils.newPngImage(this, fileName);
        imagePath = PathUtils.getPath(this, imageUriToSave);
        Intent launchIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        launchIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUriToSave);
        startActivityForResult(launchIntent, takePhotoRequest);
    }

    public void launchGallery() {
        Intent createIntent = new Intent(Intent.ACTION_PICK, null);
        createIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

        startActivityForResult(createIntent, pickPhotoRequest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled. A gallery result needs its Intent for the Uri, while
        // a camera result uses the imagePath set in launchCamera.
        if (resultCode == RESULT_OK) {
            if (data != null && requestCode == pickPhotoRequest) {
                loadImageFromIntent(data);
            } else if (requestCode == takePhotoRequest) {
                handleImageResult();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_add_pic:
                // No slot index is needed here, because there is only one slot.
                showSelectPicPopup();
                break;
            case R.id.delete_pic1:
                pic1Frame.setVisibility(View.GONE);
                recycleBitmap(bitmap1);
                bitmap1 = null;
                // Clearing confirmedPath keeps a deleted picture from being passed to the preview
                // screen.
                confirmedPath = "";
                addPicLayout.setVisibility(View.VISIBLE);
                pic1View.setImageBitmap(bitmap1);
                break;
            default:
                break;
        }
    }

    private View.OnClickListener popupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_take_photo:
                    dismissSelectPicPopup();
                    launchCamera();
                    break;
                case R.id.btn_pick_photo:
                    dismissSelectPicPopup();
                    launchGallery();
                    break;
                case R.id.btn_cancel:
                    dismissSelectPicPopup();
                    break;
                case R.id.pic_bank:
                    dismissSelectPicPopup();
                    break;
                default:
                    break;
            }
        }
    };

    private View.OnClickListener cropCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cropPopup.dismiss();
        }
    };

    private View.OnClickListener cropChooseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            applyCrop();
            cropPopup.dismiss();
        }
    };

    public void setupTitleMenu() {
        titleView = (TitleView) findViewById(com.yalantis.ucrop.R.id.title);
        titleView.setMenuImage(R.drawable.arrow_right_circle_orange);
        titleView.setMenuClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Title and content are trimmed. An empty form still opens the preview, with ""
                // for any empty field and for a missing picture.
                Intent intent = new Intent();
                intent.putExtra("title", titleEdit.getText().toString().trim());
                intent.putExtra("content", contentEdit.getText().toString().trim());
                // The confirmed path goes to the preview, not bitmap1.
                intent.putExtra("imgpath", confirmedPath);
                DialogUtils.openActivity(share.this, share_preview.class, intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support_share);
        context = this;

        // Assigned on every onCreate, so it refers to the latest created instance.
        instance = this;
        rootLayout = (LinearLayout) findViewById(R.id.view);
        titleEdit = (EditText) findViewById(R.id.topic);
        contentEdit = (EditText) findViewById(R.id.details);
        pic1Frame = (FrameLayout) findViewById(R.id.fl_pic1);
        addPicLayout = (LinearLayout) findViewById(R.id.lv_add_pic);
        addPicLayout.setOnClickListener(this);
        pic1View = (ImageView) findViewById(R.id.pic1);
        pic1View.setOnClickListener(this);
        deletePic1View = (ImageView) findViewById(R.id.delete_pic1);
        deletePic1View.setOnClickListener(this);

        loadingDialog = DialogUtils.createLoadingDialog(context,"");

        setupTitleMenu();
    }

    /**
     * A null bitmap throws inside the try and the exception is swallowed, so deleting an empty
     * slot does nothing here. System.gc only requests a collection.
     */
    public void recycleBitmap(Bitmap bitmap) {
        try {
            bitmap.recycle();
            System.gc();
        } catch (Exception e) {
            // ignored
        }
    }
}
