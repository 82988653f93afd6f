/*
 * Shows a book's detail page: a header with cover, title, price and buttons above a paged list of
 * reader reviews, plus collect, share, free-trial, comment and purchase actions. initCustomView
 * wires the header and starts the requests for book details and the first review page, and, when
 * logged in, the purchase and collection status requests. Each request's callback updates the
 * shared fields bookBean, mIsBuy, isCollection and mHotCommentList, and most actions do nothing
 * until bookBean has arrived. Paid purchases branch into WeChat, Alipay or a coupon flow, and a
 * successful coupon use finishes through purchse.
 */
package com.BrivaRo.InfluenceReader.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.BrivaRo.InfluenceReader.R;
import com.BrivaRo.InfluenceReader.ReadApplication;
import com.BrivaRo.InfluenceReader.ReadHttpClient.OnSuccessfulResultListener;
import com.BrivaRo.InfluenceReader.UrlInterface;
import com.BrivaRo.InfluenceReader.activity.BigImageActivity;
import com.BrivaRo.InfluenceReader.activity.Html5FreeReaderActivity;
import com.BrivaRo.InfluenceReader.adapter.DetailContentCommentAdapter;
import com.BrivaRo.InfluenceReader.bean.BookBean;
import com.BrivaRo.InfluenceReader.bean.Coupon;
import com.BrivaRo.InfluenceReader.bean.HotCommentBean;
import com.BrivaRo.InfluenceReader.bean.PlatformFile;
import com.BrivaRo.InfluenceReader.bean.ShareModel;
import com.BrivaRo.InfluenceReader.util.DateUtils;
import com.BrivaRo.InfluenceReader.util.LogUtils;
import com.BrivaRo.InfluenceReader.util.Utils;
import com.BrivaRo.InfluenceReader.util.alipay.AliPayUtils;
import com.BrivaRo.InfluenceReader.util.wxpay.WXPayUtils;
import com.BrivaRo.InfluenceReader.view.ActionSheetDialog;
import com.BrivaRo.InfluenceReader.view.ActionSheetDialog.OnSheetItemClickListener;
import com.BrivaRo.InfluenceReader.view.ActionSheetDialog.SheetItemColor;
import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Most button handlers go through onClick, while the purchase button uses its own
 * buyClickListener, which is attached only once book details have loaded.
 */
public class DetailContentFragment extends BaseFragmnet implements OnClickListener{


