/*
 * Serializable message record with a numeric ID and SHELFID, a title, content, a status code and a
 * time string, each exposed through one getter and one setter.
 */
package com.BrivaRo.InfluenceReader.bean;

import java.io.Serializable;

public class MessageBean implements Serializable {
	private static final long serialVersionUID = 5019267969387946342L;
	private int ID;
	private String TITLE;
	private int SHELFID;
	private String CONTENT;
	/**
	 * ints default to 0, so a message never given a status reads as status 0; TIME is kept as a
	 * string with no date parsing.
	 */
	private int status;
	private String TIME;

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getTITLE() {
		return TITLE;
	}

	public void setTITLE(String tITLE) {
		TITLE = tITLE;
	}

	public int getSHELFID() {
		return SHELFID;
	}

	public void setSHELFID(int sHELFID) {
		SHELFID = sHELFID;
	}

	public String getCONTENT() {
		return CONTENT;
	}

	public void setCONTENT(String cONTENT) {
		CONTENT = cONTENT;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getTIME() {
		return TIME;
	}

	public void setTIME(String tIME) {
		TIME = tIME;
	}

}
