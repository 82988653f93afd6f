/*
 * Shows a downloaded picture book in a full-screen WebView. onCreate takes a folder from the
 * bookPath extra and searches it recursively for the .html page and the .xml menu. It parses the
 * menu into a BookInfo and a list of Snapshot pages, sets the orientation from the book type, and
 * then loads the page once, guarded by isOpenBook. A long press opens a top popup whose home
 * button and page list move the page by loading javascript: URLs that call
 * HYPE.documents[name].showSceneNamed with the escaped book name and page id. Both popups share
 * the activity's bookInfo, snapshotList and webView.
 */
package com.BrivaRo.InfluenceReader.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.BrivaRo.InfluenceReader.R;
import com.BrivaRo.InfluenceReader.adapter.Html5ReadLeftMenuAdapter;
import com.BrivaRo.InfluenceReader.bean.BookInfo;
import com.BrivaRo.InfluenceReader.bean.Snapshot;
import com.BrivaRo.InfluenceReader.util.LogUtils;
import com.BrivaRo.InfluenceReader.util.ScreenUtils;
import com.BrivaRo.InfluenceReader.util.XmlJsonUtils;
import com.alibaba.fastjson.JSON;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTML5阅读器
 *
 */
public class Html5ReadActivity extends BaseActivity {

	/**
	 * Parent layout of the WebView; onDestroy detaches the WebView from it before destroying it.
	 */
	private RelativeLayout wv_father;
	private WebView webView;
	/**
	 * Set by openHtml5Reader so the book page loads only once, even if onConfigurationChanged runs
	 * after onCreate.
	 */
	private boolean isOpenBook = false;
	/**
	 * Pages from the menu's Book.Snapshots.Snapshot array; index 0 is the home target, and
	 * positions in the left menu's list index straight into it.
	 */
	private List<Snapshot> snapshotList;
	/**
	 * Holds the last .html and .xml file that fileBookPathList found; menuFilePath is also reset
	 * to null when the menu fails to parse, which keeps the book from opening.
	 */
	private String bookFilePath;
	private String menuFilePath;
	private BookInfo bookInfo;

	public Activity mActivity = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view is set, so the no-title and
		// full-screen settings come first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);

		String pathName = getIntent().getStringExtra("bookPath");
		// Paths and menu are resolved before the layout exists. If initBookInfoAndMenu calls
		// finish(), onCreate still runs to the end, and the null checks below are what stop the
		// book from loading.
		fileBookPathList(pathName);
		initBookInfoAndMenu();
		
		setContentView(R.layout.activity_html_read);
		wv_father = (RelativeLayout) findViewById(R.id.wv_father);
		webView = (WebView) findViewById(R.id.htmlread_webView);
		initWebView();
		if (!isOpenBook && bookFilePath != null && menuFilePath != null) {
			openHtml5Reader();
			// A long press anywhere on the page is the only way shown to open the top menu;
			// returning true consumes the press.
			webView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View arg0) {
					openTopMenu(mActivity);
					return true;
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// WebView.destroy expects the view to be removed from the view hierarchy first.
		wv_father.removeView(webView);
		webView.destroy();
	}

