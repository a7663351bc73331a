/*
 * Configures the global Universal Image Loader singleton and supplies per-use display options.
 * initImgConfig has to run before any ImageLoader display call, because it initialises the shared
 * instance those calls use. Each get...Option method builds a new DisplayImageOptions. The options
 * differ in the placeholder drawable, in memory and disk caching, and in bitmap format. Every
 * option set uses one drawable for the loading, empty-URI and failure states, so the placeholder
 * never changes between those states.
 */
package com.dev.beautydiary.image.control;

import android.content.Context;
import android.graphics.Bitmap;

import com.dev.beautydiary.R;
import com.dev.beautydiary.utils.StorageUtil;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;

public class ImgConfig {

    //初始化图片控制器对象
     public static void initImgConfig(Context context) {
        // Disk cache files go into StorageUtil's image cache directory, and UnlimitedDiskCache
        // never evicts by size.
        File cacheDir = new File(StorageUtil.getDirByType(context, StorageUtil.DIR_IMAGE_CACHE));
        // Three loader threads run at Thread.NORM_PRIORITY - 2, which is 5 - 2 = 3. The memory
        // cache holds 2 * 1024 * 1024 = 2,097,152 bytes and evicts the least frequently used
        // entries. It keeps one size per URI. LIFO loads the most recently requested image first.
        // The downloader uses a 5,000 ms connect timeout and a 30,000 ms read timeout.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000))
                .writeDebugLogs()
                .build();
        // Initialises the shared singleton, so every later ImageLoader.getInstance() call uses
        // this configuration.
        ImageLoader.getInstance().init(config);
    }

    public static DisplayImageOptions getPortraitOption() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_portrait_female_little)
                .showImageForEmptyUri(R.drawable.default_portrait_female_little)
                .showImageOnFail(R.drawable.default_portrait_female_little)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        return options;
    }

    public static DisplayImageOptions getPortraitLargeOption() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_portrait_fmale_large)
                .showImageForEmptyUri(R.drawable.default_portrait_fmale_large)
                .showImageOnFail(R.drawable.default_portrait_fmale_large)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        return options;
    }

    /**
     * RoundedBitmapDisplayer(20) draws the image with corners rounded to a 20-pixel radius.
     */
    public static DisplayImageOptions getBigImgOption() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_big_img)
                .showImageForEmptyUri(R.drawable.default_big_img)
                .showImageOnFail(R.drawable.default_big_img)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(20))
                .build();
        return options;
    }

    /**
     * RGB_565 takes 2 bytes per pixel instead of the 4 of ARGB_8888 and drops alpha, which halves
     * decoded bitmap memory.
     */
    public static DisplayImageOptions getAlbumImgOption() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_album)
                .showImageForEmptyUri(R.drawable.default_album)
                .showImageOnFail(R.drawable.default_album)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        return options;
    }
    
    /**
     * Same look as the album option, but both caches are off, so each display downloads and
     * decodes the image again.
     */
    public static DisplayImageOptions getAlbumImgDefOption() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_album)
                .showImageForEmptyUri(R.drawable.default_album)
                .showImageOnFail(R.drawable.default_album)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        return options;
    }

    /**
     * Cached on disk only and decoded as ARGB_8888, which keeps alpha and full color at 4 bytes
     * per pixel.
     */
    public static DisplayImageOptions getCardImgOption() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_big_img)
                .showImageForEmptyUri(R.drawable.default_big_img)
                .showImageOnFail(R.drawable.default_big_img)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
        return options;
    }

    /**
     * Uses the banner placeholder with memory and disk caching and the default bitmap format.
     */
    public static DisplayImageOptions getBannerImgOption() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_banner_img)
                .showImageForEmptyUri(R.drawable.default_banner_img)
                .showImageOnFail(R.drawable.default_banner_img)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        return options;
    }
    
    /**
     * Like the card option, but cached in memory as well and decoded as RGB_565 to save memory.
     */
    public static DisplayImageOptions getAdCardImgOption() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_big_img)
                .showImageForEmptyUri(R.drawable.default_big_img)
                .showImageOnFail(R.drawable.default_big_img)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        return options;
    }
}
