/*
 * Narrows ProtocolHandler's callbacks for subclasses: success gets only response.data, and fail
 * gets the status and message unchanged.
 */
package com.zalvilor.android.browser.http;

/**
 * Protocol handler that hands the envelope's data to success and the failure to fail.
 */
public abstract class ResponseHandler implements ProtocolHandler<Object> {

    @Override
    public void onSuccess(Protocol<Object> response) {
        // The envelope's code and msg are not passed on success.
        success(response.data);
    }

    @Override
    public void onFailure(int status, String msg) {
        fail(status, msg);
    }

    protected abstract void success(Object data);

    protected abstract void fail(int code, String msg);
}
