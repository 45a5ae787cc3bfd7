/*
 * Computes MD5 digests of strings, byte arrays and streams, either as the full 16 bytes or as an
 * 8-byte slice. Every method takes the calling thread's cached MessageDigest from getDigest and
 * finishes with digest(), which also resets it, so the next call on that thread starts clean. Null
 * or empty string and array inputs return null instead of a digest. An unavailable algorithm
 * throws IllegalAccessError.
 */
package com.briteria.framework.crypt;

import com.briteria.framework.log.NLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MD5 {
    // one digest per thread: a MessageDigest can't be updated from two threads at once
    private static final ThreadLocal<MessageDigest> digest = new ThreadLocal<>();

    /**
     * Creates the digest lazily on the first call per thread. On failure it logs and returns null,
     * leaving the slot empty so a later call tries again.
     */
    private static MessageDigest getDigest() {
        if (digest.get() == null) {
            try {
                digest.set(MessageDigest.getInstance("md5"));
            } catch (NoSuchAlgorithmException e) {
                NLog.printStackTrace(e);
                return null;
            }
        }
        return digest.get();
    }

    /**
     * Reads the whole stream in 1024-byte chunks and closes it on every path. An IOException gives
     * null, while an empty stream yields the digest of zero bytes rather than null.
     */
    public static byte[] digestStream(InputStream source) {
        MessageDigest md5 = getDigest();
        if (md5 == null) {
            throw new IllegalAccessError("no md5 algorithm");
        }
        DigestInputStream dis = null;
        byte[] buffer = new byte[1024];
        try {
            dis = new DigestInputStream(source, md5);
            // reading through the stream feeds every byte into the digest
            do {
            } while (dis.read(buffer) >= 0);
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException ignored) {
                }
            }
        } catch (IOException e) {
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException ignored) {
                }
            }
            // the bytes read so far make no digest of the stream
            md5.reset();
            return null;
        } catch (Throwable t) {
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException ignored) {
                }
            }
            throw t;
        }
        return md5.digest();
    }

    /**
     * getBytes() uses the platform default charset, so the same text can digest differently where
     * defaults differ. The overloads taking charsetName pin the encoding.
     */
    public static byte[] digest(String source) {
        if (source == null || source.length() == 0) {
            return null;
        }
        MessageDigest md5 = getDigest();
        if (md5 == null) {
            throw new IllegalAccessError("no md5 algorithm");
        }
        return md5.digest(source.getBytes());
    }

    // middle 8 bytes of the md5 digest
    public static byte[] digestShort(String source) {
        if (source == null || source.length() == 0) {
            return null;
        }
        MessageDigest md5 = getDigest();
        if (md5 == null) {
            throw new IllegalAccessError("no md5 algorithm");
        }
        byte[] bytes = md5.digest(source.getBytes());
        byte[] ret = new byte[8];
        // Copies bytes 4 to 11 of the 16-byte digest.
        System.arraycopy(bytes, 4, ret, 0, 8);
        return ret;
    }

    /**
     * An unknown charsetName throws UnsupportedEncodingException before the digest is touched.
     */
    public static byte[] digest(String source, String charsetName) throws UnsupportedEncodingException {
        if (source == null || source.length() == 0) {
            return null;
        }
        MessageDigest md5 = getDigest();
        if (md5 == null) {
            throw new IllegalAccessError("no md5 algorithm");
        }
        return md5.digest(source.getBytes(charsetName));
    }

    public static byte[] digestShort(String source, String charsetName) throws UnsupportedEncodingException {
        if (source == null || source.length() == 0) {
            return null;
        }
        MessageDigest md5 = getDigest();
        if (md5 == null) {
            throw new IllegalAccessError("no md5 algorithm");
        }
        byte[] bytes = md5.digest(source.getBytes(charsetName));
        byte[] ret = new byte[8];
        System.arraycopy(bytes, 4, ret, 0, 8);
        return ret;
    }

    public static byte[] digest(byte[] source) {
        if (source == null || source.length == 0) {
            return null;
        }
        MessageDigest messageDigest = getDigest();
        if (messageDigest == null) {
            throw new IllegalAccessError("no md5 algorithm");
        }
        return messageDigest.digest(source);
    }

    /**
     * Same 4-to-11 slice as the string versions, taken over the raw bytes.
     */
    public static byte[] digestShort(byte[] source) {
        if (source == null || source.length == 0) {
            return null;
        }
        MessageDigest md5 = getDigest();
        if (md5 == null) {
            throw new IllegalAccessError("no md5 algorithm");
        }
        byte[] bytes = md5.digest(source);
        byte[] ret = new byte[8];
        System.arraycopy(bytes, 4, ret, 0, 8);
        return ret;
    }
}
