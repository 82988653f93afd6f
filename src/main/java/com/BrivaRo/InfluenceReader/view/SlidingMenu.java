package com.BrivaRo.InfluenceReader.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 左侧滑出的菜单：菜单在下层靠左，内容在上层；打开时内容右移菜单的宽度。
 * 关闭时从内容左边缘向右拖可打开（触摸模式 0 为边缘，1 为全屏，2 为不响应）；
 * 打开时点一下或拖动露出的内容会关上菜单。只有左侧模式。
 */
public class SlidingMenu extends FrameLayout {

	private final FrameLayout above;
	private View menu;
	private int behindWidth;
	private int touchModeAbove;
	private boolean menuShowing;

	private final int touchSlop;
	private final int edgeWidth;
	private boolean tracking, dragging;
	private float downX, startOffset;

	public SlidingMenu(Context context) {
		super(context);
		above = new FrameLayout(context);
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		edgeWidth = (int) (24 * getResources().getDisplayMetrics().density);
		behindWidth = getResources().getDisplayMetrics().widthPixels * 2 / 3;
	}

	public void setMenu(int layoutResId) {
		if (menu != null) {
			removeView(menu);
		}
		menu = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
		menu.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
		addView(menu, 0, new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT));
	}

	public View getMenu() {
		return menu;
	}

	/** 只有 0（左侧） */
	public void setMode(int mode) {
		if (mode != 0) {
			throw new IllegalArgumentException("only the left mode exists");
		}
	}

	public void setBehindWidth(int width) {
		behindWidth = width;
		if (menu != null) {
			menu.getLayoutParams().width = width;
			menu.requestLayout();
		}
		if (menuShowing) {
			above.setTranslationX(width);
		}
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	/** 把窗口的内容搬进上层（须在 setContentView 之后调用），整个窗口随菜单滑动 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View content = decor.getChildAt(0);
		decor.removeView(content);
		if (content.getBackground() == null) {
			// 内容需不透明，免得透出下层的菜单
			TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
			content.setBackgroundResource(a.getResourceId(0, 0));
			a.recycle();
		}
		above.addView(content);
		decor.addView(this, 0, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	private void showMenu() {
		menuShowing = true;
		if (menu != null) {
			menu.setVisibility(VISIBLE);
		}
		above.setTranslationX(behindWidth);
	}

	public void showContent() {
		menuShowing = false;
		above.setTranslationX(0);
		if (menu != null) {
			menu.setVisibility(INVISIBLE);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float dx = ev.getX() - downX;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			startOffset = above.getTranslationX();
			dragging = false;
			if (menuShowing) {
				// 点在露出的内容上：由菜单处理（点击或拖动都用来关菜单）
				tracking = downX >= behindWidth;
				return tracking;
			}
			tracking = touchModeAbove == 1 || (touchModeAbove == 0 && downX <= edgeWidth);
			return false;
		case MotionEvent.ACTION_MOVE:
			return tracking && dx > touchSlop;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!tracking) {
			return false;
		}
		float dx = ev.getX() - downX;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(dx) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				if (menu != null) {
					menu.setVisibility(VISIBLE);
				}
				above.setTranslationX(Math.max(0, Math.min(behindWidth, startOffset + dx)));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			tracking = false;
			if (dragging && above.getTranslationX() > behindWidth / 2f) {
				showMenu();
			} else {
				showContent();
			}
			break;
		}
		return true;
	}
}
