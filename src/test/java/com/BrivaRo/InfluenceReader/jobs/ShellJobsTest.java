/*
 * Drives MainActivity's shell under Robolectric: each test builds a fresh activity, taps side-menu
 * items through click, and checks which single fragment is shown with onlyFragmentShown. The tests
 * cover a banner re-launch, menu navigation with the category submenu, the login gate, the unread
 * badge refreshed by broadcast, the double-Back exit that drops unfinished downloads, and the
 * about-us link. Server calls go through ReadHttpClient, and await polls until their asynchronous
 * replies have reached the UI.
 */
package com.BrivaRo.InfluenceReader.jobs;

import static com.BrivaRo.InfluenceReader.AppTestSupport.await;
import static com.BrivaRo.InfluenceReader.AppTestSupport.call;
import static com.BrivaRo.InfluenceReader.AppTestSupport.exitStatusOf;
import static com.BrivaRo.InfluenceReader.AppTestSupport.onlyFragmentShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.BrivaRo.InfluenceReader.AppTestSupport;
import com.BrivaRo.InfluenceReader.R;
import com.BrivaRo.InfluenceReader.ReadHttpClient;
import com.BrivaRo.InfluenceReader.activity.MainActivity;
import com.BrivaRo.InfluenceReader.bean.BookBean;
import com.BrivaRo.InfluenceReader.fragments.AboutUsFragment;
import com.BrivaRo.InfluenceReader.fragments.BookHomeFragment;
import com.BrivaRo.InfluenceReader.fragments.BookShelfFragment;
import com.BrivaRo.InfluenceReader.fragments.ClassificationFragment;
import com.BrivaRo.InfluenceReader.fragments.LatestBookInfoFragment;
import com.BrivaRo.InfluenceReader.fragments.LoginFragment;
import com.BrivaRo.InfluenceReader.fragments.MyCollectionFragment;
import com.BrivaRo.InfluenceReader.fragments.MyCouponFragment;
import com.BrivaRo.InfluenceReader.fragments.NewBookRecommendFragment;
import com.BrivaRo.InfluenceReader.fragments.NewestMessageFragment;
import com.BrivaRo.InfluenceReader.fragments.SalesActivityFragment;
import com.BrivaRo.InfluenceReader.fragments.SettingFragment;
import com.BrivaRo.InfluenceReader.util.SPUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Issue 7: the shell run from MainActivity (J01-J05, J36), against the book server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {

	/**
	 * Each test starts from the state AppTestSupport.newApp sets up, so logins, preferences and
	 * rows from one test don't reach the next.
	 */
	@Before
	public void setUp() throws Exception {
		AppTestSupport.newApp();
	}

	/**
	 * setup() takes the activity through create, start, resume and visible, so its views and first
	 * fragment exist on return.
	 */
	private static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Asserting performClick's result checks a click listener is attached; idling the main looper
	 * then runs the posted fragment transactions before the caller looks at the screen.
	 */
	private static void click(MainActivity a, int id) {
		assertTrue(a.findViewById(id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Menu visibility is read from the container's parent, because while the category list is
	 * shown the container itself is GONE and the menu is still open.
	 */
	private static boolean menuShowing(MainActivity a) {
		return ((View) a.findViewById(R.id.layout_menu_container).getParent()).getVisibility() == View.VISIBLE;
	}

	/** J01: a banner's "jump" re-launch lands on the login page. */
	@Test
	public void bannerJumpStartsOnLoginPage() {
		// The "jump" value of bannerAdkey is the banner re-launch case.
		Intent jump = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("bannerAdkey", "jump");
		MainActivity a = Robolectric.buildActivity(MainActivity.class, jump).setup().get();
		Fragment login = onlyFragmentShown(a, Fragment.class);
		assertTrue(login instanceof LoginFragment);
		assertTrue(login.getView().findViewById(R.id.tv_login_login).isShown());
	}

	/** J02: every menu item opens its screen; "图书分类" swaps the menu to the server's categories and back. */
	@Test
	public void sideMenuOpensEachScreen() {
		MainActivity a = start();
		String[] titles = a.getResources().getStringArray(R.array.slid_title);
		int[] items = {R.id.tv_menu_book_homepage, R.id.tv_new_book_recommend, R.id.tv_menu_sales_activity,
				R.id.tv_menu_latest_newsletter, R.id.tv_menu_feature_set, R.id.tv_menu_about_us, R.id.tv_menu_register_login};
		// Each item's expected text is its entry in slid_title, e.g. the home page item reads
		// slid_title[1]; -1 marks the login item, whose text is the fixed "注册 / 登录" while no one
		// is logged in.
		int[] titleIndex = {1, 3, 4, 6, 11, 12, -1};
		Class<?>[] screens = {BookHomeFragment.class, NewBookRecommendFragment.class, SalesActivityFragment.class,
				LatestBookInfoFragment.class, SettingFragment.class, AboutUsFragment.class, LoginFragment.class};
		for (int i = 0; i < items.length; i++) {
			// The menu is opened again each round because tapping an item closes it.
			click(a, R.id.circle_container);
			assertTrue(menuShowing(a));
			TextView item = (TextView) a.findViewById(items[i]);
			assertEquals(titleIndex[i] < 0 ? "注册 / 登录" : titles[titleIndex[i]], item.getText().toString());
			click(a, items[i]);
			assertFalse("the menu closes", menuShowing(a));
			assertTrue(screens[i].isInstance(onlyFragmentShown(a, Fragment.class)));
		}
		// No user is logged in here, and the unread badge stays hidden.
		assertEquals(View.GONE, a.findViewById(R.id.tv_menu_newst_message_new).getVisibility());
		// a second round keeps no more screens: the ones made anew on each visit are dropped when left
		int kept = a.getSupportFragmentManager().getFragments().size();
		// The second round taps the items without opening the menu; performClick fires the
		// listener whether or not the view is shown.
		for (int item : items) click(a, item);
		assertEquals(kept, a.getSupportFragmentManager().getFragments().size());

		// categories: the menu stays open on the category list, the page shows category 0
		click(a, R.id.circle_container);
		click(a, R.id.tv_menu_book_classification);
		assertTrue(menuShowing(a));
		assertEquals(View.GONE, a.findViewById(R.id.layout_menu_container).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_menu_classify).getVisibility());
		onlyFragmentShown(a, ClassificationFragment.class);
		ListView list = (ListView) a.findViewById(R.id.lv_slid_book_classify);
		// The categories arrive from the server asynchronously; more than one row is needed
		// because row 1 is tapped next.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("少儿", ((TextView) row.findViewById(R.id.tv_classify_menu_second)).getText().toString());
		list.performItemClick(row, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(menuShowing(a));
		Fragment category = onlyFragmentShown(a, Fragment.class);
		assertTrue(category instanceof ClassificationFragment);
		// The tapped row's position (1) and its Classification value (2) reach the category page
		// as fragment arguments.
		assertEquals(1, category.getArguments().getInt("position"));
		assertEquals(2, category.getArguments().getInt("Classification"));
		// The back arrow swaps the category list out for the main menu again.
		click(a, R.id.img_slid_back);
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_menu_container).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.layout_menu_classify).getVisibility());
	}

	/** J03: logged out, the four protected items open the login page; logging in there opens the asked-for screen. */
	@Test
	public void loginGateOpensAskedForScreenAfterLogin() throws Exception {
		// The account logs in once and its saved UserInfo is then removed, so MainActivity starts
		// logged out while the name and password still work on the login page.
		AppTestSupport.logIn("shellgate", "pw123");
		SPUtils.remove(RuntimeEnvironment.getApplication(), "UserInfo");
		MainActivity a = start();
		int[] items = {R.id.tv_menu_book_shelf, R.id.tv_menu_my_coupon, R.id.tv_menu_newest_message, R.id.tv_menu_my_collection};
		// The codeId each login page carries, in the order of items: shelf 2, coupons 6, messages
		// 7, collection 8.
		int[] codes = {2, 6, 7, 8};
		for (int i = 0; i < items.length; i++) {
			click(a, items[i]);
			Fragment login = onlyFragmentShown(a, Fragment.class);
			assertTrue(login instanceof LoginFragment);
			assertEquals(codes[i], login.getArguments().getInt("codeId"));
		}
		// the login page asked for by "my collection" (the earlier ones are dropped)
		View page = onlyFragmentShown(a, Fragment.class).getView();
		((EditText) page.findViewById(R.id.et_login_username)).setText("shellgate");
		((EditText) page.findViewById(R.id.et_login_pwd)).setText("pw123");
		assertTrue(page.findViewById(R.id.tv_login_login).performClick());
		// Login is an asynchronous request; after hasLogin flips, idling lets the posted switch to
		// the asked-for screen run.
		await(() -> a.hasLogin);
		shadowOf(Looper.getMainLooper()).idle();
		onlyFragmentShown(a, MyCollectionFragment.class);
		TextView login = (TextView) a.findViewById(R.id.tv_menu_register_login);
		assertEquals("shellgate", login.getText().toString());
		// Index 0 of getCompoundDrawables is the left drawable, the user icon beside the name.
		assertNotNull("user icon", login.getCompoundDrawables()[0]);
		assertFalse(login.isEnabled());
		// logged in, the rest open at once
		Class<?>[] screens = {BookShelfFragment.class, MyCouponFragment.class, NewestMessageFragment.class};
		for (int i = 0; i < screens.length; i++) {
			click(a, items[i]);
			assertTrue(screens[i].isInstance(onlyFragmentShown(a, Fragment.class)));
		}
	}

	/** J04: the badge shows getMessage's SUM and follows the "com.ation.new.message" broadcast; 0 hides it. */
	@Test
	public void unreadBadgeFollowsServerCount() throws Exception {
		// The login reply is JSON carrying the account's USERID, which the message calls need.
		String userId = new JSONObject(AppTestSupport.logIn("shellbadge", "pw123")).getString("USERID");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = controller.get();
		TextView badge = (TextView) a.findViewById(R.id.tv_menu_newst_message_new);
		// The badge is set once getMessage's reply arrives; the new account starts with three
		// unread messages.
		await(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("3", badge.getText().toString());

		ReadHttpClient client = ReadHttpClient.getInstance();
		String reply = call(l -> client.getMessage(userId, l));
		JSONArray messages = new JSONObject(reply).getJSONObject("MESSAGELIST").getJSONObject("MESSAGES").getJSONArray("MESSAGE");
		// A one-element array serves as a counter the callbacks can increment from inside lambdas.
		int[] read = {0};
		client.readMessage(userId, messages.getJSONObject(0).getInt("ID"), r -> read[0]++);
		await(() -> read[0] == 1);
		// The broadcast makes the activity fetch the count again: 3 messages, 1 read, badge "2".
		a.sendBroadcast(new Intent("com.ation.new.message"));
		await(() -> "2".equals(badge.getText().toString()));

		// Reading the remaining two (indexes 1 and 2) brings the count to 0, which hides the
		// badge.
		for (int i = 1; i < 3; i++) client.readMessage(userId, messages.getJSONObject(i).getInt("ID"), r -> read[0]++);
		await(() -> read[0] == 3);
		a.sendBroadcast(new Intent("com.ation.new.message"));
		await(() -> badge.getVisibility() == View.GONE);

		// Destroying the activity must unregister its receiver, which the check below confirms.
		controller.pause().stop().destroy(); // a closed activity hears the broadcast no more
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("com.ation.new.message")));
	}

	/** J05: the first Back shows the hint; a second within 2 s drops unfinished downloads and exits. */
	@Test
	public void secondBackExitsAndDropsUnfinishedDownloads() throws Exception {
		AppTestSupport.logIn("shellexit", "pw123");
		MainActivity a = start();
		// Two empty files in the cache dir serve as the files of a download still running and one
		// finished.
		File partial = new File(a.getCacheDir(), "101.zip");
		File done = new File(a.getCacheDir(), "102.zip");
		assertTrue(partial.createNewFile() && done.createNewFile());
		BookBean loading = new BookBean();
		loading.setBOOKID("101");
		loading.loadingState = BookBean.isLoading;
		loading.filePath = partial.getPath();
		BookBean loaded = new BookBean();
		loaded.setBOOKID("102");
		loaded.loadingState = BookBean.isLoaded;
		loaded.filePath = done.getPath();
		// The rows are saved straight to the database, so the exit sees one loading and one loaded
		// book without any real download.
		assertTrue(a.dbHelper.save(loading) && a.dbHelper.save(loaded));

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first Back is consumed (true) and only shows the hint; the activity keeps running.
		assertTrue(a.dispatchKeyEvent(back));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		// exitStatusOf runs the second Back and returns the status the app exits with, expected 0.
		assertEquals(0, exitStatusOf(() -> a.dispatchKeyEvent(back)));
		assertTrue(a.isFinishing());
		assertFalse(partial.exists());
		assertTrue(done.exists());
		// Afterwards no row is left with loadingState 1 and exactly one with 2: the loading row is
		// dropped with its file, the loaded one kept.
		assertTrue(a.dbHelper.searchCriteria(BookBean.class, "loadingState", 1).isEmpty());
		assertEquals(1, a.dbHelper.searchCriteria(BookBean.class, "loadingState", 2).size());
	}

	/** J36: about us, its link to the publisher's site, and back home. */
	@Test
	public void aboutUsLinksToPublisherSite() {
		MainActivity a = start();
		click(a, R.id.tv_menu_about_us);
		Fragment about = onlyFragmentShown(a, Fragment.class);
		assertTrue(about instanceof AboutUsFragment);
		assertEquals("关于我们", ((TextView) about.getView().findViewById(R.id.titlebar_title)).getText().toString());
		click(a, R.id.about_us_enter_official_website);
		// The link opens the site through an ACTION_VIEW intent carrying its URL as data.
		Intent site = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.publisher-site.example/", site.getDataString());
		// Exactly one activity was started by the tap.
		assertNull(shadowOf(a).getNextStartedActivity());
		about.getView().findViewById(R.id.titlebar_back).performClick();
		// Idling runs the back-stack change before checking that the home page is shown.
		shadowOf(Looper.getMainLooper()).idle();
		onlyFragmentShown(a, BookHomeFragment.class);
	}
}
