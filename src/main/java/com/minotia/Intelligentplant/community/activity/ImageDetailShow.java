/*
 * Full-screen pager over image URLs passed in the "list" extra, opened at the "position" extra.
 * Pages are inflated empty and get their image only when the pager makes them primary. That same
 * step updates the page number, the percent label and the remembered position. The save icon loads
 * the image at the remembered position again and writes it to storage, then asks the media scanner
 * to index the file.
 */
package com.minotia.Intelligentplant.community.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.config.ImageLoaderConfig;
import com.minotia.Intelligentplant.community.util.BitmapHelper;
import com.minotia.Intelligentplant.community.view.PinchImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageDetailShow extends BaseActivity implements View.OnClickListener{
    private LayoutInflater inflater; // 用来初始化每一页的布局
    private List<String> imageUrls = new ArrayList<>();
    private TextView whereView;
    private TextView countView;
    private DisplayImageOptions imageOptions = ImageLoaderConfig.getStickerOptions();
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private String defaultImageUrl = "http://images.example/2016/12/21/54ec3439b07d40aaad24cd939004c3b3.jpg";
    private ImageView saveButton;
    /**
     * Index of the primary page, written by setPrimaryItem and read by the save handler; it starts
     * from the "position" extra.
     */
    private int position = 0; //当前图片显示的位置

    /**
     * Loads url through ImageLoader into a throwaway view only to obtain a bitmap, and writes the
     * bitmap out once loading completes. Failure, cancellation and progress callbacks do nothing,
     * so a failed load gives no message.
     */
    private void saveImage(final String url, ImageView imageView, DisplayImageOptions options){
        imageLoader.displayImage(url, imageView, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // The file name is the library's hash-code name for the URL plus ".jpeg", so
                // saving the same URL twice produces the same name.
                String filePath = "", imageName = new com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator().generate(url) + ".jpeg";
                // From API 8 on, the file goes to the public Pictures directory, in a folder named
                // after the app_name string. On older versions it goes to a folder under the app's
                // own cache directory.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
                    filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/" + getResources().getString(R.string.app_name);
                }else{
                    filePath = StorageUtils.getOwnCacheDirectory(ImageDetailShow.this, "chuizhicai/image/userSaveImage").getPath();
                }
                File file = BitmapHelper.saveBitmap(bitmap, imageName, filePath);
                // A null file is treated as failure. On success the path is shown, and a
                // media-scan broadcast lets gallery apps find the file. On failure the bitmap is
                // recycled.
                if (file != null) {
                    showToastMessage(String.format("%s%s/%s", "图片保存到", filePath, imageName));
                    Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    localIntent.setData(Uri.fromFile(file));
                    sendBroadcast(localIntent);
                }else{
                    showToastMessage("图片保存失败");
                    bitmap.recycle();
                }
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String uri, View view, int current, int total) {

            }
        });
    }

    private void loadImage(String imageUrl, final PinchImageView pinchView, DisplayImageOptions imageOptions, final TextView percentView){
        imageLoader.displayImage(imageUrl, pinchView, imageOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                pinchView.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String s, View view, int current, int total) {
                // Percent is current over total times 100, truncated: 512 of 2048 bytes gives 25
                // and shows "25%". At 100 the label is cleared, so no number is left over the
                // finished image.
                double num = (double) current / (double) total;
                num = num * 100;
                if ((int) num == 100){
                    percentView.setText("");
                }else{
                    percentView.setText((int) num + "%");
                }
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, which is why the window is
        // configured first.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); //全屏幕显示
        setContentView(R.layout.activity_pager);

        Bundle bundle = getIntent().getExtras();
        // Both extras are required. The list must hold more than position entries, because page
        // lookups and saving index into it.
        imageUrls = bundle.getStringArrayList("list");
        position = bundle.getInt("position"); //获取当前显示图片的position
        inflater = getLayoutInflater();
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        whereView = (TextView) findViewById(R.id.tv_where);
        countView = (TextView) findViewById(R.id.tv_count);
        // The total is written once here; the current page number is written in setPrimaryItem.
        countView.setText("" +imageUrls.size());
        saveButton = (ImageView) findViewById(R.id.iv_save);
        saveButton.setOnClickListener(ImageDetailShow.this);

        PagerAdapter pagerAdapter;
        pagerAdapter = new PagerAdapter() {

            @Override
            public int getCount() {
                return imageUrls.size();
            }

            @Override
            public Object instantiateItem(ViewGroup view, int position) {
                // Inflated without a parent and added to the container by hand. The returned view
                // is the page key that isViewFromObject compares by identity.
                View imageLayout = inflater.inflate(R.layout.image_detial_show_item, null);
                view.addView(imageLayout);
                return imageLayout;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                //显示当前页的图片和页码
                View imageLayout = (View) object;
                // Called by the pager each time it sets the primary page. Each call requests the
                // image for that page again and records its index for saving.
                PinchImageView showImage = (PinchImageView) imageLayout.findViewById(R.id.iv_pinch);
                TextView percentText = (TextView) imageLayout.findViewById(R.id.tv_percent);
                ImageDetailShow.this.position = position;
                // The shown page number is 1-based, so index 0 displays "1".
                whereView.setText("" + (position + 1));
                String url = imageUrls.get(position).toString();
                loadImage(url, showImage, imageOptions, percentText);
            }

        };
        pager.setAdapter(pagerAdapter);
        // Set after the adapter, since the pager can only move to a page its adapter reports.
        pager.setCurrentItem(position); //把当前的图片页码设置为当前的
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_save:
                // Saves the URL at the remembered page; the new ImageView exists only as a load
                // target for ImageLoader.
                saveImage(imageUrls.get(position), new ImageView(ImageDetailShow.this), imageOptions);
                break;
        }
    }
}
