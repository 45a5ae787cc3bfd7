package com.zalvilor.android.browser.image;

import android.content.Context;
import android.os.Environment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;
import com.briteria.framework.log.NLog;

import java.io.File;

public class GlideGlobalConfig implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "privacy_browser";
        NLog.info("Glide", "path ===" + path);
        // The disk cache lives in privacy_browser/image on external storage, and its size cap of
        // Integer.MAX_VALUE bytes is about 2 GB.
        builder.setDiskCache(new DiskLruCacheFactory(path, "image", Integer.MAX_VALUE));  //需要定义缓存图片的路径
        builder.setMemoryCache(ImageLoader.getInstance().memoryCache);
        builder.setBitmapPool(ImageLoader.getInstance().bitmapPool);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }

}
