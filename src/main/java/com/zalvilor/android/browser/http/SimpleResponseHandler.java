/*
 * Success path for empty-payload responses. The data is cast to Protocol.Empty, so any other type
 * throws ClassCastException.
 */
package com.zalvilor.android.browser.http;

public abstract class SimpleResponseHandler extends ResponseHandler {

    @Override
    protected void success(Object data) {
        handleEmptySuccess((Protocol.Empty) data);
    }

    protected void handleEmptySuccess(Protocol.Empty data) {
        onEmptySuccess();
    }

    protected abstract void onEmptySuccess();
}
