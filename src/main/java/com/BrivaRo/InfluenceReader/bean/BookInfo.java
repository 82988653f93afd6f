/*
 * Holds a book's display and layout settings: type, device and platform, home page, start-page
 * delay, navigation, flip effect, sizes, ad placement and whether it is free. It is a plain holder
 * with unchecked getters and setters, neither Serializable nor a BaseEntity subclass, so it
 * carries no inherited id.
 */
package com.BrivaRo.InfluenceReader.bean;

public class BookInfo {
	private String ID;		// 	图书编号
	private String name;	// 	图书名称
	private String BookType;		//图书类型
	private String DeviceType;		//设备类型
	private String PlatformType;	//平台类型
	private String Description;		//描述，图书功能描述
	/**
	 * An int, so an unset home page reads as 0.
	 */
	private int HomePageID;			//首页ID
	/**
	 * Kept as text, not a number, so callers must parse it before using it as a delay.
	 */
	private String StartPageTime;	// 开机启动页停留时间
	private String BookNavType;		//圖書樣式
	/**
	 * Primitive booleans default to false, so a new object reports no proportional scaling, no
	 * navigation and not free until set.
	 */
	private boolean Proportion;		// 是否等比例放大
	private boolean IsLoadNavigation;// 是否加载导航
	private String BookControllerType;	
	/**
	 * Height is text while BookWidth below is a long, so the two sizes need different handling.
	 */
	private String BookHeight;		//圖書高度
	private String ADType;			//广告方式
	/**
	 * Unlike the other Is fields, this one is a String rather than a boolean.
	 */
	private String IsLoadSnap;	//海报效果
	private String BookFlipType;		//圖書翻页效果
	private String ADPosition;		//广告位置
	private boolean IsFree;		//是否免费
	private long BookWidth;		//图书边框宽度
	
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getBookType() {
		return BookType;
	}
	public void setBookType(String bookType) {
		BookType = bookType;
	}
	public String getDeviceType() {
		return DeviceType;
	}
	public void setDeviceType(String deviceType) {
		DeviceType = deviceType;
	}
	public String getPlatformType() {
		return PlatformType;
	}
	public void setPlatformType(String platformType) {
		PlatformType = platformType;
	}
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
	public int getHomePageID() {
		return HomePageID;
	}
	public void setHomePageID(int homePageID) {
		HomePageID = homePageID;
	}
	public String getStartPageTime() {
		return StartPageTime;
	}
	public void setStartPageTime(String startPageTime) {
		StartPageTime = startPageTime;
	}
	public String getBookNavType() {
		return BookNavType;
	}
	public void setBookNavType(String bookNavType) {
		BookNavType = bookNavType;
	}
	public boolean isProportion() {
		return Proportion;
	}
	public void setProportion(boolean proportion) {
		Proportion = proportion;
	}
	/**
	 * Named isIsLoadNavigation, so JavaBeans introspection reports the property as
	 * isLoadNavigation, not loadNavigation.
	 */
	public boolean isIsLoadNavigation() {
		return IsLoadNavigation;
	}
	public void setIsLoadNavigation(boolean isLoadNavigation) {
		IsLoadNavigation = isLoadNavigation;
	}
	public String getBookControllerType() {
		return BookControllerType;
	}
	public void setBookControllerType(String bookControllerType) {
		BookControllerType = bookControllerType;
	}
	public String getBookHeight() {
		return BookHeight;
	}
	public void setBookHeight(String bookHeight) {
		BookHeight = bookHeight;
	}
	public String getADType() {
		return ADType;
	}
	public void setADType(String aDType) {
		ADType = aDType;
	}
	public String getIsLoadSnap() {
		return IsLoadSnap;
	}
	public void setIsLoadSnap(String isLoadSnap) {
		IsLoadSnap = isLoadSnap;
	}
	public String getBookFlipType() {
		return BookFlipType;
	}
	public void setBookFlipType(String bookFlipType) {
		BookFlipType = bookFlipType;
	}
	public String getADPosition() {
		return ADPosition;
	}
	public void setADPosition(String aDPosition) {
		ADPosition = aDPosition;
	}
	/**
	 * Same pattern: the derived bean property is isFree.
	 */
	public boolean isIsFree() {
		return IsFree;
	}
	public void setIsFree(boolean isFree) {
		IsFree = isFree;
	}
	public long getBookWidth() {
		return BookWidth;
	}
	public void setBookWidth(long bookWidth) {
		BookWidth = bookWidth;
	}
	
}
