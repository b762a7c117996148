/*
 * Edits one existing garden: its name, location, indoor or outdoor flag, vacation mode, background
 * image and bound devices. The garden arrives as an Intent extra and is stored in the static
 * editingScene. On each resume, loadScene re-reads the garden list cached as JSON in
 * SharedPreferences, swaps in the entry with the same garden id and refills the form. Saving
 * chains requests through a single MyMasterHttp callback: an optional image upload, then
 * setGarden, then getGardens, whose success runs loadScene again. A picked image is held as a
 * Bitmap in selectedImage until setGarden succeeds.
 */
package com.minotia.Intelligentplant.ui.SceneActivity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minotia.Intelligentplant.community.MasterHttp.MyMasterHttp;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.bean.MyEventBean.EventCenter;
import com.minotia.Intelligentplant.community.config.ImageLoaderConfig;
import com.minotia.Intelligentplant.community.util.BitmapHelper;
import com.minotia.Intelligentplant.community.view.CustomLinearLayoutManager;
import com.minotia.Intelligentplant.community.view.ItemViewHolder;
import com.minotia.Intelligentplant.community.view.MyAcitonBar;
import com.minotia.Intelligentplant.domain.Aes;
import com.minotia.Intelligentplant.ui.SceneActivity.bean.SceneBean;
import com.minotia.Intelligentplant.utils.DialogUtils;
import com.minotia.Intelligentplant.view.CircleImageView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import switchbutton.SwitchButton;

