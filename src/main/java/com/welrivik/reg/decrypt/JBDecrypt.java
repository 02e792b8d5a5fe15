/*
 * Decrypts hex-encoded license text with DES in ECB mode. The constructor turns the license key
 * into an eight-byte DES key. DecryptionStringData converts hex pairs to bytes, decrypts them and
 * decodes the result with the default encoding.
 */
package com.welrivik.reg.decrypt;

import com.welrivik.reg.common.RegGlobal;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * <p>授权文件解密类<p>
 * 
 * <pre>
 * 以授权文件中密钥的前8个字节作为DES密钥，
 * 使用DES/ECB/PKCS5Padding解密十六进制的密文串。
 * </pre>
 *
 */
public class JBDecrypt {
	
	/**加解密算法**/
	private final static String CIPHER_ALGORITHM = "DES/ECB/PKCS5Padding";
	
	/**DES密钥**/
	private SecretKeySpec desKey;
	
	/**
	 * @param key 授权文件中的密钥
	 */
	public JBDecrypt(String key) throws Exception {
		// copyOf cuts longer keys to their first 8 bytes and pads shorter ones with zero bytes, so
		// DES always gets the 8 bytes it requires.
		desKey = new SecretKeySpec(Arrays.copyOf(key.getBytes(RegGlobal.Default_Encoding), 8), "DES");
	}
	
	/**
	 * <p>解密十六进制密文串<p>
	 * 
	 * @param data 十六进制密文串
	 * @return 解密后的字符串
	 */
	public String DecryptionStringData(String data) throws Exception {
		// Two hex digits make one byte, e.g. "0aff" gives {10, -1}; an odd trailing digit is
		// dropped, and a non-hex pair throws NumberFormatException.
		byte[] bytes = new byte[data.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte)Integer.parseInt(data.substring(i * 2, i * 2 + 2), 16);
		}
		
		Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, desKey);
		
		return new String(cipher.doFinal(bytes), RegGlobal.Default_Encoding);
	}
}
