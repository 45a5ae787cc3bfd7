/*
 * Envelope type for responses that carry no data payload.
 */
package com.zalvilor.android.browser.http;

import android.support.annotation.Keep;

@Keep
public class SimpleProtocol extends Protocol<Protocol.Empty> {

}
