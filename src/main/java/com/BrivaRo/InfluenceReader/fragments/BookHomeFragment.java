/*
 * Builds the book-store home screen: binding views, wiring click and scroll listeners, and filling
 * nine sections from network responses. initCustomView binds the views, then initListener wires
 * them, then initDatas fires one request per section. Each success callback digs a JSON string out
 * of nested org.json objects, maps it to beans with fastjson, and sizes its GridView so all items
 * sit in one horizontal row. Four book rows page on demand: reaching a row's right edge advances
 * that row's page index, requests the next page, and queues a delayed message to handler that
 * clears the row's loading flag. The ad banner auto-advances through mHandler messages rescheduled
 * on every page change, and pulling down the header reruns initDatas.
 */
package com.BrivaRo.InfluenceReader.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.BrivaRo.InfluenceReader.R;
import com.BrivaRo.InfluenceReader.ReadHttpClient;
import com.BrivaRo.InfluenceReader.adapter.BannerAdapter;
import com.BrivaRo.InfluenceReader.adapter.BookHomeClassifyAdapter;
import com.BrivaRo.InfluenceReader.adapter.BookHomeCommentAdapter;
import com.BrivaRo.InfluenceReader.adapter.BookHomeMoreReadeAdapter;
import com.BrivaRo.InfluenceReader.adapter.BookHomeOnlineShoppingAdapter;
import com.BrivaRo.InfluenceReader.adapter.BookHomeRecommendAdapter;
import com.BrivaRo.InfluenceReader.bean.AdvertisementBean;
import com.BrivaRo.InfluenceReader.bean.BookBean;
import com.BrivaRo.InfluenceReader.bean.HotCommentBean;
import com.BrivaRo.InfluenceReader.bean.MenuCatagory;
import com.BrivaRo.InfluenceReader.bean.OnlineShoppingBean;
import com.BrivaRo.InfluenceReader.util.Utils;
import com.BrivaRo.InfluenceReader.view.CleanableEditText;
import com.BrivaRo.InfluenceReader.view.CustomHorizontalScrollView;
import com.BrivaRo.InfluenceReader.view.PullToRefreshView;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书城首页
 *
 */
