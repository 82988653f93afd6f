package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's BaseResp (the SDK can't be had): errCode 0 done, -1 failed,
 * -2 cancelled.
 */
public abstract class BaseResp {
	public int errCode;

	public abstract int getType();
}
