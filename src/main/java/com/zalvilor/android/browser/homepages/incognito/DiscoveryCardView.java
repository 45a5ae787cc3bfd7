/*
 * Inflates its layout into itself when constructed and offers two setters: one loads the thumbnail
 * through ImageLoader, and one sets the headline text.
 */
package com.zalvilor.android.browser.homepages.incognito;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.image.ImageLoader;

/**
 * Discovery card on the incognito content page: a thumbnail beside a headline.
 */
public class DiscoveryCardView extends RelativeLayout {
    private ImageView mImage;
    private TextView mContent;

    public DiscoveryCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this view as the root attaches the layout's children to it, so the
        // findViewById calls below can find them.
        inflate(context, R.layout.view_discovery_card, this);
        mImage = (ImageView) findViewById(R.id.iv_discovery_thumb);
        mContent = (TextView) findViewById(R.id.tv_discovery_content);
    }

    public void setImageUrl(String url) {
        // The default url icon serves as both the placeholder and the error image, and this
        // ImageLoader overload rounds the corners.
        ImageLoader.getInstance().loadImage(getContext(), url, mImage,
                R.drawable.ic_default_url_icon, R.drawable.ic_default_url_icon);
    }

    public void setContentText(String text) {
        mContent.setText(text);
    }
}
