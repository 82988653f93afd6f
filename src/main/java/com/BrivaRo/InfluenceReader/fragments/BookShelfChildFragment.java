/*
 * Shows the user's bought books in a paged grid, fetching each page with getBuyBooks at offset
 * pageIndex * pageSize and pageSize books per request. initView wires the views and starts the
 * first load. A pull-down resets to page zero and reloads through loadData and refreshData. A
 * pull-up moves to the next page and appends it through loadDataDown and refreshDataDown. A
 * purchase broadcast reloads page zero and sends the result through refreshReceiverData instead.
 * These paths share purchaseList, purchaseList2, purchaseListReceiver, the adapter and the refresh
 * flags, and the adapter is first created by refreshData.
 */
package com.BrivaRo.InfluenceReader.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.BrivaRo.InfluenceReader.R;
import com.BrivaRo.InfluenceReader.ReadHttpClient;
import com.BrivaRo.InfluenceReader.adapter.PurchaseMoreAdapter;
import com.BrivaRo.InfluenceReader.bean.BookBean;
import com.BrivaRo.InfluenceReader.bean.UserBean;
import com.BrivaRo.InfluenceReader.util.Contants;
import com.BrivaRo.InfluenceReader.util.LogUtils;
import com.BrivaRo.InfluenceReader.util.Utils;
import com.BrivaRo.InfluenceReader.view.LoadingProgressDialog;
import com.BrivaRo.InfluenceReader.view.PullToRefreshView;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买更多书籍
 */
public class BookShelfChildFragment extends BaseFragmnet implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {

    private View baseView;
    private GridView purchaseBookMoreGrdiView;
    private PurchaseMoreAdapter purchaseMoreAdapter;

    private List<BookBean> purchaseList;

    /**
     * Holds the latest first page with its first five books dropped, and footer pages are then
     * appended to it; the adapter gets this list on the footer path and whenever
     * Contants.LIST_BOOK_BEAN is empty.
     */
    private List<BookBean> purchaseList2 = new ArrayList<BookBean>();

    public String userId;//用户ID
    public LoadingProgressDialog loadingDialog;

    private TextView tv_load_more;

    public ReadHttpClient httpClient;
    public boolean isLoading = false;
    /**
     * Zero-based page number; the request offset is pageIndex * pageSize, so with 17 per page,
     * page 2 starts at book 34.
     */
    public int pageIndex = 0;
    public int pageSize = 17;// 每页显示记录数

    private boolean hasMore = true;
    private PullToRefreshView order_pull;

    /**
     * Starts true and becomes false on the first pull-down, never going back; while it is false,
     * refreshData drops books already in purchaseList before appending.
     */
    private Boolean refresh = true;//手动刷新
    /**
     * Cleared by onFooterRefresh and never set back to true; loadDataDown only appends its page
     * once this is false.
     */
    private Boolean refresh_down = true;//手动刷新
    private Boolean book_receiver = true;
    public UserBean user;

    /**
     * Copy of the last page that refreshData kept after dropping its first five books;
     * refreshReceiverData compares a new page against it by BOOKID.
     */
    private List<BookBean> purchaseListReceiver; // 相同ID

