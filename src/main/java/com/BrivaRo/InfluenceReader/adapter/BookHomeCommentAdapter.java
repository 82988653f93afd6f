/*
 * Backs the book-city list of recent hot comments: each HotCommentBean becomes a row showing the
 * commenter's nickname, date, rating stars, comment text, book cover, title, author and praise
 * count. Rows are inflated once, sized from the screen dimensions and given two click listeners
 * that read the row's current position from the shared ViewHolder, so a recycled row acts on
 * whatever comment it is bound to now. Tapping the cover hands the book id to MainActivity.
 * Tapping praise checks the stored login, calls the server through httpPraise and, on success,
 * raises the bean's count and redraws the list.
 */
package com.BrivaRo.InfluenceReader.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.BrivaRo.InfluenceReader.R;
import com.BrivaRo.InfluenceReader.ReadHttpClient;
import com.BrivaRo.InfluenceReader.UrlInterface;
import com.BrivaRo.InfluenceReader.activity.MainActivity;
import com.BrivaRo.InfluenceReader.bean.HotCommentBean;
import com.BrivaRo.InfluenceReader.bean.UserBean;
import com.BrivaRo.InfluenceReader.util.ImgUtils;
import com.BrivaRo.InfluenceReader.util.LogUtils;
import com.BrivaRo.InfluenceReader.util.SPUtils;
import com.BrivaRo.InfluenceReader.util.ScreenUtils;
import com.BrivaRo.InfluenceReader.util.Utils;
import com.BrivaRo.InfluenceReader.view.LoadingProgressDialog;
import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图书城下方-------最新热评的适配器
 */
public class BookHomeCommentAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Held by reference, so httpPraise writes the new praise count straight into the caller's
	 * beans; a null list counts as empty in getCount.
	 */
	private List<HotCommentBean> mHotReviews;
	private ImageLoader imageLoader;// 异步加载图片
	private DisplayImageOptions options; // 设置图片显示相关参数
	private ReadHttpClient httpClient;
	private LoadingProgressDialog loadingDialog;// 进度条
	public UserBean user;
	public MainActivity mActivity;

	public BookHomeCommentAdapter(Context mContext ,List<HotCommentBean> mHotReviews) {
		this.mContext = mContext;
		this.mHotReviews=mHotReviews;
		// The cast means the Context passed in must be a MainActivity, which the cover listener
		// later uses for navigation.
		mActivity = (MainActivity)mContext;
		options = ImgUtils.mDisplayImageOptions();// 设置图片显示相关参数
		httpClient = ReadHttpClient.getInstance();
		imageLoader=ImageLoader.getInstance();
		loadingDialog = LoadingProgressDialog.create(mContext, "加载中...");
		user=getUser();
	}
	// 获取用户相关信息
	public UserBean getUser() {
		// Returns null when no "UserInfo" string is stored or it is empty; otherwise fastjson
		// parses the stored JSON into a UserBean.
		UserBean user = null;
		String userInfo = SPUtils.getString(mContext, "UserInfo", null);
		if (!TextUtils.isEmpty(userInfo)) {
			LogUtils.i("userInfo = " + userInfo);
			user = JSON.parseObject(userInfo, UserBean.class);
		}
		return user;
	}
	
	@Override
	public int getCount() {
		return mHotReviews != null ? mHotReviews.size() : 0;
	
	}

	@Override
	public Object getItem(int position) {
		return mHotReviews.get(position);
	
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Finding views, sizing them and attaching listeners happen only here, once per inflated
		// row; recycled rows skip this and reuse the tagged holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_book_city_hot_comment, null);
			holder.img_hot_comment_head = (ImageView) convertView.findViewById(R.id.img_hot_comment_head);//头像
			holder.img_hot_comment_book = (ImageView) convertView.findViewById(R.id.img_hot_comment_book);//图片
			holder.tv_hot_comment_date = (TextView) convertView.findViewById(R.id.tv_hot_comment_date);//日期
			holder.ll_book_intr=(LinearLayout)convertView.findViewById(R.id.ll_book_intr);//书本的简介
			holder.book_city_hot_comment_username=(TextView)convertView.findViewById(R.id.book_city_hot_comment_username);//用户名
			holder.img_book_city_comment_praise=(LinearLayout)convertView.findViewById(R.id.img_book_city_comment_praise);
			holder.tv_hot_comment=(TextView)convertView.findViewById(R.id.tv_hot_comment);//热评
			holder.tv_book_city_comment_praise_num=(TextView)convertView.findViewById(R.id.tv_book_city_comment_praise_num);//点赞的个数
			holder.book_city_hot_comment_rating_bar=(RatingBar)convertView.findViewById(R.id.book_city_hot_comment_rating_bar);
			// Indicator mode makes the stars display-only, so touching them cannot change a shown
			// rating.
			holder.book_city_hot_comment_rating_bar.setIsIndicator(true);
			holder.tv_hot_comment_book_name=(TextView)convertView.findViewById(R.id.tv_hot_comment_book_name);//图书的名字
			holder.tv_hot_comment_book_author=(TextView)convertView.findViewById(R.id.tv_hot_comment_book_author);//图书的作者
			
			// Sizes are fractions of the screen: on a 1080x1920 screen the head image is 108x192
			// px, the cover 216x216 px, and the intro block 226 px tall with a 151 px left margin.
			int w=ScreenUtils.getScreenWidth(mContext);
			int h=ScreenUtils.getScreenHeight(mContext);
			LinearLayout.LayoutParams head_params=new LinearLayout.LayoutParams((int)(w*0.1),(int)(h*0.1));
			head_params.setMargins(10, 5, 10, 5);
			holder.img_hot_comment_head.setLayoutParams(head_params);
			LinearLayout.LayoutParams pic_params=new LinearLayout.LayoutParams((int)(w*0.2),(int)(w*0.2));
			pic_params.setMargins(5, 5, 10, 5);
			holder.img_hot_comment_book.setLayoutParams(pic_params);
			LinearLayout.LayoutParams ll_book_intr=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(w*0.21));
			ll_book_intr.setMargins((int)(w*0.14), 10, 10, 10);
			holder.ll_book_intr.setLayoutParams(ll_book_intr);
			
			//给点赞按钮设置事件 
			final ViewHolder finalHolder = holder;
			// The listener reads finalHolder.position rather than the position argument, because
			// it is attached only once at inflation and must follow the comment the row shows at
			// click time.
			holder.img_book_city_comment_praise.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//点赞
					String userInfo = SPUtils.getString(mContext, "UserInfo", null);
					// A user counts as logged in only when stored UserInfo is non-empty and parses
					// to a UserBean with a non-empty USERID; the current COLLECTNUM is then parsed
					// with Integer.valueOf, so it must be a plain integer string.
					if (!TextUtils.isEmpty(userInfo)) {
						UserBean userBean = JSON.parseObject(userInfo, UserBean.class);
						if (userBean == null || TextUtils.isEmpty(userBean.getUSERID())) {
							// 用户没有登录
							Utils.showToast(mContext, "您还没有登录，请先登录");
						} else {
							// 用户登录了
							httpPraise(mHotReviews.get(finalHolder.position).getID(), userBean.getUSERID(), mHotReviews.get(finalHolder.position),
									Integer.valueOf(mHotReviews.get(finalHolder.position).getCOLLECTNUM()));
						}
					} else {
						Utils.showToast(mContext, "您还没有登录，请先登录");
					}
				}
			});
			
			holder.img_hot_comment_book.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//把图书的id传到详情页面
					Bundle bundle = new Bundle();
					// The trimmed book id goes under the "bookId" key and is passed with 14 to
					// mActivity.index.
					bundle.putString("bookId", mHotReviews.get(finalHolder.position).getBOOKID().trim());
					
					mActivity.index(14, bundle);
				}
			});
			
			//最后给此布局设置一个tag
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 复用的布局也要记住当前行的位置
		holder.position = position;
		// Binding runs on every call, new or recycled, so the cover, texts and stars are all
		// overwritten for the current comment.
		HotCommentBean bean=mHotReviews.get(position);
		String url = UrlInterface.TestFileServiceURLHead + bean.getCOVERURL();
		//使用imageLoader来加载下载好的图片
		imageLoader.displayImage(url, holder.img_hot_comment_book, options);
		holder.tv_hot_comment_date.setText(bean.getUPDATED());
		holder.tv_book_city_comment_praise_num.setText(bean.getCOLLECTNUM());
		// RATING must be a numeric string; "3.5", for example, gives three and a half stars.
		holder.book_city_hot_comment_rating_bar.setRating(Float.valueOf(bean.getRATING()));//星星的个数
		holder.tv_hot_comment.setText(bean.getBOOKSUMMARY());
		holder.tv_hot_comment_book_name.setText(bean.getBOOKNAME());
		holder.tv_hot_comment_book_author.setText(bean.getBOOKAUTHOR());
		String name=bean.getCUSTOMER().getNickName();
		holder.book_city_hot_comment_username.setText(name);
		return convertView;
	}
	
