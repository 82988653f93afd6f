/*
 * Wraps the app's server calls. Each endpoint method builds a multipart form of string fields and
 * passes it to requestWithPost, which sends it asynchronously through xUtils HttpUtils. On
 * success, requestWithPost converts the XML response text to JSON with XmlJsonUtils and hands that
 * string to an OnSuccessfulResultListener. One shared instance is built by makeInstance from a
 * Context, which also fixes the external download directory. bookPath is filled lazily by
 * initBookPath from the stored user info. The GET, raw-callback POST, upload and download helpers
 * return true whenever queuing the request threw nothing, not when it finishes.
 */
package com.BrivaRo.InfluenceReader;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.BrivaRo.InfluenceReader.bean.UserBean;
import com.BrivaRo.InfluenceReader.util.LogUtils;
import com.BrivaRo.InfluenceReader.util.SPUtils;
import com.BrivaRo.InfluenceReader.util.XmlJsonUtils;
import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class ReadHttpClient {
	
	/**
	 * Set by the first makeInstance call and never cleared, so getInstance returns null until
	 * makeInstance has run.
	 */
	private static ReadHttpClient instance = null;
	/**
	 * Holds the Context that first reached makeInstance for the instance's whole lifetime;
	 * initBookPath uses it to read shared preferences.
	 */
	private Context mContext;
	/**
	 * Per-user book folder, basePath/book/<USERID>; stays null until initBookPath finds stored
	 * user info.
	 */
	public String bookPath;
	public String bookFreePath;
	/**
	 * Absolute path of the app-specific external Downloads folder; every path this class builds
	 * starts from it.
	 */
	private String basePath;
	
	/**
	 * Synchronized, so two first callers cannot both build an instance; later calls ignore their
	 * Context argument and return the first instance.
	 */
	public static synchronized ReadHttpClient makeInstance(Context mContext) {
		if (instance == null) {
			instance = new ReadHttpClient(mContext);
		}
		return instance;
	}

	/**
	 * Only reads the shared field and creates nothing; this is null before makeInstance.
	 */
	public static synchronized ReadHttpClient getInstance() {
		return instance;
	}
	private ReadHttpClient(Context mContext) {
		this.mContext = mContext;
		// All directories used for books hang off this folder, so it is resolved once, at
		// construction.
		basePath = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
		Log.e("", basePath);
		// Example: with basePath "/a/Download" this gives "/a/Download/free", since File.separator
		// is "/" on Android.
		bookFreePath = basePath+File.separator+"free";
	}
	
	/**
	 * Acts only while bookPath is empty, so once set it keeps that user's folder until something
	 * else clears the field. With no stored "UserInfo" string, bookPath stays unset. Example:
	 * basePath "/a/Download" and USERID 42 give "/a/Download/book/42".
	 */
	public void initBookPath(){
		if(TextUtils.isEmpty(bookPath)){
			String userInfoBean = SPUtils.getString(mContext, "UserInfo", null);
			if(!TextUtils.isEmpty(userInfoBean)) {
				// The stored preference holds UserBean as JSON; fastjson maps it back only to read
				// USERID.
				UserBean mUserBean = JSON.parseObject(userInfoBean, UserBean.class);
				bookPath = basePath+File.separator+"book"+File.separator+mUserBean.getUSERID();
			}
		}
	}
	
	
	/**
	* 搜   索
	*/
	public void search(String key,int start,int pageSize,OnSuccessfulResultListener listener){
		// Each field goes through addParams, which leaves out null or empty values, so an empty
		// key sends the form without a key part.
		MultipartEntity params = new MultipartEntity();
		addParams(params, "key", key);
		// bookShelfId is a fixed 2 for many endpoints in this class; updateVersion sends 3, and
		// several others send none.
		addParams(params, "bookShelfId", String.valueOf(2));
		addParams(params, "start", String.valueOf(start));
		addParams(params, "pageSize",  String.valueOf(pageSize));
		// The listener is called only on a successful HTTP response, and it receives text already
		// converted from XML to JSON.
		requestWithPost(UrlInterface.Search, params, listener);
	}
	
	
	/** 
	 * 功能描述  获取所有免费书籍列表
	 */
	public void getFreeBooks(int cataId,int start,int pageSize,OnSuccessfulResultListener listener){
		MultipartEntity params = new MultipartEntity();
		addParams(params, "cataId", String.valueOf(cataId));
		addParams(params, "bookShelfId", String.valueOf(2));
		addParams(params, "start", String.valueOf(start));
		addParams(params, "pageSize",  String.valueOf(pageSize));
		// Same paging pair as search: start is the offset and pageSize the number of items asked
		// for.
		requestWithPost(UrlInterface.getFreeBooks, params, listener);
	}
	
	/** 
	 * 功能描述  分享书籍
	 */
	public void share(String bookId,OnSuccessfulResultListener listener){
		MultipartEntity params = new MultipartEntity();
		addParams(params, "bookId", bookId);
		// A null or empty bookId leaves the form with no parts at all.
		requestWithPost(UrlInterface.share, params, listener);
	}
	
    /** 
	 * 功能描述  获取已购的所有书籍列表
	 */
	public void getBuyBooks(String userId,int start,int pageSize,OnSuccessfulResultListener listener){
		MultipartEntity params = new MultipartEntity();
		addParams(params, "userId", userId);
		addParams(params, "bookShelfId", String.valueOf(2));
		addParams(params, "start", String.valueOf(start));
		addParams(params, "pageSize",  String.valueOf(pageSize));
		// Prints the fields as a query string to standard output only; the request still goes out
		// as a multipart POST body.
		System.out.println("?userId="+userId+"&bookShelfId="+String.valueOf(2)
				+"&start="+String.valueOf(start)+"&pageSize="+String.valueOf(pageSize));
		requestWithPost(UrlInterface.getBuyBooks, params, listener);
	}
	
	
	/** 
	 * 功能描述 获取出版资讯
	 */
	public void getBookNews(int start,int pageSize,OnSuccessfulResultListener listener){
		MultipartEntity params = new MultipartEntity();
		addParams(params, "bookShelfId", String.valueOf(2));
		addParams(params, "start", String.valueOf(start));
		addParams(params, "pageSize",  String.valueOf(pageSize));
		// Same paging fields as the other list calls, with no user or category field.
		requestWithPost(UrlInterface.getBookNews, params, listener);
	}
	
	
	/** 
	 * 功能描述  出版资讯消息
	 */
	public void getBookNewsDetails(int newId,OnSuccessfulResultListener listener){
		MultipartEntity params = new MultipartEntity();
		// newId is an int, so String.valueOf never yields an empty value and the field is always
		// sent.
		addParams(params, "newId", String.valueOf(newId));
		addParams(params, "bookShelfId", String.valueOf(2));
		requestWithPost(UrlInterface.getBookNewsDetails, params, listener);
	}
	
	
	/** 
	 * 功能描述  影响阅读专栏
	 */
	public void getMoreRead(int start,int pageSize,OnSuccessfulResultListener listener){
		MultipartEntity params = new MultipartEntity();
		// columnId is a fixed 46; collect sends these same four fields to a different URL.
		addParams(params, "columnId", String.valueOf(46));
		addParams(params, "bookShelfId", String.valueOf(2));
		addParams(params, "start", String.valueOf(start));
		addParams(params, "pageSize",  String.valueOf(pageSize));
		requestWithPost(UrlInterface.getMoreRead, params, listener);
	}
	
	
	/** 
	 * 功能描述  获取用户收藏的书籍列表
	 */
	public void selectCollectBooks(String userId,int start,int pageSize,OnSuccessfulResultListener listener){
		MultipartEntity params = new MultipartEntity();
		addParams(params, "userId", userId);
		addParams(params, "bookShelfId", String.valueOf(2));
		addParams(params, "start", String.valueOf(start));
		addParams(params, "pageSize",  String.valueOf(pageSize));
		// The userId string is sent as given; an empty one drops the field rather than failing
		// locally.
		requestWithPost(UrlInterface.selectCollectBooks, params, listener);
	}
	
	/**
	 * 活动获取活动列表
	 */
	public void getActivityList(int start,int pageSize,OnSuccessfulResultListener listener){
		MultipartEntity params = new MultipartEntity();
		addParams(params, "bookShelfId", String.valueOf(2));
		// This endpoint pages with startIndex/maxResults, so the caller's start and pageSize are
		// sent under those names.
		addParams(params, "startIndex", String.valueOf(start));
		addParams(params, "maxResults",  String.valueOf(pageSize));
		requestWithPost(UrlInterface.getActivityList, params, listener);
	}
	
	/**
	 * 活动个数和书籍列表
	 */
	public void getBooksByActId(String actId,int start,int pageSize,OnSuccessfulResultListener listener){
		MultipartEntity params = new MultipartEntity();
		addParams(params, "actId", actId);
		addParams(params, "bookShelfId", String.valueOf(2));
		addParams(params, "start", String.valueOf(start));
		addParams(params, "pageSize",  String.valueOf(pageSize));
		// actId comes first so the server can pick the activity; start/pageSize page through its
		// books.
		requestWithPost(UrlInterface.getBooksByActId, params, listener);
	}
	
	/**
	 * 判断活动的书籍是否购买
	 */
	public void getBooksIsBuyActId(String userid,String actId,OnSuccessfulResultListener listener){
		MultipartEntity params = new MultipartEntity();
		addParams(params, "userId", userid);
		addParams(params, "bookShelfId", String.valueOf(2));
		addParams(params, "actId", actId);
		// Posts to the activity purchase-check URL; both id strings are sent only when non-empty.
		requestWithPost(UrlInterface.getActivityIsBuy, params, listener);
	}
	
	/**
	 * 套装书籍列表
	 */
	public void getBooksIsBuySuitId(String suitId,int start,int pageSize,OnSuccessfulResultListener listener){
		// Lists the books of a suit, with paging, from getSuitBooks; checking whether a suit is
		// owned is done by getIsBuySuitBooks.
		MultipartEntity params = new MultipartEntity();
		addParams(params, "suitId", suitId);
		addParams(params, "bookShelfId", String.valueOf(2));
		addParams(params, "start", String.valueOf(start));
		addParams(params, "pageSize",  String.valueOf(pageSize));
		requestWithPost(UrlInterface.getSuitBooks, params, listener);
	}
	
	/**
	 * 绑定兑换码
	 */
	public void addCode(String userId, String code, OnSuccessfulResultListener listener){
		MultipartEntity params = new MultipartEntity();
		addParams(params, "userId", userId);
		addParams(params, "code", code);
		// Both the user and the code string are needed; an empty code is left out of the form, not
		// rejected here.
		requestWithPost(UrlInterface.addCode, params, listener);
	}
	
	
	
	/**
	 * 功能描述 获取已绑定的兑换码信息
	 */
	public void getCode(String userId,OnSuccessfulResultListener listener) {
		MultipartEntity params = new MultipartEntity();
		addParams(params, "userId", userId);
	
		// This overload's listener receives the XML response already converted to JSON and hears
		// nothing on failure.
		requestWithPost(UrlInterface.getCode, params, listener);

	}
	
	/**
	 * 功能描述 获取已绑定的兑换码信息，由调用方处理原始响应
	 */
	public void getCode(String userId,RequestCallBack<String> listener) {
		// Builds the same form as the other getCode but goes through the RequestCallBack overload
		// of requestWithPost. The caller therefore gets the raw, unconverted response text and its
		// own onFailure.
		MultipartEntity params = new MultipartEntity();
		addParams(params, "userId", userId);
	
		requestWithPost(UrlInterface.getCode, params, listener);

	}
	
	/**
	 *添加收藏书
     */
	public void getCollectBooks(String userId,String bookId,OnSuccessfulResultListener listener)	{
		MultipartEntity params = new MultipartEntity();
		addParams(params, "userId", userId);
		addParams(params, "bookId", bookId);
		addParams(params, "bookShelfId", String.valueOf(2));
		// Despite the getter-like name, this posts to collectBooks to add the book to the user's
		// collection.
		requestWithPost(UrlInterface.collectBooks, params, listener);
	}
	
	
	/**
	 * 功能描述 判断书籍是否收藏
	 * @param userId
	 * @param bookId
	 * @param listener
	 */
	public void getIsCollectBooks(String userId,String bookId,OnSuccessfulResultListener listener){
		MultipartEntity params = new MultipartEntity();
		addParams(params, "userId", userId);
		addParams(params, "bookId", bookId);
		addParams(params, "bookShelfId", String.valueOf(2));
		// Asks whether the book is in the user's collection; the answer comes back as JSON text in
		// the listener.
		requestWithPost(UrlInterface.isCollectBooks, params, listener);
	}
	
	
	/**
	 * 功能描述 判断书籍是否购买
	 * @param userId
	 * @param bookId
	 * @param listener
	 */
	public void getIsBuyBooks(String userId,String bookId,OnSuccessfulResultListener listener){
	    MultipartEntity params = new MultipartEntity();
		addParams(params, "userId", userId);
		addParams(params, "bookShelfId", String.valueOf(2));
		addParams(params, "bookId", bookId);
		// Same three fields as the collection check, but posted to isBuyBooks.
		requestWithPost(UrlInterface.isBuyBooks, params, listener);
	}
	
	
	/**
	 * 功能描述 判断套装是否购买
	 * @param userId
	 * @param suitId
	 * @param listener
	 */
	public void getIsBuySuitBooks(String userId,String suitId,OnSuccessfulResultListener listener){
	    MultipartEntity params = new MultipartEntity();
		addParams(params, "userId", userId);
		addParams(params, "bookShelfId", String.valueOf(2));
		addParams(params, "suitId", suitId);
		// Uses suitId where getIsBuyBooks uses bookId.
		requestWithPost(UrlInterface.isBuySuitBooks, params, listener);
	}
	
	
	/**
	 *功能描述  删除收藏书
	 */
	public void getDeleteCollectBook(String userId,String bookId,OnSuccessfulResultListener listener){
		MultipartEntity params = new MultipartEntity();
		addParams(params, "userId", userId);
		addParams(params, "bookId", bookId);
		addParams(params, "bookShelfId", String.valueOf(2));
		// Same fields as getCollectBooks, posted to deleteCollectBook to remove the entry.
		requestWithPost(UrlInterface.deleteCollectBook, params, listener);
	}
	
	
	/**
     * 功能描述 获取影响阅读分类列表
     * 是否获取所有的子类，false只获取第一层的数据，true获取所有的数据
     * @param listener
     */
	public void catagoryList(boolean isTwoLevel,OnSuccessfulResultListener listener){
		MultipartEntity params = new MultipartEntity();
		addParams(params, "bookShelfId", String.valueOf(2));
		// String.valueOf(boolean) yields "true" or "false", neither of which is empty, so twoLevel
		// is always sent.
		addParams(params, "twoLevel", String.valueOf(isTwoLevel));
		requestWithPost(UrlInterface.CatagoryList, params, listener);
	}

	/**
	 * 获取首页广告数据
	 * 
	 * @param listener
	 */
	public void homeAd(OnSuccessfulResultListener listener) {
		// No form is built and null becomes the request body entity, so the POST carries no
		// fields; the next four methods do the same.
		requestWithPost(UrlInterface.HomeAd, null, listener);
	}

	/**
	 * 获取菜单目录数据
	 * 
	 * @param listener
	 */
	public void menuCatagory(OnSuccessfulResultListener listener) {
		requestWithPost(UrlInterface.MenuCatagory, null, listener);
	}

	/**
	 * 获取分类页头部分数据
	 * 
	 * @param listener
	 */
	public void catagoryHeader(OnSuccessfulResultListener listener) {
		requestWithPost(UrlInterface.CatagoryHeader, null, listener);
	}

	/**
	 * 获取首页栏目数据
	 * 
	 * @param listener
	 */
	public void homeCatagory(OnSuccessfulResultListener listener) {
		requestWithPost(UrlInterface.CatagoryHome, null, listener);
	}
	
	/**
	 * 商城
	 * @param listener
	 */
	public void onlineShopping(OnSuccessfulResultListener listener) {
		// Same bodiless POST as homeAd, to the OnlineShopping URL.
		requestWithPost(UrlInterface.OnlineShopping, null, listener);
	}

	/**
	 * 获取经典回顾
	 * 
	 * @param start
	 * @param pageSize
	 * @param listener
	 */
	public void collect(int start, int pageSize, OnSuccessfulResultListener listener) {
		MultipartEntity params = new MultipartEntity();
		// Same column and fields as getMoreRead, sent to the Collect URL.
		addParams(params, "columnId", String.valueOf(46));
		addParams(params, "bookShelfId", String.valueOf(2));
		addParams(params, "start", String.valueOf(start));
		addParams(params, "pageSize", String.valueOf(pageSize));
		requestWithPost(UrlInterface.Collect, params, listener);
	}

	
	/**
     * 获取最近阅读
     * @param listener
     */
	public void recentlyRead(OnSuccessfulResultListener listener) {
		MultipartEntity params = new MultipartEntity();
		addParams(params, "bookShelfId", String.valueOf(2));
		// Sends only bookShelfId, with no user or paging field.
		requestWithPost(UrlInterface.RecentlyRead, params, listener);
	}
	
	/**
	 * 功能描述 最新影响阅读
	 * 
	 * @param listener
	 */
	public void newestBooks(int start, int pageSize, OnSuccessfulResultListener listener) {
		MultipartEntity params = new MultipartEntity();
		// Same shape as hotSelling; only columnId (251 here, 47 there) and the URL differ.
		addParams(params, "columnId", String.valueOf(251));
		addParams(params, "bookShelfId", String.valueOf(2));
		addParams(params, "start", String.valueOf(start));
		addParams(params, "pageSize", String.valueOf(pageSize));
		requestWithPost(UrlInterface.NewestBooks, params, listener);
	}
	
	/**
	 * 功能描述 当前热销
	 * 
	 * @param listener
	 */
	public void hotSelling(int start, int pageSize, OnSuccessfulResultListener listener) {
		MultipartEntity params = new MultipartEntity();
		addParams(params, "columnId", String.valueOf(47));
		addParams(params, "bookShelfId", String.valueOf(2));
		addParams(params, "start", String.valueOf(start));
		addParams(params, "pageSize", String.valueOf(pageSize));
		// Paging uses the start/pageSize names, unlike the startIndex/maxResults endpoints.
		requestWithPost(UrlInterface.HotSelling, params, listener);
	}
	
	/**
	 * 根据用户Id获取所有的消息
	 * @param userId
	 * @param listener
	 */
	public void getMessage(String userId,OnSuccessfulResultListener listener){
		MultipartEntity params = new MultipartEntity();
		addParams(params, "userId", userId);
		addParams(params, "bookShelfId", String.valueOf(2));
		// Logs the URL and fields through android.util.Log at error level before the request is
		// sent.
		Log.e("", UrlInterface.getMessage+"userId="+userId+",bookShelfId"+String.valueOf(2));
		requestWithPost(UrlInterface.getMessage, params, listener);
	}
	
	/**
	 * messageId is an int, so it is always sent; userId is left out when empty.
	 */
	public void readMessage(String userid, int messageId,OnSuccessfulResultListener listener){
		MultipartEntity params = new MultipartEntity();
		addParams(params, "userId", userid);
		addParams(params, "messageId", String.valueOf(messageId));
		addParams(params, "bookShelfId", String.valueOf(2));
		requestWithPost(UrlInterface.readMessage, params, listener);
	}
	
	/**
	 * 删除消息
	 * @param userid
	 * @param messageId
	 */
	public void deleteMessage(String userid, int messageId,OnSuccessfulResultListener listener){
		MultipartEntity params = new MultipartEntity();
		addParams(params, "userId", userid);
		addParams(params, "messageId", String.valueOf(messageId));
		addParams(params, "bookShelfId", String.valueOf(2));
		// Same fields as readMessage, posted to deleteMessage.
		requestWithPost(UrlInterface.deleteMessage, params, listener);
	}
	
	/**
	 * 最新点评列表
	 * @param startIndex
	 * @param maxResults
	 */
	public void hotReviews(int startIndex, int maxResults,OnSuccessfulResultListener listener){
		MultipartEntity params = new MultipartEntity();
		addParams(params, "bookShelfId", String.valueOf(2));
		addParams(params, "startIndex", String.valueOf(startIndex));
		addParams(params, "maxResults", String.valueOf(maxResults));
		// orderby is the literal "score" for every review list in this class.
		addParams(params, "orderby", "score");
		requestWithPost(UrlInterface.HotReviews, params, listener);
	}
	
	/**
	 * 书籍点评列表
	 */
	public void bookReviews(int bookId, int recommend, int startIndex, int maxResults,OnSuccessfulResultListener listener)
	{
		// Unlike the String overload of bookReviews, this one sends no bookShelfId and posts to
		// BookReviews rather than BookInfo.
		MultipartEntity params = new MultipartEntity();
		addParams(params, "bookId", String.valueOf(bookId));
		addParams(params, "recommend", String.valueOf(recommend));
		addParams(params, "startIndex", String.valueOf(startIndex));
		addParams(params, "maxResults", String.valueOf(maxResults));
		addParams(params, "orderby", "score");
		requestWithPost(UrlInterface.BookReviews, params, listener);
	}
	
	
	public void addReview(String bookId,String userId, String title,
			String summary, int rat,OnSuccessfulResultListener listener) {
		MultipartEntity params = new MultipartEntity();
		// The book id goes under the key "id", not "bookId", for this endpoint.
		addParams(params, "id", bookId);
		addParams(params, "bookShelfId", String.valueOf(2));
		// String.valueOf on a String variable resolves to valueOf(Object), so a null userId
		// becomes the text "null"; that is not empty, so it is sent.
		addParams(params, "userId", String.valueOf(userId));
		addParams(params, "title", title);
		addParams(params, "summary", summary);
		// rat goes out under the key "rating" as its decimal text, e.g. 4 becomes "4".
		addParams(params, "rating", String.valueOf(rat));
		requestWithPost(UrlInterface.addReview, params, listener);
	}
	
	/**
	 * Builds the same form as bookReviews(int, int, int, int, listener) and posts it to the same
	 * BookReviews URL.
	 */
	public void bookDetaisReviews(int bookId, int recommend, int startIndex, int maxResults,OnSuccessfulResultListener listener){
		MultipartEntity params = new MultipartEntity();
		addParams(params, "bookId", String.valueOf(bookId));
		addParams(params, "recommend", String.valueOf(recommend));
		addParams(params, "startIndex", String.valueOf(startIndex));
		addParams(params, "maxResults", String.valueOf(maxResults));
		addParams(params, "orderby", "score");
		requestWithPost(UrlInterface.BookReviews, params, listener);
	}
	
	/**
	 * 获取书籍信息
	 * 
	 * @param bookId
	 */

	public void bookReviews(String bookId,OnSuccessfulResultListener listener) {
		MultipartEntity params = new MultipartEntity();
		addParams(params, "bookId", bookId);
		addParams(params, "bookShelfId", String.valueOf(2));
	
		// This overload asks BookInfo for the book's details, not for its reviews.
		requestWithPost(UrlInterface.BookInfo, params, listener);
	}

	
	/**
	 * 
	 * @param bookId
	 * @param startIndex
	 *            开始索引
	 * @param maxResults
	 *            每页数据条数
	 * @param listener
	 */
	public void bookDetaiComment(String bookId, int startIndex, int maxResults ,OnSuccessfulResultListener listener) {
		MultipartEntity params = new MultipartEntity();
		addParams(params, "bookId", bookId);
		addParams(params, "bookShelfId", String.valueOf(2));
		addParams(params, "startIndex", String.valueOf(startIndex));
		addParams(params, "maxResults", String.valueOf(maxResults));
		addParams(params, "orderby", "score");

		// Same paging and orderby fields as the other review lists, plus bookShelfId, sent to
		// BookDetailComment.
		requestWithPost(UrlInterface.BookDetailComment, params, listener);

	}
	
	/**
	 *评论点赞
	 */
	public void bookPraise(String Id, String userId,OnSuccessfulResultListener listener) {
		MultipartEntity params = new MultipartEntity();
		// The Id argument is sent as reviewId and identifies the review being praised.
		addParams(params, "reviewId", Id);
		addParams(params, "userId", userId);
		// Prints the fields to standard output only; they are still sent as multipart parts.
		System.out.println("?reviewId="+Id+"&userId="+userId);
		requestWithPost(UrlInterface.BookDetailsAddPraise, params, listener);

	}
	
	/**
	 * 分类加载书籍列表
	 * @param listener
	 */
	public void catagoryBookList(int cataId, int start, int pageSize, OnSuccessfulResultListener listener){
		MultipartEntity params = new MultipartEntity();
		addParams(params, "cataId", String.valueOf(cataId));
		addParams(params, "bookShelfId", String.valueOf(2));
		addParams(params, "start", String.valueOf(start));
		addParams(params, "pageSize", String.valueOf(pageSize));
		// cataId selects the category; start/pageSize page through its books.
		requestWithPost(UrlInterface.CatagoryBookList, params, listener);
	}
	
	/**
	 * 功能描述 注册
	 * 
	 * @param userName
	 *            用户名
	 * @param nickName
	 *            昵称
	 * @param password
	 *            密码
	 * @param location
	 *            位置
	 * @listener 请求回调接口
	 */
	public void register(String userName, String nickName, String password,
			String location,OnSuccessfulResultListener listener) {
		MultipartEntity params = new MultipartEntity();
		addParams(params, "userName", userName);
		addParams(params, "nickName", nickName);
		addParams(params, "password", password);
		addParams(params, "location", location);
		// equipment is the fixed string "3" here and in login, while threeLogin sends 2.
		addParams(params, "equipment", "3");
		requestWithPost(UrlInterface.Register, params, listener);

	}

	/**
	 * 功能描述 登录
	 * 
	 * @param userName
	 *            用户名
	 * @param password
	 *            密码
	 * @listener 请求回调接口
	 */

	public void login(String userName, String password, String location, OnSuccessfulResultListener listener) {
		MultipartEntity params = new MultipartEntity();
		addParams(params, "userName", userName);
		addParams(params, "password", password);
		addParams(params, "equipment", "3");
		addParams(params, "location", location);
		
		// location is added after equipment; part order in the form follows the addParams calls.
		requestWithPost(UrlInterface.Login, params, listener);
	}

	/**
	 * 功能描述  微信 QQ登录
	 * 
	 * @param equipmentId
	 *            设备标识
	 * @param location
	 *            登陆位置
	 * @param loginType
	 *            登录类型
	 * @param openId
	 *            openId
	 * @param nickName
	 *            昵称
	 * @listener 请求回调接口
	 */
	public void threeLogin(String equipmentId, String location, int loginType, String openId, String nickName, OnSuccessfulResultListener listener) {
		MultipartEntity params = new MultipartEntity();
		addParams(params, "equipmentId", equipmentId);
		// Sends equipment as 2, while register and login send "3"; equipmentId is the separate
		// device identifier.
		addParams(params, "equipment", String.valueOf(2));
		addParams(params, "location", location);
		addParams(params, "loginType", String.valueOf(loginType));
		addParams(params, "openId", openId);
		addParams(params, "nickName", nickName);
		requestWithPost(UrlInterface.threeLogin, params, listener);
	}
	
	
	/**
	 *功能描述 微信异步支付（客户端请求接口生成微信支付订单）
	 */
	public void requestPayWeiXin(String userid, String bookId, double price, String creatIP, int payType, OnSuccessfulResultListener listener)
	{
		MultipartEntity params = new MultipartEntity();
		addParams(params, "userId", userid);
		addParams(params, "bookId", bookId);
		addParams(params, "bookShelfId", String.valueOf(2));
		// String.valueOf(double) writes Java's decimal text: 9.9 becomes "9.9" and 10 becomes
		// "10.0", so the server receives that form of the price.
		addParams(params, "price", String.valueOf(price));
		addParams(params, "creatIp", creatIP);
		addParams(params, "type", String.valueOf(payType));
			
			
		// Goes to the requestPayWeiXin order URL; the method below sends the same fields to
		// requestPayZfb.
		requestWithPost(UrlInterface.requestPayWeiXin, params, listener);
	}
	
	/**
	 *功能描述 支付宝异步支付（客户端请求接口生成支付宝支付订单）
	 */
	public void requestPayZfb(String userid, String bookId, double price, String creatIp, int payType, OnSuccessfulResultListener listener)
	{
		MultipartEntity params = new MultipartEntity();
		addParams(params, "userId", userid);
		addParams(params, "bookId", bookId);
		addParams(params, "bookShelfId", String.valueOf(2));
		addParams(params, "price", String.valueOf(price));
		addParams(params, "creatIp", creatIp);
		addParams(params, "type", String.valueOf(payType));
		// Prints the fields to standard output only; the request itself is multipart.
		System.out.println("?userId="+userid+"&bookId+="+bookId+"&bookShelfId="+String.valueOf(2)+"&price="+price+"&creatIp="+creatIp+"&type="+payType);
		requestWithPost(UrlInterface.requestPayZfb, params, listener);
	}
	/**
	 *功能描述  苹果支付成功之后请求接口
	 */

	public void purchase(String userid, double price, String verid, OnSuccessfulResultListener listener)
	{
		MultipartEntity params = new MultipartEntity();
		addParams(params, "userId", userid);
		addParams(params, "bookShelfId", String.valueOf(2));
		addParams(params, "price", String.valueOf(price));
		addParams(params, "verId", verid);
		// verId is sent as given together with the price text, in the same form as the order
		// requests.
		requestWithPost(UrlInterface.purchase, params, listener);
	}
	
	/**
	 * 购买套装书籍
	 */
	public void suitPurchase(String userid, double price, String suitId, OnSuccessfulResultListener listener)
	{
		MultipartEntity params = new MultipartEntity();
		addParams(params, "userId", userid);
		addParams(params, "bookShelfId", String.valueOf(2));
		addParams(params, "price", String.valueOf(price));
		addParams(params, "suitId", suitId);
		
		// Same shape as purchase, with suitId in place of verId, posted to suitPurchase.
		requestWithPost(UrlInterface.suitPurchase, params, listener);
	}
	
	/**
	 *功能描述  购买活动书籍
	 */

	public void activityPurchase(String userid, String actId, double price, OnSuccessfulResultListener listener)
	{
		MultipartEntity params = new MultipartEntity();
		addParams(params, "userId", userid);
		addParams(params, "bookShelfId", String.valueOf(2));
		addParams(params, "actId", actId);
		addParams(params, "price", String.valueOf(price));
		// Sends actId and price for the activity purchase.
		requestWithPost(UrlInterface.activityPurchase, params, listener);
		
	}
	
	/**
	 *功能描述  使用兑换码
	 */

	public void useEleCode(String userid, String code, double price, OnSuccessfulResultListener listener)
	{
		MultipartEntity params = new MultipartEntity();
		addParams(params, "userId", userid);
		addParams(params, "code", code);
		addParams(params, "price", String.valueOf(price));
		// price is formatted as in the order requests, so 5 is sent as "5.0".
		requestWithPost(UrlInterface.useEleCode, params, listener);
		
	}
	
	
	/**
	 * 意见反馈
	 * @param userid
	 * @param content
	 * @param type
	 * @param listener
	 */
	public void useAddFeedBack(String userid, String content, String type, OnSuccessfulResultListener listener){
		MultipartEntity params = new MultipartEntity();
		addParams(params, "userId", userid);
		addParams(params, "content", content);
		addParams(params, "type", type);
		// All three fields are strings, so an empty content or type is left out rather than sent
		// blank.
		requestWithPost(UrlInterface.addFeedBack, params, listener);
	}
	
	/**
	 * 更新客户昵称
	 * @param id 账号
     * @param nickName 修改昵称
     * @param oldPassword 旧密码
	 */
	public void updateCustomerNickname(String id, String nickName, String oldPassword,OnSuccessfulResultListener listener) {
		MultipartEntity params = new MultipartEntity();
		addParams(params, "id", id);
		addParams(params, "nickName", nickName);
		addParams(params, "oldPassword", oldPassword);
		// Shares the updateCustomer URL with updateCustomerPassword; which fields are present is
		// the only difference between the two calls.
		requestWithPost(UrlInterface.updateCustomer, params, listener);
	}
	/**
	 * 更新客户密码
	 * @param id 账号
     * @param password 修改密码
     * @param repeatPassword 重复修改密码
     * @param oldPassword 旧密码
	 */
	public void updateCustomerPassword(String id, String password, String repeatPassword,String oldPassword,OnSuccessfulResultListener listener) {
		MultipartEntity params = new MultipartEntity();
		addParams(params, "id", id);
		addParams(params, "password", password);
		addParams(params, "repeatPassword", repeatPassword);
		addParams(params, "oldPassword", oldPassword);
		// Sends password and repeatPassword as given; this method does not compare them.
		requestWithPost(UrlInterface.updateCustomer, params, listener);
	}
	
	/**
	 * 忘记密码，通过用户名找回密码
	 * @param emailAddress 用户名
	 */
	public void forgetCustomerPassword(String emailAddress,OnSuccessfulResultListener listener) {
		MultipartEntity params = new MultipartEntity();
		// The emailAddress argument is sent under the key userName.
		addParams(params, "userName", emailAddress);
		requestWithPost(UrlInterface.updateCustomerPassword, params, listener);
	}

	/**
	 * 功能描述 检查最新版本
	 * @param listener
	 * 
	 */
	public void updateVersion(OnSuccessfulResultListener listener) {
		MultipartEntity params = new MultipartEntity();
		// Uses bookShelfId 3, while the other endpoints here that send it use 2.
		addParams(params, "bookShelfId", String.valueOf(3));
		requestWithPost(UrlInterface.updateVersion, params, listener);
	}
	
	/**
	 * Sends a GET with only the Accept-Type header and a null body entity; the callBack receives
	 * the raw response text and failures. Returns true when send threw nothing.
	 */
	public boolean requestWithGet(String url, RequestCallBack<String> callBack) {
		boolean result = false;

		RequestParams params = new RequestParams();
		setHeader(params);
		params.setBodyEntity(null);
		try {

			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.GET, url, params, callBack);

			result = true;
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * Shared path for most endpoints. It adds the header, sets the multipart body, which may be
	 * null, and sends asynchronously, so the method returns before any callback runs.
	 */
	public boolean requestWithPost(String url, MultipartEntity params,final OnSuccessfulResultListener listener) {
		boolean result = false;

		RequestParams requestParams = new RequestParams();
		setHeader(requestParams);
		requestParams.setBodyEntity(params);
		Log.e("", url);
		try {

			HttpUtils httpUtils = new HttpUtils();
			// Makes HttpUtils decode the response bytes as UTF-8 before they reach the callback.
			httpUtils.configResponseTextCharset("UTF-8");
			
			httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// The server's XML reply is turned into a JSON string here, so every
							// OnSuccessfulResultListener sees JSON text.
							String result = XmlJsonUtils.xml2JSON(responseInfo.result);
							LogUtils.i("请求结果：" + result);
							listener.getSuccessfulResult(result);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// Only a log line is written; OnSuccessfulResultListener has no
							// failure method, so its caller is not notified.
							LogUtils.i("请求失败：");
						}
					});

			result = true;
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * Same sending steps as the listener overload, but with no URL log and no XML conversion; the
	 * caller's callback gets raw text and failures.
	 */
	public boolean requestWithPost(String url, MultipartEntity params,RequestCallBack<String> listener) {
		boolean result = false;

		RequestParams requestParams = new RequestParams();
		setHeader(requestParams);
		requestParams.setBodyEntity(params);
		try {

			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configResponseTextCharset("UTF-8");
			
			httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams, listener);

			result = true;
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}

		return result;
	}
	

	/**
	 * The RequestParams are used exactly as the caller built them, so setHeader's Accept-Type is
	 * not added; the 60000 passed to HttpUtils is its timeout in milliseconds.
	 */
	public boolean uploadFile(String url, RequestParams params,RequestCallBack<String> callBack) {
		boolean result = false;
		try {
			HttpUtils httpUtils = new HttpUtils(60000);
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params, callBack);
			result = true;
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}

		return result;
	}

	/** 
	 * 功能描述  文件下载
	 * 参数fileUrl要下载的文件的url
	 * 参数targetFile要保存的本地文件
	 * 参数listener 下载回调方法
	 */
	public boolean downlaodFile(String fileUrl, String targetFile, RequestCallBack<File> listener){
		boolean result = false;
		try {
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.download(fileUrl, targetFile, true, false, listener);
			
			result = true;
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}

		return result;
		
	}
	
	private void setHeader(RequestParams params){
		// Applied by requestWithGet and both requestWithPost overloads.
		params.setHeader("Accept-Type", "application/json");
	}
	
    /**
     * Called with the converted JSON text once per successful request made through the listener
     * form of requestWithPost.
     */
    public interface OnSuccessfulResultListener{
    	void getSuccessfulResult(String result);
    }
    
	// Empty values are skipped; the returned entity is null in that case.
	public MultipartEntity addParams(MultipartEntity multipartEntity, String key, String values){
		try {
			if(TextUtils.isEmpty(values)){
				multipartEntity = null;
			}else{
				multipartEntity.addPart(key , new StringBody(values));
			}
		} catch (UnsupportedEncodingException e) {
			multipartEntity = null;
			e.printStackTrace();
		}
		return multipartEntity;
	}
	
}
