/*
 * Tests RegCaller.systemControlStatus against license files written into a temporary folder.
 * writeLicense builds the file in the layout the reader expects and encrypts it with the same DES
 * scheme JBDecrypt uses. Each test therefore reaches the status check it targets instead of
 * failing earlier on parsing.
 */
package com.welrivik.reg.call;

import static org.junit.Assert.assertEquals;

import com.welrivik.reg.common.RegGlobal;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * <p>授权文件调用入口测试<p>
 * 
 * <pre>
 * 测试中构造的授权文件，其签名都不是用私钥生成的，必须被拒绝。
 * </pre>
 *
 */
public class RegCallerTest {
	
	/**授权文件中的密钥（14位）**/
	private final static String KEY = "a1b2c3d4e5f6g7";
	
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	@Test
	public void missingLicenseFile() throws Exception {
		Map<String, Object> status = RegCaller.systemControlStatus(folder.getRoot().getPath(), "demo");
		
		assertEquals(0, status.get("fileExist"));
		assertEquals(0, status.get("enable"));
		assertEquals("注册文件不存在！", status.get("info"));
	}
	
	@Test
	public void forgedSignatureIsRefused() throws Exception {
		//一个长度正确但不是私钥生成的签名，以及一个不是Base64的签名
		String[] forgedSigns = {Base64.getEncoder().encodeToString(new byte[128]), "not base64!"};
		
		for (String sign : forgedSigns) {
			// Each pass overwrites the same license file.
			writeLicense(sign);
			Map<String, Object> status = RegCaller.systemControlStatus(folder.getRoot().getPath(), "demo");
			
			assertEquals(1, status.get("fileExist"));
			assertEquals(0, status.get("enable"));
			assertEquals("公钥与私钥不匹配！", status.get("info"));
		}
	}
	
	/**
	 * 按decryptLicense2Str读取的格式写授权文件，列出一个未到期、不绑定物理地址的试用系统
	 * @param sign 签名串
	 */
	private void writeLicense(String sign) throws Exception {
		// A far-off due date and the empty address value keep the expiry and address checks from
		// rejecting the license, so the signature is the only cause left.
		String xml = "<systems><system><id>demo</id><mac>" + RegGlobal.EMPTY_MAC_VALUE + "</mac><formal>0</formal>"
				+ "<dueDate>2999-12-31</dueDate><userCount>5</userCount></system></systems>";
		String enSign = encrypt(sign);
		// The encrypted signature's length is written as three digits. For example, 172 Base64
		// characters pad to 176 bytes, which is 352 hex digits, giving "352"; "not base64!" gives
		// "032".
		String license = "00" + KEY + "00" + String.format("%03d", enSign.length()) + enSign + encrypt(xml);
		Files.write(new File(folder.getRoot(), RegGlobal.License_File_Name).toPath(), license.getBytes("UTF-8"));
	}
	
	/**
	 * 以密钥前8个字节DES加密，输出十六进制串
	 */
	private static String encrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// Taking the first 8 characters matches JBDecrypt's 8-byte copy because the key is ASCII.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.substring(0, 8).getBytes("UTF-8"), "DES"));
		StringBuilder hex = new StringBuilder();
		for (byte b : cipher.doFinal(text.getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
