package com.BrivaRo.InfluenceReader.view;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 文字末尾"..."的跳动效果：依次显示0到3个点，循环
 */
public class JumpingBeans {

	private static final String DOTS = "...";
	private static final long INTERVAL = 300;
	/** 每个TextView上正在跳动的实例，同一TextView重新开始时先停掉旧的 */
	private static final Map<TextView, JumpingBeans> RUNNING = new WeakHashMap<TextView, JumpingBeans>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final TextView textView;
	private final String text;
	private int shown;
	private boolean jumping;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			shown = (shown + 1) % (DOTS.length() + 1);
			SpannableString s = new SpannableString(text);
			// 未显示的点用透明色，文字宽度不变
			s.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), text.length() - DOTS.length() + shown,
					text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			textView.setText(s);
			handler.postDelayed(this, INTERVAL);
		}
	};

	private JumpingBeans(TextView textView, String text) {
		this.textView = textView;
		this.text = text;
	}

	public static Builder with(TextView textView) {
		return new Builder(textView);
	}

	/** 停止跳动，恢复完整文字；可重复调用 */
	public void stopJumping() {
		if (!jumping) {
			return;
		}
		jumping = false;
		handler.removeCallbacks(tick);
		textView.setText(text);
		if (RUNNING.get(textView) == this) {
			RUNNING.remove(textView);
		}
	}

	public static class Builder {
		private final TextView textView;
		private String text;

		Builder(TextView textView) {
			this.textView = textView;
			this.text = textView.getText().toString();
		}

		/** 末尾补上"..."（已有则不再加） */
		public Builder appendJumpingDots() {
			if (!text.endsWith(DOTS)) {
				text += DOTS;
			}
			return this;
		}

		public JumpingBeans build() {
			JumpingBeans old = RUNNING.get(textView);
			if (old != null) {
				old.stopJumping();
			}
			JumpingBeans beans = new JumpingBeans(textView, text);
			textView.setText(text);
			if (text.endsWith(DOTS)) {
				beans.jumping = true;
				RUNNING.put(textView, beans);
				beans.handler.postDelayed(beans.tick, INTERVAL);
			}
			return beans;
		}
	}
}
