/*
 * Shows one image, named by the "imageUrl" extra, in a pinch-zoom view, with a back control that
 * closes the screen. The activity must be started with extras holding that key, since getExtras
 * gives null otherwise.
 */
package com.minotia.Intelligentplant.community.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.config.ImageLoaderConfig;
import com.minotia.Intelligentplant.community.view.PinchImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageDetail extends BaseActivity implements View.OnClickListener{
    private TextView backView;
    private PinchImageView pinchImage;
    private DisplayImageOptions imageOptions = ImageLoaderConfig.getDefaultOptions();
    private ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail);
        initViews();
    }

    private void initViews(){
        Bundle bundle = getIntent().getExtras();
        final String imageUrl = bundle.getString("imageUrl");
        backView = (TextView) findViewById(R.id.tv_back);
        backView.setOnClickListener(ImageDetail.this);
        pinchImage = (PinchImageView) findViewById(R.id.iv_imageDetail);
        // loadImageSync blocks until the image is fetched, so it runs on a new thread. The bitmap
        // is then handed to the view through runOnUiThread, as views may only be touched on the
        // main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                final Bitmap bitmap = ImageLoader.getInstance().loadImageSync(imageUrl);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pinchImage.setImageBitmap(bitmap);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        // Only the back view is handled here; it finishes the activity.
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
        }
    }
}
