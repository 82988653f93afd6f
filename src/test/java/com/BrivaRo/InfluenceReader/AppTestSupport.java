package com.BrivaRo.InfluenceReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.BrivaRo.InfluenceReader.ReadHttpClient.OnSuccessfulResultListener;
import com.BrivaRo.InfluenceReader.activity.MainActivity;
import com.BrivaRo.InfluenceReader.util.DbHelper;
import com.BrivaRo.InfluenceReader.bean.SalesActivity;
import com.BrivaRo.InfluenceReader.util.SPUtils;
import com.BrivaRo.InfluenceReader.util.alipay.AliPayUtils;
import com.alipay.sdk.app.PayTask;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import bookserver.BookServer;

/**
 * Shared by the app's tests: the book server stand-in (started once, its address set as "influence.server" before
 * UrlInterface is loaded), main-looper idling while replies arrive on worker threads, logging a user in, and the small
 * steps the job tests share. Call {@link #newApp()} first in each test (a @Before), which also makes sure the server is up.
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

	/** Idles the main looper until {@code done} holds; fails after 10 s. */
	public static void await(BooleanSupplier done) {
		assertTrue(idleUntil(done, 10000));
	}

	/** Idles the main looper until the latest toast reads {@code text}; fails after 10 s. */
	public static void awaitToast(String text) {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Idles the main looper until no request the app sent is still out and every reply has been handled: the xUtils
	 * stand-in runs each request on its own "HttpUtils" thread, which posts its reply to the main looper before it ends.
	 * For waits that a view's first state would satisfy too early, and before a tap that a late reply would undo.
	 */
	public static void awaitReplies() {
		assertTrue("requests still out", idleUntil(() -> !requestOut() && shadowOf(Looper.getMainLooper()).isIdle(), 10000));
	}

	private static boolean requestOut() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("HttpUtils") && t.isAlive()) return true;
		}
		return false;
	}

	/** One request through the app's ReadHttpClient; returns the reply. */
	public static String call(Consumer<OnSuccessfulResultListener> request) {
		final String[] reply = new String[1];
		request.accept(r -> reply[0] = r);
		await(() -> reply[0] != null);
		return reply[0];
	}

	/** Clicks the view {@code id} under {@code root} and idles the main looper once. */
	public static void tap(View root, int id) {
		root.findViewById(id).performClick();
		idleUntil(() -> true, 0);
	}

	/** The text of the TextView {@code id} under {@code root}; null while there is none (a list's footer not laid out yet). */
	public static String text(View root, int id) {
		View v = root.findViewById(id);
		return v instanceof TextView ? ((TextView) v).getText().toString() : null;
	}

	/** The texts of every TextView in the tree under {@code v}. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		if (v instanceof TextView) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		}
		return out;
	}

	/** Waits until a visible fragment of {@code type} is in the activity; returns its view. */
	public static View shown(MainActivity activity, Class<?> type) {
		final View[] page = new View[1];
		assertTrue(type.getSimpleName() + " shown", idleUntil(() -> {
			for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
				if (type.isInstance(f) && f.isVisible()) page[0] = f.getView();
			}
			return page[0] != null;
		}, 10000));
		return page[0];
	}

	/** The one fragment the activity shows now (after one idle), which must be a {@code type}. */
	public static <T extends Fragment> T onlyFragmentShown(MainActivity activity, Class<T> type) {
		idleUntil(() -> true, 0);
		List<Fragment> shown = new ArrayList<>();
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f.isAdded() && !f.isHidden()) shown.add(f);
		}
		assertEquals("fragments shown: " + shown, 1, shown.size());
		assertTrue("shown: " + shown.get(0), type.isInstance(shown.get(0)));
		return type.cast(shown.get(0));
	}

	/** Runs {@code action} with System.exit stopped and returns the status it exited with; fails if it didn't exit. */
	public static int exitStatusOf(Runnable action) {
		final int[] status = new int[1];
		SecurityManager none = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int exitStatus) {
				status[0] = exitStatus;
				throw new SecurityException("exit " + exitStatus);
			}
		});
		try {
			action.run();
			throw new AssertionError("no exit");
		} catch (SecurityException exited) {
			return status[0];
		} finally {
			System.setSecurityManager(none);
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
