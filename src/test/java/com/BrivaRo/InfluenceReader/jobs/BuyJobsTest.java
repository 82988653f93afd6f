package com.BrivaRo.InfluenceReader.jobs;

import static com.BrivaRo.InfluenceReader.AppTestSupport.await;
import static com.BrivaRo.InfluenceReader.AppTestSupport.awaitReplies;
import static com.BrivaRo.InfluenceReader.AppTestSupport.awaitToast;
import static com.BrivaRo.InfluenceReader.AppTestSupport.call;
import static com.BrivaRo.InfluenceReader.AppTestSupport.idleUntil;
import static com.BrivaRo.InfluenceReader.AppTestSupport.shown;
import static com.BrivaRo.InfluenceReader.AppTestSupport.tap;
import static com.BrivaRo.InfluenceReader.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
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
import com.BrivaRo.InfluenceReader.fragments.ActivityDetailFragment;
import com.BrivaRo.InfluenceReader.fragments.DetailContentFragment;
import com.BrivaRo.InfluenceReader.fragments.SuitDetailFragment;
import com.BrivaRo.InfluenceReader.util.alipay.AliPayUtils;
import com.BrivaRo.InfluenceReader.util.wxpay.WXPayUtils;
import com.BrivaRo.InfluenceReader.wxapi.WXPayEntryActivity;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Buying (issue 10): free, WeChat, Alipay and coupon routes from the detail, suit and sales-activity pages. */
@RunWith(RobolectricTestRunner.class)
public class BuyJobsTest {

