/*
 * Serializable record for one menu or column entry, holding its identifiers, link, type, ordering
 * key and ad code as plain fields reached through getters and setters.
 */
package com.BrivaRo.InfluenceReader.bean;

import java.io.Serializable;

public class MenuCatagory implements Serializable {
	/**
	 * A fixed serialVersionUID lets previously serialized instances still load while the fields
	 * stay compatible; without it the identifier would be computed from the class shape, and any
	 * edit could reject old data.
	 */
	private static final long serialVersionUID = 3117375401591547538L;
	private int id;
	private String colId;
	private String URL;
	private int BOOKID;
	private String TYPE;
	private String seq;
	private String colName;
	private String verId;
	private String adCode;

	public int getId() {
		return id;
	}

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

	public int getBOOKID() {
		return BOOKID;
	}

	public void setBOOKID(int bOOKID) {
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
