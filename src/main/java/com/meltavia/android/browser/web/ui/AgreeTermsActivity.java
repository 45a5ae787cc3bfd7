/*
 * Shows the consent screen: a text block built from string resources, with two color-highlighted
 * names and a tappable privacy-policy link that opens TermsAndPolicyActivity, plus agree and
 * disagree buttons. onCreate binds the views before building the text, because setupTermsText
 * writes into termsText, which bindButtons assigns. Agree stores the confirmed state and starts
 * push, StatisticsSdk and OALogger. Disagree stores the rejected state and disables StatisticsSdk.
 * Both then open BrowserActivity and finish this screen.
 */
package com.meltavia.android.browser.web.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.zalvilor.android.browser.BrowserActivity;
import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.activity.BaseActivity;
import com.zalvilor.android.browser.analytics.stat.OALogger;
import com.zalvilor.android.browser.util.GDPRUtil;
import com.zalvilor.android.browser.util.SharedPreferencesUtils;
import com.calsario.sdk.StatisticsSdk;
import com.tcl.mibc.library.TclPusher;

/**
 * 首次打开app时，弹出gdpr弹框，用户可以点击按钮选择是否接受隐私协议等
 */
public class AgreeTermsActivity extends BaseActivity {
    private TextView termsText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_agree_terms_policy);
        // Must stay before setupTermsText, since termsText is null until bindButtons assigns it.
        bindButtons();
        setupTermsText();
    }

    private void setupTermsText() {
        Resources res = getResources();
        SpannableStringBuilder text_content = new SpannableStringBuilder();

        String tips1 = res.getString(R.string.policy_description_tips_1_1);
        SpannableString tips2 = highlightLinks(
                res.getString(R.string.policy_description_tips_1_2),
                res.getString(R.string.app_privacy_name),
                res.getString(R.string.policy_description_tips_1_4));

        String tipsTmp = res.getString(R.string.policy_description_tips_1_3);
        final String tipsLink = res.getString(R.string.text_privacy_policy);
        // tips3[0] is the text before the link and tips3[1] the text after it. The styled link is
        // appended between them below.
        String[] tips3 = splitTermsText(tipsTmp, tipsLink);
        String tips3_1 = tips3[0];
        SpannableStringBuilder styledPrivacy = new SpannableStringBuilder(tipsLink);
        styledPrivacy.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AgreeTermsActivity.this, TermsAndPolicyActivity.class)
                        .putExtra(TermsAndPolicyActivity.EXTRA_TERMS_OR_POLICY,
                                TermsAndPolicyActivity.PRIVACY_POLICY));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Draws the link in the policy color with an underline instead of the default link
                // color.
                ds.setColor(getResources().getColor(R.color.color_policy_text));
                ds.setUnderlineText(true);
            }
        }, 0, styledPrivacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        String tips3_3 = tips3[1];

        String tips4 = res.getString(R.string.policy_description_tips_2_1);
        String tips5 = res.getString(R.string.policy_description_tips_2_2);
        String tips6 = res.getString(R.string.policy_description_tips_2_3);
        String tips7 = res.getString(R.string.policy_description_tips_2_4);
        text_content.append(tips1)
                .append("\n\n")
                .append(tips2)
                .append("\n\n")
                .append(tips3_1)
                .append(styledPrivacy)
                .append(tips3_3)
                .append("\n\n")
                .append(tips4)
                .append("\n\n")
                .append(tips5)
                .append("\n\n")
                .append(tips6)
                .append("\n\n")
                .append(tips7);
        termsText.setText(text_content);
        // The ClickableSpan only receives taps when LinkMovementMethod is set.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Example: template "Read our %s now" with link "Privacy Policy" gives "Read our Privacy
     * Policy now", which splits into "Read our " and " now". split treats linkText as a regular
     * expression, and the limit 2 stops at its first match. The template must contain a
     * placeholder, because the caller reads index 1.
     */
    private String[] splitTermsText(String originTerms, String linkText) {
        String text = String.format(originTerms, linkText);
        return text.split(linkText, 2);
    }

    /**
     * Each color span starts at the length of the text before that link's first match. Example:
     * "See %s and %s" with "Terms" and "Policy" gives "See Terms and Policy". "See " has length 4,
     * so the first span covers 4 to 9. "See Terms and " has length 14, so the second covers 14 to
     * 20. These spans only color the text and are not clickable.
     */
    private SpannableString highlightLinks(String content, String link1, String link2) {
        String tipsContent = String.format(content, link1, link2);
        String[] split1 = tipsContent.split(link1, 2);
        String[] split2 = tipsContent.split(link2, 2);

        SpannableString highlightContent = new SpannableString(tipsContent);
        highlightContent.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_policy_text)),
                split1[0].length(), split1[0].length() + link1.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        highlightContent.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_policy_text)),
                split2[0].length(), split2[0].length() + link2.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return highlightContent;
    }


    private void bindButtons() {
        termsText = findViewById(R.id.tv_terms_and_policy);

        TextView tvAgree = findViewById(R.id.tv_agree_gdpr);
        tvAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // set GDPR confirmed in sharePreference file
                SharedPreferencesUtils.putInt(GDPRUtil.gdprConfirmedKey, GDPRUtil.CONFIRMED_STATE);
                // init push and analytics
                TclPusher.init(getApplicationContext());
                StatisticsSdk.setEnable(true);
                OALogger.init(getApplicationContext());
                goToBrowser();
            }
        });

        TextView tvDisagree = findViewById(R.id.tv_disagree_gdpr);
        tvDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // set GDPR rejected in sharePreference file
                SharedPreferencesUtils.putInt(GDPRUtil.gdprConfirmedKey, GDPRUtil.REJECTED_STATE);
                // On this path push is not initialized and StatisticsSdk is switched off.
                StatisticsSdk.setEnable(false);
                goToBrowser();
            }
        });
    }

    private void goToBrowser() {
        Intent intent = new Intent(AgreeTermsActivity.this, BrowserActivity.class);
        startActivity(intent);
        // finish removes this screen, so Back from the browser does not return to the consent
        // prompt.
        finish();
    }
}
