/*
 * Shows the logged-in user's messages in a list whose rows swipe open a two-button menu, loaded
 * from the server once when the view is built. initCustomView copies the stored user id into the
 * inherited user object, wires taps and the swipe menu, and then calls loadData. Opening, marking
 * read and deleting each send a request with that user id and the message's ID, update mList and
 * the adapter in the callback, and send the "com.ation.new.message" broadcast. mList and adapter
 * are created on the first refreshData call, so they stay null until a response with at least one
 * message arrives.
 */
package com.BrivaRo.InfluenceReader.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.BrivaRo.InfluenceReader.R;
import com.BrivaRo.InfluenceReader.ReadHttpClient;
import com.BrivaRo.InfluenceReader.adapter.MessageAdapter;
import com.BrivaRo.InfluenceReader.bean.MessageBean;
import com.BrivaRo.InfluenceReader.bean.UserBean;
import com.BrivaRo.InfluenceReader.util.SPUtils;
import com.BrivaRo.InfluenceReader.util.Utils;
import com.BrivaRo.InfluenceReader.view.SwipeMenu;
import com.BrivaRo.InfluenceReader.view.SwipeMenuCreator;
import com.BrivaRo.InfluenceReader.view.SwipeMenuItem;
import com.BrivaRo.InfluenceReader.view.SwipeMenuListView;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewestMessageFragment extends BaseFragmnet {
	
	private SwipeMenuListView mListView;
	private List<MessageBean> mList;
	private MessageAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setCustomViewLayout(R.layout.fragment_newest_message);
		return baseView;
	}
	
	@Override
	public boolean showTitlebar() {
		return true;
	}
	
	@Override
	public String title() {
		return "最新消息";
	}
	
	@Override
	public void onBackClick() {
		mActivity.index(1);
	}

	@Override
	public void initCustomView(View view) {
		// Expects a "UserInfo" JSON entry to have been saved before this fragment opens, because
		// getUSERID is called on the parsed bean directly.
		String json = (String) SPUtils.get(getActivity(), "UserInfo",
				new String());
		UserBean userBean = JSON.parseObject(json, UserBean.class);
		String userid = userBean.getUSERID();
		// Every later request reads the id back from user, so this must run before loadData and
		// before any menu action.
		user.setUSERID(userid);
		mListView = (SwipeMenuListView) view
				.findViewById(R.id.newest_message_lv);
		initSwipeMenu();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				openMessageDetail(position);
			}
		});
		loadData();
	}
	
	/**
	 * 进入消息详情页
	 * @param position
	 */
	private void openMessageDetail(int position) {
		// The bean is stored under its simple class name, so the detail page must read it back
		// with the same key.
		Bundle bundle = new Bundle();
		// 传递消息实例给消息页
		bundle.putSerializable(MessageBean.class.getSimpleName(), mList.get(position));
		mActivity.index(36, bundle);
		// 发送广播更新首页小红点
		Intent newMessageIntent = new Intent();
		newMessageIntent.setAction("com.ation.new.message");
		getActivity().sendBroadcast(newMessageIntent);
		// 后台更新消息状态
		readUnLoadingMessage(position);
	}

	/**
	 * The order of addMenuItem calls sets the index passed to onMenuItemClick: the first item
	 * (mark read) is 0 and the second (delete) is 1.
	 */
	private void initSwipeMenu() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem openItem = new SwipeMenuItem(getActivity());
				openItem.setBackground(R.drawable.readed_btn_bg);
				// Width is given in dp and converted to pixels, so the buttons keep the same
				// physical size on every screen density.
				openItem.setWidth(dp2px(90));
				openItem.setTitle("标记已读");
				openItem.setTitleSize(14);
				openItem.setTitleColor(Color.GRAY);
				menu.addMenuItem(openItem);
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
				deleteItem.setBackground(R.drawable.delete_btn_bg);
				deleteItem.setWidth(dp2px(90));
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(16);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		mListView.setMenuCreator(creator);
		// listener item click event
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					readMessage(position);
					break;
				case 1:
					deleteMessage(position);
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Expects a response shaped MESSAGELIST → SUM plus MESSAGES → MESSAGE, and sends the request
	 * once without paging.
	 */
	private void loadData() {
		loadingDialog.show();
		httpClient.getMessage(user.getUSERID(), new ReadHttpClient.OnSuccessfulResultListener() {
			@Override
			public void getSuccessfulResult(String result) {
				// The dialog is dismissed before parsing starts, so it closes even when the JSON
				// turns out to be malformed.
				loadingDialog.dismiss();
				try {
					List<MessageBean> list = new ArrayList<MessageBean>();
					JSONObject jsonObject = new JSONObject(result).getJSONObject("MESSAGELIST");
					int sum = jsonObject.getInt("SUM");
					// With a SUM of zero or less, only a toast is shown and refreshData is not
					// called, so the adapter stays unset.
					if(sum <= 0) {
						// 没有消息
						Utils.showToast(mActivity, "暂时没有最新消息");
					} else {
						// MESSAGE is read as raw text because its shape depends on SUM.
						String messageJson = jsonObject.getJSONObject("MESSAGES").getString("MESSAGE");
						// 一条数据
						if((sum == 1)) {
							MessageBean messageBean = JSON.parseObject(messageJson, MessageBean.class);
							list.add(messageBean);
						} else { // 多条数据
							list = JSON.parseArray(messageJson, MessageBean.class);
						}
						// 列表数据
						refreshData(list);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 阅读
	 * @param position
	 */
	private void readMessage(final int position) {
		loadingDialog.show();
		// position is final so the callback can update the row that was swiped, by its index at
		// the time of the request.
		httpClient.readMessage(user.getUSERID(), mList.get(position).getID(), new ReadHttpClient.OnSuccessfulResultListener() {
			@Override
			public void getSuccessfulResult(String result) {
				loadingDialog.dismiss();
				try {
					String resultStr = null;
					int status = new JSONObject(result).getInt("status");
					// Status 1 (just read) and status 2 (already read) both mark the row read,
					// with status value 1, and redraw it. Status 0 only sets the toast text.
					switch (status) {
					case 0: // 读取失败
						resultStr = "读取消息失败";
						break;
					case 1: // 读取成功
						resultStr = "读取消息成功";
						mList.get(position).setStatus(1);
						adapter.notifyDataSetChanged();
						break;
					case 2: // 读取过该消息
						resultStr = "已经读取过该条消息";
						mList.get(position).setStatus(1);
						adapter.notifyDataSetChanged();
						break;
					}
					Utils.showToast(mActivity, resultStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// 发送广播更新首页小红点
		Intent newMessageIntent = new Intent();
		newMessageIntent.setAction("com.ation.new.message");
		getActivity().sendBroadcast(newMessageIntent);
	}
	
	/**
	 * 删除
	 * @param position
	 */
	private void deleteMessage(final int position) {
		loadingDialog.show();
		httpClient.deleteMessage(user.getUSERID(), mList.get(position).getID(), new ReadHttpClient.OnSuccessfulResultListener() {
			@Override
			public void getSuccessfulResult(String result) {
				loadingDialog.dismiss();
				try {
					String resultStr = null;
					int status = new JSONObject(result).getInt("status");
					switch (status) {
					case 0: // 删除失败
						resultStr = "删除消息失败";
						break;
					case 1: // 删除成功
						resultStr = "删除消息成功";
						// Removes the row by the index captured when the delete was requested,
						// then hands the same list back to the adapter.
						mList.remove(position);
						adapter.setDatas(mList);
						break;
					case 2: // 删除读取过该消息
						resultStr = "删除读取过该条消息";
						mList.remove(position);
						adapter.setDatas(mList);
						break;
					}
					Utils.showToast(mActivity, resultStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// 发送广播更新首页小红点
		Intent newMessageIntent = new Intent();
		newMessageIntent.setAction("com.ation.new.message");
		getActivity().sendBroadcast(newMessageIntent);
	}
	
	/**
	 * 点击后去读取信息
	 * @param position
	 */
	private void readUnLoadingMessage(final int position) {
		// Works like readMessage but shows no dialog or toast. Any status other than 1 or 2 leaves
		// the row unchanged.
		httpClient.readMessage(user.getUSERID(), mList.get(position).getID(), new ReadHttpClient.OnSuccessfulResultListener() {
			@Override
			public void getSuccessfulResult(String result) {
				try {
					int status = new JSONObject(result).getInt("status");
					switch (status) {
					case 1: // 读取成功
						mList.get(position).setStatus(1);
						adapter.notifyDataSetChanged();
						break;
					case 2: // 读取过该消息
						mList.get(position).setStatus(1);
						adapter.notifyDataSetChanged();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// 发送广播更新首页小红点
		Intent newMessageIntent = new Intent();
		newMessageIntent.setAction("com.ation.new.message");
		getActivity().sendBroadcast(newMessageIntent);
	}
	
	/**
	 * On the first call, builds mList as a copy of the list and attaches a new adapter. On later
	 * calls, appends to mList, so rows add up rather than being replaced.
	 */
	private void refreshData(List<MessageBean> list) {
		if(adapter == null) {
			mList = new ArrayList<MessageBean>();
			mList.addAll(list);
			adapter = new MessageAdapter();
			adapter.setDatas(mList);
			mListView.setAdapter(adapter);
		} else {
			mList.addAll(list);
			adapter.setDatas(mList);
		}
	}
	
	/**
	 * Scales dp by the display density and truncates the result to an int. For example, 90 dp at
	 * density 2.0 gives 180 px.
	 */
	private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

}
