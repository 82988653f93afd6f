/*
 * Holds the title, title link, body text, target link and image link for a share. Every field
 * starts with a fixed non-empty default, so a new instance is already filled in and setters only
 * replace individual values.
 */
package com.BrivaRo.InfluenceReader.bean;

public class ShareModel {
	private String title = "景甜刘亦菲范冰冰";
	private String titleUrl = "http://mt.sohu.com/20150709/n416484613.shtml"; // 标题的超链接
	private String content = "某门户网站娱记曾在微博上曝光“J女星秘闻”：大款L为包装J女星，投拍史诗巨作，片方接触到硬汉男星S（孙红雷）之后，为了力保他的加盟，直接开出1200万的片酬，价码高到让S不知如何拒绝，来自香港的性格男演员W（吴镇宇），平时片酬大致在100万上下，为了争取其加盟，大片剧组开出了600万的价码……J女郎是谁？你懂的！";
	private String url = "http://mt.sohu.com/";
	/**
	 * Getters return whatever is currently set, so unless a setter overrides them, these defaults
	 * are what callers receive.
	 */
	private String imageUrl = "http://n1.itc.cn/img8/wb/smccloud/recom/2015/07/09/143643676181963664.JPEG";

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitleUrl() {
		return titleUrl;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

}
