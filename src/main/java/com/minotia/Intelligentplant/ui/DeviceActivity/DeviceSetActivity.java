/*
 * Runs the settings screen for one device, which is found by the "mac" intent extra in
 * MyApplication's device list. The RecyclerView always holds a single row. bindItem fills that row
 * from deviceInfo, wires the rename, firmware, rules, image, delete and sensor-test actions,
 * stores the holder in currentHolder, and hides rows that the DeviceType does not use. Results
 * come back through three listeners: deviceUpdater handles renames, masterHttp handles rules and
 * garden, and http handles image upload and delete. A successful rename, upload or delete posts an
 * UPDATE_DEVICE_LIST event on EventBus.
 */
package com.minotia.Intelligentplant.ui.DeviceActivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.RainRobot.RainRobotPlus.R;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.minotia.Intelligentplant.ble.ApiClient;
import com.minotia.Intelligentplant.community.MasterHttp.MyMasterHttp;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.bean.MyEventBean.EventCenter;
import com.minotia.Intelligentplant.community.config.ImageLoaderConfig;
import com.minotia.Intelligentplant.community.config.MyApplication;
import com.minotia.Intelligentplant.community.set.cache.LoginDbHelper;
import com.minotia.Intelligentplant.community.util.DialogUtil;
import com.minotia.Intelligentplant.community.view.ItemViewHolder;
import com.minotia.Intelligentplant.domain.Aes;
import com.minotia.Intelligentplant.domain.device;
import com.minotia.Intelligentplant.ui.SceneActivity.UpdateFirmware;
import com.minotia.Intelligentplant.ui.Sensor.SensorActivity;
import com.minotia.Intelligentplant.ui.sc6400.rule.RuleActivity;
import com.liaoinstan.springview.widget.SpringView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

/**
 * The activity holds the state of one device; the single list row and the network callbacks both
 * read and write the fields below.
 */
public class DeviceSetActivity extends BaseActivity
{

    private RecyclerView recyclerView;
    private DeviceAdapter adapter;
    private SpringView springView;
    /**
     * Shown before each rename, image upload and delete request, and closed by the matching
     * callback: the rename callback cancels it and the http listener dismisses it.
     */
    private Dialog loadingDialog;
    /**
     * Reassigned each time showRenameDialog builds a dialog; the rename callback reads the new
     * name from this field, so it must still hold the text the user confirmed.
     */
    private EditText deviceNameEdit;
    /**
     * Set in initData from the "mac" extra; bindItem and every request read its fields without a
     * null check, so it must be found before the first bind.
     */
    private device deviceInfo;//指定的设备
    private DisplayImageOptions displayOptions = ImageLoaderConfig.getDefaultOptions();
    private DisplayImageOptions roundOptions = ImageLoaderConfig.getCircleOptions(100);
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ApiClient deviceUpdater;
    private ImageView deviceImage;
    /**
     * Loaded from LoginDbHelper in initData; image upload and delete take the API_KEY of entry 0,
     * so at least one saved user is expected.
     */
    private List<Map<String, String>> accountList = new ArrayList<>();
    /**
     * Holder of the one row, set in bindItem; the rename and getrules callbacks write into it, and
     * it stays null until the row has been bound.
     */
    private ItemViewHolder currentHolder = null;
    /**
     * Two separate MyMasterHttp instances, each with its own listener: masterHttp serves getrules
     * and http serves image upload and delete, so their replies never reach the wrong handler.
     */
    private MyMasterHttp masterHttp;
    private MyMasterHttp http = new MyMasterHttp(this);
    /**
     * Name shown in the row's name field and used to prefill the rename dialog.
     */
    private String deviceName = "";
    /**
     * Passed back to the picker as the prior selection and replaced by each picker result.
     */
    private List<LocalMedia> selectedMedia = new ArrayList<>();

