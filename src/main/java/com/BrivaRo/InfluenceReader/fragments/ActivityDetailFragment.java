/*
 * Shows one sales activity passed in the arguments under "Activity": its name, its date range, a
 * paged staggered grid of its books and a footer with a button to obtain it. loadData fetches one
 * page at a time, the scroll listener asks for the next page, and refreshData appends each page to
 * one shared list. When the user is logged in, activityBooksIsBuy sets the footer text and hasBuy;
 * the button then either claims a free activity directly or opens a menu for WeChat, Alipay or
 * coupon payment. A coupon payment runs through loadMyCouponData, showMyCouponList and useEleCode
 * before activityPurchase, and a broadcast receiver disables the button when a purchase notice
 * arrives.
 */
package com.BrivaRo.InfluenceReader.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.BrivaRo.InfluenceReader.R;
import com.BrivaRo.InfluenceReader.ReadApplication;
import com.BrivaRo.InfluenceReader.ReadHttpClient;
import com.BrivaRo.InfluenceReader.adapter.BookStaggeredAdapter;
import com.BrivaRo.InfluenceReader.bean.BookBean;
import com.BrivaRo.InfluenceReader.bean.Coupon;
import com.BrivaRo.InfluenceReader.bean.SalesActivity;
import com.BrivaRo.InfluenceReader.util.DateUtils;
import com.BrivaRo.InfluenceReader.util.LogUtils;
import com.BrivaRo.InfluenceReader.util.Utils;
import com.BrivaRo.InfluenceReader.util.alipay.AliPayUtils;
import com.BrivaRo.InfluenceReader.util.wxpay.WXPayUtils;
import com.BrivaRo.InfluenceReader.view.ActionSheetDialog;
import com.BrivaRo.InfluenceReader.view.StaggeredGridView;
import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 * 活动详情
 * 
 */
public class ActivityDetailFragment extends BaseFragmnet {

	/**
	 * Set from the arguments in initCustomView; loadData, the purchase calls and the coupon check
	 * all read its id or price.
	 */
	private SalesActivity salesActivity;
	private StaggeredGridView mGridView;
	/**
	 * Backing list for the adapter, created with the first page and only appended to afterwards,
	 * so grid positions below its size are books and later positions belong to the footer.
	 */
	private List<BookBean> mList;
	private BookStaggeredAdapter adapter;
	private TextView tvOldPrice, tvPrice;
	private AliPayUtils aliPay;
	private List<Coupon> couponList;
	/**
	 * Index into couponList chosen in the single-choice dialog; it is reset to 0 each time the
	 * dialog opens.
	 */
	private int selectedCouponIndex = 0;
	private Coupon coupon;
	/**
	 * Set only when the server reports the activity as already bought; it stops the button from
	 * starting a second purchase.
	 */
	private boolean hasBuy = false;
	private BroadcastReceiver buy_book_receiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setCustomViewLayout(R.layout.fragment_activity_detail);

