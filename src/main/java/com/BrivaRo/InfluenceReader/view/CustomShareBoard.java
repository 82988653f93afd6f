package com.BrivaRo.InfluenceReader.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.BrivaRo.InfluenceReader.R;
import com.BrivaRo.InfluenceReader.bean.ShareModel;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;

/**
 * 底部分享面板：点某个平台，把标题、内容和链接分享到该平台，结果以Toast提示
 */
public class CustomShareBoard extends PopupWindow implements View.OnClickListener {

	private static final int[] PLATFORM_IDS = { R.id.wechat, R.id.wechat_circle, R.id.qq,
			R.id.qzone, R.id.sina, R.id.sms };
	private static final SHARE_MEDIA[] PLATFORMS = { SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
			SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA, SHARE_MEDIA.SMS };

	private final Activity activity;
	private final ShareModel shareModel;
	private final UMSocialService controller = UMServiceFactory.getUMSocialService("com.umeng.share");

	public CustomShareBoard(Activity activity, ShareModel shareModel) {
		super(activity);
		this.activity = activity;
		this.shareModel = shareModel;
		View root = LayoutInflater.from(activity).inflate(R.layout.share_custom_board, null);
		for (int id : PLATFORM_IDS) {
			root.findViewById(id).setOnClickListener(this);
		}
		setContentView(root);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	@Override
	public void onClick(View v) {
		SHARE_MEDIA platform = null;
		for (int i = 0; i < PLATFORM_IDS.length; i++) {
			if (PLATFORM_IDS[i] == v.getId()) {
				platform = PLATFORMS[i];
			}
		}
		dismiss();
		if (platform == null) {
			return;
		}
		String url = TextUtils.isEmpty(shareModel.getUrl()) ? shareModel.getTitleUrl() : shareModel.getUrl();
		StringBuilder text = new StringBuilder();
		for (String part : new String[] { shareModel.getTitle(), shareModel.getContent(), url }) {
			if (!TextUtils.isEmpty(part)) {
				text.append(text.length() == 0 ? "" : "\n").append(part);
			}
		}
		controller.setShareContent(text.toString());
		controller.postShare(activity, platform, new SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int status, SocializeEntity entity) {
				Toast.makeText(activity, status == 200 ? "分享成功" : "分享失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