    /**
     * Loads url into the holder's ImageView resId using the options the caller passes. The
     * parameter roundOptions shadows the field of the same name, and bindItem passes
     * displayOptions here. Failure, cancel and progress events do nothing, so the view keeps what
     * it showed before.
     */
    private void loadImage(String url, final int resId, DisplayImageOptions roundOptions, final ItemViewHolder holder)
    {
        imageLoader.displayImage(url, holder.getImageView(resId), roundOptions, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener()
        {
            @Override
            public void onLoadingStarted(String imageUri, View view)
            {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason)
            {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
            {
                // On completion the bitmap is also set on the view looked up again by resId in the
                // holder.
                holder.getImageView(resId).setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view)
            {

            }
        }, new com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener()
        {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total)
            {

            }
        });
    }

    /**
     * Builds the list, the pull-to-refresh container and the loading dialog, and attaches the http
     * listener.
     */
    private void initViews()
    {
        //===========================================================================================控件的初始化
        recyclerView = (RecyclerView) findViewById(R.id.re_postList);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter = new DeviceAdapter();
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        springView = (SpringView) this.findViewById(R.id.springview);
        springView.setType(SpringView.Type.FOLLOW);
        // Both pull actions end the spring animation at once; no data is reloaded here.
        springView.setListener(new SpringView.OnFreshListener()
        {
            @Override
            public void onRefresh()
            {
                springView.onFinishFreshAndLoad();
            }

            @Override
            public void onLoadmore()
            {
                springView.onFinishFreshAndLoad();
            }
        });
        // Created once and reused for every request, with the request_service text.
        loadingDialog = DialogUtil.createWaitingDialog(this, getString(R.string.request_service));
        initHttpCallback();
    }

    /**
     * Creates the network clients, loads saved users and finds the device by MAC, then requests
     * rules and garden and registers the result listeners.
     */
    private void initData()
    {
        masterHttp = new MyMasterHttp(this);
        deviceUpdater = new ApiClient(this);
        accountList = LoginDbHelper.loadUsers(this);
        deviceInfo = MyApplication.getInstance().findDeviceByMac(getIntent().getStringExtra("mac"));

        // The reply to this request is handled by the masterHttp listener set at the end of this
        // method.
        masterHttp.getrules(Aes.APIKEY, deviceInfo.MAC);//获取Rules,Garden
        // Rebinds the single row, which reads deviceInfo now that it is set.
        adapter.notifyDataSetChanged();

        //===设备更新-回调-处理
        deviceUpdater.setCallback(new ApiClient.DeviceCallback()
        {
            @Override
            public void onResult(Bundle bundle)
            {
                String responseMessage = bundle.getString("message");
                String type = bundle.getString("type");
                // Only bundles of type DeviceUpdate are handled; any other type leaves the dialog
                // open.
                if (type.equals("DeviceUpdate"))
                {
                    loadingDialog.cancel();
                    // Only the message OK counts as success; any other message just closes the
                    // waiting dialog, with no notice to the user.
                    if (responseMessage.equals("OK"))
                    {
                        // The name is read again from the same edit field that the positive button
                        // sent, so the stored name matches what went to the device.
                        deviceName = deviceNameEdit.getText().toString().trim();
                        // Tells EventBus subscribers of UPDATE_DEVICE_LIST to refresh.
                        EventBus.getDefault().post(new EventCenter<String>("UPDATE_DEVICE_LIST", ""));
                        // If the row has not been bound yet, the new name is only stored in
                        // deviceName.
                        if (currentHolder != null)
                            currentHolder.setText(R.id.tv_deviceName, deviceNameEdit.getText().toString().trim());
                    }
                }
            }
        });
        masterHttp.setOnMasterHttpCallBackListener(new MyMasterHttp.MasterHttpCallBackListener()
        {
            @Override
            public void callBack(Bundle bundle)
            {
                String message = bundle.getString("message");
                // Only a getrules reply with message Success is parsed. Its data is a JSON object
                // whose Rules value is a JSON array string and whose Garden value is either empty
                // or a JSON object string holding GardenName.
                if (bundle.getString("type").equals("getrules") && message.equals("Success"))
                    try
                    {
                        JSONObject object = JSON.parseObject(bundle.getString("data"));
                        String Rules = object.getString("Rules");
                        // Rules is parsed again with org.json so its length can be counted; for
                        // example, a Rules value of [{},{}] shows 2. Only types 64 and 72 get the
                        // count.
                        JSONArray rules = new JSONArray(Rules);
                        if (deviceInfo.DeviceType.equals("64") || deviceInfo.DeviceType.equals("72"))
                            currentHolder.setText(R.id.tv_rules, "" + rules.length());

                        String graden = object.getString("Garden");
                        // A Garden that is absent (fastjson returns null) or empty shows None.
                        if (graden == null || "".equals(graden))
                        {
                            currentHolder.setText(R.id.tv_garden, "None");
                        } else
                        {
                            // getString throws if GardenName is absent, and that lands in the
                            // catch below.
                            org.json.JSONObject gar = new org.json.JSONObject(graden);
                            currentHolder.setText(R.id.tv_garden, gar.getString("GardenName"));
                        }

                    } catch (Exception e)
                    {
                        // Any exception while parsing or updating the row is logged under the tag
                        // ex and otherwise dropped, so the row keeps its earlier text.
                        Log.i("ex", e.toString());
                    }
            }
        });
    }