/**
 * 点赞
 */
private void httpPraise(String Id, String userId, final HotCommentBean bean, final int num) {
	/* 显示进度条 */
	loadingDialog.show();
	// The request completes in a callback; the dialog shown above stays up until that callback
	// dismisses it, and bean and num are final so the callback can use them.
	httpClient.bookPraise(Id, userId ,new ReadHttpClient.OnSuccessfulResultListener() {
		
		@Override
		public void getSuccessfulResult(String contentAsString) {
			//隐藏进度条
			loadingDialog.dismiss();
			
			try {
				//得到返回的状态码
				JSONObject jsonObject=new JSONObject(contentAsString);
				// The reply is read as {"result":{"status":...}}; statuses "0" to "3" each show
				// one toast, only "1" changes data, and any other status does nothing.
				JSONObject json = jsonObject.getJSONObject("result");
				String status = json.getString("status");
				if (status.equals("0")) {
					Utils.showToast(mContext, "用户不存在");
				}else if (status.equals("1")) {
					// The comment's count becomes the count read at click time plus one, so "12"
					// turns into 13, and the list shows it on the comment's row.
					Utils.showToast(mContext, "点赞成功");
					// 改变点赞个数
					bean.setCOLLECTNUM(String.valueOf(num + 1));
					// Redraws the visible rows so getView binds the updated COLLECTNUM.
					notifyDataSetChanged();
				}else if (status.equals("2")) {
					Utils.showToast(mContext, "评论id不正确");
				}else if (status.equals("3")) {
					Utils.showToast(mContext, "已经为该评论点赞");
				}
				
			} catch (JSONException e) {
				// A malformed reply is only logged; the dialog was already dismissed before
				// parsing.
				e.printStackTrace();
			}
			
		}
	});
		
	}


	public static class ViewHolder {//优化listview
		ImageView img_hot_comment_head;
		ImageView img_hot_comment_book;
		LinearLayout ll_book_intr;
		TextView tv_hot_comment_date;
		TextView book_city_hot_comment_username;
		TextView tv_hot_comment;
		LinearLayout img_book_city_comment_praise;
		TextView tv_book_city_comment_praise_num;
		RatingBar book_city_hot_comment_rating_bar;
		TextView tv_hot_comment_book_name;
		TextView tv_hot_comment_book_author;
		/**
		 * Index of the comment this row currently shows, rewritten on each getView and read by
		 * both click listeners.
		 */
		int position;
	}
}
