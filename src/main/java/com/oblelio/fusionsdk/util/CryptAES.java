/*
 * Decrypts Base64 AES text with a string key. It also provides the shared aes step that JyUtil
 * uses for its password-keyed encrypt and decrypt.
 */
package com.oblelio.fusionsdk.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding，用于解密服务端加密的支付参数
 */
public class CryptAES {

	/**
	 * @param key     16字节密钥
	 * @param content Base64编码的密文
	 * @return 明文，解密失败时为null
	 */
	public static String AES_Decrypt(String key, String content) {
		try {
			byte[] plain = aes(Cipher.DECRYPT_MODE, key.getBytes("UTF-8"), Base64.decode(content, Base64.DEFAULT));
			return plain == null ? null : new String(plain, "UTF-8");
		} catch (Exception e) {
			JyLog.e("AES_Decrypt fail", e);
			return null;
		}
	}

	/**
	 * The key must be 16, 24 or 32 bytes, or init throws. Any failure is logged and returns null.
	 * With PKCS5 padding, 5 input bytes encrypt to 16 and 16 input bytes encrypt to 32.
	 */
	static byte[] aes(int mode, byte[] key, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(key, "AES"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			JyLog.e("aes fail", e);
			return null;
		}
	}
}
