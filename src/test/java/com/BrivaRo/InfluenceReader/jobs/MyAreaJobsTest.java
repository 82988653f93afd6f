/*
 * Tests the side menu's my-coupon, add-coupon, latest-message and my-collection pages under
 * Robolectric. A test first calls logIn, which stores the user's id in userId, and seeds server
 * state with SERVER.issueCode or direct ReadHttpClient calls. Only then does start build
 * MainActivity. click taps a menu item and runs the looper briefly. visible and shown find the
 * visible support fragment and assert its type. redeem drives the add-coupon page, and swipeMenu
 * opens a SwipeMenuListView row's menu with synthetic touch events.
 */
package com.BrivaRo.InfluenceReader.jobs;

import static com.BrivaRo.InfluenceReader.AppTestSupport.SERVER;
import static com.BrivaRo.InfluenceReader.AppTestSupport.awaitReplies;
import static com.BrivaRo.InfluenceReader.AppTestSupport.awaitToast;
import static com.BrivaRo.InfluenceReader.AppTestSupport.call;
import static com.BrivaRo.InfluenceReader.AppTestSupport.idleUntil;
import static com.BrivaRo.InfluenceReader.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.BrivaRo.InfluenceReader.AppTestSupport;
import com.BrivaRo.InfluenceReader.R;
import com.BrivaRo.InfluenceReader.ReadHttpClient;
import com.BrivaRo.InfluenceReader.activity.MainActivity;
import com.BrivaRo.InfluenceReader.bean.BookBean;
import com.BrivaRo.InfluenceReader.bean.MessageBean;
import com.BrivaRo.InfluenceReader.fragments.AddCouponFragment;
import com.BrivaRo.InfluenceReader.fragments.DetailContentFragment;
import com.BrivaRo.InfluenceReader.fragments.LoginFragment;
import com.BrivaRo.InfluenceReader.fragments.MessageDetailFragment;
import com.BrivaRo.InfluenceReader.fragments.MyCollectionFragment;
import com.BrivaRo.InfluenceReader.fragments.MyCouponFragment;
import com.BrivaRo.InfluenceReader.fragments.NewestMessageFragment;
import com.BrivaRo.InfluenceReader.view.SwipeMenuListView;
import com.alibaba.fastjson.JSON;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J43–J46: my coupons, adding a coupon, messages, my collection (issue 13). */
@RunWith(RobolectricTestRunner.class)
public class MyAreaJobsTest {

