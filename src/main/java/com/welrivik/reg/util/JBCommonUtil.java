/*
 * Finds local adapter MAC addresses by running an OS-specific command (lanscan, ifconfig or
 * ipconfig /all) and scraping its output. The addresses are normalised to uppercase hex without
 * dashes so that verifyMac can compare them with the registered value. The class also offers
 * yyyy-MM-dd date helpers, of which RegCaller uses compareDate2Now for trial expiry. Instances are
 * stateless, and getInstance returns a new one each time.
 */
package com.welrivik.reg.util;

import com.welrivik.reg.common.RegGlobal;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * <p>通用工具类<p>
 *
 */
public class JBCommonUtil {
	
	/**中文系统网卡物理地址的名称固定为"物理地址"**/
	private final static String WINDOWS7_PHYSICAL_ADDRESS_NAME = "物理地址";
	
	/**
	 * 获取实例对象
	 * @return 工具类实例
	 */
	public static JBCommonUtil getInstance() {
		return new JBCommonUtil();
	}
	
	/**
	 * 使用java进行跨平台的命令调度获取本机物理地址
	 * @return 获取的mac地址数组
	 */
	public String[] getMACAddress() {
		String sSystemName = System.getProperty("os.name");
		
		// Without os.name no command runs and null is returned, which verifyMac treats as no
		// match.
		if (sSystemName == null) return null;
		
		sSystemName = sSystemName.toLowerCase();
		
		ArrayList<String> listReturn = new ArrayList<String>();
		
		String[] sReturn;
		
		// The OS is chosen by prefix of the lowercased name; any other OS runs nothing, leaves the
		// list empty and ends with null.
		if(sSystemName.startsWith("hp-ux")){
			BufferedReader bufferedReader = null;
			String[] sHPUnixCmd = {"/bin/sh","-c","lanscan"};	
		    try{
		    	Process process = Runtime.getRuntime().exec(sHPUnixCmd);
		    	
		    	bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
		    	
		    	String sLine;
		    	
		    	while((sLine = bufferedReader.readLine()) != null){
		    		// indexOf > 0 requires the marker after column 0. The 12 characters after the
		    		// first "0x" get a dash every two, e.g. "0x001122334455" becomes
		    		// "00-11-22-33-44-55".
		    		if (sLine.indexOf("ETHER") > 0){
			    		int iStart = sLine.toLowerCase().indexOf("0x");
			    		String sMACAddress = sLine.substring(iStart + 2, iStart + 14).trim();
			    		sMACAddress = sMACAddress.substring(0, 2) + "-" + sMACAddress.substring(2, 4) + "-"
			    		         + sMACAddress.substring(4, 6) + "-" + sMACAddress.substring(6, 8) + "-"
			    		         + sMACAddress.substring(8, 10) + "-" + sMACAddress.substring(10, 12);
			    		listReturn.add(sMACAddress);
		    		}
		    	}
		    }
		    catch(Exception e){
		    	// Any failure, such as a line too short for substring, returns null for the whole
		    	// lookup rather than a partial list.
		    	return null;
		    }
		    finally{
		    	try{
		    		if(bufferedReader != null) bufferedReader.close();
		    	}
		    	catch (Exception e2){
		    	}
		    }
		}
		else if(sSystemName.startsWith("linux")){
			String[] sLinuxCmd = {"/bin/sh","-c","ifconfig"};	
			BufferedReader bufferedReader = null;
	
		    try{
		    	Process process = Runtime.getRuntime().exec(sLinuxCmd);
		    	
		    	bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
		    	
		    	String sLine;
		    	
		    	while((sLine = bufferedReader.readLine()) != null){
		    		if (sLine.indexOf("HWaddr") > 0){
		    			// Takes the text after "HWaddr" and turns colons into dashes; output
		    			// without that label yields no addresses.
		    			String sMACAddress = sLine.substring(sLine.indexOf("HWaddr") + 6).trim();
		    			listReturn.add(sMACAddress.replaceAll(":", "-"));
		    		}
		    	}
		    }
		    catch(Exception e){
		    	return null;
		    }
		    finally{
		    	try{
		    		if(bufferedReader != null) bufferedReader.close();
		    	}
		    	catch (Exception e2){
		    	}
		    }
		}
		else if(sSystemName.startsWith("windows")){
			String[] sWindowsCmd = {"cmd.exe","/c","ipconfig /all"};	
			BufferedReader bufferedReader = null;
			
		    try{
		    	Process process = Runtime.getRuntime().exec(sWindowsCmd);
		    	
		    	bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
		    	
		    	// If the command prints nothing, readLine gives null and getBytes throws, which
		    	// the catch below turns into null.
		    	String sLine = bufferedReader.readLine();
		    	sLine = new String(sLine.getBytes(RegGlobal.System_Encoding), RegGlobal.System_Encoding);
		    	while(sLine != null){
		    		// Matches the English or Chinese label and takes everything after the first
		    		// colon on that line.
		    		if (sLine.indexOf("Physical Address") > 0 || sLine.indexOf(JBCommonUtil.WINDOWS7_PHYSICAL_ADDRESS_NAME) > 0){
		    			String sMACAddress = sLine.substring (sLine.indexOf(":")+1).trim();
		    			listReturn.add(sMACAddress);
		    		}
		    		sLine = bufferedReader.readLine();
		    		if(sLine != null) {			    			
		    			sLine = new String(sLine.getBytes(RegGlobal.System_Encoding), RegGlobal.System_Encoding);
		    		}
	    		}
		    }
		    catch(Exception e){
		    	return null;
		    }
		    finally{
		    	try{
		    		if(bufferedReader != null) bufferedReader.close();
		    	}
		    	catch (Exception e2){
		    	}	
		    }
		}
		
		int iSize = listReturn.size();
		
		if (iSize < 1) return null;
		
		sReturn = new String[iSize];
		
		// Every entry is trimmed, stripped of dashes and uppercased, e.g. "00-1a-2b-3c-4d-5e"
		// becomes "001A2B3C4D5E".
		for (int i=0; i<iSize; i++) sReturn[i] = listReturn.get(i).trim().replaceAll("-", "").toUpperCase();
		
		return sReturn;
	}
	
