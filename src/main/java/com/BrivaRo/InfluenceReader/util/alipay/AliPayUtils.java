/*
 * Runs an Alipay purchase of a single book, a book suit or a sales activity from an Android
 * screen. A pay call shows a loading dialog and asks the server through ReadHttpClient to create a
 * trade. It then builds a quoted key=value order string from the returned ZhiFuBaoTrade, signs it
 * with SignUtils, and runs the SDK PayTask on a new thread. The SDK result comes back as a message
 * on the caller's Handler, and the caller must pass it to handlePayResult. On status 9000 that
 * method broadcasts, shows a toast and tells the server to record the purchase, choosing the call
 * from the type saved by the last pay call. bookId, price, type, bookBean and zfbTrade are
 * instance state carried between these steps, so one instance serves one payment at a time.
 */
package com.BrivaRo.InfluenceReader.util.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.BrivaRo.InfluenceReader.ReadHttpClient;
import com.BrivaRo.InfluenceReader.bean.BookBean;
import com.BrivaRo.InfluenceReader.bean.SalesActivity;
import com.BrivaRo.InfluenceReader.bean.UserBean;
import com.BrivaRo.InfluenceReader.bean.ZhiFuBaoTrade;
import com.BrivaRo.InfluenceReader.util.LogUtils;
import com.BrivaRo.InfluenceReader.util.SPUtils;
import com.BrivaRo.InfluenceReader.util.Utils;
import com.BrivaRo.InfluenceReader.view.LoadingProgressDialog;
import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AliPayUtils {

	private Handler mHandler;
	private Activity mActivity;
	
	// 用于获取网络数据
	private ReadHttpClient httpClient;

	// 订单实体
	private ZhiFuBaoTrade zfbTrade;

	/**
	 * Static, so every instance shares it; each getInstance call that finds stored user info
	 * replaces it. It keeps an earlier value when the stored string is empty, and every server
	 * call dereferences it, so user info must have been stored before pay.
	 */
	private static UserBean user;

	private BookBean bookBean;
	private String bookId;
	private double price;
	/**
	 * Purchase kind set by pay (0 single book, 1 suit, 2 activity); handlePayResult switches on it
	 * after a successful payment to pick the server call.
	 */
	private int type;

	private LoadingProgressDialog loadingDialog;

	/**
	 * Tags the SDK result message so handlePayResult can tell it apart from other messages on the
	 * same Handler.
	 */
	private static final int SDK_PAY_FLAG = 1;

	private AliPayUtils(Activity activity, Handler handler) {
		mActivity = activity;
		mHandler = handler;
		httpClient = ReadHttpClient.getInstance();
		loadingDialog = LoadingProgressDialog.create(mActivity, "加载中...");
	}

	/**
	 * 每次调用新建，不存入静态字段：加载框、支付结果的handler属于调用的界面，界面关闭后不再被持有
	 */
	public static synchronized AliPayUtils getInstance(Activity activity,
			Handler handler) {
		// The user is re-read from the "UserInfo" preference on each call, so a login that happens
		// after an earlier call is picked up.
		String userStr = SPUtils.getString(activity, "UserInfo", null);
		if (!TextUtils.isEmpty(userStr))
			user = JSON.parseObject(userStr, UserBean.class);
		return new AliPayUtils(activity, handler);
	}

	/**
	 * 调用支付宝支付
	 * 
	 * @param object
	 *            BookBean或者SalesActivity
	 */
	public void pay(Object object) {
		loadingDialog.show();
		// 通过判断object类型为解析判断类型使用哪一个参数
		if (object instanceof BookBean) {
			BookBean bookBean = (BookBean) object;
			this.bookBean = bookBean;
			// 套装ID为"0"时按单本购买，否则按套装购买
			if ("0".equals(bookBean.getSuitId())) {
				bookId = bookBean.getBOOKID();
				price = bookBean.getPRICE();
				type = 0;
			} else {
				bookId = bookBean.getSuitId();
				price = bookBean.getSuitPrice();
				type = 1;
			}
		} else if (object instanceof SalesActivity) {
			// bookBean is left as it was; the activity completion path reads bookId instead.
			SalesActivity salesActivity = (SalesActivity) object;
			bookId = salesActivity.getActId();
			price = salesActivity.getPrice();
			type = 2;
		}

		// If object is neither type, bookId, price and type keep the values of the previous call.
		// The raised price is stored in the field, so a free book priced 0.0 is requested and
		// later reported as 0.01.
		if (price < 0.01) {
			price = 0.01;
		}

		// The listener runs only when a result arrives, and the loading dialog is closed only
		// inside it.
		httpClient.requestPayZfb(user.getUSERID(), bookId, price, Utils
				.getIpAddress(mActivity), type,
				new ReadHttpClient.OnSuccessfulResultListener() {

					@Override
					public void getSuccessfulResult(String result) {
						loadingDialog.dismiss();// 获取结果时隐藏蒙板对话框
						// A reply containing "status" is taken as not being trade data and is
						// dropped without a message.
						if (!result.contains("status")) {

							//────── 以下为请求成功后对参数的处理 ──────
							try {
								JSONObject json = new JSONObject(result);
								String tradeStr = json
										.getString("ZhiFuBaoTrade");
								zfbTrade = JSON.parseObject(tradeStr,
										ZhiFuBaoTrade.class);
								// The server amount is raised the same way, so total_fee in the
								// order string is never below 0.01.
								if(zfbTrade.getAMOUNT() < 0.01){
									zfbTrade.setAMOUNT(0.01);
								}
								
								// 订单
								String orderInfo = getOrderInfo();
								
								// 对订单做RSA 签名
								String sign = sign(orderInfo);
								// Only the sign value is URL-encoded; the other values sit inside
								// quotes as given.
								try {
									// 仅需对sign 做URL编码
									sign = URLEncoder.encode(sign, "UTF-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}

								// 完整的符合支付宝参数规范的订单信息
								final String payInfo = orderInfo + "&sign=\""
										+ sign + "\"&" + getSignType();
								
								// PayTask.pay runs off the calling thread, as the existing note
								// requires. Its raw result string is posted to mHandler, so
								// handlePayResult runs on that handler's thread.
								Runnable payRunnable = new Runnable() {

									@Override
									public void run() {
										// 构造PayTask 对象
										PayTask alipay = new PayTask(mActivity);
										// 调用支付接口，获取支付结果
										String result = alipay.pay(payInfo);

										Message msg = new Message();
										msg.what = SDK_PAY_FLAG;
										msg.obj = result;
										mHandler.sendMessage(msg);
									}
								};
								
								// 必须异步调用
								Thread payThread = new Thread(payRunnable);
								payThread.start();

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}
				});

	}

	/** 单本购买前记下该书：支付成功后按它的VERID登记购买 */
	public void setBookBean(BookBean bookBean) {
		this.bookBean = bookBean;
	}

	/**
	 * 调用支付宝支付
	 * 
	 * @param bookId
	 *            书籍、套装或活动的ID
	 * @param price
	 *            价格
	 * @param type
	 *            0 = 书籍 1 = 套装 2 = 活动
	 */
	public void pay(String bookId, double price, int type) {
		loadingDialog.show();// 这个地方需要显示蒙板
		
		// 将参数设置给成员参数
		this.bookId = bookId;
		// The fields keep the raw price, and only the parameter is raised below. pay(id, 0.0, 0)
		// therefore requests a 0.01 trade, while the later purchase report sends the stored 0.0.
		this.price = price;
		this.type = type;
		
		if(price < 0.01){
			price = 0.01;
		}
		
		// This follows the same trade and signing flow as the object overload, but bookBean is not
		// set here. For types 0 and 1, setBookBean must be called first, because purchse reads its
		// VERID and suitPurchase reads its suit ID.
		httpClient.requestPayZfb(user.getUSERID(), bookId, price, Utils
				.getIpAddress(mActivity), type,
				new ReadHttpClient.OnSuccessfulResultListener() {

					@Override
					public void getSuccessfulResult(String result) {
						loadingDialog.dismiss();// 这个地方需要隐藏蒙板
						
						// 返回中不含status时才是订单数据
						if (!result.contains("status")) {
							//────── 以下为请求成功后对参数的处理 ──────
							try {
								JSONObject json = new JSONObject(result);
								String tradeStr = json
										.getString("ZhiFuBaoTrade");
								zfbTrade = JSON.parseObject(tradeStr,
										ZhiFuBaoTrade.class);
								if(zfbTrade.getAMOUNT() < 0.01){
									zfbTrade.setAMOUNT(0.01);
								}
								
								// 订单
								String orderInfo = getOrderInfo();
								
								// 对订单做RSA 签名
								String sign = sign(orderInfo);
								try {
									// 仅需对sign 做URL编码
									sign = URLEncoder.encode(sign, "UTF-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								
								// 完整的符合支付宝参数规范的订单信息
								final String payInfo = orderInfo + "&sign=\""
										+ sign + "\"&" + getSignType();
								
								Runnable payRunnable = new Runnable() {

									@Override
									public void run() {
										// 构造PayTask 对象
										PayTask alipay = new PayTask(mActivity);
										// 调用支付接口，获取支付结果
										String result = alipay.pay(payInfo);

										Message msg = new Message();
										msg.what = SDK_PAY_FLAG;
										msg.obj = result;
										mHandler.sendMessage(msg);
									}
								};
								
								// 必须异步调用
								Thread payThread = new Thread(payRunnable);
								payThread.start();

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}
				});

	}

	/**
	 * 这个方法需要在activity中的handler中去使用，因为发送消息与接收消息的handler需要是同一个handler，否则会造成消息混乱
	 * @param msg
	 */
	public void handlePayResult(Message msg) {
		switch (msg.what) {
		case SDK_PAY_FLAG: {
			PayResult payResult = new PayResult((String) msg.obj);

			/**
			 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
			 */
			String resultInfo = payResult.getResult();// 同步返回需要验签的信息

			LogUtils.e("支付结果：" + resultInfo);
			
			String resultStatus = payResult.getResultStatus();
			// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
			if (TextUtils.equals(resultStatus, "9000")) {
				// Both broadcasts go out as soon as the SDK reports 9000, before the server is
				// told about the purchase by the type switch below.
				Log.e("1", "==========购买图书====发送了广播===================");
				Intent intent = new Intent();
				intent.setAction("com.ation.myBooks.buy");
				mActivity.sendBroadcast(intent);
				Intent intent1 = new Intent();
				intent1.setAction("com.ation.myBooks.buy.activity");
				mActivity.sendBroadcast(intent1);
				Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
				
				// 根据类型通知服务端完成购买
				switch (type) {
				// type comes from the last pay call on this instance; any other value records
				// nothing on the server.
				case 0://书籍
					purchse();
					break;
				case 1://套装
					suitPurchase();
					break;
				case 2://活动
					activityPurchase();
					break;
				}
			} else {
				// 判断resultStatus 为非“9000”则代表可能支付失败
				// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
				if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(mActivity, "支付结果确认中", Toast.LENGTH_SHORT).show();

				} else {
					// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
					Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();

				}
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Records a single-book purchase using the VERID of bookBean and the stored price. The reply's
	 * result.status is mapped to a toast, and a status outside 1 to 5 leaves toast null when
	 * Utils.showToast is called.
	 */
	private void purchse() {
		httpClient.purchase(user.getUSERID(), price, bookBean.getVERID(),
				new ReadHttpClient.OnSuccessfulResultListener() {

					@Override
					public void getSuccessfulResult(String result) {
						try {
							JSONObject json = new JSONObject(result);
							int status = json.getJSONObject("result").getInt(
									"status");
							String toast = null;
							switch (status) {
							case 1:
								toast = "购买成功";
								break;
							case 2:
								toast = "没有该本图书";
								break;
							case 3:
								toast = "没有该书架";
								break;
							case 4:
								toast = "用户不存在";
								break;
							case 5:
								toast = "已经购买过该本图书";
								break;
							}
							Utils.showToast(mActivity, toast);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Reports the suit ID taken from bookBean rather than bookId; its status mapping has no case
	 * 5.
	 */
	private void suitPurchase() {
		httpClient.suitPurchase(user.getUSERID(), price, bookBean.getSuitId(),
				new ReadHttpClient.OnSuccessfulResultListener() {

					@Override
					public void getSuccessfulResult(String result) {
						try {
							JSONObject json = new JSONObject(result);
							int status = json.getJSONObject("result").getInt(
									"status");
							String toast = null;
							switch (status) {
							case 1:
								toast = "购买成功";
								break;
							case 2:
								toast = "没有该套装";
								break;
							case 3:
								toast = "没有该书架";
								break;
							case 4:
								toast = "用户不存在";
								break;
							}
							Utils.showToast(mActivity, toast);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Uses bookId, which the SalesActivity branch of pay set from getActId.
	 */
	private void activityPurchase() {
		httpClient.activityPurchase(user.getUSERID(), bookId, price,
				new ReadHttpClient.OnSuccessfulResultListener() {

					@Override
					public void getSuccessfulResult(String result) {
						try {
							JSONObject json = new JSONObject(result);
							int status = json.getJSONObject("result").getInt(
									"status");
							String toast = null;
							switch (status) {
							case 1:
								toast = "获取成功";
								break;
							case 2:
								toast = "没有该促销活动";
								break;
							case 3:
								toast = "没有该书架";
								break;
							case 4:
								toast = "用户不存在";
								break;
							}
							Utils.showToast(mActivity, toast);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 从ZhiFuBaoTrade对象获取orderinfo
	 */
	private String getOrderInfo() {

		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + zfbTrade.getPARTNERID() + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + zfbTrade.getSELLERID() + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + zfbTrade.getTRADENO() + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + zfbTrade.getPRODUCTNAME() + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + zfbTrade.getPRODUCTDESCRIPTION() + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + zfbTrade.getAMOUNT() + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + zfbTrade.getNOTIFYURL() + "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间
		// 默认30分钟，一旦超时，该笔交易就会自动被关闭。
		// 取值范围：1m～15d。
		// m-分钟，h-小时，d-天，1c-当天（无论交易何时创建，都在0点关闭）。
		// 该参数数值不接受小数点，如1.5h，可转换为90m。
		orderInfo += "&it_b_pay=\"30m\"";

		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径，可空
		orderInfo += "&return_url=\"m.alipay.com\"";

		// The result has the form partner="…"&seller_id="…"&…&return_url="m.alipay.com" with
		// values inserted unescaped. pay appends &sign="…"&sign_type="RSA" after it, so the
		// signature covers exactly this text.
		return orderInfo;
	}

	/**
	 * 使用RSA对特定字符串进行签名
	 * 
	 * @param content
	 *            需要签名的字符串
	 */
	private String sign(String content) {
		// Signs with the key carried in the server's trade reply, so zfbTrade must already be set;
		// both pay callbacks assign it just before.
		return SignUtils.sign(content, zfbTrade.getPRIVATEKEY());
	}

	/**
	 * 请求双方约定的签名机制 固定值RSA
	 */
	private String getSignType() {
		// Appended after the sign field, outside the signed order text.
		return "sign_type=\"RSA\"";
	}
}