	private String uid;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.newApp();
		String name = "buyer" + System.nanoTime();
		uid = new JSONObject(AppTestSupport.logIn(name, "secret1")).getString("USERID");
	}

	@Test
	public void freeBookIsRecordedThenRefused() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		View page = openBook(a, "101", "免费");
		tap(page, R.id.tv_hot_comment_buy);
		await(() -> "已购买".equals(text(page, R.id.tv_hot_comment_buy)));
		assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.ation.myBooks.buy".equals(i.getAction())));
		assertEquals(List.of("101"), bought());

		tap(page, R.id.tv_hot_comment_buy);
		assertEquals("请进入我的书架，点击云端图书下载至本地", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("101"), bought());
	}

	/** A book of suit 301 paid singly by WeChat is recorded as that book only; unpaid records nothing. */
	@Test
	public void weChatPaysOneBookOfASuit() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		View page = openBook(a, "103", "¥ 8.0 购买");

		tap(page, R.id.tv_hot_comment_buy);
		sheet("微信支付");
		assertEquals("支付结果：支付取消", payResult(a));
		assertEquals(List.of(), bought());

		WXAPIFactory.setNextPaid(true);
		tap(page, R.id.tv_hot_comment_buy);
		sheet("微信支付");
		assertEquals("支付结果：支付成功", payResult(a));
		awaitToast("购买成功");
		assertEquals(List.of("103"), bought());
	}

	/**
	 * The first activity is gone and another user logged in: neither pay helper keeps the gone activity, and WeChat pay
	 * and Alipay run from the new activity, WeChat for that user.
	 */
	@Test
	public void weChatPaysFromANewActivityForTheUserLoggedInNow() throws Exception {
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		tap(openBook(first.get(), "103", "¥ 8.0 购买"), R.id.tv_hot_comment_buy);
		sheet("微信支付");
		assertEquals("支付结果：支付取消", payResult(first.get()));
		MainActivity gone = first.pause().stop().destroy().get();
		for (Class<?> c : new Class<?>[] {WXPayUtils.class, AliPayUtils.class})   // Alipay's made by the gone detail page
			for (Field f : c.getDeclaredFields())
				if (Modifier.isStatic(f.getModifiers()) && f.trySetAccessible())
					assertNotSame(c.getSimpleName() + "." + f.getName(), gone, f.get(null));

		String other = new JSONObject(AppTestSupport.logIn("buyer" + System.nanoTime(), "secret1")).getString("USERID");
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		View page = openBook(a, "103", "¥ 8.0 购买");
		tap(page, R.id.tv_hot_comment_buy);
		sheet("微信支付");
		assertEquals("支付结果：支付取消", payResult(a));
		assertSame("its loading dialog", a, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
		assertEquals(other, lastPayOrder()[2]);
		tap(page, R.id.tv_hot_comment_buy);
		sheet("支付宝支付");
		assertSame("Alipay's loading dialog", a, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
		awaitToast("支付失败");
	}

	/** Alipay on a single book: the order is signed and paid through PayTask; only "9000" records the book. */
	@Test
	public void alipayPaysOneBook() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		View page = openBook(a, "102", "¥ 12.5 购买");

		tap(page, R.id.tv_hot_comment_buy);
		sheet("支付宝支付");
		awaitToast("支付失败");
		assertEquals(List.of(), bought());

		PayTask.setNextPaid(true);
		tap(page, R.id.tv_hot_comment_buy);
		sheet("支付宝支付");
		awaitToast("购买成功");
		assertEquals(List.of("102"), bought());
	}

	/**
	 * Suit 301 (15.0) with coupons: expired and used ones are not offered, a coupon smaller than the suit's price
	 * (though not the book's 8.0) is refused, the dialog preselects its first item each time, and a big enough one
	 * buys the whole suit.
	 */
	@Test
	public void suitBoughtWithCoupon() {
		ReadHttpClient client = ReadHttpClient.getInstance();
		String used = AppTestSupport.SERVER.issueCode(50, LocalDate.now().plusDays(30).toString());
		for (String code : new String[] {AppTestSupport.SERVER.issueCode(50, "2015-01-01"), used,
				AppTestSupport.SERVER.issueCode(10, LocalDate.now().toString()),
				AppTestSupport.SERVER.issueCode(20, LocalDate.now().plusDays(30).toString())}) {
			call(l -> client.addCode(uid, code, l));
		}
		call(l -> client.useEleCode(uid, used, 1, l));

		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		View detail = openBook(a, "103", "¥ 8.0 购买");
		tap(detail, R.id.tv_hot_comment_all_buy);
		View suit = shown(a, SuitDetailFragment.class);
		await(() -> "¥ 15.0 购买整套书".equals(text(suit, R.id.suit_detail_buy)));

		AlertDialog coupons = couponDialog(suit, R.id.suit_detail_buy);
		ListView items = coupons.getListView();
		assertEquals(2, items.getAdapter().getCount());
		assertEquals("10.0元", items.getAdapter().getItem(0).toString());
		assertEquals("20.0元", items.getAdapter().getItem(1).toString());
		shadowOf(coupons).clickOnItem(1);
		press(coupons, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("支付取消", ShadowToast.getTextOfLatestToast());

		press(couponDialog(suit, R.id.suit_detail_buy), AlertDialog.BUTTON_POSITIVE);
		assertEquals("不够支付该书，请选择其他的支付方式", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(), bought());

		coupons = couponDialog(suit, R.id.suit_detail_buy);
		shadowOf(coupons).clickOnItem(1);
		press(coupons, AlertDialog.BUTTON_POSITIVE);
		await(() -> "已经购买过该套装书".equals(text(suit, R.id.suit_detail_buy)));
		assertFalse(suit.findViewById(R.id.suit_detail_buy).isEnabled());
		assertEquals(List.of("103", "104", "106"), bought());
	}

	/** Sales activity 5 paid by Alipay records the activity; opened again, its button refuses. */
	@Test
	public void activityBoughtWithAlipayThenRefused() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		View page = openActivity(a);
		assertEquals("现价：19.9", text(page, R.id.get_free_activity_price));
		PayTask.setNextPaid(true);
		tap(page, R.id.get_free_activity_price);
		sheet("支付宝支付");
		awaitToast("获取成功");
		assertEquals("已经购买过该活动", text(page, R.id.get_free_activity_price));
		assertEquals(List.of("102", "108", "110"), bought());

		View again = openActivity(a);
		await(() -> "已经购买过该活动".equals(text(again, R.id.get_free_activity_price)));
		int dialogs = ShadowDialog.getShownDialogs().size();
		tap(again, R.id.get_free_activity_price);
		assertEquals("已经购买过该活动", ShadowToast.getTextOfLatestToast());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	/** The activity pages unregister their receivers when the activity goes. */
	@Test
	public void activityPagesLeaveNoReceiverBehind() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		openActivity(c.get());
		openActivity(c.get());
		c.pause().stop().destroy();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.anyMatch(r -> r.getIntentFilter().hasAction("com.ation.myBooks.buy.activity")));
	}

	/** The coupon list can't be had (network down): the loading dialog goes and the user is told, on each page. */
	@Test
	public void couponListFailureIsShown() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		View detail = openBook(a, "103", "¥ 8.0 购买");
		Runnable up = DetailJobsTest.networkDownFor("/getCode");
		try {
			couponsFail(detail, R.id.tv_hot_comment_buy);
			tap(detail, R.id.tv_hot_comment_all_buy);
			View suit = shown(a, SuitDetailFragment.class);
			await(() -> "¥ 15.0 购买整套书".equals(text(suit, R.id.suit_detail_buy)));
			couponsFail(suit, R.id.suit_detail_buy);
			couponsFail(openActivity(a), R.id.get_free_activity_price);
		} finally {
			up.run();
		}
	}

	// ---------------------------------------------------------------- helpers

	/** Taps the book in the home page's new-book strip; waits until its detail page shows {@code label} on the buy button. */
	private static View openBook(MainActivity a, String bookId, String label) {
		AdapterView<?> strip = (AdapterView<?>) a.findViewById(R.id.gv_new_book_recommend);
		await(() -> strip.getAdapter() != null && strip.getAdapter().getCount() > 0);
		for (int i = 0; i < strip.getAdapter().getCount(); i++) {
			if (((BookBean) strip.getAdapter().getItem(i)).getBOOKID().equals(bookId)) strip.performItemClick(null, i, i);
		}
		View page = shown(a, DetailContentFragment.class);
		await(() -> label.equals(text(page, R.id.tv_hot_comment_buy)));
		awaitReplies();   // isBuyBooks too: its late reply would reset the bought flag after a purchase
		return page;
	}

	/** Side menu "促销活动", then the first activity of the list; waits for its price button. */
	private static View openActivity(MainActivity a) {
		a.findViewById(R.id.tv_menu_sales_activity).performClick();
		ListView list = (ListView) shown(a, com.BrivaRo.InfluenceReader.fragments.SalesActivityFragment.class)
				.findViewById(R.id.sales_activity_lv);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		list.performItemClick(null, 0, 0);
		View page = shown(a, ActivityDetailFragment.class);
		await(() -> page.findViewById(R.id.get_free_activity_price) != null
				&& !"购买".equals(text(page, R.id.get_free_activity_price)));
		awaitReplies();   // the page asks getBooksIsBuyActId again after its book list: a late "not bought" would undo a purchase
		return page;
	}

	/** Taps the pay sheet's item {@code label}. */
	private static void sheet(String label) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		ViewGroup items = (ViewGroup) d.findViewById(R.id.lLayout_content);
		for (int i = 0; i < items.getChildCount(); i++) {
			if (label.equals(((TextView) items.getChildAt(i)).getText().toString())) items.getChildAt(i).performClick();
		}
		assertFalse(d.isShowing());
	}

	/** Buy button → "电子券支付" → waits for the coupon choice dialog. */
	private static AlertDialog couponDialog(View page, int buttonId) {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		tap(page, buttonId);
		sheet("电子券支付");
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void couponsFail(View page, int buttonId) {
		ShadowToast.reset();
		tap(page, buttonId);
		sheet("电子券支付");
		awaitToast("支付失败");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private static void press(AlertDialog d, int button) {
		d.getButton(button).performClick();
		idleUntil(() -> true, 0);
	}

	/** Waits for the WeChat stand-in to start WXPayEntryActivity, starts it and returns what it shows. */
	private static String payResult(MainActivity a) {
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), next.getComponent().getClassName());
		WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class, next).setup().get();
		return ((TextView) pay.findViewById(R.id.pay_result_message)).getText().toString();
	}

	/** The last pay order the server recorded: {no, weixin|zfb, userId, type, id, price}. */
	@SuppressWarnings("unchecked")
	private static String[] lastPayOrder() throws ReflectiveOperationException {
		Field f = AppTestSupport.SERVER.getClass().getDeclaredField("orders");
		f.setAccessible(true);
		synchronized (AppTestSupport.SERVER) {
			List<String[]> orders = (List<String[]>) f.get(AppTestSupport.SERVER);
			return orders.get(orders.size() - 1);
		}
	}

	/** The book ids the server has recorded as bought by this test's user. */
	private List<String> bought() {
		String reply = call(l -> ReadHttpClient.getInstance().getBuyBooks(uid, 0, 20, l));
		List<String> ids = new ArrayList<>();
		for (Matcher m = Pattern.compile("\"BOOKID\":\"?(\\d+)").matcher(reply); m.find(); ) ids.add(m.group(1));
		ids.sort(null);
		return ids;
	}
}
