/*
 * Holds one book category: numeric code, name, string code, parent id, item count, icon address
 * and description, with serialization support and BaseEntity as its base.
 */
package com.BrivaRo.InfluenceReader.bean;

import java.io.Serializable;

/**
 * 图书分类实体
 */
public class ClassificationBean extends BaseEntity implements Serializable {
	/**
	 * Kept fixed so serialized categories remain readable after recompilation.
	 */
	private static final long serialVersionUID = -1494911966218893689L;
	/**
	 * The numeric code here and the string catCode below are separate fields; setting one never
	 * updates the other.
	 */
	private int  CATAGORYCODE;				//图书分类code
	private String CATAGORYNAME;				//图书分类名称
    private String catCode;      				//分类编号
    /**
     * Stored as a string; the bean does not check that it names an existing category.
     */
    private String CATAGORYPARENTID;			//分类的父ID
    private int SUM;							//数量
    private String CATICON;						//图标地址
    private String CATDESC;
	
	public int getCATAGORYCODE() {
		return CATAGORYCODE;
	}
	public void setCATAGORYCODE(int cATAGORYCODE) {
		this.CATAGORYCODE = cATAGORYCODE;
	}
	public String getCATAGORYNAME() {
		return CATAGORYNAME;
	}
	public void setCATAGORYNAME(String cATAGORYNAME) {
		this.CATAGORYNAME = cATAGORYNAME;
	}
	public String getCatCode() {
		return catCode;
	}
	public void setCatCode(String catCode) {
		this.catCode = catCode;
	}
	public String getCATAGORYPARENTID() {
		return CATAGORYPARENTID;
	}
	public void setCATAGORYPARENTID(String cATAGORYPARENTID) {
		this.CATAGORYPARENTID = cATAGORYPARENTID;
	}
	public int getSUM() {
		return SUM;
	}
	public void setSUM(int sUM) {
		this.SUM = sUM;
	}
	public String getCATICON() {
		return CATICON;
	}
	public void setCATICON(String cATICON) {
		this.CATICON = cATICON;
	}
	public String getCATDESC() {
		return CATDESC;
	}
	public void setCATDESC(String cATDESC) {
		CATDESC = cATDESC;
	}
}
