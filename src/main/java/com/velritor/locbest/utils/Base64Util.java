package com.velritor.locbest.utils;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * How passwords travel to the shop: AES/ECB/PKCS5Padding with the 16-byte UTF-8 key
 * "LocbestAesKey#16" over the UTF-8 text, then Base64 without line breaks. The shop reads them
 * back with the same scheme.
 */
public class Base64Util {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final String KEY = "LocbestAesKey#16";

	public static String aesEncrypt(String text) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(UTF8), "AES"));
			byte[] encrypted = cipher.doFinal(text.getBytes(UTF8));
			return Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException("AES encryption failed", e);
		}
	}
}
