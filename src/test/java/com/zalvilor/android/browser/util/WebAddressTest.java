package com.zalvilor.android.browser.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * Parsing and full form of web addresses.
 */
public class WebAddressTest {

    @Test
    public void fullFormWithDefaultScheme() {
        assertEquals("http://example.com/", new WebAddress("Example.com").toString());
        assertEquals("example.com", new WebAddress("https://user@Example.com:443/a?b#c").getHost());
        assertEquals("https://user@example.com/a?b#c", new WebAddress("https://user@Example.com:443/a?b#c").toString());
        assertEquals("http://example.com:8080/x", new WebAddress("example.com:8080/x").toString());
        assertEquals("http://example.com/?q=1", new WebAddress("example.com?q=1").toString());
    }

    @Test
    public void textThatIsNoAddressThrows() {
        for (String text : new String[]{"two words", "about:blank"}) {
            try {
                new WebAddress(text);
                fail(text);
            } catch (IllegalArgumentException expected) {
                // the callers keep their fallback
            }
        }
    }
}
