package com.zalvilor.android.browser.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/**
 * The request signature is the MD5 hex of the parts joined in order.
 */
public class SignUtilTest {

    @Test
    public void signsJoinedPartsInOrder() {
        assertEquals("187ef4436122d1cc2f40dc2b92f0eba0", SignUtil.sign("a", "b"));
        assertEquals(SignUtil.sign("ab"), SignUtil.sign("a", "b"));
        assertNotEquals(SignUtil.sign("a", "b"), SignUtil.sign("b", "a"));
    }
}
