/*
 * Adapts a ProtocolHandler to the ProtocolCallback type by forwarding both outcomes unchanged. A
 * null handler is allowed, and its results are then silently dropped.
 */
package com.zalvilor.android.browser.http;

public class ProxyProtocolCallback<T> extends ProtocolCallback<T> {

    private final ProtocolHandler<T> handler;

    public ProxyProtocolCallback(ProtocolHandler<T> handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(Protocol<T> response) {
        if (handler != null) {
            handler.onSuccess(response);
        }
    }

    @Override
    public void onFailure(int status, String errorMsg) {
        if (handler != null) {
            handler.onFailure(status, errorMsg);
        }
    }
}
