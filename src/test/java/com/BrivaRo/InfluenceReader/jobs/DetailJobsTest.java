/*
 * Drives MainActivity's book detail page and suit page end to end under Robolectric, against the
 * book server. Each test may log in, builds a fresh MainActivity, and opens a book through the
 * home page's new-book strip: open calls tapBook, which polls has until the book is listed. Tests
 * then tap views and wait on replies, toasts, popups and started intents. networkDownFor routes
 * chosen requests to a closed local port through the default ProxySelector, and the Runnable it
 * returns must run in a finally block so the earlier selector comes back. iconIs tells the collect
 * icon's states apart by the resource id each drawable was created from.
 */
package com.BrivaRo.InfluenceReader.jobs;

import static com.BrivaRo.InfluenceReader.AppTestSupport.await;
import static com.BrivaRo.InfluenceReader.AppTestSupport.awaitReplies;
import static com.BrivaRo.InfluenceReader.AppTestSupport.awaitToast;
import static com.BrivaRo.InfluenceReader.AppTestSupport.call;
import static com.BrivaRo.InfluenceReader.AppTestSupport.idleUntil;
import static com.BrivaRo.InfluenceReader.AppTestSupport.shown;
import static com.BrivaRo.InfluenceReader.AppTestSupport.text;
import static com.BrivaRo.InfluenceReader.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.BrivaRo.InfluenceReader.AppTestSupport;
import com.BrivaRo.InfluenceReader.R;
import com.BrivaRo.InfluenceReader.ReadHttpClient;
import com.BrivaRo.InfluenceReader.activity.BigImageActivity;
import com.BrivaRo.InfluenceReader.activity.Html5FreeReaderActivity;
import com.BrivaRo.InfluenceReader.activity.MainActivity;
import com.BrivaRo.InfluenceReader.bean.BookBean;
import com.BrivaRo.InfluenceReader.bean.HotCommentBean;
import com.BrivaRo.InfluenceReader.fragments.ClassificationFragment;
import com.BrivaRo.InfluenceReader.fragments.DetailContentFragment;
import com.BrivaRo.InfluenceReader.fragments.SuitDetailFragment;
import com.alibaba.fastjson.JSON;
import com.yamin.reader.activity.CoreReadActivity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 9: a book's detail page (J16–J21) and a suit (J23 browsing), run from MainActivity against the book server. */
@RunWith(RobolectricTestRunner.class)
public class DetailJobsTest {

