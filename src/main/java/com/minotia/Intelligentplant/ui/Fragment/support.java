/*
 * Lets a user write a support message with a topic, details and up to four pictures, then sends it
 * through ApiClient. A picture comes from the camera or the gallery. Its path is stored in
 * imagePath and shown in a preview popup, and confirming loads it into the slot chosen earlier by
 * selectPicIndex. Submitting either posts the text at once or uploads the filled slots first. The
 * callback set in onCreateView turns a finished upload into the post and resets the form after
 * success. onCreateView must run before any click handler, because it assigns every view, the
 * client and the loading dialog.
 */
package com.minotia.Intelligentplant.ui.Fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import com.minotia.Intelligentplant.community.set.cache.LoginDbHelper;
import com.minotia.Intelligentplant.domain.severs;
import com.minotia.Intelligentplant.utils.BitmapLoader;
import com.minotia.Intelligentplant.utils.DialogUtils;
import com.minotia.Intelligentplant.utils.PathUtils;
import com.minotia.Intelligentplant.view.ClipImageLayout;
import com.minotia.Intelligentplant.widget.ConfirmDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class support extends Fragment implements View.OnClickListener {
    private Context context;
    private LinearLayout rootLayout;
    private EditText topicEdit;
    private EditText detailsEdit;

    /**
     * The four frames, delete icons, previews and bitmaps run in parallel: slot n uses picFrame n,
     * deletePic n, pic n and bitmap n, and a non-null bitmap marks the slot as filled.
     */
    private FrameLayout picFrame1, picFrame2, picFrame3, picFrame4;
    private ImageView deletePic1, deletePic2, deletePic3, deletePic4;
    private ImageView pic1, pic2, pic3, pic4;
    /**
     * Full-size images as loaded from the file; these, not the scaled previews, are what submit
     * uploads.
     */
    private Bitmap bitmap1 = null, bitmap2 = null, bitmap3 = null, bitmap4 = null;
    private ApiClient apiClient;
    private Button postButton;
    private Dialog loadingDialog = null;
    private LinearLayout addPicLayout, popButtons;
    /**
     * Slot, from 1 to 4, that the next confirmed picture fills; selectPicIndex sets it before the
     * source popup opens.
     */
    private int currentPicIndex = 1;
    private PopupWindow selectPopup;
    private PopupWindow cutPopup;
    /**
     * Path of the picture being chosen. takePhoto sets it before the camera starts, or
     * handleResultImage sets it from a gallery result, and both loadCutImage and chooseCutImage
     * read it again.
     */
    private String imagePath;
    /**
     * These request codes let onActivityResult tell a camera result (1) from a gallery result (2).
     */
    private int requestTakePhoto = 1;
    private int requestPickPhoto = 2;
    private Bitmap cutBitmap = null;
    private ClipImageLayout clipLayout;
    ImageView cutImage;

    /**
     * Returns the current local time as "yyyy-MM-dd HH:mm:ss", or an empty string if formatting
     * throws; takePhoto builds image names from it.
     */
    public static String getCurrentTime() {
        String currentTime = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            currentTime = sdf.format(new Date());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentTime;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results that are not RESULT_OK are ignored. A gallery result needs its intent for the
        // picked URI. A camera result ignores the intent because takePhoto already set imagePath,
        // so that branch also runs when data is null.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null && requestCode == requestPickPhoto) {
                handleResultImage(data);
            } else if (requestCode == requestTakePhoto) {
                openCutter();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Resolves the picked content URI to a file path, casting the fragment's context to Activity
     * for PathUtils. If no path can be resolved, the preview does not open.
     */
    private void handleResultImage(Intent data) {
        Uri uri = data.getData();
        imagePath = PathUtils.getPath((Activity) context, uri);
        if (imagePath != null && !TextUtils.isEmpty(imagePath)) {
            openCutter();
        }
    }

    @Override
    public void onClick(View v) {
        // Deleting slot n hides its frame, frees and clears its bitmap, empties its preview and
        // shows the add button again, since at least one slot is now free.
        switch (v.getId()) {
            case R.id.delete_pic1:
                picFrame1.setVisibility(View.GONE);
                recycleBitmap(bitmap1);
                bitmap1 = null;
                addPicLayout.setVisibility(View.VISIBLE);
                pic1.setImageBitmap(bitmap1);
                break;
            case R.id.delete_pic2:
                picFrame2.setVisibility(View.GONE);
                recycleBitmap(bitmap2);
                bitmap2 = null;
                addPicLayout.setVisibility(View.VISIBLE);
                pic2.setImageBitmap(bitmap2);
                break;
            case R.id.delete_pic3:
                picFrame3.setVisibility(View.GONE);
                recycleBitmap(bitmap3);
                bitmap3 = null;
                addPicLayout.setVisibility(View.VISIBLE);
                pic3.setImageBitmap(bitmap3);
                break;
            case R.id.delete_pic4:
                picFrame4.setVisibility(View.GONE);
                recycleBitmap(bitmap4);
                bitmap4 = null;
                addPicLayout.setVisibility(View.VISIBLE);
                pic4.setImageBitmap(bitmap4);
                break;
            case R.id.lv_add_pic:
                // The target slot is fixed before the popup opens, so the picture chosen later
                // goes to whichever slot was the lowest empty one at this moment.
                selectPicIndex();
                showSelectPopup();
                break;
            case R.id.btn_post:
                submit();
                break;
        }
    }


    /**
     * Both fields must be non-empty. Any filled slot causes images to be uploaded. With an image, the message is posted later from the "uploadimage"
     * callback; the loading dialog is cancelled when the "AddMessage" result arrives or the image
     * upload fails.
     */
    private void submit() {
        // The checks run in order, so a missing topic is reported before missing details.
        if (topicEdit.getText() == null || topicEdit.getText().toString().equals("")) {
            DialogUtils.showMessage(context,"topic is not null");
        } else if (detailsEdit.getText() == null || detailsEdit.getText().toString().equals("")) {
            DialogUtils.showMessage(context,"details is not null");
        } else {
            // The dialog stays open across the asynchronous calls; only the callback in
            // onCreateView cancels it.
            loadingDialog.show();
            if (bitmap1 == null && bitmap2 == null && bitmap3 == null && bitmap4 == null) {
                // With no pictures, the image reference argument is empty. The user ID comes from
                // the first stored login row, and get(0) throws if no row is stored.
                apiClient.addMessage(topicEdit.getText().toString(),detailsEdit.getText().toString(),"",LoginDbHelper.loadUsers(context).get(0).get("UserID"));
            } else {
                // Slots can be null in any mix, for example only slot 2 filled after slot 1 was
                // deleted.
                apiClient.uploadImages(bitmap1,bitmap2,bitmap3, bitmap4);
            }
        }
    }

    private void showSelectPopup() {
        // The popup is built on first use and then reused, so popButtons is assigned only once
        // this first call has run.
        if (selectPopup == null) {
            initSelectPopup();
        }
        hideKeyboard();
        selectPopup.showAtLocation(rootLayout.getRootView(), Gravity.BOTTOM, 0, 0);
  // The opening animation runs on the button group only, not on the full-screen popup.
  Animation animation= AnimationUtils.loadAnimation(context, R.anim.popwindow_remount_open);
        popButtons.startAnimation(animation);
    }

    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootLayout.getWindowToken(), 0);
    }


    private void initSelectPopup() {
        View contentView = View.inflate(context, R.layout.select_pic_popupwindow_layout, null);
        selectPopup = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        selectPopup.setBackgroundDrawable(new BitmapDrawable());
        Button takePhoto = (Button) contentView.findViewById(R.id.btn_take_photo);
        takePhoto.setOnClickListener(pickListener);
        Button pickPhoto = (Button) contentView.findViewById(R.id.btn_pick_photo);
        Button cancel = (Button) contentView.findViewById(R.id.btn_cancel);
        popButtons = (LinearLayout) contentView.findViewById(R.id.pic_button);
        pickPhoto.setOnClickListener(pickListener);
        cancel.setOnClickListener(pickListener);
        // The popup fills the screen, so a tap on the pic_bank background view acts as cancel
        // through pickListener.
        contentView.findViewById(R.id.pic_bank).setOnClickListener(pickListener);

        selectPopup.setFocusable(true);
        selectPopup.setOutsideTouchable(true);


    }

    /**
     * Every choice first dismisses the select popup; only the camera and gallery buttons then
     * start another activity.
     */
    private View.OnClickListener pickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_take_photo:
                    dismissSelectPopup();
                    takePhoto();
                    break;
                case R.id.btn_pick_photo:
                    dismissSelectPopup();
                    pickPhoto();
                    break;
                case R.id.btn_cancel:
                    dismissSelectPopup();
                    break;
                case R.id.pic_bank:
                    dismissSelectPopup();
                    break;
            }
        }
    };

    private void dismissSelectPopup() {
        selectPopup.dismiss();
    }


    private void openCutter() {

        showCutPopup();

    }

    /**
     * Each call creates a new cut popup with new views, so cutImage and the listeners always
     * belong to the latest one. initCutPopup must run before loadCutImage because it assigns
     * cutImage.
     */
    private void showCutPopup() {

        initCutPopup();
        loadCutImage();
        cutPopup.setAnimationStyle(R.style.AnimationPreview);
        cutPopup.showAtLocation(rootLayout.getRootView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Shows the picture at imagePath in the preview. If the path is empty or the bitmap cannot be
     * loaded, the preview stays blank, but confirming still calls chooseCutImage.
     */
    private void loadCutImage() {
        if (!TextUtils.isEmpty(imagePath)) {

            BitmapLoader bitmapLoader = new BitmapLoader(context);
            Bitmap bitmap = BitmapLoader.loadBitmap(imagePath);
            if (bitmap != null) {
                cutImage.setImageDrawable(DialogUtils.toDrawable(bitmap));
            }
        }
    }


    private void initCutPopup() {

        View contentView = View.inflate(context, R.layout.add_house_pic_cut, null);
        cutPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The clipping layout is hidden and the plain image view shown, so the preview offers no
        // cropping and the confirmed picture is the whole file.
        clipLayout = (ClipImageLayout) contentView.findViewById(R.id.id_clipImageLayout);
        clipLayout.setVisibility(View.GONE);
        cutImage = (ImageView) contentView.findViewById(R.id.imageView12);
        cutImage.setVisibility(View.VISIBLE);

        RelativeLayout cutCancel = (RelativeLayout) contentView.findViewById(R.id.pic_cut_cancel);
        RelativeLayout cutChoose = (RelativeLayout) contentView.findViewById(R.id.pic_cut_choose);


        cutCancel.setOnClickListener(cancelCutListener);
        cutChoose.setOnClickListener(chooseCutListener);


    }

    private View.OnClickListener cancelCutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            cutPopup.dismiss();
        }
    };
    /**
     * The slot is filled before the popup closes; cancelling leaves every slot unchanged.
     */
    private View.OnClickListener chooseCutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            chooseCutImage();
            cutPopup.dismiss();
        }
    };

    /**
     * Loads the file at imagePath again and stores the full bitmap in the current slot, while the
     * preview shows a zoomImage result at width 400. If loading returns null, nothing changes.
     */
    private void chooseCutImage() {
        BitmapLoader bitmapLoader = new BitmapLoader(context);
        cutBitmap = BitmapLoader.loadBitmap(imagePath);
        if (cutBitmap != null) {
            if (currentPicIndex == 1) {
                bitmap1 = cutBitmap;
                // The height keeps the aspect ratio: a 1200 by 900 image gives 900 * (400 /
                // 1200.0) = 300, so the preview is 400 by 300. The Double division matters because
                // int division 400 / 1200 would give 0.
                Bitmap showBitmap = severs.zoomImage(cutBitmap,400, (Double.valueOf(cutBitmap.getHeight())) * (400/(Double.valueOf(cutBitmap.getWidth()))));
                pic1.setImageBitmap(showBitmap);
                picFrame1.setVisibility(View.VISIBLE);
            } else if (currentPicIndex == 2) {
                bitmap2 = cutBitmap;
                Bitmap showBitmap = severs.zoomImage(cutBitmap, 400,
                        (Double.valueOf(cutBitmap.getHeight())) * (400/(Double.valueOf(cutBitmap.getWidth()))));

                pic2.setImageBitmap(showBitmap);
                picFrame2.setVisibility(View.VISIBLE);
            } else if (currentPicIndex == 3) {
                bitmap3 = cutBitmap;
                Bitmap showBitmap = severs.zoomImage(cutBitmap,400, (Double.valueOf(cutBitmap.getHeight())) * (400/(Double.valueOf(cutBitmap.getWidth()))));
                pic3.setImageBitmap(showBitmap);
                picFrame3.setVisibility(View.VISIBLE);
            } else if (currentPicIndex == 4) {
                bitmap4 = cutBitmap;
                Bitmap showBitmap = severs.zoomImage(cutBitmap,400, (Double.valueOf(cutBitmap.getHeight())) * (400/(Double.valueOf(cutBitmap.getWidth()))));
                pic4.setImageBitmap(showBitmap);
                picFrame4.setVisibility(View.VISIBLE);
            }
            // The add button is hidden once all four slots are filled.
            if (bitmap1 != null && bitmap2 != null && bitmap3 != null && bitmap4 != null) {
                addPicLayout.setVisibility(View.GONE);
            }
        }
    }



    /**
     * Frees the bitmap's pixels and requests garbage collection. Any exception is swallowed,
     * including the NullPointerException from a null argument, so calling this on an empty slot
     * does nothing.
     */
    public void  recycleBitmap(Bitmap bm) {
        try {
            bm.recycle();
            System.gc();
        } catch (Exception e) {

        }
    }


    public void takePhoto() {
        // Colons become dashes, so the time part "12:30:05" turns into "12-30-05" in the image
        // name.
        String imageName = getCurrentTime().replace(":", "-");
        Uri imageUri = PathUtils.newPngImage(context, imageName);
        // The path is stored before the camera starts because the result intent is not used on the
        // camera branch. The capture is written to this media store entry.
        imagePath = PathUtils.getPath(context, imageUri);
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the capture to this URI instead of returning it in the result intent.
        capture.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(capture, requestTakePhoto);
    }

    public void pickPhoto() {
        // Limits the picker to images in external media storage; the chosen item comes back as the
        // result intent's data URI.
        Intent pick = new Intent(Intent.ACTION_PICK, null);
        pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

        startActivityForResult(pick, requestPickPhoto);
    }


    // Selects the first empty picture slot.
    public void selectPicIndex() {
        // The checks run from slot 4 down to slot 1 and the last match wins. With slot 1 filled
        // and slots 2 and 4 empty, the result is 2. If all four slots are filled, the index is
        // left unchanged, and the add button is hidden in that case.
        if (bitmap4 == null) {
            currentPicIndex = 4;
        }
        if (bitmap3 == null) {
            currentPicIndex = 3;
        }
        if (bitmap2 == null) {
            currentPicIndex = 2;
        }
        if (bitmap1 == null) {
            currentPicIndex = 1;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.support, null);
        // This context comes from the inflated view and serves every dialog, system service and
        // API call in the fragment.
        context = rootView.getContext();
        rootLayout = (LinearLayout) rootView.findViewById(R.id.view);
        topicEdit = (EditText) rootView.findViewById(R.id.topic);
        detailsEdit = (EditText) rootView.findViewById(R.id.details);

        picFrame1 = (FrameLayout) rootView.findViewById(R.id.fl_pic1);
        picFrame2 = (FrameLayout) rootView.findViewById(R.id.fl_pic2);
        picFrame3 = (FrameLayout) rootView.findViewById(R.id.fl_pic3);
        picFrame4 = (FrameLayout) rootView.findViewById(R.id.fl_pic4);
        addPicLayout = (LinearLayout) rootView.findViewById(R.id.lv_add_pic);
        addPicLayout.setOnClickListener(this);
        pic1 = (ImageView) rootView.findViewById(R.id.pic1);
        pic1.setOnClickListener(this);
        pic2 = (ImageView) rootView.findViewById(R.id.pic2);
        pic2.setOnClickListener(this);
        pic3 = (ImageView) rootView.findViewById(R.id.pic3);
        pic3.setOnClickListener(this);
        pic4 = (ImageView) rootView.findViewById(R.id.pic4);
        pic4.setOnClickListener(this);
        deletePic1 = (ImageView) rootView.findViewById(R.id.delete_pic1);
        deletePic1.setOnClickListener(this);
        deletePic2 = (ImageView) rootView.findViewById(R.id.delete_pic2);
        deletePic2.setOnClickListener(this);
        deletePic3 = (ImageView) rootView.findViewById(R.id.delete_pic3);
        deletePic3.setOnClickListener(this);
        deletePic4 = (ImageView) rootView.findViewById(R.id.delete_pic4);
        deletePic4.setOnClickListener(this);
        postButton = (Button) rootView.findViewById(R.id.btn_post);
        postButton.setOnClickListener(this);



        apiClient = new ApiClient(context);
        // One callback handles both responses, told apart by the "type" extra: "AddMessage" ends a
        // post and "uploadimage" continues one.
        apiClient.setCallback(new ApiClient.DeviceCallback() {
            @Override
            public void onResult(Bundle data) {
                String message = data.getString("message");
                String type = data.getString("type");
                if (type.equals("AddMessage")) {
                    // The dialog is cancelled on any AddMessage result, successful or not.
                    loadingDialog.cancel();
                    String result;
                    if (message.equals("OK") ) {
                        result = "OK";
                        DialogUtils.showConfirmDialog(context, result, "", "", "", "", new ConfirmDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                recycleBitmap(bitmap1);
                                recycleBitmap(bitmap2);
                                recycleBitmap(bitmap3);
                                recycleBitmap(bitmap4);
                                bitmap1 = null;
                                bitmap2 = null;
                                bitmap3 = null;
                                bitmap4 = null;

                                picFrame1.setVisibility(View.GONE);
                                picFrame2.setVisibility(View.GONE);
                                picFrame3.setVisibility(View.GONE);
                                picFrame4.setVisibility(View.GONE);

                                pic1.setImageBitmap(bitmap1);
                                pic2.setImageBitmap(bitmap2);
                                pic3.setImageBitmap(bitmap3);
                                pic4.setImageBitmap(bitmap4);
                                currentPicIndex = 1;
                                addPicLayout.setVisibility(View.VISIBLE);

                                topicEdit.setText("");
                                detailsEdit.setText("");
                            }
                        }, "OK");

                    } else {
                        DialogUtils.showMessage(context, message);
                    }

                }
                if (type.equals("uploadimage")) {
                    if (message.equals("OK")) {
                        // After a successful upload, the message is posted with the upload's
                        // "rest" value as the image reference, using the topic and details as they
                        // read now. The loading dialog stays open until the AddMessage result.
                        apiClient.addMessage(topicEdit.getText().toString(),detailsEdit.getText().toString(),data.getString("rest"),LoginDbHelper.loadUsers(context).get(0).get("UserID"));
                    } else {
                        loadingDialog.cancel();
                        DialogUtils.showMessage(context, message);
                    }

                }

            }
        });
        // Created last, after the callback is set. submit and both callback branches rely on it
        // being non-null.
        loadingDialog = DialogUtils.createLoadingDialog(context, "");
        return rootView;
    }
}
