/*
 * Carries the parameters of a payment request as eight strings: app and partner ids, nonce,
 * package, signature, timestamp, prepay id and a URL. Nothing here computes any of them, so the
 * signature and the other values are produced elsewhere and then set.
 */
package com.BrivaRo.InfluenceReader.bean;

public class WeiXinTrade {
	private String APPID;
	private String PARTNERID;
	private String NONCESTR;
	private String PACKAGE;
	private String SIGN;
	/**
	 * TIMESTAMP is a String, so callers choose and keep its format; nothing here checks it.
	 */
	private String TIMESTAMP;
	private String PREPAYID;
	private String URL;

	public String getAPPID() {
		return APPID;
	}

	public void setAPPID(String aPPID) {
		APPID = aPPID;
	}

	public String getNONCESTR() {
		return NONCESTR;
	}

	public void setNONCESTR(String nONCESTR) {
		NONCESTR = nONCESTR;
	}

	public String getPACKAGE() {
		return PACKAGE;
	}

	public void setPACKAGE(String pACKAGE) {
		PACKAGE = pACKAGE;
	}

	public String getPARTNERID() {
		return PARTNERID;
	}

	public void setPARTNERID(String pARTNERID) {
		PARTNERID = pARTNERID;
	}

	public String getPREPAYID() {
		return PREPAYID;
	}

	public void setPREPAYID(String pREPAYID) {
		PREPAYID = pREPAYID;
	}

	public String getSIGN() {
		return SIGN;
	}

	public void setSIGN(String sIGN) {
		SIGN = sIGN;
	}

	public String getTIMESTAMP() {
		return TIMESTAMP;
	}

	public void setTIMESTAMP(String tIMESTAMP) {
		TIMESTAMP = tIMESTAMP;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String uRL) {
		URL = uRL;
	}

	@Override
	public String toString() {
		// Prints all eight values, SIGN included, in alphabetical order of field name rather than
		// declaration order.
		return "WeiXinTrade [APPID=" + APPID + ", NONCESTR=" + NONCESTR
				+ ", PACKAGE=" + PACKAGE + ", PARTNERID=" + PARTNERID
				+ ", PREPAYID=" + PREPAYID + ", SIGN=" + SIGN + ", TIMESTAMP="
				+ TIMESTAMP + ", URL=" + URL + "]";
	}

}
