package com.umeng.socialize.bean;

/**
 * Stand-in for UMeng social's SHARE_MEDIA (the SDK can't be had): the platforms the app signs in
 * with and the share panel shares to.
 */
public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA, DOUBAN, SMS
}
