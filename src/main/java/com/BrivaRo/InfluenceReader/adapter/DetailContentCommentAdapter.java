/*
 * Shows comments with the user's nickname, date, text, praise count and a read-only star rating,
 * and lets a logged-in user praise a comment. A tap reads the stored user JSON from shared
 * preferences at click time, and httpPraise then sends the request through the shared
 * ReadHttpClient. When the result status is "1", the comment's count is raised and the list is
 * redrawn. The other known statuses only show a toast.
 */
package com.BrivaRo.InfluenceReader.adapter;

import android.content.Context;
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
import com.BrivaRo.InfluenceReader.bean.HotCommentBean;
import com.BrivaRo.InfluenceReader.bean.UserBean;
import com.BrivaRo.InfluenceReader.util.LogUtils;
import com.BrivaRo.InfluenceReader.util.SPUtils;
import com.BrivaRo.InfluenceReader.util.Utils;
import com.alibaba.fastjson.JSON;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailContentCommentAdapter extends BaseAdapter {
	private Context mContext;
	private List<HotCommentBean> mHotCommentList;
	/**
	 * Parsed once in the constructors and not refreshed later. It is null when no user info is
	 * stored.
	 */
	public UserBean user;
	private ReadHttpClient httpClient;


	public DetailContentCommentAdapter(Context context, List<HotCommentBean> list) {
		this.mContext = context;
		this.mHotCommentList = list;
		httpClient = ReadHttpClient.getInstance();
		user = getUser();
	}

	/**
	 * 解析用户信息
	 *
	 */
	public UserBean getUser() {
		UserBean user = null;
		String fromSP = SPUtils.getString(mContext, "UserInfo", null);
		if (!TextUtils.isEmpty(fromSP)) {
			// Logs the full stored user JSON.
			LogUtils.i("userInfo = " + fromSP);
			user = JSON.parseObject(fromSP, UserBean.class);
		}
		return user;
	}

	/**
	 * The list stays null until setDatas is called, and getCount reports zero until then.
	 */
	public DetailContentCommentAdapter(Context context) {
		this.mContext = context;
		httpClient = ReadHttpClient.getInstance();
		user = getUser();
	}

	/**
	 * Does not redraw, so the caller must call notifyDataSetChanged for the new list to show.
	 */
	public void setDatas(List<HotCommentBean> list) {
		this.mHotCommentList = list;
	}

	@Override
	public int getCount() {
		return mHotCommentList != null ? mHotCommentList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mHotCommentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static class ViewHolder {
		LinearLayout img_details_praise_container;
		ImageView img_recently_read;
		TextView tv_details_comment_username;
		TextView tv_details_comment_date;
		TextView tv_details_comment;
		TextView tv_details_praise_num;
		RatingBar tv_details_comment_rating_bar;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final Context context = parent.getContext();
		final ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_details_comment, null);
			holder.tv_details_comment_rating_bar = (RatingBar) view.findViewById(R.id.tv_details_comment_rating_bar);
			// Indicator mode makes the stars display-only, so users cannot change a comment's
			// rating.
			holder.tv_details_comment_rating_bar.setIsIndicator(true);
			holder.tv_details_comment_username = (TextView) view
					.findViewById(R.id.tv_details_comment_username);
			holder.tv_details_comment_date = (TextView) view
					.findViewById(R.id.tv_details_comment_date);
			holder.tv_details_comment = (TextView) view
					.findViewById(R.id.tv_details_comment);
			holder.tv_details_praise_num = (TextView) view
					.findViewById(R.id.tv_details_praise_num);
			holder.img_details_praise_container = (LinearLayout) view
					.findViewById(R.id.img_details_praise_container);
			// The listener is attached once per inflated row. The praise result is stored on the
			// comment itself, so a row rebound to another comment in the meantime is not touched.
			holder.img_details_praise_container
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// the row may have been recycled, so read the current position from the tag
							int itemPosition = (Integer) v.getTag();
							String userInfo = SPUtils.getString(context, "UserInfo", null);
							if (!TextUtils.isEmpty(userInfo)) {
								UserBean userBean = JSON.parseObject(userInfo, UserBean.class);
								if (userBean != null && !TextUtils.isEmpty(userBean.getUSERID())) {
									// COLLECTNUM is held as a string and parsed here, so a
									// non-numeric count throws NumberFormatException on the tap.
									// The parsed count is captured now, and a successful reply
									// stores that value plus one.
									httpPraise(mHotCommentList.get(itemPosition).getID(),
											userBean.getUSERID(),
											mHotCommentList.get(itemPosition),
											Integer.valueOf(mHotCommentList.get(
													itemPosition).getCOLLECTNUM())
									);
								} else {
									Utils.showToast(context, "您还没有登录，请先登录");
								}
							} else {
								Utils.showToast(context, "您还没有登录，请先登录");
							}

						}
					});
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Refreshed on every bind, whether the row is new or recycled, so the click handler always
		// reads the position this row now shows.
		holder.img_details_praise_container.setTag(position);
		HotCommentBean hotCommentBean= mHotCommentList.get(position);
		String userName = hotCommentBean.getCUSTOMER().getNickName();
		holder.tv_details_comment_username.setText(userName);
		holder.tv_details_comment_date.setText(hotCommentBean.getUPDATED());
		holder.tv_details_comment.setText(hotCommentBean.getSUMMARY());
		holder.tv_details_praise_num.setText(hotCommentBean.getCOLLECTNUM());
		float rat = hotCommentBean.getRATING();
		holder.tv_details_comment_rating_bar.setRating(rat);
		return view;
	}

	/**
	 * 请求点赞接口
	 * @param Id
	 * @param userId
	 */
	private void httpPraise(String Id, String userId, final HotCommentBean bean, final int num) {

		httpClient.bookPraise(Id, userId, new ReadHttpClient.OnSuccessfulResultListener() {

			@Override
			public void getSuccessfulResult(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					// Expects a body shaped as {"result":{"status":...}}. A missing key throws
					// JSONException, which is only printed below, so the user sees no toast.
					String status = obj.getJSONObject("result").getString("status");
					// Statuses other than "0" to "3" fall through without any message.
					if (status.equals("0")) {
						Utils.showToast(mContext, "用户不存在");
					} else if (status.equals("1")) {
						Utils.showToast(mContext, "点赞成功");
						// The comment's COLLECTNUM goes up from the count read at click time; the
						// list then shows it on whichever row holds that comment.
						bean.setCOLLECTNUM(String.valueOf(num + 1));
						notifyDataSetChanged();
					} else if (status.equals("2")) {
						Utils.showToast(mContext, "评论id不正确");
					} else if (status.equals("3")) {
						Utils.showToast(mContext, "已经为该评论点赞");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
