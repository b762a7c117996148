/*
 * Shows the photo timeline of one plant stored in the current device's JSON and lets the user add
 * a photo to it. loadPlantData parses control.currentDevice.JsonData into Sc910, assembles the
 * plant list, and picks one plant's photos and start date for the adapter, which lists them from
 * the last stored photo down, each with a day number. Adding a photo runs as a chain: the gallery
 * picker returns a compressed image and MyMasterHttp uploads it. The uploadImage callback then
 * appends a photo record through buildPhotoJson and sends updateDevice, and the DeviceUpdate
 * callback stores the returned JSON and reloads the list. initViews must run before loadPlantData,
 * which uses the adapter and the action bar.
 */
package com.minotia.Intelligentplant.ui.sc910.PlantActivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.RainRobot.RainRobotPlus.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minotia.Intelligentplant.community.MasterHttp.MyMasterHttp;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.config.ImageLoaderConfig;
import com.minotia.Intelligentplant.community.config.MyApplication;
import com.minotia.Intelligentplant.community.set.cache.LoginDbHelper;
import com.minotia.Intelligentplant.community.util.DateTimeUtil;
import com.minotia.Intelligentplant.community.util.DialogUtil;
import com.minotia.Intelligentplant.community.view.MyAcitonBar;
import com.minotia.Intelligentplant.community.view.ItemViewHolder;
import com.minotia.Intelligentplant.community.view.WrapperAdapter;
import com.minotia.Intelligentplant.ui.sc910.bean.Device;
import com.minotia.Intelligentplant.ui.sc910.bean.Sc910;
import com.minotia.Intelligentplant.ui.sc910.control;
import com.liaoinstan.springview.widget.SpringView;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class TimeLineActivity extends BaseActivity implements View.OnClickListener {

    private MyAcitonBar actionBar;
    private SpringView springView;
    private RecyclerView recyclerView;
    private WrapperAdapter adapter;
    private MyMasterHttp masterHttp;
    private Dialog loadingDialog;
    private DisplayImageOptions displayOptions = ImageLoaderConfig.getDefaultOptions();
    private DisplayImageOptions thumbnailOptions = ImageLoaderConfig.getCircleOptions(100);
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * MAC from the intent, sent as the first argument of updateDevice.
     */
    private String plantMac = "";
    /**
     * Rows from LoginDbHelper. The first row's API_KEY is sent with every device update, so an
     * empty list makes get(0) throw in the upload callback.
     */
    private List<Map<String,String>> apiKeys = new ArrayList<>();
    /**
     * Photo list of the chosen plant, shown by TimeLineAdapter; loadPlantData reassigns it to that
     * plant's own list.
     */
    private List<Sc910.Photos> photos = new ArrayList<>();
    /**
     * Start time of the chosen plant, the reference date for the day counters.
     */
    private String startDate = "";
    /**
     * Plants from the device JSON, with the current plant appended last when it has an id.
     */
    private List<Sc910.Plants> plants = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_line_activity);
        initViews();
        loadPlantData();
    }

    private void loadImage(final String url,final int viewid,DisplayImageOptions options,final ItemViewHolder holder){
        // Loads url into the holder's image view; when loading completes, the bitmap is set on
        // that view again, and the other events are ignored.
        imageLoader.displayImage(url, holder.getImageView(viewid),
                options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        holder.getImageView(viewid).setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }

                },  new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    }
                });
    }
    /**
     * Timestamp string for today, set in initViews and used as the record time of an added photo;
     * it stays empty if the conversion fails.
     */
    String todayDate = "";
    private String buildPhotoJson(String newPicPath){
        // Parses the current device JSON, copies every plant field except photos into a fresh
        // Plant, and appends one photo record. If the plant already has photos, the record is
        // added to that same list, so earlier photos are kept; otherwise a new list holds only
        // this record. Only the plant is replaced, and the rest of the Sc910 object is serialized
        // as parsed.
        Gson gson = new Gson();
        Sc910 sc910 = gson.fromJson(control.currentDevice.JsonData,
                new TypeToken<Sc910>(){}.getType());
        Sc910.Plant plant = new Sc910.Plant();
        plant.setMac(sc910.getPlant().getMac());
        plant.setPlantid(sc910.getPlant().getPlantid());
        plant.setStarttime(sc910.getPlant().getStarttime());
        plant.setEndtime(sc910.getPlant().getEndtime());
        plant.setNutrientdiddate(sc910.getPlant().getNutrientdiddate());
        plant.setNutrientperiod(sc910.getPlant().getNutrientperiod());
        plant.setHarvestinfo(sc910.getPlant().getHarvestinfo());
        plant.setPlantname(sc910.getPlant().getPlantname());
        plant.setWorkmode(sc910.getPlant().getWorkmode());
        plant.setSeedpotkit(sc910.getPlant().getSeedpotkit());

        List<Sc910.Photos> newPhotos = new ArrayList<>();
        if (sc910.getPlant().getPhotos().size()>0){
            newPhotos = sc910.getPlant().getPhotos();
        }
        Sc910.Photos photos = new Sc910.Photos();
        photos.setPlantid(sc910.getPlant().getPlantid());
        photos.setMac(sc910.getPlant().getMac());
        // The uploaded path is stored as both the cloud and the local picture, with an empty ps.
        photos.setCloudpic(newPicPath);
        photos.setLocalpic(newPicPath);
        photos.setPs("");
        photos.setRecordtime(todayDate);
        newPhotos.add(photos);
        plant.setPhotos(newPhotos);
        sc910.setPlant(plant);
        return gson.toJson(sc910);
    }

    /**
     * Shows photos in reverse order, so position 0 binds the last element.
     */
    class TimeLineAdapter extends RecyclerView.Adapter{
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent,viewType);
        }
        //初始化viewHolder
        public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
            ItemViewHolder holder = ItemViewHolder
                    .createViewHolder(TimeLineActivity.this, parent, R.layout.time_line_activity_item );
            return holder;
        }
        //绑定数据
        public void bindPhotoItem(final ItemViewHolder holder, final int position) {
            // Index size-position-1 reverses the order; e.g. with 3 photos, position 0 shows
            // photos.get(2).
            String recordTime = DateTimeUtil.formatDate(
                    photos.get(photos.size()-position-1).getRecordtime());
            // The day number is the gap between the plant's start and the record date, both in
            // MM/dd/yyyy, plus one: a gap of 0 shows 1, and a photo four days after the start
            // shows 5.
            holder.setText(R.id.tv_days,(DateTimeUtil.daysBetween(
                    DateTimeUtil.formatDate(startDate),
                    recordTime,
                    "MM/dd/yyyy" )+1)+"" );
            // The stored cloud path is appended to ImageLoaderConfig.baseUrl to form the address
            // to load.
            loadImage(ImageLoaderConfig.baseUrl+
                    photos.get(photos.size()-position-1).getCloudpic(),
                    R.id.iv_imageView,displayOptions,holder);
        }
        @Override
        public int getItemCount() {

            return photos.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            bindPhotoItem((ItemViewHolder)holder,position);
        }


    }


    /**
     * Today as MM/dd/yyyy, the input that initViews converts into todayDate.
     */
    String todayText = "";

    private void loadPlantData() {
        // Runs on create and again after each successful device update, so it resets plants and
        // photos and rereads everything from control.currentDevice.JsonData.
        apiKeys.clear();
        apiKeys = LoginDbHelper.loadUsers(this);
        // The intent must carry extras. A missing position reads as 0 from the Bundle, while -1
        // selects the last plant.
        plantMac = getIntent().getExtras().getString("plantMac");
        position = getIntent().getExtras().getInt("position");
        Gson gson = new Gson();
        Sc910 sc910 = gson.fromJson(control.currentDevice.JsonData,
                new TypeToken<Sc910>(){}.getType());
        plants.clear();
        // plants1 is a Plants copy of the current plant, including its photos list.
        Sc910.Plants plants1 = new Sc910.Plants();
        plants1.setMac(sc910.getPlant().getMac());
        plants1.setPlantid(sc910.getPlant().getPlantid());
        plants1.setPlantname(sc910.getPlant().getPlantname());
        plants1.setPhotos( sc910.getPlant().getPhotos());
        plants1.setNutrientperiod(sc910.getPlant().getNutrientperiod());
        plants1.setWorkmode(sc910.getPlant().getWorkmode());
        plants1.setStarttime(sc910.getPlant().getStarttime());
        plants1.setNutrientdiddate(sc910.getPlant().getNutrientdiddate());
        plants1.setHarvestinfo(sc910.getPlant().getHarvestinfo());
        plants1.setEndtime(sc910.getPlant().getEndtime());
        plants1.setSeedpotkit(sc910.getPlant().getSeedpotkit());

        //plants 中没有当前植物时用 plant 的信息补充
        if (sc910.getPlants().size()>0){
            // When the JSON has a plants list, that list itself becomes plants and the current
            // plant goes after it. Otherwise plants holds only the current plant, or nothing if
            // its id is empty.
            plants = sc910.getPlants();
        }
        if (!plants1.getPlantid().equals("")){plants.add(plants1);}

        photos.clear();
        // -1 picks the last entry, which is the current plant whenever its id is non-empty; e.g.
        // two stored plants plus the current one give index 2.
        if (position == -1){
            photos = plants.get(plants.size()-1).getPhotos();
            startDate = plants.get(plants.size()-1).getStarttime();
        }else {
            photos = plants.get(position).getPhotos();
            startDate = plants.get(position).getStarttime();
            //植物为空时关闭add按钮
            if (plants.get(position).getPlantid().equals("")){
                actionBar.setIv1Visibility(false);
            }
            showToastMessage(plants.get(position).getPlantname());
        }
        // The wrapper that holds TimeLineAdapter is notified, so the newly chosen photos list is
        // shown.
        adapter.notifyDataSetChanged();
    }

    private void initViews() {
        loadingDialog = DialogUtil.createWaitingDialog(this,getString(R.string.request_service));
        //获取当前时间
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        Date date=new Date(System.currentTimeMillis());//获取当前时间
        todayText = sdf.format(date);//格式化一下
        // A parse failure is only logged, leaving todayDate empty for any photo added later.
        try {
            todayDate = DateTimeUtil.dateToTimestamp(todayText);
        }catch (ParseException e){
            e.printStackTrace();
        }
        actionBar = findViewById(R.id.lin_myActionBar);
        actionBar.setTitle("Time Line");
        actionBar.setIv1Visibility(true);
        actionBar.setIv1Resurce(R.mipmap.my_action_bar_add_green);
        actionBar.setIv1ClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGalleryPicker();
            }
        });
        recyclerView = findViewById(R.id.re_timeLine);
        TimeLineAdapter timeLineAdapter = new TimeLineAdapter();
        // TimeLineAdapter is wrapped, and loadPlantData sends its notifications through this
        // wrapper.
        adapter = new WrapperAdapter<>(timeLineAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        springView = findViewById(R.id.springview);
        //上下都可以拉动
        springView.setType(SpringView.Type.FOLLOW);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Both pull gestures finish at once without reloading anything.
                springView.onFinishFreshAndLoad();
            }

            @Override
            public void onLoadmore() {
                springView.onFinishFreshAndLoad();
            }

        });
        //header
        springView.setHeader(new com.liaoinstan.springview.a.d(this));
        springView.setFooter(new com.liaoinstan.springview.a.c_2(this));

        masterHttp = new MyMasterHttp(this);
        // Handles both steps of the add-photo chain, told apart by the bundle's type; any message
        // other than Success is shown as a toast and closes the dialog.
        masterHttp.setOnMasterHttpCallBackListener(new MyMasterHttp.MasterHttpCallBackListener() {
            @Override
            public void callBack(Bundle bundle) {
               if (bundle.getString("message").equals("Success")){
                   if (bundle.getString("type").equals("uploadImage")){
                        // data is the uploaded picture path. The dialog shown before the upload
                        // stays up until DeviceUpdate or an error arrives.
                        String picPath = bundle.getString("data");
                       String json =  buildPhotoJson(picPath);

                       // Sends the rebuilt JSON for plantMac with the first stored API key; every
                       // other argument is an empty string.
                       masterHttp.updateDevice(plantMac,
                               "",
                               apiKeys.get(0).get("API_KEY"),
                               json,
                               "","",
                               "",
                               "","",
                               "");
                       logDebug("JsonData"+json);
                   }
                   if (bundle.getString("type").equals("DeviceUpdate")){
                        showToastMessage("Success");
                        String data = bundle.getString("data");
                        Type type=new TypeToken<Device>(){}.getType();
                        Gson gson = new Gson();
                        // The returned device's JsonData replaces the in-memory copy and is handed
                        // to the app core; loadPlantData then rebuilds the list from it, so the
                        // new photo appears.
                        Device device = gson.fromJson(data, type);
                       control.currentDevice.JsonData = device.getData().getJsonData();
                       MyApplication.getAppCore().updateDevice(control.currentDevice);
                       loadPlantData();
                       loadingDialog.dismiss();
                   }
               }else {
                   showToastMessage(bundle.getString("message"));
                   loadingDialog.dismiss();
               }
            }
        });
    }
    //----------------------------------------------------------------------------------------------
    // 照片选择器
    //----------------------------------------------------------------------------------------------
    List<LocalMedia> selectedMedia = new ArrayList<>();
    //打开相册
    private void openGalleryPicker() {
        // Single-image picker with a 3:2 crop and compression; the result comes back to
        // onActivityResult under CHOOSE_REQUEST.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(PictureConfig.SINGLE)// 多选 or 单选
                .previewImage(true)// 是否可预览图片
                .compressGrade(1)// luban压缩档次
                .isCamera(true)// 是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .sizeMultiplier(0.5f)// glide 加载图片大小 0~1之间
                .setOutputCameraPath("/CustomPath")
                .enableCrop(true)// 是否裁剪
                .compress(true)// 是否压缩
                .compressMode(2)// 压缩模式
                .glideOverride(160, 160)// glide 加载宽高
                .withAspectRatio(3, 2)// 裁剪比例
                .hideBottomControls(false)// 是否隐藏uCrop工具栏
                .freeStyleCropEnabled(false)// 裁剪框是否可拖拽
                .circleDimmedLayer(false)// 是否圆形裁剪
                .showCropFrame(true)// 是否显示裁剪矩形边框
                .showCropGrid(true)// 是否显示裁剪矩形网格
                .openClickSound(true)// 是否开启点击声音
                .selectionMedia(selectedMedia)// 是否传入已选图片
                .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验
                .cropCompressQuality(90)// 裁剪压缩质量
                .compressMaxKB(200)//压缩最大值kb
                .compressWH(300, 200) // 压缩宽高
                .cropWH(300, 200)// 裁剪宽高
                .rotateEnabled(true) // 裁剪是否可旋转图片
                .scaleEnabled(true)// 裁剪是否可放大缩小图片
                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
    }

    /**
     * Plant index from the intent; loadPlantData treats -1 as the last plant.
     */
    int position;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful CHOOSE_REQUEST result is handled; any other result is ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片选择结果回调
                    selectedMedia = PictureSelector.obtainMultipleResult(data);
                   // The upload happens only in the last branch. The second condition reduces to
                   // not compressed, so the else is reached exactly when the first item is
                   // compressed.
                   if (selectedMedia.get(0).isCut() && !selectedMedia.get(0).isCompressed()) {
                        // 裁剪过
                        String path = selectedMedia.get(0).getCutPath();
                    } else if (!selectedMedia.get(0).isCompressed() && (!selectedMedia.get(0).isCut() || !selectedMedia.get(0).isCompressed())) {
                        String  path = selectedMedia.get(0).getPath();
                   }else  {
                       //获取压缩后的文件并上传到服务器
                       Bitmap bitmap = BitmapFactory.decodeFile(selectedMedia.get(0).getCompressPath(),  new BitmapFactory.Options());
                       // The compressed file is decoded into a bitmap for upload, and the dialog
                       // stays up until the chain ends in DeviceUpdate or an error.
                       loadingDialog.show();
                       masterHttp.uploadImage(bitmap);
                       logDebug("图片剪切成功");
                   }
                    break;
            }
        }
    }


    /**
     * Implements View.OnClickListener with no action; the action bar button and the picker use
     * their own listeners.
     */
    @Override
    public void onClick(View v) {

    }
}
