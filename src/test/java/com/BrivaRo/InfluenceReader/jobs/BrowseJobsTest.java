package com.BrivaRo.InfluenceReader.jobs;

import static com.BrivaRo.InfluenceReader.AppTestSupport.await;
import static com.BrivaRo.InfluenceReader.AppTestSupport.awaitReplies;
import static com.BrivaRo.InfluenceReader.AppTestSupport.onlyFragmentShown;
import static com.BrivaRo.InfluenceReader.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.BrivaRo.InfluenceReader.AppTestSupport;
import com.BrivaRo.InfluenceReader.R;
import com.BrivaRo.InfluenceReader.activity.MainActivity;
import com.BrivaRo.InfluenceReader.adapter.BannerAdapter;
import com.BrivaRo.InfluenceReader.bean.AdvertisementBean;
import com.BrivaRo.InfluenceReader.bean.BookBean;
import com.BrivaRo.InfluenceReader.bean.LatestBookInfoBean;
import com.BrivaRo.InfluenceReader.fragments.ActivityDetailFragment;
import com.BrivaRo.InfluenceReader.fragments.BookHomeFragment;
import com.BrivaRo.InfluenceReader.fragments.ClassificationFragment;
import com.BrivaRo.InfluenceReader.fragments.DetailContentFragment;
import com.BrivaRo.InfluenceReader.fragments.LatestBookInfoFragment;
import com.BrivaRo.InfluenceReader.fragments.NewBookRecommendFragment;
import com.BrivaRo.InfluenceReader.fragments.SalesActivityFragment;
import com.BrivaRo.InfluenceReader.fragments.SearchFragment;
import com.BrivaRo.InfluenceReader.fragments.SuitDetailFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 8, browsing the store (jobs J07–J15), run from MainActivity against the book server stand-in: the home page,
 * its banner and shop links, search, categories, new books, news and sales activities; every book tap opens the
 * detail page and its Back returns where the user came from.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.newApp();
	}

	/** J07: every list of the home page; a strip paged at its right end; pull-down; a book opens its detail, Back comes home. */
	@Test
	public void homePage() {
		start();
		await(() -> count(R.id.lv_more_read) == 4 && count(R.id.gv_classification) == 4 && count(R.id.lv_hot_comment) == 3
				&& count(R.id.gv_e_business) == 2 && count(R.id.gv_hot_sale) == 4 && count(R.id.gv_collection) == 4);
		await(() -> ids(view(R.id.gv_free_book)).toString().equals("[101, 105, 111]") && count(R.id.gv_new_book_recommend) == 10);

		// the hot strip has one page: its end shows the toast; the new strip's page 2 (one book, sent as an object) replaces it
		scrollToEnd(R.id.hlv_hot_sale);
		await(() -> ShadowToast.showedToast("没有更多热销图书"));
		scrollToEnd(R.id.hlv_new_book_recommend);
		await(() -> ids(view(R.id.gv_new_book_recommend)).toString().equals("[111]"));
		assertEquals(4, count(R.id.gv_hot_sale));

		Adapter moreRead = ((AdapterView<?>) view(R.id.lv_more_read)).getAdapter();
		pull(view(R.id.order_pull), 600); // the page scrolls back to its top, then the pull starts
		await(() -> ((AdapterView<?>) view(R.id.lv_more_read)).getAdapter() != moreRead && count(R.id.lv_more_read) == 4);
		awaitReplies();   // the pull asked for every list again

		click(view(R.id.gv_hot_sale), 1);
		DetailContentFragment detail = detailOf("103", "雨季随笔");
		back(detail);
		onlyFragmentShown(activity, BookHomeFragment.class);

		// once the page is gone its banner stops turning
		ViewPager pager = view(R.id.ad_banner);
		controller.pause().stop().destroy();
		int page = pager.getCurrentItem();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertEquals(page, pager.getCurrentItem());
	}

	/** J08: a link ad logs in first, then opens with the user id; a book ad opens the book. J09: a shop opens its link. */
	@Test
	public void bannerAndShopLinks() throws Exception {
		start();
		ViewPager pager = view(R.id.ad_banner);
		await(() -> pager.getAdapter() != null && count(R.id.gv_e_business) == 2);
		currentPage(pager).performClick();
		assertEquals("jump", started().get(0).getStringExtra("bannerAdkey"));

		String userId = new JSONObject(AppTestSupport.logIn("browse-banner", "pw1")).getString("USERID");
		currentPage(pager).performClick();
		Intent link = started().get(0);
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(System.getProperty("influence.server") + "/files/page/ad1.html?id=" + userId, link.getDataString());

		click(view(R.id.gv_e_business), 1);
		assertEquals(System.getProperty("influence.server") + "/files/page/shop2.html", started().get(0).getDataString());

		pager.setCurrentItem(pager.getCurrentItem() + 2, false);
		idle();
		currentPage(pager).performClick();
		back(detailOf("108", "身边的物理"));
		onlyFragmentShown(activity, BookHomeFragment.class);

		// no ads: no banner page, and no crash
		pager.setAdapter(new BannerAdapter(activity, new ArrayList<AdvertisementBean>()));
		idle();
		assertEquals(0, pager.getChildCount());
	}

	/** J10 and slip 9: search from home, an empty key, a second search inside; Back from a result; a new search from home. */
	@Test
	public void search() {
		start();
		BookHomeFragment home = onlyFragmentShown(activity, BookHomeFragment.class);
		search(home, "  ");
		assertTrue(ShadowToast.showedToast("请输入关键字"));
		search(home, "米朵");
		SearchFragment results = onlyFragmentShown(activity, SearchFragment.class);
		AdapterView<?> grid = results.getView().findViewById(R.id.book_grid_view);
		await(() -> ids(grid).toString().equals("[105, 106, 109]"));

		search(results, "物理"); // one match: BOOK arrives as an object
		await(() -> ids(grid).toString().equals("[108]"));
		search(results, "米朵");
		await(() -> ids(grid).size() == 3);
		click(grid, 2);
		back(detailOf("109", "会说话的树叶"));
		assertSame(results, onlyFragmentShown(activity, SearchFragment.class));
		assertEquals(3, ids(grid).size());

		back(results);
		search(onlyFragmentShown(activity, BookHomeFragment.class), "苏青禾");
		SearchFragment second = onlyFragmentShown(activity, SearchFragment.class);
		assertEquals("苏青禾", ((EditText) second.getView().findViewById(R.id.search_edt)).getText().toString());
		AdapterView<?> grid2 = second.getView().findViewById(R.id.book_grid_view);
		await(() -> ids(grid2).toString().equals("[103, 104]"));
		search(second, "无此书名"); // no match: the toast, and none of the previous books
		await(() -> ShadowToast.showedToast("没有搜索到更多相关图书"));
		assertEquals("[]", ids(grid2).toString());
	}

	/**
	 * J11, slips 13 and 5: a category from the home strip; an empty one shows its toast and none of the previous books;
	 * the spinner switches back; detail → suit → detail → Back returns to the same category.
	 */
	@Test
	public void categories() {
		start();
		await(() -> count(R.id.gv_classification) == 4);
		click(view(R.id.gv_classification), 1);
		ClassificationFragment category = onlyFragmentShown(activity, ClassificationFragment.class);
		AdapterView<?> grid = category.getView().findViewById(R.id.book_grid_view);
		await(() -> ids(grid).toString().equals("[105, 106, 109]"));

		AdapterView<?> strip = category.getView().findViewById(R.id.classification_hlv);
		click(strip, 3);
		await(() -> ShadowToast.showedToast("该分类下没有图书"));
		assertEquals("[]", ids(grid).toString());

		Spinner spinner = category.getView().findViewById(R.id.classification_spinner);
		assertEquals("其它分类", spinner.getAdapter().getItem(0).toString());
		assertEquals("少儿", spinner.getAdapter().getItem(2).toString());
		spinner.setSelection(2);
		await(() -> ids(grid).toString().equals("[105, 106, 109]"));

		click(grid, 3); // cells 0-1 are the header
		DetailContentFragment detail = detailOf("106", "森林音乐会");
		View suitButton = detail.getView().findViewById(R.id.tv_hot_comment_all_buy);
		await(() -> suitButton.getVisibility() == View.VISIBLE);
		suitButton.performClick();
		back(onlyFragmentShown(activity, SuitDetailFragment.class));
		back(detailOf("106", "森林音乐会"));
		ClassificationFragment again = onlyFragmentShown(activity, ClassificationFragment.class);
		AdapterView<?> grid2 = again.getView().findViewById(R.id.book_grid_view);
		await(() -> ids(grid2).toString().equals("[105, 106, 109]"));
	}

	/** J12 and the paging rule: 11 new books load 10, then the last one (an object) at the end; no page past the last. */
	@Test
	public void newBooksPaged() {
		start();
		view(R.id.tv_new_book_recommend).performClick();
		NewBookRecommendFragment newBooks = onlyFragmentShown(activity, NewBookRecommendFragment.class);
		AdapterView<?> grid = newBooks.getView().findViewById(R.id.book_grid_view);
		await(() -> ids(grid).size() == 10);
		grid.setSelection(grid.getAdapter().getCount() - 1);
		await(() -> ids(grid).size() == 11);
		assertEquals("111", ids(grid).get(10));
		grid.setSelection(grid.getAdapter().getCount() - 1);
		awaitReplies();
		assertEquals(11, ids(grid).size());
		assertFalse(ShadowToast.showedToast("暂时没有推荐图书"));

		click(grid, 4);
		back(detailOf("105", "小熊找月亮"));
		assertSame(newBooks, onlyFragmentShown(activity, NewBookRecommendFragment.class));
	}

	/** J13: the news list; pull-down replaces it, pull-up past the last page adds nothing; an item opens its book. */
	@Test
	public void latestNews() {
		start();
		view(R.id.tv_menu_latest_newsletter).performClick();
		LatestBookInfoFragment news = onlyFragmentShown(activity, LatestBookInfoFragment.class);
		ListView list = news.getView().findViewById(R.id.lv_latest_newsletter);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("《山间来信》免费上线", ((LatestBookInfoBean) list.getItemAtPosition(0)).getTITLE());

		pull(news.getView().findViewById(R.id.order_pull), 300);
		awaitReplies();   // else the refresh's reply, landing after the pull-up, is added as a next page
		assertEquals(2, list.getAdapter().getCount());
		list.setSelection(1);
		idle();
		pull(news.getView().findViewById(R.id.order_pull), -300);
		awaitReplies();
		assertEquals(2, list.getAdapter().getCount());

		click(list, 1);
		back(detailOf("106", "森林音乐会"));
		assertSame(news, onlyFragmentShown(activity, LatestBookInfoFragment.class));
	}

	/** J14 and J15 logged out: the activity list (one, sent as an object), its page, a book and Back, the login toast. */
	@Test
	public void salesActivities() {
		start();
		view(R.id.tv_menu_sales_activity).performClick();
		ActivityDetailFragment page = openActivity();
		assertEquals("2016-06-01——2030-12-31", text(page.getView(), R.id.activity_detail_date));
		AdapterView<?> grid = page.getView().findViewById(R.id.book_grid_view);
		await(() -> ids(grid).toString().equals("[102, 108, 110]"));
		page.getView().findViewById(R.id.get_free_activity_price).performClick();
		assertTrue(ShadowToast.showedToast("您还没有登录，请先登录"));

		click(grid, 1);
		back(detailOf("108", "身边的物理"));
		ActivityDetailFragment again = onlyFragmentShown(activity, ActivityDetailFragment.class);
		assertEquals("六月读书节", text(again.getView(), R.id.activity_detail_name));
		back(again);
		onlyFragmentShown(activity, SalesActivityFragment.class);
	}

	/** J15 logged in: the price footer, then the bought state the server reports (getActivityIsBuy). */
	@Test
	public void activityPriceAndBoughtState() throws Exception {
		AppTestSupport.logIn("browse-activity", "pw2");
		start();
		view(R.id.tv_menu_sales_activity).performClick();
		ActivityDetailFragment page = openActivity();
		await(() -> "现价：19.9".equals(text(page.getView(), R.id.get_free_activity_price)));
		assertEquals("原价：35.5", text(page.getView(), R.id.get_free_activity_old_price));

		AppTestSupport.buyWithAlipay(activity, page.getArguments().getSerializable("Activity"));
		back(page);
		ActivityDetailFragment bought = openActivity();
		await(() -> "已经购买过该活动".equals(text(bought.getView(), R.id.get_free_activity_price)));
		assertFalse(bought.getView().findViewById(R.id.get_free_activity_price).isEnabled());
	}

	// ---------------------------------------------------------------- helpers

	private void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	private ActivityDetailFragment openActivity() {
		ListView list = onlyFragmentShown(activity, SalesActivityFragment.class).getView().findViewById(R.id.sales_activity_lv);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		click(list, 0);
		ActivityDetailFragment page = onlyFragmentShown(activity, ActivityDetailFragment.class);
		assertEquals("六月读书节", text(page.getView(), R.id.activity_detail_name));
		return page;
	}

	private DetailContentFragment detailOf(String bookId, String name) {
		DetailContentFragment detail = onlyFragmentShown(activity, DetailContentFragment.class);
		assertEquals(bookId, detail.getArguments().getString("bookId"));
		await(() -> name.equals(text(detail.getView(), R.id.tv_detail_content_bookname)));
		return detail;
	}

	private void search(Fragment screen, String key) {
		((EditText) screen.getView().findViewById(R.id.search_edt)).setText(key);
		screen.getView().findViewById(R.id.search_btn).performClick();
		idle();
	}

	private void back(Fragment screen) {
		screen.getView().findViewById(R.id.titlebar_back).performClick();
		idle();
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T view(int id) {
		return (T) activity.findViewById(id);
	}

	private int count(int listId) {
		AdapterView<?> list = view(listId);
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/** Book ids shown by a list (through getItemAtPosition, so headers and footers count as none). */
	private static List<String> ids(AdapterView<?> list) {
		List<String> ids = new ArrayList<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof BookBean) ids.add(((BookBean) item).getBOOKID());
		}
		return ids;
	}

	private static void idle() {
		AppTestSupport.idleUntil(() -> true, 0);
	}

	private static void click(AdapterView<?> list, int position) {
		list.performItemClick(null, position, position);
		idle();
	}

	private void scrollToEnd(int scrollViewId) {
		View strip = view(scrollViewId);
		strip.scrollTo(((android.view.ViewGroup) strip).getChildAt(0).getMeasuredWidth(), 0);
		idle();
	}

	/** A finger drag of {@code dy} pixels (down when positive) in ten moves over a pull-to-refresh view. */
	private static void pull(View v, int dy) {
		float x = v.getWidth() / 2f, y = dy > 0 ? 10 : v.getHeight() - 10;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 11; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t, action, x, y + dy * Math.min(i, 10) / 10, 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
		idle();
	}

	private static View currentPage(ViewPager pager) {
		idle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
		}
		throw new AssertionError("no current banner page");
	}

	/** The intents started since the last call, first the earliest. */
	private List<Intent> started() {
		idle();
		List<Intent> all = new ArrayList<>();
		for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) all.add(0, i);
		return all;
	}
}
