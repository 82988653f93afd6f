/*
 * Serializable description of a book file on the platform: links for the book, a book part and the
 * cover, the resource type, a platform identifier, and image width and height. A toString prints
 * all eight fields.
 */
package com.BrivaRo.InfluenceReader.bean;

import java.io.Serializable;

public class PlatformFile implements Serializable {

	/**
	 * 平台文件对象
	 */
	private static final long serialVersionUID = -272444607782591972L;

	private String bookPartURL; /* 图书片段地址 */

	/**
	 * The screenshot list is one String, not a collection; splitting it into entries is left to
	 * callers.
	 */
	private String screenshotFileList; /* 片段图片列表 */

	/**
	 * height and width are ints defaulting to 0, so a file whose image size was never set reports
	 * 0 x 0.
	 */
	private int height; /* 图片高度 */

	private String coverUrl; /* 图书封面地址 */

	private String bookURL; /* 图书地址 */

	private int platformId; /* 平台查看标识 */

	private int width; /* 图片宽度 */

	private String resourceType;/* 文件类型 */

	public String getScreenshotFileList() {
		return screenshotFileList;
	}

	public void setScreenshotFileList(String screenshotFileList) {
		this.screenshotFileList = screenshotFileList;
	}

	public String getBookPartURL() {
		return bookPartURL;
	}

	public void setBookPartURL(String bookPartURL) {
		this.bookPartURL = bookPartURL;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getBookURL() {
		return bookURL;
	}

	public void setBookURL(String bookURL) {
		this.bookURL = bookURL;
	}

	public int getPlatformId() {
		return platformId;
	}

	public void setPlatformId(int platformId) {
		this.platformId = platformId;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	@Override
	public String toString() {
		// Field order here differs from declaration order, starting with screenshotFileList; a
		// newly added field appears in the output only if it is also added here.
		return "PlatformFile [screenshotFileList=" + screenshotFileList
				+ ", bookPartURL=" + bookPartURL + ", height=" + height
				+ ", coverUrl=" + coverUrl + ", bookURL=" + bookURL
				+ ", platformId=" + platformId + ", width=" + width
				+ ", resourceType=" + resourceType + "]";
	}

}
