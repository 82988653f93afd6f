package com.tencent.mm.sdk.modelbase;

/** Stand-in for the WeChat SDK's BaseReq (the SDK can't be had): a request of some type. */
public abstract class BaseReq {
	public abstract int getType();
}
