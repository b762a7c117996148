/*
 * Sets up Universal Image Loader for the whole app. initImageLoader configures the shared
 * ImageLoader singleton once, and each of the other static methods builds a new
 * DisplayImageOptions that callers pass with a display request. Every option set caches in memory
 * and on disk and uses the EXACTLY scale type; they differ only in their placeholder images and
 * corner radius. initImageLoader must run before any display call, and MyApplication runs it in
 * its onCreate. baseUrl is a process-wide static string that the static initializer assigns once.
 */
package com.minotia.Intelligentplant.community.config;

import android.content.Context;

import com.RainRobot.RainRobotPlus.R;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;

public class ImageLoaderConfig {

    public static String baseUrl;

    static {
        baseUrl = "http://203.0.113.10/";
    }

    /**
     * Uses the square placeholder for the loading, empty-URI and failure states, with a corner
     * radius of 0 so images keep square corners.
     */
    public static DisplayImageOptions getDefaultOptions() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.image_block2)  // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.image_block2)    // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.image_block2)  // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)  // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)  // 设置下载的图片是否缓存在SD卡中
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(0))  // 不设置圆角
                .build();

        return options;
    }

    /**
     * Same as getCircleDefaultOptions except that radius goes straight to RoundedBitmapDisplayer;
     * passing 0 gives the square corners of the other option sets.
     */
    public static DisplayImageOptions getCircleOptions(int radius) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.image_block_circle)
                .showImageForEmptyUri(R.mipmap.image_block_circle)
                .showImageOnFail(R.mipmap.image_block_circle)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(radius))
                .build();
        return options;
    }

    public static void initImageLoader(Context context) {
        // The path is relative; StorageUtils resolves it for this context, and the disk cache
        // configured below stores its files in the resulting directory.
        File cacheDir = StorageUtils.getOwnCacheDirectory(context, "Android/data/com.minotia.Intelligentplant/cache");
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(480, 800)
                .threadPoolSize(3)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
                .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO).diskCache(new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache(cacheDir))
                .imageDownloader(new BaseImageDownloader(context, 5000, 30000)).writeDebugLogs()
                .build();

        // ImageLoader is a process-wide singleton, so this configuration applies to every later
        // display call.
        ImageLoader.getInstance().init(config);
    }

    /**
     * Differs from getDefaultOptions only in its circle placeholder; the radius is 0, so corners
     * stay square.
     */
    public static DisplayImageOptions getCircleDefaultOptions() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.image_block_circle)  // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.image_block_circle)    // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.image_block_circle)  // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)  // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)  // 设置下载的图片是否缓存在SD卡中
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(0))  // 不设置圆角
                .build();

        return options;
    }

    /**
     * Sets no placeholder image for loading, an empty URI or a failure; caching and scaling match
     * the other option sets.
     */
    public static DisplayImageOptions getPlainOptions() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)  // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)  // 设置下载的图片是否缓存在SD卡中
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(0))  // 不设置圆角
                .build();

        return options;
    }

    /**
     * Uses the sticker drawable as the placeholder in all three states and is otherwise like
     * getDefaultOptions.
     */
    public static DisplayImageOptions getStickerOptions() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.sticker_tomatos)  // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.sticker_tomatos)    // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.sticker_tomatos)  // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)  // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)  // 设置下载的图片是否缓存在SD卡中
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(0))  // 不设置圆角
                .build();

        return options;
    }
}
