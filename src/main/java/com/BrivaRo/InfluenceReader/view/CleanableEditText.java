/*
 * The text watcher and the focus callback both call updateCleanIcon, so the icon follows every
 * change of text or focus. onTouchEvent treats a finger lifted over the right edge as a tap on the
 * icon.
 */
package com.BrivaRo.InfluenceReader.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.BrivaRo.InfluenceReader.R;

/**
 * 带清除按钮的输入框：有焦点且有内容时右侧显示清除图标，点它清空
 */
public class CleanableEditText extends EditText {

	private final Drawable cleanIcon;

	public CleanableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		cleanIcon = context.getResources().getDrawable(R.drawable.ic_clean);
		// setCompoundDrawables uses the drawable's own bounds, so they are set once here; without
		// them the icon would have zero size.
		cleanIcon.setBounds(0, 0, cleanIcon.getIntrinsicWidth(), cleanIcon.getIntrinsicHeight());
		addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s) {
				updateCleanIcon();
			}
		});
		updateCleanIcon();
	}

	private void updateCleanIcon() {
		Drawable[] d = getCompoundDrawables();
		boolean show = isFocused() && length() > 0;
		// Only the right slot is swapped; the left, top and bottom drawables are kept.
		setCompoundDrawables(d[0], d[1], show ? cleanIcon : null, d[3]);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateCleanIcon();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The hit area starts at the width minus the total right padding, which includes the icon.
		// With a width of 600 and padding of 80, lifting at x 520 or more clears the text and
		// consumes the event.
		if (event.getActionMasked() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getTotalPaddingRight()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
