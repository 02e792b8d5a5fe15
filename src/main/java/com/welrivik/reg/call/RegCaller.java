/*
 * Checks one system tag against a license file and reports the result in a status map.
 * systemControlStatus first fills in default values, then asks RegParseService to decrypt and
 * parse the license file in the given directory. It picks the JBSystem whose id equals the tag and
 * hands it to verifySystem, which overwrites the map according to formal/trial rules, MAC matching
 * and the due date. Outcomes travel only through the keys fileExist, enable, formal, isDue,
 * dueDate, userCount and info. Parse and date-format failures still propagate as exceptions.
 */
package com.welrivik.reg.call;

import com.welrivik.reg.common.RegGlobal;
import com.welrivik.reg.entity.JBSystem;
import com.welrivik.reg.parse.RegParseService;
import com.welrivik.reg.util.JBCommonUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>授权文件调用入口<p>
 *
 */
public class RegCaller {

	/**
	 * <p>系统调用控制统一入口<p>
	 * 
	 * @param licensePath 授权文件路径
	 * @param systemTag 系统标志
	 * 
	 * @return 系统状态信息
	 */
	public static Map<String, Object> systemControlStatus(String licensePath, String systemTag) throws Exception {
		// The defaults describe a missing, disabled, expired trial. isDue starts as the String
		// "1", but the branches below store Integer values, so its runtime type depends on the
		// path taken.
		Map<String, Object> statusMap = new HashMap<String, Object>();
		//是否存在注册文件
		statusMap.put("fileExist", 0);
		//是否可用
		statusMap.put("enable", 0);
		//是否为正式版本 0试用版，1正式版本
		statusMap.put("formal", 0);
		//是否到期 0正常使用，1已到期
		statusMap.put("isDue", "1");
		//到期时间在注册文件中的描述
		statusMap.put("dueDate", "");
		//用户数量
		statusMap.put("userCount", 0);
		//提示信息
		statusMap.put("info", "");
		
		//解析授权文件信息
		Map<String, Object> parseMap = RegParseService.getInstance().parseLicenseReg(licensePath + File.separator + RegGlobal.License_File_Name);
		
		//解析授权信息状态
		Object infoCode = parseMap.get("info");
		
		//成功取得注册文件信息
		if (infoCode == null || infoCode.equals("")) {
			// The parser sets info to null only after the signature check passes, and only then
			// does sysList hold systems; the cast is unchecked because map values are Object.
			@SuppressWarnings("unchecked")
			List<JBSystem> jbList = (List<JBSystem>)parseMap.get("sysList");
			
			//获取当前系统描述信息
			JBSystem system = getSystemById(jbList, systemTag);
			
			// A null result means the file decoded but has no entry with this id, so it counts as
			// existing but disabled.
			if (system == null) {
				//注册文件中不存在当前系统的描述
				statusMap.put("fileExist", 1);
				statusMap.put("enable", 0);
				statusMap.put("info", "注册文件中不存在当前系统的描述！");
				return statusMap;
			}
			
			//验证系统描述信息
			verifySystem(system, statusMap);
			
		}else if (infoCode.toString().equals("-1")){
			//注册文件不存在
			statusMap.put("fileExist", 0);
			// The parser stores Integer -1 for a missing file, which is why the comparison goes
			// through toString().
			statusMap.put("info", "注册文件不存在！");
			return statusMap;
		}else if (infoCode.toString().equals("0")) {
			//公钥与私钥不匹配，授权文件无效
			statusMap.put("fileExist", 1);
			statusMap.put("enable", 0);
			// Code 0 means SignProvider rejected the decrypted signature, so the file exists but
			// is not honoured.
			statusMap.put("info", "公钥与私钥不匹配！");
			return statusMap;
		}
		
		// Reached after verifySystem has filled the map, or for any other info code, in which case
		// the defaults stay in place.
		return statusMap;
	}
	
