/*
 * Runs a screen where the user reports a bug with a topic, details and up to four pictures.
 * Pictures come from the camera or the gallery through startActivityForResult, and
 * onActivityResult sends the chosen path to a preview popup. Confirming the popup loads the file
 * into the slot chosen by resetPicIndex. The shared imagePath field carries the candidate picture
 * between these steps, so it must be set before the preview opens. On submit, ApiClient either
 * sends the report at once or first uploads the bitmaps, and its callback chains a successful
 * upload into addBug and resets the form after a successful report.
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
import com.minotia.Intelligentplant.ble.ApiClient;
import com.minotia.Intelligentplant.domain.severs;
import com.minotia.Intelligentplant.utils.BitmapLoader;
import com.minotia.Intelligentplant.utils.PathUtils;
import com.minotia.Intelligentplant.utils.DialogUtils;
import com.minotia.Intelligentplant.view.ClipImageLayout;
import com.minotia.Intelligentplant.widget.ConfirmDialog;
import com.minotia.Intelligentplant.widget.TitleView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class bug extends Activity implements View.OnClickListener {
    private LinearLayout rootLayout;
    private LinearLayout picButtonLayout;
    private PopupWindow selectPicPopup;
    private PopupWindow cropPopup;

    private ClipImageLayout cropLayout;
    ImageView cropImageView;
    TitleView titleView;
    private FrameLayout pic1Frame, pic2Frame, pic3Frame, pic4Frame;
    private ImageView pic1View, pic2View, pic3View, pic4View;
    private LinearLayout addPicLayout;
    private ImageView deletePic1View, deletePic2View, deletePic3View, deletePic4View;
    private EditText topicEdit;
    private EditText detailsEdit;

    /**
     * Full-size bitmaps for the four slots. Null marks an empty slot, and resetPicIndex, the
     * add-button check and the submit branch all rely on that.
     */
    private Bitmap bitmap1 = null;
    private Bitmap bitmap2 = null;
    private Bitmap bitmap3 = null;
    private Bitmap bitmap4 = null;
    /**
     * Slot, from 1 to 4, that the next confirmed picture fills. applyCrop ignores any other value.
     */
    private int picIndex;

    private Dialog loadingDialog = null;

    /**
     * Path of the picture being previewed. launchCamera sets it before the camera starts and
     * loadImageFromIntent sets it from the gallery result. The preview and applyCrop both read it.
     */
    private String imagePath;

    /**
     * Request codes given to startActivityForResult. onActivityResult matches them to tell a
     * camera result from a gallery result.
     */
    private int takePhotoRequest = 1;
    private int pickPhotoRequest = 2;

    /**
     * Bitmap from the latest confirmed load. The slot field keeps this same object, while the
     * thumbnail view gets the bitmap returned by severs.zoomImage.
     */
    private Bitmap loadedBitmap = null;


    private Context context;
    /**
     * Its callback, set in onCreate, receives both the image upload result and the bug report
     * result.
     */
    private ApiClient uploader;

    /**
     * picIndex starts at 1, so slot 1 is the default target until resetPicIndex runs.
     */
    public bug() {
        this.picIndex = 1;
    }

    /**
     * Handles the gallery result. The returned Uri is resolved to a file path, and the preview
     * opens only for a non-empty path. Otherwise nothing is shown and imagePath keeps that null or
     * empty value.
     */
    private void loadImageFromIntent(Intent data) {
        Activity activity = (Activity) context;
        Uri uri = data.getData();
        imagePath = PathUtils.getPath(activity, uri);
        if (imagePath != null && !TextUtils.isEmpty(imagePath)) {
            showCropPopup();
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
     * createSelectPicPopup is what assigns picButtonLayout.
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

    /**
     * Every button in the popup, plus the pic_bank view, goes to popupClickListener, which acts by
     * view id.
     */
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

    private void showCropPopup() {
        showCropView();
    }


    /**
     * A new popup is inflated on every call, so cropImageView always points into the current one.
     * loadCropImage must therefore run after createCropPopup.
     */
    private void showCropView() {
        createCropPopup();

        loadCropImage();
        cropPopup.setAnimationStyle(R.style.AnimationPreview);
        cropPopup.showAtLocation(rootLayout.getRootView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Shows the whole file in the preview. If the path is empty or loading returns null, the
     * preview stays blank but can still be confirmed; applyCrop then loads the path again and
     * changes nothing if that load also returns null.
     */
    private void loadCropImage() {
        if (!TextUtils.isEmpty(imagePath)) {
            BitmapLoader bitmapLoader = new BitmapLoader(context);
            Bitmap bitmap = BitmapLoader.loadBitmap(imagePath);
            if (bitmap != null) {
                cropImageView.setImageDrawable(DialogUtils.toDrawable(bitmap));
            }
        }
    }

    /**
     * Only the plain image view is shown and the ClipImageLayout is hidden. Confirming reloads the
     * whole file from imagePath rather than reading any selected area.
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
     * Loads imagePath again and stores the full bitmap in the slot named by picIndex. The slot's
     * view shows the zoomImage result for a width of 400.
     */
    private void applyCrop() {
        BitmapLoader bitmapLoader = new BitmapLoader(context);
        loadedBitmap = BitmapLoader.loadBitmap(imagePath);
        if (loadedBitmap != null) {
            // A picIndex outside 1 to 4 loads the bitmap but fills no slot.
            if (picIndex == 1) {
                bitmap1 = loadedBitmap;
                double width = 400;
                // Height keeps the aspect ratio at a width of 400. Doubles avoid integer division,
                // which would turn 400/1200 into zero. Example: a 1200x900 image gives 900 * (400
                // / 1200.0) = 300.
                double height = Double.valueOf(loadedBitmap.getHeight()) * (width / Double.valueOf(loadedBitmap.getWidth()));
                Bitmap compressedBitmap = severs.zoomImage(loadedBitmap, width, height);
                pic1View.setImageBitmap(compressedBitmap);
                pic1Frame.setVisibility(View.VISIBLE);
            } else if (picIndex == 2) {
                bitmap2 = loadedBitmap;
                double width = 400;
                double height = Double.valueOf(loadedBitmap.getHeight()) * (width / Double.valueOf(loadedBitmap.getWidth()));
                Bitmap compressedBitmap = severs.zoomImage(loadedBitmap, width, height);
                pic2View.setImageBitmap(compressedBitmap);
                pic2Frame.setVisibility(View.VISIBLE);
            } else if (picIndex == 3) {
                bitmap3 = loadedBitmap;
                double width = 400;
                double height = Double.valueOf(loadedBitmap.getHeight()) * (width / Double.valueOf(loadedBitmap.getWidth()));
                Bitmap compressedBitmap = severs.zoomImage(loadedBitmap, width, height);
                pic3View.setImageBitmap(compressedBitmap);
                pic3Frame.setVisibility(View.VISIBLE);
            } else if (picIndex == 4) {
                bitmap4 = loadedBitmap;
                double width = 400;
                double height = Double.valueOf(loadedBitmap.getHeight()) * (width / Double.valueOf(loadedBitmap.getWidth()));
                Bitmap compressedBitmap = severs.zoomImage(loadedBitmap, width, height);
                pic4View.setImageBitmap(compressedBitmap);
                pic4Frame.setVisibility(View.VISIBLE);
            }
            // Filling the last empty slot hides the add button.
            if (bitmap1 != null && bitmap2 != null && bitmap3 != null && bitmap4 != null) {
                addPicLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * imagePath is set to the new file before the camera launches. The camera branch of
     * onActivityResult reads nothing from the result Intent and relies on this field.
     */
    public void launchCamera() {
        // Colons in the timestamp become hyphens, so HH:mm:ss appears as HH-mm-ss in the file
        // name.
        String fileName = currentTimeString().replace(':', '-');
        Uri imageUriToSave = PathUtils.newPngImage(this, fileName);
        imagePath = PathUtils.getPath(this, imageUriToSave);

        Intent launchIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        launchIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUriToSave);
        startActivityForResult(launchIntent, takePhotoRequest);
    }

    /**
     * Opens an image-only picker over external media. The chosen Uri comes back in the result
     * Intent.
     */
    public void launchGallery() {
        Intent createIntent = new Intent(Intent.ACTION_PICK, null);
        createIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

        startActivityForResult(createIntent, pickPhotoRequest);
    }

    // Points picIndex at the first empty picture slot.
    public void resetPicIndex(){
        // Checks run from slot 4 down to slot 1, so the last match, the lowest empty slot, wins.
        // With slots 1 and 3 filled, picIndex becomes 4 and then 2. When all four slots are full
        // it keeps its old value, but the add button is hidden then anyway.
        if(bitmap4 == null){
            picIndex = 4;
        }
        if(bitmap3 == null){
            picIndex = 3;
        }
        if(bitmap2 == null){
            picIndex = 2;
        }
        if(bitmap1 == null){
            picIndex = 1;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored. A gallery result needs its Intent for the Uri;
        // a camera result does not, since launchCamera already set imagePath.
        if (resultCode == RESULT_OK) {
            if (data != null && requestCode == pickPhotoRequest) {
                loadImageFromIntent(data);
            } else if (requestCode == takePhotoRequest) {
                showCropPopup();
            }
        }

        // super receives every result, whichever branch ran.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // The picture views also point here but fall to default, so tapping a thumbnail does
        // nothing.
        switch (v.getId()) {
            case R.id.lv_add_pic:
                // resetPicIndex must run before the picker so that the confirmed picture lands in
                // the first empty slot.
                resetPicIndex();
                showSelectPicPopup();
                break;
            case R.id.delete_pic1:
                // Each delete recycles the slot's bitmap and nulls the field, so resetPicIndex
                // treats the slot as empty. It also shows the add button again, since at least one
                // slot is now free.
                pic1Frame.setVisibility(View.GONE);
                recycleBitmap(bitmap1);
                bitmap1 = null;
                addPicLayout.setVisibility(View.VISIBLE);
                // Passing the now-null field clears the thumbnail view.
                pic1View.setImageBitmap(bitmap1);
                break;
            case R.id.delete_pic2:
                pic2Frame.setVisibility(View.GONE);
                recycleBitmap(bitmap2);
                bitmap2 = null;
                addPicLayout.setVisibility(View.VISIBLE);
                pic2View.setImageBitmap(bitmap2);
                break;
            case R.id.delete_pic3:
                pic3Frame.setVisibility(View.GONE);
                recycleBitmap(bitmap3);
                bitmap3 = null;
                addPicLayout.setVisibility(View.VISIBLE);
                pic3View.setImageBitmap(bitmap3);
                break;
            case R.id.delete_pic4:
                pic4Frame.setVisibility(View.GONE);
                recycleBitmap(bitmap4);
                bitmap4 = null;
                addPicLayout.setVisibility(View.VISIBLE);
                pic4View.setImageBitmap(bitmap4);
                break;
            default:
                break;
        }
    }

    /**
     * Every choice closes the popup first. Only the camera and gallery buttons then start another
     * activity.
     */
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
            // Cancelling leaves every slot and picIndex as they were.
            cropPopup.dismiss();
        }
    };

    private View.OnClickListener cropChooseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The slot is filled from imagePath before the popup closes.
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
                // Topic is checked before details, so only one message appears even when both are
                // empty.
                if (topicEdit.getText() == null || topicEdit.getText().toString().equals("")) {
                    DialogUtils.showMessage(context, "topic is not null");
                }
                else if (detailsEdit.getText() == null || detailsEdit.getText().toString().equals("")) {
                    DialogUtils.showMessage(context, "details is not null");
                }
                else {
                    // The loading dialog stays up until the callback cancels it, either on an
                    // addbug result or on a failed uploadimage result.
                    loadingDialog.show();
                    // If every slot is empty, the bug is sent directly with an empty image field.
                    // Otherwise the images go up first, and addBug runs once the "uploadimage"
                    // result is OK.
                    if(bitmap1 == null && bitmap2 == null && bitmap3 == null && bitmap4 == null){
                        // The constant arguments after the empty image field are the same as in
                        // the chained addBug call in onCreate.
                        uploader.addBug(topicEdit.getText().toString(), detailsEdit.getText().toString(),"","1","aaa","bbb","1");
                    }
                    else{
                        // All four fields are passed, including null ones for empty slots.
                        uploader.uploadImages(bitmap1,bitmap2,bitmap3,bitmap4);
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // context must be assigned before ApiClient and the loading dialog are created, since both
        // take it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support_bug);
        context = this;
        rootLayout = (LinearLayout) findViewById(R.id.view);
        topicEdit = (EditText) findViewById(R.id.topic);
        detailsEdit = (EditText) findViewById(R.id.details);

        pic1Frame = (FrameLayout) findViewById(R.id.fl_pic1);
        pic2Frame = (FrameLayout) findViewById(R.id.fl_pic2);
        pic3Frame = (FrameLayout) findViewById(R.id.fl_pic3);
        pic4Frame = (FrameLayout) findViewById(R.id.fl_pic4);

        addPicLayout = (LinearLayout) findViewById(R.id.lv_add_pic);
        addPicLayout.setOnClickListener(this);
        pic1View = (ImageView) findViewById(R.id.pic1);
        pic1View.setOnClickListener(this);
        pic2View = (ImageView) findViewById(R.id.pic2);
        pic2View.setOnClickListener(this);
        pic3View = (ImageView) findViewById(R.id.pic3);
        pic3View.setOnClickListener(this);
        pic4View = (ImageView) findViewById(R.id.pic4);
        pic4View.setOnClickListener(this);
        deletePic1View = (ImageView) findViewById(R.id.delete_pic1);
        deletePic1View.setOnClickListener(this);
        deletePic2View = (ImageView) findViewById(R.id.delete_pic2);
        deletePic2View.setOnClickListener(this);
        deletePic3View = (ImageView) findViewById(R.id.delete_pic3);
        deletePic3View.setOnClickListener(this);
        deletePic4View = (ImageView) findViewById(R.id.delete_pic4);
        deletePic4View.setOnClickListener(this);

        uploader = new ApiClient(context);
        // One callback handles both request kinds, keyed by the type string in the result Bundle.
        // The two type checks are independent ifs, not an else chain.
        uploader.setCallback(new ApiClient.DeviceCallback() {
            @Override
            public void onResult(Bundle resultBundle) {
                String message = resultBundle.getString("message");
                String type = resultBundle.getString("type");

                // An addbug result always ends the loading dialog. On success, the form is reset
                // only after the user confirms the dialog.
                if(type.equals("addbug")){
                    loadingDialog.cancel();
                    if(message.equals("OK")){
                        DialogUtils.showConfirmDialog(context, getString(R.string.bug_dialog), "", "", "", "", new ConfirmDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // Reset after a successful report: recycle and clear all four
                                // bitmaps, hide and clear every thumbnail, return picIndex to 1,
                                // show the add button and empty both text fields.
                                recycleBitmap(bitmap1);
                                recycleBitmap(bitmap2);
                                recycleBitmap(bitmap3);
                                recycleBitmap(bitmap4);

                                bitmap1 = null;
                                bitmap2 = null;
                                bitmap3 = null;
                                bitmap4 = null;
                                pic1Frame.setVisibility(View.GONE);
                                pic2Frame.setVisibility(View.GONE);
                                pic3Frame.setVisibility(View.GONE);
                                pic4Frame.setVisibility(View.GONE);
                                pic1View.setImageBitmap(bitmap1);
                                pic2View.setImageBitmap(bitmap2);
                                pic3View.setImageBitmap(bitmap3);
                                pic4View.setImageBitmap(bitmap4);

                                picIndex = 1;
                                addPicLayout.setVisibility(View.VISIBLE);
                                topicEdit.setText("");
                                detailsEdit.setText("");
                            }
                        }, "OK");
                    }
                    else{
                        DialogUtils.showMessage(context,message);
                    }
                }

                if(type.equals("uploadimage")){
                    if(message.equals("OK")){
                        // The rest value from the upload result becomes the image field of the
                        // report, and the loading dialog stays up until the addbug result. The
                        // text fields are read now, not when submit was pressed.
                        uploader.addBug(topicEdit.getText().toString(), detailsEdit.getText().toString(),resultBundle.getString("rest"),"1","aaa","bbb","1");
                    }
                    else{
                        // A failed upload ends here and sends no report.
                        loadingDialog.cancel();
                        DialogUtils.showMessage(context,message);
                    }
                }
            }
        });

        // Created after the callback is set. The menu listener that calls show only runs on a
        // click, after onCreate.
        loadingDialog = DialogUtils.createLoadingDialog(context,"");

        setupTitleMenu();
    }

    /**
     * Callers pass slots that may be empty. A null bitmap throws inside the try, the exception is
     * swallowed and the call does nothing. System.gc only requests a collection.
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
