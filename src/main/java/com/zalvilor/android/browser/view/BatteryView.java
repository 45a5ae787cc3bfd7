package com.zalvilor.android.browser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a battery gauge: a bottom-anchored body whose height follows the level, plus a top cap
 * drawn only at full charge.
 */
public class BatteryView extends View {

    private final static int DEFAULT_LEVEL = 0;
    private int level;
    private Paint paint;
    private int maxLevel = 100;

    public BatteryView(Context context) {
        this(context, null);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBattery(canvas);
    }

    /**
     * Clamps the value into 0..maxLevel before redrawing. setMax does not reclamp a level that is
     * already stored.
     */
    public void setValue(int value) {
        this.level = value;
        if (this.level < DEFAULT_LEVEL) {
            this.level = DEFAULT_LEVEL;
        } else if (this.level > maxLevel) {
            this.level = maxLevel;
        }
        invalidate();
    }

    public void setMax(int max) {
        this.maxLevel = max;
    }

    private void drawBattery(Canvas canvas) {
        if (level == maxLevel) {
            // The cap is the top 2/16 of the height, inset 2/9 of the width on each side. It is
            // drawn only when level equals maxLevel exactly.
            RectF capRectF = new RectF(2 * getWidth() / 9, 0, getWidth() - 2 * getWidth() / 9, 2 * getHeight() / 16);
            canvas.drawRect(capRectF, paint);
        }
        // The level is scaled to 0..100 of maxLevel. From 95 up all draw a full body, so only the
        // cap tells 95 from full.
        int percent = level * 100 / maxLevel;
        int bodyPercent = percent > 95 ? 95 : percent;
        // The body fills the height below the cap strip, using integer math. For example, height
        // 160 and 50 of 100 give 50 * (160 - 20) / 95 = 73 px.
        int bodyHeight = bodyPercent * (getHeight() - 2 * getHeight() / 16) / 95;
        RectF bodyRectF = new RectF(0, getHeight() - bodyHeight, getWidth(), getHeight());
        canvas.drawRect(bodyRectF, paint);
    }
}
