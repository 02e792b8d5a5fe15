/*
 * Static, non-final settings for locating and decoding the license file, plus the MAC placeholder
 * that RegCaller treats as "no MAC bound" for trials.
 */
package com.welrivik.reg.common;

import java.nio.charset.Charset;

public class RegGlobal {

	/**默认授权文件路径**/
	public static String Default_License_Path = System.getProperty("user.dir");
	
	/**默认授权文件名称**/
	public static String License_File_Name = "license.reg";
	
	/**默认编码集**/
	public static String Default_Encoding = "UTF-8";
	
	/**系统默认编码集**/
	public static String System_Encoding = Charset.defaultCharset().toString();
	
	/**文件中用户定义的mac默认值**/
	public static final String EMPTY_MAC_VALUE = "00-00-00-00-00-00";
}
