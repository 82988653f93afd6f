/*
 * Plain holder for the logged-in user. The status and login type are ints whose meanings are
 * listed beside them, and nothing here checks that a value is in range.
 */
package com.BrivaRo.InfluenceReader.bean;

/**
 * 用户信息（服务器返回的 USER）
 */
public class UserBean {
	private String USERID;
	private String USERNICKNAME;
	private int userStatus;		//1 正常
	private int loginType;		//0 QQ, 1 微信, 2 新浪, 3 豆瓣, 4 账号登录

	public String getUSERID() {
		return USERID;
	}
	public void setUSERID(String USERID) {
		this.USERID = USERID;
	}
	public String getUSERNICKNAME() {
		return USERNICKNAME;
	}
	public void setUSERNICKNAME(String USERNICKNAME) {
		this.USERNICKNAME = USERNICKNAME;
	}
	public int getUserStatus() {
		return userStatus;
	}
	public void setUserStatus(int userStatus) {
		this.userStatus = userStatus;
	}
	public int getLoginType() {
		return loginType;
	}
	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}
}
