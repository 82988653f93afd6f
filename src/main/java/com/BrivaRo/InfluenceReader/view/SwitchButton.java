/*
 * Draws a checkbox as an on/off switch using only drawables. The constructor builds a state list
 * whose checked and default faces both come from face(). That method stacks a rounded track and a
 * white circular thumb, and the thumb's insets decide which end it sits at.
 */
package com.BrivaRo.InfluenceReader.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * 开关按钮：点击切换选中状态（回调OnCheckedChangeListener），
 * 开为绿色底、圆钮在右，关为灰色底、圆钮在左
 */
public class SwitchButton extends CheckBox {

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// The switch is 50 by 28 dp. At density 1.5 this gives w = 75 and h = 42 pixels.
		int w = (int) (50 * density), h = (int) (28 * density);
		StateListDrawable button = new StateListDrawable();
		button.addState(new int[] { android.R.attr.state_checked }, face(0xFF4CD964, true, w, h));
		// An empty state set matches any state, and a StateListDrawable uses the first entry that
		// matches. The checked face must therefore be added before this one, or the checked face
		// would never be shown.
		button.addState(new int[0], face(0xFFCCCCCC, false, w, h));
		setButtonDrawable(button);
	}

	/**
	 * The corner radius of h/2 makes the track's ends fully round. The thumb has no size of its
	 * own, so its size comes from the layer insets. With w = 75 and h = 42: p = 4 and far = 37.
	 * When on, the thumb is inset 37 left and 4 right, which leaves a 34 by 34 circle at the right
	 * end. When off, the two insets swap and the circle sits at the left end.
	 */
	private static Drawable face(int color, boolean on, int w, int h) {
		GradientDrawable track = new GradientDrawable();
		track.setColor(color);
		track.setCornerRadius(h / 2f);
		track.setSize(w, h);
		GradientDrawable thumb = new GradientDrawable();
		thumb.setShape(GradientDrawable.OVAL);
		thumb.setColor(Color.WHITE);
		LayerDrawable face = new LayerDrawable(new Drawable[] { track, thumb });
		int p = h / 10, far = w - h + p;
		face.setLayerInset(1, on ? far : p, p, on ? p : far, p);
		return face;
	}
}
