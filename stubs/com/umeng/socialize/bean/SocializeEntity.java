package com.umeng.socialize.bean;

/**
 * Stand-in for UMeng social's SocializeEntity (the SDK can't be had): what a sign-out or share
 * answer is about — the platform and the shared text (null for a sign-out).
 */
public class SocializeEntity {
	private final SHARE_MEDIA platform;
	private final String shareContent;

	public SocializeEntity(SHARE_MEDIA platform, String shareContent) {
		this.platform = platform;
		this.shareContent = shareContent;
	}

	public SHARE_MEDIA getPlatform() {
		return platform;
	}

	public String getShareContent() {
		return shareContent;
	}
}
