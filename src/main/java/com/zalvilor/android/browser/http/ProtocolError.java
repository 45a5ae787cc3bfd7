/*
 * Named status values for response codes; both 0 and 200 are named as success values.
 */
package com.zalvilor.android.browser.http;

public interface ProtocolError {

    int STATUS_OK = 0;
    int STATUS_SUCCESS = 200;
    int STATUS_INVALID_PARAM = 1001;
    int STATUS_TOKEN_EXPIRED = -101;
    int STATUS_PENDING = 100;
}
