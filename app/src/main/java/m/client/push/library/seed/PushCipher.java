/*
 * Turns Base64 text into plaintext bytes, building a new SEED cipher on each call from the one
 * shared Bouncy Castle provider, so no cipher state is kept between calls.
 */
package m.client.push.library.seed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Decrypts the SEED-encrypted fields of a push message: Base64 text, SEED in CBC mode with a zero
 * IV and PKCS5 padding, keyed by the first 16 bytes of the key text (the PSID, the FCM token or
 * the stored key).
 */
public class PushCipher {

    private static final BouncyCastleProvider PROVIDER = new BouncyCastleProvider();

    public static byte[] decrypt(String data, String key) throws Exception {
        // copyOf cuts a longer key to its first 16 UTF-8 bytes and fills a shorter one with zero
        // bytes, so the key spec always gets 16 bytes.
        byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
        Cipher cipher = Cipher.getInstance("SEED/CBC/PKCS5Padding", PROVIDER);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "SEED"), new IvParameterSpec(new byte[16]));
        // Bad Base64, a wrong key or bad padding surface as exceptions passed on to the caller.
        return cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
    }
}