	/**
	 * Thirty days after today in ISO form (yyyy-MM-dd). It serves as an expiry that has not
	 * passed, and also as the exact date text a coupon row is expected to show.
	 */
	private static final String FUTURE = LocalDate.now().plusDays(30).toString();
	private MainActivity activity;
	/**
	 * Set by logIn and used by bind and the collection seeding, so those calls must follow a
	 * logIn.
	 */
	private String userId;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.newApp();
	}

	@Test
	public void myCouponsListsValidBoundCodes() throws Exception {
		logIn("j43");
		bind(SERVER.issueCode(10, FUTURE));
		bind(SERVER.issueCode(5, FUTURE));
		// This code's expiry, 2000-01-01, has passed. Only the two future codes are expected in
		// the list, in the order 10 then 5.
		bind(SERVER.issueCode(8, "2000-01-01"));
		start();
		click(R.id.tv_menu_my_coupon);
		ListView list = (ListView) shown(MyCouponFragment.class).getView().findViewById(R.id.my_coupon_lv);
		assertTrue("the coupons", idleUntil(() -> list.getChildCount() == 2, 10000));
		assertEquals("10.0元", text(list.getChildAt(0), R.id.coupon_price));
		assertEquals("有效期至 " + FUTURE, text(list.getChildAt(0), R.id.coupon_date));
		assertEquals("5.0元", text(list.getChildAt(1), R.id.coupon_price));

		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("电子卷不设找零"));
		shown(MyCouponFragment.class).getView().findViewById(R.id.titlebar_action_right).performClick();
		// The condition never holds, so this just runs the main looper for 50 ms, letting the
		// fragment transaction started by the tap finish before shown checks.
		idleUntil(() -> false, 50);
		shown(AddCouponFragment.class);
	}

	@Test
	public void addedCodeAppearsInMyCoupons() throws Exception {
		logIn("j44");
		// Issued but not bound, so the coupon list first shows its empty-list toast.
		String code = SERVER.issueCode(20, FUTURE);
		start();
		click(R.id.tv_menu_my_coupon);
		awaitToast("您没有可用的没有电子券");
		shown(MyCouponFragment.class).getView().findViewById(R.id.titlebar_action_right).performClick();
		// Sent in lower case, so the server or page must still accept the code regardless of
		// letter case.
		redeem(code.toLowerCase());
		assertTrue(ShadowToast.showedToast("电子劵添加成功"));
		ListView list = (ListView) shown(MyCouponFragment.class).getView().findViewById(R.id.my_coupon_lv);
		assertTrue("the bound code", idleUntil(() -> list.getChildCount() == 1, 10000));
		assertEquals("20.0元", text(list.getChildAt(0), R.id.coupon_price));
		assertEquals("未使用", text(list.getChildAt(0), R.id.coupon_state));
	}

	@Test
	public void addCouponRefusesEmptyCodeAndShowsServerAnswers() throws Exception {
		// Another user binds the code first, so j44b's later redeem of it meets a code already in
		// use.
		logIn("j44other");
		String taken = SERVER.issueCode(5, FUTURE);
		bind(taken);
		logIn("j44b");
		start();
		click(R.id.tv_menu_my_coupon);
		awaitReplies();   // my coupons' own "no coupons" toast, else it may come after the one read below
		shown(MyCouponFragment.class).getView().findViewById(R.id.titlebar_action_right).performClick();
		idleUntil(() -> false, 50);
		AddCouponFragment add = shown(AddCouponFragment.class);
		((TextView) add.getView().findViewById(R.id.add_coupon_edt)).setText("   ");
		add.getView().findViewById(R.id.add_coupon_confirm).performClick();
		awaitReplies();
		assertEquals("请输入优惠券码", ShadowToast.getTextOfLatestToast());
		shown(AddCouponFragment.class);

		// redeem also asserts that the page returns to my coupons and the box is emptied, even
		// when the server refuses the code.
		redeem(taken);
		assertTrue(ShadowToast.showedToast("该电子劵已经被使用"));
		// The add page is opened again from my coupons for the next attempt.
		shown(MyCouponFragment.class).getView().findViewById(R.id.titlebar_action_right).performClick();
		redeem("EC000000");
		assertTrue(ShadowToast.showedToast("电子劵无效，没有该电子劵"));
	}

	@Test
	public void messagesReadDeleteAndDetail() throws Exception {
		logIn("j45");
		start();
		TextView badge = (TextView) activity.findViewById(R.id.tv_menu_newst_message_new);
		// The badge is expected to become visible with the count 3 for this new user before the
		// message list is opened.
		assertTrue("badge", idleUntil(() -> badge.getVisibility() == View.VISIBLE && "3".equals(badge.getText().toString()), 10000));
		click(R.id.tv_menu_newest_message);
		SwipeMenuListView list = (SwipeMenuListView) shown(NewestMessageFragment.class).getView().findViewById(R.id.newest_message_lv);
		assertTrue("the messages", idleUntil(() -> list.getChildCount() == 3, 10000));

		// a tap opens the detail and marks the message read
		list.performItemClick(list.getChildAt(0), 0, 0);
		idleUntil(() -> false, 50);
		View detail = shown(MessageDetailFragment.class).getView();
		assertEquals("欢迎加入", text(detail, R.id.message_detail_title));
		assertEquals("欢迎使用书城，祝你阅读愉快。", text(detail, R.id.message_detail_content));
		// The tapped message is expected to end with status 1 once the read request completes.
		assertTrue("read after the tap", idleUntil(() -> message(list, 0).getStatus() == 1, 10000));
		detail.findViewById(R.id.titlebar_back).performClick();
		idleUntil(() -> false, 50);
		shown(NewestMessageFragment.class);

		// swipe, "标记已读" (each step's badge request is in first: a late count would stay on the badge)
		awaitReplies();
		swipeMenu(list, 1, "标记已读").performClick();
		awaitToast("读取消息成功");
		assertEquals(1, message(list, 1).getStatus());
		// swipe, "删除" (a message already read)
		awaitReplies();
		swipeMenu(list, 0, "删除").performClick();
		awaitToast("删除读取过该条消息");
		// Deleting row 0 leaves two messages, and the one titled "六月读书节" moves up to position 0.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("六月读书节", message(list, 0).getTITLE());
		// the server has one unread message left
		assertTrue("badge updated", idleUntil(() -> "1".equals(badge.getText().toString()), 10000));
	}

	@Test
	public void myCollectionPagesAndOpensDetail() throws Exception {
		logIn("j46");
		ReadHttpClient client = ReadHttpClient.getInstance();
		// Collects the eleven books 101 through 111 for the user through the client, without the
		// UI.
		for (int id = 101; id <= 111; id++) {
			String bookId = String.valueOf(id);
			call(l -> client.getCollectBooks(userId, bookId, l));
		}
		start();
		click(R.id.tv_menu_my_collection);
		AdapterView<?> grid = (AdapterView<?>) shown(MyCollectionFragment.class).getView().findViewById(R.id.book_grid_view);
		// The first page is expected to hold at least ten books.
		assertTrue("first page", idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() >= 10, 10000));
		grid.setSelection(grid.getAdapter().getCount() - 1);
		// Selecting the last item scrolls to the grid's end, which should load a second page for
		// eleven in all. The first book collected, 101, is expected at position 10.
		assertTrue("second page", idleUntil(() -> grid.getAdapter().getCount() == 11, 10000));
		assertEquals("101", ((BookBean) grid.getItemAtPosition(10)).getBOOKID());

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		idleUntil(() -> false, 50);
		DetailContentFragment detail = shown(DetailContentFragment.class);
		assertEquals(((BookBean) grid.getItemAtPosition(0)).getBOOKID(), detail.getArguments().getString("bookId"));
		// Opening a book from the collection passes its bookId and a codeId of 8 in the fragment's
		// arguments.
		assertEquals(8, detail.getArguments().getInt("codeId"));
	}

	@Test
	public void loginGateAndEmptyCollection() throws Exception {
		start();
		// Without a login, each of the three menu items is expected to show LoginFragment instead
		// of its own page.
		for (int item : new int[] {R.id.tv_menu_my_coupon, R.id.tv_menu_newest_message, R.id.tv_menu_my_collection}) {
			click(item);
			shown(LoginFragment.class);
		}
		logIn("j46empty");
		// The activity is built again after the login so it runs as the new user.
		start();
		click(R.id.tv_menu_my_collection);
		awaitToast("书架上暂时没有图书");
	}

	// ---------------------------------------------------------------- helpers

	private void logIn(String name) throws Exception {
		// The server's login reply is parsed with fastjson, and its USERID is kept for the seeding
		// helpers.
		userId = JSON.parseObject(AppTestSupport.logIn(name, "pw123456")).getString("USERID");
	}

	private void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private void bind(String code) {
		// Binds the code to userId through the client directly, so it is in place before start
		// builds the activity.
		call(l -> ReadHttpClient.getInstance().addCode(userId, code, l));
	}

	/** Types the code on the add-coupon page and confirms, waiting for the page to go back to my coupons. */
	private void redeem(String code) {
		// Lets the transaction that opened the add page finish before the page is looked up.
		idleUntil(() -> false, 50);
		View add = shown(AddCouponFragment.class).getView();
		((TextView) add.findViewById(R.id.add_coupon_edt)).setText(code);
		add.findViewById(R.id.add_coupon_confirm).performClick();
		assertTrue("back to my coupons", idleUntil(() -> visible() instanceof MyCouponFragment, 10000));
		// The code box on the add page must be cleared once the page has gone back.
		assertEquals("", text(add, R.id.add_coupon_edt));
	}

	private void click(int menuItem) {
		activity.findViewById(menuItem).performClick();
		idleUntil(() -> false, 50);
	}

	private Fragment visible() {
		// Returns the first visible fragment in the manager's list order, or null when none is
		// visible.
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f.isVisible()) return f;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private <T extends Fragment> T shown(Class<T> type) {
		Fragment f = visible();
		// The message names the fragment actually found, so a failure shows which page was on
		// screen.
		assertTrue("shown: " + f, type.isInstance(f));
		return (T) f;
	}

	private static MessageBean message(ListView list, int position) {
		return (MessageBean) list.getAdapter().getItem(position);
	}

	/** Swipes row {@code row} to the left with real touch events and returns its menu button titled {@code title}. */
	private static View swipeMenu(SwipeMenuListView list, int row, String title) {
		idleUntil(() -> false, 50);
		ViewGroup r = (ViewGroup) list.getChildAt(row);
		// The swipe runs along the row's vertical middle, starting 5 px from the list's right
		// edge. Five moves of width/6 each travel 5/6 of the width to the left: for a 600 px list,
		// from 595 to 95.
		float y = r.getTop() + r.getHeight() / 2f, x = list.getWidth() - 5, step = list.getWidth() / 6f;
		// Event times start now and step by 10 ms, with the up event at 60 ms, so the list sees a
		// single continuous gesture.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x - step * i, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - step * 5, y, 0));
		// A positive scrollX means the row's content moved aside to show its menu.
		assertTrue("menu open", r.getScrollX() > 0);
		// The menu is the row's second child, and its buttons are matched by their text.
		ViewGroup menu = (ViewGroup) r.getChildAt(1);
		for (int i = 0; i < menu.getChildCount(); i++) {
			if (title.equals(((TextView) menu.getChildAt(i)).getText().toString())) return menu.getChildAt(i);
		}
		throw new AssertionError("no menu item " + title);
	}
}
