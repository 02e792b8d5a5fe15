/*
 * Reads a license file as text and splits it at fixed offsets into a key, a three-digit signature
 * length, a signature and a payload. JBDecrypt decrypts both the signature and the payload with
 * the embedded key. The signature is then checked through SignProvider, and only a passing file
 * has its payload parsed as XML into JBSystem objects. The returned map carries info -1 for a
 * missing file, 0 for a failed signature and null for success; sysList is non-null only on
 * success. Instances hold no state, and getInstance creates a new one on each call.
 */
package com.welrivik.reg.parse;

import com.welrivik.reg.common.RegGlobal;
import com.welrivik.reg.decrypt.JBDecrypt;
import com.welrivik.reg.decrypt.KeyGenerater;
import com.welrivik.reg.decrypt.SignProvider;
import com.welrivik.reg.entity.JBSystem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * <p>授权文件解析服务类<p>
 * 
 * <pre>
 * 授权文件结构
 * 1.密钥（第3至16位）
 * 2.3位签名串长度（第19至21位）
 * 3.签名串
 * 4.授权信息串
 * </pre>
 *
 */
public class RegParseService {
	
	/**
	 * 获取服务类实例对象
	 * @return 服务类实例
	 */
	public static RegParseService getInstance() {
		return new RegParseService();
	}
	
	/**
	 * <p>解析授权文件<p>
	 * 
	 * @param licenseFilePath 授权文件路径
	 * 
	 * @return 解析状态与系统列表
	 */
	public Map<String, Object> parseLicenseReg(String licenseFilePath) throws Exception {
		
		Map<String, Object> map = new HashMap<String, Object>();
		
		//获取授权文件
		File license = new File(licenseFilePath);
		
		//授权文件不存在
		if (!license.exists() || license == null) {
			// These codes are Integers; RegCaller compares them through toString().
			map.put("info", -1);
			map.put("sysList", null);
			return map;
		}
		
		//读取授权文件
		FileReader fileReader = new FileReader(license);
		
		// The buffer length is the file's byte count, while FileReader decodes with the platform
		// charset. When characters take several bytes, fewer chars arrive and the unfilled slots
		// stay '\0' inside sData.
		char[] cData = new char[(int)license.length()];
		fileReader.read(cData);
		
		String sData = new String(cData);
		
		//解密文件信息
		Map<String, Object> deMap = decryptLicense2Str(sData);
		
		// decryptLicense2Str either fills both keys or throws, so priKeySign is present here.
		String priKeySign = (String)deMap.get("priKeySign").toString();
		
		//验证签名
		if (!verify(priKeySign)) {
			//授权文件不匹配
			map.put("info", 0);
			// sysList is null on every failure path; the reader is closed before returning.
			map.put("sysList", null);
			fileReader.close();
			return map;
		}
		
		fileReader.close();
		
		//授权文件验证通过后，将授权文件信息串转换为输入流
		StringReader reader = new StringReader(deMap.get("deContent").toString());
		
		//授权文件中的系统列表
		List<JBSystem> list = new ArrayList<JBSystem>();
		
		//解析授权文件信息，不加载外部实体
		SAXReader saxReader = new SAXReader();
		// External general entities, parameter entities and external DTDs are switched off, so
		// parsing reads only the decrypted payload text.
		saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document doc = saxReader.read(reader);
		
		//解析系统配置
		parseSystems(doc, list);
		
		//将授权文件中的系统列表放到map中
		map.put("info", null);
		// A null info is what RegCaller's null-or-empty test treats as success.
		map.put("sysList", list);
		
		reader.close();
		
		return map;
	}
	
