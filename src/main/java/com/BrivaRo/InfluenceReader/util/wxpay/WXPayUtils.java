/*
 * Starts a WeChat payment for a single book, a book suit or a sales activity. pay works out the
 * item id, price and type, and shows the loading dialog. It then asks the server through
 * ReadHttpClient for a prepay order, sending the stored user's id and the device IP. When the
 * reply has no "status" text, its WeiXinTrade JSON is parsed into weiXinTrade, genPayReq copies it
 * into the shared PayReq and sendPayReq hands that to WeChat, so genPayReq must run first.
 * sendPayReq also copies the order type into WXPayEntryActivity.type, so the result screen calls
 * the matching purchase endpoint.
 */
package com.BrivaRo.InfluenceReader.util.wxpay;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.BrivaRo.InfluenceReader.ReadHttpClient;
import com.BrivaRo.InfluenceReader.bean.BookBean;
import com.BrivaRo.InfluenceReader.bean.SalesActivity;
import com.BrivaRo.InfluenceReader.bean.UserBean;
import com.BrivaRo.InfluenceReader.bean.WeiXinTrade;
import com.BrivaRo.InfluenceReader.util.LogUtils;
import com.BrivaRo.InfluenceReader.util.SPUtils;
import com.BrivaRo.InfluenceReader.util.Utils;
import com.BrivaRo.InfluenceReader.view.LoadingProgressDialog;
import com.BrivaRo.InfluenceReader.wxapi.WXPayEntryActivity;
import com.alibaba.fastjson.JSON;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 微信支付的工具类
 */
public class WXPayUtils {
	private IWXAPI api;
	
	private ReadHttpClient httpClient;
	private UserBean user;
	private Context mContext;
	
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";

	private LoadingProgressDialog loadingDialog;
	private WeiXinTrade weiXinTrade;
	/**
	 * Reused for every order; genPayReq overwrites all seven of its fields from the latest trade.
	 */
	private PayReq req = new PayReq();
	private String bookId;
	private double price;
	/**
	 * 0 for a single book, 1 for a suit, 2 for a sales activity, as chosen in pay.
	 */
	private int type;
	
	private WXPayUtils(Context context) {
		mContext = context;
		// 创建过场动画
		loadingDialog = LoadingProgressDialog.create(context, "加载中...");
		
		// 注册到微信
		api = WXAPIFactory.createWXAPI(context, null);
		api.registerApp(APP_ID);
		
		httpClient = ReadHttpClient.getInstance();
		// 准备登录校验的参数
		String userInfo = SPUtils.getString(mContext, "UserInfo", null);
		// user is set only when a non-empty UserInfo string is stored; otherwise it stays null.
		if (!TextUtils.isEmpty(userInfo)) {
			LogUtils.i("userInfo = " + userInfo);
			user = JSON.parseObject(userInfo, UserBean.class);
		}
	}

	public synchronized static WXPayUtils getInstance(Context context) {
		// 每次按调用的界面和当前登录的用户新建，不存入静态字段：加载框属于这个界面，下单用的是此刻的用户，界面关闭后不再被持有
		return new WXPayUtils(context);
	}
	
	/**
	 * 请求支付
	 */
	public void pay(Object object) {

		//显示加载框
		loadingDialog.show();
		
		// An object of neither class leaves bookId, price and type as they were.
		if (object instanceof BookBean) {
			// 书
			BookBean bookBean = (BookBean) object;
			
			// A suit id of "0" means a single book, bought by BOOKID at PRICE; any other suit id
			// buys the suit by its own id and suit price.
			if ("0".equals(bookBean.getSuitId())) {
				bookId = bookBean.getBOOKID();
				price = bookBean.getPRICE();
				type = 0;
			}else {
				// 套装
				bookId = bookBean.getSuitId();
				price = bookBean.getSuitPrice();
				type = 1;
			}
		}else if (object instanceof SalesActivity) {
			// 活动
			SalesActivity salesActivity = (SalesActivity) object;
			bookId = salesActivity.getActId();
			price = salesActivity.getPrice();
			type = 2;
		}
		// 如果金额小于0.01 支付的金额按照0.01 来计算
		if (price < 0.01) {
			// For example, a price of 0 or 0.005 is sent as 0.01.
			price = 0.01;
		}
		Log.e("", "================================jinqian===" + price);
		// 请求微信支付
		httpClient.requestPayWeiXin(user.getUSERID(),bookId , price, Utils.getIpAddress(mContext), type, new ReadHttpClient.OnSuccessfulResultListener() {
			
			@Override
			public void getSuccessfulResult(String result) {
				
				loadingDialog.dismiss();
				
				// A reply containing the text "status" is taken as no order, so WeChat is not
				// called; the dialog is already dismissed either way.
				if (!result.contains("status")) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String weiXinTradeStr = jsonObject.getString("WeiXinTrade");
						
						weiXinTrade = JSON.parseObject(weiXinTradeStr, WeiXinTrade.class);
						
						// 调起微信支付
						genPayReq();
						sendPayReq();
						
					} catch (JSONException e) {
						// A reply without a WeiXinTrade string ends here, and no payment is
						// started.
						e.printStackTrace();
					}
				}
				
			}
		});
		
		
	}
	
	/**
	 * 请求支付
	 */
	public void pay(String bookId , double price , int type) {
		
		loadingDialog.show();
		this.bookId = bookId;
		this.price = price;
		this.type = type;
		// 如果金额小于0.01 支付的金额按照0.01 来计算
		if (price < 0.01) {
			price = 0.01;
		}
		Log.e("", "================================jinqian===" + price);
		// Same server request and reply handling as pay(Object), but with the caller's id, price
		// and type.
		httpClient.requestPayWeiXin(user.getUSERID(), bookId, price, Utils.getIpAddress(mContext), type, new ReadHttpClient.OnSuccessfulResultListener() {
			
			@Override
			public void getSuccessfulResult(String result) {
				
				loadingDialog.dismiss();
				
				if (!result.contains("status")) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String weiXinTradeStr = jsonObject.getString("WeiXinTrade");
						
						weiXinTrade = JSON.parseObject(weiXinTradeStr, WeiXinTrade.class);
						
						// 调起微信支付
						genPayReq();
						sendPayReq();
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}
		});
	}
	
	/**
	 * 生成支付所需要的请求参数
	 */
	private void genPayReq() {
		req.appId = weiXinTrade.getAPPID();
		req.partnerId = weiXinTrade.getPARTNERID();
		req.prepayId = weiXinTrade.getPREPAYID();
		req.packageValue = weiXinTrade.getPACKAGE();
		req.nonceStr = weiXinTrade.getNONCESTR();
		req.timeStamp = weiXinTrade.getTIMESTAMP();
		req.sign = weiXinTrade.getSIGN();
	}
	
	/**
	 * 调起微信支付
	 */
	private void sendPayReq(){
		WXPayEntryActivity.type = type; // 结果页按本次下单的类型登记购买
		// Registers the app id from the server's trade before sending the request built from that
		// same trade.
		api.registerApp(weiXinTrade.getAPPID());
		api.sendReq(req);
	}
}
