package com.BrivaRo.InfluenceReader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.BrivaRo.InfluenceReader.util.DbHelper;
import com.BrivaRo.InfluenceReader.bean.SalesActivity;
import com.BrivaRo.InfluenceReader.util.SPUtils;
import com.BrivaRo.InfluenceReader.util.alipay.AliPayUtils;
import com.alipay.sdk.app.PayTask;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import bookserver.BookServer;

/**
 * Shared by the app's tests: the book server stand-in (started once, its address set as "influence.server" before
 * UrlInterface is loaded), main-looper idling while replies arrive on worker threads, and logging a user in.
 * Call {@link #newApp()} first in each test (a @Before), which also makes sure the server is up.
 */
public final class AppTestSupport {

	public static final BookServer SERVER;

	static {
		try {
			SERVER = BookServer.start(0);
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
		System.setProperty("influence.server", "http://127.0.0.1:" + SERVER.getPort());
	}

	private AppTestSupport() {
	}

	/**
	 * Each test has a new application, as a new process would: drops the app's per-process singletons made from a
	 * Context (ReadHttpClient, DbHelper) and makes ReadHttpClient again for this test's application.
	 */
	public static void newApp() throws Exception {
		for (Class<?> c : new Class<?>[] {ReadHttpClient.class, DbHelper.class}) {
			Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		ReadHttpClient.makeInstance(RuntimeEnvironment.getApplication());
	}

	/** Idles the main looper until {@code done} holds or {@code ms} have passed; returns whether it holds. */
	public static boolean idleUntil(BooleanSupplier done, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/**
	 * Registers {@code userName} on the server through the app's ReadHttpClient (logging in when the name is taken)
	 * and stores the reply's USER JSON under "UserInfo", as the login screen does. Returns that JSON.
	 */
	public static String logIn(String userName, String password) throws Exception {
		final String[] reply = new String[1];
		ReadHttpClient client = ReadHttpClient.getInstance();
		client.register(userName, userName, password, "", r -> reply[0] = r);
		if (!idleUntil(() -> reply[0] != null, 10000)) throw new AssertionError("no Register reply");
		if (!reply[0].contains("USER")) {
			reply[0] = null;
			client.login(userName, password, "", r -> reply[0] = r);
			if (!idleUntil(() -> reply[0] != null, 10000)) throw new AssertionError("no Login reply");
		}
		String user = new JSONObject(reply[0]).getJSONObject("USER").toString();
		SPUtils.put(RuntimeEnvironment.getApplication(), "UserInfo", user);
		return user;
	}

	/**
	 * Buys a paid item as the pay sheets do, through AliPayUtils.pay(item) with the Alipay stand-in set paid for this one
	 * payment: a BookBean singly when its suitId is "0", else its suit; or a SalesActivity. The logged-in user is the
	 * buyer. Idles until the server's reply to the purchase shows ("购买成功"/"获取成功").
	 */
	public static void buyWithAlipay(Activity activity, Object item) throws Exception {
		Field f = AliPayUtils.class.getDeclaredField("payInstance");   // a singleton: make it for this test's activity
		f.setAccessible(true);
		f.set(null, null);
		AliPayUtils[] pay = new AliPayUtils[1];
		pay[0] = AliPayUtils.getInstance(activity, new Handler(Looper.getMainLooper(), m -> {
			pay[0].handlePayResult(m);
			return true;
		}));
		String done = item instanceof SalesActivity ? "获取成功" : "购买成功";
		int toasts = ShadowToast.shownToastCount();
		PayTask.setNextPaid(true);
		pay[0].pay(item);
		if (!idleUntil(() -> ShadowToast.shownToastCount() > toasts && done.equals(ShadowToast.getTextOfLatestToast()), 10000))
			throw new AssertionError("not bought by Alipay: " + ShadowToast.getTextOfLatestToast());
	}
}
