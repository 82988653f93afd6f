/*
 * Shows one image full screen on a black background, loaded through the shared image loader with
 * the cache options from ImgUtils; any tap finishes the screen.
 */
package com.BrivaRo.InfluenceReader.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.BrivaRo.InfluenceReader.util.ImgUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图书封面大图。附加数据 "bitmap" 是封面的地址（不是位图）。点一下关闭。
 */
public class BigImageActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature has to be requested before setContentView adds content, which Android
		// otherwise rejects.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ImageView imageView = new ImageView(this);
		imageView.setBackgroundColor(Color.BLACK);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(imageView);
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("bitmap"), imageView,
				ImgUtils.mDisplayImageOptions());
	}
}
