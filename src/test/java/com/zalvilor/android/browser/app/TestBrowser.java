/*
 * Clears GlobalContext.initialized before Browser.onCreate, so each new per-test application sets
 * the process-wide context again.
 */
package com.zalvilor.android.browser.app;

/**
 * The application Robolectric creates for each test (it looks for Test + the manifest's
 * application class). A process starts once, but Robolectric makes a new application per test:
 * the process-wide context is pointed at this one before Browser.onCreate reads it.
 */
public class TestBrowser extends Browser {

    @Override
    public void onCreate() {
        GlobalContext.initialized = false;
        super.onCreate();
    }
}