	/**
	 * <p>使用公钥验证签名<p>
	 * 
	 * <pre>
	 * 1.生成密钥对
	 * 2.使用公钥验证签名，成功返回真，失败返回假。
	 * </pre>
	 * 
	 * @return 验证结果
	 */
	private boolean verify(String priKeySign) {
		// Each call builds a fresh KeyGenerater for the public key; the decrypted signature bytes
		// are checked against an empty-string message.
		KeyGenerater keyGen = new KeyGenerater();
		keyGen.generater();
		if (SignProvider.verify(keyGen.getPubKey(), "", priKeySign.getBytes())) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * <p>解密字符串信息<p>
	 * 
	 * <pre>
	 * 加密字符串信息解释：
	 * 1.密钥（第3至16位）
	 * 2.3位签名串长度（第19至21位）
	 * 3.签名串
	 * 4.授权信息串
	 * </pre>
	 * 
	 * @param encryptStr 加密字符串
	 * @return 解密后的签名串与授权信息串
	 */
	private Map<String, Object> decryptLicense2Str(String encryptStr) throws Exception {
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			
			//取出密钥
			String skey = encryptStr.substring(2, 16);
			
			//取出签名串
			int priKeySize = Integer.valueOf(encryptStr.substring(18, 21));
			
			// Layout by index: chars 2–15 are the 14-char key, 16–17 are skipped, and 18–20 hold a
			// three-digit signature length. For example, a length field of "128" places the
			// signature at 21–148 and the payload from 149 on. A short string or a non-numeric
			// length throws.
			String priKeySign = encryptStr.substring(21, 21 + priKeySize);
			
			//取出授权信息串
			String enContent = encryptStr.substring(21 + priKeySize);
			
			//通过密钥解密授权信息串
			JBDecrypt decrypt = new JBDecrypt(skey);
			// One JBDecrypt instance with the single embedded key decrypts both the payload and
			// the signature.
			String deContent = decrypt.DecryptionStringData(enContent);
			
			//解密签名串
			String dePriKeySign = decrypt.DecryptionStringData(priKeySign);
			
			map.put("priKeySign", dePriKeySign);
			map.put("deContent", deContent);
			
			return map;
		} catch (Exception e) {
			// Exceptions are rethrown unchanged to parseLicenseReg's caller.
			throw e;
		}
	}	
	
	/**
	 * 授权文件读到String中
	 * @param in 授权文件流
	 */
	private String readFile2String(InputStream in) throws Exception {
		// Joins lines with no separator, so line breaks are dropped; decoding uses
		// Default_Encoding rather than the platform charset.
		BufferedReader br = new BufferedReader(new InputStreamReader(in, RegGlobal.Default_Encoding));
		String line = "";
		StringBuilder sb = new StringBuilder();
		
		while ((line = br.readLine()) != null) {
			sb.append(line);
		}
		
		return sb.toString();
	}

	/**
	 * 使用dom4j解析授权文件，将系统的配置信息放到列表中
	 * @param doc 授权文件文档对象
	 * @param list 系统配置信息的列表
	 */
	private void parseSystems(Document doc, List<JBSystem> list) {
		Element root = doc.getRootElement();
		if(root == null) return;
		
		List<?> systems = root.elements();//根节点下的所有系统结点
		if(systems == null) return;
		
		// Each child of the root becomes one JBSystem, and each of its children sets a field by
		// element name. Unknown names are ignored, and absent ones leave the JBSystem defaults.
		for (Iterator<?> iterator = systems.iterator(); iterator.hasNext();) {
			JBSystem o = new JBSystem();
			Element temp = (Element)iterator.next();
			
			List<?> configs = temp.elements();//属性下的所有节点
			// This returns from the whole method rather than skipping one system, so later systems
			// would not be added.
			if(configs == null) return;
			
			for (Iterator<?> iterator2 = configs.iterator(); iterator2.hasNext();) {
				Element temp_config = (Element)iterator2.next();
				String name = temp_config.getName();//节点名称
				String text = temp_config.getText();//节点属性
				
				if("id".equals(name)){
					o.setId(text);
					continue;
				}

				if("mac".equals(name)){
					o.setMac(text);
					continue;
				}

				if("formal".equals(name)){
					// Integer.valueOf throws on non-numeric or padded text, which aborts the
					// parse.
					o.setFormal(Integer.valueOf(text));
					continue;
				}

				if("dueDate".equals(name)){
					o.setDueDate(text);
					continue;
				}

				if("userCount".equals(name)){
					o.setUserCount(Integer.valueOf(text));
					continue;
				}
				
			}
			
			// Systems are added even without an id element, in document order.
			list.add(o);//系统的配置信息
		}
	}
}
