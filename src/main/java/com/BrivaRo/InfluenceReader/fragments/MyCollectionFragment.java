/*
 * Lists the current user's collected books in a staggered grid, one page at a time. loadData
 * requests a page at offset pageIndex * pageSize, recomputes pageCount from the reply's total and
 * appends the parsed books through refreshData. The scroll listener advances pageIndex and calls
 * loadData again when the last item is on screen and pages remain. The paging fields and isLoading
 * are inherited from the base class.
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

public class MyCollectionFragment extends BaseFragmnet {

	private StaggeredGridView mGridView;
	private BookStaggeredAdapter adapter;

	/**
	 * Backing list for the adapter. It is created on the first refresh and only appended to
	 * afterwards, so earlier positions stay the same as pages arrive.
	 */
	private List<BookBean> mList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setCustomViewLayout(R.layout.fragment_my_collection);
		return baseView;
	}

	@Override
	public void initCustomView(View view) {
		mGridView = (StaggeredGridView) view.findViewById(R.id.book_grid_view);
		mGridView.setOnScrollListener(scrollListener);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a book passes its id and a code of 8 to the host activity along with
				// index 14.
				BookBean bookItem = (BookBean) parent
						.getItemAtPosition(position);
				Bundle bundle = new Bundle();
				bundle.putString("bookId", bookItem.getBOOKID());
				bundle.putInt("codeId", 8);
				mActivity.index(14, bundle);
			}
		});
		loadData();
	}

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// onScroll fires repeatedly while the last item is on screen. isLoading limits this to
			// one request until refreshData, or a reply that fails to parse, clears the flag.
			if (!isLoading) {
				if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
					// pageIndex is zero-based, so with pageCount 3 it can advance to 1 and then 2,
					// but no further.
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
		httpClient.selectCollectBooks(user.getUSERID(), pageIndex * pageSize,
				pageSize, new ReadHttpClient.OnSuccessfulResultListener() {

					@Override
					public void getSuccessfulResult(String result) {
						loadingDialog.dismiss();
						try {
							List<BookBean> books = new ArrayList<BookBean>();
							JSONObject json = new JSONObject(result)
									.getJSONObject("BOOKLIST");
							int BOOKSUM = json.getInt("BOOKSUM");
							// Rounds up: BOOKSUM 25 with pageSize 10 gives 2 + 1 = 3 pages, while
							// BOOKSUM 20 gives exactly 2.
							pageCount = (BOOKSUM / pageSize) + ((BOOKSUM % pageSize) > 0 ? 1 : 0);
							if (BOOKSUM - (pageIndex * pageSize) > 0) {
								JSONObject jb = json
										.getJSONObject("BOOKS");
								String bookstr = jb.getString("BOOK");
								int bookCount = BOOKSUM - (pageIndex * pageSize);
								// BOOK is read as a single object when only one book remains from
								// this offset, and as an array otherwise. For example, BOOKSUM 21,
								// pageSize 10 and pageIndex 2 leave 21 - 20 = 1, so parseObject is
								// used.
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
								// Reached when the offset is at or past the total, such as an
								// empty shelf with BOOKSUM 0.
								Utils.showToast(mActivity, "书架上暂时没有图书");
							}
						} catch (JSONException e) {
							LogUtils.i(e.getMessage());
							isLoading = false;
						}
					}
				});
	}

	private void refreshData(List<BookBean> books) {
		// The first reply creates the list and the adapter and attaches them to the grid. Later
		// pages add to the same list and hand it back to the adapter.
		if (adapter == null) {
			mList = new ArrayList<BookBean>();
			mList.addAll(books);
			adapter = new BookStaggeredAdapter();
			adapter.setDatas(mList);
			mGridView.setAdapter(adapter);
		} else {
			mList.addAll(books);
			adapter.setDatas(mList);
		}
		isLoading = false;
	}
}
