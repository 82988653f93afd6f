/*
 * Lists newsletter entries, each showing a title, content, time and an image fetched from the file
 * service by the ImageLoader singleton. The constructor records the screen size and initializes
 * the loader. Each newly inflated row's image is sized once to half the screen height, and getView
 * then fills the texts and builds the image URL on every bind.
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
import android.widget.TextView;

import com.BrivaRo.InfluenceReader.R;
import com.BrivaRo.InfluenceReader.UrlInterface;
import com.BrivaRo.InfluenceReader.bean.LatestBookInfoBean;
import com.BrivaRo.InfluenceReader.util.ImgUtils;
import com.BrivaRo.InfluenceReader.util.ScreenUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class LatestNewsletterAdapter extends BaseAdapter{

	private Context mContext;
	private ImageLoader imageLoader;
	private DisplayImageOptions options = ImgUtils.mDisplayImageOptions();
	private List<LatestBookInfoBean> parseArray;
	private int screenWidth;
	private int screenHeight;

	/**
	 * Replaces the list and redraws. A null list is allowed and yields zero rows.
	 */
	public void setDatas(List<LatestBookInfoBean> lbib) {
		parseArray = lbib;
		notifyDataSetChanged();
	}

	public LatestNewsletterAdapter(Context context) {
		screenWidth = ScreenUtils.getScreenWidth(context);
		screenHeight = ScreenUtils.getScreenHeight(context);
		this.mContext = context;
		imageLoader = ImageLoader.getInstance();
		// Initializes the process-wide singleton, so the configuration applies to every caller of
		// ImageLoader.getInstance().
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	@Override
	public int getCount() {
		return parseArray != null ? parseArray.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return parseArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static class GViewHolder{
		ImageView img_latest_news;
		TextView  tv_latest_news_title;
		TextView  tv_latest_news_desc;
		TextView  tv_latest_news_date;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		GViewHolder holder;
		if (view==null) {
			holder = new GViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_latest_newsletter, null);
			holder.img_latest_news = (ImageView)view.findViewById(R.id.img_latest_news);
			holder.tv_latest_news_title = (TextView)view.findViewById(R.id.tv_latest_news_title);
			holder.tv_latest_news_desc = (TextView)view.findViewById(R.id.tv_latest_news_desc);
			holder.tv_latest_news_date = (TextView)view.findViewById(R.id.tv_latest_news_date);

			// Full width and half the screen height, for example 960px on a 1920px-tall screen. It
			// is set only at inflation, and recycled rows keep it.
			LinearLayout.LayoutParams new_book_recommend_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(screenHeight*0.5));
			holder.img_latest_news.setLayoutParams(new_book_recommend_params);
			view.setTag(holder);
		}else {
			holder = (GViewHolder)view.getTag();
		}

		LatestBookInfoBean lbib = parseArray.get(position);
		holder.tv_latest_news_title.setText(lbib.getTITLE());
		holder.tv_latest_news_desc.setText(lbib.getCONTENT());
		holder.tv_latest_news_date.setText(lbib.getTIME());
		String latestNewsImg = lbib.getIMAGEURL();
		String imageUrl;
		// Ensures exactly one slash between the service head and the path: "img/a.jpg" gains a
		// leading "/", and "/img/a.jpg" is used as is. IMAGEURL must be non-null, since startsWith
		// is called on it.
		if (latestNewsImg.startsWith("/")) {
			imageUrl = UrlInterface.TestFileServiceURLHead + lbib.getIMAGEURL();
		} else {
			imageUrl = UrlInterface.TestFileServiceURLHead + "/" + lbib.getIMAGEURL();
		}
		imageLoader.displayImage(imageUrl, holder.img_latest_news, options);
		return view;
	}

}
