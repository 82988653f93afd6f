package com.BrivaRo.InfluenceReader.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 扁平按钮：圆角纯色背景，按下时颜色变深
 */
public class FlatButton extends Button {

	public FlatButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null && attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "background") != null) {
			return; // 布局给了背景就用布局的
		}
		float radius = 4 * getResources().getDisplayMetrics().density;
		StateListDrawable bg = new StateListDrawable();
		bg.addState(new int[] { android.R.attr.state_pressed }, shape(0xFF1A5F9E, radius));
		bg.addState(new int[] { -android.R.attr.state_enabled }, shape(0xFFB0B0B0, radius));
		bg.addState(new int[0], shape(0xFF2A85D8, radius));
		setBackgroundDrawable(bg);
		setTextColor(Color.WHITE);
	}

	private static GradientDrawable shape(int color, float radius) {
		GradientDrawable d = new GradientDrawable();
		d.setColor(color);
		d.setCornerRadius(radius);
		return d;
	}
}
