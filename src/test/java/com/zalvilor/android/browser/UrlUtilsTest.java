package com.zalvilor.android.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * URL or search text, and the addresses that bookmarks keep.
 */
public class UrlUtilsTest {

    @Test
    public void urlsAndSearchText() {
        for (String url : new String[]{"http://a.example/x y", "example.com", " www.example.org/path ",
                "HTTPS://A.EXAMPLE", "about:blank", "javascript:alert(1)", "192.168.0.1:8080"}) {
            assertEquals(url, !url.contains("x y"), UrlUtils.isUrl(url));
        }
        for (String text : new String[]{"cats and dogs", "weather", "", null}) {
            assertFalse(String.valueOf(text), UrlUtils.isUrl(text));
            assertTrue(String.valueOf(text), UrlUtils.isSearchQuery(text));
        }
    }

    @Test
    public void filterUrlDropsInternalPages() {
        assertEquals("", UrlUtils.filterUrl(null));
        assertEquals("", UrlUtils.filterUrl("content://com.example/1"));
        assertEquals("", UrlUtils.filterUrl("browser:incognito"));
        assertEquals("http://a.example/", UrlUtils.filterUrl("http://a.example/"));
    }
}
