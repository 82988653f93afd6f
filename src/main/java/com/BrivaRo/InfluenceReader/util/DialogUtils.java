/*
 * Builds preconfigured dialogs without showing them: a styled loading animation, a spinner with a
 * caller-supplied message, and a horizontal download progress dialog.
 */
package com.BrivaRo.InfluenceReader.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.BrivaRo.InfluenceReader.R;

/**
 * @Description dailog工具类
 */
public class DialogUtils {
	/**
	 * @description loading动画dailog
	 */
	public static Dialog getLoadingAnim(Context context) {
		// Back can cancel the dialog, but touching outside it cannot.
		Dialog dialog = new Dialog(context, R.style.loading);
		dialog.setContentView(R.layout.loading_process_dialog_anim);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * @description 圆形dailog
	 */
	public static ProgressDialog getLoadingDialog(Context context,String message) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message);
		progressDialog.setCanceledOnTouchOutside(false);
		return progressDialog;
	}

	public static ProgressDialog getDialog(Context context) {
		// Horizontal style lets callers call setProgress against setMax; back can cancel the
		// dialog, but an outside touch cannot.
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle("下载");
		dialog.setMessage("正在下载，请稍后...");
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		return dialog;
	}

}
