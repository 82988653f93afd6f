/*
 * Holds the fields of a payment order: partner and seller ids, a key string, product name and
 * description, trade number, amount, notify link and URL. Each is passed through a plain getter
 * and setter with no checks.
 */
package com.BrivaRo.InfluenceReader.bean;

/**
 * There is no toString override, so printing an instance shows only the class name and hash code.
 */
public class ZhiFuBaoTrade {
	private String PARTNERID;
	private String SELLERID;
	private String PRIVATEKEY;
	private String PRODUCTNAME;
	private String PRODUCTDESCRIPTION;
	private String TRADENO;
	/**
	 * AMOUNT is a double defaulting to 0.0, unlike the String fields. Binary floating point cannot
	 * hold most decimal amounts exactly (0.1 + 0.2 gives 0.30000000000000004), so the text
	 * produced when it is formatted depends on the rounding the caller applies.
	 */
	private double AMOUNT;
	private String NOTIFYURL;
	private String URL;

	public String getSELLERID() {
		return SELLERID;
	}

	public void setSELLERID(String sELLERID) {
		SELLERID = sELLERID;
	}

	public String getTRADENO() {
		return TRADENO;
	}

	public void setTRADENO(String tRADENO) {
		TRADENO = tRADENO;
	}

	public String getPRODUCTNAME() {
		return PRODUCTNAME;
	}

	public void setPRODUCTNAME(String pRODUCTNAME) {
		PRODUCTNAME = pRODUCTNAME;
	}

	public String getPARTNERID() {
		return PARTNERID;
	}

	public void setPARTNERID(String pARTNERID) {
		PARTNERID = pARTNERID;
	}

	public String getPRODUCTDESCRIPTION() {
		return PRODUCTDESCRIPTION;
	}

	public void setPRODUCTDESCRIPTION(String pRODUCTDESCRIPTION) {
		PRODUCTDESCRIPTION = pRODUCTDESCRIPTION;
	}

	public double getAMOUNT() {
		return AMOUNT;
	}

	public void setAMOUNT(double aMOUNT) {
		AMOUNT = aMOUNT;
	}

	public String getNOTIFYURL() {
		return NOTIFYURL;
	}

	public void setNOTIFYURL(String nOTIFYURL) {
		NOTIFYURL = nOTIFYURL;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String uRL) {
		URL = uRL;
	}

	public String getPRIVATEKEY() {
		return PRIVATEKEY;
	}

	public void setPRIVATEKEY(String pRIVATEKEY) {
		PRIVATEKEY = pRIVATEKEY;
	}

}