public class EditSceneActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Public and static, so this holds the garden being edited; onCreate resets it and then fills
     * it from the Intent. loadScene replaces it with the fresher cached copy, and every request
     * reads its id, background, devices or name from it.
     */
    public static SceneBean.DataBean editingScene = null;
    private LinearLayout takePicLayout;
    private LinearLayout choosePicLayout;
    private MyAcitonBar actionBar;
    private LinearLayout addDeviceLayout;
    private CircleImageView sceneImage;
    private EditText nameInput;
    private EditText locationInput;
    private MyMasterHttp masterHttp;
    private Dialog loadingDialog;
    private Context context;
    private Button deleteButton;
    private FrameLayout circleImageLayout;
    private TextView chooseImageText;
    private SwitchButton environmentSwitch;
    private SwitchButton vacationSwitch;
    private RecyclerView deviceList;
    private DeviceAdapter deviceAdapter;
    private ImageView addDeviceIcon;
    /**
     * Backs DeviceAdapter. loadScene replaces the whole list with the garden's devices and then
     * notifies the adapter, so getItemCount and bindItem always read the current list.
     */
    private List<SceneBean.DataBean.DevicesBean> devices = new ArrayList<>();
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions = ImageLoaderConfig.getDefaultOptions();


    /**
     * Set from the "isdelete" extra in onCreate before initViews runs, because initViews decides
     * from it whether the delete button is wired up or hidden.
     */
    private boolean deleteMode = false;
    /**
     * Either "indoor" or "outdoor". The environment switch listener and loadScene keep it in step
     * with the switch, and both save paths send it.
     */
    private String environment = "indoor";
    List<SceneBean.DataBean> scenes = new ArrayList<>();
    private BitmapHelper bitmapHelper = new BitmapHelper();
    private List<LocalMedia> selectedMedia = new ArrayList<>();
    /**
     * Non-null means a new image has been picked but not yet saved. It decides whether saving
     * uploads an image first, and whether loadScene may overwrite the preview. It is cleared when
     * setGarden succeeds.
     */
    Bitmap selectedImage = null;

    /**
     * Loads the URL into the circular scene image through the shared ImageLoader and also sets the
     * loaded bitmap on completion. The start, failure, cancel and progress callbacks do nothing,
     * so on failure whatever image was shown before stays in place.
     */
    private void loadImage(String url, DisplayImageOptions options) {
        imageLoader.displayImage(url, sceneImage, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                sceneImage.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String s, View view, int i, int i1) {

            }
        });
    }

    private void loadScene() {

        try {
            // Reads the garden list stored under key "data" and parses it as a SceneBean. Any
            // exception, including a parse that yields no bean, is swallowed, and editingScene
            // keeps its current value.
            SharedPreferences sp = getSharedPreferences("GetGarden", Context.MODE_PRIVATE);
            String move_data = sp.getString("data", "");
            Type type = new TypeToken<SceneBean>() {
            }.getType();
            scenes = ((SceneBean) new Gson().fromJson(move_data, type)).getData();
            for (int i = 0; i < scenes.size(); i++) {

                // Matching is done by garden id, so the stored copy replaces the one passed in the
                // Intent and any edits saved since are shown.
                if (editingScene.getGardenId() == scenes.get(i).getGardenId()) {
                    editingScene = scenes.get(i);
                }
            }
        } catch (Exception e) {
        }

        if (editingScene != null) {
            nameInput.setText(editingScene.getGardenName());
            locationInput.setText(editingScene.getLocation());
            environment = editingScene.getEnvironment();
            // Only an empty value or "indoor" counts as indoor and checks the switch. Any other
            // value is normalised to "outdoor". Example: a stored "garden" becomes "outdoor" with
            // the switch off.
            if (environment.equals("") || environment.equals("indoor")){
                environment = "indoor";
                environmentSwitch.setChecked(true);
            }else {
                environment = "outdoor";
                environmentSwitch.setChecked(false);

            }

            vacationSwitch.setChecked(editingScene.getIsVacationMode());
            // Removes every ":8081" from the stored URL before loading it. Example:
            // "host:8081/a.png" becomes "host/a.png". An empty URL shows the bundled sticker
            // drawable instead.
            final String imageUrl = editingScene.getBackground().replace(":8081", "");
            // onActivityResult runs before onResume, so without this check returning from the
            // picker would replace the unsaved preview with the server image.
            if (selectedImage == null) {
                if (!imageUrl.equals(""))
                    loadImage(imageUrl, displayOptions);
                else sceneImage.setImageResource(R.drawable.sticker_salad);
            }
            devices = editingScene.getDevices();
            deviceAdapter.notifyDataSetChanged();
        }
    }

    private void initViews() {
        addDeviceIcon = (ImageView) findViewById(R.id.iv_addDevice);
        // The plus icon is decoded from resources and passed through BitmapHelper.convertBitmap
        // before display, instead of being set straight from the resource.
        addDeviceIcon.setImageBitmap(bitmapHelper.convertBitmap(bitmapHelper.decodeResource(this, R.mipmap.iv_add_green), this));
        circleImageLayout = (FrameLayout) findViewById(R.id.fl_Circle);
        actionBar = (MyAcitonBar) findViewById(R.id.lin_myActionBar);
        actionBar.setTitle(getString(R.string.edit_garden));
        actionBar.setIv1Visibility(true);
        actionBar.setIv1Resurce(R.mipmap.iv_yes_white);
        // The save action needs a name that is not blank after trimming; otherwise a prompt is
        // shown and nothing is sent. A blank location is written back into the field as
        // "Undefined", so the later setGarden call on the upload path also reads "Undefined".
        // Without a new image, the current background URL is sent unchanged. With a new image,
        // only the upload starts here, and setGarden follows in the callback.
        actionBar.setIv1ClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!nameInput.getText().toString().trim().equals("")) {
                    loadingDialog.show();
                    if (locationInput.getText().toString().equals(""))
                        locationInput.setText("Undefined");
                    if (selectedImage == null) {
                        masterHttp.setGarden(Aes.APIKEY, String.valueOf(editingScene.getGardenId()), nameInput.getText().toString(), editingScene.getBackground(), locationInput.getText().toString(), editingScene.getDevices(), environment, vacationSwitch.isChecked());
                    } else
                        masterHttp.uploadImage(selectedImage);
                } else {
                    DialogUtils.showMessage(context, getString(R.string.Please_enter_the_name));
                }
            }
        });
        deleteButton = (Button) findViewById(R.id.btn_delete);
        // The delete action is attached only when the screen was opened with "isdelete" true;
        // otherwise the button is removed from the layout. The request uses the garden id, and
        // success closes the screen.
        if (deleteMode) {
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    masterHttp.deleteGarden(Aes.APIKEY, String.valueOf(editingScene.getGardenId()));
                }
            });
        } else {
            deleteButton.setVisibility(View.GONE);
        }
        addDeviceLayout = (LinearLayout) findViewById(R.id.lin_addDevice);
        addDeviceLayout.setOnClickListener(this);
        deviceList = (RecyclerView) findViewById(R.id.list);
        deviceAdapter = new DeviceAdapter();
        CustomLinearLayoutManager customLinearLayoutManager = new CustomLinearLayoutManager(this);
        customLinearLayoutManager.setCanScroll(false);
        deviceList.setLayoutManager(customLinearLayoutManager);
        deviceList.setAdapter(deviceAdapter);
        nameInput = (EditText) findViewById(R.id.name);
        locationInput = (EditText) findViewById(R.id.Location);
        vacationSwitch = (SwitchButton) findViewById(R.id.btn_switch1);

        environmentSwitch = (SwitchButton) findViewById(R.id.btn_switch);
        // Keeps the environment field equal to the switch state: checked means "indoor", unchecked
        // means "outdoor".
        environmentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b)
                    environment = "indoor";
                else environment = "outdoor";
            }
        });

        sceneImage = (CircleImageView) findViewById(R.id.iv_sceneImage);
        sceneImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImageDialog();
            }
        });

        chooseImageText = (TextView) findViewById(R.id.chose_img);
        chooseImageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImageDialog();
            }
        });
        // One loading dialog is shared by every request. Only the callback's failure branches and
        // the GetGardens reply cancel it.
        loadingDialog = DialogUtils.createLoadingDialog(this, getString(R.string.request_service));
        masterHttp = new MyMasterHttp(this);
        // Replies are told apart by "type". Each successful write (unbind, upload, setGarden)
        // leads to the next request, ending with getGardens, whose success reloads the form. A
        // deleted garden closes the screen. Any failure cancels the loading dialog and shows the
        // server message.
        masterHttp.setOnMasterHttpCallBackListener(new MyMasterHttp.MasterHttpCallBackListener() {
            @Override
            public void callBack(Bundle bundle) {
                String message = bundle.getString("message");
                String code = bundle.getString("type");

                if (code.equals("UnbindDevice")) {
                    if (message.equals("Success")) {
                        masterHttp.getGardens(Aes.APIKEY);
                    } else {
                        loadingDialog.cancel();
                        DialogUtils.showMessage(context, message);
                    }
                }
                if (code.equals("uploadImage")) {
                    if (message.equals("Success")) {
                        // Sends "UPDATE_SCENE" on the default EventBus as soon as the upload
                        // succeeds, before setGarden is sent.
                        EventBus.getDefault().post(new EventCenter<String>("UPDATE_SCENE"));
                        // The new background URL is masterHttp.newIP with ":8081" removed,
                        // followed by the path returned in the reply's "data". It goes to
                        // setGarden together with the current form values.
                        String imageUrl = masterHttp.newIP.replace(":8081", "") + bundle.getString("data");
                        masterHttp.setGarden(Aes.APIKEY, String.valueOf(editingScene.getGardenId()), nameInput.getText().toString(), imageUrl, locationInput.getText().toString(), editingScene.getDevices(), environment, vacationSwitch.isChecked());
                    } else {
                        loadingDialog.cancel();
                        DialogUtils.showMessage(context, message);
                    }
                }
                if (code.equals("setGarden")) {
                    if (message.equals("Success")) {
                        // Clearing the pending image lets the loadScene that follows getGardens
                        // show the server's background instead of keeping the local preview.
                        selectedImage = null;
                        masterHttp.getGardens(Aes.APIKEY);
                    } else {
                        loadingDialog.cancel();
                        DialogUtils.showMessage(context, message);
                    }

                }
                if (code.equals("DeleteGarden")) {
                    if (message.equals("Success")) {
                        EventBus.getDefault().post(new EventCenter<String>("UPDATE_SCENE"));
                        finish();
                    } else {
                        DialogUtils.showMessage(context, message);
                    }
                }
                if (code.equals("GetGardens")) {
                    // GetGardens always ends a chain, so the dialog is cancelled before either
                    // outcome. On success the form is refreshed and "OK" is shown.
                    loadingDialog.cancel();
                    if (message.equals("Success")) {
                        loadScene();
                        DialogUtils.showMessage(context, "OK");
                    } else {
                        DialogUtils.showMessage(context, message);
                    }
                }

            }
        });
    }

    /**
     * Lists the garden's devices, one row per entry in devices. Each row can unbind its device,
     * and that request enters the same callback chain.
     */
    class DeviceAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            return devices.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateItem(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ItemViewHolder) holder, position);
        }

        public ItemViewHolder inflateItem(ViewGroup parent, int viewType) {
            ItemViewHolder holder = null;
            holder = ItemViewHolder.createViewHolder(EditSceneActivity.this, parent, R.layout.edit_scene_list_item);
            return holder;
        }

        /**
         * Turns the numeric device type into a display label by testing each known code in turn.
         * An unknown code leaves the label empty. The row shows the MAC formatted by Aes.mac, then
         * five spaces, then the label.
         */
        public void bindItem(ItemViewHolder holder, int position) {
            final SceneBean.DataBean.DevicesBean device = devices.get(position);
            String type = "";
            if (device.getDeviceType() == 0x40)
                type = "SC6400";
            if (device.getDeviceType() == 0x48)
                type = "SC3600";
            if (device.getDeviceType() == 0x50)
                type = "SC910";
            if (device.getDeviceType() == 0x54)
                type = "SC816";
            if (device.getDeviceType() == 0x55)
                type = "SC816P";
            if (device.getDeviceType() == 0x30)
                type = "Soil Sensor";
            holder.setText(R.id.mac, Aes.mac(device.getMac()) + "     " + type);
            // The device is captured as final so the click sends that row's MAC together with the
            // garden name. A successful unbind leads to getGardens, which rebuilds the list.
            holder.getView(R.id.delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadingDialog.show();
                    masterHttp.unbindDevice(Aes.APIKEY, device.getMac(), editingScene.getGardenName());

                }
            });

        }
    }

    /**
     * Offers camera or gallery. Each choice dismisses the dialog before starting the picker. Both
     * pickers use the same request code, so onActivityResult handles either source.
     */
    private void showImageDialog() {
        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.chase_new_iamge)
                .customView(R.layout.user_head_dialog, true)
                .build();
        takePicLayout = (LinearLayout) dialog.getCustomView().findViewById(R.id.take_pic);
        choosePicLayout = (LinearLayout) dialog.getCustomView().findViewById(R.id.choose_pic);
        takePicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openCamera3();

            }
        });
        choosePicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openGallery3();
            }
        });
        dialog.show();
    }

    /**
     * Picks exactly one image with a square 200 by 200 crop and compression enabled. Passing
     * selectedMedia preselects the previous pick when the picker reopens.
     */
    private void openGallery3() {
        PictureSelector.create(EditSceneActivity.this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true)
                .compressGrade(1)
                .isCamera(true)
                .isZoomAnim(true)
                .sizeMultiplier(0.5f)
                .setOutputCameraPath("/CustomPath")
                .enableCrop(true)
                .compress(true)
                .compressMode(2)
                .glideOverride(160, 160)
                .withAspectRatio(1, 1)
                .hideBottomControls(false)
                .freeStyleCropEnabled(false)
                .circleDimmedLayer(false)
                .showCropFrame(true)
                .showCropGrid(true)
                .openClickSound(true)
                .selectionMedia(selectedMedia)
                .previewEggs(true)
                .cropCompressQuality(90)
                .compressMaxKB(200)
                .compressWH(200, 200)
                .cropWH(200, 200)
                .rotateEnabled(true)
                .scaleEnabled(true)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * Uses the same single-image, square-crop and compression settings as the gallery picker, but
     * starts from the camera. The result goes to the same request code.
     */
    private void openCamera3() {

        PictureSelector.create(EditSceneActivity.this)
                .openCamera(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true)
                .compressGrade(1)
                .isCamera(true)
                .isZoomAnim(true)
                .sizeMultiplier(0.5f)
                .setOutputCameraPath("/CustomPath")
                .enableCrop(true)
                .compress(true)
                .compressMode(2)
                .glideOverride(160, 160)
                .withAspectRatio(1, 1)
                .hideBottomControls(false)
                .freeStyleCropEnabled(false)
                .circleDimmedLayer(false)
                .showCropFrame(true)
                .showCropGrid(true)
                .openClickSound(true)
                .selectionMedia(selectedMedia)
                .previewEggs(true)
                .cropCompressQuality(90)
                .compressMaxKB(200)
                .compressWH(200, 200)
                .cropWH(200, 200)
                .rotateEnabled(true)
                .scaleEnabled(true)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so a cancelled pick keeps any earlier
        // selectedImage and preview.
        if (resultCode == RESULT_OK)
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片选择
                    selectedMedia = PictureSelector.obtainMultipleResult(data);
                    // Each branch decodes the image from the path it has into selectedImage and
                    // shows it as the preview, so saving uploads the chosen image.
                    if (selectedMedia.get(0).isCut() && !selectedMedia.get(0).isCompressed()) {
                        // 裁剪
                        selectedImage = BitmapFactory.decodeFile(selectedMedia.get(0).getCutPath());
                        // Example of the branch choice: cut true and compressed false uses the
                        // cropped file here. Cut false and compressed false reaches the next
                        // branch and the original path. Compressed true, whether cut or not,
                        // reaches the last branch and the compressed path.
                        sceneImage.setImageBitmap(selectedImage);
                    } else if (!selectedMedia.get(0).isCompressed() && !(selectedMedia.get(0).isCut() && selectedMedia.get(0).isCompressed())) {
                        // 原图
                        selectedImage = BitmapFactory.decodeFile(selectedMedia.get(0).getPath());
                        sceneImage.setImageBitmap(selectedImage);
                    } else {
                        // 压缩
                        BitmapFactory.Options newOpts = new BitmapFactory.Options();
                        selectedImage = BitmapFactory.decodeFile(selectedMedia.get(0).getCompressPath(), newOpts);
                        sceneImage.setImageBitmap(selectedImage);
                    }
                    break;
            }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lin_addDevice:
                // Opens the device screen. When it returns, onResume runs loadScene so the device
                // list is refreshed.
                startActivity(new Intent(this, DeviceActivity.class));


                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edir_scene_activity);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Must run before initViews, which reads deleteMode to decide whether the delete button is
        // wired up.
        deleteMode = getIntent().getBooleanExtra("isdelete", false);
        initViews();
        context = this;
        // editingScene is set here, after initViews, and before the first onResume, whose
        // loadScene needs it to find the garden.
        editingScene = null;
        editingScene = (SceneBean.DataBean) getIntent().getSerializableExtra("DataBean");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the first one after onCreate and each return from the
        // device screen or the picker.
        loadScene();
    }

}
