/*
 * Maps Retrofit's two callbacks onto one success method and one failure method, checking both the
 * HTTP status and the envelope's code.
 */
package com.zalvilor.android.browser.http;

import retrofit.Response;
import retrofit.Retrofit;

/**
 * Retrofit callback for the {code, msg, data} envelope: a 2xx answer whose code is
 * STATUS_OK or STATUS_SUCCESS goes to onSuccess, everything else to onFailure(status, msg).
 */
public abstract class ProtocolCallback<T> implements retrofit.Callback<Protocol<T>> {

    @Override
    public void onResponse(Response<Protocol<T>> response, Retrofit retrofit) {
        Protocol<T> body = response.body();
        // A missing body fails with the HTTP status code and message.
        if (body == null) {
            onFailure(response.code(), response.message());
        } else if (response.isSuccess() && (body.code == ProtocolError.STATUS_OK
                || body.code == ProtocolError.STATUS_SUCCESS)) {
            onSuccess(body);
        } else {
            // A non-2xx status, or a code other than OK or SUCCESS, fails with the envelope's own
            // code and msg.
            onFailure(body.code, body.msg);
        }
    }

    @Override
    public void onFailure(Throwable t) {
        // A call that produced no response has no status, so -1 is passed along with the
        // exception's message.
        onFailure(-1, t.getMessage());
    }

    public abstract void onSuccess(Protocol<T> response);

    public abstract void onFailure(int status, String msg);
}
