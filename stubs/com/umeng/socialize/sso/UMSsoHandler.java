package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;

/**
 * Stand-in for UMeng social's UMSsoHandler (the SDK can't be had). Sign-in answers locally and
 * starts no platform app, so no activity result ever comes back to it.
 */
public abstract class UMSsoHandler {
	private final int requestCode;

	protected UMSsoHandler(int requestCode) {
		this.requestCode = requestCode;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public void addToSocialSDK() {
		SocializeConfig.getSocializeConfig().setSsoHandler(this);
	}

	/** Nothing to hand on: no platform app was started. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
