/*
 * Plain holder for one news item as parsed from the server. All five fields are kept as strings,
 * so TIME and ID are neither parsed nor checked here.
 */
package com.BrivaRo.InfluenceReader.bean;

/**
 * 最新资讯（BOOKNEWSLIST.BOOKNEWS.BOOKNEW）。ID 是资讯所介绍图书的编号。
 */
public class LatestBookInfoBean {

	private String ID;
	private String TITLE;
	private String CONTENT;
	private String TIME;
	private String IMAGEURL;	// 图片（文件服务器上的相对路径）

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getTITLE() {
		return TITLE;
	}

	public void setTITLE(String tITLE) {
		TITLE = tITLE;
	}

	public String getCONTENT() {
		return CONTENT;
	}

	public void setCONTENT(String cONTENT) {
		CONTENT = cONTENT;
	}

	public String getTIME() {
		return TIME;
	}

	public void setTIME(String tIME) {
		TIME = tIME;
	}

	public String getIMAGEURL() {
		return IMAGEURL;
	}

	public void setIMAGEURL(String iMAGEURL) {
		IMAGEURL = iMAGEURL;
	}
}