    /**
     * Handles replies to http, which is used for image upload and device delete; the loading
     * dialog is dismissed for every reply, whatever its outcome.
     */
    private void initHttpCallback()
    {
        http.setOnMasterHttpCallBackListener(new MyMasterHttp.MasterHttpCallBackListener()
        {
            @Override
            public void callBack(Bundle bundle)
            {
                loadingDialog.dismiss();
                String message = bundle.getString("message");
                // On Success the list-update event is posted for either request type; any other
                // message goes to the toast below.
                if (message.equals("Success"))
                {
                    EventBus.getDefault().post(new EventCenter<String>("UPDATE_DEVICE_LIST", ""));
                    if (bundle.getString("type").equals("UpdateDeviceImage"))
                    {
                    }
                    if (bundle.getString("type").equals("DeleteDevice"))
                    {
                        // After a successful delete there is no device left to show, so the screen
                        // closes.
                        DeviceSetActivity.this.finish();
                    }
                } else
                {
                    // The server's message text is shown as it is.
                    Toast.makeText(DeviceSetActivity.this, bundle.getString("message"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds and shows a dialog with one edit field. Confirming a non-empty trimmed name sends it
     * through deviceUpdater and shows loadingDialog until the DeviceUpdate callback arrives.
     */
    private void showRenameDialog()
    {
        MaterialDialog deviceNameDialog = new MaterialDialog.Builder(this)
                .title(R.string.change_device_name)
                .customView(R.layout.device_name_dialog, true)
                .positiveText(R.string.confirms)
                .negativeText(R.string.isCanncel)
                .onPositive(new MaterialDialog.SingleButtonCallback()
                {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which)
                    {
                        // A name that is empty after trimming is not sent; a toast is shown
                        // instead.
                        if (TextUtils.isEmpty(deviceNameEdit.getText().toString().trim()))
                        {
                            showToastMessage(getString(R.string.location_cant_not_be_empty));
                        } else
                        {
                            // Only the trimmed name carries data; the other four arguments are
                            // passed as empty strings.
                            deviceUpdater.updateDevice(Aes.APIKEY, deviceInfo.MAC, deviceNameEdit.getText().toString().trim(), "", "", "", "");
                            loadingDialog.show();
                            dialog.dismiss();
                        }
                    }
                }).build();
        // The edit field is looked up again each time the dialog is built, so deviceNameEdit
        // always points at the latest dialog. It is prefilled with deviceName, which is set in
        // bindItem from ZoneName and again after a successful rename.
        deviceNameEdit = (EditText) deviceNameDialog.getCustomView().findViewById(R.id.et_deviceName);
        deviceNameEdit.setText(deviceName);
        deviceNameDialog.show();
    }

    /**
     * Opens the picker for one image, with camera, 3:2 crop and compression enabled, and passes
     * selectedMedia as the prior selection.
     */
    private void openImagePicker()
    {
        PictureSelector.create(DeviceSetActivity.this) // 进入相册
                .openGallery(PictureMimeType.ofImage())        // 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .maxSelectNum(1)        // 最大图片选择数量
                .minSelectNum(1)        // 最小选择数量
                .imageSpanCount(4)        // 每行显示个数
                .selectionMode(PictureConfig.SINGLE)    // 单选
                .previewImage(true)        // 是否可预览图片
                .compressGrade(1)    // luban压缩档次
                .isCamera(true)        // 是否显示拍照按钮
                .isZoomAnim(true)        // 图片列表点击 缩放效果
                .sizeMultiplier(0.5f)        // 图片列表缩略图压缩比率
                .setOutputCameraPath("/CustomPath")    // 自定义拍照保存路径
                .enableCrop(true)        // 是否裁剪
                .compress(true)            // 是否压缩
                .compressMode(2)
                .glideOverride(160, 160)        // 裁剪/压缩 宽高
                .withAspectRatio(3, 2)    // 裁剪比例
                .hideBottomControls(false)    // 是否显示uCrop工具栏
                .freeStyleCropEnabled(false)    // 裁剪框是否可拖拽
                .circleDimmedLayer(false)    // 是否圆形裁剪
                .showCropFrame(true)    // 是否显示裁剪矩形边框
                .showCropGrid(true)    // 是否显示裁剪矩形网格
                .openClickSound(true)    // 是否开启点击声音
                .selectionMedia(selectedMedia)    // 是否传入已选图片
                .previewEggs(true)    // 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                .cropCompressQuality(90)    // 裁剪压缩质量
                .compressMaxKB(200)    //压缩最大值kb
                .compressWH(300, 200)    // 压缩宽高比
                .cropWH(300, 200)    // 裁剪宽高比
                .rotateEnabled(true) // 裁剪是否可旋转图片
                .scaleEnabled(true)// 裁剪是否可放大缩小图片
                .forResult(PictureConfig.CHOOSE_REQUEST);    //结果回调onActivityResult code
    }

    /**
     * Handles only successful results. For a picked image it decodes the compressed file, shows it
     * in the row, and uploads it through http with the first saved user's API key and the "mac"
     * extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other result codes are ignored.
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                // CHOOSE_REQUEST must match the forResult code passed in openImagePicker.
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片选择结果回调
                    selectedMedia = PictureSelector.obtainMultipleResult(data);
                    // 例如 LocalMedia 里面返回三种path
                    // 1.media.getPath(); 为原图path
                    // 2.media.getCutPath();为裁剪后path，需判断media.isCut();切勿直接使用
                    // 3.media.getCompressPath();为压缩后path，需判断media.isCompressed();切勿直接使用
                    // 如果裁剪并压缩了，以取压缩路径为准，因为是先裁剪后压缩的
                    for (int i = 0; i < 1; i++)
                    {
                        // Only index 0 is read, which relies on the picker returning at least one
                        // item. When isCut and isCompressed are both true, this first test fails
                        // and the next one passes, so a cropped-and-compressed pick takes the
                        // upload branch.
                        if (selectedMedia.get(i).isCut() && !selectedMedia.get(i).isCompressed())
                        {
                            // 裁剪过
                            String path = selectedMedia.get(i).getCutPath();
                        } else if (selectedMedia.get(i).isCompressed() || selectedMedia.get(i).isCut() && selectedMedia.get(i).isCompressed())
                        {
                            // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                            // 读取指定路径中的bitmap
                            Bitmap bitmap = BitmapFactory.decodeFile(selectedMedia.get(i).getCompressPath(), new BitmapFactory.Options());
                            // The preview is set from the decoded file right away, before the
                            // upload replies.
                            deviceImage.setImageBitmap(bitmap);
                            logDebug("=========上传设备图片");
                            loadingDialog.show();
                            // The same bitmap is uploaded; on Success the http listener dismisses
                            // the dialog and posts the list update.
                            http.updateDeviceImage(accountList.get(0).get("API_KEY"), getIntent().getStringExtra("mac"), bitmap);
                        } else
                        {
                            // 原图
                            String path = selectedMedia.get(i).getPath();
                        }
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_set_activity);
        // initViews must run first, because initData calls adapter.notifyDataSetChanged and its
        // callbacks use loadingDialog.
        initViews();
        initData();
    }

    /**
     * Adapter for the screen's single row; it hands creating and binding to createHolder and
     * bindItem, which work on the activity's fields.
     */
    class DeviceAdapter extends RecyclerView.Adapter
    {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            bindItem((ItemViewHolder) holder, position);
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return createHolder(parent, viewType);
        }

        @Override
        public int getItemCount()
        {
            // Always exactly one row, so bindItem never uses position.
            return 1;
        }

        public ItemViewHolder createHolder(ViewGroup parent, int viewType)
        {
            // Inflates device_set_activity_item through ItemViewHolder for every viewType.
            return ItemViewHolder.createViewHolder(DeviceSetActivity.this, parent, R.layout.device_set_activity_item);
        }

        /**
         * Fills the row from deviceInfo, attaches all click actions, then hides the rows that do
         * not apply to the device type. It also refreshes currentHolder, deviceImage and
         * deviceName, which the callbacks and the picker result depend on.
         */
        public void bindItem(ItemViewHolder holder, int position)
        {
            //===========================================================================================控件的调用
            currentHolder = holder;
            deviceImage = (ImageView) holder.getView(R.id.iv_deviceImage);

            String imgUrl = deviceInfo.Photo;
            // Type 254 shows the bundled gateway_welcome picture instead of loading Photo.
            if (!deviceInfo.DeviceType.equals("254"))
                loadImage(imgUrl, R.id.iv_deviceImage, displayOptions, holder);
            else holder.setImageResource(R.id.iv_deviceImage, R.drawable.gateway_welcome);
            deviceName = deviceInfo.ZoneName;//设备名称

            // Only the exact string 1 counts as online; any other value shows offline.
            if (deviceInfo.NetStatus.equals("1"))
                holder.setText(R.id.tv_NetStatus, getString(R.string.online));
            else
                holder.setText(R.id.tv_NetStatus, getString(R.string.offline));


            holder.setText(R.id.tv_sn, deviceInfo.SN);
            holder.setText(R.id.tv_mac, deviceInfo.MAC);
            // Types not listed here, such as 40 or 50, leave the type label with whatever the
            // layout set.
            if (deviceInfo.DeviceType.equals("64"))
                holder.setText(R.id.tv_deviceType, getString(R.string.sc6400));
            if (deviceInfo.DeviceType.equals("72"))
                holder.setText(R.id.tv_deviceType, getString(R.string.sc3600));
            if (deviceInfo.DeviceType.equals("80"))
                holder.setText(R.id.tv_deviceType, getString(R.string.sc910));
            if (deviceInfo.DeviceType.equals("84"))
                holder.setText(R.id.tv_deviceType, getString(R.string.sc816));
            if (deviceInfo.DeviceType.equals("85"))
                holder.setText(R.id.tv_deviceType, getString(R.string.sc816p));
            if (deviceInfo.DeviceType.equals("48"))
                holder.setText(R.id.tv_deviceType, getString(R.string.soil_sensor));
            if (deviceInfo.DeviceType.equals("254"))
                holder.setText(R.id.tv_deviceType, getString(R.string.gateway));

            holder.setText(R.id.tv_deviceName, deviceName);
            // Shown as MainVersion.SubVersion; for example, 2 and 15 give 2.15.
            holder.setText(R.id.tv_fimware, deviceInfo.MainVersion + "." + deviceInfo.SubVersion);
            holder.setOnClickListener(R.id.rl_fimware, new View.OnClickListener()//固件升级
            {
                @Override
                public void onClick(View v)
                {
                    // The firmware image is the one for this device's type (e.g. 64.bin), kept in filesDir/lockbin,
                    // where BleDeviceController reads it; the description is the version now on the device.
                    String file = deviceInfo.DeviceType + ".bin";
                    // If the file is missing, the tap does nothing and shows no message.
                    if (!new File(getFilesDir(), "lockbin/" + file).exists()) return;
                    Intent intent = new Intent(DeviceSetActivity.this, UpdateFirmware.class);
                    intent.putExtra("mac", deviceInfo.MAC);
                    intent.putExtra("filename", file);
                    intent.putExtra("Describe", deviceInfo.MainVersion + "." + deviceInfo.SubVersion);
                    startActivity(intent);
                }
            });

            holder.setOnClickListener(R.id.lv_rules, new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(DeviceSetActivity.this, RuleActivity.class);
                    // isset true opens RuleActivity for this MAC.
                    intent.putExtra("isset", true);
                    intent.putExtra("mac", deviceInfo.MAC);
                    startActivity(intent);
                }
            });

            holder.setOnClickListener(R.id.lin_deviceName, new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showRenameDialog();
                }
            });

            holder.setOnClickListener(R.id.lin_plant, new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                }
            });

            // Starts the picker; the chosen image comes back through onActivityResult.
            holder.getView(R.id.iv_addImage).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    openImagePicker();//打开图片选择
                }
            });

            holder.getView(R.id.btn_delete).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The loading dialog stays up until the http listener replies, and on
                        // success that listener closes the screen.
                        loadingDialog.show();
                        http.deleteDevice(accountList.get(0).get("API_KEY"), getIntent().getStringExtra("mac"));
                    }
                }
            );
            holder.getView(R.id.lin_sensorTest).setOnClickListener(new View.OnClickListener()
                                                             {
                                                                 @Override
                                                                 public void onClick(View v)
                                                                 {
                                                                     Intent intent = new Intent(DeviceSetActivity.this, SensorActivity.class);
                                                                     // SensorActivity receives the same "mac" extra this
                                                                     // screen was started with.
                                                                     intent.putExtra("mac", getIntent().getStringExtra("mac"));
                                                                     startActivity(intent);
                                                                 }
                                                             }
            );
            //=========================================================================================控件显示的隐藏
            if (deviceInfo.DeviceType.equals("80") || deviceInfo.DeviceType.equals("84") || deviceInfo.DeviceType.equals("50"))
            {
                holder.getView(R.id.lv_rules).setVisibility(View.GONE);
                holder.getView(R.id.lin_sensorTest).setVisibility(View.GONE);
            } else if (deviceInfo.DeviceType.equals("64") || deviceInfo.DeviceType.equals("40") || deviceInfo.DeviceType.equals("72"))
            {
                holder.getView(R.id.lin_plant).setVisibility(View.GONE);
                holder.getView(R.id.lin_sensorTest).setVisibility(View.GONE);
            } else if (deviceInfo.DeviceType.equals("48"))
            {
                holder.getView(R.id.lin_plant).setVisibility(View.GONE);
                holder.getView(R.id.lv_rules).setVisibility(View.GONE);
                holder.getView(R.id.lin_sensorTest).setVisibility(View.GONE);
            } else if(deviceInfo.DeviceType.equals("254")){
                holder.getView(R.id.iv_addImage).setVisibility(View.GONE);
                holder.getView(R.id.lin_plant).setVisibility(View.GONE);
                holder.getView(R.id.lv_rules).setVisibility(View.GONE);
                holder.getView(R.id.lv_graden).setVisibility(View.GONE);
                holder.getView(R.id.rl_fimware).setVisibility(View.GONE);
                holder.getView(R.id.lin_sensorTest).setVisibility(View.GONE);
                holder.getView(R.id.lv_NetStatus).setVisibility(View.VISIBLE);
            }
        }
    }

}
