package com.BrivaRo.InfluenceReader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * 横向滚动条：滚动时回调（用于滑到最右端时加载下一页），
 * 横向拖动时不让外层竖向列表抢走手势
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {

	public interface OnScrolledListener {
		void onScrolled(int childMeasuredWidth, int measuredWidth, int scrollX);
	}

	private OnScrolledListener onScrolledListener;
	/** 外层的竖向列表 */
	private ViewGroup nestedParent;
	private float downX, downY;

	public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrolledListener(OnScrolledListener listener) {
		onScrolledListener = listener;
	}

	public void setNestedpParent(ViewGroup parent) {
		nestedParent = parent;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrolledListener != null && getChildCount() > 0) {
			onScrolledListener.onScrolled(getChildAt(0).getMeasuredWidth(), getMeasuredWidth(), getScrollX());
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (nestedParent != null) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// 横向拖动时，外层列表不拦截
				if (Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
					nestedParent.requestDisallowInterceptTouchEvent(true);
				}
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
