package com.zalvilor.android.browser.http;

import static org.junit.Assert.assertEquals;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.ResponseBody;

import org.junit.Test;

import java.io.IOException;

import retrofit.Response;

/**
 * The envelope's success/failure split, through ProxyProtocolCallback and a ResponseHandler as the
 * pages use them.
 */
public class ProtocolCallbackTest {
    private String result;

    private ProxyProtocolCallback<Object> callback() {
        return new ProxyProtocolCallback<>(new ResponseHandler() {
            @Override
            protected void success(Object data) {
                result = "success " + data;
            }

            @Override
            protected void fail(int code, String msg) {
                result = "fail " + code + " " + msg;
            }
        });
    }

    private static Protocol<Object> envelope(int code, String msg, Object data) {
        Protocol<Object> protocol = new Protocol<>();
        protocol.code = code;
        protocol.msg = msg;
        protocol.data = data;
        return protocol;
    }

    @Test
    public void codeZeroAndTwoHundredSucceedOthersFail() {
        callback().onResponse(Response.success(envelope(0, "ok", "sites")), null);
        assertEquals("success sites", result);
        callback().onResponse(Response.success(envelope(200, "ok", "cards")), null);
        assertEquals("success cards", result);
        callback().onResponse(Response.success(envelope(1001, "strict must be true or false", null)), null);
        assertEquals("fail 1001 strict must be true or false", result);
    }

    @Test
    public void httpErrorAndNetworkErrorFail() {
        callback().onResponse(Response.<Protocol<Object>>error(502,
                ResponseBody.create(MediaType.parse("text/plain"), "down")), null);
        assertEquals("fail 502 null", result);
        callback().onFailure(new IOException("Connection refused"));
        assertEquals("fail -1 Connection refused", result);
    }
}
