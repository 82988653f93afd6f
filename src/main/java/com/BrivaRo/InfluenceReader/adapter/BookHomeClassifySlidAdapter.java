/*
 * Adapter for the book side-sliding list of categories. Each row pairs an image loaded from the
 * file server with a title taken, by position, from the menu_classify string array rather than
 * from the MenuCatagory bean. Rows are inflated once and recycled through ViewHolder, and the
 * image size is set from the screen dimensions only at inflation.
 */
package com.BrivaRo.InfluenceReader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BrivaRo.InfluenceReader.R;
import com.BrivaRo.InfluenceReader.UrlInterface;
import com.BrivaRo.InfluenceReader.bean.MenuCatagory;
import com.BrivaRo.InfluenceReader.util.ImgUtils;
import com.BrivaRo.InfluenceReader.util.ScreenUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 *图书侧拉listview的adapter
 * 
 */
public class BookHomeClassifySlidAdapter extends BaseAdapter {

	private Context mContext;// 上下文
	List<MenuCatagory> parseArray;
	private Animation animation;// 动画
	private Map<Integer, Boolean> isFrist;
	private DisplayImageOptions options = ImgUtils.mDisplayImageOptions();
	private ImageLoader imageLoader;// 图片加载

	public BookHomeClassifySlidAdapter(Context mContext, List<MenuCatagory> parseArray) {
		super();
		this.mContext = mContext;
		this.parseArray = parseArray;
		imageLoader = ImageLoader.getInstance();
		// One Animation instance is loaded here and shared by every row.
		animation = AnimationUtils.loadAnimation(mContext, R.anim.woniu_list_item);
		isFrist = new HashMap<Integer, Boolean>();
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_book_city_classify_slid, null);
			holder.img_classify_menu_second = (ImageView) convertView.findViewById(R.id.img_classify_menu_second);
			holder.tv_classify_menu_second = (TextView) convertView.findViewById(R.id.tv_classify_menu_second);
			
			//获取屏幕宽和高
			int h = ScreenUtils.getScreenHeight(mContext);
			int w = ScreenUtils.getScreenWidth(mContext);
			//动态设置图片的宽和高
			RelativeLayout.LayoutParams pa = new RelativeLayout.LayoutParams((int)(w*0.63), (int) (h * 0.3));
			pa.setMargins(10, 0, 10, 0);
			holder.img_classify_menu_second.setLayoutParams(pa);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The row and its title start the same shared Animation object every time a row is bound,
		// recycled rows included, so the animation restarts as rows scroll into view.
		convertView.startAnimation(animation);// 加载动画
		holder.tv_classify_menu_second.startAnimation(animation);
		isFrist.put(position, false);
		
		MenuCatagory bean = parseArray.get(position);
		
		// The image address is the file-server head, then "/", then the bean's URL.
		String IconURL = UrlInterface.TestFileServiceURLHead +"/"+ bean.getURL();
		// The string array is read again on every bind. Its entry at the same position supplies
		// the title, so it needs at least as many entries as parseArray, or the lookup throws
		// ArrayIndexOutOfBoundsException.
		String[] menuData = mContext.getResources().getStringArray(R.array.menu_classify);
		//图书类别
		holder.tv_classify_menu_second.setText(menuData[position]);
		//加载图片
		imageLoader.displayImage(IconURL, holder.img_classify_menu_second, options);
		
		return convertView;
	}
	
	static class ViewHolder {

		ImageView img_classify_menu_second;
		TextView tv_classify_menu_second;
	}

}
