/*
 * Uses the same nine field names as MenuCatagory, but every value, including id and BOOKID, is a
 * String and the class is not Serializable. Copying between the two therefore needs explicit
 * conversion of those two ids.
 */
package com.BrivaRo.InfluenceReader.bean;

public class OnlineShoppingBean {

	/**
	 * All fields start as null; accessors store and return references unchanged with no
	 * validation.
	 */
	private String id;
	private String colId;
	private String URL;
	private String BOOKID;
	private String TYPE;
	private String seq;
	private String colName;
	private String verId;
	private String adCode;

	public String getId() {
		return id;
	}

	public void setId(String id) {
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

}
