/*
 * Thin wrappers over Universal Image Loader's singleton. initConfigdefult must run once before
 * setImgwithOptions, because the loader refuses to display images until it is initialized.
 */
package com.lorvilia.caihongtoforcustomer.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 图片加载工具类（Universal Image Loader）
 */
public class ImageUtil {

    /**
     * 以默认配置初始化 ImageLoader
     */
    public static void initConfigdefult(Context context) {
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
    }

    /**
     * 加载网络图片到 ImageView；验证码图片地址不变而内容会变，所以不缓存
     */
    public static void setImgwithOptions(String url, ImageView imageView) {
        // With both caches off, every call fetches the image again over the network.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .build();
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }
}
