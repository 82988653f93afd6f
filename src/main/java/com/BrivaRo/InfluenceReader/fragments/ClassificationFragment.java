/*
 * Shows books by category: a header with a banner image, a horizontal strip of category icons and
 * a spinner of further category titles sits above a staggered grid of books that loads page by
 * page. initCustomView wires the listeners, seeds an empty adapter, reads the starting position
 * from the arguments, then requests the category icons and the banner images. The icon reply sets
 * cataId and starts the first book page. Clicking an icon or choosing a spinner entry updates
 * currPosition and cataId, resets pageIndex and reloads both the books and the banner, while
 * scrolling to the end requests the next page, which refreshData appends.
 */
package com.BrivaRo.InfluenceReader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.BrivaRo.InfluenceReader.R;
import com.BrivaRo.InfluenceReader.ReadHttpClient;
import com.BrivaRo.InfluenceReader.UrlInterface;
import com.BrivaRo.InfluenceReader.adapter.BookHomeClassifyAdapter;
import com.BrivaRo.InfluenceReader.adapter.BookStaggeredAdapter;
import com.BrivaRo.InfluenceReader.bean.BookBean;
import com.BrivaRo.InfluenceReader.bean.MenuCatagory;
import com.BrivaRo.InfluenceReader.util.LogUtils;
import com.BrivaRo.InfluenceReader.util.Utils;
import com.BrivaRo.InfluenceReader.view.StaggeredGridView;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图书分类Fragment
 * @ClassName: ClassificationFragment
 *
 */
public class ClassificationFragment extends BaseFragmnet{
	private StaggeredGridView mGridView;
	private View headerView;
	private GridView mClassifyGridView;
	private ImageView ivHeader;
	private Spinner mSpinner;
	
	private BookStaggeredAdapter staggeredAdapter;//瀑布流adapter
	
	private List<BookBean> mList;
	private List<MenuCatagory> classifiList;//分类图标集合
	private List<MenuCatagory> headerList;//分类头图集合
	
	/**
	 * Category id sent with each book-list request; once categories have loaded it is always taken
	 * from classifiList at currPosition.
	 */
	private int cataId = 1;//图书分类标识
	/**
	 * Index shared by classifiList and headerList, so both lists must be sorted the same way; it
	 * may be preset from the fragment arguments.
	 */
	private int currPosition = 0;//当前位置
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		setCustomViewLayout(R.layout.fragment_classification);
		
