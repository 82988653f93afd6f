/*
 * Feeds a ViewPager banner with advertisement images that loop without end. getCount reports
 * Integer.MAX_VALUE whenever ads exist. instantiateItem folds each pager position back onto the ad
 * list with a modulo, builds a full-size ImageView, loads its picture from the file server and
 * attaches a click handler chosen by the ad's TYPE. The context passed in must be a MainActivity,
 * because book-detail taps are routed through its index method.
 */
package com.BrivaRo.InfluenceReader.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.BrivaRo.InfluenceReader.UrlInterface;
import com.BrivaRo.InfluenceReader.activity.MainActivity;
import com.BrivaRo.InfluenceReader.bean.AdvertisementBean;
import com.BrivaRo.InfluenceReader.bean.UserBean;
import com.BrivaRo.InfluenceReader.util.ImgUtils;
import com.BrivaRo.InfluenceReader.util.LogUtils;
import com.BrivaRo.InfluenceReader.util.SPUtils;
import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class BannerAdapter extends PagerAdapter {

	private List<AdvertisementBean> adList;
	private Context mContext;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	public MainActivity mActivity;
	public UserBean user; // 用户
	/**
	 * constructor.
	 * 
	 * @param mContext
	 * @param adList
	 */
	public BannerAdapter(Context mContext, List<AdvertisementBean> adList) {
		this.adList = adList;
		this.mContext = mContext;
		// This cast throws ClassCastException if the adapter is built from any context other than
		// MainActivity.
		mActivity = (MainActivity) mContext;
		options = ImgUtils.mDisplayImageOptions();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
	}

	// 获取用户
	public UserBean getUser() {

		// Returns null when "UserInfo" is absent or empty, otherwise the bean parsed by fastjson.
		// The lookup runs fresh on every call, so each banner tap sees the current login state.
		String userInfo = SPUtils.getString(mContext, "UserInfo", null);

		UserBean user = null;

		if (!TextUtils.isEmpty(userInfo)) {

			LogUtils.i("userInfo = " + userInfo);
			user = JSON.parseObject(userInfo, UserBean.class);

			return user;

		} else {

			return user;
		}
	}

	/**
	 * A null or empty list gives zero pages, which also keeps instantiateItem from taking a modulo
	 * by zero.
	 */
	@Override
	public int getCount() {
		// 无限轮播；没有广告时没有页面
		return adList == null || adList.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * 每次滑动的时候生成的组件
	 */
	@Override
	public Object instantiateItem(final ViewGroup container,
			final int position) {
		// 映射到实际的广告下标
		final int index = position % adList.size();
		// Example: with 3 ads, position 7 maps to index 7 % 3 = 1, the second ad, so swiping in
		// either direction cycles through the list.
		ImageView imageView = new ImageView(mContext);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		imageView.setLayoutParams(params);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);

		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (adList != null) {
					Intent mIntent = new Intent();
					// TYPE "1" treats BOOKID as a web address, appends the user's id as an "id"
					// query parameter and opens it with ACTION_VIEW. With no logged-in user,
					// MainActivity is started instead, with the extra "bannerAdkey" set to "jump".
					// A null TYPE throws here.
					if (adList.get(index).getTYPE().equals("1")) { // 用浏览器打开广告链接
						user = getUser();
						if (user != null) {
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							String mUrl = adList.get(index).getBOOKID().trim() + "?id="
								+ user.getUSERID();
						System.out.println("mUrl=======" + mUrl);
						Uri content_url = Uri.parse(mUrl);
						intent.setData(content_url);
						mContext.startActivity(intent);
						}else {
							Intent Jumpintent = new Intent();
							Jumpintent.setClass(mContext, MainActivity.class);
							Jumpintent.putExtra("bannerAdkey", "jump");
							mContext.startActivity(Jumpintent);
						}
						
						
					} else if (adList.get(index).getTYPE().equals("2")) { // 跳转书籍详情页

						// Book-detail ads navigate inside MainActivity instead of starting a new
						// activity. The bundle carries the trimmed book id under "bookId".
						Bundle bundle = new Bundle();
						bundle.putString("bookId",
								adList.get(index).getBOOKID().trim());
						mActivity.index(14, bundle);

					} else if (adList.get(index).getTYPE().equals("3")) { // 专栏，暂不处理

					}
					try {
						mContext.startActivity(mIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		// The image address is the file-server head, then "/", then the ad's URL. It loads through
		// the shared ImageLoader using the display options from ImgUtils.
		imageLoader.displayImage(
				UrlInterface.TestFileServiceURLHead + "/" + adList.get(index).getURL(),
				imageView, options);
		// The ImageView itself is added and returned as the page key. That is why isViewFromObject
		// can compare by identity and destroyItem can remove the object directly.
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
   
}