    private BroadcastReceiver buy_book_receiver;
    private Boolean refresh_down_remove = true;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        baseView = inflater.inflate(R.layout.purchasebookmore, null);
        // A purchase broadcast clears book_receiver so that the reload it starts goes to
        // refreshReceiverData rather than refreshData.
        buy_book_receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.ation.myBooks.buy.more")) {
                    //刷新
                    Log.e("", "=================收到==========广播里面发广播通知更多页面");
                    book_receiver = false;
                    // The reload serves the first page, whatever page the list was pulled to.
                    pageIndex = 0;
                    loadData();
                }

            }
        };
        IntentFilter filter_buy = new IntentFilter();
        filter_buy.addAction("com.ation.myBooks.buy.more");
        // Registered on every onCreateView and unregistered in onDestroyView.
        getActivity().registerReceiver(buy_book_receiver, filter_buy);
        // initView both builds the views and starts the first load.
        initView();
        return baseView;
    }

    public void initView() {
        loadingDialog = LoadingProgressDialog.create(getActivity(), "加载中...");
        purchaseBookMoreGrdiView = (GridView) baseView.findViewById(R.id.purchaseBookMore_gv);
        tv_load_more = (TextView) baseView.findViewById(R.id.tv_load_more);

        order_pull = (PullToRefreshView) baseView.findViewById(R.id.order_pull);
        order_pull.setOnFooterRefreshListener(this);
        order_pull.setOnHeaderRefreshListener(this);

        // loadData uses httpClient and loadingDialog, so both must be set before this call.
        httpClient = ReadHttpClient.getInstance();
        loadData();
    }

    private void loadData() {
        loadingDialog.show();

        // Requests pageSize books starting at pageIndex * pageSize; the results arrive in the
        // listener below.
        httpClient.getBuyBooks(userId, pageIndex * pageSize, pageSize,
                new ReadHttpClient.OnSuccessfulResultListener() {

                    @Override
                    public void getSuccessfulResult(String result) {
                        loadingDialog.dismiss();
                        try {
                            List<BookBean> bookList = new ArrayList<BookBean>();
                            JSONObject jsonObject = new JSONObject(result).getJSONObject("BOOKLIST");
                            int sum = jsonObject.getInt("BOOKSUM");

                            // BOOKSUM is the total count, and if it fits in one page the load-more
                            // hint is hidden: 12 books with pageSize 17 hide it, 40 books show it.
                            if (sum <= pageSize) {
                                hasMore = false;
                                tv_load_more.setVisibility(View.GONE);
                            } else {
                                tv_load_more.setVisibility(View.VISIBLE);
                            }
                            if (sum <= 0) {
                                Utils.showToast(getActivity(), "书架上暂时没有更多图书");
                                tv_load_more.setVisibility(View.GONE);
                                return;
                            }
                            String bookJson = jsonObject.getJSONObject("BOOKS").getString("BOOK");
                            // With one book in total, the BOOK field is parsed as a single object;
                            // otherwise it is parsed as an array.
                            if (sum == 1) {
                                BookBean bean = JSON.parseObject(bookJson, BookBean.class);
                                bookList.add(bean);
                            } else {
                                bookList = JSON.parseArray(bookJson, BookBean.class);
                            }

                            if (bookList.size() > 0) {
                                // purchaseList2 is emptied and refilled from this page, then loses
                                // its first five books, so a page of 17 leaves 12. Pages of five
                                // books or fewer stop here and reach neither refresh method.
                                purchaseList2.removeAll(purchaseList2);
                                purchaseList2.addAll(bookList);
                                if (purchaseList2.size() > 5) {
                                    for (int i = 0; i < 5; i++) {
                                        purchaseList2.remove(0);
                                    }
                                    // book_receiver is false only after the purchase broadcast. It
                                    // is reset before the receiver path runs, so later loads go
                                    // through refreshData again. Until a first page has made the
                                    // adapter, the page goes through refreshData.
                                    if (!book_receiver && purchaseMoreAdapter != null) {
                                        book_receiver = true;
                                        refreshReceiverData(new ArrayList<BookBean>(purchaseList2));
                                        return;
                                    }

                                    // refreshData gets the untrimmed page and drops the same first
                                    // five books itself.
                                    refreshData(bookList);
                                }

                            }

                        } catch (JSONException e) {
                            LogUtils.i(e.getMessage());
                        }
                    }
                });
    }

    private void loadDataDown() {
        loadingDialog.show();
        httpClient.getBuyBooks(userId, pageIndex * pageSize, pageSize,
                new ReadHttpClient.OnSuccessfulResultListener() {

                    @Override
                    public void getSuccessfulResult(String result) {
                        loadingDialog.dismiss();
                        try {
                            List<BookBean> bookList = new ArrayList<BookBean>();
                            JSONObject jsonObject = new JSONObject(result).getJSONObject("BOOKLIST");
                            int sum = jsonObject.getInt("BOOKSUM");
                            // The pages fetched so far end at (pageIndex + 1) * pageSize. On page
                            // 1 with 17 per page that is 34, so a total of 34 or less means there
                            // is no further page.
                            int sumflag = (pageIndex + 1) * pageSize;

                            if (sum <= sumflag) {
                                hasMore = false;
                                tv_load_more.setVisibility(View.GONE);
                            } else {
                                tv_load_more.setVisibility(View.VISIBLE);
                            }
                            if (sum <= 0) {
                                Utils.showToast(getActivity(), "书架上暂时没有更多图书");
                                return;
                            }
                            String bookJson = jsonObject.getJSONObject("BOOKS").getString("BOOK");
                            // 最后一页只有一本时BOOK是对象，不是数组
                            bookList = JSON.parseArray(bookJson.startsWith("[") ? bookJson : "[" + bookJson + "]", BookBean.class);
                            if (bookList.size() > 0) {
                                if (!refresh_down) {
                                    refreshDataDown(bookList);
                                }
                            }

                        } catch (JSONException e) {
                            LogUtils.i(e.getMessage());
                        }
                    }
                });
    }


    /**
     * Takes a page from loadData and, if it has at least five books, drops the first five. It then
     * either creates the adapter over a new purchaseList or appends the rest to purchaseList.
     * isLoading is reset only on this path.
     */
    private void refreshData(List<BookBean> list) {
        if (list.size() >= 5) {
            for (int i = 0; i < 5; i++) {
                list.remove(0);
            }
            purchaseListReceiver = new ArrayList<>();
            purchaseListReceiver.addAll(list);
            if (purchaseMoreAdapter == null) {
                purchaseList = new ArrayList<BookBean>();
                purchaseList.addAll(list);
                purchaseMoreAdapter = new PurchaseMoreAdapter(purchaseList);
                purchaseBookMoreGrdiView.setAdapter(purchaseMoreAdapter);
                purchaseMoreAdapter.notifyDataSetChanged();
            } else {
                // After a pull-down, books whose BOOKID is already in purchaseList are removed
                // from the page first. If Contants.LIST_BOOK_BEAN is empty, the grid instead gets
                // a new adapter over purchaseList2.
                if (!refresh) {
                    if (Contants.LIST_BOOK_BEAN.size() > 0) {
                        ArrayList<Integer> intList = new ArrayList<Integer>();
                        for (int i = 0; i < list.size(); i++) {
                            for (int j = 0; j < purchaseList.size(); j++) {
                                if (list.get(i).getBOOKID().equals(purchaseList.get(j).getBOOKID())) {
                                    intList.add(i);
                                }
                            }
                        }
                        // Indices are removed from the highest down, so each removal leaves the
                        // lower indices still pointing at the same books.
                        for (int i = intList.size() - 1; i >= 0; i--) {
                            if (list.size() > 0) {
                                list.remove(intList.get(i).intValue());
                            }
                        }
                    } else {
                        purchaseMoreAdapter = new PurchaseMoreAdapter(purchaseList2);
                        purchaseBookMoreGrdiView.setAdapter(purchaseMoreAdapter);

                    }
                }

                // Whatever survives is appended to purchaseList, and the current adapter is then
                // notified.
                if (list.size() > 0) {
                    purchaseList.addAll(list);
                }
                purchaseMoreAdapter.notifyDataSetChanged();
            }
            isLoading = false;

        }
    }

    /**
     * Appends a footer page to purchaseList2 and gives that list to the adapter; without an
     * adapter nothing is shown and only isLoading is reset.
     */
    private void refreshDataDown(List<BookBean> list) {
        if (purchaseMoreAdapter != null) {
            ArrayList<Integer> intList = new ArrayList<Integer>();
            ArrayList<BookBean> matchedBooks = new ArrayList<BookBean>();
            for (int i = 0; i < list.size(); i++) {
                for (int j = 0; j < purchaseList.size(); j++) {
                    if (list.get(i).getBOOKID().equals(purchaseList.get(j).getBOOKID())) {
                        intList.add(i);
                        matchedBooks.add(list.get(i));
                    }
                }
            }
            purchaseList2.addAll(list);
            purchaseMoreAdapter.setDatas(purchaseList2);
        }
        isLoading = false;
    }


    /**
     * Called from loadData with a copy of purchaseList2 after a purchase broadcast, and only once
     * the adapter exists, which also means refreshData has already set purchaseListReceiver.
     */
    private void refreshReceiverData(List<BookBean> list) {
        ArrayList<Integer> intList = new ArrayList<Integer>();
        ArrayList<BookBean> matchedBooks = new ArrayList<BookBean>();
        if (purchaseMoreAdapter != null) {

            for (int i = 0; i < list.size(); i++) {
                for (int j = 0; j < purchaseListReceiver.size(); j++) {
                    if (list.get(i).getBOOKID().equals(purchaseListReceiver.get(j).getBOOKID())) {
                        intList.add(i);
                        matchedBooks.add(list.get(i));
                    }
                }
            }
            // Removing back to front keeps the stored indices valid, and the removed books are
            // still held in matchedBooks.
            for (int i = intList.size() - 1; i >= 0; i--) {
                list.remove(intList.get(i).intValue());
            }

        }

        // matchedBooks ends up as the books whose BOOKID was already in purchaseListReceiver, followed
        // by the rest of the page.
        list.removeAll(matchedBooks);
        matchedBooks.addAll(list);
        purchaseList= matchedBooks;

        // When Contants.LIST_BOOK_BEAN is empty, the grid gets a new adapter over purchaseList2
        // and the reordered purchaseList is not shown.
        if (Contants.LIST_BOOK_BEAN.size() <= 0) {
            purchaseMoreAdapter = new PurchaseMoreAdapter(purchaseList2);
            purchaseBookMoreGrdiView.setAdapter(purchaseMoreAdapter);
        }else {
            purchaseMoreAdapter.setDatas(purchaseList);
        }
        isLoading = false;
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Clearing refresh turns on the duplicate check in refreshData for this reload and every
        // later one.
        refresh = false;
        pageIndex = 0;
        loadData();
        // The indicator is closed right after loadData returns, not from the result listener.
        view.onHeaderRefreshComplete();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // pageIndex moves forward before the request, so with the default page size the first
        // pull-up asks for offset 17.
        pageIndex = pageIndex + 1;
        loadDataDown();
        refresh_down = false;
        refresh_down_remove = false;
        view.onFooterRefreshComplete();

    }


    @Override
    public void onDestroyView() {
        // Unregistering needs the activity, so this step is skipped when getActivity() returns
        // null.
        if (buy_book_receiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(buy_book_receiver);
            // Clearing the field keeps a second onDestroyView from unregistering again.
            buy_book_receiver = null;
        }
        super.onDestroyView();
    }
}
