/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding. Both directions use the
 * UTF-8 bytes of the key string and the shared static iv. encrypt returns the cipher text as
 * unwrapped Base64. decrypt reverses this through decodeBase64, which tolerates spaces and a
 * trailing '=' in its input.
 */
package kr.ixtevio.lib.zoneplayer.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
	/**
	 * Both methods build their IvParameterSpec from this array, so text encrypted while it holds
	 * one value decrypts only while it holds the same value.
	 */
	public static byte[] iv = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

	public static String decrypt(String text, String key) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
			InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		byte[] keyData = decodeBase64(text);
		IvParameterSpec ivSpec = new IvParameterSpec(iv);
		// The key's UTF-8 byte length sets the AES size and must be 16, 24 or 32, otherwise init
		// throws InvalidKeyException; for example, a 16-character ASCII key gives AES-128.
		SecretKeySpec symetricKey = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, symetricKey, ivSpec);
		byte[] data = cipher.doFinal(keyData);
		String txt = new String(data, "UTF-8");
		return txt;
	}

	public static String encrypt(String text, String key) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
			InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		byte[] data = text.getBytes("UTF-8");
		IvParameterSpec ivSpec = new IvParameterSpec(iv);
		SecretKeySpec symetricKey = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, symetricKey, ivSpec);
		byte[] cipherText = cipher.doFinal(data);

		return Base64.encodeToString(cipherText, Base64.NO_WRAP);
	}

	private static byte[] decodeBase64(String text) {
		if (text == null) {
			return null;
		}

		byte[] resultBytes = null;
		String encoded = null;

		try {
			// Spaces become '+' again, because Base64 text that has passed through form or URL
			// decoding can arrive with '+' read as a space.
			encoded = StringUtils.replaceSafe(text, " ", "+");
			resultBytes = Base64.decode(encoded, Base64.NO_WRAP);
		} catch (Exception e) {
			// retry without the trailing "=" padding
			if (StringUtils.endsWithText(text, "=")) {
				encoded = StringUtils.removeSuffix(text, "=");
			}

			try {
				resultBytes = Base64.decode(encoded, Base64.NO_WRAP);
			} catch (Exception e1) {
				// Both attempts failed, so the caller gets null, the same result as for null text.
				return null;
			}
		}
		return resultBytes;
	}
}
