/*
 * Shows the current user's electronic coupons in a list. The title bar's right action passes index
 * 31 to the host activity, and its back action passes index 1. loadData fetches the codes once
 * when the view is set up, drops expired coupons and those with state 2, and passes the rest to
 * refreshData, which creates or extends the adapter's list. Tapping any coupon only shows a dialog
 * with the usage rules.
 */
package com.BrivaRo.InfluenceReader.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.BrivaRo.InfluenceReader.R;
import com.BrivaRo.InfluenceReader.ReadHttpClient;
import com.BrivaRo.InfluenceReader.adapter.MyCouponAdapter;
import com.BrivaRo.InfluenceReader.bean.Coupon;
import com.BrivaRo.InfluenceReader.util.DateUtils;
import com.BrivaRo.InfluenceReader.util.Utils;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCouponFragment extends BaseFragmnet {

	private ListView mListView;
	private MyCouponAdapter adapter;
	private List<Coupon> mList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setCustomViewLayout(R.layout.fragment_my_coupon);
		return baseView;
	}

	@Override
	public String title() {
		return "我的优惠券";
	}

	@Override
	public void initActionCilckListener() {
		setOnActionRightClickListener(R.drawable.ic_add,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mActivity.index(31);
					}
				});
	}

	@Override
	public boolean showTitlebar() {
		return true;
	}

	@Override
	public void onBackClick() {
		mActivity.index(1);
	}

	@Override
	public void initCustomView(View view) {
		mListView = (ListView) view.findViewById(R.id.my_coupon_lv);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				new AlertDialog.Builder(mActivity)
						.setTitle("温馨提示")
						.setMessage(
								"电子卷不设找零、不进行金额减免，用户选择电子券支付时只能选择电子卷金额大于等于支付金额，且未过期的电子卷。")
						.setPositiveButton("确定", null).show();
			}
		});
		loadData();
	}

	private void loadData() {
		loadingDialog.show();
		httpClient.getCode(user.getUSERID(), new ReadHttpClient.OnSuccessfulResultListener() {

			@Override
			public void getSuccessfulResult(String result) {
				loadingDialog.dismiss();
				try {
					JSONObject json = new JSONObject(result)
							.getJSONObject("CODELIST");
					int sum = json.getInt("SUM");
					if (sum > 0) {
						JSONObject jelecode = json.getJSONObject("ELECODES");
						String elecode = jelecode.getString("ELECODE");
						List<Coupon> mLists = new ArrayList<Coupon>();
						// A SUM of 1 is parsed as a single object; larger counts are parsed as an
						// array.
						if (sum == 1) {
							Coupon cp = JSON.parseObject(elecode,
									Coupon.class);
							mLists.add(cp);
						} else {
							mLists = JSON.parseArray(elecode, Coupon.class);
						}
						// 移除过期或状态为2的优惠码
						int lsize = mLists.size();
						// Coupons to drop are collected first and removed with removeAll after the
						// loop, so the list is not changed while it is being indexed.
						List<Coupon> rlist = new ArrayList<Coupon>();
						for (int i = 0; i < lsize; i++) {
							Coupon cp = mLists.get(i);
							boolean isOver = DateUtils.isOverdue(cp.getVALIDDATE(),
									"yyyy-MM-dd");
							// A coupon is marked for removal if DateUtils.isOverdue reports its
							// VALIDDATE, read as yyyy-MM-dd, as past, or if its CODESTATE is 2.
							// Despite its name, valid is true for the coupons being removed.
							boolean valid = isOver || (cp.getCODESTATE() == 2);
							if (valid) {
								rlist.add(cp);
							}
						}
						mLists.removeAll(rlist);
						refreshData(mLists);
					} else {
						// This shows only when SUM is 0 or less. If every coupon is filtered out,
						// an empty list still reaches refreshData and no toast appears.
						Utils.showToast(mActivity, "您没有可用的没有电子券");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void refreshData(List<Coupon> mLists) {
		if (adapter == null) {
			mList = new ArrayList<Coupon>();
			mList.addAll(mLists);
			adapter = new MyCouponAdapter();
			adapter.setDatas(mList);
			mListView.setAdapter(adapter);
		} else {
			mList.addAll(mLists);
			adapter.setDatas(mList);
		}
	}
}
