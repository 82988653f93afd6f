/*
 * Describes one coupon: id, code, value, state, location, expiry, and the owning user's id and
 * nickname, with plain getters and setters. It is Serializable and, unlike the beans that extend
 * BaseEntity, takes its ID from its own field.
 */
package com.BrivaRo.InfluenceReader.bean;

import java.io.Serializable;

/**
 * 优惠券实体类
 */
public class Coupon implements Serializable {
	private static final long serialVersionUID = -8219417797829106802L;
	private int ID;				//优惠券编号
	private String CODE;		//优惠券代码
	/**
	 * A double, so an unset coupon is worth 0.0.
	 */
	private double PRICE;		//优惠券价值
	private int CODESTATE;		//优惠券类型
	private int LOCATION;		//优惠券地点
	/**
	 * Expiry stays a string; nothing here compares it with the current date.
	 */
	private String VALIDDATE;	//过期时间
	private String USERNICKNAME;	//用户名称
	private String USERID;		//用户ID
	
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public int getLOCATION() {
		return LOCATION;
	}
	public void setLOCATION(int lOCATION) {
		LOCATION = lOCATION;
	}
	public double getPRICE() {
		return PRICE;
	}
	public void setPRICE(double pRICE) {
		PRICE = pRICE;
	}
	public int getCODESTATE() {
		return CODESTATE;
	}
	public void setCODESTATE(int cODESTATE) {
		CODESTATE = cODESTATE;
	}
	public String getVALIDDATE() {
		return VALIDDATE;
	}
	public void setVALIDDATE(String vALIDDATE) {
		VALIDDATE = vALIDDATE;
	}
	public String getUSERNICKNAME() {
		return USERNICKNAME;
	}
	public void setUSERNICKNAME(String uSERNICKNAME) {
		USERNICKNAME = uSERNICKNAME;
	}
	public String getUSERID() {
		return USERID;
	}
	public void setUSERID(String uSERID) {
		USERID = uSERID;
	}
	public String getCODE() {
		return CODE;
	}
	public void setCODE(String cODE) {
		CODE = cODE;
	}
	/**
	 * Lists all eight data fields for logging, including USERID and USERNICKNAME.
	 */
	@Override
	public String toString() {
		return "Coupon [ID=" + ID + ", CODE=" + CODE + ", PRICE=" + PRICE
				+ ", CODESTATE=" + CODESTATE + ", LOCATION=" + LOCATION
				+ ", VALIDDATE=" + VALIDDATE + ", USERNICKNAME=" + USERNICKNAME
				+ ", USERID=" + USERID + "]";
	}
	
}
