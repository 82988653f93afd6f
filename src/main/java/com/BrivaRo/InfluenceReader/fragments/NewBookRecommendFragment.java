/*
 * Shows the newest books in a staggered grid, paged the same way as the collection screen but
 * without a user id. loadData fetches the page at pageIndex * pageSize, recomputes pageCount and
 * appends the results through refreshData. The scroll listener asks for the next page while
 * isLoading is false. Tapping a book passes its id and a code of 34 to the host activity along
 * with index 14.
 */
package com.BrivaRo.InfluenceReader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.BrivaRo.InfluenceReader.R;
import com.BrivaRo.InfluenceReader.ReadHttpClient;
import com.BrivaRo.InfluenceReader.adapter.BookStaggeredAdapter;
import com.BrivaRo.InfluenceReader.bean.BookBean;
import com.BrivaRo.InfluenceReader.util.LogUtils;
import com.BrivaRo.InfluenceReader.util.Utils;
import com.BrivaRo.InfluenceReader.view.StaggeredGridView;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewBookRecommendFragment extends BaseFragmnet{

	private List<BookBean> mList;
	private BookStaggeredAdapter staggeredAdapter;
	private StaggeredGridView mStaggeredGridView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);		
		setCustomViewLayout(R.layout.fragment_new_book_recommend);
		return baseView;
	}

	@Override
	public void initCustomView(View view) {
		mStaggeredGridView = (StaggeredGridView) view.findViewById(R.id.book_grid_view);
		mStaggeredGridView.setOnScrollListener(scrollListener);
		mStaggeredGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle data = new Bundle();
				// Reads from mList by position, which matches the grid because the adapter shows
				// this same list.
				BookBean book = mList.get(position);
				data.putString("bookId", book.getBOOKID());
				data.putInt("codeId", 34);
				mActivity.index(14, data);
			}
		});
		loadData();
	}

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// isLoading stays true from the moment a page is requested until refreshData or a
			// parse failure clears it. This keeps repeated onScroll calls at the bottom from
			// sending duplicate requests.
			if (!isLoading) {
				if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
					if (pageIndex < (pageCount - 1)) {
						isLoading = true;
						pageIndex = pageIndex + 1;
						loadData();
					}
				}
			}
		}
	};
	
	private void loadData() {
		loadingDialog.show();
		httpClient.newestBooks(pageIndex * pageSize, pageSize,
				new ReadHttpClient.OnSuccessfulResultListener() {
					@Override
					public void getSuccessfulResult(String result) {
						loadingDialog.dismiss();
						try {
							List<BookBean> books = new ArrayList<BookBean>();
							JSONObject json = new JSONObject(result)
									.getJSONObject("BOOKLIST");
							int BOOKSUM = json.getInt("BOOKSUM");
							// Rounds up: BOOKSUM 7 with pageSize 5 gives 1 + 1 = 2 pages.
							pageCount = (BOOKSUM / pageSize) + ((BOOKSUM % pageSize) > 0 ? 1 : 0);
							if (BOOKSUM - (pageIndex * pageSize) > 0) {
								JSONObject jb = json.getJSONObject("BOOKS");
								String bookstr = jb.getString("BOOK");
								int bookCount = BOOKSUM - (pageIndex * pageSize);
								// If exactly one book remains from this offset, BOOK is read as
								// one object; otherwise it is read as an array.
								if (bookCount == 1) {
									BookBean book = JSON.parseObject(bookstr,
											BookBean.class);
									books.add(book);
								} else {
									books = JSON.parseArray(bookstr,
											BookBean.class);
								}
								refreshData(books);
							} else {
								Utils.showToast(mActivity, "暂时没有推荐图书");
							}
						} catch (JSONException e) {
							LogUtils.e(e.getMessage());
							// Clearing isLoading here lets a later scroll try again after a reply
							// fails to parse. A successful reply clears it in refreshData instead.
							isLoading = false;
						}
					}
				});

	}

	private void refreshData(List<BookBean> books) {
		// The first page builds the list and the adapter and attaches them to the grid. Later
		// pages are appended to the same list so the grid grows in place.
		if (staggeredAdapter == null) {
			mList = new ArrayList<BookBean>();
			mList.addAll(books);
			staggeredAdapter = new BookStaggeredAdapter();
			staggeredAdapter.setDatas(mList);
			mStaggeredGridView.setAdapter(staggeredAdapter);
		} else {
			mList.addAll(books);
			staggeredAdapter.setDatas(mList);
		}
		isLoading = false;
	}

}
