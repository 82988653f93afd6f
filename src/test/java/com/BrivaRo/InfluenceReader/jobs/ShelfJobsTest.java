package com.BrivaRo.InfluenceReader.jobs;

import static com.BrivaRo.InfluenceReader.AppTestSupport.await;
import static com.BrivaRo.InfluenceReader.AppTestSupport.awaitReplies;
import static com.BrivaRo.InfluenceReader.AppTestSupport.call;
import static com.BrivaRo.InfluenceReader.AppTestSupport.exitStatusOf;
import static com.BrivaRo.InfluenceReader.AppTestSupport.idleUntil;
import static com.BrivaRo.InfluenceReader.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.BrivaRo.InfluenceReader.AppTestSupport;
import com.BrivaRo.InfluenceReader.R;
import com.BrivaRo.InfluenceReader.ReadHttpClient;
import com.BrivaRo.InfluenceReader.UrlInterface;
import com.BrivaRo.InfluenceReader.activity.Html5ReadActivity;
import com.BrivaRo.InfluenceReader.activity.MainActivity;
import com.BrivaRo.InfluenceReader.bean.BookBean;
import com.BrivaRo.InfluenceReader.bean.Snapshot;
import com.BrivaRo.InfluenceReader.fragments.BookShelfChildFragment;
import com.BrivaRo.InfluenceReader.fragments.BookShelfFragment;
import com.BrivaRo.InfluenceReader.util.Contants;
import com.BrivaRo.InfluenceReader.util.ReaderUtils;
import com.BrivaRo.InfluenceReader.util.SPUtils;
import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.yamin.reader.activity.CoreReadActivity;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The bookshelf (issue 12): J37–J42 and J05's cleanup, run from MainActivity against the book server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShelfJobsTest {

	private MainActivity activity;
	private String userId;
	private String bookPath;
	/** Download requests to hold before they reach the server, each until the gate lets it go. */
	private final Set<String> hold = ConcurrentHashMap.newKeySet();
	private final Semaphore gate = new Semaphore(0);

	@Before
	public void setUp() throws Exception {
		AppTestSupport.newApp();
		// the downloads-in-progress list is process-wide
		Contants.LIST_BOOK_BEAN.clear();
	}

	/** J37–J39 for an epub: downloaded, unpacked and encrypted at rest; opened decrypted from the strip and the grid. */
	@Test
	public void epubDownloadsEncryptedAndOpensDecrypted() throws Exception {
		openShelf("shelfepub", "101");
		assertEquals(R.drawable.ic_unload, icon(cell("101")));
		cover("101").performClick();
		File epub = new File(bookPath, "101/book/book.epub");
		assertTrue("downloaded, unpacked, encrypted", idleUntil(() -> encrypted(epub) && downloaded().size() == 1, 10000));
		assertTrue(ShadowToast.showedToast("下载完成"));
		assertEquals(View.GONE, cell("101").findViewById(R.id.purchase_loadstate).getVisibility());
		assertEquals(2, row("101").loadingState);

		// the purchased strip opens it through ReadUtil (slip 6), the downloaded grid through BaseFragmnet
		cover("101").performClick();
		assertReaderShows(epub, "山间来信");
		assertFalse("zip dropped once read", new File(bookPath, "101.zip").exists());
		AdapterView<?> recent = (AdapterView<?>) activity.findViewById(R.id.recently_read_hlv);
		assertTrue("recently read", idleUntil(() -> recent.getCount() == 1, 5000));
		AdapterView<?> grid = grid();
		View book = downloadedCell(0);
		grid.performItemClick(book, grid.getPositionForView(book), 0);
		assertReaderShows(epub, "山间来信");

		// one purchased book: no "more" page; a book bought meanwhile shows after a pull-down
		activity.findViewById(R.id.purchase_book_more).performClick();
		assertEquals("没有更多的购买图书", ShadowToast.getTextOfLatestToast());
		buy("111");
		drag(activity.findViewById(R.id.order_pull_bookshelf), 1);
		await(() -> strip().getCount() == 2);
		assertEquals("111", ((BookBean) strip().getItemAtPosition(0)).getBOOKID());
	}

	/** J38–J40 for an HTML5 book: downloaded and unpacked, read in Html5ReadActivity with its top and left menus. */
	@Test
	public void html5DownloadsAndReadsWithMenus() throws Exception {
		openShelf("shelfhtml5", "105");
		download("105");
		cover("105").performClick();
		Intent read = shadowOf(activity).getNextStartedActivity();
		assertEquals(Html5ReadActivity.class.getName(), read.getComponent().getClassName());
		Html5ReadActivity reader = Robolectric.buildActivity(Html5ReadActivity.class, read).setup().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.getRequestedOrientation());
		WebView web = (WebView) reader.findViewById(R.id.htmlread_webView);
		String page = shadowOf(web).getLastLoadedUrl();
		assertTrue(page, page.startsWith("file:///") && page.endsWith("/105/book/index.html"));
		// the same DB row opens the same page through ReaderUtils.startRead
		ReaderUtils.getInstance(activity).startRead(row("105"));
		Html5ReadActivity again = Robolectric.buildActivity(Html5ReadActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		assertEquals(page, shadowOf((WebView) again.findViewById(R.id.htmlread_webView)).getLastLoadedUrl());

		// long press: the top menu; "目录": the pages, with thumbnails from the book's files; a page: a jump to it
		longClick(web);
		topMenu(R.id.htmlread_menu);
		PopupWindow left = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView pages = (ListView) left.getContentView().findViewById(R.id.htmlread_left_lv);
		assertEquals(4, pages.getCount());
		View second = pages.getAdapter().getView(1, null, pages);
		assertEquals("第1页", ((TextView) second.findViewById(R.id.html5_read_left_menu_tv)).getText().toString());
		assertTrue(((ImageView) second.findViewById(R.id.html5_read_left_menu_iv)).getDrawable() != null);
		assertEquals("scene2", ((Snapshot) pages.getItemAtPosition(1)).getPageId());
		pages.performItemClick(null, 1, 1);
		assertFalse(left.isShowing());
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("showSceneNamed('scene2'"));
		// "首页" jumps to the first page, "返回" closes the reader
		longClick(web);
		topMenu(R.id.htmlread_home);
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("showSceneNamed('scene1'"));
		longClick(web);
		topMenu(R.id.htmlread_back);
		assertTrue(reader.isFinishing());
	}

	/** J38 pause and resume; J05: the second Back drops a paused download and keeps the finished one. */
	@Test
	public void downloadPausesResumesAndExitDropsUnfinished() throws Exception {
		openShelf("shelfpause", "101", "111");
		whileDownloadsHeld(() -> {
			hold.add("/files/book/101.zip");
			startThenPause("101", 1);
			assertTrue(SPUtils.getBoolean(activity, "101", false));
			assertEquals(1, row("101").loadingState);
			assertFalse(ShadowToast.showedToast("下载完成"));
			assertTrue(downloaded().isEmpty());

			cover("101").performClick();
			assertTrue("resumed to the end", idleUntil(() -> encrypted(new File(bookPath, "101/book/book.epub"))
					&& downloaded().size() == 1, 10000));
			assertTrue(ShadowToast.showedToast("下载完成"));

			hold.add("/files/book/111.zip");
			startThenPause("111", 2);
		});
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		activity.dispatchKeyEvent(back);
		exitStatusOf(() -> activity.dispatchKeyEvent(back));
		assertNull(row("111"));
		assertFalse(new File(bookPath, "111.zip").exists());
		assertEquals(2, row("101").loadingState);
		assertTrue(new File(bookPath, "101/book/book.epub").isFile());
	}

	/** J42: a long press shows the delete icons, a tap hides them; the icon deletes the files and the row. */
	@Test
	public void longPressDeletesDownloadedBook() throws Exception {
		openShelf("shelfdelete", "105");
		download("105");
		longPress(downloadedCell(0));
		View delete = downloadedCell(0).findViewById(R.id.iv_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		View book = downloadedCell(0);
		grid().performItemClick(book, grid().getPositionForView(book), 0);
		idleUntil(() -> false, 50);
		assertEquals(View.GONE, downloadedCell(0).findViewById(R.id.iv_delete).getVisibility());

		longPress(downloadedCell(0));
		downloadedCell(0).findViewById(R.id.iv_delete).performClick();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(idleUntil(() -> downloaded().isEmpty(), 5000));
		assertFalse(new File(bookPath, "105").exists());
		assertNull(row("105"));
	}

	/** J41 and slip 14: "更多" lists the purchases after the strip's five; pulling up adds a last page of one book. */
	@Test
	public void morePageAddsOneBookLastPage() throws Exception {
		openShelf("shelfmore", "101", "102", "103", "104", "105", "106", "107");
		await(() -> strip().getCount() == 5);
		activity.findViewById(R.id.purchase_book_more).performClick();
		BookShelfChildFragment more = more();
		// the catalogue has 11 books, too few for the 17-book pages: 6 a page leaves a last page of one
		more.pageSize = 6;
		assertTrue("first page less the strip's five", idleUntil(() -> more.getView() != null
				&& ((AdapterView<?>) more.getView().findViewById(R.id.purchaseBookMore_gv)).getCount() == 1, 10000));
		AdapterView<?> list = (AdapterView<?>) more.getView().findViewById(R.id.purchaseBookMore_gv);
		assertEquals("102", ((BookBean) list.getItemAtPosition(0)).getBOOKID());
		assertEquals(View.VISIBLE, more.getView().findViewById(R.id.tv_load_more).getVisibility());

		drag(more.getView().findViewById(R.id.order_pull), -1);
		assertTrue("the one-book last page", idleUntil(() -> list.getCount() == 2, 10000));
		assertEquals("101", ((BookBean) list.getItemAtPosition(1)).getBOOKID());
		assertEquals(View.GONE, more.getView().findViewById(R.id.tv_load_more).getVisibility());

		// a book downloaded here is unpacked without encryption, and opens as it is
		list.getChildAt(1).findViewById(R.id.purchasemore_book).performClick();
		File epub = new File(bookPath, "101/book/book.epub");
		assertTrue("downloaded, unpacked", idleUntil(() -> epub.isFile() && !new File(bookPath, "101.zip").exists(), 10000));
		assertTrue(ShadowToast.showedToast("下载完成"));
		list.getChildAt(1).findViewById(R.id.purchasemore_book).performClick();
		Intent read = shadowOf(activity).getNextStartedActivity();
		assertEquals(epub.getPath(), read.getStringExtra("bookPath"));
		assertFalse(encrypted(epub));
		// slip 35: the downloaded book's row, shown again for a book not downloaded, shows its state icon
		View reused = list.getAdapter().getView(0, list.getChildAt(1), list);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.purchasemore_loadstate).getVisibility());

		shelf().llContainer.findViewById(R.id.titlebar_back).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.frag_content_boolshelf).getVisibility());
		assertEquals(View.VISIBLE, grid().getVisibility());
	}

	/** Books without a platform file, with an empty one or of another type open nothing; an HTML5 menu without its entries is a missing book. */
	@Test
	public void unreadableBooksOpenNothing() throws Exception {
		openShelf("shelfunreadable", "105");
		download("105");
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		BookBean book = downloaded().get(0);
		String valid = book.getPLATFORMFILELIST();
		for (String bad : new String[] { "{}", "{\"PLATFORMFILE\":[]}", "{\"PLATFORMFILE\":{\"resourceType\":\"pdf\",\"platformId\":2}}" }) {
			book.setPLATFORMFILELIST(bad);
			// the grid opens it through BaseFragmnet, ReaderUtils the same book
			View cell = downloadedCell(0);
			grid().performItemClick(cell, grid().getPositionForView(cell), 0);
			ReaderUtils.getInstance(activity).startRead(book);
			assertNull(bad, shadowOf(activity).getNextStartedActivity());
			// the purchased strip shows such a book as one that can't be read
			((BookBean) strip().getItemAtPosition(0)).setPLATFORMFILELIST(bad);
			assertEquals(bad, R.drawable.ic_noload, icon(strip().getAdapter().getView(0, null, strip())));
		}

		book.setPLATFORMFILELIST(valid);
		Files.write(new File(bookPath, "105/book/menu.xml").toPath(),
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Book><Title>小熊找月亮</Title></Book>".getBytes("UTF-8"));
		ReaderUtils.getInstance(activity).startRead(book);
		Html5ReadActivity reader = Robolectric.buildActivity(Html5ReadActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		assertTrue(reader.isFinishing());
		assertEquals("该书不存在，请重新下载", ShadowToast.getTextOfLatestToast());
	}

	/** Slips 4 and 21: with two downloads running, a pause stops the tapped one only; a book never downloaded still starts after it. */
	@Test
	public void pauseStopsOnlyTheTappedDownload() throws Exception {
		openShelf("shelftwo", "101", "111", "105");
		whileDownloadsHeld(() -> {
			startTwoPauseFirst(this::cover, "101", "111");
			assertTrue("the other book downloads to the end", idleUntil(() -> downloaded().size() == 1
					&& "111".equals(downloaded().get(0).getBOOKID()) && encrypted(new File(bookPath, "111/book/book.epub")), 10000));
			assertTrue("the tapped one is cancelled", idleUntil(() -> ShadowLog.getLogsForTag("InfluenceReader").stream()
					.anyMatch(l -> l.msg.equals("onCancelled +下载暂停")), 10000));
			assertEquals(1, row("101").loadingState);

			cover("105").performClick();
			assertTrue("a book with no row starts", idleUntil(() -> new File(bookPath, "105/book/menu.xml").isFile(), 10000));
		});
		awaitReplies();
	}

	/** Slips 22 and 29, the same on the "more" page. */
	@Test
	public void morePagePauseStopsOnlyTheTappedDownload() throws Exception {
		openShelf("shelfmorepause", "101", "102", "103", "104", "105", "106", "107", "108");
		activity.findViewById(R.id.purchase_book_more).performClick();
		BookShelfChildFragment more = more();
		assertTrue(idleUntil(() -> more.getView() != null && books(more).equals(Arrays.asList("103", "102", "101")), 10000));
		whileDownloadsHeld(() -> {
			startTwoPauseFirst(id -> moreCover(more, id), "101", "102");
			assertTrue("the other book downloads to the end", idleUntil(() -> new File(bookPath, "102/book/book.epub").isFile()
					&& !new File(bookPath, "102.zip").exists(), 10000));
			assertEquals(1, row("101").loadingState);

			moreCover(more, "103").performClick();
			assertTrue("a book with no row starts", idleUntil(() -> new File(bookPath, "103/book/book.epub").isFile(), 10000));
		});
		awaitReplies();
	}

	/** Slips 30, 37, 40: a purchase while a download runs reloads the "more" page from its first page, less the strip's five. */
	@Test
	public void morePageReloadsOnPurchaseDuringDownload() throws Exception {
		openShelf("shelfbuymore", "101", "102", "103", "104", "105");
		whileDownloadsHeld(() -> {
			hold.add("/files/book/105.zip");
			cover("105").performClick();
			activity.findViewById(R.id.purchase_book_more).performClick();
			BookShelfChildFragment more = more();
			more.pageSize = 6;
			// the first page holds only the strip's five
			assertTrue(idleUntil(() -> more.getView() != null && !more.loadingDialog.isShowing(), 10000));
			buy("106");
			purchased(more, "101");
			buy("107");
			purchased(more, "102");
			drag(more.getView().findViewById(R.id.order_pull), -1);
			assertTrue("the next page", idleUntil(() -> books(more).equals(Arrays.asList("102", "101")), 10000));
			buy("108");
			purchased(more, "103");
		});
		awaitReplies();
	}

	/** Slips 1, 17, 18, 26: the shelf's receivers are registered once a view; the recently-read one hears only the app. */
	@Test
	public void shelfReceiversOnceAViewAndRecentOnlyFromTheApp() throws Exception {
		openShelf("shelfreceivers", "101", "102", "103", "104", "105");
		// a system-wide broadcast, as any app can send, carrying a book: not recorded as read
		BookBean outside = new BookBean();
		outside.setBOOKID("111");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.ation.new.recent").putExtra("bean", outside));
		idleUntil(() -> false, 50);
		assertNull(row("111"));

		whileDownloadsHeld(() -> {
			hold.add("/files/book/105.zip");
			cover("105").performClick();
			// purchases while a download runs: one receiver waits for the downloads to end
			activity.sendBroadcast(new Intent("com.ation.myBooks.buy"));
			activity.sendBroadcast(new Intent("com.ation.myBooks.buy"));
			idleUntil(() -> false, 50);
			assertEquals(1, receivers("com.ation.myBooks.buy.down"));

			remakeView(shelf());
			for (String action : Arrays.asList("com.ation.myBooks", "com.ation.myBooks.buy", "com.ation.myBooks.delete.refersh")) {
				assertEquals(action, 1, receivers(action));
			}
			assertEquals(0, receivers("com.ation.myBooks.buy.down"));
			assertTrue(idleUntil(() -> activity.findViewById(R.id.purchase_book_more) != null, 5000));
			activity.findViewById(R.id.purchase_book_more).performClick();
			BookShelfChildFragment more = more();
			assertTrue(idleUntil(() -> more.getView() != null, 5000));
			remakeView(more);
			assertEquals(1, receivers("com.ation.myBooks.buy.more"));
		});
		awaitReplies();
	}

	// ---------------------------------------------------------------- helpers

	/** Logs in, buys the books as the app does (BookInfo, then the purchase call or Alipay), opens the shelf. */
	private void openShelf(String name, String... bookIds) throws Exception {
		userId = JSON.parseObject(AppTestSupport.logIn(name, "pw123456")).getString("USERID");
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (String id : bookIds) buy(id);
		bookPath = ReadHttpClient.getInstance().bookPath;
		activity.findViewById(R.id.tv_menu_book_shelf).performClick();
		assertTrue("the purchased strip", idleUntil(() -> strip() != null && strip().getCount() == Math.min(5, bookIds.length), 10000));
	}

	/** A free book by the purchase call, as the detail page does; a paid one singly by Alipay. */
	private void buy(String bookId) throws Exception {
		BookBean book = JSON.parseObject(call(l -> ReadHttpClient.getInstance().bookReviews(bookId, l))).getObject("BOOK", BookBean.class);
		if (book.getPRICE() > 0) {
			book.setSuitId("0");
			AppTestSupport.buyWithAlipay(activity, book);
			return;
		}
		String reply = call(l -> ReadHttpClient.getInstance().purchase(userId, 0, book.getVERID(), l));
		assertTrue(reply, reply.contains("\"status\":1"));
	}

	private BookShelfFragment shelf() {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof BookShelfFragment) return (BookShelfFragment) f;
		}
		throw new AssertionError("no shelf");
	}

	private BookShelfChildFragment more() throws Exception {
		Field field = BookShelfFragment.class.getDeclaredField("bookShelfChildFragment");
		field.setAccessible(true);
		return (BookShelfChildFragment) field.get(shelf());
	}

	/** The books the "more" page lists. */
	private static List<String> books(BookShelfChildFragment more) {
		AdapterView<?> list = (AdapterView<?>) more.getView().findViewById(R.id.purchaseBookMore_gv);
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) ids.add(((BookBean) list.getItemAtPosition(i)).getBOOKID());
		return ids;
	}

	private static View moreCover(BookShelfChildFragment more, String bookId) {
		AdapterView<?> list = (AdapterView<?>) more.getView().findViewById(R.id.purchaseBookMore_gv);
		return list.getChildAt(books(more).indexOf(bookId) - list.getFirstVisiblePosition()).findViewById(R.id.purchasemore_book);
	}

	/** Taps two books whose download requests are held, then the first again to pause it; then lets both requests go. */
	private void startTwoPauseFirst(Function<String, View> cover, String first, String second) {
		hold.add("/files/book/" + first + ".zip");
		hold.add("/files/book/" + second + ".zip");
		cover.apply(first).performClick();
		cover.apply(second).performClick();
		assertTrue("started", idleUntil(() -> row(first) != null && row(second) != null, 5000));
		cover.apply(first).performClick();
		assertEquals("暂停下载", ShadowToast.getTextOfLatestToast());
		gate.release(2);
	}

	/** Sends the broadcast the shelf sends the "more" page on a purchase; waits until the page lists these books. */
	private void purchased(BookShelfChildFragment more, String... bookIds) {
		activity.sendBroadcast(new Intent("com.ation.myBooks.buy.more"));
		assertTrue(Arrays.toString(bookIds), idleUntil(() -> books(more).equals(Arrays.asList(bookIds)), 10000));
	}

	/** The fragment's view destroyed and made again, the fragment kept (as on a return through the back stack). */
	private void remakeView(Fragment fragment) {
		activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
		activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
	}

	private static long receivers(String action) {
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(w -> w.getIntentFilter().hasAction(action)).count();
	}

	private interface Held {
		void run() throws Exception;
	}

	/** Runs {@code body} while the download requests named in hold are held before they reach the server, each until the gate lets it go; then lets them all go. */
	private void whileDownloadsHeld(Held body) throws Exception {
		ProxySelector proxies = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				if (hold.remove(uri.getPath())) gate.acquireUninterruptibly();
				return Arrays.asList(Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		try {
			body.run();
		} finally {
			ProxySelector.setDefault(proxies);
			gate.release(10);
		}
	}

	private AdapterView<?> strip() {
		return (AdapterView<?>) activity.findViewById(R.id.purchase_book_gv);
	}

	private AdapterView<?> grid() {
		return (AdapterView<?>) shelf().getView().findViewById(R.id.book_grid_view);
	}

	/** The purchased strip's cell of a book. */
	private View cell(String bookId) {
		AdapterView<?> strip = strip();
		for (int i = 0; i < strip.getCount(); i++) {
			if (bookId.equals(((BookBean) strip.getItemAtPosition(i)).getBOOKID())) {
				return strip.getChildAt(i - strip.getFirstVisiblePosition());
			}
		}
		throw new AssertionError("not in the strip: " + bookId);
	}

	private View cover(String bookId) {
		return cell(bookId).findViewById(R.id.purchase_book);
	}

	private static int icon(View cell) {
		return shadowOf(((ImageView) cell.findViewById(R.id.purchase_loadstate)).getDrawable()).getCreatedFromResId();
	}

	/** The books of the downloaded grid (list positions after the header). */
	private List<BookBean> downloaded() {
		List<BookBean> books = new ArrayList<>();
		for (Object b; (b = grid().getItemAtPosition(books.size() + 1)) != null;) books.add((BookBean) b);
		return books;
	}

	private View downloadedCell(int index) {
		idleUntil(() -> false, 50);
		ViewGroup grid = grid();
		int n = -1;
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (grid.getChildAt(i).findViewById(R.id.book_logo) != null && ++n == index) return grid.getChildAt(i);
		}
		throw new AssertionError("no downloaded cell " + index);
	}

	private BookBean row(String bookId) {
		return (BookBean) activity.dbHelper.searchOne(BookBean.class,
				WhereBuilder.b("BOOKID", "=", bookId).and("userId", "=", userId));
	}

	/** Taps an HTML5 book in the strip and waits until it is downloaded and unpacked. */
	private void download(String bookId) {
		cover(bookId).performClick();
		assertTrue("downloaded and unpacked", idleUntil(() -> downloaded().size() == 1
				&& new File(bookPath, bookId + "/book/menu.xml").isFile(), 10000));
	}

	/** Taps a book whose download request is held: it starts, the next tap pauses it; then lets the request go. */
	private void startThenPause(String bookId, int pauses) {
		cover(bookId).performClick();
		assertTrue("started", idleUntil(() -> row(bookId) != null, 5000));
		assertEquals(View.VISIBLE, cell(bookId).findViewById(R.id.purchase_progressbar).getVisibility());
		cover(bookId).performClick();
		assertEquals("暂停下载", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, cell(bookId).findViewById(R.id.purchase_progressbar).getVisibility());
		assertEquals(View.VISIBLE, cell(bookId).findViewById(R.id.purchase_loadstate).getVisibility());
		assertEquals(R.drawable.pause1, icon(cell(bookId)));
		gate.release();
		// the held request goes on cancelled: wait for the app's callback, so it can't write over the resumed file
		assertTrue("cancelled", idleUntil(() -> ShadowLog.getLogsForTag("InfluenceReader").stream()
				.filter(l -> l.msg.equals("onCancelled +下载暂停")).count() == pauses, 10000));
	}

	private void assertReaderShows(File encrypted, String title) throws Exception {
		Intent read = shadowOf(activity).getNextStartedActivity();
		assertEquals(CoreReadActivity.class.getName(), read.getComponent().getClassName());
		File plain = new File(read.getStringExtra("bookPath"));
		assertEquals(encrypted.getParentFile(), plain.getParentFile());
		assertTrue("still encrypted at rest", encrypted(encrypted));
		assertTrue("the decrypted copy is the server's epub", Arrays.equals(serverEpub(), Files.readAllBytes(plain.toPath())));
		CoreReadActivity reader = Robolectric.buildActivity(CoreReadActivity.class, read).setup().get();
		assertTrue(texts(reader.getWindow().getDecorView()).contains(title));
	}

	private static byte[] serverEpub() throws IOException {
		try (ZipInputStream zip = new ZipInputStream(new URL(UrlInterface.TestFileServiceURLHead + "/book/101.zip").openStream())) {
			for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
				if (e.getName().equals("book/book.epub")) return zip.readAllBytes();
			}
		}
		throw new AssertionError("no book/book.epub");
	}

	private static boolean encrypted(File file) {
		try (RandomAccessFile f = new RandomAccessFile(file, "r")) {
			byte[] last = new byte[6];
			f.seek(f.length() - 6);
			f.readFully(last);
			return new String(last, "UTF-8").equals("docldm");
		} catch (IOException e) {
			return false;
		}
	}

	/** Robolectric's WebView has no engine to turn a touch into a long click: the reader's own listener is called. */
	private static void longClick(WebView web) {
		assertTrue(shadowOf(web).getOnLongClickListener().onLongClick(web));
	}

	private static void topMenu(int button) {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
	}

	/** A real pull on a PullToRefreshView: down (direction 1) or up (-1), past its bar, and release. */
	private static void drag(View pull, int direction) {
		float y = pull.getHeight() / 2f, dy = direction * 150 * pull.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, y + dy, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, y + 2 * dy, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, y + 2 * dy, 0));
	}

	/** A real long press: down, held past the long-press timeout, up. */
	private void longPress(View cell) {
		ViewGroup grid = grid();
		float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2 * ViewConfiguration.getLongPressTimeout()));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		idleUntil(() -> false, 50);
	}
}
