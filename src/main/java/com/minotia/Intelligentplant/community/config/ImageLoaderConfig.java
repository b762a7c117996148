package com.minotia.Intelligentplant.community.config;

import android.content.Context;

import com.RainRobot.RainRobotPlus.R;
import com.nostra13.universalimageloader.b.e;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;

public class ImageLoaderConfig {

    /**
     * Ends with a slash, so paths joined to it should not start with one.
     */
    public static String baseUrl;

    static {
        baseUrl = "http://203.0.113.10/";
    }

    /**
     * Builds a new options object on every call. The settings match getCircleDefaultOptions except
     * for the placeholder image.
     */
    public static DisplayImageOptions getDefaultOptions() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .a(R.mipmap.image_block2)  // 设置图片下载期间显示的图片
                .b(R.mipmap.image_block2)    // 设置图片Uri为空或是错误的时候显示的图片
                .c(R.mipmap.image_block2)  // 设置图片加载/解码过程中错误时候显示的图片
                .a(true)  // 设置下载的图片是否缓存在内存中
                .b(true)  // 设置下载的图片是否缓存在SD卡中
                .a(ImageScaleType.EXACTLY)
                .a(new com.nostra13.universalimageloader.core.b.b_2(0))  // 不设置圆角
                .a();

        return options;
    }

    /**
     * Same as getCircleDefaultOptions, except the caller's radius is passed where the others pass
     * 0.
     */
    public static DisplayImageOptions getCircleOptions(int radius) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .a(R.mipmap.image_block_circle)
                .b(R.mipmap.image_block_circle)
                .c(R.mipmap.image_block_circle)
                .a(true)
                .b(true)
                .a(ImageScaleType.EXACTLY)
                .a(new com.nostra13.universalimageloader.core.b.b_2(radius))
                .a();
        return options;
    }

    /**
     * Must run once before ImageLoader.getInstance() is used to display images.
     * MyApplication.onCreate calls it.
     */
    public static void initImageLoader(Context context) {
        File cacheDir = e.a(context, "Android/data/com.minotia.Intelligentplant/cache");
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .a(480, 800)
                .a(3)
                .b(3)
                .a()
                .a(new com.nostra13.universalimageloader.a.a.b.c_2())
                .a(new com.nostra13.universalimageloader.a.b.a.c_2(2 * 1024 * 1024))
                .c(2 * 1024 * 1024)
                .d(50 * 1024 * 1024)
                .a(QueueProcessingType.LIFO).a(new com.nostra13.universalimageloader.a.a.a.b_2(cacheDir))
                .a(new BaseImageDownloader(context, 5000, 30000)).b()
                .c();

        ImageLoader.getInstance().init(config);
    }

    public static DisplayImageOptions getCircleDefaultOptions() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .a(R.mipmap.image_block_circle)  // 设置图片下载期间显示的图片
                .b(R.mipmap.image_block_circle)    // 设置图片Uri为空或是错误的时候显示的图片
                .c(R.mipmap.image_block_circle)  // 设置图片加载/解码过程中错误时候显示的图片
                .a(true)  // 设置下载的图片是否缓存在内存中
                .b(true)  // 设置下载的图片是否缓存在SD卡中
                .a(ImageScaleType.EXACTLY)
                .a(new com.nostra13.universalimageloader.core.b.b_2(0))  // 不设置圆角
                .a();

        return options;
    }

    /**
     * Unlike the other options, no placeholder images are set here.
     */
    public static DisplayImageOptions getPlainOptions() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .a(true)  // 设置下载的图片是否缓存在内存中
                .b(true)  // 设置下载的图片是否缓存在SD卡中
                .a(ImageScaleType.EXACTLY)
                .a(new com.nostra13.universalimageloader.core.b.b_2(0))  // 不设置圆角
                .a();

        return options;
    }

    public static DisplayImageOptions getStickerOptions() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .a(R.drawable.sticker_tomatos)  // 设置图片下载期间显示的图片
                .b(R.drawable.sticker_tomatos)    // 设置图片Uri为空或是错误的时候显示的图片
                .c(R.drawable.sticker_tomatos)  // 设置图片加载/解码过程中错误时候显示的图片
                .a(true)  // 设置下载的图片是否缓存在内存中
                .b(true)  // 设置下载的图片是否缓存在SD卡中
                .a(ImageScaleType.EXACTLY)
                .a(new com.nostra13.universalimageloader.core.b.b_2(0))  // 不设置圆角
                .a();

        return options;
    }
}
