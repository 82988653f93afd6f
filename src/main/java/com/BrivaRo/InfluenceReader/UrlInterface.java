/*
 * Builds every server endpoint once, when the class is first loaded, by appending a fixed path to
 * a base read from the system property influence.server, which has a local default. The base comes
 * from a method call, so none of these fields is a compile-time constant. Other classes therefore
 * read them at run time rather than copying the text into themselves. The property must be set
 * before anything touches this class, because changing it later has no effect.
 */
package com.BrivaRo.InfluenceReader;

/**
 * 书城服务器的接口地址。服务器地址是一项设置：系统属性 "influence.server"，默认本机。
 */
public class UrlInterface {

	/**
	 * The value should not end in a slash, because each endpoint adds its own leading slash and a
	 * trailing one would give two slashes before every path.
	 */
	public static final String ServerURLHead = System.getProperty("influence.server", "http://127.0.0.1:8686");

	/** 文件服务器地址（封面、图标、书籍包），结尾没有 "/" */
	public static final String TestFileServiceURLHead = ServerURLHead + "/files";

	/**
	 * Every endpoint is ServerURLHead plus "/" plus a path whose spelling and case are kept
	 * exactly as written, such as CatagoryList. For a base value V, Search equals V + "/Search".
	 */
	public static final String Search = ServerURLHead + "/Search";
	public static final String getFreeBooks = ServerURLHead + "/getFreeBooks";
	public static final String share = ServerURLHead + "/share";
	public static final String getBuyBooks = ServerURLHead + "/getBuyBooks";
	public static final String getBookNews = ServerURLHead + "/getBookNews";
	public static final String getBookNewsDetails = ServerURLHead + "/getBookNewsDetails";
	public static final String getMoreRead = ServerURLHead + "/getMoreRead";
	public static final String selectCollectBooks = ServerURLHead + "/selectCollectBooks";
	public static final String getActivityList = ServerURLHead + "/getActivityList";
	public static final String getBooksByActId = ServerURLHead + "/getBooksByActId";
	public static final String getActivityIsBuy = ServerURLHead + "/getActivityIsBuy";
	public static final String getSuitBooks = ServerURLHead + "/getSuitBooks";
	public static final String addCode = ServerURLHead + "/addCode";
	public static final String getCode = ServerURLHead + "/getCode";
	public static final String collectBooks = ServerURLHead + "/collectBooks";
	public static final String isCollectBooks = ServerURLHead + "/isCollectBooks";
	public static final String isBuyBooks = ServerURLHead + "/isBuyBooks";
	public static final String isBuySuitBooks = ServerURLHead + "/isBuySuitBooks";
	public static final String deleteCollectBook = ServerURLHead + "/deleteCollectBook";
	public static final String CatagoryList = ServerURLHead + "/CatagoryList";
	public static final String HomeAd = ServerURLHead + "/HomeAd";
	public static final String MenuCatagory = ServerURLHead + "/MenuCatagory";
	public static final String CatagoryHeader = ServerURLHead + "/CatagoryHeader";
	public static final String CatagoryHome = ServerURLHead + "/CatagoryHome";
	public static final String OnlineShopping = ServerURLHead + "/OnlineShopping";
	public static final String Collect = ServerURLHead + "/Collect";
	public static final String RecentlyRead = ServerURLHead + "/RecentlyRead";
	public static final String NewestBooks = ServerURLHead + "/NewestBooks";
	public static final String HotSelling = ServerURLHead + "/HotSelling";
	public static final String getMessage = ServerURLHead + "/getMessage";
	public static final String readMessage = ServerURLHead + "/readMessage";
	public static final String deleteMessage = ServerURLHead + "/deleteMessage";
	public static final String HotReviews = ServerURLHead + "/HotReviews";
	public static final String BookReviews = ServerURLHead + "/BookReviews";
	public static final String addReview = ServerURLHead + "/addReview";
	public static final String BookInfo = ServerURLHead + "/BookInfo";
	public static final String BookDetailComment = ServerURLHead + "/BookDetailComment";
	public static final String BookDetailsAddPraise = ServerURLHead + "/BookDetailsAddPraise";
	public static final String CatagoryBookList = ServerURLHead + "/CatagoryBookList";
	public static final String Register = ServerURLHead + "/Register";
	public static final String Login = ServerURLHead + "/Login";
	public static final String threeLogin = ServerURLHead + "/threeLogin";
	public static final String requestPayWeiXin = ServerURLHead + "/requestPayWeiXin";
	public static final String requestPayZfb = ServerURLHead + "/requestPayZfb";
	public static final String purchase = ServerURLHead + "/purchase";
	public static final String suitPurchase = ServerURLHead + "/suitPurchase";
	public static final String activityPurchase = ServerURLHead + "/activityPurchase";
	public static final String useEleCode = ServerURLHead + "/useEleCode";
	public static final String addFeedBack = ServerURLHead + "/addFeedBack";
	public static final String updateCustomer = ServerURLHead + "/updateCustomer";
	public static final String updateCustomerPassword = ServerURLHead + "/updateCustomerPassword";
	public static final String updateVersion = ServerURLHead + "/updateVersion";
}
