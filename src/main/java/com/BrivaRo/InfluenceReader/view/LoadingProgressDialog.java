/*
 * Builds a centered, square loading dialog a quarter of the screen wide, with an optional message
 * line. The four-argument create inflates the layout, sizes the root view and sets up the message;
 * the shorter overloads pass an empty title and cancelable true. show attaches animated jumping
 * dots to the message, and dismiss and cancel stop them, so both expect show to have run first.
 * The static mProgressDialog points at the most recently created dialog until destroy clears it.
 */
package com.BrivaRo.InfluenceReader.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.BrivaRo.InfluenceReader.R;

/**
 * Description: 加载框的过场动画效果
 */
public class LoadingProgressDialog extends Dialog {
	
	/**当前创建的加载框*/
	private static LoadingProgressDialog mProgressDialog;
	
	/**加载框的提示语信息*/
	private TextView tvLoadingMessage;
	
	/**表示点跳动效果*/
	private JumpingBeans jumpingBeans;

	private LoadingProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 静态方法，用于初始化加载框
	 * @param context 表示一个上下文环境
	 * @param progressTitle 表示加载框的标题内容
	 * @param progressMessage 表示加载框的提示信息
	 * @param cancelable 表示该加载框是否可以点击取消
	 * @return 返回一个加载框实例
	 */
	public static LoadingProgressDialog create(Context context,
			String progressTitle, String progressMessage,
			boolean cancelable) {
		
		// 最外部布局父容器
		View innerView;
		// 最外部布局参数（宽、高）
		ViewGroup.LayoutParams lp;
		// 加载框的宽
		int width;
		// 取手机宽度的四分之一
		width = (int) (getScreenWidth(context)*0.25);
		// A 1080-pixel-wide screen gives a 270-pixel square; the cast truncates, so 1081 pixels
		// also gives 270. Each call replaces the static reference with the new dialog.
		mProgressDialog = new LoadingProgressDialog(context, R.style.LoadingProgressDialog);
		
		// 设置布局
		mProgressDialog.setContentView(R.layout.loading_progress_dialog);
		// 设置是否可以点击取消
		mProgressDialog.setCancelable(cancelable);
         
		innerView = mProgressDialog.findViewById(R.id.loading_progress_dialog_layout);
		// Edits the root view's existing layout params so that width and height both become the
		// computed side.
		lp = innerView.getLayoutParams();
		// 调整“加载框”的宽和高为一致
		lp.width = width;
		lp.height = width;
		innerView.setLayoutParams(lp);
		
		// 居中显示
		mProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		
		mProgressDialog.tvLoadingMessage = (TextView)mProgressDialog.findViewById(R.id.loading_progress_dialog_message);
		
		// A null or empty message hides the text view completely.
		if(TextUtils.isEmpty(progressMessage)){
			
			mProgressDialog.tvLoadingMessage.setVisibility(View.GONE);
	    	   
		}else {
			// 设置加载提示内容
			mProgressDialog.tvLoadingMessage.setText(progressMessage);
		}
		
		return mProgressDialog;
	}
	
	public static LoadingProgressDialog create(Context context,
			String progressTitle, String progressMessage) {
		
		return create(context, progressTitle, progressMessage, true);
	}
	
	/**
	 * Cancelable by default; this is the form WXPayUtils uses with its loading message.
	 */
	public static LoadingProgressDialog create(Context context, String progressMessage){
		return create(context, "", progressMessage, true);
	}
	
	/**
	 * The empty message here hides the text view.
	 */
	public static LoadingProgressDialog create(Context context) {
		return create(context, "", "", true);
	}
	
	@Override
	public void cancel() {
		super.cancel();
		jumpingBeans.stopJumping();
	}
	
	@Override
	public void show() {
		// Each show builds a new JumpingBeans on the message view, replacing the previous one.
		super.show();
		// 开始点跳动
        jumpingBeans = JumpingBeans.with(tvLoadingMessage).appendJumpingDots().build();
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		// 停止点跳动
		jumpingBeans.stopJumping();
	}
	
	/**
	 * 执行销毁操作
	 */
	public void destroy(){
		// Only drops references; it does not dismiss the dialog.
		jumpingBeans = null;
		mProgressDialog = null;
	}
	
	// 获取手机屏幕的宽度
	private static int getScreenWidth(Context context){
		WindowManager wm=(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    DisplayMetrics metrics=new DisplayMetrics();
	    display.getMetrics(metrics);
	    // Width of the default display in pixels.
	    return metrics.widthPixels;
	}
}
