/*
 * Shows one shopping item's detail screen from the values in the launching Intent's extras.
 * onCreate sets the layout, copies the title, content, time and image URL extras into fields, sets
 * up the toolbar, then binds the views. The views must be bound after the extras are read, because
 * initViews uses those fields to fill the text and start the image load. Tapping the image opens
 * ImageDetail with the same URL.
 */
package com.minotia.Intelligentplant.community.shoping;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.community.activity.ImageDetail;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.config.ImageLoaderConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ShoppingItemDetail extends BaseActivity {


    private  String title="";
    private  String content="";
    private  String time="";
    private  String imageUrl="";
    private TextView titleText;
    private TextView timeText;
    private TextView contentText;
    private ImageView headImage;

    /**
     * Both the display options and the loader singleton are fetched once per activity instance and
     * reused by loadImage.
     */
    private DisplayImageOptions displayOptions= ImageLoaderConfig.getDefaultOptions();
    private ImageLoader imageLoader=ImageLoader.getInstance();


    /**
     * 加载图片
     * @param imageUrl  加载图片的url路径
     * @param options    图片显示选项
     * @param target    目标ImageView
     */
    private void loadImage(final String imageUrl, final DisplayImageOptions options, final ImageView target){

        // Universal Image Loader fetches the image in the background and sets it on target using
        // the given options.
        imageLoader.displayImage(imageUrl,target,options);

    }






    /**
     * 加载上一个页面传递的数据
     */
    private  void  loadExtras(){
        Bundle bundle= getIntent().getExtras();
        // With no extras at all, every field keeps its empty-string default, but a bundle that
        // lacks one key makes getString return null for that field.
        if (bundle != null) {
            title=bundle.getString("title");
            content=bundle.getString("content");
            time=bundle.getString("time");
            imageUrl=bundle.getString("imageUrl");
            logDebug("结果"+imageUrl);
        }
    }

    /**
     * 初始化所有View
     */
    private void  initViews(){
        titleText= (TextView) findViewById(R.id.tv_title);
        contentText= (TextView) findViewById(R.id.tv_content);
        timeText= (TextView) findViewById(R.id.tv_time);
        headImage= (ImageView) findViewById(R.id.iv_headImage);

        loadImage(imageUrl,displayOptions,headImage);
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the same imageUrl the header shows, under the key "imageUrl", so the
                // full-screen view loads the same picture.
                startActivity(new Intent(ShoppingItemDetail.this, ImageDetail.class).putExtra("imageUrl", imageUrl));
            }
        });
        titleText.setText(title);
        contentText.setText(content);
        timeText.setText(time);
    }



    private void initToolbar(){
        Toolbar toolbar= (Toolbar) findViewById(com.luck.picture.lib.R.id.toolbar);
        toolbar.setTitle("Detail");
        toolbar.setNavigationIcon(R.mipmap.go_back_ss);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }








    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first because both initToolbar and initViews look up their views
        // with findViewById.
        setContentView(R.layout.shopping_item_detail);
        loadExtras();
        initToolbar();
        initViews();





    }
}
