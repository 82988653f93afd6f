package com.umeng.socialize.sso;

import android.app.Activity;

/** Stand-in for UMeng social's QQ sign-in handler (the SDK can't be had); the keys go unused. */
public class UMQQSsoHandler extends UMSsoHandler {
	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
		super(0x5e02);
	}
}
