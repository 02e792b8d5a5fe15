/*
 * Derives an RSA public key from a fixed seed. generater seeds a SHA1PRNG generator with a
 * constant before its first use and builds a 1024-bit key pair from it, keeping only the public
 * half. getPubKey returns null until generater has run.
 */
package com.welrivik.reg.decrypt;

import com.welrivik.reg.common.RegGlobal;

import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;

/**
 * <p>RSA密钥对生成类<p>
 * 
 * <pre>
 * 使用固定种子的SHA1PRNG随机数生成密钥对，
 * 保证每次调用、每台机器上生成的密钥对都相同；只对外提供公钥。
 * </pre>
 *
 */
public class KeyGenerater {
	
	/**生成密钥对的固定种子**/
	private final static String KEY_SEED = "com.welrivik.reg";
	
	/**RSA密钥长度**/
	private final static int KEY_SIZE = 1024;
	
	/**公钥**/
	private PublicKey pubKey;
	
	/**
	 * 生成密钥对
	 */
	public void generater() {
		try {
			SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
			random.setSeed(KEY_SEED.getBytes(RegGlobal.Default_Encoding));
			
			KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
			keyGen.initialize(KEY_SIZE, random);
			
			pubKey = keyGen.generateKeyPair().getPublic();
		} catch (Exception e) {
			// Checked algorithm or encoding failures become an unchecked exception, so callers
			// need no throws clause.
			throw new IllegalStateException("生成密钥对失败", e);
		}
	}
	
	/**
	 * @return 公钥
	 */
	public PublicKey getPubKey() {
		return pubKey;
	}
}
