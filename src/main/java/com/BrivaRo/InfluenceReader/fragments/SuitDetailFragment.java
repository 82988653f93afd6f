/*
 * Lists the books of one suit in a paged staggered grid and lets a logged-in user buy the whole
 * suit. initCustomView reads the book and codeId from the arguments, loads the first page and asks
 * the server whether the user already owns the suit, which decides the buy button's text. A click
 * on the button buys a free suit at once through suitPurchase; for a paid suit it offers WeChat,
 * Alipay or coupon payment. The coupon path fetches the user's coupons, filters them, lets the
 * user pick one, redeems it with useEleCode and, on status 1, calls suitPurchase. The inherited
 * paging state (pageIndex, pageSize, pageCount, isLoading) is shared by loadData, refreshData and
 * the scroll listener.
 */
package com.BrivaRo.InfluenceReader.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import com.BrivaRo.InfluenceReader.R;
import com.BrivaRo.InfluenceReader.ReadApplication;
import com.BrivaRo.InfluenceReader.ReadHttpClient;
import com.BrivaRo.InfluenceReader.adapter.BookStaggeredAdapter;
import com.BrivaRo.InfluenceReader.bean.BookBean;
import com.BrivaRo.InfluenceReader.bean.Coupon;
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
 * @see 套装详情
 */
public class SuitDetailFragment extends BaseFragmnet{
	
	private StaggeredGridView mGridView;
	private BookStaggeredAdapter adapter;
	private List<BookBean> mList;
	private TextView suitBuy;
	private BookBean bookBean;
	/**
	 * Read from the arguments and handed back unchanged when navigating back.
	 */
	private int codeId;
	private List<Coupon> couponList;
	private Coupon coupon;
	/**
	 * Position in couponList chosen in the coupon dialog; it is reset to 0 each time the dialog
	 * opens.
	 */
	private int selectedCouponIndex = 0;
	/**
	 * Suit price captured when a coupon is confirmed, then sent with the coupon redemption
	 * request.
	 */
	private double price_book;
	private AliPayUtils aliPay;
	
