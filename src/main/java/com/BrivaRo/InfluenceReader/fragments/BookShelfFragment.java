/*
 * Shows the user's bookshelf. A header holds two rows: recently read books from the local database
 * and up to five purchased books fetched from the server. Below it, a staggered grid lists books
 * stored locally with a file path. Broadcast receivers are registered in onCreateView and
 * unregistered in onDestroyView. They reload these sections when books are opened, bought, deleted
 * or finish downloading. Purchase reloads wait while Contants.LIST_BOOK_BEAN still holds entries.
 * New server results are merged into the shown purchase row by BOOKID, so books already on screen
 * keep their place and new ones are appended.
 */
package com.BrivaRo.InfluenceReader.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BrivaRo.InfluenceReader.R;
import com.BrivaRo.InfluenceReader.ReadHttpClient;
import com.BrivaRo.InfluenceReader.adapter.BookStaggeredAdapter;
import com.BrivaRo.InfluenceReader.adapter.PurchaseAdapter;
import com.BrivaRo.InfluenceReader.adapter.RecentlyReadAdapter;
import com.BrivaRo.InfluenceReader.bean.BookBean;
import com.BrivaRo.InfluenceReader.util.Contants;
import com.BrivaRo.InfluenceReader.util.DbHelper;
import com.BrivaRo.InfluenceReader.util.LogUtils;
import com.BrivaRo.InfluenceReader.util.Utils;
import com.BrivaRo.InfluenceReader.view.CustomHorizontalScrollView;
import com.BrivaRo.InfluenceReader.view.MyGridView;
import com.BrivaRo.InfluenceReader.view.PullToRefreshView;
import com.BrivaRo.InfluenceReader.view.StaggeredGridView;
import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书架管理
 */
