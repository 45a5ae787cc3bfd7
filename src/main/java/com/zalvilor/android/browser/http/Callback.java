/*
 * Listener contract for completion and progress updates, given as an int.
 */
package com.zalvilor.android.browser.http;

public interface Callback {

    public void onComplete();

    public void onProgress(int progress);
}
