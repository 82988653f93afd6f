/*
 * Callback interface whose single create method receives a SwipeMenu to set up.
 */
package com.BrivaRo.InfluenceReader.view;

/**
 * 滑动显示的菜单中的一条的样式
 *
 */
public interface SwipeMenuCreator {
	
	public void create(SwipeMenu menu);

}
