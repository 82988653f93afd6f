/*
 * Binds a list of sales activities to rows with a name, start and end dates, and a logo loaded
 * through the shared ImageLoader. setDatas swaps the list and redraws; getView inflates or
 * recycles a row, sizes its logo from the parent's width, and builds the logo URL from the file
 * service prefix and the item's icon path.
 */
package com.BrivaRo.InfluenceReader.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BrivaRo.InfluenceReader.R;
import com.BrivaRo.InfluenceReader.UrlInterface;
import com.BrivaRo.InfluenceReader.bean.SalesActivity;
import com.BrivaRo.InfluenceReader.util.ImgUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SalesActivityAdapter extends BaseAdapter{
	private List<SalesActivity> mList;
	
	public void setDatas(List<SalesActivity> list) {
		this.mList = list;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public SalesActivity getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		Context context = parent.getContext();
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_sales_activity, null);
			holder.ivLogo = (ImageView)convertView.findViewById(R.id.sales_activity_logo);
			holder.tvName = (TextView)convertView.findViewById(R.id.sales_activity_name);
			holder.tvStartDate = (TextView)convertView.findViewById(R.id.sales_activity_start_date);
			holder.tvEndDate = (TextView)convertView.findViewById(R.id.sales_activity_end_date);
			// The parent's current width, read once per inflated row, sets the logo size.
			int parentWidth = parent.getWidth();
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.ivLogo.getLayoutParams();
			// Width is 37.5% and height is 24% of the parent width; an 800 px parent gives a 300
			// by 192 px logo.
			params.width = (int) (parentWidth * 0.375);
			params.height = (int) (parentWidth * 0.24);
			holder.ivLogo.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SalesActivity item = mList.get(position);
		holder.tvName.setText(item.getActName());
		holder.tvStartDate.setText(item.getStartDate());
		holder.tvEndDate.setText(item.getEndDate());
		String logoUrl = item.getIcon();
		// Adds a leading slash only when it is missing, so "img/a.png" and "/img/a.png" both
		// become "/img/a.png". An empty icon is left empty.
		if (!TextUtils.isEmpty(logoUrl) && !logoUrl.startsWith("/")) {
			logoUrl = "/" + logoUrl;
		}
		String url = UrlInterface.TestFileServiceURLHead+logoUrl;
		imageLoader.displayImage(url, holder.ivLogo, options);
		return convertView;
	}
	
	static class ViewHolder{
		TextView tvEndDate;
		TextView tvStartDate;
		TextView tvName;
		ImageView ivLogo;
	}
	
	/**
	 * One shared loader for all instances; the display options come from ImgUtils for each
	 * adapter.
	 */
	private static ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = ImgUtils.mDisplayImageOptions();
}
