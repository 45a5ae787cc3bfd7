package com.zalvilor.android.browser.image;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;
import com.briteria.framework.log.NLog;

import java.io.File;

public class GlideGlobalConfig implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        String path = context.getCacheDir().getAbsolutePath() + File.separator + "privacy_browser";
        NLog.info("Glide", "path ===" + path);
        // The disk cache lives in privacy_browser/image in the app's own cache folder, which other
        // apps can't read, and holds at most Glide's default 250 MB.
        builder.setDiskCache(new DiskLruCacheFactory(path, "image", DiskCache.Factory.DEFAULT_DISK_CACHE_SIZE));  //需要定义缓存图片的路径
        builder.setMemoryCache(ImageLoader.getInstance().memoryCache);
        builder.setBitmapPool(ImageLoader.getInstance().bitmapPool);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }

}
