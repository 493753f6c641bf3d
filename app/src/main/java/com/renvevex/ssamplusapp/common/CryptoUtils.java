/*
 * Encrypts text with AES-CBC under the caller's key and returns the result as unwrapped Base64.
 */
package com.renvevex.ssamplusapp.common;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with the key the caller passes (32 bytes: AES-256; CBC, PKCS5 padding, the key's first 16 bytes as
 * IV), Base64 text out. The login screens encrypt the id and password with their daily key this way.
 */
public class CryptoUtils {

    public static String encrypt(String text, String key) {
        try {
            byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The length of the key's UTF-8 bytes chooses AES-128, -192 or -256 (16, 24 or 32).
            // The IV comes from the key, so the same text and key always give the same output.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(keyBytes, 0, 16));
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // The message counts characters, which differ from bytes for keys that are not ASCII.
            throw new IllegalArgumentException("AES key of " + key.length() + " characters", e);
        }
    }
}