		// 创建广播接受者对象
		buy_book_receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// 如果收到购买活动的通知,则更新购买按钮
				String action = intent.getAction();
				if (action.equals("com.ation.myBooks.buy.activity")) {
					tvPrice.setText("已经购买过该活动");
					tvPrice.setEnabled(false);	
				}
			}
		};

		// The filter carries one action, so the receiver sees only that action. Registering here
		// is paired with unregistering in onDestroyView.
		IntentFilter filter_buy = new IntentFilter();
		filter_buy.addAction("com.ation.myBooks.buy.activity");
		// 注册广播接受者
		getActivity().registerReceiver(buy_book_receiver, filter_buy);
		return baseView;
	}

	@Override
	public void onDestroyView() {
		// Unregister before the base teardown so the receiver, which touches this fragment's
		// views, stops getting broadcasts once the view is gone.
		getActivity().unregisterReceiver(buy_book_receiver);
		super.onDestroyView();
	}

	@Override
	public boolean showTitlebar() {
		return true;
	}

	@Override
	public String title() {
		return "促销活动";
	}

	@Override
	public void onBackClick() {
		mActivity.index(3);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			aliPay.handlePayResult(msg);
		};
	};

	@Override
	public void initCustomView(View view) {
		// aliPay is given the handler here, so its payment results come back through handleMessage
		// above.
		aliPay = AliPayUtils.getInstance(mActivity, handler);

		salesActivity = (SalesActivity) getArguments().getSerializable(
				"Activity");

		mGridView = (StaggeredGridView) view.findViewById(R.id.book_grid_view);

		TextView tvName = (TextView) view
				.findViewById(R.id.activity_detail_name);
		TextView tvDate = (TextView) view
				.findViewById(R.id.activity_detail_date);

		View footerView = mActivity.getLayoutInflater().inflate(
				R.layout.layout_activity_detail_footer, null);
		tvOldPrice = (TextView) footerView
				.findViewById(R.id.get_free_activity_old_price);
		tvPrice = (TextView) footerView
				.findViewById(R.id.get_free_activity_price);

		if (salesActivity != null) {
			tvName.setText(salesActivity.getActName());
			tvDate.setText(salesActivity.getStartDate() + "——"
					+ salesActivity.getEndDate());

			// The purchase state is queried only when logged in; otherwise the footer keeps its
			// layout text and the button shows a login prompt.
			if (hasLogin) {
				activityBooksIsBuy();
			}
		}

		tvPrice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasLogin) {
					// A free activity (price 0) is claimed without payment; any other price opens
					// the payment menu.
					if (hasBuy == false)
						if (salesActivity.getPrice() == 0) {
							// 直接获取
							activityPurchase();
						} else {
							// 弹出支付菜单
							showPayMenu();
						}
					else {
						Utils.showToast(mActivity, "已经购买过该活动");
					}
				} else {
					Utils.showToast(mActivity, "您还没有登录，请先登录");
				}
			}
		});

		// The footer holds the prices and the buy button and follows the last book in the grid.
		mGridView.addFooterView(footerView);
		mGridView.setOnScrollListener(scrollListener);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions at or past mList.size() belong to the footer and are ignored, so
				// tapping the buy area never opens a book.
				if (position < mList.size()) {
					BookBean bookBean = (BookBean) parent
							.getItemAtPosition(position);

					Bundle bundle = new Bundle();
					bundle.putString("bookId", bookBean.getBOOKID()); // 书的bookID
					bundle.putSerializable("Activity",
							salesActivity);
					bundle.putInt("codeId",
							35);
					// The book id, the activity itself and the fixed code 35 go into the bundle
					// passed to the host's index(14).
					mActivity.index(14, bundle);
				}
			}
		});
		loadData();
	}

	/**
	 * 获取某个活动的图书
	 */
	private void loadData() {
		// Requests one page at offset pageIndex * pageSize; for example, page 2 with size 10
		// starts at book 20.
		loadingDialog.show();
		httpClient.getBooksByActId(salesActivity.getActId(), pageIndex
				* pageSize, pageSize, new ReadHttpClient.OnSuccessfulResultListener() {
			@Override
			public void getSuccessfulResult(String result) {
				loadingDialog.dismiss();
				try {
					List<BookBean> bookList = new ArrayList<BookBean>();
					JSONObject jsonObject = new JSONObject(result);
					JSONObject json = jsonObject.getJSONObject("BOOKLIST");
					int sum = json.getInt("BOOKSUM");// 图书总数
					// This is ceiling division: 25 books with page size 10 give 2 + 1 = 3 pages,
					// while 20 books give exactly 2.
					pageCount = sum / pageSize + (sum % pageSize > 0 ? 1 : 0);

					// No books remain at this offset (for example, sum 20 and pageIndex 2 with
					// size 10), so nothing is added and only a toast is shown.
					if (sum - pageIndex * pageSize <= 0) {
						Utils.showToast(mActivity, "该活动暂时没有图书");
					} else {
						String str = json.getJSONObject("BOOKS").getString(
								"BOOK");
						// When exactly one book remains for this page, BOOK is parsed as a single
						// object instead of an array; for example, sum 21, pageIndex 2 and size 10
						// leave 21 - 20 = 1.
						if (sum - pageIndex * pageSize == 1) {
							BookBean bookBean = JSON.parseObject(str,
									BookBean.class);
							bookList.add(bookBean);
						} else {
							bookList = JSON.parseArray(str, BookBean.class);
						}
						refreshData(bookList);

						// 判断是否买过该活动
						if (hasLogin) {
							// While logged in, the purchase check runs again after each loaded
							// page, which refreshes the footer text.
							activityBooksIsBuy();
						}
					}

				} catch (JSONException e) {
					LogUtils.i(e.getMessage());
				}
			}
		});
	}

	/**
	 * 判断改活动是否被购买过
	 */
	private void activityBooksIsBuy() {
		httpClient.getBooksIsBuyActId(user.getUSERID(), salesActivity.getActId(), new ReadHttpClient.OnSuccessfulResultListener() {
			@Override
			public void getSuccessfulResult(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("result");
					// Status 0 means not yet bought. The old price is struck through, or hidden
					// when it is 0. The button shows the free label, a plain price with a buy
					// label, or a current price, depending on the two prices.
					if (status == 0) {
						if (salesActivity.getOldPrice() == 0) {
							tvOldPrice.setVisibility(View.GONE);
						} else {
							tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
							tvOldPrice.setText(String.valueOf("原价：" + salesActivity.getOldPrice()));
						}

						if (salesActivity.getPrice() == 0) {
							tvPrice.setText("免费获取");
						} else {
							if (salesActivity.getOldPrice() == 0){
								tvPrice.setText(String.valueOf("¥ " + salesActivity.getPrice() + "购买"));
							} else {
								tvPrice.setText(String.valueOf("现价：" + salesActivity.getPrice()));
							}							
						}
					} else if (status == 1) {
						hasBuy = true;// 已经购买过
						tvOldPrice.setVisibility(View.GONE);
						tvPrice.setText("已经购买过该活动");
						tvPrice.setEnabled(false);						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 刷新数据
	 * 
	 * @param list
	 */
	private void refreshData(List<BookBean> list) {
		// The first page creates the list and the adapter; later pages append to the same list and
		// hand it to the adapter again.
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
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (!isLoading) {
				// Loads more when the last item is visible. The check pageIndex < pageCount - 1
				// stops at the last page: with 3 pages, loads move from index 0 to 1 and from 1 to
				// 2.
				if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
					if (pageIndex < pageCount - 1) {
						// isLoading is set before the request so repeated onScroll calls during
						// the fetch don't start a second load.
						isLoading = true;
						pageIndex++;
						loadData();
					}
				}
			}
		}
	};

	/**
	 * 显示支付菜单
	 */
	private void showPayMenu() {
		new ActionSheetDialog(mActivity).builder().setCancelable(true)
				.setCanceledOnTouchOutside(true)
				.addSheetItem("微信支付", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						((ReadApplication)mActivity.getApplication()).setObject(salesActivity);
						// The activity is stored on the application object just before the WeChat
						// payment starts.
						WXPayUtils.getInstance(mActivity).pay(salesActivity);
					}
				}).addSheetItem("支付宝支付", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						aliPay.pay(salesActivity);
					}
				}).addSheetItem("电子券支付", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						// Coupon payment first fetches the user's coupons; the choice dialog
						// appears only if usable ones remain.
						loadMyCouponData();
					}
				}).show();
	}

	/**
	 * 加载我的电子券
	 */
	private void loadMyCouponData() {
		loadingDialog.show();
		httpClient.getCode(user.getUSERID(),
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						loadingDialog.dismiss();
						try {
							// 解析电子券列表
							couponList = Utils.getCouponList(responseInfo.result);
							// 保留可用的券
							int size = couponList.size();
							List<Coupon> removeList = new ArrayList<Coupon>();
							// Expired coupons and those with CODESTATE 2 are collected first and
							// removed after the loop, because removing while indexing would shift
							// later entries.
							for (int i = 0; i < size; i++) {
								Coupon coupon = couponList.get(i);
								boolean overdue = DateUtils.isOverdue(coupon.getVALIDDATE(), "yyyy-MM-dd");
								if (overdue || coupon.getCODESTATE() == 2) {
									removeList.add(coupon);
								}
							}
							couponList.removeAll(removeList);								
							
							if (couponList == null || couponList.size() == 0) {
								Utils.showToast(mActivity, "您没有可用的电子券");
							} else {
								showMyCouponList();
							}
						} catch (XmlPullParserException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						loadingDialog.dismiss();
						Utils.showToast(mActivity, "支付失败");
					}
				});
	}

	private void showMyCouponList() {
		selectedCouponIndex = 0; // 与对话框默认选中的第一项保持一致
		final int size = couponList.size();
		String[] arrayCoupon = new String[size];
		for (int i = 0; i < size; i++) {
			arrayCoupon[i] = couponList.get(i).getPRICE() + "元";
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle("请选择电子券");
		builder.setIcon(R.drawable.ic_logo);
		// Item 0 starts checked; each tap on an item stores its position for the confirm button.
		builder.setSingleChoiceItems(arrayCoupon, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				LogUtils.i("which="+ which);
				if (which >= 0) {
					selectedCouponIndex = which;
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Utils.showToast(mActivity, "支付取消");
			}
		});

		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				coupon = couponList.get(selectedCouponIndex);
				LogUtils.i(coupon.toString());
				// 判断电子券金额是否足够支付
				if (salesActivity.getPrice() <= coupon.getPRICE()) {
					LogUtils.i(coupon.toString());
					// For example, a 10-yuan coupon passes for price 8, but for price 12 it falls
					// through to the toast below.
					useEleCode();
				} else {
					Toast.makeText(mActivity, "不够支付该书，请选择其他的支付方式", Toast.LENGTH_SHORT).show();
				}
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * 使用电子券兑换活动
	 */
	private void useEleCode() {
		loadingDialog.show();
		// The server checks the coupon against the activity price. Only status 1 goes on to
		// request the purchase, so a rejected coupon never reaches activityPurchase.
		httpClient.useEleCode(user.getUSERID(), coupon.getCODE(), salesActivity.getPrice(), new ReadHttpClient.OnSuccessfulResultListener() {
					@Override
					public void getSuccessfulResult(String result) {
						loadingDialog.dismiss();
						try {
							JSONObject json = new JSONObject(result);
							JSONObject jsonResult = json.getJSONObject("result");
							int status = jsonResult.getInt("status");

							String message = null;
							switch (status) {
							case 0:
								message = "该电子劵无效";
								break;
							case 1:
								// 请求购买活动
								message = "电子劵使用成功";
								activityPurchase();
								break;
							case 2:
								message = "电子劵已经被使用过不能再次使用";
								break;
							case 3:
								message = "电子劵的抵用额不够支付购买价格";
								break;
							case 4:
								message = "电子劵的使用期限已过";
								break;
							}
							Utils.showToast(mActivity, message);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void activityPurchase() {
		loadingDialog.show();
		// Called both for free activities and after an accepted coupon; the price sent is the
		// activity's listed price.
		httpClient.activityPurchase(user.getUSERID(),
																salesActivity.getActId(),
																salesActivity.getPrice(),
				new ReadHttpClient.OnSuccessfulResultListener() {
					@Override
					public void getSuccessfulResult(String result) {
						loadingDialog.dismiss();
						try {
							JSONObject json = new JSONObject(result);
							JSONObject jsonResult = json.getJSONObject("result");
							int status = jsonResult.getInt("status");
							String message = null;
							switch (status) {
							// On success, a general book-purchase broadcast is sent and the button
							// is disabled locally, so the page shows the bought state without
							// querying again.
							case 1:
								// 发送购买图书的通知
								Intent buyBookIntent = new Intent();
								buyBookIntent.setAction("com.ation.myBooks.buy");
								getActivity().sendBroadcast(buyBookIntent);

								message = "获取成功";
								tvPrice.setText("已经购买过该活动");
								tvPrice.setEnabled(false);	
								break;
							case 2:
								message = "没有该促销活动";
								break;
							case 3:
								message = "没有该书架";
								break;
							case 4:
								message = "用户不存在";
								break;
							}
							Utils.showToast(mActivity, message);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}
}