	private ListView lv_classify_detail_comment;
	private TextView tv_hot_comment_buy;
	private EditText et_hot_comment_all_buy;
	private DetailContentCommentAdapter detailContentAdapter;
	private View headView;
	private ImageView img_detail_content_header;
	private AliPayUtils aliPay;
	private BookBean bookBean;
	private String bookId;
	private TextView tv_detail_content_bookname;
	private String comment_content;
	/**
	 * Declared but never read or assigned here; the reviews shown come from mHotCommentList.
	 */
	List<HotCommentBean> mHotComment;
	/**
	 * The list handed to the adapter; pages are appended to it, and it is emptied after a new
	 * review is posted.
	 */
	List<HotCommentBean> mHotCommentList;
	private PopupWindow popupWindow;
	private TextView tv_hot_comment_all_buy;
	private TextView tv_hot_comment_free_read;
	private TextView tv_comment;
	private String userId;
	private String url;
	private String title;
	private List<Coupon> couponList;
	/**
	 * Index of the checked row in the coupon dialog; it is read when the dialog is confirmed.
	 */
	private int selectedCouponIndex = 0;
	/**
	 * Book price taken when the coupon dialog is confirmed and sent to the coupon request.
	 */
	private double price_book;
	private Coupon coupon;
	/**
	 * Where the back action returns; it comes from the "codeId" argument and is 0 when that
	 * argument is absent.
	 */
	public int codeId = 0;
	// 是否是收藏电子书
	private boolean isCollection = false;
	/**
	 * Set from the purchase status request or a successful purchase; together with the button
	 * label it decides whether tapping buy starts a payment.
	 */
	private boolean mIsBuy = false;
	/**
	 * Cleared once the server reports no reviews beyond the current offset, which stops the scroll
	 * listener from loading more.
	 */
	private boolean hasMore = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setCustomViewLayout(R.layout.fragment_detail_comment_listview);
		return baseView;
	}
	@Override
	public boolean showTitlebar() {
		return true;
	}

	@Override
	public void onBackClick() {
		// Codes 32 and 35 forward one of this fragment's own arguments to the target screen; any
		// other non-zero code navigates with no bundle, and 0 falls back to index 1.
		if (codeId != 0) {
			if (codeId == 32) {
				Bundle bundle = new Bundle();
				bundle.putInt("position", getArguments().getInt("position"));
				mActivity.index(codeId, bundle);
			} else if (codeId == 35) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("Activity", getArguments()
						.getSerializable("Activity"));
				mActivity.index(codeId, bundle);
			} else {
				mActivity.index(codeId);
			}
		} else {
			mActivity.index(1);
		}
	}
	@Override
	public void initActionCilckListener() {
		setOnActionLeftClickListener(R.drawable.ic_collection_normal, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// isCollection decides whether the tap removes or adds the collection, so it must
				// match the server's state, which httpIsCollectBooks loads at startup.
				if (hasLogin) {
					if (isCollection) {
						httpDeleteCollectBook();
					} else {
						httpCollectBook();
					}
				} else {
					Utils.showToast(mActivity, "您还没有登录，请先登录");
				}
			}
		});
		setOnActionRightClickListener(R.drawable.ic_share, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The share request returns a base URL; the book id is appended to it for both the
				// link and the title link, e.g. base ".../share?id=" with id 42 gives
				// ".../share?id=42".
				httpClient.share(bookId,
						new OnSuccessfulResultListener() {
							@Override
							public void getSuccessfulResult(String result) {
								if (bookBean == null) return; // 书的详情未到，没有可分享的内容
								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(result).getJSONObject("SHARE");
									url = jsonObject.getString("URL");
									ShareModel shareModel = new ShareModel();
									shareModel.setTitle(bookBean.getBOOKNAME());
									shareModel.setTitleUrl(url+bookId);
									Log.e("分享的URL===》", url);
									shareModel.setContent(bookBean.getDESCRIPTION());
									shareModel.setImageUrl(UrlInterface.TestFileServiceURLHead+ bookBean.getCOVERURL());
									shareModel.setUrl(url+bookId);
									Utils.openShare(mActivity, shareModel);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
			}
		});
	}

	@Override
	public void initCustomView(View view) {
		// The fragment's handler is passed here so that Alipay results come back as messages to
		// handleMessage.
		aliPay = AliPayUtils.getInstance(mActivity, handler);
		bookId = getArguments().getString("bookId");
		codeId = getArguments().getInt("codeId");
		headView = getActivity().getLayoutInflater().inflate(R.layout.fragment_book_classify_details, null);
		ImageView img_comment_pop = (ImageView) headView.findViewById(R.id.img_comment_pop);
		et_hot_comment_all_buy = (EditText) headView.findViewById(R.id.et_hot_comment_all_buy);
		tv_comment = (TextView) headView.findViewById(R.id.tv_comment);
		tv_hot_comment_free_read = (TextView) headView.findViewById(R.id.tv_hot_comment_free_read);
		img_detail_content_header = (ImageView) headView.findViewById(R.id.iv_detail_content_bookheader);
		tv_hot_comment_buy = (TextView) headView.findViewById(R.id.tv_hot_comment_buy);
		img_detail_content_header.setOnClickListener(this);
		// Square cover at 80% of the screen width, with 8% margins on the left, top and right and
		// 3% below; at 1080 px wide that is 864×864 with margins 86, 86, 86 and 32.
		LinearLayout.LayoutParams content_header = new LinearLayout.LayoutParams(
				(int) (screenWidth * 0.8), (int) (screenWidth * 0.8));
		content_header.setMargins((int) (screenWidth * 0.08),
				(int) (screenWidth * 0.08), (int) (screenWidth * 0.08),
				(int) (screenWidth * 0.03));
		img_detail_content_header.setLayoutParams(content_header);

		tv_detail_content_bookname = (TextView) headView.findViewById(R.id.tv_detail_content_bookname);

		lv_classify_detail_comment = (ListView) view.findViewById(R.id.lv_classify_detail_comment);
		tv_hot_comment_free_read.setOnClickListener(this);
		tv_comment.setOnClickListener(this);
		img_comment_pop.setOnClickListener(this);
		// The header is added here, before refreshData first calls setAdapter, which older
		// ListView versions require.
		lv_classify_detail_comment.addHeaderView(headView);
		lv_classify_detail_comment.setOnScrollListener(scrollListener);
		// The book details and the first review page load in parallel; both end in refreshData,
		// and whichever finishes first creates the adapter.
		httpBookReviews();
		httpDetaiComment();
		// Purchase and collection status depend on a user id, so anonymous users keep the defaults
		// of not bought and not collected.
		if(hasLogin){
			userId = user.getUSERID();
			httpIsBuyBooks();
			httpIsCollectBooks();
		}
	}

	/**
	 * Loads the book's details, fills the header through setBookData, and calls refreshData with
	 * an empty list so the list view gets an adapter even before any reviews arrive.
	 */
	private void httpBookReviews() {
		loadingDialog.show();
		httpClient.bookReviews(bookId,
				new OnSuccessfulResultListener() {
					@Override
					public void getSuccessfulResult(String result) {
						loadingDialog.dismiss();

						try {
							JSONObject object = new JSONObject(result);
							String bookJson = object.getString("BOOK");

							bookBean = JSON.parseObject(bookJson, BookBean.class);
							setBookData();

							// With an empty list this only creates the adapter when none exists
							// yet, or re-notifies it without adding anything.
							refreshData(new ArrayList<HotCommentBean>());
						 } catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void setBookData() {
		tv_detail_content_bookname.setText(bookBean.getBOOKNAME());

		//判断书籍是否已经购买
		tv_hot_comment_buy.setOnClickListener(buyClickListener);
		// httpIsBuyBooks may finish before or after this method; both paths write the same
		// purchased label, so the result is the same in either order.
		if (mIsBuy) {
			tv_hot_comment_buy.setText("已购买");
			tv_hot_comment_buy.setFocusable(true);
			tv_hot_comment_buy.setClickable(true);
		} else {
			// A price of 0 shows a free label; other prices show the amount, e.g. 12.5 becomes "¥
			// 12.5 购买".
			if (bookBean.getPRICE() == 0) {
				tv_hot_comment_buy.setText("免费");
			} else {
				tv_hot_comment_buy.setText("¥ " + bookBean.getPRICE() + " 购买");
			}
		}

		//判断是否显示查看套装按钮
		tv_hot_comment_all_buy = (TextView) headView.findViewById(R.id.tv_hot_comment_all_buy);
		String suitId = bookBean.getSuitId();
		// Any suitId other than the string "0", including null, shows the set button, which opens
		// screen 37 with the current arguments plus codeId and the book.
		if (!"0".equals(suitId)) {
			tv_hot_comment_all_buy.setVisibility(View.VISIBLE);
			tv_hot_comment_all_buy.setText("查看套装");
			tv_hot_comment_all_buy.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle(getArguments());
					bundle.putInt("codeId", codeId);
					bundle.putSerializable("Book", bookBean);
					mActivity.index(37, bundle);
				}
			});
		}

		// title is stored for httpAddReview, which sends it with each new review.
		title = bookBean.getBOOKNAME();
		imageLoader.displayImage(UrlInterface.TestFileServiceURLHead+ bookBean.getCOVERURL(),img_detail_content_header, options);
	}

	/**
	 * Picks the trial format from the platform file's resource type. An epub trial needs a part
	 * URL and is downloaded, an html5 trial needs a screenshot list that is passed to
	 * Html5FreeReaderActivity, and any other type or a missing file does nothing.
	 */
	private void freeReader() {
		PlatformFile platformFile = BaseFragmnet.getPlatformFile(bookBean);
		String resourceType = platformFile == null ? null : platformFile.getResourceType();
		if ("epub".equalsIgnoreCase(resourceType)) {
			// 获取部分url
			String bookPartURL = platformFile.getBookPartURL();
			if (TextUtils.isEmpty(bookPartURL)) {
				Utils.showToast(mActivity, "该图书不支持免费试读");
			} else {
				// 下载部分文件
				downLoadBook(platformFile);
			}

		} else if ("html5".equalsIgnoreCase(resourceType)) {
			String screenshotFileList = platformFile.getScreenshotFileList();

			// 获取专门的html5文件
			if (TextUtils.isEmpty(screenshotFileList)) {
				Utils.showToast(mActivity, "该图书不支持免费试读");
			} else {
				Intent intent = new Intent(mActivity,Html5FreeReaderActivity.class);
				intent.putExtra("morePic", screenshotFileList);
				startActivity(intent);
			}
		}
	}

	/** 下载免费试读图书 */
	private void downLoadBook(PlatformFile platformFile) {
		String bookURL = UrlInterface.TestFileServiceURLHead
				+ platformFile.getBookPartURL();
		LogUtils.i("bookURL = " + bookURL);
		// The trial file is cached under the free-books directory as part_<BOOKID>.epub, so a book
		// whose trial was already downloaded opens without a request.
		final String filePath = httpClient.bookFreePath + File.separator
				+ "part_" + bookBean.getBOOKID() + ".epub";
		File file = new File(filePath);
		// 文件是否存在
		if (file.exists() && file.isFile()) {
			openEpubReader(filePath);
		} else {
			// 下载epub图书
			loadingDialog.show();
			httpClient.downlaodFile(bookURL, filePath,
					new RequestCallBack<File>() {
						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							loadingDialog.dismiss();
							openEpubReader(filePath);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							loadingDialog.dismiss();
							new File(filePath).delete(); // 半截的试读文件不留，下次重新下载
							Utils.showToast(mActivity, "下载失败,请重新下载");
						}
					});
		}
	}

	private void openEpubReader(String filePath) {
		// 跳转至阅读epub模块
		bookBean.pathName = filePath;
		if (bookBean != null) {
			startRead(bookBean, true);
		}
	}

	/**
	 * Requests one page starting at offset pageIndex × pageSize. It recomputes pageCount from the
	 * reported total and appends the parsed reviews through refreshData.
	 */
	private void httpDetaiComment() {
		httpClient.bookDetaiComment(bookId, pageIndex * pageSize,pageSize,
				new OnSuccessfulResultListener() {
					@Override
					public void getSuccessfulResult(String result) {
						try {
							List<HotCommentBean> list = new ArrayList<HotCommentBean>();
							JSONObject jsonObject = new JSONObject(result).getJSONObject("REVIEWS");
							int totalresults = jsonObject.getInt("TOTALRESULTS");
							// Ceiling division, e.g. 23 reviews with a pageSize of 10 give 2 + 1 =
							// 3 pages.
							pageCount = totalresults / pageSize
									+ (totalresults % pageSize > 0 ? 1 : 0);
							// Counts the reviews at and after this page's offset. With 23 in total
							// and pageIndex 2 that is 3, and with 21 it is 1, the case where
							// REVIEW is parsed as a single object instead of an array.
							int last = totalresults
									- pageIndex * pageSize;

							if (last <= 0) {
								hasMore = false;
							} else {
								JSONObject jsonList = jsonObject.getJSONObject("LIST");
								String contentJson = jsonList.getString("REVIEW");
								if (last == 1) {
									HotCommentBean deBean = JSON.parseObject(contentJson, HotCommentBean.class);
									list.add(deBean);
								} else {
									list = JSON.parseArray(contentJson,	HotCommentBean.class);
								}
							}
							// Runs even when no reviews remain, so refreshData always clears
							// isLoading for this request.
							refreshData(list);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * The first call builds mHotCommentList and the adapter; later calls append to the same list
	 * and notify. Clearing isLoading at the end lets the scroll listener ask for the next page.
	 */
	private void refreshData(List<HotCommentBean> list) {
		if (detailContentAdapter == null) {
			mHotCommentList = new ArrayList<HotCommentBean>();
			mHotCommentList.addAll(list);
			detailContentAdapter = new DetailContentCommentAdapter(mActivity);
			detailContentAdapter.setDatas(mHotCommentList);
			lv_classify_detail_comment.setAdapter(detailContentAdapter);
		} else {
			mHotCommentList.addAll(list);
			detailContentAdapter.setDatas(mHotCommentList);
			detailContentAdapter.notifyDataSetChanged();
		}
		isLoading = false;
	}

	OnScrollListener scrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// A new page is requested only when the last item is visible, no request is running,
			// the next index is below pageCount and hasMore is set. With pageCount 3 this loads
			// pages 0, 1 and 2 and then stops.
			if (!isLoading
					&& (firstVisibleItem + visibleItemCount == totalItemCount)
					&& pageIndex < pageCount - 1 && hasMore) {
				// isLoading is set before the request, because onScroll fires repeatedly while the
				// bottom stays visible and would otherwise send duplicate requests.
				isLoading = true;
				pageIndex++;
				httpDetaiComment();
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every message, which carries an Alipay result, goes to AliPayUtils for handling.
			aliPay.handlePayResult(msg);
		};
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The cover tap passes the full cover URL to BigImageActivity under the "bitmap" extra.
		case R.id.iv_detail_content_bookheader:
			if (bookBean == null) break;
			Intent intent = new Intent(getActivity(), BigImageActivity.class);
			intent.putExtra("bitmap", UrlInterface.TestFileServiceURLHead
					+ bookBean.getCOVERURL());
			startActivity(intent);
			break;
		case R.id.tv_hot_comment_free_read:
			if (bookBean != null) {
				freeReader();
			}
			break;
		case R.id.img_comment_pop:
			if (bookBean == null) break;
			View popupWindow_view = getActivity().getLayoutInflater().inflate(R.layout.pop_scroll, null, false);
			TextView tv_pop_title = (TextView)popupWindow_view.findViewById(R.id.tv_pop_title);
			TextView tv_pop_author_desc = (TextView)popupWindow_view.findViewById(R.id.tv_pop_author_desc);
			tv_pop_title.setText(bookBean.getBOOKNAME());
			TextView tv_pop_content = (TextView)popupWindow_view.findViewById(R.id.tv_pop_content);
			tv_pop_content.setText(bookBean.getDESCRIPTION());
			tv_pop_author_desc.setText(bookBean.getAUTHORSSUMMARY());

			// The book-introduction popup is 85% of the screen width and 80% of the height,
			// centred on the title bar with a small offset; its background drawable lets older
			// PopupWindow versions close it on an outside touch or the back key.
			popupWindow = new PopupWindow(popupWindow_view,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			popupWindow.setTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setWidth((int) (screenWidth * 0.85));
			popupWindow.setHeight((int) (screenHeight * 0.80));
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setAnimationStyle(R.style.AnimationFade);
			popupWindow.showAtLocation(titleBar, Gravity.CENTER,
					(int) (screenWidth * 0.025), (int) (screenWidth * 0.05));
			break;
		case R.id.tv_comment:
			// Comments need a logged-in user and non-blank text after trimming.
			if (hasLogin) {
				// 评论
				comment_content = et_hot_comment_all_buy.getText().toString()
						.trim();
				if (TextUtils.isEmpty(comment_content)) {
					Utils.showToast(getActivity(), "评论不能为空");
				} else {
					httpAddReview();
				}
			} else {
				Utils.showToast(mActivity, "您还没有登录，请先登录");
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Posts the comment text with a fixed rating of 5. Status "0" or "2" only shows a message;
	 * whether the comment counts as posted is decided separately in the finally block.
	 */
	private void httpAddReview() {
		loadingDialog.show();
		httpClient.addReview(bookId, user.getUSERID(), title,
				comment_content, 5, new OnSuccessfulResultListener() {

					@Override
					public void getSuccessfulResult(String result) {
						loadingDialog.dismiss();
						try {
							String status = new JSONObject(result).getJSONObject("result")
									.getString("status");
							if (status.equals("0")) {
								Utils.showToast(getActivity(), "已经参与过评论");
							} else if (status.equals("2")) {
								Utils.showToast(getActivity(), "评论失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// Success is judged by a returned REVIEW whose UPDATED field is
							// non-empty, checked even after a failure status or a parse error
							// above.
							try {
								String review = new JSONObject(result)
										.getString("REVIEW");
								HotCommentBean bean = JSON.parseObject(review,
										HotCommentBean.class);
								if (!TextUtils.isEmpty(bean.getUPDATED())) {
									Utils.showToast(getActivity(), "评论成功");
									// 从第一页重新加载，避免当前页重复追加
									et_hot_comment_all_buy.setText("");
									// The list restarts from the first page, so the new review
									// shows up in server order and pages already loaded are not
									// appended twice.
									pageIndex = 0;
									mHotCommentList.clear();
									detailContentAdapter.notifyDataSetChanged();
									httpDetaiComment();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	OnClickListener buyClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if (hasLogin) {
				String buytext = tv_hot_comment_buy.getText().toString();
				// Payment starts only if neither the flag nor the button label shows the book as
				// bought; a free book goes straight to purchse, and a paid one opens the payment
				// menu.
				if ((mIsBuy == false) && (buytext.equals("已购买") == false)) {
					if (bookBean.getPRICE() == 0) {
						purchse();
					} else {
						showPayMenu();
					}
				} else {
					tv_hot_comment_buy.setFocusable(true);
					tv_hot_comment_buy.setClickable(true);
					// For an owned book the tap only shows a message pointing to the bookshelf.
					Toast.makeText(mActivity, "请进入我的书架，点击云端图书下载至本地", Toast.LENGTH_SHORT).show();
				}
			} else {
				Utils.showToast(mActivity, "您还没有登录，请先登录");
			}
		}

	};

	@SuppressLint("SdCardPath")
	private void showPayMenu() {
		// Offers three payment routes. WeChat gets the book through the application object, Alipay
		// through setBookBean, and both are called with the book id, its price and 0, while the
		// coupon route first loads the user's coupons.
		new ActionSheetDialog(mActivity).builder().setCancelable(true)
				.setCanceledOnTouchOutside(true)
				.addSheetItem("微信支付", SheetItemColor.Blue, new OnSheetItemClickListener() {
					@Override
							public void onClick(int which) {
								((ReadApplication) mActivity.getApplication())
										.setObject(bookBean);
								WXPayUtils wxPay = WXPayUtils
										.getInstance(mActivity);
								wxPay.pay(bookBean.getBOOKID(),
										bookBean.getPRICE(), 0);
							}
						})
				.addSheetItem("支付宝支付", SheetItemColor.Blue, new OnSheetItemClickListener() {
					@Override
							public void onClick(int which) {
								aliPay.setBookBean(bookBean);
								aliPay.pay(bookBean.getBOOKID(),
										bookBean.getPRICE(), 0);
							}
						})
				.addSheetItem("电子券支付", SheetItemColor.Blue, new OnSheetItemClickListener() {
					@Override
							public void onClick(int which) {
								loadMyCouponData();
							}
						}).show();
	}

	/**
	 * Fetches the user's coupons and drops the ones that are past VALIDDATE or have CODESTATE 2;
	 * if none are left a message is shown, otherwise the choice dialog opens.
	 */
	private void loadMyCouponData() {
		loadingDialog.show();
		httpClient.getCode(user.getUSERID(),
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						loadingDialog.dismiss();
						try {
							couponList = Utils.getCouponList(responseInfo.result);
							int size = couponList.size();
							// Items to drop are gathered first and removed in one removeAll, so
							// the index loop never runs over a list that is shrinking.
							List<Coupon> removeList = new ArrayList<Coupon>();
							for (int i = 0; i < size; i++) {
								Coupon coupon = couponList.get(i);
								boolean overdue = DateUtils.isOverdue(
										coupon.getVALIDDATE(), "yyyy-MM-dd");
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
					public void onFailure(HttpException arg0,
							String arg1) {
						loadingDialog.dismiss();
						Utils.showToast(mActivity, "支付失败");
					}
				});
	}

	/**
	 * Sets mIsBuy from the "result" field, "1" for bought and "0" for not; other values keep the
	 * current flag, and only a bought result changes the button.
	 */
	private void httpIsBuyBooks() {
		httpClient.getIsBuyBooks(userId, bookId,
				new OnSuccessfulResultListener() {
					@Override
					public void getSuccessfulResult(String result) {
						try {
							String status = new JSONObject(result).getString("result");
							if (status.equals("0")) {
								mIsBuy = false;
							} else if (status.equals("1")) {
								mIsBuy = true;
							}

							if (mIsBuy) {
								tv_hot_comment_buy.setText("已购买");
								tv_hot_comment_buy.setFocusable(true);
								tv_hot_comment_buy.setClickable(true);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void httpCollectBook() {
		loadingDialog.show();
		httpClient.getCollectBooks(userId, bookId,
				new OnSuccessfulResultListener() {
					@Override
					public void getSuccessfulResult(String result) {
						loadingDialog.dismiss();
						try {
							// Status "1" and "4" both mark the book as collected and switch the
							// icon, but only "1" shows the success message; "0", "2" and "3" show
							// errors and leave the state as it was.
							String status = new JSONObject(result).getJSONObject("result").getString("status");
							if (status.equals("0")) {
								Utils.showToast(getActivity(), "收藏失败");
							} else if (status.equals("1")) {
								isCollection = true;
								Utils.showToast(getActivity(), "收藏成功");
								setOnActionLeftIcon(R.drawable.ic_collection_pressed);
							} else if (status.equals("2")) {
								Utils.showToast(getActivity(), "用户不存在");
							} else if (status.equals("3")) {
								Utils.showToast(getActivity(), "书架不存在");
							} else if (status.equals("4")) {
								isCollection = true;
								setOnActionLeftIcon(R.drawable.ic_collection_pressed);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	/**
	 * Loads the collection state at startup so that the left action toggles the right way and
	 * shows the matching icon.
	 */
	private void httpIsCollectBooks(){
		loadingDialog.show();
		httpClient.getIsCollectBooks(userId, bookId,
				new OnSuccessfulResultListener() {
					@Override
					public void getSuccessfulResult(String result) {
						loadingDialog.dismiss();
						try {
							String status = new JSONObject(result).getJSONObject("result").getString("status");
							if (status.equals("0")) {
								isCollection = false;
								setOnActionLeftIcon(R.drawable.ic_collection_normal);
							} else if (status.equals("1")) {
								isCollection = true;
								setOnActionLeftIcon(R.drawable.ic_collection_pressed);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	private void httpDeleteCollectBook() {
		loadingDialog.show();
		httpClient.getDeleteCollectBook(userId, bookId,
				new OnSuccessfulResultListener() {
					@Override
					public void getSuccessfulResult(String result) {
						loadingDialog.dismiss();
						try {
							String status = new JSONObject(result)
									.getJSONObject("result").getString("status");
							// Both "0" and "1" leave the book marked as not collected with the
							// normal icon; only "1" shows the removal message.
							if (status.equals("0")) {
								setOnActionLeftIcon(R.drawable.ic_collection_normal);
								isCollection = false;
							} else if (status.equals("1")) {
								Utils.showToast(getActivity(), "取消电子书收藏成功");
								isCollection = false;
								setOnActionLeftIcon(R.drawable.ic_collection_normal);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	/**
	 * Lists each coupon as its value in yuan, e.g. a coupon worth 10 appears as "10元".
	 */
	private void showMyCouponList(){
		// 与对话框默认选中的第一项保持一致
		selectedCouponIndex = 0;
		final String[] arrayCoupon = new String[couponList.size()];
		for (int i = 0; i < arrayCoupon.length; i++) {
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
						if (which >= 0) {
							selectedCouponIndex = which;
						}
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Utils.showToast(mActivity, "支付取消");
					}
				});
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						coupon = couponList.get(selectedCouponIndex);
						price_book = bookBean.getPRICE();
						// A coupon must cover the whole price: for a 12.5 book a 10 coupon is
						// refused with a message and a 15 coupon goes on to useEleCode.
						if (bookBean.getPRICE() <= coupon.getPRICE()) {
							LogUtils.i(coupon.toString());
							useEleCode();
						} else {
							Toast.makeText(mActivity, "不够支付该书，请选择其他的支付方式", Toast.LENGTH_SHORT).show();
						}
					}
				});
		builder.create().show();
	}
	
	/**
	 * Redeems the chosen coupon against price_book. Only status 1 continues to purchse, which
	 * records the purchase; codes 0 and 2 to 4 just show why the coupon failed.
	 */
	private void useEleCode(){
		// 电子券接口
		loadingDialog.show();
		httpClient.useEleCode(user.getUSERID(),
				coupon.getCODE(), price_book, new OnSuccessfulResultListener() {
					@Override
					public void getSuccessfulResult(String result) {
						loadingDialog.dismiss();
						try {
							int status = new JSONObject(result)
									.getJSONObject("result").getInt("status");
							String message = null;
							switch (status) {
							case 0:
								message = "该电子劵无效";
								break;
							case 1:
								message = "电子劵使用成功";
								purchse();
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
							default:
								break;
							}
							Utils.showToast(mActivity, message);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	/**
	 * Records the purchase with the book's price and VERID. It is called directly for free books
	 * and after a coupon is accepted; the WeChat and Alipay routes do not pass through it.
	 */
	private void purchse(){
		httpClient.purchase(user.getUSERID(),bookBean.getPRICE(),bookBean.getVERID(),new OnSuccessfulResultListener() {
					@Override
					public void getSuccessfulResult(String result) {
						try {
							int status = new JSONObject(result)
									.getJSONObject("result").getInt("status");
							String message = null;
							switch (status) {
							// On success the button and mIsBuy are updated together so that a
							// later tap shows the bookshelf message instead of paying again.
							case 1:
								message = "购买成功";
								tv_hot_comment_buy.setText("已购买");
								tv_hot_comment_buy.setFocusable(true);
								tv_hot_comment_buy.setClickable(true);
								mIsBuy = true;
								Intent buyBookIntent = new Intent();
								buyBookIntent.setAction("com.ation.myBooks.buy");
								getActivity().sendBroadcast(buyBookIntent);// 通知刷新列表数据
								break;
							case 2:
								message = "没有该本图书";
								break;
							case 3:
								message = "没有该书架";
								break;
							case 4:
								message = "用户不存在";
								break;
							case 5:
								message = "请进入我的书架，点击云端图书下载至本地";
								break;
							default:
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
