/*
 * Describes one book from two sides: catalog metadata such as name, authors, prices, cover and
 * file URLs, and local-only fields for download progress, reading progress, owner and saved file
 * location. Every instance field except userId is read and written through a plain getter and
 * setter pair that stores the value unchanged. The status and path fields are also public, so code
 * may bypass the accessors. The class is Serializable, and its id is marked as the xUtils database
 * primary key.
 */
package com.BrivaRo.InfluenceReader.bean;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

public class BookBean implements Serializable {
	/**
	 * Pinned serial version; keep it unchanged so book objects serialized earlier can still be
	 * read back.
	 */
	private static final long serialVersionUID = -9155938234282497557L;
	/**
	 * xUtils uses this annotated field as the table's primary key; it is an int row id, separate
	 * from the catalog BOOKID string below.
	 */
	@Id
	private int id;
	private String BOOKID;
	private String BOOKNAME;
	private String VERID;		//资源版本编号
	private String VERSION;	
	private String  bookCode;	//分类编码
	private String bookType;		//图书类型
	private String resourceType;	//资源类型
	private String publishType;	//发行类型
	private String makingType;	//制作类型
	private String CATEGORYID;	//目录编号
	private String bookKeywords;	//图书关键字
	private String BOOKAUTHORS;	//图书作者
	private String DESCRIPTION;	//揭要
	private String isbn; 		
	private String PUBLISHDT;		//发布日期
	private String PUBLISHERNAME;	//出版社名称
	/**
	 * The paper price is kept as text while PRICE and suitPrice below are doubles, so comparing it
	 * with them needs an explicit parse.
	 */
	private String PAPERPRICE;
	/**
	 * Stored as a double, so amounts such as 0.1 + 0.2 sum to 0.30000000000000004; round before
	 * display or comparison.
	 */
	private double PRICE;
	private double suitPrice;
	/**
	 * Per-device prices stay strings, unlike PRICE, and are passed through unchanged.
	 */
	private String iphonePrice;
	private String ipadPrice;
	private String COVERURL;
	private String BOOKURL;
	private String SIZE;
	private String officeId;	//出版社编号
	private String updatetime;
	private String bookState;
	private String MEMO;
	private String platform;
	private String seq;
	private String CATANAME;	
	private String COMMENTSUM;
	private String COMMENTLEVEL;
	private String FREE;
	private String SHELFDATE;
	private String probationRate;
	/**
	 * Plain ints that default to 0 until set, so a book whose size was never filled in reports 0
	 * by 0.
	 */
	private int height;
	private int width;
	private String BUNDLEID;
	private String suitId;	//绑定图书编号
	
	private String AUTHORSSUMMARY;	//作者介绍
	private String PLATFORMFILELIST;	//图书文件列表
	
	private  String SCREENSHOTfILELIST;		//屏幕截图列表
	//图书加载状态
	public int loadingState;
	//图书加载未加载
	public static final int unLoad = 0;
	//图書正在加載
	public static final int isLoading = 1;
	//图书加载完成
	public static final int isLoaded = 2;
	//阅读状态
	public int readingState;
	//图书未阅读
	public static final int unRead = 3;
	//图书阅读中
	public static final int isReading = 4;
	//图书阅读完成
	public static final int isReaded = 5;
	//用户
	public String userId;
	//文件路径
	public String filePath;
	//文件压缩包名称
	public String pathName;
	
