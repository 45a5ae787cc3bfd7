/*
 * Computes MD5 digests and turns them into hex text in two ways. md5Hex goes through BigInteger
 * and pads the result to 32 characters. md5Encode converts byte by byte, using a MessageDigest
 * cached per thread. The byte helpers map every byte to exactly two characters from the 16-entry
 * digit table.
 */
package com.zalvilor.android.browser.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {
    private static final String[] HEX_DIGITS = { "0", "1", "2", "3", "4", "5", "6", "7","8", "9", "a", "b", "c", "d", "e", "f" };

    /**
     * Each thread gets its own MessageDigest, because instances cannot be shared across threads.
     * digest() resets the instance, so it can be reused.
     */
    private static ThreadLocal<MessageDigest> digestHolder = new ThreadLocal() {
        @Override
        protected Object initialValue() {
            return createDigest();
        }

        protected MessageDigest createDigest() {
            try {
                return MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException("no md5 algorythm found");
            }
        }
    };

    /**
     * getBytes uses the platform default charset. BigInteger drops leading zeros: a digest
     * starting with byte 0x0a prints as 31 characters, and one "0" is put back in front.
     */
    public static String md5Hex(String key) {
        final byte[] md5Digest = md5Digest(key.getBytes());
        BigInteger bi = new BigInteger(1, md5Digest);
        String md5Hex = bi.toString(16);
        final int length = md5Hex.length();
        if (length < 32) {
            for (int i = 0; i < (32 - length); i++) {
                md5Hex = "0" + md5Hex;
            }
        }
        return md5Hex;
    }

    public static byte[] md5Digest(byte[] input){
        byte[] output = null;
        try {
            // A new instance is created on every call here, not the per-thread one.
            MessageDigest con = MessageDigest.getInstance("MD5");
            con.update(input);
            output = con.digest();
        } catch (NoSuchAlgorithmException e){
            e.printStackTrace();
        }
        return output;
    }

    public static String bytesToHexUpper(byte[] bytes){
        StringBuffer md5str = new StringBuffer();
        for (int i = 0; i < bytes.length; i++){
            md5str.append(byteToHex(bytes[i], true));
        }

        return md5str.toString();
    }

    public static String bytesToHexLower(byte[] bytes){
        StringBuffer md5str = new StringBuffer();
        for (int i = 0; i < bytes.length; i++){
            md5str.append(byteToHex(bytes[i], false));
        }

        return md5str.toString();
    }

    private static String byteToHex(byte ib, boolean isUpper){
        // Java bytes are signed, so -1 becomes 255. Then 255 / 16 = 15 and 255 % 16 = 15, giving
        // "ff".
        int i = ib;
        if (i < 0){
            i += 256;
        }
        int i1 = i / 16;
        int i2 = i % 16;
        if (isUpper){
            return HEX_DIGITS[i1] + HEX_DIGITS[i2];
        } else {
            return HEX_DIGITS[i1] + HEX_DIGITS[i2];
        }
    }

    public static String md5Encode(String text){
        return md5EncodeWithCharset(text, null);
    }

    /**
     * A null charset uses the platform default. An unknown charset name surfaces as a
     * RuntimeException wrapping the encoding error.
     */
    public static String md5EncodeWithCharset(String text, String charsetName){
        try{
            MessageDigest md5 = (MessageDigest)digestHolder.get();
            String result;
            if (charsetName == null){
                result = bytesToHexUpper(md5.digest(text.getBytes()));
            }
            else{
                result = bytesToHexUpper(md5.digest(text.getBytes(charsetName)));
            }
            return result;
        }
        catch (Exception e){
            throw new RuntimeException(e);
        }
    }
}
