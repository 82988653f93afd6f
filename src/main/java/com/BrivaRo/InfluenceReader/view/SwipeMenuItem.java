package com.BrivaRo.InfluenceReader.view;

import android.content.Context;

/**
 * 滑出菜单中的一个按钮：背景、宽度(px)、文字、字号(sp)、文字颜色
 */
public class SwipeMenuItem {

	private int background;
	private int width;
	private String title;
	private int titleSize;
	private int titleColor;

	public SwipeMenuItem(Context context) {
	}

	public int getBackground() {
		return background;
	}

	/** @param resId 背景的drawable资源 */
	public void setBackground(int resId) {
		this.background = resId;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getTitleSize() {
		return titleSize;
	}

	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public int getTitleColor() {
		return titleColor;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}
}
