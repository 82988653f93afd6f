package com.BrivaRo.InfluenceReader.view;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行滑出的菜单：按加入顺序排列的菜单项（序号即点击回调里的index）
 */
public class SwipeMenu {

	private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return items;
	}
}