	/**
	 * Converts the .xml menu to JSON and reads Book.BookInfo and Book.Snapshots.Snapshot. A menu
	 * lacking them is taken as a missing one: the book is not opened.
	 */
	private void initBookInfoAndMenu() {
		// 解析书籍目录
		if (menuFilePath == null) {
			Toast.makeText(this, "该书不存在，请重新下载", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			// 读取目录数据,转换为json格式数据
			String xmlStr = readFile(menuFilePath);
			String jsonStr = XmlJsonUtils.xml2JSON(xmlStr);
			LogUtils.i("文件内容：" + jsonStr);
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				JSONObject bookObj = jsonObject.getJSONObject("Book");
				// 获得书籍信息
				String bookStr = bookObj.getString("BookInfo");
				// fastjson maps the BookInfo text onto the bean; its book type then decides the
				// orientation in judgementBookType.
				bookInfo = JSON.parseObject(bookStr, BookInfo.class);
				// 获得目录中页数信息
				jsonObject = bookObj.getJSONObject("Snapshots");
				String menuStr = jsonObject.getString("Snapshot");
				snapshotList = JSON.parseArray(menuStr, Snapshot.class);
				judgementBookType();
			} catch (JSONException e) {
				e.printStackTrace();
				// Clearing the path makes the checks in onCreate and onConfigurationChanged skip
				// opening the book.
				menuFilePath = null;
				Toast.makeText(this, "该书不存在，请重新下载", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	private void judgementBookType() {
		// 判断 BookType 是属于 横屏还是竖屏
		String bookType = bookInfo.getBookType();
		if ("html5".equalsIgnoreCase(bookType)) {
			// Any other book type, or a null one, leaves the requested orientation unchanged;
			// calling equalsIgnoreCase on the constant avoids dereferencing a null type.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if ("html5_ver".equalsIgnoreCase(bookType)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Loads the book on a configuration change only if onCreate has not already loaded it and,
		// as there, both files were found.
		if (!isOpenBook && bookFilePath != null && menuFilePath != null) {
			openHtml5Reader();
		}
	}

	/**
	 * 打开html5文件
	 */
	private void openHtml5Reader() {
		// Marking the book open before loading keeps onConfigurationChanged from loading it again.
		isOpenBook = true;
		// Loads the local page as a file URL; the javascript: URLs sent later by the menus run
		// inside this page.
		webView.loadUrl("file:///" + bookFilePath);
	}

	/**
	 * webview的对象可顶级放大缩小
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initWebView() {
		WebSettings webSettings = webView.getSettings();
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setAllowContentAccess(true);
		// JavaScript must be on, because page navigation from the menus is done by loading
		// javascript: URLs that call the page's HYPE object.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true); // 显示缩放按钮
		webSettings.setDisplayZoomControls(false); // 隐藏缩放按钮
		webSettings.setSupportZoom(true); // 可以缩放
		// Wide viewport with overview mode lays the page out at its own width and zooms out to fit
		// the screen.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webView.setWebChromeClient(new WebChromeClient());
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		webView.setWebViewClient(new WebViewClient());
	}

	/**
	 * 遍历绘本html完整路径和xml完整路径
	 * 
	 * @param filePath
	 *            遍历路径
	 */
	@SuppressLint("DefaultLocale")
	private void fileBookPathList(String filePath) {

		File root = new File(filePath);
		// listFiles returns null when the path is not a readable directory; then nothing is found
		// and both paths stay null.
		File[] files = root.listFiles();
		if (files != null) {
			for (File file : files) {
				String fileName = file.getAbsolutePath();// 文件名称
				if (file.isFile()) {
					// If the tree holds several .html or .xml files, the last one visited wins,
					// and listFiles guarantees no order.
					if (fileName.endsWith(".html")) {// 以".html"结尾的文件
						bookFilePath = fileName;
					}else if (fileName.endsWith(".xml")) {// 以".xml"结尾的文件
						menuFilePath = fileName;
					}
				}else if (file.isDirectory()) {
					// 跳过 __MACOSX 目录
					if (fileName.toUpperCase().endsWith("_MACOSX")) {
						continue;
					}
					// The recursive call writes the same fields, so matches in nested folders
					// overwrite earlier ones as well.
					fileBookPathList(fileName);
				}
			}
		}
	}

	/**
	 * xml,json读取文本内容
	 * 
	 * @param fileName
	 *            文件名
	 * @return String
	 */
	public String readFile(String fileName) {
		File file = new File(fileName);
		// Stays null when fileName is not an existing regular file, so callers get null rather
		// than an empty string.
		String fileContent = null;
		StringBuilder contentSB = new StringBuilder("");
		if (file != null && file.isFile()) {
			BufferedReader reader = null;
			try {
				// 按utf-8编码读取
				InputStreamReader isr = new InputStreamReader(
						new FileInputStream(file), "utf-8");
				reader = new BufferedReader(isr);
				String line = "";
				while ((line = reader.readLine()) != null) {
					// A separator is added only after something has been written, so leading empty
					// lines vanish: lines "", "a", "", "b" give a\r\n\r\nb.
					if (!contentSB.toString().equals("")) {
						contentSB.append("\r\n");
					}
					contentSB.append(line);
				}
				fileContent = contentSB.toString();
			} catch (IOException e) {
				// Read errors surface as unchecked exceptions, which initBookInfoAndMenu does not
				// catch, since it only handles JSONException.
				throw new RuntimeException("IOException occurred. ", e);
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						throw new RuntimeException("IOException occurred. ", e);
					}
				}
			}
		}
		return fileContent;
	}

	private static String escapeJsString(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	/**
	 * 顶部菜单栏
	 * 
	 * @param activity
	 *            打开activity对象
	 */
	public void openTopMenu(Activity activity) {
		// A new popup is built on every long press.
		HtmlReadTopMenu topMenu = new HtmlReadTopMenu(activity);
		topMenu.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP,
				0, 0);
	}

	class HtmlReadTopMenu extends PopupWindow implements View.OnClickListener {

		private Activity activity;

		public HtmlReadTopMenu(Activity activity) {
			this.activity = activity;
			initView();
		}

		private void initView() {
			View view = LayoutInflater.from(activity).inflate(
					R.layout.layout_htmlread_topmenu, null);
			view.findViewById(R.id.htmlread_home).setOnClickListener(this);
			view.findViewById(R.id.htmlread_back).setOnClickListener(this);
			view.findViewById(R.id.htmlread_menu).setOnClickListener(this);
			setContentView(view);
			setAnimationStyle(R.style.AnimTop);
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			setFocusable(true);
			setBackgroundDrawable(new BitmapDrawable());
			setTouchable(true);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.htmlread_home:
				// The popup closes first. The page is then told to show the first snapshot's scene
				// with a left-to-right push, the reverse of the direction the page list uses.
				if (isShowing()) {
					dismiss();
				}
				// 返回首页
				String bookName = escapeJsString(bookInfo.getName());
				// Requires at least one snapshot; the BookInfo name is the key used to look up the
				// document in HYPE.documents.
				String pageId = escapeJsString(snapshotList.get(0).getPageId());
				String javascript = "javascript:HYPE.documents['" + bookName
						+ "'].showSceneNamed('" + pageId + "',HYPE.documents['"
						+ bookName+ "'].kSceneTransitionPushLeftToRight)";
				LogUtils.i("javascript = " + javascript);
				webView.loadUrl(javascript);
				break;
			case R.id.htmlread_back:
				finish();
				break;
			case R.id.htmlread_menu:
				// 书籍菜单
				openLeftMenu(activity, v);
				break;

			}
		}

		public void openLeftMenu(Activity activity,View locationView) {
			// The tapped button's height is used as the vertical offset, so the list starts just
			// below a top bar of that height.
			int h = locationView.getHeight();
			HtmlReadLeftMenu leftMenu = new HtmlReadLeftMenu(activity,locationView);
			leftMenu.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT,
					0, h);
		}
	}

	class HtmlReadLeftMenu extends PopupWindow {

		private Context mContext;
		private ListView mListView;
		/**
		 * The menu button passed in, used only for its height when sizing the list; the
		 * onItemClick parameter of the same name hides it.
		 */
		private View view;

		public HtmlReadLeftMenu(Context context,View view) {
			mContext = context;
			this.view = view;
			initView();
		}

		private void initView() {
			View v = LayoutInflater.from(mContext).inflate(R.layout.layout_htmlread_leftmenu, null);
			mListView = (ListView) v.findViewById(R.id.htmlread_left_lv);
			// The list is half the screen wide and as tall as the screen minus the status bar and
			// the button: on 1080x1920 with a 72 px status bar and a 144 px button, that is 540 by
			// 1704.
			int pw = ScreenUtils.getScreenWidth(mContext) / 2;
			int ph = ScreenUtils.getScreenHeight(mContext) - (ScreenUtils.getStatusHeight(mContext) + view.getHeight());

			setContentView(v);
			setAnimationStyle(R.style.AnimTop);
			setWidth(pw);
			setHeight(ph);
			setFocusable(true);
			setBackgroundDrawable(new BitmapDrawable());
			setTouchable(true);

			Html5ReadLeftMenuAdapter adapter = new Html5ReadLeftMenuAdapter();
			// Entries are listed in snapshotList order, so a clicked position indexes straight
			// into that list; the adapter also receives the folder that holds the menu file.
			adapter.setDatas(snapshotList, new File(menuFilePath).getParent());
			mListView.setAdapter(adapter);
			mListView.setVerticalScrollBarEnabled(false);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Dismisses first, then jumps to the tapped page with a right-to-left push,
					// using the same HYPE call as the home button.
					if (isShowing()) {
						dismiss();
					}

					String bookName = escapeJsString(bookInfo.getName());
					String pageId = escapeJsString(snapshotList.get(position).getPageId());
					String javascript = "javascript:HYPE.documents['" + bookName
							+ "'].showSceneNamed('" + pageId
							+ "',HYPE.documents['" + bookName
							+ "'].kSceneTransitionPushRightToLeft)";
					LogUtils.i("javascript = " + javascript);
					webView.loadUrl(javascript);
				}
			});
		}
	}

}
