/*
 * Shows one of two documents, chosen by the EXTRA_TERMS_OR_POLICY string extra. The terms of use
 * appear as styled text that ends in a privacy-policy link. The privacy policy appears as HTML
 * parsed from concatenated string resources. onCreate inflates the layout, tints the system bars
 * and looks up the views before the switch, because the show methods write into titleText and
 * contentText. The back image and the toolbar home item both just finish the activity.
 */
package com.meltavia.android.browser.web.ui;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.activity.BaseActivity;
import com.zalvilor.android.browser.util.SystemTintBarUtils;

/**
 * 协议文本具体显示的activity，隐私协议文本和服务条例文本都是在这里显示
 */
public class TermsAndPolicyActivity extends BaseActivity {
    public static final String EXTRA_TERMS_OR_POLICY = "terms_or_policy"; // activity intend出来需要传入的参数
    public static final String TERMS_OF_USE = "terms_of_use"; // 表示显示服务条例协议
    public static final String PRIVACY_POLICY = "privacy_policy"; // 表示显示隐私协议

    private String termsOrPolicy;
    private TextView titleText; // 显示title，privacy协议页面显示的title有所不同
    private ImageView backButton;
    private TextView contentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_policy);
        SystemTintBarUtils.applyTintBar(this);
        initViews();
        termsOrPolicy = getIntent().getStringExtra(EXTRA_TERMS_OR_POLICY);
        // The extra must be present, since a switch on a null String throws NullPointerException.
        // Any value other than the two constants leaves the title and content as the layout
        // defines them.
        switch (termsOrPolicy) { // 根据传入的参数显示需要加载
            case TERMS_OF_USE:
                titleText.setText(getResources().getString(R.string.text_terms_of_use));
                showTermsOfUse();
                break;
            case PRIVACY_POLICY:
                titleText.setText(getResources().getString(R.string.text_privacy_policy));
                showPrivacyPolicy();
                break;
        }
    }

    private void showTermsOfUse() {
        Resources res = getResources();
        SpannableStringBuilder text_content = new SpannableStringBuilder();
        SpannableString title = new SpannableString(res.getString(R.string.text_terms_of_use));
        title.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // getText, not getString, keeps any styling defined in the three content resources. The
        // title is bold through its StyleSpan.
        text_content.append(title)
                .append("\n\n")
                .append(res.getText(R.string.terms_of_use_content_one))
                .append(res.getText(R.string.terms_of_use_content_two))
                .append(res.getText(R.string.terms_of_use_content_three))
                .append("\n\n")
                .append(res.getString(R.string.more_info));

        final String tipsLink = res.getString(R.string.text_privacy_policy);
        SpannableString styledPrivacy = new SpannableString(tipsLink);
        styledPrivacy.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Tapping the privacy link finishes this screen and returns to whatever opened it;
                // it does not open the policy.
                finish();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Only calls super, so the link keeps ClickableSpan's default styling: the paint's
                // link color and an underline.
                super.updateDrawState(ds);
            }
        }, 0, styledPrivacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text_content.append(styledPrivacy)
                .append(".");
        contentText.setText(text_content);
        // The ClickableSpan only reacts to taps when LinkMovementMethod is set.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void showPrivacyPolicy() {
        // Html.fromHtml turns the markup inside the joined resources into formatted text.
        contentText.setText(Html.fromHtml(buildPrivacyText()));
    }

    /**
     * Appends the sections in on-screen order, from privacy_0_1 to privacy_13_3, and returns the
     * result as plain text for Html.fromHtml.
     */
    private String buildPrivacyText() {
        Resources res = getResources();
        SpannableStringBuilder text_content = new SpannableStringBuilder();
        String privacy_0_1 = res.getString(R.string.privacy_0_1);
        String privacy_0_2 = res.getString(R.string.privacy_0_2);
        String privacy_0_3 = res.getString(R.string.privacy_0_3);
        String privacy_1_1 = res.getString(R.string.privacy_1_1);
        String privacy_2_1 = res.getString(R.string.privacy_2_1);
        String privacy_3_1 = res.getString(R.string.privacy_3_1);
        String privacy_4_1 = res.getString(R.string.privacy_4_1);
        String privacy_4_2 = res.getString(R.string.privacy_4_2);
        String privacy_5_1 = res.getString(R.string.privacy_5_1);
        String privacy_6_1 = res.getString(R.string.privacy_6_1);
        String privacy_7_1 = res.getString(R.string.privacy_7_1);
        String privacy_8_1 = res.getString(R.string.privacy_8_1);
        String privacy_9_1 = res.getString(R.string.privacy_9_1);
        String privacy_10_1 = res.getString(R.string.privacy_10_1);
        String privacy_10_2 = res.getString(R.string.privacy_10_2);
        String privacy_10_3 = res.getString(R.string.privacy_10_3);
        String privacy_10_4 = res.getString(R.string.privacy_10_4);
        String privacy_10_5 = res.getString(R.string.privacy_10_5);
        String privacy_11_1 = res.getString(R.string.privacy_11_1);
        String privacy_12_1 = res.getString(R.string.privacy_12_1);
        String privacy_13_1 = res.getString(R.string.privacy_13_1);
        String privacy_13_2 = res.getString(R.string.privacy_13_2);
        String privacy_13_3 = res.getString(R.string.privacy_13_3);


        // No separator is added between the strings, and toString drops any spans. Breaks between
        // sections must come from HTML markup within the resources.
        text_content.append(privacy_0_1).append(privacy_0_2).append(privacy_0_3)
                .append(privacy_1_1)
                .append(privacy_2_1)
                .append(privacy_3_1)
                .append(privacy_4_1).append(privacy_4_2)
                .append(privacy_5_1)
                .append(privacy_6_1)
                .append(privacy_7_1)
                .append(privacy_8_1)
                .append(privacy_9_1)
                .append(privacy_10_1)
                .append(privacy_10_2)
                .append(privacy_10_3)
                .append(privacy_10_4)
                .append(privacy_10_5)
                .append(privacy_11_1)
                .append(privacy_12_1)
                .append(privacy_13_1)
                .append(privacy_13_2)
                .append(privacy_13_3);
        return text_content.toString();
    }

    /**
     * Must run before the document is filled in, since it assigns titleText and contentText.
     */
    private void initViews() {
        titleText = findViewById(R.id.tv_title);
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        contentText = findViewById(R.id.tv_terms_and_policy);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow arrives as android.R.id.home and closes the screen the same
            // way as the back image.
            case android.R.id.home:
                // handle back button press
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
