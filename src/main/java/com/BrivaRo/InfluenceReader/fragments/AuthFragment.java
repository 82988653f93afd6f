/*
 * Signs a user in through a third-party platform and then with the app server. When the fragment
 * is created, initPlatformLogin registers the WeChat, QQ and Sina Weibo handlers with the social
 * SDK. loginWithPlatform runs OAuth and stores loginType and openId. Its callback calls
 * getPlatformInfo, which reads the nickname and calls threeLogin. threeLogin passes the server
 * reply to loginUpdate, which saves the user through setUser, broadcasts the change and moves to
 * the page given by codeId. Because the three private fields carry data between these callbacks,
 * the steps must run in this order.
 */
package com.BrivaRo.InfluenceReader.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.BrivaRo.InfluenceReader.ReadHttpClient;
import com.BrivaRo.InfluenceReader.bean.UserBean;
import com.BrivaRo.InfluenceReader.util.LogUtils;
import com.BrivaRo.InfluenceReader.util.TelephonyUtils;
import com.BrivaRo.InfluenceReader.util.Utils;
import com.alibaba.fastjson.JSON;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthFragment extends BaseFragmnet{
	private String openId;
	private String nickName;
	private int loginType;
	/**
	 * Page to show after login, read from the codeId argument; 0, also the value when there are no
	 * arguments, sends the user to page 1.
	 */
	public int codeId = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses mActivity, which BaseFragmnet.onAttach sets before onCreate runs.
		initPlatformLogin(getActivity());
		Bundle extras = getArguments();
		if(extras != null){
			codeId = getArguments().getInt("codeId");
		}
	}
	
	/**
     * 微信、微信朋友圈、QQ、QQ空间、新浪微博、豆瓣 第三方登陆
     */
    public void initPlatformLogin(Activity activity){
    	// 微信、微信朋友圈
		UMWXHandler wxHandler = new UMWXHandler(activity,"YOUR_WEIXIN_APP_ID","YOUR_WEIXIN_APP_SECRET");
		wxHandler.addToSocialSDK();
		
		// QQ、QQ空间
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity,"YOUR_QQ_APP_ID","YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();
		
		// 新浪微博
		mActivity.mController.getConfig().setSsoHandler(new SinaSsoHandler());
    }
    
    /**
     * The loading dialog stays up across both async steps. It is dismissed on error, on cancel, on
     * an empty authorization result, on a failed profile fetch, or when the server replies.
     */
    public void loginWithPlatform(final com.umeng.socialize.bean.SHARE_MEDIA platform) {
		loadingDialog.show();
		SocializeListeners.UMAuthListener umAuthListener = new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(com.umeng.socialize.bean.SHARE_MEDIA platform) {
				LogUtils.i("授权开始");
				Utils.showToast(mActivity, "授权开始");
			}

			@Override
			public void onError(SocializeException e,com.umeng.socialize.bean.SHARE_MEDIA platform) {
				loadingDialog.dismiss();
				LogUtils.i("授权错误" + e.getMessage());
				Utils.showToast(mActivity, "授权失败");
			}

			@Override
			public void onComplete(Bundle value,com.umeng.socialize.bean.SHARE_MEDIA platform) {
				LogUtils.i("授权完成");
				Utils.showToast(mActivity, "授权成功");
				// A null bundle counts as failure. A platform not listed below keeps the previous
				// loginType and openId but still goes on to fetch profile info.
				if (value != null) {
					// loginType codes sent to the server are QQ 0, WeChat 1, Sina 2 and Douban 3;
					// WeChat reports its id under openid, the others under uid.
					if(platform.equals(com.umeng.socialize.bean.SHARE_MEDIA.SINA)){
						loginType = 2;
						openId = value.getString("uid");
					}else if(platform.equals(com.umeng.socialize.bean.SHARE_MEDIA.QQ)){
						loginType = 0;
						openId = value.getString("uid");
					}else if(platform.equals(com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN)){
						loginType = 1;
						openId = value.getString("openid");
					} else if (platform.equals(com.umeng.socialize.bean.SHARE_MEDIA.DOUBAN)) {
						loginType = 3;
						openId = value.getString("uid");
					}
					getPlatformInfo(platform);
				} else {
					loadingDialog.dismiss();
					Utils.showToast(mActivity, "授权失败");
				}
			}

			@Override
			public void onCancel(com.umeng.socialize.bean.SHARE_MEDIA platform) {
				loadingDialog.dismiss();
				Utils.showToast(mActivity, "授权取消");
			}
		};

		mActivity.mController.doOauthVerify(getActivity(),platform, umAuthListener);
	}
    
    public void getPlatformInfo(final com.umeng.socialize.bean.SHARE_MEDIA platform) {
		mActivity.mController.getPlatformInfo(getActivity(),platform, new SocializeListeners.UMDataListener() {
			@Override
			public void onStart() {
				LogUtils.i("获取平台数据开始...");
			}

			@Override
			public void onComplete(int status, Map<String, Object> info) {
				// Only status 200 with a non-null map goes on. Otherwise the dialog must be closed
				// here, because threeLogin, where it is normally dismissed, is never reached.
				if (status == 200 && info != null) {
					LogUtils.i("用户信息：" + info.toString());
					if(platform.equals(com.umeng.socialize.bean.SHARE_MEDIA.SINA)){
						nickName = (String) info.get("screen_name");
					}else if(platform.equals(com.umeng.socialize.bean.SHARE_MEDIA.QQ)){
						nickName = (String) info.get("screen_name");
					}else if(platform.equals(com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN)){
						nickName = (String) info.get("nickname");
					} else if (platform.equals(com.umeng.socialize.bean.SHARE_MEDIA.DOUBAN)) {
						nickName = (String) info.get("screen_name");
					}
					// threeLogin reads loginType, openId and nickName, so nickName has to be set
					// before this call.
					threeLogin();
					LogUtils.i("loginType = "+loginType+";openId = "+openId+";nickName = "+nickName);
				} else {
					loadingDialog.dismiss();
					Utils.showToast(mActivity, "获取授权平台的用户信息发生错误");
					LogUtils.d("获取授权平台的用户信息发生错误：" + status);
				}
			}
		});
	}
    
    public void threeLogin(){
    	// Sends the device id and a fixed city string together with the platform identity.
    	httpClient.threeLogin(TelephonyUtils.getDeviceId(mActivity),"北京",loginType,openId,nickName,
    			new ReadHttpClient.OnSuccessfulResultListener() {
        		
    			@Override
    			public void getSuccessfulResult(String result) {
    				// Dismissed before parsing, so a malformed reply still closes the dialog.
    				loadingDialog.dismiss();
    				try {
    					JSONObject jsonObject  = new JSONObject(result);
    					String userJson = jsonObject.getString("USER");
    					UserBean userBean = JSON.parseObject(userJson,UserBean.class);
    					// userStatus 1 means the server accepted the login; the raw USER JSON, not
    					// the parsed bean, is what gets saved.
    					if(userBean.getUserStatus() == 1){ //登录成功,保存相关信息。
    						loginUpdate(userJson);
    					}else{
    						Utils.showToast(getActivity(), "登录失败");
    					}
    				} catch (JSONException e) {
    					e.printStackTrace();
    				}
    			}
    		});
    }
    
    public void loginUpdate(String userJson){
    	setUser(userJson);
		// 发送通知登录成功
		Intent newMessageIntent = new Intent();
		newMessageIntent.setAction("com.ation.new.message");
		// Broadcast so that receivers registered for this action can react to the new login.
		getActivity().sendBroadcast(newMessageIntent);
		Utils.showToast(getActivity(), "登录成功");
		LogUtils.i("codeId = "+codeId);
		// For example, codeId 6 from the arguments opens index 6, while the default 0 opens index
		// 1.
		if(codeId != 0){
			mActivity.index(codeId);
		}else{
			mActivity.index(1);
		}
    }
    
	public void logoutUpdate(){
		// setUser(null) removes the saved user and also clears the login flags held by the main
		// activity.
		setUser(null);
		mActivity.index(1);
		Utils.showToast(mActivity, "退出成功");
	}
	
	public void logoutWithPlatform(final com.umeng.socialize.bean.SHARE_MEDIA platform) {
		mActivity.mController.deleteOauth(getActivity(), platform, new SocializeListeners.SocializeClientListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(int status, SocializeEntity entity) {
				// Both branches run the same local logout, so the user leaves the app session
				// whatever status the SDK reports.
				if (status != 200) {
					logoutUpdate();
				} else {
					logoutUpdate();
				}
			}
		});
	}
}
