package com.BrivaRo.InfluenceReader.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * Description: 微信登录的回调界面，继承自WXCallbackActivity.
 */
public class WXEntryActivity extends WXCallbackActivity {

}
