/*
 * Compresses and decompresses zlib data between byte arrays and streams. The inflate methods read
 * through an InflaterInputStream in 2048-byte chunks. inflateTo streams into any OutputStream and
 * reports the byte count, inflate and inflateAll collect that output into a new array, and
 * inflateInto copies into a fixed buffer the caller supplies. The deflate methods wrap a
 * DeflaterOutputStream, whose close writes the final compressed block.
 */
package com.briteria.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * Zlib compression and decompression helpers.
 */
@SuppressWarnings("unused")
public class ZlibUtil {

    public static byte[] inflate(byte[] data, int offset, int length)
            throws IOException {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int origsize = inflateTo(data, offset, length, baos);
        // An empty result, from an invalid range or from a stream that inflates to nothing, is
        // reported as null rather than as an empty array.
        if (origsize <= 0) {
            return null;
        }

        return baos.toByteArray();
    }


    public static byte[] inflateAll(byte[] data) throws IOException {

        if (data == null || data.length == 0) {
            return null;
        }
        return inflate(data, 0, data.length);
    }


    public static byte[] deflate(byte[] data, int offset, int length)
            throws IOException {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        deflateTo(data, offset, length, baos);
        return baos.toByteArray();
    }


    public static int inflateTo(byte[] data, int offset, int length,
            OutputStream out) throws IOException {

        // The range must fit the array: offset 10 and length 20 need at least 30 bytes, otherwise
        // nothing is read and 0 is returned.
        if (data == null || data.length < offset + length) {
            return 0;
        }

        final InflaterInputStream infstream = new InflaterInputStream(
                new ByteArrayInputStream(data, offset, length));

        int origsize = 0;
        byte[] buffer = new byte[2048];
        try {
            for (;;) {
                int len = infstream.read(buffer);
                if (len < 0) {
                    break;
                }

                out.write(buffer, 0, len);
                origsize += len;
            }
        } finally {
            // Only the inflater stream is closed here; out stays open for the caller.
            infstream.close();
        }
        return origsize;
    }

    // Inflates resBuf into data and returns the number of bytes written; stops early at the
    // end of the stream or when reading fails.
    public static int inflateInto(byte[] resBuf, byte[] data) {

        if (data == null || data.length == 0) {
            return 0;
        }

        int length = data.length;

        final InflaterInputStream infstream = new InflaterInputStream(
                new ByteArrayInputStream(resBuf));

        int written = 0;
        byte[] buffer = new byte[2048];
        try {
            while (written < data.length) {
                int n = infstream.read(buffer);
                if (n < 0) {
                    return written;
                }
                // Clamps the last chunk so copying never runs past the end of data; inflated bytes
                // beyond data.length are dropped.
                n = Math.min(n, length - written);
                System.arraycopy(buffer, 0, data, written, n);
                written += n;
            }
            return written;
        } catch (IOException e) {
            return written;
        } finally {
            try {
                infstream.close();
            } catch (IOException e) {
            }
        }
    }


    public static void deflateTo(byte[] data, int offset, int length,
            OutputStream out) throws IOException {


        final DeflaterOutputStream defstream = new DeflaterOutputStream(out);
        try {
            defstream.write(data, offset, length);
        } finally {
            // Closing the deflater finishes the compressed stream and also closes out, so out
            // cannot be written to afterwards.
            defstream.close();
        }
    }


    public static byte[] deflateStream(InputStream inputstream)
            throws IOException {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final DeflaterOutputStream defstream = new DeflaterOutputStream(baos);
        try {
            byte[] buf = new byte[4098];
            int length;
            // Reads until the end of the stream and skips zero-length reads; the input stream
            // itself is left open.
            while ((length = inputstream.read(buf)) >= 0) {
                if (length > 0) {
                    defstream.write(buf, 0, length);
                }
            }
        } finally {
            defstream.close();
        }
        return baos.toByteArray();
    }
}
