/*
 * On every broadcast it receives, it creates a WeChat API for the context with no app id and then
 * registers the app id on it.
 */
package com.BrivaRo.InfluenceReader.util.wxpay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/* 交给微信客户端WEIXIN_APP_ID*/
public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
	}
}
