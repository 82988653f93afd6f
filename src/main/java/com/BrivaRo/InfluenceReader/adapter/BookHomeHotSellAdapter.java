/*
 * Feeds one-row grids of book covers: each BookBean becomes one image loaded asynchronously from
 * the file service with the shared display options. Both the list and the Context may arrive late,
 * through setDatas and through the parent view at first inflation, so an instance can exist before
 * its data does.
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
import com.BrivaRo.InfluenceReader.bean.BookBean;
import com.BrivaRo.InfluenceReader.util.ImgUtils;
import com.BrivaRo.InfluenceReader.util.ScreenUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 *图书城下方------------热销首页中部类型的图片的适配器
 */
public class BookHomeHotSellAdapter extends BaseAdapter {

	/**
	 * May be null until setDatas runs; getCount then reports zero, so getView is not asked for any
	 * row.
	 */
	private List<BookBean> mParseArray;
	private Context mContext;
	private DisplayImageOptions options; // 设置图片显示相关参数
	private ImageLoader imageLoader;// 异步加载图片

	/** 首页各横条与书架“最近阅读”用：Context 取自 GridView，数据由 setDatas 给出 */
	public BookHomeHotSellAdapter() {
		// Delegates with both values null; setDatas and getView fill them in later.
		this(null, null);
	}

	public BookHomeHotSellAdapter(Context mContext, List<BookBean> mParseArray) {
		this.mContext = mContext;
		this.mParseArray = mParseArray;
		options = ImgUtils.mDisplayImageOptions();// 设置图片显示相关参数
		imageLoader = ImageLoader.getInstance();
	}

	/** 替换列表并刷新（调用方自己不刷新） */
	public void setDatas(List<BookBean> mParseArray) {
		this.mParseArray = mParseArray;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mParseArray != null ? mParseArray.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		return mParseArray.get(position);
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
			// With the no-argument constructor, the Context comes from the parent the first time a
			// row is inflated and is kept for all later rows.
			if (mContext == null) mContext = parent.getContext();
			holder = new GViewHolder();
			convertView = LayoutInflater.from(mContext)
					.inflate(R.layout.item_book_city_classify, null);
			holder.img_classify = (ImageView) convertView
					.findViewById(R.id.img_classify);

			// The cover fills its grid column and is 30% of screen width tall, the row height the
			// callers give their one-row grids. Margins are raw pixels.
			int w = ScreenUtils.getScreenWidth(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, (int) (w * 0.3));
			params.setMargins(10, 0, 10, 0);
			holder.img_classify.setLayoutParams(params);
			// 最后给布局设置一个tag
			convertView.setTag(holder);

		} else {
			holder = (GViewHolder) convertView.getTag();
		}
		BookBean bookBean = mParseArray.get(position);
		// The prefix and COVERURL are joined with a "/" between them.
		String url = UrlInterface.TestFileServiceURLHead
				+ "/" + bookBean.getCOVERURL();

		imageLoader.displayImage(url, holder.img_classify, options);
		return convertView;
	}

	public static class GViewHolder {// 优化gridview
		ImageView img_classify;
	}
}
