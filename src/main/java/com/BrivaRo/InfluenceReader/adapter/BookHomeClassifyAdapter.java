/*
 * Shows menu categories as a list of images. setDatas replaces the list and refreshes the view.
 * getView inflates a row only when there is no view to recycle, and sizes its image to 40% of
 * screen width by 10% of screen height. It then loads the category picture from the file server
 * through the shared ImageLoader.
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
import com.BrivaRo.InfluenceReader.bean.MenuCatagory;
import com.BrivaRo.InfluenceReader.util.ImgUtils;
import com.BrivaRo.InfluenceReader.util.ScreenUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

public class BookHomeClassifyAdapter extends BaseAdapter {

	/**
	 * This field is static, so every adapter instance shares one reference, and each constructor
	 * call reassigns it from ImageLoader.getInstance().
	 */
	private static ImageLoader imageLoader;
	private List<MenuCatagory> mList;
	private DisplayImageOptions options;

	public BookHomeClassifyAdapter() {
		super();
		options = ImgUtils.mDisplayImageOptions();
		imageLoader = ImageLoader.getInstance();
	}

	public void setDatas(List<MenuCatagory> list) {
		this.mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Until setDatas is called, or after it is given null, the adapter reports no rows, so the
		// list never asks getView for a position.
		return mList != null ? mList.size() : 0;
	}

	@Override
	public MenuCatagory getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_book_city_classify, parent, false);
			holder.img_classify = (ImageView) convertView.findViewById(R.id.img_classify);
			//获取屏幕宽和高
			int w = ScreenUtils.getScreenWidth(context);
			int h = ScreenUtils.getScreenHeight(context);
			// Example: on a 1080 by 1920 screen the image is 432 by 192 pixels. The size is fixed
			// when the row is first inflated, and recycled views keep it.
			LinearLayout.LayoutParams pa = new LinearLayout.LayoutParams((int) (w * 0.4), (int) (h * 0.1));
			pa.setMargins(10, 0, 10, 0);
			holder.img_classify.setLayoutParams(pa);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		MenuCatagory classification = mList.get(position);
		String coverUrl = classification.getURL();
		String imgUrl = UrlInterface.TestFileServiceURLHead + classification.getURL();
		// A URL that already starts with "/" is appended as is. Otherwise File.separator, which is
		// "/" on Android, is inserted first, so "a.png" still gets a slash before it. A null URL
		// throws here.
		if (coverUrl.startsWith("/")) {
			imgUrl = UrlInterface.TestFileServiceURLHead + classification.getURL();
		} else {
			imgUrl = UrlInterface.TestFileServiceURLHead + File.separator + classification.getURL();
		}
		
		imageLoader.displayImage(imgUrl, holder.img_classify, options);
		return convertView;
	}

	static class ViewHolder {
		ImageView img_classify;
	}

}
