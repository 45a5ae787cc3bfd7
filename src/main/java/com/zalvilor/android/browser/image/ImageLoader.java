/*
 * Lazily creates one shared instance whose memory cache and bitmap pool are sized in the
 * constructor. Each load method starts a new Glide request bound to the given context and does not
 * read those fields.
 */
package com.zalvilor.android.browser.image;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemoryCache;

/**
 * Loads images into views through Glide; its memory cache and bitmap pool are the ones
 * GlideGlobalConfig gives Glide.
 */
public class ImageLoader {

    private static ImageLoader instance;

    public final MemoryCache memoryCache;
    public final BitmapPool bitmapPool;

    private ImageLoader() {
        // Each one gets an eighth of the heap limit. With a 256 MB maximum, both are 32 MB, a
        // quarter of the heap together.
        int size = (int) (Runtime.getRuntime().maxMemory() / 8);
        memoryCache = new LruResourceCache(size);
        bitmapPool = new LruBitmapPool(size);
    }

    /**
     * Synchronized so two threads cannot both see null and build two instances.
     */
    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void loadImage(Context context, String url, ImageView view) {
        Glide.with(context).load(url).into(view);
    }

    /**
     * Loads with rounded corners, showing placeholderRes while loading and errorRes on failure.
     */
    public void loadImage(Context context, String url, ImageView view, int placeholderRes, int errorRes) {
        // CornersTransform rounds the loaded image; the placeholder shows until loading ends.
        Glide.with(context).load(url).placeholder(placeholderRes).error(errorRes)
                .transform(new CornersTransform(context)).into(view);
    }

    /**
     * Loads image bytes (a stored thumbnail); null shows errorRes.
     */
    public void loadImage(Context context, byte[] data, ImageView view, int placeholderRes, int errorRes) {
        Glide.with(context).load(data).placeholder(placeholderRes).error(errorRes).into(view);
    }

    /**
     * Loads the site icon (/favicon.ico of the page's host).
     */
    public void loadIcon(Context context, String pageUrl, ImageView view) {
        // Only the scheme and host are kept; port, path and query are dropped, so every page of
        // one host shares one icon address.
        Uri uri = Uri.parse(pageUrl);
        loadImage(context, uri.getScheme() + "://" + uri.getHost() + "/favicon.ico", view);
    }

    public void loadResource(Context context, int resId, ImageView view) {
        // Loads a drawable resource by id, with no placeholder or transform.
        Glide.with(context).load(resId).into(view);
    }
}
