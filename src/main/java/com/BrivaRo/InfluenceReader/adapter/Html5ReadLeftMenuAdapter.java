/*
 * Lists snapshot pages for a side menu, each row showing a thumbnail decoded from a local file and
 * the page's title. setDatas must run before the list is shown, because it supplies both the
 * snapshots and the base folder that thumbnail paths are built on.
 */
package com.BrivaRo.InfluenceReader.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.BrivaRo.InfluenceReader.R;
import com.BrivaRo.InfluenceReader.bean.Snapshot;

import java.io.File;
import java.util.List;

public class Html5ReadLeftMenuAdapter extends BaseAdapter {
	private List<Snapshot> mList;
	private String basePath;

	public void setDatas(List<Snapshot> list, String pathName) {
		this.mList = list;
		basePath = pathName;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Snapshot getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Context context = parent.getContext();
		Snapshot snapshot = mList.get(position);
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_html5_read_leftmenu, null);
			viewHolder.ivLogo = (ImageView) view.findViewById(R.id.html5_read_left_menu_iv);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.html5_read_left_menu_tv);
			view.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		String snapshotId = snapshot.getSnapshotId();
		String filePath;
		// An id that starts with "/" is appended after one separator, any other id after two.
		if (snapshotId.startsWith("/")) {
			filePath = basePath +File.separator + snapshotId;
		} else {
			filePath = basePath +File.separator + File.separator + snapshotId;
		}
		// decodeFile returns null when the file is missing or cannot be decoded, and setting a
		// null bitmap clears the image, so such a row shows no thumbnail. Decoding runs on every
		// bind, recycled rows included.
		Bitmap bitmap = BitmapFactory.decodeFile(filePath);
		viewHolder.ivLogo.setImageBitmap(bitmap);
		viewHolder.tvTitle.setText(snapshot.getPageTitle());
		return view;
	}

	static class ViewHolder {
		public ImageView ivLogo;
		public TextView tvTitle;
	}
}