	/**
	 * 验证Mac地址是否合法
	 * @param registerMac 注册mac地址
	 * @return 验证结果布尔值
	 */
	public boolean verifyMac(String registerMac) {
		//本机物理地址
		String[] localMacs = getMACAddress();
		
		//注册mac地址转为大写且去除横线
		String upMac = registerMac.replace("-", "").toUpperCase();
		
		//有物理地址
		if (localMacs != null) {
			// The registered value gets the same dash removal and uppercasing, so
			// "aa-bb-cc-dd-ee-ff" matches a local "AABBCCDDEEFF", while a colon-separated value
			// would not. One matching adapter is enough.
			for (int i = 0; i < localMacs.length; i++) {
				//有一个相同即通过验证
				if(localMacs[i].equals(upMac)) {
					return true;
				}
			}
			
			return false;
		}
		
		return false;
	}
	
	/**
	 * 比较指定日期与当前时间，判断试用版是否过期
	 * @param date 到期日期（yyyy-MM-dd）
	 * @return 早于当前时间返回-1，否则返回1
	 */
	public int compareDate2Now(String date) throws Exception {
		// The default lenient parsing rolls over out-of-range fields, so month 13 becomes January
		// of the next year; unparseable text throws. The result is never 0, because equal times
		// count as not before.
		SimpleDateFormat matter = new SimpleDateFormat("yyyy-MM-dd");
		Date dateO = matter.parse(date);
		Date now = new Date();
		
		if (dateO.before(now)) return -1;
		
		return 1;
	}
	
	/**
	 * 比较两个时间的大小
	 * @param date1
	 * @param date2
	 * @return 时间比较结果
	 */
	public int compareDate(Date date1, Date date2) {
		// Equal dates return 1, so the result is only ever -1 or 1.
		if (date1.before(date2)) return -1;
		
		return 1;
	}
	
	/**
	 * 将String 转换成Date类型
	 * @param strDate
	 * @return 转换后的日期，格式不合法时为null
	 */
	public Date convertString2Date(String strDate){
		Date date = null;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// Strict parsing rejects the roll-over values that compareDate2Now would accept.
		format.setLenient(false);
		try {
			date = format.parse(strDate);
		}catch (Exception e) {
			return null;
		}
		return date;
	}
	
	/**
	 * 获得指定时间一年后的时间值
	 * @param date
	 * @return 一年后的时间
	 */
	public Date getDateAfterOneYear(Date date) {   
        Calendar cal=Calendar.getInstance();
        cal.setTime(date);
        // Calendar.add clamps the day, so February 29 plus one year becomes February 28.
        cal.add(Calendar.YEAR, 1);
        return cal.getTime();
  }
}