	/**
	 * 验证操作系统描述
	 * 
	 * <pre>
	 * 1.验证是否为试用版，如试用版，则判断是否过期
	 * 2.验证mac地址是否合法
	 * </pre>
	 * 
	 * @param system 系统描述信息
	 * @param map 验证结果
	 * 
	 * @throws Exception 验证过程中抛出的异常
	 */
	private static void verifySystem(JBSystem system, Map<String, Object> map) throws Exception {
		// Any matched system means the file exists; userCount and formal are copied whatever the
		// later outcome.
		map.put("fileExist", 1);
		
		map.put("userCount", system.getUserCount());
		//获取系统版本值
		int formal = system.getFormal();
		map.put("formal", formal);
		
		//正式版本
		if (formal == 1) {
			//验证本机网卡物理地址
			String mac = system.getMac();
			
			JBCommonUtil jbUtil = JBCommonUtil.getInstance();
			//判断是否合法
			boolean macLegal = jbUtil.verifyMac(mac);
			
			// Formal versions never look at the due date: enable depends only on the MAC match and
			// isDue is always 0.
			if (macLegal) {
				map.put("enable", 1);
				map.put("isDue", 0);
				map.put("dueDate", "");
				map.put("info", "");
			}else {
				map.put("enable", 0);
				map.put("isDue", 0);
				map.put("dueDate", "");
				map.put("info", "本机物理地址与注册文件中的物理地址不匹配！");
			}
		}else {
			//试用版本
			//获取配置的到期日期字符串
			map.put("dueDate", system.getDueDate());
			
			//获取mac地址，判断mac地址是否有值，如有，则获取验证，判断是否过期；如没有，则使用时间判断可用性
			String mac = system.getMac();
			
			JBCommonUtil jbUtil = JBCommonUtil.getInstance();
			
			// A trial with a bound MAC must pass both the MAC and the date checks; null, empty or
			// the EMPTY_MAC_VALUE placeholder skips the MAC check and relies on the date alone.
			if(mac != null && !mac.equals("") && !mac.equals(RegGlobal.EMPTY_MAC_VALUE)) {
				//判断是否合法
				boolean macLegal = jbUtil.verifyMac(mac);
				
				if (macLegal) {
					//获取配置到期日期对于当前日期的结果
					int dateLegal = jbUtil.compareDate2Now(system.getDueDate());
					//小于0——过期，大于等于0——正常
					if (dateLegal < 0) {
						map.put("enable", 0);
						map.put("isDue", 1);
						map.put("info", "试用版已过期！");
					}else {
						map.put("enable", 1);
						map.put("isDue", 0);
						map.put("info", "");
					}
				}else {
					map.put("enable", 0);
					map.put("isDue", 0);
					// A MAC mismatch clears the dueDate that was copied in above.
					map.put("dueDate", "");
					map.put("info", "本机物理地址与注册文件中的物理地址不匹配！");
				}
			}else {
				//获取配置到期日期对于当前日期的结果
				int dateLegal = jbUtil.compareDate2Now(system.getDueDate());
				//小于0——过期，大于等于0——正常
				if (dateLegal < 0) {
					map.put("enable", 0);
					map.put("isDue", 1);
					map.put("info", "试用版已过期！");
				}else {
					map.put("enable", 1);
					map.put("isDue", 0);
					map.put("info", "");
				}
			}
		}
	}

	/**
	 * <p>获取指定的系统描述信息<p>
	 * 
	 * @param jbList 授权文件中的系统列表
	 * @param systemTag 系统tag
	 * @return 匹配的系统描述，未找到时为null
	 */
	private static JBSystem getSystemById(List<JBSystem> jbList, String systemTag) {
		
		// Linear scan that returns the first entry with an equal id, so duplicate ids resolve to
		// the earliest one; a null or empty list gives null.
		if (jbList != null && jbList.size() >= 1) {
			for (JBSystem sys : jbList) {
				if (sys.getId().equals(systemTag)) {
					return sys;
				}
			}
		}
		
		return null;
	}
}
