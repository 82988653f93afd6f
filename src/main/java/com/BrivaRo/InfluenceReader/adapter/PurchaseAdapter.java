/*
 * Shows the user's purchased books as cover cells, each with a download-state icon, a round
 * progress bar and a waiting label. getView looks up the book's database row for the current user
 * to pick the icon, and greys the cover when the resource type is neither epub nor html5. Tapping
 * a cover goes to judgmentIsLoaded, which opens a finished book, starts or resumes a download, or
 * pauses one, using a per-book SharedPreferences boolean as the toggle. downLoadBook fetches a zip
 * through xUtils, saves the row on start, marks it loaded on success and unpacks it on a
 * background thread. The static user, parsed from the "UserInfo" preference when a row view is
 * first inflated, is read by every database query.
 */
package com.BrivaRo.InfluenceReader.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BrivaRo.InfluenceReader.R;
import com.BrivaRo.InfluenceReader.ReadHttpClient;
import com.BrivaRo.InfluenceReader.UrlInterface;
import com.BrivaRo.InfluenceReader.bean.BookBean;
import com.BrivaRo.InfluenceReader.bean.PlatformFile;
import com.BrivaRo.InfluenceReader.bean.UserBean;
import com.BrivaRo.InfluenceReader.fragments.BaseFragmnet;
import com.BrivaRo.InfluenceReader.util.BitmapUtils;
import com.BrivaRo.InfluenceReader.util.Contants;
import com.BrivaRo.InfluenceReader.util.DbHelper;
import com.BrivaRo.InfluenceReader.util.FileEncryptAndDecrypt;
import com.BrivaRo.InfluenceReader.util.ImgUtils;
import com.BrivaRo.InfluenceReader.util.LogUtils;
import com.BrivaRo.InfluenceReader.util.NewZipUtils;
import com.BrivaRo.InfluenceReader.util.ReadUtil;
import com.BrivaRo.InfluenceReader.util.SPUtils;
import com.BrivaRo.InfluenceReader.util.ScreenUtils;
import com.BrivaRo.InfluenceReader.util.Utils;
import com.BrivaRo.InfluenceReader.util.ZipUtils;
import com.BrivaRo.InfluenceReader.view.RoundProgressBar;
import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 已购图书列表的Adapter
 */
public class PurchaseAdapter extends BaseAdapter {
	/**
	 * One Universal Image Loader instance is shared by all adapters to load covers.
	 */
	private static ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * May be null, in which case getCount reports zero rows.
	 */
	private List<BookBean> mList;
	/**
	 * Download handlers keyed by BOOKID, so a pause cancels only that book's transfer; a new
	 * download for the same book replaces the entry.
	 */
	private Map<String, HttpHandler> handlers = new HashMap<String, HttpHandler>();
	private DisplayImageOptions options;
	private DbHelper dbHelper;
	private ReadHttpClient httpClient;
	/**
	 * Static, so it is shared by all instances; getView sets it and the queries and onStart read
	 * it to fill userId.
	 */
	private static UserBean user;


	/**
	 * Leaves mList null until setDatas supplies a list.
	 */
	public PurchaseAdapter(){
		options = ImgUtils.mDisplayImageOptions();
		dbHelper = DbHelper.getInstance();
		httpClient = ReadHttpClient.getInstance();
	}

	/**
	 * The context is not stored; getView takes its context from the parent view.
	 */
	public PurchaseAdapter(Context context, List<BookBean> mList) {
		this.mList = mList;
		options = ImgUtils.mDisplayImageOptions();
		 dbHelper = DbHelper.getInstance();
		 httpClient = ReadHttpClient.getInstance();
	}

