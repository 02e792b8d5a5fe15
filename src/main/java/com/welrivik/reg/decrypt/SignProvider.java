/*
 * Checks a SHA256withRSA signature over the encoded plain text against a public key, turning every
 * failure into a false result.
 */
package com.welrivik.reg.decrypt;

import com.welrivik.reg.common.RegGlobal;

import java.security.PublicKey;
import java.security.Signature;
import java.util.Base64;

/**
 * <p>签名验证类<p>
 *
 */
public class SignProvider {
	
	/**签名算法**/
	private final static String SIGN_ALGORITHM = "SHA256withRSA";
	
	/**
	 * <p>使用公钥验证签名<p>
	 * 
	 * @param pubKey 公钥
	 * @param plainText 签名原文
	 * @param signText Base64编码的签名串
	 * @return 签名有效返回真；Base64格式错误或签名无效返回假
	 */
	public static boolean verify(PublicKey pubKey, String plainText, byte[] signText) {
		try {
			Signature signature = Signature.getInstance(SIGN_ALGORITHM);
			signature.initVerify(pubKey);
			signature.update(plainText.getBytes(RegGlobal.Default_Encoding));
			// signText holds Base64 characters, and invalid Base64 makes decode throw
			// IllegalArgumentException. A null key fails initVerify. The catch below turns both
			// cases into false.
			return signature.verify(Base64.getDecoder().decode(signText));
		} catch (Exception e) {
			return false;
		}
	}
}
