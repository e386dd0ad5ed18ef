/*
 * Encrypts strings with AES (ECB, PKCS5 padding) into NO_WRAP Base64 text and decrypts such text
 * back. Each call builds its own Cipher, so calls share no state.
 */
package com.dortera.qiancamera.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of request bodies and reply data. The same key works both ways.
 */
public class CryptoUtils {
    private static final String KEY = "qc7Lm2Vx9Rt4Pw8N";
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static String getKey() {
        return KEY;
    }

    public static String encrypt(String plain, String key) {
        try {
            return Base64Utils.encode(cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException("encrypt failed", e);
        }
    }

    public static String decrypt(String encrypted, String key) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64Utils.decode(encrypted)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException("decrypt failed", e);
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The key's UTF-8 bytes are the AES key, so the key must encode to 16, 24 or 32 bytes. Any
        // other length makes init throw, and the caller sees an IllegalStateException.
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }
}
