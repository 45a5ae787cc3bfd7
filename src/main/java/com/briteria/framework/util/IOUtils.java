/*
 * Reads a whole stream into a String, and leaves quiet closing to Utils.closeQuietly.
 */
package com.briteria.framework.util;

import com.briteria.common.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers.
 */
public final class IOUtils {

    private IOUtils() {
    }

    public static String readString(InputStream in, String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Reads until the end of the stream; the stream is left open for the caller to close.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        // Decodes all bytes at once, so a multi-byte character split across two reads still comes
        // out whole. An unknown charset name throws UnsupportedEncodingException.
        return out.toString(charset);
    }

    public static void closeQuietly(Closeable closeable) {
        Utils.closeQuietly(closeable);
    }
}
