/*
 * Builds the page list from the extra once, then creates one dot per page and a pager that creates
 * pages lazily and removes them when they leave its window. The page-change listener and selectDot
 * keep the dot of the current page highlighted and all others plain.
 */
package com.BrivaRo.InfluenceReader.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.BrivaRo.InfluenceReader.R;
import com.BrivaRo.InfluenceReader.UrlInterface;
import com.BrivaRo.InfluenceReader.util.ImgUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * HTML5 图书的免费试读：左右翻看试读页截图。附加数据 "morePic" 是截图在文件服务器上的相对路径，
 * 以逗号（也接受 ; | 空白）分隔，如 "/img/shot105_1.png,/img/shot105_2.png"。
 */
public class Html5FreeReaderActivity extends BaseActivity {

	private final List<ImageView> dots = new ArrayList<ImageView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_free_reader);
		final List<String> urls = parsePics(getIntent().getStringExtra("morePic"));
		ViewPager viewPager = (ViewPager) findViewById(R.id.detail_viewPager);
		LinearLayout dotLayout = (LinearLayout) findViewById(R.id.detail_dot);
		// Dots are 12 by 12 raw pixels with 6 pixels on each side, with no density scaling.
		for (int i = 0; i < urls.size(); i++) {
			ImageView dot = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(12, 12);
			params.setMargins(6, 0, 6, 0);
			dotLayout.addView(dot, params);
			dots.add(dot);
		}
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			// Each page is a new ImageView that is added to the container and returned as its key,
			// which isViewFromObject compares by identity.
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView page = new ImageView(container.getContext());
				page.setScaleType(ImageView.ScaleType.FIT_CENTER);
				container.addView(page);
				ImageLoader.getInstance().displayImage(urls.get(position), page, ImgUtils.mDisplayImageOptions());
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}
		});
		// onPageSelected does not fire for the first page shown, so the first dot is set by hand
		// here; with no pages the loop in selectDot does nothing.
		selectDot(0);
	}

	private void selectDot(int position) {
		for (int i = 0; i < dots.size(); i++) {
			dots.get(i).setBackgroundResource(i == position ? R.drawable.dot_enable : R.drawable.dot_normal);
		}
	}

	/** 截图列表转成完整地址；路径前没有 "/" 的补上 */
	private static List<String> parsePics(String morePic) {
		List<String> urls = new ArrayList<String>();
		if (!TextUtils.isEmpty(morePic)) {
			// The regex splits on runs of separators, so "a,,b" gives two parts. A leading
			// separator yields an empty first part, which the length check drops; for example,
			// ",a.png" adds only one URL, ending in "/a.png".
			for (String path : morePic.split("[,;|\\s]+")) {
				if (path.length() > 0) {
					urls.add(UrlInterface.TestFileServiceURLHead + (path.startsWith("/") ? "" : "/") + path);
				}
			}
		}
		return urls;
	}
}
