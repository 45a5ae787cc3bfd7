/*
 * Receives either the parsed response or a failure status with its message.
 */
package com.zalvilor.android.browser.http;

public interface ProtocolHandler<T> {

    void onSuccess(Protocol<T> response);

    void onFailure(int status, String msg);
}
