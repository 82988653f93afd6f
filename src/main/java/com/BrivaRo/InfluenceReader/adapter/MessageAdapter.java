/*
 * Binds each MessageBean to a recycled row through a ViewHolder kept in the view tag. setDatas
 * stores the given list reference instead of copying it.
 */
package com.BrivaRo.InfluenceReader.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.BrivaRo.InfluenceReader.R;
import com.BrivaRo.InfluenceReader.bean.MessageBean;

import java.util.List;

/**
 * 最新消息列表。未读（status != 1）的消息前有红点，已读的行换成灰底。
 */
public class MessageAdapter extends BaseAdapter {

	private List<MessageBean> mList;

	/** 删除后调用方只调这个方法，所以这里要刷新 */
	public void setDatas(List<MessageBean> list) {
		this.mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before the first setDatas.
		return mList != null ? mList.size() : 0;
	}

	@Override
	public MessageBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_newest_message, parent, false);
			holder = new ViewHolder();
			holder.tvContent = (TextView) convertView.findViewById(R.id.newest_message_content);
			holder.tvTime = (TextView) convertView.findViewById(R.id.newest_message_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MessageBean message = mList.get(position);
		// Only status 1 counts as read; any other value, including 0, shows the red dot.
		boolean read = message.getStatus() == 1;
		holder.tvContent.setText(message.getTITLE() + "：" + message.getCONTENT());
		// Passing 0 when the message is read clears a dot left over on a recycled row.
		holder.tvContent.setCompoundDrawablesWithIntrinsicBounds(read ? 0 : R.drawable.dot_red, 0, 0, 0);
		holder.tvTime.setText(message.getTIME());
		// Both branches set the background, because a reused row would otherwise keep the grey of
		// an earlier read message.
		if (read) {
			convertView.setBackgroundResource(R.color.readed_bg);
		} else {
			convertView.setBackgroundColor(0);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tvContent, tvTime;
	}
}
