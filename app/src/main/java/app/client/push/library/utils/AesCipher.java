/*
 * Encrypts and decrypts strings and raw bytes with AES, one key string per instance. getInstance
 * builds the shared instance from a hash of the package name. The public constructor makes an
 * instance with a given key and also registers it as the one the static decryptStream uses, so
 * that constructor must run before any stream is decrypted. Each call builds a fresh Cipher
 * through cipher(), so an instance keeps no cipher state between calls.
 */
package app.client.push.library.utils;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5 with a zero IV, so the same text always gives the same Base64 output: stored keys
 * are found again by encrypting the plain key. The storage key is made from the package name; the
 * manifest asset has its own key.
 */
public class AesCipher {

    /**
     * Built lazily by getInstance and never replaced afterwards.
     */
    private static AesCipher instance;
    /** Set by the (context, key) constructor; decryptStream uses it. */
    private static AesCipher streamCipher;

    /**
     * Only the UTF-8 bytes of this string, cut or padded to 16 in cipher(), reach AES.
     */
    private final String key;

    public AesCipher(Context context, String key) {
        this.key = key;
        // The last instance built through this constructor wins; an earlier one is no longer used
        // by decryptStream.
        streamCipher = this;
    }

    private AesCipher(String key) {
        this.key = key;
    }

    /**
     * The key is the first 8 bytes of the SHA-256 of the package name, each as two lowercase hex
     * digits. That makes 16 ASCII characters, so the key bytes fill the 16-byte AES key exactly.
     * For example, the byte -1 formats as "ff" and the byte 10 as "0a". Any failure is rethrown
     * unchecked and leaves instance null, so the next call tries again.
     */
    public static synchronized AesCipher getInstance(Context context) {
        if (instance == null) {
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(context.getPackageName().getBytes(StandardCharsets.UTF_8));
                StringBuilder hex = new StringBuilder();
                for (int i = 0; i < 8; i++) {
                    hex.append(String.format("%02x", digest[i]));
                }
                instance = new AesCipher(hex.toString());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    private Cipher cipher(int mode) throws Exception {
        // Arrays.copyOf truncates or zero-pads to 16 bytes. A 20-byte key loses its last 4 bytes,
        // and a 5-byte key gets 11 zero bytes.
        byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // With a fixed IV and key, equal plaintexts give equal ciphertexts, which is what lets
        // encryptStoredKey be compared with stored values.
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(new byte[16]));
        return cipher;
    }

    public String encrypt(String text) throws Exception {
        // NO_WRAP keeps the Base64 on one line, so the result can be stored and compared as a
        // plain string.
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    /**
     * Expects the exact output of encrypt. A different key or altered text normally fails the
     * padding check inside doFinal and throws.
     */
    public String decrypt(String text) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    public String decryptString(String text) throws Exception {
        return decrypt(text);
    }

    /** The key itself, encrypted. */
    public String encryptStoredKey() throws Exception {
        // Gives the same string on every call for the same key.
        return encrypt(key);
    }

    /** Decrypts raw encrypted bytes (the .enc manifest asset) with the key last given to the constructor. */
    public static byte[] decryptStream(InputStream is) throws Exception {
        // Reads the whole stream into memory, stopping at the first read that returns 0 or -1. The
        // stream is left open for the caller to close.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = is.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return streamCipher.cipher(Cipher.DECRYPT_MODE).doFinal(out.toByteArray());
    }
}
