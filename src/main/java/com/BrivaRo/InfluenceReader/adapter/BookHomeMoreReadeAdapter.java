/*
 * Lists the user's preferred books as rows pairing a cover with the book's title, authors and
 * description, each bound from the BookBean at that position. Rows are inflated once and recycled
 * through the tagged ViewHolder, and the cover is sized from screen width and loaded
 * asynchronously.
 */
package com.BrivaRo.InfluenceReader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BrivaRo.InfluenceReader.R;
import com.BrivaRo.InfluenceReader.UrlInterface;
import com.BrivaRo.InfluenceReader.bean.BookBean;
import com.BrivaRo.InfluenceReader.util.ImgUtils;
import com.BrivaRo.InfluenceReader.util.ScreenUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 更多我的偏好的Adapter
 */
public class BookHomeMoreReadeAdapter extends BaseAdapter {

	/**
	 * Stored by reference; a null list counts as empty in getCount.
	 */
	private List<BookBean> mMoreReadParseArray;
	private Context context;
	private ImageLoader imageLoader; // 加载网络图片.
	/**
	 * Display options are built at field initialization, before the constructor body runs.
	 */
	private DisplayImageOptions options = ImgUtils.mDisplayImageOptions();

	public BookHomeMoreReadeAdapter(Context mContext, List<BookBean> moreReadParseArray) {
		context = mContext;
		mMoreReadParseArray = moreReadParseArray;
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return mMoreReadParseArray != null ? mMoreReadParseArray.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mMoreReadParseArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_person_preference, null);

			holder.img_person_preference = (ImageView) convertView.findViewById(R.id.img_person_preference);
			holder.tv_person_preference_title = (TextView) convertView.findViewById(R.id.tv_person_preference_title);
			holder.tv_person_preference_author = (TextView) convertView.findViewById(R.id.tv_person_preference_author);
			holder.tv_person_preference_intr = (TextView) convertView.findViewById(R.id.tv_person_preference_intr);
			// The cover is 30% of screen width tall and 10 px narrower than that, so a 1080 px
			// wide screen gives 314x324 px, with a 20 px left margin.
			int w = ScreenUtils.getScreenWidth(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (w * 0.3 - 10), (int) (w * 0.3));
			params.setMargins(20, 10, 0, 10);
			holder.img_person_preference.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every call rebinds all three texts and the cover, so a recycled row never keeps the
		// previous book's values.
		BookBean bean = mMoreReadParseArray.get(position);

		holder.tv_person_preference_title.setText(bean.getBOOKNAME());
		holder.tv_person_preference_author.setText(bean.getBOOKAUTHORS());
		holder.tv_person_preference_intr.setText(bean.getDESCRIPTION());
		// The prefix and COVERURL are joined as-is, with no separator added.
		String url = UrlInterface.TestFileServiceURLHead + bean.getCOVERURL();

		imageLoader.displayImage(url, holder.img_person_preference, options);

		return convertView;
	}

	public static class ViewHolder {
		LinearLayout ll_person_preference;
		ImageView img_person_preference;
		TextView tv_person_preference_title;
		TextView tv_person_preference_author;
		TextView tv_person_preference_intr;
	}
}
