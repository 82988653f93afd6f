/*
 * Shows the online-shopping entries as a grid of images, each OnlineShoppingBean supplying the
 * path of one image loaded asynchronously from the file service. Rows are inflated once and
 * recycled through the tagged GViewHolder.
 */
package com.BrivaRo.InfluenceReader.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.BrivaRo.InfluenceReader.R;
import com.BrivaRo.InfluenceReader.UrlInterface;
import com.BrivaRo.InfluenceReader.bean.OnlineShoppingBean;
import com.BrivaRo.InfluenceReader.util.ImgUtils;
import com.BrivaRo.InfluenceReader.util.ScreenUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 图书城下方---网购页面的适配器
 */
public class BookHomeOnlineShoppingAdapter extends BaseAdapter {
	/**
	 * Stored by reference; a null list counts as empty in getCount.
	 */
	private List<OnlineShoppingBean> mOnlineShoppingParseArray;
	private Context mContext;
	private DisplayImageOptions options; // 设置图片显示相关参数
	private ImageLoader imageLoader;// 异步加载图片

	public BookHomeOnlineShoppingAdapter(Context mContext,
			List<OnlineShoppingBean> mOnlineShoppingParseArray) {
		this.mContext = mContext;
		this.mOnlineShoppingParseArray = mOnlineShoppingParseArray;
		options = ImgUtils.mDisplayImageOptions();// 设置图片显示相关参数
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return mOnlineShoppingParseArray != null ? mOnlineShoppingParseArray
				.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		return mOnlineShoppingParseArray.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GViewHolder holder;
		if (convertView == null) {
			holder = new GViewHolder();
			// Inflated without a parent, so the layout root's own layout parameters are not
			// applied; the image size is set in code below.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_book_city_classify, null);
			holder.img_classify = (ImageView) convertView
					.findViewById(R.id.img_classify);

			// The image box is 30% of screen width by 8% of screen height, so a 1080x1920 screen
			// gives 324x153 px, with 10 px side margins.
			int w = ScreenUtils.getScreenWidth(mContext);
			int h = ScreenUtils.getScreenHeight(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					(int) (w * 0.3), (int) (h * 0.08));
			params.setMargins(10, 0, 10, 0);
			holder.img_classify.setLayoutParams(params);
			// 最后给布局设置一个tag
			convertView.setTag(holder);

		} else {
			holder = (GViewHolder) convertView.getTag();
		}
		
		OnlineShoppingBean onlineShoppingBean = mOnlineShoppingParseArray
				.get(position);
		// The bean's URL is appended to the file-service prefix with a "/" between them, then
		// loaded into the recycled image view with the shared display options.
		String url = UrlInterface.TestFileServiceURLHead
				+ "/" + onlineShoppingBean.getURL();
		imageLoader.displayImage(url, holder.img_classify, options);

		return convertView;
	}

	public static class GViewHolder {// 优化gridview
		ImageView img_classify;
	}
}
