/*
 * Lists sales activities from a single paged request. Tapping a row passes the chosen
 * SalesActivity to screen 35 under the key "Activity". loadData requests a page using the
 * inherited pageIndex and pageSize, parses the ACTIVITY field as either an array or one object,
 * and hands the result to refreshData. refreshData creates the adapter on its first call and
 * appends on later calls.
 */
package com.BrivaRo.InfluenceReader.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.BrivaRo.InfluenceReader.R;
import com.BrivaRo.InfluenceReader.ReadHttpClient;
import com.BrivaRo.InfluenceReader.adapter.SalesActivityAdapter;
import com.BrivaRo.InfluenceReader.bean.SalesActivity;
import com.BrivaRo.InfluenceReader.util.LogUtils;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SalesActivityFragment extends BaseFragmnet {
	
	private List<SalesActivity> mList;
	private SalesActivityAdapter adapter;
	private ListView mListView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setCustomViewLayout(R.layout.fragment_sales_activity);
		return baseView;
	}

	@Override
	public void initCustomView(View view) {
		mListView = (ListView) view.findViewById(R.id.sales_activity_lv);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Relies on the adapter's getItem returning a SalesActivity, so the cast holds.
				SalesActivity activity = (SalesActivity) parent.getItemAtPosition(position);
				Bundle bundle = new Bundle();
				bundle.putSerializable("Activity", activity);
				mActivity.index(35, bundle);
			}
		});
		loadData();
	}

	private void loadData() {
		loadingDialog.show();
		// The first argument is an offset, not a page number. For example, pageIndex 2 and
		// pageSize 10 start at item 20.
		httpClient.getActivityList(pageIndex * pageSize, pageSize, new ReadHttpClient.OnSuccessfulResultListener() {
			@Override
			public void getSuccessfulResult(String result) {
				loadingDialog.dismiss();
				try {
					List<SalesActivity> activityList = new ArrayList<SalesActivity>(); 
					JSONObject jsonObject = new JSONObject(result).getJSONObject("LIST");
					String activityJson = jsonObject.getString("ACTIVITY");
					// 多条数据
					if(!TextUtils.isEmpty(activityJson) && activityJson.contains("[") && activityJson.contains("]")) {
						activityList = JSON.parseArray(activityJson, SalesActivity.class);
					} else {
						// 一条数据
						SalesActivity bean = JSON.parseObject(activityJson, SalesActivity.class);
						activityList.add(bean);
					}
					refreshData(activityList);
				} catch (JSONException e) {
					// Parse errors are only logged, so the list keeps its previous contents.
					LogUtils.i(e.getMessage());
				}
			}
		});
	}
	
	/**
	 * On the first call, copies the list into a new mList and attaches the adapter. On later
	 * calls, appends, so earlier items stay.
	 */
	private void refreshData(List<SalesActivity> list) {
		if(adapter == null) {
			mList = new ArrayList<SalesActivity>();
			mList.addAll(list);
			adapter = new SalesActivityAdapter();
			adapter.setDatas(mList);
			mListView.setAdapter(adapter);
		} else {
			mList.addAll(list);
			adapter.setDatas(mList);
		}
	}

}