	/**
	 * Alipay results come back as messages on this handler, and each one is passed to
	 * aliPay.handlePayResult.
	 */
	@SuppressLint("HandlerLeak") private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			aliPay.handlePayResult(msg);
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setCustomViewLayout(R.layout.fragment_suit_detail);
		return baseView;
	}
	@Override
	public boolean showTitlebar() {
		return true;
	}
	@Override
	public String title() {
		return "套装列表";
	}
	@Override
	public void onBackClick() {
		// Copies the arguments, then overrides bookId and codeId so screen index 14 receives the
		// suit's originating book.
		Bundle bundle = new Bundle(getArguments());
		bundle.putString("bookId", bookBean.getBOOKID());
		bundle.putInt("codeId", codeId);
		mActivity.index(14, bundle);
	}
	
	@Override
	public void initCustomView(View view) {
		// The handler is passed in so that Alipay results reach handleMessage above.
		aliPay = AliPayUtils.getInstance(mActivity, handler);
		Bundle bundle = getArguments();
		// getArguments() must not be null and must hold "Book", or the later bookBean calls throw.
		bookBean = (BookBean) bundle.getSerializable("Book");
		codeId = bundle.getInt("codeId");
		
		mGridView = (StaggeredGridView) view.findViewById(R.id.suit_book_grid_view);
		suitBuy = (TextView) view.findViewById(R.id.suit_detail_buy);
		
		mGridView.setOnScrollListener(scrollListener);
		suitBuy.setOnClickListener(buyClickListener);
		
		// The two requests run independently: one fills the grid, the other sets up the buy
		// button.
		loadData();
		httpIsBuySuitBooks();
	}
	
	/**
	 * @see 加载套装书籍列表
	 */
	private void loadData() {
		loadingDialog.show();
		// The offset is pageIndex * pageSize; with pageIndex 2 and pageSize 10 the request starts
		// at book 20.
		httpClient.getBooksIsBuySuitId(bookBean.getSuitId(),
						pageIndex * pageSize, pageSize, 
						new ReadHttpClient.OnSuccessfulResultListener() {
							@Override
							public void getSuccessfulResult(String result) {
								loadingDialog.dismiss();
								try {
									List<BookBean> bookList = new ArrayList<BookBean>();
									JSONObject jsonObject = new JSONObject(result).getJSONObject("BOOKLIST");
									int sum = jsonObject.getInt("BOOKSUM");
									// Rounds up: with 25 books and a page size of 10, 25/10 = 2
									// plus 1 for the remainder gives 3 pages.
									pageCount = sum / pageSize + (sum % pageSize > 0 ? 1 : 0);
									// sum minus the offset is the number of books left from this
									// page on; zero or less means nothing to show.
									if ((sum-pageIndex*pageSize) <= 0) {
										Utils.showToast(mActivity, "该活动暂时没有图书");
									} else {
										String bookJson = jsonObject.getJSONObject("BOOKS").getString("BOOK");
										// When exactly one book remains, BOOK is parsed as a
										// single object rather than an array; for example 21
										// books, pageIndex 2, pageSize 10 leaves 1.
										if ((sum-pageIndex*pageSize)==1) {
											BookBean bean = JSON.parseObject(bookJson, BookBean.class);
											bookList.add(bean);
										} else {
											bookList = JSON.parseArray(bookJson, BookBean.class);
										}
										refreshData(bookList);
									}
								} catch (JSONException e) {
									LogUtils.i(e.getMessage());
								}
								
							}
						});
	}
	
	/**
	 * @see 是否购买该套装
	 */
	private void httpIsBuySuitBooks(){
		// Without a user no status request is sent, and the button keeps whatever state the layout
		// gives it.
		if(user != null){
			httpClient.getIsBuySuitBooks(user.getUSERID(), bookBean.getSuitId(), new ReadHttpClient.OnSuccessfulResultListener() {
				@Override
				public void getSuccessfulResult(String result) {
					try {
						String strResult = new JSONObject(result).getString("result");
						// "0" means not bought yet and "1" means already bought; any other value
						// leaves the button unchanged.
						if("0".equals(strResult)){
							suitBuy.setVisibility(View.VISIBLE);
							if(bookBean.getSuitPrice() == 0){
								suitBuy.setText("免费");
							}else{
								suitBuy.setText("¥ "+bookBean.getSuitPrice()+" 购买整套书");
							}
						}else if("1".equals(strResult)){
							suitBuy.setVisibility(View.VISIBLE);
							suitBuy.setText("已经购买过该套装书");
							// The button stops taking clicks once the suit is owned.
							suitBuy.setClickable(false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	/**
	 * @see 加载书籍列表
	 * @param list 书籍列表
	 */
	private void refreshData(List<BookBean> list) {
		// The first page creates the backing list and adapter; later pages append to the same
		// mList and pass it to the adapter again.
		if (adapter ==null) {
			mList = new ArrayList<BookBean>();
			mList.addAll(list);
			adapter = new BookStaggeredAdapter();
			adapter.setDatas(mList);
			mGridView.setAdapter(adapter);
		}else {
			mList.addAll(list);
			adapter.setDatas(mList);
		}
		// Clears the flag set by the scroll listener, so the next page may be requested.
		isLoading = false;
		
	}

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Loads the next page only when the last row is visible, no load is in progress and
			// pages remain; with pageCount 3, pageIndex never goes past 2.
			if (!isLoading && (firstVisibleItem+visibleItemCount == totalItemCount) 
					&& pageIndex < pageCount-1) {
				isLoading = true;
				pageIndex += 1;
				loadData();
			}
		}
	};
	
	View.OnClickListener buyClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Login is judged by hasLogin, while the purchase requests that follow read the id
			// from user.
			if(hasLogin){
				// A zero-price suit skips payment and goes straight to the purchase request.
				if(bookBean.getSuitPrice() == 0){
					suitPurchase();
				}else{
					showPayMenu();
				}
				
			}else{
				Utils.showToast(mActivity, "您还没有登录，请先登录");
				return;
			}
		}
	};
	
	private void showPayMenu(){
		new ActionSheetDialog(mActivity)
		.builder()
		.setCancelable(true)
		.setCanceledOnTouchOutside(true)
		.addSheetItem("微信支付", ActionSheetDialog.SheetItemColor.Blue,
				new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						((ReadApplication)mActivity.getApplication()).setObject(bookBean);
						WXPayUtils.getInstance(mActivity).pay(bookBean);
					}
				}).addSheetItem("支付宝支付", ActionSheetDialog.SheetItemColor.Blue,
				new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						// The Alipay outcome arrives later through the handler, not here.
						aliPay.pay(bookBean);
					}
				})
		.addSheetItem("电子券支付", ActionSheetDialog.SheetItemColor.Blue,
				new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						loadMyCouponData();
					}
				}).show();
	}
	/**
	 * 加载我的优惠券数据
	 */
	private void loadMyCouponData() {
		loadingDialog.show();
		httpClient.getCode(user.getUSERID(),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						loadingDialog.dismiss();
						Utils.showToast(mActivity, "支付失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						loadingDialog.dismiss();
						try {
							// Utils.getCouponList parses the response, and its checked exceptions
							// come from the XML pull parser.
							couponList = Utils.getCouponList(responseInfo.result);
							// 过滤已过期或已使用的电子券
							int size = couponList.size();
							List<Coupon> removeList = new ArrayList<Coupon>();
							// Matching coupons are gathered first and removed after the loop,
							// because removing by index inside the loop would skip the element
							// after each removal.
							for (int i = 0; i < size; i++) {
								Coupon coupon = couponList.get(i);
								boolean overdue = DateUtils.isOverdue(
										coupon.getVALIDDATE(), "yyyy-MM-dd");
								if (overdue || coupon.getCODESTATE() == 2) {
									removeList.add(coupon);
								}
							}
							couponList.removeAll(removeList);
							// With no usable coupons left, only a toast is shown and no dialog
							// opens.
							if (couponList == null || couponList.size() == 0) {
								Utils.showToast(mActivity, "您没有可用的电子券");
								return;
							}
							showMyCouponList();

						} catch (XmlPullParserException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

				});
	}
	/**
	 * @see 显示电子券列表
	 */
	private void showMyCouponList() {
		selectedCouponIndex = 0; // 与对话框默认选中的第一项保持一致
		int size = couponList.size();
		String[] arrayCoupon = new String[size];
		for (int i = 0; i < size; i++) {
			// Labels follow couponList order, so a dialog position is also an index into
			// couponList.
			arrayCoupon[i] = couponList.get(i).getPRICE() + "元";
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle("请选择电子券");
		builder.setIcon(R.drawable.ic_logo);
		builder.setSingleChoiceItems(arrayCoupon, 0,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LogUtils.i("which=" + which);
						// Only non-negative positions are stored as the selection.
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
				// If the user never taps an item, index 0 is used, which matches the dialog's
				// initial check.
				coupon = couponList.get(selectedCouponIndex);
				LogUtils.i(coupon.toString());
				price_book = bookBean.getSuitPrice(); // 套装价格
				// 如果套装价格不大于电子券金额，可以使用该电子券
				if (bookBean.getSuitPrice() <= coupon.getPRICE()) {
					LogUtils.i(coupon.toString());
					useEleCode();
				} else {
					Toast.makeText(mActivity, "不够支付该书，请选择其他的支付方式", Toast.LENGTH_SHORT).show();
				}

			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	/**
	 * @see 使用电子券
	 */
	private void useEleCode(){
		loadingDialog.show();
		// Sends price_book, the price captured when the coupon was confirmed, together with the
		// coupon code.
		httpClient.useEleCode(user.getUSERID(), coupon.getCODE(), price_book, new ReadHttpClient.OnSuccessfulResultListener() {
			@Override
			public void getSuccessfulResult(String result) {
				loadingDialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(result).getJSONObject("result");
					String msg = null;
					int status = jsonObject.getInt("status");
					// Only status 1 goes on to the purchase, and its toast appears before the
					// purchase reply arrives.
					switch (status) {
					// （0：该电子劵无效，1：电子劵使用成功，2：电子劵已经被使用过不能再次使用，3：电子劵的抵用额不够支付购买价格  4：电子劵的使用期限已过）
					case 0:
						msg = "该电子劵无效";
						break;
					case 1:
						msg = "电子劵使用成功";
						suitPurchase();
						break;
					case 2:
						msg = "电子劵已经被使用过不能再次使用";
						break;
					case 3:
						msg = "电子劵的抵用额不够支付购买价格";
						break;
					case 4:
						msg = "电子劵的使用期限已过";
						break;
					}
					Utils.showToast(mActivity, msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	/**
	 * 套装购买
	 */
	private void suitPurchase(){
		loadingDialog.show();
		// Reached either for a free suit or after a coupon is redeemed, and it always sends the
		// suit price and suit id.
		httpClient.suitPurchase(user.getUSERID(), bookBean.getSuitPrice(), bookBean.getSuitId(), new ReadHttpClient.OnSuccessfulResultListener() {
			
			@Override
			public void getSuccessfulResult(String result) {
				loadingDialog.dismiss();
				try {
				JSONObject jsonObject = new JSONObject(result).getJSONObject("result");
				String msg = null;
				switch (jsonObject.getInt("status")) {
				//(1:购买成功2:没有该套装 3:没有该书架 4:用户不存在)
				case 1:
					msg = "购买成功";
					Intent buyBookIntent = new Intent();
					buyBookIntent.setAction("com.ation.myBooks.buy");
					// Announces the purchase to any receiver registered for this action.
					getActivity().sendBroadcast(buyBookIntent);
					suitBuy.setText("已经购买过该套装书");
					// Disabling the button prevents a second purchase from this screen.
					suitBuy.setEnabled(false);
					break;
				case 2:
					msg = "没有该套装";
					break;
				case 3:
					msg = "没有该书架";
					break;
				case 4:
					msg = "用户不存在";
					break;
				}
				Utils.showToast(mActivity, msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