		return baseView;
	}

	@Override
	public void initCustomView(View view) {
		mGridView = (StaggeredGridView) view.findViewById(R.id.book_grid_view);
		
		headerView = mActivity.getLayoutInflater().inflate(R.layout.layout_classification_header, null);
		ivHeader = (ImageView)headerView.findViewById(R.id.classification_header);
		mClassifyGridView = (GridView)headerView.findViewById(R.id.classification_hlv);
		mSpinner = (Spinner)headerView.findViewById(R.id.classification_spinner);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth,(int)(screenHeight * 0.12));
		params.setMargins(15, 0, 30, 0);
		mClassifyGridView.setLayoutParams(params);
		
		mGridView.addHeaderView(headerView);
		
		//分类选择
		mClassifyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clicking the icon that is already selected does nothing. pageIndex goes back to
				// 0 so the reply replaces the grid instead of appending to it.
				if(currPosition != position){
					currPosition = position;
					cataId = classifiList.get(currPosition).getBOOKID();
					pageIndex = 0;
					loadData();
					setHeaderDatas();
				}
			}
		});
		
		//下拉选择事件
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {//0位置为标题栏，不可重复点击“其它标签”
				// Spinner entry p maps to category p-1; for example entry 3 selects classifiList
				// index 2, the same category as the third icon.
				if(position != 0 && currPosition != position-1){
					currPosition = position -1;
					cataId = classifiList.get(currPosition).getBOOKID();
					pageIndex = 0;
					loadData();
					setHeaderDatas();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		//中间部分分页加载数据
		mGridView.setOnScrollListener(scrollListener);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header view added above, so only book cells open details; the
				// chosen category position is passed along in the bundle.
				if(position != 0){
					BookBean bookBean = (BookBean)parent.getItemAtPosition(position);
					Bundle bundle = new Bundle();
					bundle.putString("bookId", bookBean.getBOOKID());
					bundle.putInt("position", currPosition);
					bundle.putInt("codeId", 32);
					mActivity.index(14, bundle);
				}
			}
		});
		
		//初始化list
		refreshData(new ArrayList<BookBean>());
		
		// Must run before the category reply arrives, because setCatagoryDatas reads currPosition
		// to pick the first cataId.
		getArgumentsParams();
		
		loadCatagoryImages();
		
		loadHeaderImages();
	}
	
	/**
	 * 获取其它界面传递的参数值
	 * @Title: getArgumentsParams 
	 * @return void    返回类型
	 */
	private void getArgumentsParams(){
		Bundle bundle = this.getArguments();
		if(bundle != null){
			int position = bundle.getInt("position", 0);
			currPosition = position;
		}
	}
	
	/**
	 * 加载头图集合 
	 * @Title: loadHeaderImages 
	 * @return void    返回类型
	 */
	private void loadHeaderImages(){
		httpClient.catagoryHeader(new ReadHttpClient.OnSuccessfulResultListener() {
			@Override
			public void getSuccessfulResult(String jsonValue) {
				try {
					JSONObject jsonObject = new JSONObject(jsonValue).getJSONObject("IMAGES");
					String image = jsonObject.getString("IMAGE");
					headerList = JSON.parseArray(image, MenuCatagory.class);
					
					// Sorts ascending by BOOKID, the same order as the category list, so the same
					// index picks a category's banner.
					Collections.sort(headerList, new Comparator<MenuCatagory>() {

						@Override
						public int compare(MenuCatagory lhs, MenuCatagory rhs) {
							int lhsId = lhs.getBOOKID();
			                int rhsId = rhs.getBOOKID();
			                return (rhsId < lhsId) ? 1 : ((rhsId == lhsId) ? 0 : -1);
						}
					});
					
					setHeaderDatas();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 加载分类图标集合 
	 * @Title: loadCatagoryImages 
	 * @return void    返回类型
	 */
	private void loadCatagoryImages(){
		loadingDialog.show();
		httpClient.homeCatagory(new ReadHttpClient.OnSuccessfulResultListener() {
			@Override
			public void getSuccessfulResult(String jsonValue) {
				loadingDialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(jsonValue).getJSONObject("IMAGES");
					String image = jsonObject.getString("IMAGE");
					classifiList = JSON.parseArray(image, MenuCatagory.class);
					
					Collections.sort(classifiList, new Comparator<MenuCatagory>() {

						@Override
						public int compare(MenuCatagory lhs, MenuCatagory rhs) {
			                int lhsId = lhs.getBOOKID();
			                int rhsId = rhs.getBOOKID();
			                return (rhsId < lhsId) ? 1 : ((rhsId == lhsId) ? 0 : -1);
						}
					});
					
					setCatagoryDatas();
					//设置下拉选择按钮数据（其它分类标签）
					setSpinnerDatas();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 设置头部分类数据 
	 * @Title: setCatagoryDatas 
	 * @return void    返回类型
	 */
	private void setCatagoryDatas(){
		// cataId follows currPosition, which may come from the arguments; the first book page for
		// it is requested at the end of this method.
		cataId = classifiList.get(currPosition).getBOOKID();
		
		// Width fits every icon in one row: each column is 0.4 of the screen plus 10 px spacing,
		// so on a 1080 px screen with 5 categories this is 442 * 5 = 2210 px, wider than the
		// screen.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)( 0.4 * screenWidth +10) * classifiList.size(),(int)(screenHeight*0.11));
		BookHomeClassifyAdapter classifyAdapter = new BookHomeClassifyAdapter();
		classifyAdapter.setDatas(classifiList);
		
		mClassifyGridView.setLayoutParams(params);
		mClassifyGridView.setNumColumns(classifiList.size());
		mClassifyGridView.setColumnWidth((int)(0.4 * screenWidth));
		mClassifyGridView.setHorizontalSpacing(10);
		mClassifyGridView.setStretchMode(GridView.NO_STRETCH);
		mClassifyGridView.setAdapter(classifyAdapter);
		
		classifyAdapter.notifyDataSetChanged();
		
		//加载图书列表数据
		loadData();
	}
	
	/**
	 * 设置下拉选择按钮数据（其它分类标签）
	 * @Title: setSpinnerDatas 
	 * @return void    返回类型
	 */
	private void setSpinnerDatas(){
		// One extra slot holds the placeholder title at index 0; the string array must hold at
		// least as many titles as there are categories, in the same order.
		int size = classifiList.size()+1;
		String[] classifyTitles = getResources().getStringArray(R.array.menu_classify);
		CharSequence[] titles = new CharSequence[size];
		for(int i = 0;i < size;i++){
			if(i == 0){
				titles[i] = "其它分类";
			}else{
				titles[i] = classifyTitles[i-1];
			}
		}
		
		LogUtils.i(titles.toString());
		ArrayAdapter<CharSequence> arrayAdapter =new ArrayAdapter<CharSequence>(mActivity, R.layout.layout_spinner_textview,titles);
		/* 将adapter添加到spinner中*/
        mSpinner.setAdapter(arrayAdapter);
        /* 设置显示对应的选项 */
        mSpinner.setSelection(0,true);
	}
	
	/**
	 * 设置头图 
	 * @Title: setHeaderDatas 
	 * @return void    返回类型
	 */
	private void setHeaderDatas(){
		if(headerList != null && headerList.size() != 0){
			// currPosition indexes headerList directly, so the banner list needs an entry at every
			// category position.
			String head = headerList.get(currPosition).getURL();
			
			String image_url;
 			// Joins the path to the host with exactly one slash whether or not the path already
 			// starts with one.
 			if(head.startsWith("/")){
				image_url = UrlInterface.TestFileServiceURLHead + head;
			}else{
				image_url = UrlInterface.TestFileServiceURLHead + "/" + head;
			}
 			
			imageLoader.displayImage(image_url, ivHeader, options);
		}
	}
	
	/**
	 * 加载列表数据 
	 * @Title: loadData 
	 * @return void    返回类型
	 */
	private void loadData(){
		//加载真实数据
		loadingDialog.show();
		final int requestCataId = cataId;
		httpClient.catagoryBookList(cataId, pageIndex * pageSize, pageSize, new ReadHttpClient.OnSuccessfulResultListener() {
			@Override
			public void getSuccessfulResult(String jsonValue) {
				// The dialog is dismissed before the category check, so it also closes for a reply
				// that is dropped.
				loadingDialog.dismiss();
				// A late reply for a category no longer shown is dropped.
				if(requestCataId != cataId) return;
				try {
					List<BookBean> list = new ArrayList<BookBean>();
					JSONObject jsonObject = new JSONObject(jsonValue).getJSONObject("BOOKLIST");
					
					int sum = jsonObject.getInt("BOOKSUM");
					// Rounds up: with 25 books and a page size of 10 this gives 2 + 1 = 3 pages.
					pageCount = sum / pageSize + ((sum%pageSize > 0) ? 1 : 0);
					
					//当该分类下没有图书时，提示没有图书
					if((sum - pageIndex * pageSize) <= 0){
						Utils.showToast(mActivity, "该分类下没有图书");
						if(pageIndex == 0){
							mList.clear();
							staggeredAdapter.notifyDataSetChanged();
						}
						return;
					}

					String jsonString = jsonObject.getJSONObject("BOOKS").getString("BOOK");
					// When exactly one book remains for this page, BOOK is parsed as a single
					// object rather than an array; for example 21 books with a page size of 10 at
					// pageIndex 2 leaves 1.
					if((sum - pageIndex * pageSize) == 1){
						BookBean book = JSON.parseObject(jsonString, BookBean.class);
						list.add(book);
					}else{
						list = JSON.parseArray(jsonString, BookBean.class);
					}
					
					//首页数据替换原有列表，后续分页数据追加
					if(pageIndex == 0 && mList != null && mList.size() != 0){
						mList.clear();
					}
					
					refreshData(list);
				} catch (JSONException e) {
					LogUtils.i(e.getMessage());
					isLoading = false;
				}
			}
		});
		
		
	}
	
	/**
	 * 刷新列表数据 
	 * @Title: refreshData 
	 * @param list    新加载的图书数据 
	 * @return void    返回类型
	 */
	private void refreshData(List<BookBean> list){
		// The first call, from initCustomView, builds the list and attaches the adapter; later
		// calls append to the same list and hand it to the adapter again.
		if(staggeredAdapter == null){
			mList = new ArrayList<BookBean>();
			mList.addAll(list);
			
			staggeredAdapter = new BookStaggeredAdapter();
			staggeredAdapter.setDatas(mList);
			
			mGridView.setAdapter(staggeredAdapter);
		}else{
			mList.addAll(list);
			staggeredAdapter.setDatas(mList);
		}
		
		// Clearing the flag lets the scroll listener request another page.
		isLoading = false;
	}
	
	/**
	 * listview滚动监听事件
	 */
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			//当listview未在加载、最后一个item可见并且当前不是最后一页时
			if (!isLoading
					&& (firstVisibleItem + visibleItemCount == totalItemCount)
					&& pageIndex < pageCount - 1) {
				// The flag is set before the request so repeated scroll callbacks at the end do
				// not start the same page twice; with 3 pages, loading stops once pageIndex
				// reaches 2.
				isLoading = true;
				pageIndex += 1;

				loadData();
			}
		}
	};
}