	/**
	 * Returns the primary-key id, which stays 0 until setId is called.
	 */
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getBOOKID() {
		return BOOKID;
	}
	public void setBOOKID(String bOOKID) {
		BOOKID = bOOKID;
	}
	public String getBOOKNAME() {
		return BOOKNAME;
	}
	public void setBOOKNAME(String bOOKNAME) {
		BOOKNAME = bOOKNAME;
	}
	public String getVERID() {
		return VERID;
	}
	public void setVERID(String vERID) {
		VERID = vERID;
	}
	public String getVERSION() {
		return VERSION;
	}
	public void setVERSION(String vERSION) {
		VERSION = vERSION;
	}
	public String getBookCode() {
		return bookCode;
	}
	public void setBookCode(String bookCode) {
		this.bookCode = bookCode;
	}
	public String getBookType() {
		return bookType;
	}
	public void setBookType(String bookType) {
		this.bookType = bookType;
	}
	public String getResourceType() {
		return resourceType;
	}
	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}
	public String getPublishType() {
		return publishType;
	}
	public void setPublishType(String publishType) {
		this.publishType = publishType;
	}
	public String getMakingType() {
		return makingType;
	}
	public void setMakingType(String makingType) {
		this.makingType = makingType;
	}
	public String getCATEGORYID() {
		return CATEGORYID;
	}
	public void setCATEGORYID(String cATEGORYID) {
		CATEGORYID = cATEGORYID;
	}
	public String getBookKeywords() {
		return bookKeywords;
	}
	public void setBookKeywords(String bookKeywords) {
		this.bookKeywords = bookKeywords;
	}
	public String getBOOKAUTHORS() {
		return BOOKAUTHORS;
	}
	public void setBOOKAUTHORS(String bOOKAUTHORS) {
		BOOKAUTHORS = bOOKAUTHORS;
	}
	public String getDESCRIPTION() {
		return DESCRIPTION;
	}
	public void setDESCRIPTION(String dESCRIPTION) {
		DESCRIPTION = dESCRIPTION;
	}
	public String getIsbn() {
		return isbn;
	}
	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}
	public String getPUBLISHDT() {
		return PUBLISHDT;
	}
	public void setPUBLISHDT(String pUBLISHDT) {
		PUBLISHDT = pUBLISHDT;
	}
	public String getPUBLISHERNAME() {
		return PUBLISHERNAME;
	}
	public void setPUBLISHERNAME(String pUBLISHERNAME) {
		PUBLISHERNAME = pUBLISHERNAME;
	}
	public String getPAPERPRICE() {
		return PAPERPRICE;
	}
	public void setPAPERPRICE(String pAPERPRICE) {
		PAPERPRICE = pAPERPRICE;
	}
	/**
	 * Returns the price as a double; an unset price reads as 0.0, the same value as an explicit
	 * price of zero.
	 */
	public double getPRICE() {
		return PRICE;
	}
	public void setPRICE(double pRICE) {
		PRICE = pRICE;
	}
	public double getSuitPrice() {
		return suitPrice;
	}
	public void setSuitPrice(double suitPrice) {
		this.suitPrice = suitPrice;
	}
	public String getIphonePrice() {
		return iphonePrice;
	}
	public void setIphonePrice(String iphonePrice) {
		this.iphonePrice = iphonePrice;
	}
	public String getIpadPrice() {
		return ipadPrice;
	}
	public void setIpadPrice(String ipadPrice) {
		this.ipadPrice = ipadPrice;
	}
	public String getCOVERURL() {
		return COVERURL;
	}
	public void setCOVERURL(String cOVERURL) {
		COVERURL = cOVERURL;
	}
	public String getBOOKURL() {
		return BOOKURL;
	}
	public void setBOOKURL(String bOOKURL) {
		BOOKURL = bOOKURL;
	}
	public String getSIZE() {
		return SIZE;
	}
	public void setSIZE(String sIZE) {
		SIZE = sIZE;
	}
	public String getOfficeId() {
		return officeId;
	}
	public void setOfficeId(String officeId) {
		this.officeId = officeId;
	}
	public String getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
	public String getBookState() {
		return bookState;
	}
	public void setBookState(String bookState) {
		this.bookState = bookState;
	}
	public String getMEMO() {
		return MEMO;
	}
	public void setMEMO(String mEMO) {
		MEMO = mEMO;
	}
	public String getPlatform() {
		return platform;
	}
	public void setPlatform(String platform) {
		this.platform = platform;
	}
	public String getSeq() {
		return seq;
	}
	public void setSeq(String seq) {
		this.seq = seq;
	}
	public String getCATANAME() {
		return CATANAME;
	}
	public void setCATANAME(String cATANAME) {
		CATANAME = cATANAME;
	}
	public String getCOMMENTSUM() {
		return COMMENTSUM;
	}
	public void setCOMMENTSUM(String cOMMENTSUM) {
		COMMENTSUM = cOMMENTSUM;
	}
	public String getCOMMENTLEVEL() {
		return COMMENTLEVEL;
	}
	public void setCOMMENTLEVEL(String cOMMENTLEVEL) {
		COMMENTLEVEL = cOMMENTLEVEL;
	}
	public String getFREE() {
		return FREE;
	}
	public void setFREE(String fREE) {
		FREE = fREE;
	}
	public String getSHELFDATE() {
		return SHELFDATE;
	}
	public void setSHELFDATE(String sHELFDATE) {
		SHELFDATE = sHELFDATE;
	}
	public String getProbationRate() {
		return probationRate;
	}
	public void setProbationRate(String probationRate) {
		this.probationRate = probationRate;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public String getBUNDLEID() {
		return BUNDLEID;
	}
	public void setBUNDLEID(String bUNDLEID) {
		BUNDLEID = bUNDLEID;
	}
	public String getSuitId() {
		return suitId;
	}
	public void setSuitId(String suitId) {
		this.suitId = suitId;
	}
	public String getAUTHORSSUMMARY() {
		return AUTHORSSUMMARY;
	}
	public void setAUTHORSSUMMARY(String aUTHORSSUMMARY) {
		AUTHORSSUMMARY = aUTHORSSUMMARY;
	}
	public String getPLATFORMFILELIST() {
		return PLATFORMFILELIST;
	}
	public void setPLATFORMFILELIST(String pLATFORMFILELIST) {
		PLATFORMFILELIST = pLATFORMFILELIST;
	}
	/**
	 * Returns the download status; the expected values are unLoad 0, isLoading 1 and isLoaded 2,
	 * but the setter accepts any int, and a new bean starts at 0, which equals unLoad.
	 */
	public int getLoadingState() {
		return loadingState;
	}
	/**
	 * No range check: passing a reading value such as 4 stores it here without error, so callers
	 * must use only the three loading constants.
	 */
	public void setLoadingState(int loadingState) {
		this.loadingState = loadingState;
	}
	/**
	 * Returns the reading status, which starts at 0 for a new bean; the reading constants here are
	 * 3, 4 and 5, so a fresh bean matches none of them until setReadingState is called.
	 */
	public int getReadingState() {
		return readingState;
	}
	/**
	 * These values differ from BookReadInfo's reading constants 0, 1 and 2: BookBean.isReading is
	 * 4 while BookReadInfo.isReading is 1, so a value copied between the two classes needs
	 * translating.
	 */
	public void setReadingState(int readingState) {
		this.readingState = readingState;
	}
	/**
	 * Returns the public filePath field, which other code may also assign directly without passing
	 * through setFilePath.
	 */
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	/**
	 * pathName holds the archive name, kept apart from filePath; the bean never joins or checks
	 * the two.
	 */
	public String getPathName() {
		return pathName;
	}
	public void setPathName(String pathName) {
		this.pathName = pathName;
	}
	/**
	 * Accessor names keep the field's mixed casing, SCREENSHOTfILELIST, so renaming either side
	 * changes the property name that reflection-based tools derive.
	 */
	public String getSCREENSHOTfILELIST() {
		return SCREENSHOTfILELIST;
	}
	public void setSCREENSHOTfILELIST(String sCREENSHOTfILELIST) {
		SCREENSHOTfILELIST = sCREENSHOTfILELIST;
	}
	
	/**
	 * Concatenates 48 instance fields in declaration order; userId is left out, so it never
	 * appears in this output, and the long result suits debugging more than display.
	 */
	@Override
	public String toString() {
		return "BookBean [id=" + id + ", BOOKID=" + BOOKID + ", BOOKNAME="
				+ BOOKNAME + ", VERID=" + VERID + ", VERSION=" + VERSION
				+ ", bookCode=" + bookCode + ", bookType=" + bookType
				+ ", resourceType=" + resourceType + ", publishType="
				+ publishType + ", makingType=" + makingType + ", CATEGORYID="
				+ CATEGORYID + ", bookKeywords=" + bookKeywords
				+ ", BOOKAUTHORS=" + BOOKAUTHORS + ", DESCRIPTION="
				+ DESCRIPTION + ", isbn=" + isbn + ", PUBLISHDT=" + PUBLISHDT
				+ ", PUBLISHERNAME=" + PUBLISHERNAME + ", PAPERPRICE="
				+ PAPERPRICE + ", PRICE=" + PRICE + ", suitPrice=" + suitPrice
				+ ", iphonePrice=" + iphonePrice + ", ipadPrice=" + ipadPrice
				+ ", COVERURL=" + COVERURL + ", BOOKURL=" + BOOKURL + ", SIZE="
				+ SIZE + ", officeId=" + officeId + ", updatetime=" + updatetime
				+ ", bookState=" + bookState + ", MEMO=" + MEMO + ", platform="
				+ platform + ", seq=" + seq + ", CATANAME=" + CATANAME
				+ ", COMMENTSUM=" + COMMENTSUM + ", COMMENTLEVEL="
				+ COMMENTLEVEL + ", FREE=" + FREE + ", SHELFDATE=" + SHELFDATE
				+ ", probationRate=" + probationRate + ", height=" + height
				+ ", width=" + width + ", BUNDLEID=" + BUNDLEID + ", suitId="
				+ suitId + ", AUTHORSSUMMARY=" + AUTHORSSUMMARY
				+ ", PLATFORMFILELIST=" + PLATFORMFILELIST
				+ ", SCREENSHOTfILELIST=" + SCREENSHOTfILELIST
				+ ", loadingState=" + loadingState + ", readingState="
				+ readingState + ", filePath=" + filePath + ", pathName="
				+ pathName + "]";
	}	
}
