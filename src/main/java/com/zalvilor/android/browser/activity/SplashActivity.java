/*
 * Decides the first screen after launch. On the first run it shows the splash layout, requests a
 * launcher shortcut, records that the run happened and moves on after 1.5 seconds; later runs move
 * on at once. Moving on opens the consent screen while the GDPR question is unanswered, and the
 * browser otherwise, then finishes the splash.
 */
package com.zalvilor.android.browser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.zalvilor.android.browser.BrowserActivity;
import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.activity.BaseActivity;
import com.zalvilor.android.browser.shortcut.ShortCutUtils;
import com.zalvilor.android.browser.util.GDPRUtil;
import com.zalvilor.android.browser.util.SharedPreferencesUtils;
import com.meltavia.android.browser.web.ui.AgreeTermsActivity;

/**
 * 启动页activity
 */
public class SplashActivity extends BaseActivity {

    private String firstInstallKey = "first_install";
    private static final long SPLASH_DELAY = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A nonzero first_install value skips the splash layout and the shortcut request and
        // routes straight on; the first run shows the splash for a moment first.
        if (SharedPreferencesUtils.getInt(firstInstallKey, 0) != 0) {
            openNextScreen();
            return;
        }

        setContentView(R.layout.activity_splash);
        initViews();
        ShortCutUtils.createShortcut(SplashActivity.this, R.mipmap.ic_launcher_browser, R.string.app_privacy_name, false);
        // Written before the delay, so the next launch takes the fast path even if this screen is
        // left during those 1500 ms.
        SharedPreferencesUtils.putInt(firstInstallKey, 1);
        // onCreate runs on the main thread, so this Handler posts openNextScreen to the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                openNextScreen();
            }
        }, SPLASH_DELAY);
    }

    /**
     * 根据privacy是否被点击过来判断跳哪个页面
     */
    private void openNextScreen() {
        if(GDPRUtil.isGdprNotAnswered()){
            Intent intent = new Intent(this, AgreeTermsActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, BrowserActivity.class);
            startActivity(intent);
        }
        // finish keeps the splash out of the back stack.
        finish();
    }

    private void initViews() {

    }
}
