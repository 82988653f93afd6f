/*
 * Lists the latest book news in a pull-to-refresh list, fetched page by page with pageIndex and
 * pageSize. initCustomView wires the pull listeners and item clicks and requests the first page;
 * each reply is parsed and passed to refreshData. A header pull resets to page 0 and sets
 * isrefersh so the reply replaces the list, while a footer pull advances pageIndex so the reply is
 * appended. Tapping an item opens its details by ID.
 */
package com.BrivaRo.InfluenceReader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.BrivaRo.InfluenceReader.R;
import com.BrivaRo.InfluenceReader.ReadHttpClient;
import com.BrivaRo.InfluenceReader.adapter.LatestNewsletterAdapter;
import com.BrivaRo.InfluenceReader.bean.LatestBookInfoBean;
import com.BrivaRo.InfluenceReader.util.Utils;
import com.BrivaRo.InfluenceReader.view.PullToRefreshView;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 最新书讯Fragment
 * @ClassName: LatestBookInfoFragment 
 *
 */
public class LatestBookInfoFragment extends BaseFragmnet implements com.BrivaRo.InfluenceReader.view.PullToRefreshView.OnFooterRefreshListener,com.BrivaRo.InfluenceReader.view.PullToRefreshView.OnHeaderRefreshListener{
	private PullToRefreshView order_pull;
	private ListView lv_latest_newsletter;
	
	private LatestNewsletterAdapter adapter;//最新书讯适配器

	private List<LatestBookInfoBean> mList;
	
	/**
	 * True only after a header pull; refreshData then replaces the list instead of appending to
	 * it.
	 */
	private boolean isrefersh;//判断是否是下拉刷新数据
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		setCustomViewLayout(R.layout.list_latest_bookinfo);

		return baseView;
	}
	
	@Override
	public void initCustomView(View view) {
		lv_latest_newsletter = (ListView)baseView.findViewById(R.id.lv_latest_newsletter);
		order_pull = (PullToRefreshView)baseView.findViewById(R.id.order_pull);

		order_pull.setOnFooterRefreshListener(this);
		order_pull.setOnHeaderRefreshListener(this);
		
		lv_latest_newsletter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long id) {
				Bundle bundle = new Bundle();
				// position indexes mList directly, since this list has no header view.
				bundle.putString("bookId", mList.get(position).getID());
				bundle.putInt("codeId", 5);
				mActivity.index(14, bundle);
			}
		});
		
		httpBookNews();
	}
	
	/**
	 * 通过网络获取最新书讯数据 
	 * @Title: httpBookNews 
	 * @return void    返回类型
	 */
	private void httpBookNews(){
		loadingDialog.show();
		// Offset is pageIndex * pageSize; with a page size of 10, page 2 starts at item 20.
		httpClient.getBookNews(pageIndex * pageSize, pageSize, new ReadHttpClient.OnSuccessfulResultListener() {
			@Override
			public void getSuccessfulResult(String jsonValue) {
				loadingDialog.dismiss();
				try {
					List<LatestBookInfoBean> infoList = new ArrayList<LatestBookInfoBean>();
					
					JSONObject jsonObject = new JSONObject(jsonValue).getJSONObject("BOOKNEWSLIST");
					int sum = jsonObject.getInt("SUM");
					// With no news the list is left untouched and only a toast is shown.
					if(sum <= 0){
						Utils.showToast(mActivity, "暂无书讯消息，敬请期待");
						return;
					}
					
					String jsonString = jsonObject.getJSONObject("BOOKNEWS").getString("BOOKNEW");
					// A total of exactly one makes BOOKNEW a single object, so it is parsed alone;
					// otherwise it is parsed as an array. The check uses the overall SUM, not the
					// count left for this page.
					if(sum == 1){
						LatestBookInfoBean bookInfoBean = JSON.parseObject(jsonString, LatestBookInfoBean.class);
						infoList.add(bookInfoBean);
					}else{
						infoList = JSON.parseArray(jsonString, LatestBookInfoBean.class);
					}
					
					refreshData(infoList);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 刷新列表数据 
	 * @Title: refreshData 
	 * @param list    新加载的书讯数据 
	 * @return void    返回类型
	 */
	private void refreshData(List<LatestBookInfoBean> list){
		// The first reply builds the list and attaches the adapter; later replies replace or
		// append depending on isrefersh.
		if(adapter == null){
			adapter = new LatestNewsletterAdapter(getActivity());
			mList = new ArrayList<LatestBookInfoBean>();
			mList.addAll(list);
			adapter.setDatas(mList);
			
			lv_latest_newsletter.setAdapter(adapter);
		}else{
			if(isrefersh){
				mList.removeAll(mList);
				mList.addAll(list);
				adapter.setDatas(mList);
			}else{
				mList.addAll(list);
				adapter.setDatas(mList);
			}
		}
		
		isLoading = false;
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		isrefersh = true;
		pageIndex = 0;
		httpBookNews();
		// The refresh indicator is closed right after the request is started, not from the reply.
		view.onHeaderRefreshComplete();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		isrefersh = false;
		isLoading = true;
		// Moves to the next page; refreshData clears isLoading once that page arrives.
		pageIndex++;
		httpBookNews();
		view.onFooterRefreshComplete();
	}
}
