/*
 * Mutable bean holding one system entry of a license: its tag, bound network address, trial or
 * formal flag, trial due date as text and user count. Each field is set through a plain setter,
 * and no setter validates its value.
 */
package com.welrivik.reg.entity;

/**
 * <p>授权文件中的系统描述信息<p>
 *
 */
public class JBSystem {

	/**系统标志**/
	private String id;
	
	/**注册的网卡物理地址**/
	private String mac;
	
	/**是否为正式版本 0试用版，1正式版本**/
	private int formal;
	
	/**试用版到期日期（yyyy-MM-dd）**/
	private String dueDate;
	
	/**用户数量**/
	private int userCount;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public int getFormal() {
		return formal;
	}

	public void setFormal(int formal) {
		this.formal = formal;
	}

	public String getDueDate() {
		return dueDate;
	}

	public void setDueDate(String dueDate) {
		this.dueDate = dueDate;
	}

	public int getUserCount() {
		return userCount;
	}

	public void setUserCount(int userCount) {
		this.userCount = userCount;
	}
}
