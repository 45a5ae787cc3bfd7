/*
 * Glide bitmap transformation that redraws each image with rounded corners. The constructor turns
 * a radius in dp into pixels using the system display density. roundBitmap paints the source
 * through a clamped BitmapShader into a same-sized ARGB_8888 bitmap, taken from Glide's pool when
 * one is free, limited to a rounded rectangle. getId includes the rounded radius, so cache keys
 * differ per radius.
 */
package com.zalvilor.android.browser.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class CornersTransform extends BitmapTransformation {

    private static float radius;

    /**
     * 圆角图片的默认角度
     */
    private static final int DEFAULT_ROUND_ANGLE = 8;

    CornersTransform(Context context) {
        this(context, DEFAULT_ROUND_ANGLE);
    }

    private CornersTransform(Context context, int radiusDp) {
        super(context);
        // Example: the default 8 dp at density 3.0 gives 24 px, which is stored in the static
        // radius field.
        radius = Resources.getSystem().getDisplayMetrics().density * radiusDp;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are ignored, so the result keeps the source's size.
        return roundBitmap(pool, toTransform);
    }

    private static Bitmap roundBitmap(BitmapPool pool, Bitmap source) {

        if (source == null) {
            return null;
        }

        // 取得圆角
        Bitmap bitmap = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
                    Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);
        // The rectangle covers the whole source, so only the four corner areas are left undrawn.
        RectF rect = new RectF(0, 0, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rect, radius, radius, paint);

        return bitmap;
    }

    @Override
    public String getId() {
        // Example: a radius of 24.0 gives the class name followed by 24.
        return getClass().getName() + Math.round(radius);
    }
}
