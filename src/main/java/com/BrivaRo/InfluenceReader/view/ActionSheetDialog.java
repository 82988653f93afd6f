/*
 * Builder-style: builder must be called first, because it creates the dialog and finds the content
 * layout that setCancelable, setCanceledOnTouchOutside, addSheetItem and show all use. Each of
 * those setters returns this so the calls can be chained, and show ends the chain.
 */
package com.BrivaRo.InfluenceReader.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BrivaRo.InfluenceReader.R;

/**
 * 底部弹出的选项菜单（支付方式选择）：每项一行，最下面是"取消"，
 * 点击某项先关闭菜单再回调
 */
public class ActionSheetDialog {

	public interface OnSheetItemClickListener {
		/** @param which 该项的序号，从0开始 */
		void onClick(int which);
	}

	public enum SheetItemColor {
		Blue(0xFF037BFF), Red(0xFFFD4A2E);

		private final int color;

		SheetItemColor(int color) {
			this.color = color;
		}
	}

	private final Context context;
	private Dialog dialog;
	private LinearLayout content;

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	/**
	 * The window gets a transparent background, bottom gravity and full width, so the sheet sits
	 * at the bottom of the screen. The cancel row only dismisses the dialog and never calls a
	 * listener.
	 */
	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.toast_view_actionsheet, null);
		content = (LinearLayout) view.findViewById(R.id.lLayout_content);
		view.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String name, SheetItemColor color,
			final OnSheetItemClickListener listener) {
		// which is the content layout's child count before this item is added, so items added one
		// after another get consecutive numbers.
		final int which = content.getChildCount();
		TextView item = new TextView(context);
		item.setText(name);
		item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		// A null color falls back to Blue.
		item.setTextColor(color == null ? SheetItemColor.Blue.color : color.color);
		item.setGravity(Gravity.CENTER);
		item.setBackgroundResource(R.drawable.actionsheet_single_selector);
		// The row height is 45dp converted with the density and truncated, for example 135px at
		// density 3.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (45 * context.getResources().getDisplayMetrics().density));
		// 项与项之间留1px的分隔线
		lp.topMargin = which == 0 ? 0 : 1;
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(which);
				}
			}
		});
		content.addView(item, lp);
		return this;
	}

	public void show() {
		dialog.show();
	}
}
