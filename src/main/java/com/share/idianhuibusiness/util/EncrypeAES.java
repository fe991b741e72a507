/*
 * Turns text into Base64 AES ciphertext and back under a fixed key held in the class. Each call
 * builds a fresh Cipher, text is converted as UTF-8 both ways, and every exception in either
 * direction becomes a null result.
 */
package com.share.idianhuibusiness.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地保存密码用的AES加解密（Base64文本）
 */
public class EncrypeAES {
	private static final byte[] KEY = "IDianHuiB#Store!".getBytes(StandardCharsets.UTF_8);

	public static String encryptAES(String content) {
		try {
			byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(
					content.getBytes(StandardCharsets.UTF_8));
			// NO_WRAP keeps the output on one line, and decryptAES decodes with the same flag.
			return Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns null for null or for text that this class did not encrypt.
	 */
	public static String decryptAES(String content) {
		try {
			byte[] decrypted = cipher(Cipher.DECRYPT_MODE).doFinal(
					Base64.decode(content, Base64.NO_WRAP));
			return new String(decrypted, StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private static Cipher cipher(int mode) throws Exception {
		// PKCS5 padding lets any length of text be encrypted; input whose length or padding does
		// not match throws on decrypt and so yields null.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEY, "AES"));
		return cipher;
	}
}
