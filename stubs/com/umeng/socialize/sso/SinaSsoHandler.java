package com.umeng.socialize.sso;

/** Stand-in for UMeng social's Sina sign-in handler (the SDK can't be had). */
public class SinaSsoHandler extends UMSsoHandler {
	public SinaSsoHandler() {
		super(0x5e01);
	}
}
