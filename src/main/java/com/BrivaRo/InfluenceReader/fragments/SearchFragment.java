/*
 * Searches books by keyword and shows the matches page by page in a staggered grid, adding more
 * pages as the user scrolls. A search starts from a "keyWord" argument when the view is set up, or
 * from the search button, which resets paging. loadData sends the request with an offset of
 * pageIndex times pageSize, parses the JSON reply into BookBean objects and hands them to
 * refreshData. isLoadMore tells the reply handler whether to replace or extend mList. isLoading
 * keeps the scroll listener from asking for a page while one is still pending.
 */
package com.BrivaRo.InfluenceReader.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.BrivaRo.InfluenceReader.R;
import com.BrivaRo.InfluenceReader.ReadHttpClient;
import com.BrivaRo.InfluenceReader.adapter.BookStaggeredAdapter;
import com.BrivaRo.InfluenceReader.bean.BookBean;
import com.BrivaRo.InfluenceReader.util.LogUtils;
import com.BrivaRo.InfluenceReader.util.Utils;
import com.BrivaRo.InfluenceReader.view.CleanableEditText;
import com.BrivaRo.InfluenceReader.view.StaggeredGridView;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends BaseFragmnet {
    private StaggeredGridView mGridView;
    private String keyWord;

    /**
     * Created on the first non-empty result and reused after that; it is the list the adapter
     * holds, so clearing it and notifying the adapter empties the grid.
     */
    private List<BookBean> mList;
    private BookStaggeredAdapter adapter;
    /**
     * Set only by the scroll listener and cleared by a search from the button; when false, a reply
     * replaces mList instead of appending to it.
     */
    private boolean isLoadMore = false;//是否加载更多

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setCustomViewLayout(R.layout.fragment_search);
        return baseView;
    }

    @Override
    public boolean showTitlebar() {
        return true;
    }

    @Override
    public String title() {
        return "搜索";
    }

    @Override
    public void initCustomView(View view) {
        // getArguments() returns null when the fragment was created without a Bundle, so this line
        // needs one; the "keyWord" entry itself may be missing or empty, which skips the first
        // search.
        keyWord = getArguments().getString("keyWord");

        final CleanableEditText edtSearch = (CleanableEditText) view.findViewById(R.id.search_edt);
        ImageView btnSearch = (ImageView) view.findViewById(R.id.search_btn);
        mGridView = (StaggeredGridView) view.findViewById(R.id.book_grid_view);

        if (!TextUtils.isEmpty(keyWord)) {
            edtSearch.setText(keyWord);
            loadData();
        }

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyWord = edtSearch.getText().toString().trim();
                if (TextUtils.isEmpty(keyWord)) {
                    Utils.showToast(mActivity, "请输入关键字");
                } else {
                    // Resetting paging makes the request start at offset 0 and lets the reply
                    // replace the earlier results instead of appending to them.
                    isLoadMore = false;
                    pageIndex = 0;
                    pageCount = 1;
                    loadData();
                }
            }
        });

        mGridView.setOnScrollListener(scrollListener);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // position indexes mList directly because the adapter is given that same list.
                bundle.putString("bookId", mList.get(position).getBOOKID());
                bundle.putInt("codeId", 30);
                mActivity.index(14, bundle);
            }
        });
    }

    private void loadData() {
        loadingDialog.show();
        // The second argument is an item offset, not a page number: with a page size of 10,
        // pageIndex 2 asks for items starting at 20.
        httpClient.search(keyWord, pageIndex * pageSize, pageSize, new ReadHttpClient.OnSuccessfulResultListener() {

            @Override
            public void getSuccessfulResult(String result) {
                loadingDialog.dismiss();
                try {
                    if (TextUtils.isEmpty(result)) {
                        Utils.showToast(mActivity, "没有搜索到更多相关图书");
                    } else {
                        List<BookBean> books = new ArrayList<BookBean>();
                        JSONObject json = new JSONObject(result);
                        JSONObject bookList = json.getJSONObject("BOOKLIST");
                        int bookSum = bookList.getInt("BOOKSUM");
                        // Ceiling division: 25 books with a page size of 10 give 2 + 1 = 3 pages,
                        // while 20 books give exactly 2.
                        pageCount = bookSum / pageSize + (0 < bookSum % pageSize ? 1 : 0);
                        //这里bookSum-pageIndex*pageSize一般来说只有三种结果：0,1,>1
                        if (bookSum - (pageIndex * pageSize) <= 0) {
                            //当前页没有数据
                            Utils.showToast(mActivity, "没有搜索到更多相关图书");
                            // A fresh search that finds nothing also clears the previous results
                            // from the grid; during load-more the earlier pages stay.
                            if (!isLoadMore && mList != null) {
                                mList.clear();
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            JSONObject bookResult = bookList.getJSONObject("BOOKS");
                            String bookStr = bookResult.getString("BOOK");
                            // When exactly one book is left for this page, the BOOK field may hold
                            // a single object instead of an array, so its first character decides
                            // how to parse it. For example, 21 books with a page size of 10 at
                            // pageIndex 2 leave one.
                            if (bookSum - (pageIndex * pageSize) == 1) {
                                if (bookStr.startsWith("[")) {
                                    books = JSON.parseArray(bookStr, BookBean.class);
                                } else {
                                    BookBean bookRes = JSON.parseObject(bookStr, BookBean.class);
                                    books.add(bookRes);
                                }
                            } else {
                                books = JSON.parseArray(bookStr, BookBean.class);
                            }

                            // A load-more reply keeps the earlier pages; a fresh search drops them
                            // before the new books are appended.
                            if (!isLoadMore) {
                                if (mList != null) {
                                    mList.clear();
                                }
                            }
                            refreshData(books);
                        }
                    }
                } catch (JSONException e) {
                    // Only org.json parse errors are caught; isLoading is cleared so that
                    // scrolling can request the page again.
                    LogUtils.e(e.getMessage());
                    Utils.showToast(mActivity, "搜索失败,请重新搜索");
                    isLoading = false;
                }
            }
        });
    }

    /**
     * The first call builds the list and adapter and attaches them to the grid; later calls append
     * to the same list and pass it back to the adapter. Clearing isLoading at the end lets
     * scrolling load the next page.
     */
    private void refreshData(List<BookBean> list) {
        if (adapter == null) {
            mList = new ArrayList<BookBean>();
            mList.addAll(list);
            adapter = new BookStaggeredAdapter();
            adapter.setDatas(mList);
            mGridView.setAdapter(adapter);
        } else {
            mList.addAll(list);
            adapter.setDatas(mList);
        }
        isLoading = false;
    }

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            //滑到底部且还有下一页时加载更多数据
            if (!isLoading && (firstVisibleItem + visibleItemCount == totalItemCount) && (pageIndex < pageCount - 1)) {
                // The flags are set before the request: isLoading blocks repeat calls while the
                // list stays at the bottom, and isLoadMore makes the reply append. With pageCount
                // 3, pages 1 and then 2 are loaded; at pageIndex 2 the check against pageCount - 1
                // fails and no more requests are made.
                isLoading = true;
                isLoadMore = true;
                pageIndex++;
                loadData();
            }
        }
    };
}
