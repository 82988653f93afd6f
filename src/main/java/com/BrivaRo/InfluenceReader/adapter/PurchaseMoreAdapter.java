/*
 * Shows purchased books as cover images and drives each book's download from a tap on its cover.
 * getView builds the cover URL, asks canLoad whether the book's platform file is epub or html5,
 * and looks up the current user's local BookBean row to pick the state icon or gray out the cover.
 * A tap goes to judgmentIsLoaded, which opens a finished book, starts a download through
 * downLoadBook, or cancels a running one. A per-book boolean in SPUtils, keyed by BOOKID, tells a
 * start tap from a pause tap. downLoadBook saves the row as loading and keeps its HttpHandler in
 * handlers. On success it marks the row loaded, calls the refresh listener and unzips on a
 * background thread.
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
import com.BrivaRo.InfluenceReader.util.ImgUtils;
import com.BrivaRo.InfluenceReader.util.LogUtils;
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

public class PurchaseMoreAdapter extends BaseAdapter {
	private List<BookBean> mList;
	private DisplayImageOptions options = ImgUtils.mDisplayImageOptions();// 获取图片加载配置

	public void setDatas(List<BookBean> list) {
		this.mList = list;
		this.notifyDataSetChanged();
	}

	private DbHelper dbHelper= DbHelper.getInstance();
	/**
	 * Static, so all adapter instances share one user. It is set only in getView, when a new row
	 * view is inflated and UserInfo is stored, and every database query here reads its USERID.
	 */
	private static UserBean user ;
	private static ImageLoader imageLoader = ImageLoader.getInstance();
	private OnRefreshListener refreshListener;//刷新监听
	private ReadHttpClient httpClient=ReadHttpClient.getInstance();//阅读客户端
	public void setOnRefreshListener(OnRefreshListener refreshListener){
		this.refreshListener = refreshListener;
	}
	
	/**
	 * The list may be null; getCount then reports 0 rows.
	 */
	public PurchaseMoreAdapter(List<BookBean> mList) {
		super();
		this.mList = mList;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		final Context context = parent.getContext();
		final BookBean bookBean=mList.get(position);
		// A null platform file makes canLoad false, so the book is shown gray and cannot be
		// downloaded.
		final PlatformFile platformFile=BaseFragmnet.getPlatformFile(bookBean);
		if (convertView == null) {
			holder = new ViewHolder();
			// The user is re-parsed for each newly inflated row, so a changed login is picked up
			// as new rows are created.
			String info=SPUtils.getString(context, "UserInfo", null);
			if(!TextUtils.isEmpty(info)){
				user=JSON.parseObject(info, UserBean.class);
			}
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_book_purchasemore, null);
			holder.rlContainer=(RelativeLayout)convertView
					.findViewById(R.id.purchasemore_book_container);
			holder.ivPurchase = (ImageView) convertView
					.findViewById(R.id.purchasemore_book);
			holder.ivLoadState = (ImageView)convertView
					.findViewById(R.id.purchasemore_loadstate);
			holder.progressBar=(RoundProgressBar)convertView
					.findViewById(R.id.purchasemore_progressbar);
			holder.tvLoadMore = (TextView)convertView
					.findViewById(R.id.purchasemore_load_more);
			holder.tv_book_wait=(TextView)convertView.findViewById(R.id.tv_book_wait);
			// The cover is a square 30% of the screen width; a 1080 px wide screen gives 324 by
			// 324 px.
			int screenWidth=ScreenUtils.getScreenWidth(context);
			android.widget.RelativeLayout.LayoutParams params=new android.widget.RelativeLayout.LayoutParams(
					(int)(screenWidth*0.3), (int)(screenWidth*0.3));
			params.setMargins(5, 0, 5, 0);
			holder.ivPurchase.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		/**点击按钮实现书籍下载*/
		holder.ivPurchase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is replaced on every bind, so a recycled view always acts on the
				// book at its current position.
				judgmentIsLoaded(holder,context,bookBean,platformFile);
			}
		});
		// Returns null when this user has never started a download of the book.
		BookBean serchinfo = (BookBean) dbHelper.searchOne(BookBean.class,
				WhereBuilder.b("BOOKID", "=", bookBean.getBOOKID()).and("userId", "=", user.getUSERID()));
		String coverURL="";
		//优先使用平台文件中的封面地址
		if(platformFile!=null&&!TextUtils.isEmpty(platformFile.getCoverUrl())){
			coverURL=UrlInterface.TestFileServiceURLHead+platformFile.getCoverUrl();
		}else{
			coverURL=UrlInterface.TestFileServiceURLHead+bookBean.getCOVERURL();
		}
		
		// Reset to visible because a recycled view may still hide the icon from a finished book.
		holder.ivLoadState.setVisibility(View.VISIBLE);
		if(canLoad(platformFile)){
			//已下载完成的书籍隐藏下载状态图标
			if(serchinfo!=null&&serchinfo.loadingState == BookBean.isLoaded&&isDownLoad(serchinfo)) {
				holder.ivLoadState.setVisibility(View.GONE);
			} else {
				holder.ivLoadState.setImageResource(R.drawable.ic_unload);
			}
			imageLoader.displayImage(coverURL,
					holder.ivPurchase, options);
		}else {
			holder.ivLoadState.setImageResource(R.drawable.ic_noload);
			// For books that cannot be loaded, the cover is replaced by a grayscale copy once the
			// image has loaded.
			imageLoader.displayImage(coverURL, holder.ivPurchase, options,new SimpleImageLoadingListener(){
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					Bitmap bitmap=BitmapUtils.getGrayBitmap(loadedImage);
					holder.ivPurchase.setImageBitmap(bitmap);
				}
			});
		}
		return convertView;
		
	}
	/**判断是否正在下载*/
	private void judgmentIsLoaded(final ViewHolder holder, final Context context,
			final BookBean bookBean, final PlatformFile plaform) {
		// Read again at tap time, so state changes made since the row was bound, such as a
		// finished download, are seen.
		BookBean serchinfo = (BookBean) dbHelper.searchOne(BookBean.class,
				WhereBuilder.b("BOOKID", "=", bookBean.getBOOKID()).and("userId", "=", user.getUSERID()));

		if(serchinfo==null){
			System.out.println("serchinfo为空了===========================================");
		}
		if(canLoad(plaform)){
			if(serchinfo!=null){
				if( serchinfo.loadingState == BookBean.isLoaded&&isDownLoad(serchinfo)) {//已经下载并且完成
					new ReadUtil(context).startRead(serchinfo, false);
					Intent intent=new Intent();
					intent.putExtra("bean", serchinfo);
					intent.setAction("com.ation.new.recent");
					LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
				} else   if( serchinfo.loadingState == BookBean.isLoading){//正在下载，继续下载是暂停下载
					// With no stored key the flag defaults to true, so a tap starts the download.
					// The flag is then set to false, so the next tap pauses.
					boolean isLoading=SPUtils.getBoolean(context, bookBean.getBOOKID()+"", true);
					if(isLoading){//表示可以点击
						 downLoadBook(holder, context, dbHelper, bookBean, httpClient,plaform);	
						 SPUtils.putBoolean(context, bookBean.getBOOKID()+"",false);
					}else {//表示已经暂停，点击继续请求
						Utils.showToast(context, "暂停下载");
						// handlers holds each book's download, so cancel acts on this one.
						HttpHandler handler=handlers.get(bookBean.getBOOKID());
						// Without a handler nothing changes, and the flag stays false.
						if(handler!=null){
							handler.cancel(); 
							// Removes the first entry of the shared list, whichever book it
							// belongs to.
							if(Contants.LIST_BOOK_BEAN.size()>0){
								Contants.LIST_BOOK_BEAN.remove(0);
							}
							Log.e("PurseAdapter","发送了删除选项的广播");
							holder.progressBar.setVisibility(View.GONE);
							holder.ivLoadState.setVisibility(View.VISIBLE);
							holder.ivLoadState.setImageResource(R.drawable.pause);
							SPUtils.putBoolean(context, bookBean.getBOOKID()+"",true);
						}
					}
				}else{//未下载过并且未加入到下载队列，需要加入到队列
					// A row in any other state is downloaded again from the start path; the
					// download resumes any partial file.
					downLoadBook(holder, context, dbHelper, bookBean, httpClient,plaform);
					SPUtils.putBoolean(context, bookBean.getBOOKID()+"",false);				
				}
			}else{//表示数据库中查无此书籍，从未加载
				downLoadBook(holder, context, dbHelper, bookBean, httpClient,plaform);
				SPUtils.putBoolean(context, bookBean.getBOOKID()+"",false);
			}
		}else{//不能加载的类型
			Utils.showToast(context, "当前电子书不可下载");
		}
		
	}
	/**
	 * Each book's latest download, by BOOKID.
	 */
	private Map<String, HttpHandler> handlers = new HashMap<String, HttpHandler>();
	
	/**
	 * 下载书籍的方法
	 * @param holder
	 * @param context
	 * @param dbHelper
	 * @param bean
	 * @param httpClient
	 */
	private void downLoadBook(final ViewHolder holder,final Context context,final DbHelper dbHelper,final BookBean bean, ReadHttpClient httpClient,final PlatformFile plaform) {
		String bookURL="";
		// plaform is non-null here, because every caller first passes canLoad, which returns false
		// for null.
		if(!TextUtils.isEmpty(plaform.getBookURL())){
			bookURL=UrlInterface.TestFileServiceURLHead+plaform.getBookURL();
		}else{
			bookURL=UrlInterface.TestFileServiceURLHead+bean.getBOOKURL();
		}
		// The zip is saved as bookPath/<BOOKID>.zip, and the same name is used for later resumes.
		final String fileName =httpClient.bookPath+File.separator+bean.getBOOKID()+".zip";//存储地址
		holder.tv_book_wait.setVisibility(View.VISIBLE);//设置等待可见
		// The book is added before the request starts, and is removed only by a pause.
		Contants.LIST_BOOK_BEAN.add(bean);//将bean添加如集合中做为标识
		final	HttpUtils httpUtils = new HttpUtils();
		        // A new download for the same BOOKID replaces the old handler, so a pause cancels
		        // the latest one.
		        handlers.put(bean.getBOOKID(), httpUtils.download(
		                    bookURL,
		                    fileName,
		                    true, // 如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
		                    false, // 如果从请求返回信息中获取到文件名，下载完成后自动重命名。
		                    new RequestCallBack<File>() {
		                        @Override
		                        public void onStart() {
		                            super.onStart();
									holder.ivLoadState.setVisibility(View.GONE);
									holder.tv_book_wait.setVisibility(View.GONE);
		                        	holder.progressBar.setVisibility(View.VISIBLE);
									holder.progressBar.setProgress(0);
									Utils.showToast(context, "开始下载");//点击之后弹出吐司
									// The row is first saved here with the user, file path and
									// loading state, so a tap during the download takes the pause
									// branch.
									bean.userId = user.getUSERID();
									bean.filePath = fileName;
									bean.loadingState =BookBean.isLoading;
									dbHelper.save(bean);  
		                        }
		                        @Override
		                		public void onLoading(long total, long current, boolean isUploading) {
		                			super.onLoading(total, current, isUploading);
		                			// Percent of bytes received; 500 of 2000 bytes sets the bar to
		                			// 25.
		                			holder.progressBar.setProgress((int)(current*100/total));
		                		}
		                        @Override
		                        public void onSuccess(ResponseInfo<File> responseInfo) {
		                    	   // Extraction goes to the folder named by BOOKID without .zip,
		                    	   // beside the zip file.
		                    	   final String pathName=httpClient.bookPath+File.separator+bean.getBOOKID();//解压地址
		                    	   BookBean searchBookInfo = (BookBean) dbHelper.searchOne(BookBean.class,
		           						WhereBuilder.b("BOOKID", "=", bean.getBOOKID()).and("userId", "=",user.getUSERID()));
			                   	   // This finds the row saved in onStart.
			                   	   searchBookInfo.loadingState = BookBean.isLoaded;
			                   	   searchBookInfo.filePath = fileName;
			                   	   searchBookInfo.pathName = pathName;
			                   	   // Only these three columns are written; the other saved fields
			                   	   // are kept.
			                   	   boolean updated = dbHelper.update(searchBookInfo,"loadingState", "filePath","pathName");
		                      	if(updated){
		                      		holder.progressBar.setVisibility(View.GONE);
		                            if(refreshListener != null){
		                                // Listeners run before extraction starts, so the extracted
		                                // folder may not exist yet.
		                                refreshListener.refresh();
		                            }
		                      		Utils.showToast(context, "下载完成");
		                      		// Both types are extracted on one new thread: "12" as epub, which
		                      		// waits there for its extraction, the others as html5.
		                      		new  Thread(new Runnable() {
											@Override
											public void run() {
												if(bean.getBookType().equals("12")){
													ZipUtils.unZipFileEpub(fileName, pathName,context);//压缩包的路径和解压后的路径
												}else{//解压html5类型
													ZipUtils.unZipFileHtml5(fileName, pathName,context);
												}
											}
										}).start();
		                      	}else {// 数据库更新出现错误、异常情况下直接删除缓存文件
		                      		// The row keeps its loading state, and the partial zip is
		                      		// removed.
		                      		new File(fileName).delete();
		                      	}
		                       }
		                        @Override
		                        public void onFailure(HttpException error, String msg) {
		                        	// The saved row keeps loadingState 1; the book's flag is set back so
		                        	// the next tap downloads again, and the row shows its icon again.
		                        	holder.ivLoadState.setVisibility(View.VISIBLE);
		                        	holder.progressBar.setVisibility(View.GONE);
		                        	SPUtils.putBoolean(context, bean.getBOOKID()+"",true);
		                        	Utils.showToast(context, "下载失败,请重新下载");
		                        	LogUtils.i("onFailure + 下载失败");
		                        }
		                        @Override
		                        public void onCancelled() {
		                            super.onCancelled();
		                        }
		                }));
 
	}
	/** 判断书籍是否已下载完成
     * @param bookInfo
     * @return
     */
    public static boolean isDownLoad(BookBean bookInfo){
        // True if the zip is an existing file or the extract folder is an existing directory. A
        // book whose zip was deleted after extraction still counts as downloaded.
        return  !TextUtils.isEmpty(bookInfo.filePath) && new File(bookInfo.filePath).exists()&&new File(bookInfo.filePath).isFile()  
                || !TextUtils.isEmpty(bookInfo.pathName)  && new File(bookInfo.pathName).exists() && new File(bookInfo.pathName).isDirectory();
    }
    /**
	 * 判断是否可以加载
	 * @return
	 */
	private boolean canLoad(PlatformFile platformFile){
		// Only a resourceType of epub or html5, in any case, returns true; null files and every
		// other type return false.
		boolean result = false;
		if(platformFile==null)
			return result;
		String resourseType=platformFile.getResourceType();
		if ("epub".equalsIgnoreCase(resourseType)|| "html5".equalsIgnoreCase(resourseType))
			return true;
		if("富媒体".equals(resourseType.trim()))
			return false;
		return result;
	}
	
	/**
	 * Holds the row's views so recycled rows skip findViewById. It is also passed to the download
	 * callbacks, which update these same views.
	 */
	public static class ViewHolder {
		public ImageView ivPurchase;
		public ImageView ivLoadState;		
		public RoundProgressBar progressBar;
		public TextView tv_book_wait;
		public TextView tvLoadMore;
		public RelativeLayout rlContainer;
	}
	
	/**回调接口*/
	public interface OnRefreshListener{
		/**
		 * Called only after a download has been marked loaded in the database.
		 */
		void refresh();
	}
}
