/*
 * Loading indicator that inflates a layout of three images and starts a separate view animation
 * resource on each as soon as it is constructed. show and hide only toggle visibility, and GONE
 * also frees its layout space. The animations start whether or not the view is visible at that
 * time.
 */
package com.zalvilor.android.browser.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalvilor.android.browser.R;

/**
 * Loading
 */
public class LoadingView extends RelativeLayout {
    private Context mContext;
    
    public LoadingView(Context context) {
        super(context);
        initView(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Every constructor runs this, so the animations start at creation rather than on show.
     */
    private void initView(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.loading_view, this);

        ImageView progress1 = (ImageView) findViewById(R.id.iv_progress1);
        ImageView progress2 = (ImageView) findViewById(R.id.iv_progress2);
        ImageView progress3 = (ImageView) findViewById(R.id.iv_progress3);

        progress1.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.bg_progress1));
        progress2.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.bg_progress2));
        progress3.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.bg_progress3));
    }

    public void show() {
        this.setVisibility(VISIBLE);
    }

    public void hide() {
        this.setVisibility(GONE);
    }
}
