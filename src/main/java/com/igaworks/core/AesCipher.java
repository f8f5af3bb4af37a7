package com.igaworks.core;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts an id the way the live-ops backend lists test devices: AES with the SDK's fixed key,
 * Base64 without line breaks. The same input always gives the same text, so it can be compared.
 */
public class AesCipher {

	private static final String KEY = "liveops.puid.key";

	public static String encrypt(String plainText) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
		return Base64.encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