	/**
	 * Toast text that the comment, collect and like actions are expected to show when no user is
	 * logged in.
	 */
	private static final String LOGGED_OUT = "您还没有登录，请先登录";

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each test begins from whatever newApp sets up rather than
		// from the state an earlier test left.
		AppTestSupport.newApp();
	}

	/** J16: name, price or "已购买", description popup, cover → BigImageActivity, the comment list paged. */
	@Test
	public void detailPageShowsBookStateDescriptionCoverAndPagedComments() throws Exception {
		// Eleven readers each review book 102. The first page holds ten of them, so the list can
		// grow past 1 + 10 only when a second page loads.
		for (int i = 0; i < 11; i++) {
			// logIn returns a JSON string, and each review is posted under the USERID read from
			// it.
			String uid = new JSONObject(AppTestSupport.logIn("j9reader" + i, "pw")).getString("USERID");
			call(l -> ReadHttpClient.getInstance().addReview("102", uid, "河流的另一边", "评论" + uid, 4, l));
		}
		// The buyer logs in last, so the MainActivity built next runs as this user, and the
		// purchase of 102 makes its page show the bought state.
		AppTestSupport.logIn("j9buyer", "pw");
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppTestSupport.buyWithAlipay(a, JSON.parseObject("{BOOKID:'102',VERID:'1102',PRICE:12.5,suitId:'0'}", BookBean.class));

		View page = open(a, "102");
		assertEquals("河流的另一边", text(page, R.id.tv_detail_content_bookname));
		await(() -> "已购买".equals(text(page, R.id.tv_hot_comment_buy)));
		ListView comments = (ListView) page.findViewById(R.id.lv_classify_detail_comment);
		// The adapter counts one header row plus the first page of ten comments.
		await(() -> comments.getAdapter().getCount() == 1 + 10);
		// Selecting the last loaded position scrolls the list to its end, which should make the
		// page request the next page. idleUntil returns false after 10 seconds, so the assertion
		// fails rather than hangs.
		comments.setSelection(10);
		assertTrue("the next page loads at the list's end", idleUntil(() -> comments.getAdapter().getCount() > 1 + 10, 10000));

		page.findViewById(R.id.img_comment_pop).performClick();
		// Robolectric records the most recently shown popup on the application's shadow. The
		// description popup is read from there, not from the page.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		assertEquals("两兄弟隔着一条河长大，三十年后重新相见。", text(pop.getContentView(), R.id.tv_pop_content));
		pop.dismiss();

		page.findViewById(R.id.iv_detail_content_bookheader).performClick();
		// getNextStartedActivity removes and returns the intent the cover tap started, so a later
		// call here would not see it again.
		Intent big = shadowOf(a).getNextStartedActivity();
		assertEquals(BigImageActivity.class.getName(), big.getComponent().getClassName());
		assertTrue(big.getStringExtra("bitmap").endsWith("/cover/102.png"));
		// Building BigImageActivity from that intent checks that the screen can start with the
		// bitmap extra as given.
		Robolectric.buildActivity(BigImageActivity.class, big).setup();

		// Going back leaves the detail page, so the new-book strip can be tapped again for the
		// second book.
		page.findViewById(R.id.titlebar_back).performClick();
		View other = open(a, "103");   // not bought: the price shows
		// The buy button's text depends on a reply, so the test waits for every pending reply
		// before reading the price label.
		awaitReplies();
		assertEquals("¥ 8.0 购买", text(other, R.id.tv_hot_comment_buy));
	}

	/** J19: a comment posts once, shows once and clears the box; a second one is refused. */
	@Test
	public void postingACommentShowsItOnce() throws Exception {
		AppTestSupport.logIn("j9commenter", "pw");
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		View page = open(a, "108");
		ListView comments = (ListView) page.findViewById(R.id.lv_classify_detail_comment);
		// The list must hold more than the header row before had is taken, or the first comment
		// page could arrive later and break the had + 1 check.
		await(() -> comments.getAdapter().getCount() > 1);
		int had = comments.getAdapter().getCount();
		TextView box = (TextView) page.findViewById(R.id.et_hot_comment_all_buy);
		box.setText("讲得清楚");
		page.findViewById(R.id.tv_comment).performClick();
		await(() -> comments.getAdapter().getCount() == had + 1);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// After the count first reaches had + 1, the test waits for every remaining reply and
		// counts again. A second refresh that appended the new comment twice would fail here.
		awaitReplies();
		assertEquals("each comment once", had + 1, comments.getAdapter().getCount());
		int mine = 0;
		// Starts at 1 to skip the header position, which is counted in the adapter but holds no
		// comment.
		for (int i = 1; i < comments.getAdapter().getCount(); i++) {
			if ("讲得清楚".equals(((HotCommentBean) comments.getAdapter().getItem(i)).getSUMMARY())) mine++;
		}
		assertEquals(1, mine);
		assertEquals("", box.getText().toString());

		// The same user writes a second comment, and the server is expected to refuse it with a
		// toast.
		box.setText("再写一条");
		page.findViewById(R.id.tv_comment).performClick();
		awaitToast("已经参与过评论");
	}

	/** J20: like a comment in the home page's hot reviews and in a detail page's list; a second like is refused. */
	@Test
	public void likingACommentOnHomeAndDetail() throws Exception {
		AppTestSupport.logIn("j9liker", "pw");
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView hot = (ListView) a.findViewById(R.id.lv_hot_comment);
		// Hot-review rows exist only once the home page's reply has been laid out, so the first
		// row is read after the child count rises.
		await(() -> hot.getChildCount() > 0);
		View row = hot.getChildAt(0);
		TextView count = (TextView) row.findViewById(R.id.tv_book_city_comment_praise_num);
		// The praise count must show a plain integer. The expected value after the tap is that
		// number plus one, for example 7 becomes "8".
		int before = Integer.parseInt(count.getText().toString());
		row.findViewById(R.id.img_book_city_comment_praise).performClick();
		await(() -> String.valueOf(before + 1).equals(count.getText().toString()));
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());

		View page = open(a, "103");
		ListView comments = (ListView) page.findViewById(R.id.lv_classify_detail_comment);
		await(() -> comments.getAdapter().getCount() > 1);
		// Row 1 is the first comment, because position 0 is the header.
		View item = row(comments, 1);
		TextView likes = (TextView) item.findViewById(R.id.tv_details_praise_num);
		int had = Integer.parseInt(likes.getText().toString());
		item.findViewById(R.id.img_details_praise_container).performClick();
		await(() -> String.valueOf(had + 1).equals(likes.getText().toString()));
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
		comments.invalidateViews();   // the rows are bound again: the comment keeps its new count
		assertEquals(String.valueOf(had + 1), text(row(comments, 1), R.id.tv_details_praise_num));
		// The row is fetched again because invalidateViews may bind a different child view to
		// position 1.
		row(comments, 1).findViewById(R.id.img_details_praise_container).performClick();
		awaitToast("已经为该评论点赞");
	}

	/** J17: collect (icon pressed); the next visit shows it collected (the server's state); un-collect. */
	@Test
	public void collectingAndUncollectingABook() throws Exception {
		AppTestSupport.logIn("j9collector", "pw");
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		View page = open(a, "108");
		ImageView icon = (ImageView) page.findViewById(R.id.titlebar_action_left);
		awaitReplies();   // the icon starts "normal": the page's isCollectBooks reply must be in before the tap
		assertTrue(iconIs(icon, R.drawable.ic_collection_normal));
		icon.performClick();
		awaitToast("收藏成功");
		assertTrue(iconIs(icon, R.drawable.ic_collection_pressed));

		// Going back and reopening 108 makes the page ask the server again, so the pressed icon
		// seen next comes from stored state, not from the earlier tap.
		page.findViewById(R.id.titlebar_back).performClick();
		View again = open(a, "108");
		ImageView icon2 = (ImageView) again.findViewById(R.id.titlebar_action_left);
		await(() -> iconIs(icon2, R.drawable.ic_collection_pressed));
		// Replies still pending could reset the icon after the tap, so they are drained before
		// un-collecting.
		awaitReplies();
		icon2.performClick();
		awaitToast("取消电子书收藏成功");
		assertTrue(iconIs(icon2, R.drawable.ic_collection_normal));
	}

	/** J18: share opens the share board; a platform tap shares through the social stand-in. */
	@Test
	public void sharingABook() {
		// No login here: sharing is expected to work for a logged-out user.
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		View page = open(a, "105");
		page.findViewById(R.id.titlebar_action_right).performClick();
		// The latest popup only counts once its content has the wechat button, which tells the
		// share board apart from any other popup.
		await(() -> {
			PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return p != null && p.isShowing() && p.getContentView().findViewById(R.id.wechat) != null;
		});
		PopupWindow board = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		board.getContentView().findViewById(R.id.wechat).performClick();
		// The board is already closed when the tap returns, before the share result toast shows.
		assertFalse(board.isShowing());
		awaitToast("分享成功");
	}

	/** J21 epub: the trial is downloaded to the free folder and opened in the reader; a second tap opens the kept file. */
	@Test
	public void epubTrialDownloadsAndOpensInTheReader() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		View page = open(a, "109");
		// Only URLs containing "/part/" fail, so the page's other requests still reach the server
		// while the trial download is refused.
		Runnable up = networkDownFor("/part/");   // the download fails: the dialog goes, the user is told
		try {
			page.findViewById(R.id.tv_hot_comment_free_read).performClick();
			awaitToast("下载失败,请重新下载");
		} finally {
			// Restores the previous ProxySelector even if the toast never shows, so later
			// downloads and tests can connect.
			up.run();
		}
		// The latest dialog is the download's progress dialog, which must be dismissed after the
		// failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(a).getNextStartedActivity());

		page.findViewById(R.id.tv_hot_comment_free_read).performClick();
		final Intent[] read = new Intent[1];
		// getNextStartedActivity consumes the intent, so the one-element array keeps it from
		// inside the lambda at the moment it appears.
		await(() -> (read[0] = shadowOf(a).getNextStartedActivity()) != null);
		// The trial path is bookFreePath plus "part_" + book id + ".epub", here part_109.epub, and
		// the reader intent must carry that exact path.
		File trial = new File(ReadHttpClient.getInstance().bookFreePath, "part_109.epub");
		assertEquals(CoreReadActivity.class.getName(), read[0].getComponent().getClassName());
		assertEquals(trial.getPath(), read[0].getStringExtra("bookPath"));
		CoreReadActivity reader = Robolectric.buildActivity(CoreReadActivity.class, read[0]).setup().get();
		assertTrue(texts(reader.getWindow().getDecorView()).contains("会说话的树叶（试读）"));

		// Stamps the kept file with modification time 1000 ms. A second download would rewrite the
		// file and change that time, so the check at the end proves the file was reused.
		trial.setLastModified(1000);
		page.findViewById(R.id.tv_hot_comment_free_read).performClick();
		// Read without waiting: with the file already on disk the reader is expected to start
		// inside the click itself.
		Intent again = shadowOf(a).getNextStartedActivity();
		assertNotNull("opened at once, without a download", again);
		assertEquals(trial.getPath(), again.getStringExtra("bookPath"));
		assertEquals(1000, trial.lastModified());
	}

	/** J21 html5: Html5FreeReaderActivity shows the trial pages. */
	@Test
	public void html5TrialShowsItsPages() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		View page = open(a, "110");
		page.findViewById(R.id.tv_hot_comment_free_read).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(Html5FreeReaderActivity.class.getName(), intent.getComponent().getClassName());
		Html5FreeReaderActivity reader = Robolectric.buildActivity(Html5FreeReaderActivity.class, intent).setup().get();
		ViewPager pages = (ViewPager) reader.findViewById(R.id.detail_viewPager);
		// Book 110's trial has two pages, so the pager's adapter must report 2.
		assertEquals(2, pages.getAdapter().getCount());

		// a book without a platform file has no trial to open
		Field book = DetailContentFragment.class.getDeclaredField("bookBean");
		// bookBean is a private field, so it is made accessible. The fragment is found by type
		// among the support manager's fragments, then its PLATFORMFILELIST is set to an empty JSON
		// object, leaving no platform file.
		book.setAccessible(true);
		((BookBean) book.get(a.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof DetailContentFragment).findFirst().get())).setPLATFORMFILELIST("{}");
		page.findViewById(R.id.tv_hot_comment_free_read).performClick();
		// With no platform file the tap starts no activity.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** Logged out: comment, collect and like ask for a login; books without a trial say so (epub and html5). */
	@Test
	public void loggedOutActionsAndBooksWithoutATrial() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		View page = open(a, "101");
		((TextView) page.findViewById(R.id.et_hot_comment_all_buy)).setText("好书");
		page.findViewById(R.id.tv_comment).performClick();
		assertEquals(LOGGED_OUT, ShadowToast.getTextOfLatestToast());
		// Clearing the toast record makes each assertion read the toast caused by the next tap
		// only, not the one left by the previous tap.
		ShadowToast.reset();
		page.findViewById(R.id.titlebar_action_left).performClick();
		assertEquals(LOGGED_OUT, ShadowToast.getTextOfLatestToast());
		ListView comments = (ListView) page.findViewById(R.id.lv_classify_detail_comment);
		// The like button lives on a comment row, so at least one comment past the header must be
		// loaded.
		await(() -> comments.getAdapter().getCount() > 1);
		ShadowToast.reset();
		row(comments, 1).findViewById(R.id.img_details_praise_container).performClick();
		assertEquals(LOGGED_OUT, ShadowToast.getTextOfLatestToast());

		for (String noTrial : new String[] { "104", "107" }) {
			// Leaves the detail page currently shown so the strip on the home page can be tapped
			// for the next book.
			shown(a, DetailContentFragment.class).findViewById(R.id.titlebar_back).performClick();
			ShadowToast.reset();
			View p = open(a, noTrial);
			p.findViewById(R.id.tv_hot_comment_free_read).performClick();
			assertEquals("该图书不支持免费试读", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(a).getNextStartedActivity());
		}
	}

	/** The book's details failed to load: the cover, the description icon and a share reply do nothing. */
	@Test
	public void aPageWhoseBookFailedToLoad() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Every request whose URL contains /BookInfo fails, so the page opens without its book
		// data.
		Runnable up = networkDownFor("/BookInfo");
		try {
			// tapBook is used instead of open because open waits for a non-empty book name, which
			// never comes when the load fails.
			tapBook((AdapterView<?>) a.findViewById(R.id.gv_new_book_recommend), "105");
			View page = shown(a, DetailContentFragment.class);
			awaitReplies();
			// The name stays empty, which shows the page has no book to act on.
			assertEquals("", text(page, R.id.tv_detail_content_bookname));
			page.findViewById(R.id.iv_detail_content_bookheader).performClick();
			assertNull(shadowOf(a).getNextStartedActivity());
			page.findViewById(R.id.img_comment_pop).performClick();
			// No popup has been shown at all, so the latest popup is still null.
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
			page.findViewById(R.id.titlebar_action_right).performClick();
			// The share tap may start a request, so its reply is drained before checking that no
			// share board appeared.
			awaitReplies();
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		} finally {
			up.run();
		}
	}

	/** J23: from a category's book to its suit: its books, its price or "bought"; Back returns to the book, then to that category. */
	@Test
	public void suitListsItsBooksAndBackReturnsThroughTheBook() throws Exception {
		AppTestSupport.logIn("j9suit", "pw");
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		AdapterView<?> cats = (AdapterView<?>) a.findViewById(R.id.gv_classification);
		// Position 1 must exist, so the test waits until the grid holds more than one category.
		await(() -> cats.getAdapter() != null && cats.getAdapter().getCount() > 1);
		cats.performItemClick(null, 1, 1);   // 少儿
		View category = shown(a, ClassificationFragment.class);
		// Book 106 is expected in this category, and its page offers a suit.
		tapBook((AdapterView<?>) category.findViewById(R.id.book_grid_view), "106");
		View book = shown(a, DetailContentFragment.class);
		// The suit button is tapped only once it is shown, which depends on the book's details
		// having loaded.
		await(() -> book.findViewById(R.id.tv_hot_comment_all_buy).isShown());
		book.findViewById(R.id.tv_hot_comment_all_buy).performClick();

		View suit = shown(a, SuitDetailFragment.class);
		AdapterView<?> grid = (AdapterView<?>) suit.findViewById(R.id.suit_book_grid_view);
		// The suit is expected to list three books and to show its price of 15.0 while not yet
		// bought.
		await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
		await(() -> "¥ 15.0 购买整套书".equals(text(suit, R.id.suit_detail_buy)));
		suit.findViewById(R.id.titlebar_back).performClick();
		View back = shown(a, DetailContentFragment.class);
		await(() -> "森林音乐会".equals(text(back, R.id.tv_detail_content_bookname)));

		// bought elsewhere: the suit says so
		AppTestSupport.buyWithAlipay(a, JSON.parseObject("{suitId:'301',suitPrice:15.0}", BookBean.class));
		// After the suit is bought, the page's suit button is awaited again before tapping,
		// because the purchase may refresh the page.
		await(() -> back.findViewById(R.id.tv_hot_comment_all_buy).isShown());
		back.findViewById(R.id.tv_hot_comment_all_buy).performClick();
		View bought = shown(a, SuitDetailFragment.class);
		await(() -> "已经购买过该套装书".equals(text(bought, R.id.suit_detail_buy)));
		// Once the suit is bought its buy label must not be clickable, so it cannot be bought
		// again.
		assertFalse(bought.findViewById(R.id.suit_detail_buy).isClickable());
		bought.findViewById(R.id.titlebar_back).performClick();
		View book2 = shown(a, DetailContentFragment.class);
		await(() -> text(book2, R.id.tv_detail_content_bookname).length() > 0);
		book2.findViewById(R.id.titlebar_back).performClick();
		View again = shown(a, ClassificationFragment.class);
		AdapterView<?> books = (AdapterView<?>) again.findViewById(R.id.book_grid_view);
		// Two Backs, from the suit and then from the book, land on the ClassificationFragment. Its
		// grid must still list 106, which shows it is the category the user came from.
		assertTrue("the category the user came from", idleUntil(() -> has(books, "106"), 10000));
	}

	// ---------------------------------------------------------------- helpers

	/** Taps the book in the home page's new-book strip and waits until its detail page shows the book. */
	private static View open(MainActivity a, String bookId) {
		AdapterView<?> strip = (AdapterView<?>) a.findViewById(R.id.gv_new_book_recommend);
		tapBook(strip, bookId);
		View page = shown(a, DetailContentFragment.class);
		// A non-empty book name means the book's details reply has arrived. Pages whose load fails
		// therefore go through tapBook directly.
		await(() -> text(page, R.id.tv_detail_content_bookname).length() > 0);
		return page;
	}

	/**
	 * Fails the test if the book is not listed within 10 seconds, then clicks the first BookBean
	 * whose BOOKID matches, passing a null view and the position as both position and id. Items of
	 * other types are skipped.
	 */
	private static void tapBook(AdapterView<?> list, String bookId) {
		assertTrue("book " + bookId + " listed", idleUntil(() -> has(list, bookId), 10000));
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof BookBean && ((BookBean) item).getBOOKID().equals(bookId)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
	}

	/**
	 * Used as a polling condition: a null adapter means the list has not loaded yet, so it answers
	 * false instead of throwing.
	 */
	private static boolean has(AdapterView<?> list, String bookId) {
		if (list.getAdapter() == null) return false;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof BookBean && ((BookBean) item).getBOOKID().equals(bookId)) return true;
		}
		return false;
	}

	/** The list's row at {@code position}, scrolled into view. */
	private static View row(ListView list, int position) {
		// setSelection scrolls the position into view, and the wait gives layout up to 2 seconds.
		// Child indices count from the first visible row: position 1 with first visible 0 gives
		// child 1.
		list.setSelection(position);
		idleUntil(() -> position >= list.getFirstVisiblePosition() && position <= list.getLastVisiblePosition(), 2000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Until the returned Runnable runs, the requests whose URL holds {@code part} can't connect, as with the network down. */
	static Runnable networkDownFor(String part) {
		// The current default is kept so the returned Runnable can put it back.
		ProxySelector before = ProxySelector.getDefault();
		int closed;
		// Binding to port 0 takes a free port, and closing the socket at once leaves a port where
		// connections are refused.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// Matching URIs go through an HTTP proxy at the closed port, so their connection
				// fails. All other URIs connect directly, as Proxy.NO_PROXY means.
				return List.of(uri.toString().contains(part) ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closed)) : Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		// Calling the returned Runnable undoes the change. Without it, every later request whose
		// URL holds the part would keep failing.
		return () -> ProxySelector.setDefault(before);
	}

	private static boolean iconIs(ImageView icon, int drawable) {
		// A missing drawable counts as no match. Otherwise the Robolectric drawable shadow gives
		// the resource id the drawable was loaded from.
		return icon.getDrawable() != null && shadowOf(icon.getDrawable()).getCreatedFromResId() == drawable;
	}
}
