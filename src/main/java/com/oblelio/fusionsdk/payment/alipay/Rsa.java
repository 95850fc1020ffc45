/*
 * Signs content with an RSA private key. The Base64 key is decoded into a PKCS8 spec, SHA1withRSA
 * runs over the UTF-8 bytes, and the signature is Base64-encoded on one line with NO_WRAP. Any
 * failure, such as a malformed key, prints the stack trace and returns null.
 */
package com.oblelio.fusionsdk.payment.alipay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝订单签名：SHA1withRSA
 */
public class Rsa {

	/**
	 * @param content    待签名内容
	 * @param privateKey Base64编码的PKCS8私钥
	 * @return Base64编码的签名，失败时为null
	 */
	public static String sign(String content, String privateKey) {
		try {
			PrivateKey priKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(priKey);
			signature.update(content.getBytes("UTF-8"));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