	/**
	 * 刷新书籍条目列表
	 * 
	 * @param list
	 */
	public void setDatas(List<BookBean> list) {
		// Keeps the caller's list reference, and notifyDataSetChanged makes the list view bind its
		// rows again.
		this.mList = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public BookBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever setDatas reorders the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Context context = parent.getContext();
		// 当前position处的对象
		final BookBean bookBean = mList.get(position);
	
		// A null platformFile makes canLoad return false, so the cover is greyed and tapping shows
		// the not-downloadable toast.
		final PlatformFile platformFile=BaseFragmnet.getPlatformFile(bookBean);
		ViewHolder viewHolder = null;
		final ViewHolder holder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// The user is parsed only when a new row view is inflated; recycled rows keep the
			// static user set earlier.
			String userInfo = SPUtils.getString(context, "UserInfo", null);
			if (!TextUtils.isEmpty(userInfo))
				user = JSON.parseObject(userInfo, UserBean.class);
		
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book_purchase, null);
			viewHolder.rlContainer = (RelativeLayout) convertView.findViewById(R.id.purchase_book_container);
			viewHolder.ivPurchase = (ImageView) convertView.findViewById(R.id.purchase_book);
			viewHolder.ivLoadState = (ImageView) convertView.findViewById(R.id.purchase_loadstate);
			viewHolder.progressBar = (RoundProgressBar) convertView.findViewById(R.id.purchase_progressbar);
			viewHolder.tvLoadMore = (TextView) convertView.findViewById(R.id.purchase_load_more);
			viewHolder.tv_book_wait = (TextView) convertView.findViewById(R.id.tv_book_wait);
			// 封面宽高均为屏幕宽度的0.3倍
			int screenWidth = ScreenUtils.getScreenWidth(context);
			// 根据屏幕的宽度来设置封面的尺寸
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (screenWidth * 0.3), (int) (screenWidth * 0.3));
			// Square cover sized from the screen width: a 1080 px wide screen gives a 324 x 324 px
			// cover.
			viewHolder.ivPurchase.setLayoutParams(params);

			// The holder rides on the view's tag, so recycled rows skip the findViewById calls.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		holder = viewHolder;
		// The listener is set on every bind so a recycled view captures the current book, not the
		// one it showed before.
		viewHolder.ivPurchase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				judgmentIsLoaded(holder, context, bookBean,platformFile);
				
			}
		});

		// 根据数据库记录,来确定当前item的的下载状态图标贴图
		BookBean searchBookInfo = (BookBean) dbHelper.searchOne(BookBean.class,
				WhereBuilder.b("BOOKID", "=", bookBean.getBOOKID()).and("userId", "=", user.getUSERID()));
		// Cover URL is the file-service prefix plus the book's relative cover path.
		String coverLoadUrl = UrlInterface.TestFileServiceURLHead + bookBean.getCOVERURL();
		// Made visible first because a recycled row may have hidden it for a finished book.
		viewHolder.ivLoadState.setVisibility(View.VISIBLE);
		//如果当前为文件服务器给的可以读取的资源文件如：epub、html5
		if(canLoad(platformFile)){
			if (searchBookInfo == null) {//数据库没有相关信息
				viewHolder.ivLoadState.setImageResource(R.drawable.ic_unload);
			} else {//数据库有相关信息
				// The icon is hidden only when the row says loaded and isDownLoad finds the files;
				// a loaded row whose files are gone shows the unload icon again.
				if (searchBookInfo.loadingState == BookBean.isLoaded) {//表示书籍下载完成			
					if(isDownLoad(searchBookInfo)){
						viewHolder.ivLoadState.setVisibility(View.GONE);
					}else{
						viewHolder.ivLoadState.setImageResource(R.drawable.ic_unload);
					}
					
				}else{
					viewHolder.ivLoadState.setImageResource(R.drawable.ic_unload);
				}

			}
			imageLoader.displayImage(coverLoadUrl, viewHolder.ivPurchase, options);
		}else{ 
			//如果当前不能读取，封面显示为灰色
			viewHolder.ivLoadState.setImageResource(R.drawable.ic_noload);
			// After the cover loads, the listener replaces it with a grey copy in the captured
			// holder.
			imageLoader.displayImage(coverLoadUrl, viewHolder.ivPurchase, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					Bitmap grayBitmap = BitmapUtils.getGrayBitmap(loadedImage);
					holder.ivPurchase.setImageBitmap(grayBitmap);
				}
			});
		}	

		return convertView;
	}
	/**
	 * 判断书籍下载状态并且进行操作
	 * @param viewHolder
	 * @param context
	 * @param bookBean
	 * @param platformFile
	 */
	private void judgmentIsLoaded(ViewHolder viewHolder, Context context, BookBean bookBean,PlatformFile platformFile) {
		// Rows are matched on BOOKID and userId, so each account tracks its own copy of a book.
		BookBean searchBookInfo = (BookBean) dbHelper.searchOne(BookBean.class,
				WhereBuilder.b("BOOKID", "=", bookBean.getBOOKID()).and("userId", "=", user.getUSERID()));
		
		if (canLoad(platformFile)) {
			
			if (searchBookInfo == null) {//数据库没有相关信息则下载
				downLoadBook(viewHolder, context, dbHelper, bookBean, httpClient, platformFile);
				// False means "running": the next tap on this book, now saved as loading, pauses
				// it.
				SPUtils.putBoolean(context, bookBean.getBOOKID() + "", false);
			} else {// 数据库存在此书籍信息
				// Both conditions are needed; a loaded row with missing files falls to the last
				// branch and downloads again.
				if (searchBookInfo.loadingState == BookBean.isLoaded && isDownLoad(searchBookInfo)) {// 表示当前书籍已经下载完成
					// 启动阅读方法
					new ReadUtil(context).startRead(searchBookInfo, false);
					// Sent through LocalBroadcastManager, so only receivers in this process get
					// the recent-reading entry.
					Intent newMessageIntent = new Intent();

					newMessageIntent.putExtra("bean", searchBookInfo);
					newMessageIntent.setAction("com.ation.new.recent");//已经完成下载的书籍会录入最近阅读书籍
					LocalBroadcastManager.getInstance(context).sendBroadcast(newMessageIntent);
					return;
				}
				// 表示当前书籍处于下载中或已暂停
				else if (searchBookInfo.loadingState == BookBean.isLoading) {
					// True, also the default when nothing is stored, means paused or ready. Trace:
					// first tap with no row starts a download and stores false; the next tap
					// pauses and stores true; the one after resumes.
					boolean isLoading = SPUtils.getBoolean(context, bookBean.getBOOKID() + "", true);
					if (isLoading) {//如果当前是开始状态点击会开始下载
						downLoadBook(viewHolder, context, dbHelper, bookBean, httpClient, platformFile);
						SPUtils.putBoolean(context, bookBean.getBOOKID() + "", false);
					} else {//点击则暂停
						Utils.showToast(context, "暂停下载");
						// The handler exists only if this adapter instance started the download;
						// otherwise nothing is cancelled here.
						HttpHandler handler = handlers.get(bookBean.getBOOKID());
						if (handler != null)
							handler.cancel();
						// Drops the oldest entry of the shared list that downLoadBook appends to.
						if (Contants.LIST_BOOK_BEAN.size() > 0)
							Contants.LIST_BOOK_BEAN.remove(0);
						Log.e("PurseAdapter", "发送了删除选项的广播");
						Intent buyBookIntent = new Intent();
						// Sent with context.sendBroadcast, a system broadcast, unlike the local
						// one used when opening a book.
						buyBookIntent.setAction("com.ation.myBooks.buy.down");
						context.sendBroadcast(buyBookIntent);

						viewHolder.progressBar.setVisibility(View.GONE);
						viewHolder.ivLoadState.setVisibility(View.VISIBLE);
						// The pause icon replaces the ring, and the flag set to true makes the
						// next tap resume.
						viewHolder.ivLoadState.setImageResource(R.drawable.pause1);
						SPUtils.putBoolean(context, bookBean.getBOOKID() + "", true);
					}
				} else {// 如果之前未下载完
					downLoadBook(viewHolder, context, dbHelper, bookBean, httpClient, platformFile);
					SPUtils.putBoolean(context, bookBean.getBOOKID() + "", false);
				}
			}
		} else {
			// Shown for any resource type other than epub or html5, including a null platformFile.
			Utils.showToast(context, "当前电子书不可下载");
		}

	}
	/**
	 * 下载书籍
	 * @param viewHolder
	 * @param context
	 * @param dbHelper
	 * @param bookBean
	 * @param httpClient
	 * @param platformFile
	 */
	private void downLoadBook(final ViewHolder viewHolder, final Context context, final DbHelper dbHelper,
			final BookBean bookBean, final ReadHttpClient httpClient,final PlatformFile platformFile) {
		// The platform file's URL wins when it is non-empty; otherwise the book's own URL is used.
		String bookURL = platformFile.getBookURL();
		String bookLoadURL;
		if(!TextUtils.isEmpty(bookURL)){
			bookLoadURL = UrlInterface.TestFileServiceURLHead + platformFile.getBookURL();
		}else{
			bookLoadURL =UrlInterface.TestFileServiceURLHead + bookBean.getBOOKURL();
		}
		
		LogUtils.i("图书下载地址："+bookLoadURL);
		// 下载的压缩文件保存地址
		final String fileName = httpClient.bookPath + File.separator + bookBean.getBOOKID() + ".zip";
		LogUtils.i("图书下载保存地址："+fileName);
		// The waiting label stays until onStart swaps it for the progress ring.
		viewHolder.tv_book_wait.setVisibility(View.VISIBLE);
		Contants.LIST_BOOK_BEAN.add(bookBean);
		HttpUtils httpUtils = new HttpUtils();
		// In the xUtils download call, autoResume = true lets a paused transfer continue from the
		// partial file. autoRename = false keeps the fixed name, so the path saved to the database
		// still matches. The handler is kept per book, so a pause cancels that book's download.
		handlers.put(bookBean.getBOOKID(), httpUtils.download(bookLoadURL, fileName, true, false, new RequestCallBack<File>() {

			@Override
			public void onStart() {
				super.onStart();
				// The state icon and waiting label are hidden so only the progress ring shows.
				viewHolder.ivLoadState.setVisibility(View.GONE);
				viewHolder.tv_book_wait.setVisibility(View.GONE);
				viewHolder.progressBar.setVisibility(View.VISIBLE);
				viewHolder.progressBar.setProgress(0);
				Utils.showToast(context, "开始下载");
				// The row is saved as loading before any bytes arrive, so a tap during the
				// transfer takes the pause branch.
				bookBean.userId = user.getUSERID();
				bookBean.filePath = fileName;
				bookBean.loadingState = BookBean.isLoading;
				dbHelper.save(bookBean);
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				// Multiplying before dividing in long arithmetic keeps the percentage from
				// flooring to 0: 512000 of 2048000 gives 25.
				int progress = (int) ((100 * current) / total);
				viewHolder.progressBar.setProgress(progress);
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {

				// 将压缩文件解压后的地址
				final String pathName = httpClient.bookPath + File.separator + bookBean.getBOOKID();

				// Re-reads the row saved in onStart and updates only the state and the two paths.
				BookBean searchBookInfo = (BookBean) dbHelper.searchOne(BookBean.class,
						WhereBuilder.b("BOOKID", "=", bookBean.getBOOKID()).and("userId", "=", user.getUSERID()));
				searchBookInfo.loadingState = BookBean.isLoaded;
				searchBookInfo.filePath = fileName;
				searchBookInfo.pathName = pathName;
				boolean update = dbHelper.update(searchBookInfo, "loadingState", "filePath", "pathName");

				// If the update fails, the zip is deleted and the row stays marked as loading.
				if (update) {
					viewHolder.progressBar.setVisibility(View.GONE);
					// 下载完成后，主动解压zip文件
					if (bookBean.getBookType().equals("12")) {// EPUB图书格式
						// Unpacking runs off the UI thread; errors are only printed, while the row
						// already says loaded.
						new Thread() {

							@Override
							public void run() {
								try {
									// 解压文件到指定路径
									NewZipUtils.fileUnZip(fileName, pathName, context);
									String encryptPath = pathName + "/" + "book" + "/" + "book" + ".epub";
									FileEncryptAndDecrypt.encrypt(encryptPath, "FILE_KEY_PLACEHOLDER", context);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						}.start();
					} else {// 其他图书格式按html5解压
						// Every other book type is unpacked as an html5 package.
						new Thread(new Runnable() {
							@Override
							public void run() {
								ZipUtils.unZipFileHtml5(fileName, pathName, context);
							}
						}).start();
					}
					// Shown as soon as unpacking starts, before it finishes.
					Utils.showToast(context, "下载完成");
					
				} else {
					LogUtils.i("TAG", "下载失败");
					new File(fileName).delete();
				}
			}

			// 连接不到网络或者其他错误
			@Override
			public void onFailure(HttpException error, String msg) {
				// The state icon returns, and the flag set to true makes the next tap download
				// again.
				viewHolder.ivLoadState.setVisibility(View.VISIBLE);
				viewHolder.progressBar.setVisibility(View.GONE);
				SPUtils.putBoolean(context, bookBean.getBOOKID() + "", true);
				Toast.makeText(context, "下载失败,请重新下载", Toast.LENGTH_SHORT).show();
				LogUtils.i("onFailure + 下载失败");
			}

			@Override
			public void onCancelled() {
				// Reached after a pause; the views were already updated in judgmentIsLoaded.
				super.onCancelled();
				LogUtils.i("onCancelled +下载暂停");
			}

		}));
	}

	/**
	 * true 表示已下载（压缩文件或解压目录存在），否则表示未下载
	 * 
	 * @param bookInfo
	 * @return
	 */
	public static boolean isDownLoad(BookBean bookInfo) {
		// True if the zip is a regular file or the unpack directory exists, so a book whose zip
		// was removed after unpacking still counts as downloaded.
		return ((!TextUtils.isEmpty(bookInfo.filePath) && new File(bookInfo.filePath).exists()
				&& new File(bookInfo.filePath).isFile())
				|| (!TextUtils.isEmpty(bookInfo.pathName) && new File(bookInfo.pathName).exists()
						&& new File(bookInfo.pathName).isDirectory()));
	}
	/**
	 * 根据文件服务器返回的资源类型
	 * 判断当前文件是否可以下载阅读（epub、html5）
	 * @param platformFile
	 * @return  是否可以下载阅读
	 */
	private boolean canLoad(PlatformFile platformFile){
		// Only epub or html5, in any letter case, gives true; every other type, including the
		// rich-media one, gives false.
		boolean isLoad=false;
		if(platformFile==null)
			return isLoad;
		String resourceType=platformFile.getResourceType();
		if("epub".equalsIgnoreCase(resourceType) || "html5".equalsIgnoreCase(resourceType)){
			isLoad = true;
		
		}else if("富媒体".equals(resourceType.trim())){
			isLoad=false;
		}
		return isLoad;
	}
	/**
	 * Views of one row, found once at inflation and reused when the row is recycled.
	 */
	public static class ViewHolder {
		public RelativeLayout rlContainer;
		public ImageView ivPurchase;
		public RoundProgressBar progressBar;
		public ImageView ivLoadState;
		public TextView tvLoadMore;
		public TextView tv_book_wait;
	}

}