public class BookShelfFragment extends BaseFragmnet implements
        PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
    private FragmentTransaction fragmentTransaction;
    private FragmentManager fragmentManager;
    private BookShelfChildFragment bookShelfChildFragment;
    private ImageView back;
    private View headerView;
    private LinearLayout ll;
    private PullToRefreshView order_pull_bookshelf;
    private FrameLayout frag_content_boolshelf;
    /**
     * Size of the parsed book array from the last multi-book purchase response. The "more" link
     * opens the full purchase list only when this is at least 5.
     */
    private int bookNum;
    private BroadcastReceiver buy_book_receiver;
    private BroadcastReceiver book_receiver;
    private BroadcastReceiver buy_book_refresh_receiver;
    private BroadcastReceiver buy_book_refresh_receiver_recent;
    private TextView purchaseBookMore;
    CharSequence[] items = {"删除"};
    private StaggeredGridView mLoadedGridView;
    private BookStaggeredAdapter loadedAdapter;
    private GridView recentlyReadListView;
    private MyGridView purchaseBookGridView;
    public DbHelper dbHelper;
    private PurchaseAdapter purchaseAdapter;
    private boolean hasMore = true;
    private List<BookBean> readList;
    /**
     * Backs purchaseAdapter once it exists. The merge in refreshData and refreshPullData replaces
     * it with a reordered list.
     */
    private List<BookBean> purchaseList = new ArrayList<BookBean>();
    /**
     * Holds the latest server result in server order. The adapter is rebuilt over it when no
     * entries are pending in Contants.LIST_BOOK_BEAN.
     */
    private List<BookBean> purchaseList2 = new ArrayList<BookBean>();
    /**
     * Starts true and is only ever set to false, by the purchase receivers. While true,
     * refreshData leaves an existing adapter's data untouched.
     */
    private Boolean refresh = true;
    private List<BookBean> purchaseListPull;
    /**
     * Set to false by a header pull so that the next loadData result goes through refreshPullData.
     * loadData sets it back to true when it takes that path.
     */
    private boolean isPullRefresh = true;
    private List<BookBean> loadList;
    /**
     * True while delete marks are shown after a long press. The next tap only clears them instead
     * of opening a book.
     */
    boolean deleteflag = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setCustomViewLayout(R.layout.fragment_my_shelf);

        // Sent through the activity rather than LocalBroadcastManager. It rebuilds the grid of
        // locally stored books.
        book_receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.ation.myBooks")) {
                    refreshLoaded();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ation.myBooks");
        getActivity().registerReceiver(book_receiver, filter);


        // Registered with LocalBroadcastManager, so onDestroyView must unregister it there too. It
        // marks the sent book as being read by the current user, saves it, then rebuilds the
        // recently read row.
        buy_book_refresh_receiver_recent = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.ation.new.recent")) {
                    // The extra "bean" must hold a BookBean, or the cast throws.
                    BookBean bookBean = (BookBean) intent.getExtras().get("bean");
                    bookBean.userId = user.getUSERID();
                    bookBean.readingState = BookBean.isReading;
                    mActivity.dbHelper.saveOrUpdate(bookBean);
                    refreshRecentlyRead();
                }
            }
        };
        IntentFilter filter_recent = new IntentFilter();
        filter_recent.addAction("com.ation.new.recent");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(buy_book_refresh_receiver_recent, filter_recent);


        // After a purchase, the list reloads at once only if nothing is pending in
        // Contants.LIST_BOOK_BEAN. Otherwise broadcast() defers the reload until a "buy.down"
        // broadcast arrives.
        buy_book_receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.ation.myBooks.buy")) {
                    refresh = false;
                    Log.e("", "-------Contants.LIST_BOOK_BEAN.size()-----" + Contants.LIST_BOOK_BEAN.size());
                    if (Contants.LIST_BOOK_BEAN.size() <= 0) {
                        Log.e("", "-------收到-----购买新书的广播");
                        loadData();
                    } else {
                        broadcast();
                    }

                }

            }
        };
        IntentFilter filter_buy = new IntentFilter();
        filter_buy.addAction("com.ation.myBooks.buy");
        getActivity().registerReceiver(buy_book_receiver, filter_buy);


        // After a delete, both local sections are rebuilt from the database. No server request is
        // made.
        buy_book_refresh_receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.ation.myBooks.delete.refersh")) {
                    refreshLocalData();

                }

            }
        };
        IntentFilter filter_refersh = new IntentFilter();
        filter_refersh.addAction("com.ation.myBooks.delete.refersh");
        getActivity().registerReceiver(buy_book_refresh_receiver, filter_refersh);



        return baseView;
    }

    /**
     * Unregisters any earlier deferred receiver first, so at most one is registered at a time. The
     * new receiver stays registered after it fires, until the next call or onDestroyView.
     */
    private void broadcast() {
        if (buy_book_receiver_down != null) {
            getActivity().unregisterReceiver(buy_book_receiver_down);
        }
        buy_book_receiver_down = new BroadcastReceiver() {
            // Counter per receiver instance, so the waiting toast appears once per call to
            // broadcast(), however many "buy.down" broadcasts arrive.
            int count = 0;

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.ation.myBooks.buy.down")) {
                    Log.e("", "接受到了删除更新的广播");
                    refresh = false;
                    // Reloads only once the pending list is empty. Until then each broadcast is
                    // ignored apart from the first toast.
                    if (Contants.LIST_BOOK_BEAN.size() <= 0) {

                            loadData();
                    } else {
                        if (count == 0) {
                            Toast.makeText(getActivity(),"当前有下载数据，稍后更新已购图书列表", Toast.LENGTH_SHORT).show();
                            count++;
                        }
                    }

                }
            }
        };
        IntentFilter filter_buy_down = new IntentFilter();
        filter_buy_down.addAction("com.ation.myBooks.buy.down");
        getActivity().registerReceiver(buy_book_receiver_down, filter_buy_down);
    }

    private BroadcastReceiver buy_book_receiver_down;

    @Override
    public void initCustomView(View view) {
        // makeInstance has to run before getInstance returns this instance.
        DbHelper.makeInstance(getActivity());
        dbHelper = DbHelper.getInstance();
        mLoadedGridView = (StaggeredGridView) view.findViewById(R.id.book_grid_view);


        // Inflated without a parent and added as the grid's header. The two header rows therefore
        // scroll with the grid, and the header takes grid position 0.
        headerView = mActivity.getLayoutInflater().inflate(R.layout.layout_my_shelf_header, null);
        recentlyReadListView = (GridView) headerView.findViewById(R.id.recently_read_hlv);
        CustomHorizontalScrollView horizontalScrollView = (CustomHorizontalScrollView)
                headerView.findViewById(R.id.purchase_book_hlv);
        horizontalScrollView.setNestedpParent(mLoadedGridView);
        purchaseBookGridView = (MyGridView) headerView.findViewById(R.id.purchase_book_gv);
        purchaseBookMore = (TextView) headerView.findViewById(R.id.purchase_book_more);
        mLoadedGridView.addHeaderView(headerView);

        // Asks the grid's parent to stop intercepting this touch sequence. Returning false lets
        // the grid still handle the event itself.
        mLoadedGridView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        back = (ImageView) view.findViewById(R.id.titlebar_back);
        ll = (LinearLayout) view.findViewById(R.id.ll);
        order_pull_bookshelf = (PullToRefreshView) baseView
                .findViewById(R.id.order_pull_bookshelf);
        order_pull_bookshelf.setOnFooterRefreshListener(this);
        order_pull_bookshelf.setOnHeaderRefreshListener(this);
        frag_content_boolshelf = (FrameLayout) baseView
                .findViewById(R.id.frag_content_boolshelf);
        purchaseBookMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // The threshold of 5 matches the five books loadData requests, so the full list
                // opens only when the header row may be truncated.
                if (bookNum >= 5) {
                    fragmentManager = getActivity()
                            .getSupportFragmentManager();
                    fragmentTransaction = fragmentManager
                            .beginTransaction();
                    // The child fragment is created and added once. Later clicks replace the
                    // container's content with the same instance.
                    if (bookShelfChildFragment == null) {
                        bookShelfChildFragment = new BookShelfChildFragment();
                        bookShelfChildFragment.userId = user.getUSERID();
                        fragmentTransaction.add(
                                R.id.frag_content_boolshelf,
                                bookShelfChildFragment);
                    } else {
                        fragmentTransaction
                                .replace(
                                        R.id.frag_content_boolshelf,
                                        bookShelfChildFragment);
                    }
                    // Swaps the shelf for the child container. The back button reverses exactly
                    // these four visibility changes.
                    frag_content_boolshelf.setVisibility(View.VISIBLE);
                    order_pull_bookshelf.setVisibility(View.GONE);
                    ll.setVisibility(View.VISIBLE);
                    mLoadedGridView.setVisibility(View.GONE);
                    fragmentTransaction
                            .show(bookShelfChildFragment);
                    fragmentTransaction.commit();
                } else {
                    Toast.makeText(getActivity(), "没有更多的购买图书", Toast.LENGTH_SHORT).show();
                }

            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frag_content_boolshelf.setVisibility(View.GONE);
                order_pull_bookshelf.setVisibility(View.VISIBLE);
                ll.setVisibility(View.GONE);
                mLoadedGridView.setVisibility(View.VISIBLE);

                // fragmentManager and bookShelfChildFragment are assigned only in the "more" click
                // handler above.
                fragmentManager.beginTransaction()
                        .hide(bookShelfChildFragment).commit();

            }
        });

        recentlyReadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                BookBean bookBean = (BookBean) parent.getItemAtPosition(position);
                startRead(bookBean, false);

            }
        });
        mLoadedGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (deleteflag) {
                    loadedAdapter.setIsShowDelete(false);
                    deleteflag = false;
                } else {
                    // Position 0 is the header view, which is not a book, so taps on it are
                    // ignored.
                    if (position != 0) {


                        BookBean bookBean = (BookBean) parent.getItemAtPosition(position);

                        // Saving the book as being read puts it into the recently read row before
                        // the reader opens.
                        bookBean.userId = user.getUSERID();
                        bookBean.readingState = BookBean.isReading;
                        mActivity.dbHelper.saveOrUpdate(bookBean);
                        refreshRecentlyRead();
                        startRead(bookBean, false);
                    }
                }
            }
        });

        mLoadedGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // Returning true consumes the long press, so the item click handler does not also
                // fire for it.
                deleteflag = true;
                loadedAdapter.setIsShowDelete(true);

                return true;
            }
        });

        // Local sections are filled first from the database. The purchased row follows when the
        // server answers.
        refreshLocalData();
        loadData();
    }

    private void refreshLocalData() {
        refreshRecentlyRead();
        refreshLoaded();
    }

    @SuppressLint("NewApi")
    private void refreshLoaded() {
        // Matches books in the loaded state that have a file path and belong to the current user.
        // A new adapter is created on every call, including each onResume.
        loadList = mActivity.dbHelper.searchWhere(
                BookBean.class,
                WhereBuilder.b("loadingState", "=", BookBean.isLoaded).and("filePath","!=",null)
                        .and("userId", "=", user.getUSERID()));
        loadedAdapter = new BookStaggeredAdapter(mActivity, loadList);
        mLoadedGridView.setAdapter(loadedAdapter);
    }



    /**
     * Lays the grid out as a single row: one column per book, each 30% of the screen wide plus 10
     * px spacing. For a screen 1080 px wide, a column is 324 px and a slot 334 px, so 3 books give
     * a 1002 × 324 px row. A null result still reserves one slot. An empty list gives a width of
     * 0.
     */
    private void refreshRecentlyRead() {

        readList = mActivity.dbHelper.searchWhere(BookBean.class,
                WhereBuilder.b("readingState", "=", BookBean.isReading).
                        and("userId", "=", user.getUSERID()));

        RecentlyReadAdapter recentlyReadAdapter = new RecentlyReadAdapter();
        recentlyReadAdapter.setDatas(readList);

        int size;
        if (readList != null) {
            size = readList.size();
        } else {
            size = 1;
        }
        LinearLayout.LayoutParams recenly_read_params = new LinearLayout.LayoutParams((int) (screenWidth * 0.3 + 10) * size, (int) (screenWidth * 0.3));

        recentlyReadListView.setLayoutParams(recenly_read_params);
        recentlyReadListView.setNumColumns(size);
        recentlyReadListView.setColumnWidth((int) (screenWidth * 0.3));
        // 设置列表项之间的间隔
        recentlyReadListView.setHorizontalSpacing(10);
        // 设置列表项水平对齐方式
        recentlyReadListView.setStretchMode(GridView.NO_STRETCH);

        recentlyReadListView.setAdapter(recentlyReadAdapter);

    }


    /**
     * Requests purchases with arguments 0 and 5 and shows the loading dialog until the reply. The
     * reply nests BOOKSUM and BOOKS.BOOK under BOOKLIST. A JSONException is only logged, and the
     * dialog is already dismissed by then.
     */
    private void loadData() {

        loadingDialog.show();
        httpClient.getBuyBooks(user.getUSERID(), 0, 5,
                new ReadHttpClient.OnSuccessfulResultListener() {

                    @Override
                    public void getSuccessfulResult(String result) {
                        loadingDialog.dismiss();
                        try {

                            List<BookBean> bookList = new ArrayList<BookBean>();
                            JSONObject jsonObject = new JSONObject(result).getJSONObject("BOOKLIST");
                            int sum = jsonObject.getInt("BOOKSUM");
                            // hasMore becomes false when the total fits within pageSize.
                            if (sum <= pageSize) {
                                hasMore = false;
                            }
                            if (sum <= 0) {
                                Utils.showToast(mActivity, "书架上暂时没有更多图书");
                            } else {
                                // BOOK is read as a string and parsed according to BOOKSUM,
                                // because a single book comes as an object and several come as an
                                // array.
                                String bookJson = jsonObject.getJSONObject("BOOKS")
                                        .getString("BOOK");
                                // a single book comes as an object, several as an array
                                if (sum == 1) {
                                    BookBean bean = JSON.parseObject(bookJson,
                                            BookBean.class);
                                    bookList.add(bean);
                                } else {
                                    bookList = JSON.parseArray(bookJson,
                                            BookBean.class);
                                    // bookNum is assigned only in this array branch. A one-book
                                    // reply leaves its previous value.
                                    bookNum = bookList.size();
                                }
                                if (bookList.size() > 0) {
                                    // removeAll on itself empties purchaseList2 before it is
                                    // refilled with the new result.
                                    purchaseList2.removeAll(purchaseList2);
                                    purchaseList2.addAll(bookList);
                                    if (!isPullRefresh) {
                                        isPullRefresh = true;
                                        refreshPullData(bookList);
                                    } else {
                                        refreshData(bookList);

                                    }

                                }

                            }
                        } catch (JSONException e) {
                            LogUtils.i(e.getMessage());
                        }
                    }
                });
    }


    /**
     * The first call creates the adapter over purchaseList. Later calls merge only when refresh is
     * false. Books already shown keep their order, and the others are appended. Shown [A, B] with
     * new [C, A, B] gives matched [A, B], remainder [C], and result [A, B, C]. Only the first five
     * shown books are compared when five or more are present. In that case a "buy.more" broadcast
     * is also sent. The row's layout is recomputed on every call.
     */
    private void refreshData(List<BookBean> list) {

        if (purchaseAdapter == null) {
            purchaseList.addAll(list);
            purchaseAdapter = new PurchaseAdapter(getActivity(), purchaseList);
            purchaseBookGridView.setAdapter(purchaseAdapter);

        } else {
            if (!refresh) {
                ArrayList<BookBean> matchedBooks = new ArrayList<BookBean>();
                ArrayList<Integer> intList = new ArrayList<Integer>();

                // With fewer than five shown books every one is compared. Otherwise indexes 0 to 4
                // are compared, which needs at least five entries.
                if (purchaseList.size() < 5) {
                    for (int i = 0; i < list.size(); i++) {
                        for (int j = 0; j < purchaseList.size(); j++) {
                            if (list.get(i).getBOOKID().equals(purchaseList.get(j).getBOOKID())) {
                                intList.add(i);
                                matchedBooks.add(list.get(i));
                            }
                        }
                    }

                } else {
                    for (int i = 0; i < list.size(); i++) {
                        for (int j = 0; j < 5; j++) {
                            if (list.get(i).getBOOKID().equals(purchaseList.get(j).getBOOKID())) {
                                intList.add(i);
                                matchedBooks.add(list.get(i));
                            }
                        }
                    }
                    Log.e("", "===========================广播里面发广播通知更多页面");
                    Intent buyMoreBookIntent = new Intent();
                    buyMoreBookIntent.setAction("com.ation.myBooks.buy.more");
                    getActivity().sendBroadcast(buyMoreBookIntent);
                }
                // removeAll drops the new books that are already shown. Appending the remainder to
                // matchedBooks keeps the shown ones first.
                list.removeAll(matchedBooks);
                matchedBooks.addAll(list);
                purchaseList = matchedBooks;
                // With no pending entries, the adapter is rebuilt over purchaseList2 in server
                // order, and the merged purchaseList is not displayed.
                if (Contants.LIST_BOOK_BEAN.size() <= 0) {
                    purchaseAdapter = new PurchaseAdapter(getActivity(), purchaseList2);
                    purchaseBookGridView.setAdapter(purchaseAdapter);
                } else {
                    purchaseAdapter.setDatas(purchaseList);
                }
            }

        }


        LinearLayout.LayoutParams purchaseParams;
        int size = purchaseList.size();
        // Width is capped at five slots. On a 1080 px screen, a slot is 334 px, so the cap is 1670
        // px. Columns are 28% of the width, which is 302 px there, leaving room inside each 30%
        // slot.
        if (size <= 5) {
            purchaseParams = new LinearLayout.LayoutParams((int) ((screenWidth * 0.3 + 10) * size), (int) (screenWidth * 0.3));
        } else {
            purchaseParams = new LinearLayout.LayoutParams((int) ((screenWidth * 0.3 + 10) * 5), (int) (screenWidth * 0.3));

        }
        purchaseBookGridView.setLayoutParams(purchaseParams);
        purchaseBookGridView.setColumnWidth((int) (screenWidth * 0.28));
        // 设置列表项之间的间隔
        purchaseBookGridView.setHorizontalSpacing(10);
        // 设置列表项水平对齐方式
        purchaseBookGridView.setStretchMode(GridView.NO_STRETCH);


    }

    /**
     * Same merge as refreshData, used for header pulls. It sends no "buy.more" broadcast, ignores
     * refresh and leaves the layout unchanged. It does nothing until the adapter exists.
     */
    private void refreshPullData(List<BookBean> list) {
        if (purchaseAdapter != null) {
            ArrayList<Integer> intList = new ArrayList<Integer>();
            ArrayList<BookBean> matchedBooks = new ArrayList<BookBean>();
            if (purchaseList.size() < 5) {
                for (int i = 0; i < list.size(); i++) {
                    for (int j = 0; j < purchaseList.size(); j++) {
                        if (list.get(i).getBOOKID().equals(purchaseList.get(j).getBOOKID())) {
                            intList.add(i);
                            matchedBooks.add(list.get(i));
                        }
                    }

                }


                list.removeAll(matchedBooks);
            } else {
                for (int i = 0; i < list.size(); i++) {
                    for (int j = 0; j < 5; j++) {
                        if (list.get(i).getBOOKID().equals(purchaseList.get(j).getBOOKID())) {
                            intList.add(i);
                            matchedBooks.add(list.get(i));
                        }
                    }
                }
                list.removeAll(matchedBooks);
            }
            matchedBooks.addAll(list);
            purchaseList = matchedBooks;
            if (Contants.LIST_BOOK_BEAN.size() <= 0) {
                purchaseAdapter = new PurchaseAdapter(getActivity(), purchaseList2);
                purchaseBookGridView.setAdapter(purchaseAdapter);
            } else {
                purchaseAdapter.setDatas(purchaseList);
            }
        }

    }


    /**
     * Returns true for an empty path or a missing file. For a directory, it deletes the children
     * first, recursing into subdirectories. The results for children are ignored, and the returned
     * flag comes only from deleting the directory itself.
     */
    public static boolean deleteFile(String path) {
        boolean flag = true;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                if (file.isFile()) {
                    flag = file.delete();
                } else if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    for (File f : files) {
                        if (f.isFile()) {
                            f.delete();
                        } else if (f.isDirectory()) {
                            deleteFile(f.getAbsolutePath());
                        }
                    }
                    flag = file.delete();
                } else {
                    flag = false;
                }
            }
        }
        return flag;
    }

    /**
     * The locally stored list is rebuilt on each resume, so downloads finished while away appear.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshLoaded();
    }

    /**
     * Each receiver is unregistered through the same manager that registered it. The deferred
     * receiver is nulled so a later broadcast() does not unregister it again.
     */
    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(book_receiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(buy_book_refresh_receiver_recent);
        getActivity().unregisterReceiver(buy_book_receiver);
        getActivity().unregisterReceiver(buy_book_refresh_receiver);
        if (buy_book_receiver_down != null) {
            getActivity().unregisterReceiver(buy_book_receiver_down);
            buy_book_receiver_down = null;
        }
        super.onDestroyView();
    }

    /**
     * The pull indicator is completed right away, without waiting for the server reply.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        isPullRefresh = false;
        loadData();
        view.onHeaderRefreshComplete();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // No further page is loaded. The footer is completed immediately with -1.
        view.onFooterRefreshComplete(-1);
    }


}
