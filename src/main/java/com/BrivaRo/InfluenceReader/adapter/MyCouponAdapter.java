/*
 * Fills recycled coupon rows through a ViewHolder kept in the view tag. The list is kept by
 * reference, so calling setDatas again with the same list after appending is enough to show the
 * new rows.
 */
package com.BrivaRo.InfluenceReader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.BrivaRo.InfluenceReader.R;
import com.BrivaRo.InfluenceReader.bean.Coupon;

import java.util.List;

/**
 * 我的优惠券列表。过期和已使用（CODESTATE 2）的券调用方已去掉，所以每张都是“未使用”。
 */
public class MyCouponAdapter extends BaseAdapter {

	private List<Coupon> mList;

	/** 调用方追加后会再传同一个列表，所以这里要刷新 */
	public void setDatas(List<Coupon> list) {
		this.mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so nothing is drawn before the first setDatas.
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Coupon getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_coupon, parent, false);
			holder = new ViewHolder();
			holder.tvPrice = (TextView) convertView.findViewById(R.id.coupon_price);
			holder.tvState = (TextView) convertView.findViewById(R.id.coupon_state);
			holder.tvDate = (TextView) convertView.findViewById(R.id.coupon_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Coupon coupon = mList.get(position);
		// The price is printed as stored and followed by 元, so a PRICE of 5 shows as 5元.
		holder.tvPrice.setText(coupon.getPRICE() + "元");
		// The state text is the same for every row and reads no coupon field.
		holder.tvState.setText(R.string.coupon_unuse);
		// The valid date is inserted into a formatted string resource as its only argument.
		holder.tvDate.setText(context.getString(R.string.coupon_validdate_1, coupon.getVALIDDATE()));
		return convertView;
	}

	static class ViewHolder {
		TextView tvPrice, tvState, tvDate;
	}
}
