/*
 * Holds one advertisement record as plain properties: the column it belongs to, its link, a book
 * reference, type, ordering and version fields, each reached through a getter and setter that
 * store the value unchanged with no checks. The numeric id comes through BaseEntity's getId and
 * setId, which this class overrides to use its own field. The object can be serialized as a whole.
 */
package com.BrivaRo.InfluenceReader.bean;

import java.io.Serializable;

/**
 * 广告列表
 */
public class AdvertisementBean extends BaseEntity implements Serializable {
	/**
	 * Fixed so that serialized instances stay readable after the class is recompiled; changing it
	 * makes previously stored copies fail to deserialize.
	 */
	private static final long serialVersionUID = -5821102898987481311L;
	private int id;
	private String colId;		//广告所在栏目编号
	private String URL;			//广告链接(文件地址)
	private String adicon2;		//广告栏目
	private String BOOKID;
	private String TYPE;
	private String seq;
	private String colName;
	private String verId;
	private String adCode;
	
	@Override
	public int getId() {
		return id;
	}
	@Override
	public void setId(int id) {
		this.id = id;
	}
	public String getColId() {
		return colId;
	}
	public void setColId(String colId) {
		this.colId = colId;
	}
	public String getURL() {
		return URL;
	}
	public void setURL(String uRL) {
		URL = uRL;
	}
	public String getAdicon2() {
		return adicon2;
	}
	public void setAdicon2(String adicon2) {
		this.adicon2 = adicon2;
	}
	public String getBOOKID() {
		return BOOKID;
	}
	public void setBOOKID(String bOOKID) {
		BOOKID = bOOKID;
	}
	public String getTYPE() {
		return TYPE;
	}
	public void setTYPE(String tYPE) {
		TYPE = tYPE;
	}
	public String getSeq() {
		return seq;
	}
	public void setSeq(String seq) {
		this.seq = seq;
	}
	public String getColName() {
		return colName;
	}
	public void setColName(String colName) {
		this.colName = colName;
	}
	public String getVerId() {
		return verId;
	}
	public void setVerId(String verId) {
		this.verId = verId;
	}
	public String getAdCode() {
		return adCode;
	}
	public void setAdCode(String adCode) {
		this.adCode = adCode;
	}
	/**
	 * Lists every field in declaration order for logging; any field that was never set prints as
	 * null.
	 */
	@Override
	public String toString() {
		return "AdvertisementBean [id=" + id + ", colId=" + colId + ", URL="
				+ URL + ", adicon2=" + adicon2 + ", BOOKID=" + BOOKID
				+ ", TYPE=" + TYPE + ", seq=" + seq + ", colName=" + colName
				+ ", verId=" + verId + ", adCode=" + adCode + "]";
	}
	
	
}
