/*
 * Encrypts and decrypts byte arrays with DES under a caller-supplied key, building a fresh key and
 * cipher on every call, with no state kept between calls.
 */
package com.briteria.framework.crypt;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class DES {
    public static byte[] encrypt(byte[] source, byte[] key) throws Exception {
        // DESKeySpec uses the first 8 bytes of key and throws InvalidKeyException if fewer are
        // given.
        DESKeySpec desKey = new DESKeySpec(key);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey securekey = keyFactory.generateSecret(desKey);
        // The bare name "DES" leaves mode and padding to the provider's defaults, so data must be
        // decrypted under the same provider setup that encrypted it.
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, securekey, new SecureRandom());
        return cipher.doFinal(source);
    }

    /**
     * A wrong key or corrupt input surfaces as the thrown Exception, typically from doFinal.
     */
    public static byte[] decrypt(byte[] source, byte[] key) throws Exception {
        DESKeySpec desKey = new DESKeySpec(key);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey securekey = keyFactory.generateSecret(desKey);
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.DECRYPT_MODE, securekey, new SecureRandom());
        return cipher.doFinal(source);
    }
}