public class BookHomeFragment extends BaseFragmnet implements
		PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {


	private ViewPager viewPagerAd;									// 广告
	/**
	 * Holds one dot view per ad; initPointsLayout rebuilds it and refreshPoint highlights the
	 * current one.
	 */
	private LinearLayout dotLayout;
	private GridView gv_classification;
	private ListView lv_more_read;
	private GridView gv_new_book_recommend, gv_free_book, gv_hot_sale,
			gv_collection, gv_online_shopping;
	private ListView lv_hot_comment;									// 热门评论

	/**
	 * Each response callback replaces these lists outright. The click listeners read them by
	 * position, so each must keep the same order as the data given to its adapter.
	 */
	private List<BookBean> moreReadParseArray = new ArrayList<>();			// 更多好书
	private List<MenuCatagory> classificationParseArray = new ArrayList<>();      // 分类
	private List<OnlineShoppingBean> mOnlineShoppingParseArray = new ArrayList<>();		// 网络书店
	private List<HotCommentBean> mHotReviews = new ArrayList<>();							// 热评
	private List<AdvertisementBean> mADParseArray = new ArrayList<>();							// 广告
	/**
	 * Message codes for handler only; each clears one row's loading flag when its delayed message
	 * arrives.
	 */
	private static final int WHAT_FREE_BOOK = 1;						// 免费阅读
	private static final int WHAT_RECOMMEND = 2; 						// 新书推荐
	private static final int WHAT_HOT_SALE = 3;							// 热销榜
	private static final int WHAT_COLLECT = 4;							// 收藏榜

	/**
	 * Wrappers around the four paged book grids; their scroll callbacks detect the right edge and
	 * trigger the next page.
	 */
	private CustomHorizontalScrollView hlv_free_book, hlv_new_book_recommend,
			hlv_collection, hlv_hot_sale;

	/**
	 * On mHandler it means "advance the banner one page". It shares the value 1 with WHAT_FREE_BOOK,
	 * which on the other handler clears the free-book loading flag. Messages are matched by handler
	 * as well as by code, so the two uses do not collide.
	 */
	private final int HOMEADRESULT = 1;

	/**
	 * Each adapter is created by the first page its row receives; while it is null, the matching
	 * refresh method treats the incoming data as the first page.
	 */
	private BookHomeRecommendAdapter  hotSaleAdapter,freeBookAdapter;
	private BookHomeRecommendAdapter collectionAdapter, bookCityRecommendAdapter;

	/**
	 * pageIndex is the zero-based page last requested, sent as offset pageIndex * pageSize.
	 * pageCount starts at 1, so the first edge check (0 <= 0) passes before any total has arrived.
	 */
	private int pageIndex_free_book = 0;
	private int pageCount_free_book = 1;
	private int pageIndex_new_book_recommend = 0;
	private int pageCount_new_book_recommend = 1;
	private int pageIndex_collection = 0;
	private int pageCount_collection = 1;
	private int pageIndex_hot_sale = 0;
	private int pageCount_hot_sale = 1;
	/**
	 * While a flag is true, end-of-row scrolls for that row request nothing more.
	 */
	private boolean isLoading_free_book = false;
	private boolean isLoading_new_book_recommend = false;
	private boolean isLoading_collection = false;
	private boolean isLoading_hot_sale = false;

	/**
	 * Null until the row's first page arrives; after that they hold the latest page the row
	 * displays.
	 */
	private List<BookBean> freeBookList;   //免费图书列表
	private List<BookBean> bookCityRecommendList;   //新书推荐
	private List<BookBean> collectionList;   // 收藏榜
	private List<BookBean> hotSaleList;   //  热销榜
	/**
	 * Its header pull reloads every section; its footer pull only ends the gesture.
	 */
	private PullToRefreshView order_pull;

	/**
	 * The base class inflates the layout into baseView, which is also the root that initCustomView
	 * searches.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setCustomViewLayout(R.layout.fragment_book_city);
		return baseView;
	}

	/**
	 * Every field must be bound before initListener and initDatas run, because both dereference
	 * these views right away.
	 */
	@Override
	public void initCustomView(View view) {
		order_pull = (PullToRefreshView) baseView
				.findViewById(R.id.order_pull);
		order_pull.setOnFooterRefreshListener(this);
		order_pull.setOnHeaderRefreshListener(this);
		hlv_free_book = (CustomHorizontalScrollView) view
				.findViewById(R.id.hlv_free_book);
		hlv_new_book_recommend = (CustomHorizontalScrollView) view
				.findViewById(R.id.hlv_new_book_recommend);
		hlv_collection = (CustomHorizontalScrollView) view
				.findViewById(R.id.hlv_collection);
		hlv_hot_sale = (CustomHorizontalScrollView) view
				.findViewById(R.id.hlv_hot_sale);
		viewPagerAd = (ViewPager) view.findViewById(R.id.ad_banner);
		dotLayout = (LinearLayout) view.findViewById(R.id.layout_point);
		gv_new_book_recommend = (GridView) view.findViewById(R.id.gv_new_book_recommend);
		gv_new_book_recommend.setFocusable(false);
		gv_free_book = (GridView) view.findViewById(R.id.gv_free_book);
		gv_free_book.setFocusable(false);
		gv_classification = (GridView) view.findViewById(R.id.gv_classification);
		gv_classification.setFocusable(false);
		// The edit text is looked up on each click, so the current text is read at tap time.
		view.findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CleanableEditText edt_keyword = (CleanableEditText) view
						.findViewById(R.id.search_edt);
				String keyWord = edt_keyword.getText().toString().trim();
				// An empty or all-space keyword only shows a toast; no navigation happens.
				if (TextUtils.isEmpty(keyWord)) {
					Utils.showToast(mActivity, "请输入关键字");
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("keyWord", keyWord);
					// The trimmed keyword goes to the host activity under key "keyWord" with code
					// 30.
					mActivity.index(30, bundle);
				}
			}
		});
		lv_more_read = (ListView) view.findViewById(R.id.lv_more_read);
		gv_hot_sale = (GridView) view.findViewById(R.id.gv_hot_sale);
		gv_hot_sale.setFocusable(false);
		gv_collection = (GridView) view.findViewById(R.id.gv_collection);
		gv_collection.setFocusable(false);
		gv_online_shopping = (GridView) view.findViewById(R.id.gv_e_business);
		gv_online_shopping.setFocusable(false);
		lv_hot_comment = (ListView) view.findViewById(R.id.lv_hot_comment);
		lv_hot_comment.setFocusable(false);
		initListener();
		initDatas();

	}
	/**
	 * Registers one listener on the banner, one on each clickable grid or list, and an edge
	 * detector on each of the four paged rows. It is called once, after every view is bound.
	 */
	private void initListener() {
		viewPagerAd.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				// The pending auto-advance is dropped while the user drags, and the next
				// onPageSelected schedules it again.
				if (ViewPager.SCROLL_STATE_DRAGGING == state) {
					if (mHandler.hasMessages(HOMEADRESULT)) {
						mHandler.removeMessages(HOMEADRESULT);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// Pages are numbered far past the ad count, so the modulo maps a page back to a
				// dot. With 4 ads, page 4001 gives dot 1.
				refreshPoint(arg0 % mADParseArray.size());
				if (mHandler.hasMessages(HOMEADRESULT))
					mHandler.removeMessages(HOMEADRESULT);
				// Each selected page queues the next advance 3 s later, which selects another page
				// and so keeps the carousel cycling. The pending message is removed first so only
				// one is ever queued.
				mHandler.sendEmptyMessageDelayed(HOMEADRESULT, 3000);
			}

		});
		// Opens a category through host code 32, passing the category's BOOKID and its grid
		// position.
		gv_classification.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				// The position indexes the list after httpMenuCatagory has sorted it. That is the
				// same order the adapter received, so the id matches the tapped cell.
				bundle.putInt("Classification", classificationParseArray.get(position).getBOOKID());
				bundle.putInt("position",position);
				mActivity.index(32, bundle);
			}
		});

		gv_online_shopping.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each shop entry's BOOKID is treated as a URI and opened with ACTION_VIEW, which
				// lets the system choose the app that handles it.
				OnlineShoppingBean entry = mOnlineShoppingParseArray.get(position);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(entry.getBOOKID()));
				startActivity(intent);
			}
		});

		// This list and the four book grids below all open a book through host code 14 with its
		// trimmed BOOKID as "bookId".
		lv_more_read.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BookBean bookBean = moreReadParseArray.get(position);
				Bundle bundle = new Bundle();
				bundle.putString("bookId", bookBean.getBOOKID().trim());
				mActivity.index(14, bundle);
			}
		});
		gv_free_book.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Indexes freeBookList, which refreshFreeBookData sets to the page currently shown
				// in the grid.
				BookBean bookBean = freeBookList.get(position);
				Bundle bundle = new Bundle();
				bundle.putString("bookId", bookBean.getBOOKID().trim());
				mActivity.index(14, bundle);
			}
		});
		gv_new_book_recommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BookBean bookBean = bookCityRecommendList.get(position);
				Bundle bundle = new Bundle();
				bundle.putString("bookId", bookBean.getBOOKID().trim());
				mActivity.index(14, bundle);
			}
		});
		gv_hot_sale.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BookBean bookBean = hotSaleList.get(position);
				Bundle bundle = new Bundle();
				bundle.putString("bookId", bookBean.getBOOKID().trim());
				mActivity.index(14, bundle);
			}
		});
		gv_collection.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BookBean bookBean = collectionList.get(position);
				Bundle bundle = new Bundle();
				bundle.putString("bookId", bookBean.getBOOKID().trim());
				mActivity.index(14, bundle);
			}
		});
		// Paged-row pattern, repeated for the other three rows: at the right edge, if the row is
		// idle and pages remain, mark it loading, advance the page, and request that page.
		hlv_free_book.setOnScrolledListener(new CustomHorizontalScrollView.OnScrolledListener() {
			@Override
			public void onScrolled(int childMeasuredWidth, int measuredWidth,
					int scrollX) {
				// The row is at its right edge when scrollX equals content width minus visible
				// width. For example, content 1670 and view 1080 means the edge is reached at
				// scrollX 590.
				if (childMeasuredWidth - measuredWidth == scrollX) {
					// Pages remain while index <= count - 1. With count 3, index 2 still passes,
					// the index rises to 3, and the response then finds nothing left at offset 30.
					if (!isLoading_free_book
							&& (pageIndex_free_book <= pageCount_free_book - 1)) {
						Message message = new Message();
						message.what = WHAT_FREE_BOOK;
						// This delayed message clears the loading flag after 3 s even if no
						// response has arrived yet.
						handler.sendMessageDelayed(message, 3000);
						isLoading_free_book = true;
						// The index rises before the request, because httpFreeBooks reads it to
						// compute the offset.
						pageIndex_free_book++;
						httpFreeBooks();
					}
				}
			}
		});
		// Same edge, guard and flag pattern as the free-book row, using the newest-books paging
		// fields.
		hlv_new_book_recommend
				.setOnScrolledListener(new CustomHorizontalScrollView.OnScrolledListener() {
					@Override
					public void onScrolled(int childMeasuredWidth,
							int measuredWidth, int scrollX) {
						if (childMeasuredWidth - measuredWidth == scrollX) {
							if (!isLoading_new_book_recommend
									&& (pageIndex_new_book_recommend <= pageCount_new_book_recommend - 1)) {
								Message message = new Message();
								message.what =  WHAT_RECOMMEND;
								handler.sendMessageDelayed(message, 3000);
								isLoading_new_book_recommend = true;
								pageIndex_new_book_recommend++;
								httpNewestBooks();
							}
						}
					}
				});
		// Same edge pattern as the free-book row, applied to the collection ranking row.
		hlv_collection.setOnScrolledListener(new CustomHorizontalScrollView.OnScrolledListener() {
			@Override
			public void onScrolled(int childMeasuredWidth, int measuredWidth,
					int scrollX) {
				if (childMeasuredWidth - measuredWidth == scrollX) {
					if (!isLoading_collection
							&& (pageIndex_collection <= pageCount_collection - 1)) {
						Message message = new Message();
						message.what = WHAT_COLLECT ;
						handler.sendMessageDelayed(message, 3000);
						isLoading_collection = true;
						pageIndex_collection++;
						httpCollectList();
					}
				}
			}
		});
		// Same edge pattern as the free-book row, applied to the hot-sale row.
		hlv_hot_sale.setOnScrolledListener(new CustomHorizontalScrollView.OnScrolledListener() {
			@Override
			public void onScrolled(int childMeasuredWidth, int measuredWidth,
					int scrollX) {
				if (childMeasuredWidth - measuredWidth == scrollX) {
					if (!isLoading_hot_sale
							&& (pageIndex_hot_sale <= pageCount_hot_sale - 1)) {
						Message message = new Message();
						message.what = WHAT_HOT_SALE;
						handler.sendMessageDelayed(message, 3000);
						isLoading_hot_sale = true;
						pageIndex_hot_sale++;
						httpHotSelling();
					}
				}
			}
		});
	}
	/**
	 * Starts all nine section requests without waiting for any of them. The paged rows request
	 * whatever page index they currently hold.
	 */
	private void initDatas() {
		httpHomeAd();
		httpMenuCatagory();
		httpMoreRead();
		httpFreeBooks();
		httpNewestBooks();
		httpHotSelling();
		httpCollectList();
		httpOnlineShopping();
		httpHotReviews();
	}
	@Override
	public void onDestroyView() {
		// 页面销毁后停止广告轮播
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}
	/**
	 * Drives only the banner. Each advance message moves one page forward with animation, and
	 * onPageSelected then queues the next one.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HOMEADRESULT:
					// Advancing from the current item rather than a fixed index keeps the carousel
					// correct after the user has swiped.
					viewPagerAd.setCurrentItem(viewPagerAd.getCurrentItem() + 1,
							true);
					break;
			}
		}
	};
	/**
	 * Receives the WHAT_* messages queued by the scroll listeners and sets the matching loading
	 * flag back to false.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 停止加载
			switch (msg.what) {
				case WHAT_FREE_BOOK:
					isLoading_free_book = false;
					break;
				case WHAT_RECOMMEND:
					isLoading_new_book_recommend = false;
					break;
				case WHAT_HOT_SALE:
					isLoading_hot_sale = false;
					break;
				case WHAT_COLLECT:
					isLoading_collection = false;
					break;
			}

		}
	};
	/**
	 * Loads the banner ads, builds the dots, jumps to a far-out starting page, and queues the
	 * first auto-advance. Any parse failure is printed and leaves the banner empty.
	 */
	private void httpHomeAd() {
		httpClient.homeAd(new ReadHttpClient.OnSuccessfulResultListener() {
			@Override
			public void getSuccessfulResult(String result) {
				try {
					JSONObject objs = new JSONObject(result);
					String json = objs.getJSONObject("IMAGES").getString("IMAGE");
					// The field is replaced with the parsed list, so the page listener's modulo
					// uses the new ad count.
					mADParseArray = JSON.parseArray(json, AdvertisementBean.class);
					BannerAdapter adapter = new BannerAdapter(getActivity(),
							mADParseArray);
					viewPagerAd.setAdapter(adapter);
					initPointsLayout(mADParseArray.size());
					// Starting at size * 1000 leaves plenty of pages to either side. With 4 ads
					// the start is page 4000, and 4000 % 4 = 0 matches the first dot lit by
					// initPointsLayout.
					viewPagerAd.setCurrentItem(mADParseArray.size() * 1000, false);
					// 轮播需要通过handler来设置
					mHandler.sendEmptyMessageDelayed(HOMEADRESULT, 3000);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		});
	}
	/**
	 * Loads the categories, sorts them, and lays them out as one row of cells 0.4 of the screen
	 * wide. It also dismisses the loading dialog.
	 */
	private void httpMenuCatagory() {
		loadingDialog.show();
		httpClient.homeCatagory(new ReadHttpClient.OnSuccessfulResultListener() {
			@Override
			public void getSuccessfulResult(String result) {
				loadingDialog.dismiss();
				try {
					JSONObject objs = new JSONObject(result);
					String json = objs.getJSONObject("IMAGES").getString("IMAGE");
					classificationParseArray = JSON.parseArray(json, MenuCatagory.class);
					// Sorts ascending by BOOKID before the adapter and the click listener see the
					// list, so grid positions follow id order.
					Collections.sort(classificationParseArray, new Comparator<MenuCatagory>() {
						@Override
						public int compare(MenuCatagory lhs, MenuCatagory rhs) {
							int lhsId=lhs.getBOOKID();
							int rhsId=rhs.getBOOKID();
							// Returns 1 when lhs has the larger id, 0 when the ids are equal, and
							// -1 otherwise, which gives ascending order.
							return rhsId<lhsId?1:rhsId==lhsId?0:-1;
						}
					});
					// The width is the per-cell width (column plus 10 spacing), truncated before
					// it is multiplied by the count. On a 1080-px screen: (int)(432 + 10) = 442,
					// so 5 categories give 2210 px.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							(int)(screenWidth*0.4+10) * classificationParseArray.size(),
							(int) (screenHeight * 0.11));
					BookHomeClassifyAdapter classifyAdapter = new BookHomeClassifyAdapter();
					classifyAdapter.setDatas(classificationParseArray);
					gv_classification.setLayoutParams(params);
					// One column per item, fixed column width, 10 px spacing and no stretching.
					// Together these force a single row whose width matches the layout params
					// above.
					gv_classification.setNumColumns(classificationParseArray.size());
					gv_classification.setColumnWidth((int) (screenWidth*0.4));
					gv_classification.setHorizontalSpacing(10);
					gv_classification.setStretchMode(GridView.NO_STRETCH);
					gv_classification.setAdapter(classifyAdapter);
					classifyAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}
	/**
	 * 免费阅读
	 */
	private void httpFreeBooks() {
		loadingDialog.show();
		// The first argument is always 0 here. The offset is the current page index times
		// pageSize, so index 2 with pageSize 10 requests from offset 20.
		httpClient.getFreeBooks(0, pageIndex_free_book * pageSize, pageSize,
				new ReadHttpClient.OnSuccessfulResultListener() {
			@Override
			public void getSuccessfulResult(String result) {
				loadingDialog.dismiss();
				try {
					JSONObject objs;
					objs = new JSONObject(result);
					JSONObject obj = objs.getJSONObject("BOOKLIST");
					int BOOKSUM = obj.getInt("BOOKSUM");
					// Page count is the ceiling of BOOKSUM / pageSize. With BOOKSUM 23 and
					// pageSize 10: 2 + 1 = 3.
					pageCount_free_book = BOOKSUM / pageSize
							+ (BOOKSUM % pageSize > 0 ? 1 : 0);
					List<BookBean> parseArray = new ArrayList<>();
					// This counts how many books lie at or after the requested offset. With 23
					// books, offset 20 leaves 3, but offset 30 leaves -7 and takes the else
					// branch.
					if (BOOKSUM - pageIndex_free_book * pageSize > 0) {
						String json = objs.getJSONObject("BOOKLIST").getJSONObject("BOOKS").getString("BOOK");
						// When exactly one book remains from this offset, BOOK is parsed as a
						// single object, not an array, and wrapped in a one-item list.
						if (BOOKSUM - pageIndex_free_book * pageSize == 1) {
							BookBean bookBean = JSON.parseObject(json,BookBean.class);
							parseArray.add(bookBean);
						} else {
							parseArray = JSON.parseArray(json, BookBean.class);
						}
						refreshFreeBookData(parseArray);
					} else {
						// Undoes the index step taken by the scroll listener, so the next request
						// targets the last real page again. The loading flag is set so further
						// edge scrolls stop firing; the message queued at scroll time, if still
						// pending, clears it after its 3 s delay.
						pageIndex_free_book--;
						isLoading_free_book = true;
						Utils.showToast(mActivity, "没有更多免费图书");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}
	/**
	 * Shows one page in the free-book grid and resizes the grid to fit it, then clears the loading
	 * flag.
	 */
	private void refreshFreeBookData(List<BookBean> parseArray) {
		// The first page is copied into a fresh list and a new adapter is attached. Later pages
		// reuse that adapter.
		if (freeBookAdapter == null) {
			freeBookList = new ArrayList<BookBean>();
			freeBookList.addAll(parseArray);
			freeBookAdapter = new BookHomeRecommendAdapter();
			gv_free_book.setAdapter(freeBookAdapter);
		} else {
			// Later pages replace the list rather than being appended, so the grid shows only the
			// page just fetched.
			freeBookList = parseArray;
		}
		int size = freeBookList.size();
		// Width is (0.3 × screen + 10) × item count. On a 1080-px screen each item takes 334 px,
		// so 5 books make a 1670-px row, and the height is 324 px.
		LinearLayout.LayoutParams purchaseParams = new LinearLayout.LayoutParams(
				(int)((screenWidth * 0.3+10)*size),
				(int)(screenWidth * 0.3));
		gv_free_book.setLayoutParams(purchaseParams);
		gv_free_book.setNumColumns(size);
		gv_free_book.setColumnWidth((int) (screenWidth * 0.3));
		gv_free_book.setHorizontalSpacing(10);
		gv_free_book.setStretchMode(GridView.NO_STRETCH);
		freeBookAdapter.setDatas(freeBookList);
		isLoading_free_book = false;
	}

	/**
	 * Mirrors httpFreeBooks for the newest-books row, with two differences: there is no leading 0
	 * argument, and books whose type is "10" are dropped before display.
	 */
	private void httpNewestBooks() {
		loadingDialog.show();
		httpClient.newestBooks( pageIndex_new_book_recommend * pageSize,
				pageSize, new ReadHttpClient.OnSuccessfulResultListener() {
					@Override
					public void getSuccessfulResult(String result) {
						loadingDialog.dismiss();
						try {
							JSONObject objs = new JSONObject(result);
							JSONObject obj = objs.getJSONObject("BOOKLIST");
							int BOOKSUM = obj.getInt("BOOKSUM");
							pageCount_new_book_recommend = BOOKSUM / pageSize
									+ (BOOKSUM % pageSize > 0 ? 1 : 0);
							List<BookBean> parseArray = new ArrayList<>();
							if (BOOKSUM - pageIndex_new_book_recommend * pageSize > 0) {
								String json = objs.getJSONObject("BOOKLIST")
										.getJSONObject("BOOKS").getString("BOOK");
								if (BOOKSUM - pageIndex_new_book_recommend * pageSize == 1) {
									BookBean bookBean = JSON.parseObject(json,
											BookBean.class);
									parseArray.add(bookBean);
									// With only one element there is at most one removal, so no
									// index correction is needed in this loop.
									for (int j = 0; j < parseArray.size(); j++) {
										if (parseArray.get(j).getBookType().equals("10")) {
											parseArray.remove(j);
										}
									}
								} else {
									parseArray = JSON.parseArray(json,BookBean.class);

									for (int j = 0; j < parseArray.size(); j++) {
										if (parseArray.get(j).getBookType().equals("10")) {
											parseArray.remove(j);
											// Stepping back keeps j on the element that shifted
											// into the removed slot. For example, type-"10" books
											// at positions 2 and 3 are both removed.
											j--;
										}
									}
								}
								refreshBookCityRecommendData(parseArray);
							} else {
								// Same rollback as the free-book row: the index goes back to the
								// last real page and further edge scrolls are blocked.
								pageIndex_new_book_recommend--;
								isLoading_new_book_recommend = true;
								Utils.showToast(mActivity, "没有更多推荐图书");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
	/**
	 * 新书推荐数据
	 *
	 * @param parseArray
	 *            新书推荐数据
	 */
	private void refreshBookCityRecommendData(List<BookBean> parseArray) {
		// Same first-versus-later-page handling and one-row sizing as refreshFreeBookData, applied
		// to the newest-books grid.
		if (bookCityRecommendAdapter == null) {
			bookCityRecommendList = new ArrayList<BookBean>();
			bookCityRecommendList.addAll(parseArray);
			bookCityRecommendAdapter = new BookHomeRecommendAdapter();
			gv_new_book_recommend.setAdapter(bookCityRecommendAdapter);
		} else {
			bookCityRecommendList = parseArray;
		}
		int size = bookCityRecommendList.size();
		LinearLayout.LayoutParams purchaseParams = new LinearLayout.LayoutParams(
				(int)((screenWidth * 0.3+10)*size),
				(int)(screenWidth * 0.3));
		gv_new_book_recommend.setLayoutParams(purchaseParams);
		gv_new_book_recommend.setNumColumns(size);
		gv_new_book_recommend.setColumnWidth((int) (screenWidth * 0.3));
		gv_new_book_recommend.setHorizontalSpacing(10);
		gv_new_book_recommend.setStretchMode(GridView.NO_STRETCH);
		bookCityRecommendAdapter.setDatas(bookCityRecommendList);
		isLoading_new_book_recommend = false;
	}
	/**
	 * 更多好书
	 */
	private void httpMoreRead() {
		// Fetches a fixed first batch of 10 books. This list does not page.
		httpClient.getMoreRead(0, 10, new ReadHttpClient.OnSuccessfulResultListener() {
			@Override
			public void getSuccessfulResult(String result) {
				try {
					JSONObject objs = new JSONObject(result);
					String json = objs.getJSONObject("BOOKLIST").getJSONObject("BOOKS").getString("BOOK");
					moreReadParseArray = JSON.parseArray(json, BookBean.class);
					// Removes type-"10" books in place. Decrementing i re-checks the element that
					// moved into the removed slot.
					for (int i=0;i<moreReadParseArray.size();i++){
						if (moreReadParseArray.get(i).getBookType().equals("10")){
							moreReadParseArray.remove(i);
							i--;
						}
					}
					BookHomeMoreReadeAdapter moreReadeAdapter = new BookHomeMoreReadeAdapter(getActivity(), moreReadParseArray);
					lv_more_read.setAdapter(moreReadeAdapter);
					// 按前两项的高度设置列表高度
					int totalHeight = 0;
					// Items 0 and 1 are measured with unspecified specs (measure(0, 0)) to get
					// their natural heights. The sum is used to size the list.
					for (int i = 0; i < 2; i++) {
						View listItem = moreReadeAdapter.getView(i, null, lv_more_read);
						listItem.measure(0, 0);
						totalHeight += listItem.getMeasuredHeight();
					}
					ViewGroup.LayoutParams preference_params = lv_more_read.getLayoutParams();
					// Adds two divider heights, so the list is exactly tall enough for its first
					// two rows.
					preference_params.height = totalHeight +lv_more_read.getDividerHeight()*2;
					lv_more_read.setLayoutParams(preference_params);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}
	/**
	 * 热卖
	 */
	private void httpHotSelling() {
		// Hot-sale row: same paging, single-object handling, type-"10" filtering and rollback as
		// httpNewestBooks.
		loadingDialog.show();
		httpClient.hotSelling( pageIndex_hot_sale * pageSize,
				pageSize, new ReadHttpClient.OnSuccessfulResultListener() {
					@Override
					public void getSuccessfulResult(String result) {
						loadingDialog.dismiss();
						try {
							JSONObject objs = new JSONObject(result);
							JSONObject obj = objs.getJSONObject("BOOKLIST");
							int BOOKSUM = obj.getInt("BOOKSUM");
							pageCount_hot_sale = BOOKSUM / pageSize
									+ (BOOKSUM % pageSize > 0 ? 1 : 0);  //总页数
							List<BookBean> parseArray = new ArrayList<>();
							if (BOOKSUM - pageIndex_hot_sale * pageSize > 0) {
								String json = objs.getJSONObject("BOOKLIST")
										.getJSONObject("BOOKS").getString("BOOK");
								if (BOOKSUM - pageIndex_hot_sale * pageSize == 1) {
									BookBean bookBean = JSON.parseObject(json,
											BookBean.class);
									parseArray.add(bookBean);
									for (int j = 0; j < parseArray.size(); j++) {
										if (parseArray.get(j).getBookType().equals("10")) {
											parseArray.remove(j);
										}
									}
								} else {
									parseArray = JSON.parseArray(json,BookBean.class);
									for (int j = 0; j < parseArray.size(); j++) {
										if (parseArray.get(j).getBookType().equals("10")) {
											parseArray.remove(j);
											j--;
										}
									}
								}
								refreshHotSaleData(parseArray);
							} else {
								pageIndex_hot_sale--;
								isLoading_hot_sale = true;
								Utils.showToast(mActivity, "没有更多热销图书");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
	/**
	 * Same first-versus-later-page handling and one-row sizing as refreshFreeBookData, applied to
	 * the hot-sale grid.
	 */
	private void refreshHotSaleData(List<BookBean> parseArray) {
		if (hotSaleAdapter == null) {
			hotSaleList = new ArrayList<BookBean>();
			hotSaleList.addAll(parseArray);
			hotSaleAdapter = new BookHomeRecommendAdapter();
			gv_hot_sale.setAdapter(hotSaleAdapter);
		} else {
			hotSaleList = parseArray;
		}
		int size = hotSaleList.size();
		LinearLayout.LayoutParams purchaseParams = new LinearLayout.LayoutParams(
				(int)((screenWidth * 0.3+10)*size),
				(int)(screenWidth * 0.3));
		gv_hot_sale.setLayoutParams(purchaseParams);
		gv_hot_sale.setNumColumns(size);
		gv_hot_sale.setColumnWidth((int) (screenWidth * 0.3));
		gv_hot_sale.setHorizontalSpacing(10);
		gv_hot_sale.setStretchMode(GridView.NO_STRETCH);
		hotSaleAdapter.setDatas(hotSaleList);
		isLoading_hot_sale = false;
	}

	/**
	 * 收藏榜
	 */
	private void httpCollectList() {
		// Collection-ranking row: same paging, single-object handling, type-"10" filtering and
		// rollback as httpNewestBooks.
		loadingDialog.show();
		httpClient.collect(pageIndex_collection * pageSize,
                pageSize, new ReadHttpClient.OnSuccessfulResultListener() {

					@Override
					public void getSuccessfulResult(String result) {
						loadingDialog.dismiss();
						try {
							JSONObject objs = new JSONObject(result);
							JSONObject obj = objs.getJSONObject("BOOKLIST");
							int BOOKSUM = obj.getInt("BOOKSUM");
							pageCount_collection = BOOKSUM / pageSize
									+ (BOOKSUM % pageSize > 0 ? 1 : 0);
							List<BookBean> parseArray = new ArrayList<>();
							if (BOOKSUM - pageIndex_collection * pageSize > 0) {
								String json = objs.getJSONObject("BOOKLIST")
										.getJSONObject("BOOKS").getString("BOOK");
								if (BOOKSUM - pageIndex_collection * pageSize == 1) {
									BookBean bookBean = JSON.parseObject(json,
											BookBean.class);
									parseArray.add(bookBean);
									for (int j = 0; j < parseArray.size(); j++) {
										if (parseArray.get(j).getBookType().equals("10")) {
											parseArray.remove(j);
										}
									}
								} else {
									parseArray = JSON.parseArray(json,BookBean.class);
									for (int j = 0; j < parseArray.size(); j++) {
										if (parseArray.get(j).getBookType().equals("10")) {
											parseArray.remove(j);
											j--;
										}
									}
								}
								refreshCollectionData(parseArray);
							} else {
								pageIndex_collection--;
								isLoading_collection = true;
								Utils.showToast(mActivity, "没有更多收藏榜图书");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
	/**
	 * Same first-versus-later-page handling and one-row sizing as refreshFreeBookData, applied to
	 * the collection grid.
	 */
	private void refreshCollectionData(List<BookBean> parseArray) {
		if (collectionAdapter == null) {
			collectionList = new ArrayList<BookBean>();
			collectionList.addAll(parseArray);
			collectionAdapter = new BookHomeRecommendAdapter();
			gv_collection.setAdapter(collectionAdapter);
		} else {
			collectionList = parseArray;
		}
		int size = collectionList.size();
		LinearLayout.LayoutParams purchaseParams = new LinearLayout.LayoutParams(
				(int)((screenWidth * 0.3+10)*size),
				(int)(screenWidth * 0.3));
		gv_collection.setLayoutParams(purchaseParams);
		gv_collection.setNumColumns(size);
		gv_collection.setColumnWidth((int) (screenWidth * 0.3));
		gv_collection.setHorizontalSpacing(10);
		gv_collection.setStretchMode(GridView.NO_STRETCH);
		collectionAdapter.setDatas(collectionList);
		isLoading_collection = false;
	}
	/**
	 * 网络书店
	 */
	private void httpOnlineShopping() {
		// Loads the shop links into one row of cells 0.3 of the screen wide. The height is a tenth
		// of the screen height, and the list is not paged.
		httpClient.onlineShopping(new ReadHttpClient.OnSuccessfulResultListener() {
			@Override
			public void getSuccessfulResult(String result) {
				try {
					JSONObject objs = new JSONObject(result);
					String json = objs.getJSONObject("IMAGES").getString("IMAGE");
					mOnlineShoppingParseArray = JSON.parseArray(json,OnlineShoppingBean.class);
					BookHomeOnlineShoppingAdapter onlineShoppingAdapter = new BookHomeOnlineShoppingAdapter(getActivity(),
							mOnlineShoppingParseArray);
					// The per-cell width is truncated before it is multiplied. On a 1080-px screen
					// (int)(324 + 10) = 334, so 4 shops make 1336 px.
					LinearLayout.LayoutParams online_shopping_params = new LinearLayout.LayoutParams(
							(int) (screenWidth * 0.3+10)*mOnlineShoppingParseArray.size(),
							(int)(screenHeight*0.1));
					gv_online_shopping.setLayoutParams(online_shopping_params);
					gv_online_shopping.setNumColumns(mOnlineShoppingParseArray.size());
					gv_online_shopping.setColumnWidth((int) (screenWidth * 0.3));
					gv_online_shopping.setHorizontalSpacing(10);
					gv_online_shopping.setStretchMode(GridView.NO_STRETCH);
					gv_online_shopping.setAdapter(onlineShoppingAdapter);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}
	/**
	 * 热门评论
	 */
	private void httpHotReviews() {
		// Loads the first 10 hot reviews and makes the list tall enough to show every row. The
		// list's height is set from the content, not left to a fixed size.
		httpClient.hotReviews(0, 10, new ReadHttpClient.OnSuccessfulResultListener() {

					@Override
					public void getSuccessfulResult(String result) {
						try {
							JSONObject objs = new JSONObject(result);
							String json = objs.getJSONObject("REVIEWS").getJSONObject("LIST").getString("ENTRY");
							mHotReviews = JSON.parseArray(json, HotCommentBean.class);
							BookHomeCommentAdapter commentAdapter = new BookHomeCommentAdapter(getActivity(), mHotReviews);
							lv_hot_comment.setAdapter(commentAdapter);
							int totalHeight = 0;
							for (int i = 0; i < commentAdapter.getCount(); i++) {
								View listItem = commentAdapter.getView(i, null, lv_hot_comment);
								listItem.measure(0, 0);
								// Each item is measured at its natural height and padded by 15 px.
								totalHeight += listItem.getMeasuredHeight()+15;
							}
							ViewGroup.LayoutParams params = lv_hot_comment.getLayoutParams();
							// Adds one divider per row. Three 100-px items with 2-px dividers give
							// 3 × 115 + 3 × 2 = 351 px.
							params.height = totalHeight + lv_hot_comment.getDividerHeight()* lv_hot_comment.getCount();
							lv_hot_comment.setLayoutParams(params);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});
	}
	/**
	 * 初始化点布局
	 *
	 * @param size
	 *            点布局数量
	 */
	private void initPointsLayout(int size) {
		// Clears old dots first, so a reload of the ads does not stack a second set.
		dotLayout.removeAllViews();
		for (int i = 0; i < size; i++) {
			ImageView imageView = null;
			if (getActivity() != null) {
				imageView = new ImageView(getActivity());
			}
			// Dots are 6 dp square with 2 dp on each side. At density 3 that is 18 px with 6-px
			// margins.
			float denstity = getResources().getDisplayMetrics().density;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					(int) (6 * denstity), (int) (6 * denstity));
			params.leftMargin = (int) (2 * denstity);
			params.rightMargin = (int) (2 * denstity);
			imageView.setLayoutParams(params);
			// Only the first dot starts highlighted, which matches the starting banner page of
			// size * 1000.
			if (i == 0) {
				imageView.setBackgroundResource(R.drawable.dot_enable);
			} else {
				imageView.setBackgroundResource(R.drawable.dot_normal);
			}
			dotLayout.addView(imageView);
		}
	}
	/**
	 * 刷新点的状态
	 *
	 * @param location
	 *            当前位置
	 */
	private void refreshPoint(int location) {
		// Does nothing before the dot container has been bound.
		if (dotLayout == null)
			return;
		// Highlights the dot at location and resets every other dot. A location past the child
		// count leaves all dots plain.
		for (int i = 0; i < dotLayout.getChildCount(); i++) {
			if (i == location) {
				dotLayout.getChildAt(i).setBackgroundResource(
						R.drawable.dot_enable);
			} else {
				dotLayout.getChildAt(i).setBackgroundResource(
						R.drawable.dot_normal);
			}
		}
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The paging fields are not reset, so each paged row reloads the page it is currently on.
		initDatas();
		// The header is released immediately, before the requests started by initDatas return.
		view.onHeaderRefreshComplete();
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The footer gesture loads nothing; it is ended straight away.
		view.onFooterRefreshComplete(-1);
	}


}
