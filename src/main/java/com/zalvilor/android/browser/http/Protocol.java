/*
 * Response envelope holding a code, a typed data payload and a message.
 */
package com.zalvilor.android.browser.http;

import android.support.annotation.Keep;

@Keep
public class Protocol<T> {

    public int code;
    public T data;
    public String msg;

    @Keep
    public static class Empty {
    }
}
