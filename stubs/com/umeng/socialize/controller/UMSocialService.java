package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Plain stand-in for UMeng social's UMSocialService (the SDK can't be had; no platform is
 * reached). Sign-in answers with one fixed local identity per platform: uid/openid
 * "local-<platform>", screen_name/nickname "Local <PLATFORM> user". Sign-out and share answer
 * status 200 (a share with no content: 400). onStart comes at once, the answer on the main
 * thread afterwards.
 */
public class UMSocialService {
	private String shareContent;

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	public void doOauthVerify(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		final Bundle value = new Bundle();
		value.putString("uid", uid(platform));
		value.putString("openid", uid(platform));
		later(new Runnable() {
			public void run() {
				listener.onComplete(value, platform);
			}
		});
	}

	public void getPlatformInfo(Context context, SHARE_MEDIA platform,
			final SocializeListeners.UMDataListener listener) {
		listener.onStart();
		final Map<String, Object> info = new HashMap<String, Object>();
		info.put("uid", uid(platform));
		info.put("openid", uid(platform));
		info.put("screen_name", "Local " + platform + " user");
		info.put("nickname", "Local " + platform + " user");
		later(new Runnable() {
			public void run() {
				listener.onComplete(200, info);
			}
		});
	}

	public void deleteOauth(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.SocializeClientListener listener) {
		listener.onStart();
		later(new Runnable() {
			public void run() {
				listener.onComplete(200, new SocializeEntity(platform, null));
			}
		});
	}

	/** The text the next postShare sends (title, words and link, as the caller composes them). */
	public void setShareContent(String content) {
		this.shareContent = content;
	}

	public void postShare(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.SnsPostListener listener) {
		final String content = shareContent;
		listener.onStart();
		later(new Runnable() {
			public void run() {
				listener.onComplete(platform, TextUtils.isEmpty(content) ? 400 : 200,
						new SocializeEntity(platform, content));
			}
		});
	}

	private static void later(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	private static String uid(SHARE_MEDIA platform) {
		return "local-" + platform.name().toLowerCase(Locale.US);
	}
}
