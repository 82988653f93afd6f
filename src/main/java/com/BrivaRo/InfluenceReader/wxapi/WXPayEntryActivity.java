/*
 * Shows the result of a WeChat payment and records the purchase with the server. onCreate inflates
 * the result layout, creates the API, reads the item being bought from the application object (a
 * BookBean or SalesActivity) and the user from preferences. It then passes the launch intent to
 * api.handleIntent, which reports back through onResp; onNewIntent repeats this for a running
 * instance. onResp turns errCode into a message and, on success, sends two broadcasts. It then
 * calls the purchase endpoint chosen by the static type, which WXPayUtils sets before sending and
 * which is forced to 2 for an activity. Each purchase callback turns the server's result.status
 * into a toast.
 */
package com.BrivaRo.InfluenceReader.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.BrivaRo.InfluenceReader.R;
import com.BrivaRo.InfluenceReader.ReadApplication;
import com.BrivaRo.InfluenceReader.ReadHttpClient;
import com.BrivaRo.InfluenceReader.bean.BookBean;
import com.BrivaRo.InfluenceReader.bean.SalesActivity;
import com.BrivaRo.InfluenceReader.bean.UserBean;
import com.BrivaRo.InfluenceReader.util.SPUtils;
import com.BrivaRo.InfluenceReader.util.Utils;
import com.alibaba.fastjson.JSON;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 微信支付结果
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI api;
	/**显示支付结果*/
	private TextView tvMessage;
	/**确定支付结果*/
	private TextView tvConfirm;
	
	private BookBean bookBean;
	private SalesActivity salesActivity;
	/**
	 * Shared with WXPayUtils, which sets it before launching WeChat: 0 book, 1 suit, 2 activity.
	 * It is static so it can still be read when WeChat starts this activity.
	 */
	public static int type = 0;
	private UserBean user;
	/**网络请求*/
	private ReadHttpClient httpClient;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Must come before setContentView, which follows super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// 显示界面
		setContentView(R.layout.pay_result);
		
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		// 网络通信
		httpClient = ReadHttpClient.getInstance();
		// 支付结果
		tvMessage = (TextView) findViewById(R.id.pay_result_message);
		// 支付确定
		tvConfirm = (TextView) findViewById(R.id.pay_result_confirm);
		
		// 获取传递过来的对象
		Object object = ((ReadApplication)getApplication()).getObject();
		
		if (object instanceof BookBean) {
			// 购买图书或套装，type 由 WXPayUtils 下单时给出
			bookBean = (BookBean) object;
		}else if (object instanceof SalesActivity) {
			// 购买的活动
			salesActivity = (SalesActivity) object;
			// An activity purchase always uses type 2, whatever value was stored before.
			type = 2;
		}
		
		// user stays null when no UserInfo is saved.
		String userInfo = SPUtils.getString(this, "UserInfo", null);
		if (!TextUtils.isEmpty(userInfo)) {
			user = JSON.parseObject(userInfo, UserBean.class);
		}
		
		// Called last, so that bookBean, salesActivity, type and user are in place before onResp
		// reads them.
		api.handleIntent(getIntent(), this);
		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the newest result intent delivered to this running
		// instance.
		setIntent(intent);
		api.handleIntent(intent, this);
	}
	
	@Override
	public void onReq(BaseReq req) {
		
	}
	
	@Override
	public void onResp(BaseResp resp) {
		
		// 5 表示微信支付的回调
		if (resp.getType() == 5) {

			String payResult = "支付失败"; // 其他错误码（如发送失败、授权被拒）也是失败

			switch (resp.errCode) {
			//-2	用户取消
			case -2:
				payResult = "支付取消";
				break;
			//-1 普通错误类型
			case -1:
				payResult = "支付失败";
				break;
			//0 成功
			case 0:
				payResult = "支付成功";
				
			//发送广播
				Log.e("1", "==========购买图书====发送了广播===================");
				// Two separate broadcasts, one per action, are sent only on success and before the
				// server purchase call.
				Intent intent = new Intent();
				intent.setAction("com.ation.myBooks.buy");
				this.sendBroadcast(intent);
			//发送广播  
			   Intent intent1 = new Intent();
			   intent1.setAction("com.ation.myBooks.buy.activity");
			   this.sendBroadcast(intent1);
				// 调用购买接口
				switch (type) {
				// type == 0 是购买图书
				case 0:
					// Any type other than 0, 1 or 2 calls no endpoint; for example, type 1 posts
					// the suit id and suit price.
					purchse();
					break;
				// type == 1 购买的套装
				case 1:
					suitPurchase();
					break;
				// type == 2   购买的是活动
				case 2:
					activityPurchase();
					break;
				}

				// Ends the success case after the purchase call so it does not fall through into
				// default.
				break;
			default:
				break;
			}
			// 设置支付结果
			tvMessage.setText("支付结果：" + payResult);
			
			// 点击确定关闭界面
			tvConfirm.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Confirm only finishes this activity.
					finish();
				}
			});
			
		}
	}
	
	/**
	 * 购买图书返回的值
	 */
	private void purchse(){
		
		
		// Sends the user id, the book's PRICE and its VERID; the reply is read as an object
		// "result" holding an integer "status".
		httpClient.purchase(user.getUSERID(), bookBean.getPRICE(), bookBean.getVERID(), new ReadHttpClient.OnSuccessfulResultListener() {
			
			@Override
			public void getSuccessfulResult(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					
					JSONObject resultObject = jsonObject.getJSONObject("result");
					
					int status = resultObject.getInt("status");
					
					String message = null;
					
					// Statuses 1 to 5 map to messages; any other status leaves message null when
					// it reaches showToast.
					switch (status) {
					case 1:
						message = "购买成功";
						break;
						
					case 2:
						message = "没有该本图书";
						break;
						
					case 3:
						message = "没有该书架";
						break;
						
					case 4:
						message = "用户不存在";
						break;
					case 5:
						message = "已经购买过该本图书";
						break;
					}
					
					Utils.showToast(WXPayEntryActivity.this, message);
					
					
				} catch (JSONException e) {
					// A reply missing result or status ends here without a toast.
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 购买套装
	 */
	private void suitPurchase() {
		// Uses the suit id and suit price; unlike the single-book call, status 5 has no message
		// here.
		httpClient.suitPurchase(user.getUSERID(), bookBean.getSuitPrice(), bookBean.getSuitId(), new ReadHttpClient.OnSuccessfulResultListener() {
					
			@Override
			public void getSuccessfulResult(String result) {
				
				try {
			
				JSONObject jsonObject = new JSONObject(result);
				
				JSONObject resultObject = jsonObject.getJSONObject("result");
				
				int status = resultObject.getInt("status");
				
				String message = null;
				
				switch (status) {
				case 1:
					message = "购买成功";
					break;
					
				case 2:
					message = "没有该套装";
					break;
					
				case 3:
					message = "没有该书架";
					break;
					
				case 4:
					message = "用户不存在";
					break;
				}
				
				Utils.showToast(WXPayEntryActivity.this, message);
		
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 购买活动
	 */
	private void activityPurchase(){
		
		// The argument order here is user id, activity id, then price.
		httpClient.activityPurchase(user.getUSERID(), salesActivity.getActId(),salesActivity.getPrice(), new ReadHttpClient.OnSuccessfulResultListener() {
			
			@Override
			public void getSuccessfulResult(String result) {
				
				try {
				
					JSONObject jsonObject = new JSONObject(result);
					
					JSONObject resultObject = jsonObject.getJSONObject("result");
					
					int status = resultObject.getInt("status");
					
					String message = null;
					
					switch (status) {
					case 1:
						// Status 1 here reads as obtained rather than bought.
						message = "获取成功";
						break;
						
					case 2:
						message = "没有该促销活动";
						break;
						
					case 3:
						message = "没有该书架";
						break;
						
					case 4:
						message = "用户不存在";
						break;
					}
					
					Utils.showToast(WXPayEntryActivity.this, message);
					
					} catch (JSONException e) {
						e.printStackTrace();
					}
			
			}
		});
	}
}
