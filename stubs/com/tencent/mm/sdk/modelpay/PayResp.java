package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

/** Stand-in for the WeChat SDK's PayResp (the SDK can't be had): the answer to a PayReq, type 5. */
public class PayResp extends BaseResp {
	@Override
	public int getType() {
		return 5;
	}
}
