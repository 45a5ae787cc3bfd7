/*
 * Builds SplashActivity and AgreeTermsActivity with Robolectric and advances the main looper by
 * two seconds so the splash's delayed hand-over happens. It then reads the next started intent to
 * follow the path from splash to consent to browser. Answers are read back through GDPRUtil.
 * Browser.onCreate is called again by hand as the next start, and an "install" entry in the
 * cacheStatus preferences shows whether analytics started. Each test begins with consent
 * unanswered, as the last test asserts first.
 */
package com.zalvilor.android.browser.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.meltavia.android.browser.web.ui.AgreeTermsActivity;
import com.zalvilor.android.browser.BrowserActivity;
import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.activity.SplashActivity;
import com.zalvilor.android.browser.util.GDPRUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The start: splash, then the consent screen until it is answered, then the browser; and the
 * consent rule that gates analytics when the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Browser app;

    @Before
    public void setUp() {
        app = (Browser) RuntimeEnvironment.getApplication();
    }

    /**
     * Two seconds of looper time must cover the splash delay before the started intent can be
     * read.
     */
    private Intent startedBy(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Also requires that the splash finishes itself after handing over to the consent screen.
     */
    private AgreeTermsActivity consentScreen() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = startedBy(splash);
        assertEquals(AgreeTermsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        return Robolectric.buildActivity(AgreeTermsActivity.class, next).setup().get();
    }

    @Test
    public void firstStartAsksConsentThenTheNextStartOpensTheBrowser() {
        AgreeTermsActivity terms = consentScreen();
        terms.findViewById(R.id.tv_agree_gdpr).performClick();
        assertEquals(BrowserActivity.class.getName(), startedBy(terms).getComponent().getClassName());
        assertTrue(GDPRUtil.isGdprConfirmed());

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Once an answer is recorded, the splash finishes and goes straight to the browser.
        assertTrue(splash.isFinishing());
        assertEquals(BrowserActivity.class.getName(), startedBy(splash).getComponent().getClassName());
    }

    @Test
    public void disagreeIsRememberedAndKeepsAnalyticsOffAtTheNextStart() {
        AgreeTermsActivity terms = consentScreen();
        terms.findViewById(R.id.tv_disagree_gdpr).performClick();
        assertEquals(BrowserActivity.class.getName(), startedBy(terms).getComponent().getClassName());
        // Disagreeing still counts as an answer, but not as consent.
        assertFalse(GDPRUtil.isGdprNotAnswered());
        assertFalse(GDPRUtil.isGdprConfirmed());

        app.onCreate();
        assertFalse(app.getSharedPreferences("cacheStatus", Context.MODE_PRIVATE).contains("install"));
    }

    @Test
    public void agreedConsentStartsAnalyticsAtTheNextStart() {
        assertTrue(GDPRUtil.isGdprNotAnswered());
        consentScreen().findViewById(R.id.tv_agree_gdpr).performClick();
        // Clearing cacheStatus first means an "install" entry afterwards can only have been
        // written by this onCreate.
        app.getSharedPreferences("cacheStatus", Context.MODE_PRIVATE).edit().clear().commit();

        app.onCreate();
        assertTrue(app.getSharedPreferences("cacheStatus", Context.MODE_PRIVATE).contains("install"));
    }
}
