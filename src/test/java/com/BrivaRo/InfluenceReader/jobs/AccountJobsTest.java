/*
 * Drives MainActivity's account screens against the test book server: password and social login,
 * registration, forgotten password, nickname and password change, feedback, the settings switches
 * and logout. A test usually creates its account first with account() or AppTestSupport.logIn(),
 * then builds the activity with start() and moves through the side menu with menu(). It checks the
 * one fragment shown and reads the login state from the "UserInfo" preference through stored().
 * Activities the app launches are taken from the started intents by started() and built there,
 * because Robolectric does not start them by itself.
 */
package com.BrivaRo.InfluenceReader.jobs;

import static com.BrivaRo.InfluenceReader.AppTestSupport.await;
import static com.BrivaRo.InfluenceReader.AppTestSupport.awaitToast;
import static com.BrivaRo.InfluenceReader.AppTestSupport.onlyFragmentShown;
import static com.BrivaRo.InfluenceReader.AppTestSupport.tap;
import static com.BrivaRo.InfluenceReader.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.BrivaRo.InfluenceReader.AppTestSupport;
import com.BrivaRo.InfluenceReader.R;
import com.BrivaRo.InfluenceReader.activity.MainActivity;
import com.BrivaRo.InfluenceReader.activity.SettingChangeNicknameActivity;
import com.BrivaRo.InfluenceReader.activity.SettingChangePasswordActivity;
import com.BrivaRo.InfluenceReader.activity.SettingForgetPasswordActivity;
import com.BrivaRo.InfluenceReader.activity.SettingFreebackActivity;
import com.BrivaRo.InfluenceReader.fragments.BookHomeFragment;
import com.BrivaRo.InfluenceReader.fragments.LoginFragment;
import com.BrivaRo.InfluenceReader.fragments.MyCollectionFragment;
import com.BrivaRo.InfluenceReader.fragments.RegisterFragment;
import com.BrivaRo.InfluenceReader.fragments.SettingFragment;
import com.BrivaRo.InfluenceReader.util.SPUtils;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Issue 11: the account (jobs J27–J35) from MainActivity against the book server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Kept alongside the activity so that a test can pause and resume it.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.newApp();
	}

	@Test
	public void loginWithPasswordOpensTheScreenThatAskedForIt() throws Exception {
		// Creates the account and then logs it out, so the app starts logged out.
		String nick = account("acct27");
		start();
		// My collection needs a login, so the app shows the login page first. After the login it
		// must come back to the collection page.
		menu(R.id.tv_menu_my_collection);
		LoginFragment login = onlyFragmentShown(activity, LoginFragment.class);
		type(login.getView(), R.id.et_login_username, "acct27");
		type(login.getView(), R.id.et_login_pwd, "secret1");
		tap(login.getView(), R.id.tv_login_login);
		// The login reply arrives on a worker thread, so the test waits for the stored user rather
		// than checking right after the tap.
		await(() -> stored() != null);
		onlyFragmentShown(activity, MyCollectionFragment.class);
		assertTrue(ShadowToast.showedToast("登录成功"));
		assertEquals(nick, text(activity.getWindow().getDecorView(), R.id.tv_menu_register_login));
		assertTrue(activity.hasLogin);
	}

	@Test
	public void loginRefusesEmptyFieldsAndShowsTheServersStatus() throws Exception {
		account("acct27b");
		start();
		menu(R.id.tv_menu_register_login);
		View v = onlyFragmentShown(activity, LoginFragment.class).getView();
		// Empty fields are refused before any request is sent, so the toast is read right after
		// the tap's single idle.
		tap(v, R.id.tv_login_login);
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		// The padded name still finds the account: the server answers with the wrong-password
		// status, not the unknown-user one.
		type(v, R.id.et_login_username, "  acct27b ");
		tap(v, R.id.tv_login_login);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		type(v, R.id.et_login_pwd, "wrong1");
		tap(v, R.id.tv_login_login);
		awaitToast("密码不正确");
		type(v, R.id.et_login_username, "nobody-acct27b");
		tap(v, R.id.tv_login_login);
		awaitToast("用户名不正确");
		onlyFragmentShown(activity, LoginFragment.class);
		// None of the failed attempts may store a user.
		assertNull(stored());
		// the user leaves for the home page before the reply: the login page is gone, its toast still shows
		type(v, R.id.et_login_username, "acct27b");
		// performClick is used here instead of tap(), so the home page is opened before the reply
		// can be handled. The toast must still appear after the login page has been replaced.
		v.findViewById(R.id.tv_login_login).performClick();
		activity.findViewById(R.id.tv_menu_book_homepage).performClick();
		awaitToast("密码不正确");
	}

	/** Each platform button signs in through the social stand-in and threeLogin; settings' logout then goes through deleteOauth. */
	@Test
	public void socialLoginOnEachPlatformThenLogout() throws Exception {
		start();
		// Index i of both arrays corresponds to loginType i in the stored user, which is why the
		// loop counter is compared with loginType.
		int[] buttons = {R.id.ll_qq_login, R.id.ll_weixin_login, R.id.ll_weibo_login, R.id.ll_douban_login};
		String[] names = {"QQ", "WEIXIN", "SINA", "DOUBAN"};
		// Each pass ends logged out and back on the home page, so the next pass starts from the
		// same state.
		for (int type = 0; type < 4; type++) {
			menu(R.id.tv_menu_register_login);
			tap(onlyFragmentShown(activity, LoginFragment.class).getView(), buttons[type]);
			await(() -> stored() != null);
			JSONObject user = new JSONObject(stored());
			assertEquals(type, user.getInt("loginType"));
			assertEquals("Local " + names[type] + " user", user.getString("USERNICKNAME"));
			onlyFragmentShown(activity, BookHomeFragment.class);
			assertEquals(user.getString("USERNICKNAME"), text(activity.getWindow().getDecorView(), R.id.tv_menu_register_login));
			menu(R.id.tv_menu_feature_set);
			tap(onlyFragmentShown(activity, SettingFragment.class).getView(), R.id.setting_log_out_btn);
			// Logging out of a social login waits for a server reply, so the test waits here. A
			// password login clears the user synchronously, as the last test shows.
			await(() -> stored() == null && "退出成功".equals(ShadowToast.getTextOfLatestToast()));
			onlyFragmentShown(activity, BookHomeFragment.class);
		}
	}

	@Test
	public void registerChecksTheFormThenTheServerThenOpensLogin() throws Exception {
		account("acct29taken");
		start();
		menu(R.id.tv_menu_register_login);
		tap(onlyFragmentShown(activity, LoginFragment.class).getView(), R.id.tv_finish_register);
		View v = onlyFragmentShown(activity, RegisterFragment.class).getView();
		// Each row breaks one form rule, and the form is checked before any request is sent, so
		// the toast can be read without waiting. The lengths 5 and 17 fall just outside the
		// allowed range of 6 to 16.
		String[][] steps = { // user, nickname, password, repeat, expected toast
				{"", "", "", "", "用户名不能为空"}, {"acct29", " ", "", "", "昵称不能为空"}, {"acct29", "读者29", "", "", "密码不能为空"},
				{"acct29", "读者29", "12345", "12345", "密码长度在6-16位之间"},
				{"acct29", "读者29", "12345678901234567", "12345678901234567", "密码长度在6-16位之间"},
				{"acct29", "读者29", "secret29", "secret30", "密码不一致"}};
		for (String[] s : steps) {
			fillRegister(v, s);
			assertEquals(s[4], ShadowToast.getTextOfLatestToast());
		}
		// fillRegister reads only the first four entries, so a row with no expected toast is
		// enough here.
		fillRegister(v, new String[] {"acct29taken", "读者29", "secret29", "secret29"});
		awaitToast("用户名已存在");
		// The repeat has surrounding spaces but still counts as matching "secret29".
		fillRegister(v, new String[] {"acct29", "读者29", "secret29", " secret29 "});
		awaitToast("注册成功");
		onlyFragmentShown(activity, LoginFragment.class);
		// A successful registration opens the login page without storing a user.
		assertNull(stored());
		// logIn finds the name taken and logs in instead. This proves that the account and its
		// nickname reached the server.
		assertEquals("读者29", new JSONObject(AppTestSupport.logIn("acct29", "secret29")).getString("USERNICKNAME"));
	}

	@Test
	public void forgotPasswordLinkOnLoginChecksTheEmailAndAsksTheServer() throws Exception {
		start();
		menu(R.id.tv_menu_register_login);
		tap(onlyFragmentShown(activity, LoginFragment.class).getView(), R.id.tv_forget_password);
		// The link starts a separate activity, which is taken from the started intent and set up
		// here.
		Activity page = started(SettingForgetPasswordActivity.class);
		View v = page.getWindow().getDecorView();
		assertEquals("找回密码", text(v, R.id.setting_forget_titlebar_title));
		tap(v, R.id.btn_setting_forget_password);
		assertEquals("邮箱不能为空！", ShadowToast.getTextOfLatestToast());
		type(v, R.id.et_forget_emailaddress, "reader-at-example");
		tap(v, R.id.btn_setting_forget_password);
		assertEquals("请输入正确个格式的邮箱！", ShadowToast.getTextOfLatestToast());
		type(v, R.id.et_forget_emailaddress, "nobody@example.com");
		tap(v, R.id.btn_setting_forget_password);
		awaitToast("邮箱错误，请重新输入！");
		// After the server refuses the address, the email field is cleared.
		assertEquals("", text(v, R.id.et_forget_emailaddress));
		// The account is created only now, so the earlier request could not find it.
		account("acct30@example.com");
		type(v, R.id.et_forget_emailaddress, "acct30@example.com");
		tap(v, R.id.btn_setting_forget_password);
		// A success finishes the page instead of leaving it open.
		await(page::isFinishing);
		assertEquals("请查收邮件，修改密码！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void changeNicknameFromSettingsStoresTheNewUser() throws Exception {
		// The user is logged in before the activity starts, so settings see a stored user.
		AppTestSupport.logIn("acct31", "secret1");
		start();
		menu(R.id.tv_menu_feature_set);
		tap(onlyFragmentShown(activity, SettingFragment.class).getView(), R.id.setting_change_nickname);
		Activity page = started(SettingChangeNicknameActivity.class);
		View v = page.getWindow().getDecorView();
		type(v, R.id.et_change_nickname, "新昵称");
		type(v, R.id.et_change_nickname_password, "wrong1");
		tap(v, R.id.btn_setting_change_nickname);
		awaitToast("密码错误");
		// After a wrong password, only the password field is cleared.
		assertEquals("", text(v, R.id.et_change_nickname_password));
		type(v, R.id.et_change_nickname_password, "secret1");
		tap(v, R.id.btn_setting_change_nickname);
		await(page::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("新昵称", new JSONObject(stored()).getString("USERNICKNAME"));
		// Pausing and resuming makes the activity read the stored user again and update the menu's
		// name.
		controller.pause().resume();
		assertEquals("新昵称", text(activity.getWindow().getDecorView(), R.id.tv_menu_register_login));
	}

	@Test
	public void changePasswordFromSettingsChecksTheRepeatAndTheServersStatus() throws Exception {
		AppTestSupport.logIn("acct32", "secret1");
		start();
		menu(R.id.tv_menu_feature_set);
		tap(onlyFragmentShown(activity, SettingFragment.class).getView(), R.id.setting_change_password);
		Activity page = started(SettingChangePasswordActivity.class);
		View v = page.getWindow().getDecorView();
		fillPassword(v, "secret1", "secret2", "secret3");
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
		// A mismatch is caught before any request: the old password stays and the new one is
		// cleared.
		assertEquals("secret1", text(v, R.id.et_change_password_old));
		assertEquals("", text(v, R.id.et_change_password_new));
		fillPassword(v, "wrong1", "secret2", "secret2");
		awaitToast("密码错误");
		assertEquals("", text(v, R.id.et_change_password_old));
		fillPassword(v, "secret1", "secret2", "secret2");
		await(page::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("acct32", new JSONObject(AppTestSupport.logIn("acct32", "secret2")).getString("USERNAME"));

		// a stored user the server doesn't know
		SPUtils.put(RuntimeEnvironment.getApplication(), "UserInfo", "{\"USERID\":\"999\",\"userStatus\":1,\"loginType\":4}");
		// A fresh page is built directly, so it reads this stored user rather than the earlier
		// one.
		View other = Robolectric.buildActivity(SettingChangePasswordActivity.class).setup().get().getWindow().getDecorView();
		fillPassword(other, "secret1", "secret2", "secret2");
		awaitToast("用户不存在");
	}

	@Test
	public void feedbackFromSettingsSendsTheTypedText() throws Exception {
		String uid = new JSONObject(AppTestSupport.logIn("acct33", "secret1")).getString("USERID");
		start();
		menu(R.id.tv_menu_feature_set);
		tap(onlyFragmentShown(activity, SettingFragment.class).getView(), R.id.setting_feedback);
		View v = started(SettingFreebackActivity.class).getWindow().getDecorView();
		assertEquals("意见反馈", text(v, R.id.titlebar_title));
		type(v, R.id.et_freeback, "希望增加夜间模式");
		tap(v, R.id.btn_setting_freeback);
		// The server must record the user's ID, the typed text and the type value "3" that the app
		// sends with the feedback.
		await(() -> feedback().stream().anyMatch(f -> f[0].equals(uid) && f[1].equals("希望增加夜间模式") && f[2].equals("3")));
	}

	@Test
	public void settingsKeepTheSwitchesAndShowTheVersion() throws Exception {
		start();
		menu(R.id.tv_menu_feature_set);
		View v = onlyFragmentShown(activity, SettingFragment.class).getView();
		assertEquals("1.0", text(v, R.id.setting_current_version_tv));
		// The logout button is hidden while no user is stored.
		assertEquals(View.GONE, v.findViewById(R.id.setting_log_out_btn).getVisibility());
		tap(v, R.id.setting_prevent_dormancy_tb);
		assertEquals("启用防止休眠", ShadowToast.getTextOfLatestToast());
		// Two taps leave automatic update off. The stored false differs from the default of true
		// passed to getBoolean below, so the value was really written.
		tap(v, R.id.setting_automatic_update_tb);
		tap(v, R.id.setting_automatic_update_tb);
		assertEquals("关闭自动更新", ShadowToast.getTextOfLatestToast());
		assertTrue(SPUtils.getBoolean(activity, "preventDormancy", false));
		assertFalse(SPUtils.getBoolean(activity, "automaticUpdate", true));
		// left and opened again: the switches show the stored values, with no toast
		menu(R.id.tv_menu_book_homepage);
		// Toasts are cleared so that the check below shows the reopened page sets its switches
		// without showing any toast.
		ShadowToast.reset();
		menu(R.id.tv_menu_feature_set);
		View again = onlyFragmentShown(activity, SettingFragment.class).getView();
		assertTrue(((CompoundButton) again.findViewById(R.id.setting_prevent_dormancy_tb)).isChecked());
		assertFalse(((CompoundButton) again.findViewById(R.id.setting_automatic_update_tb)).isChecked());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void logoutFromSettingsClearsTheUserAndGoesHome() throws Exception {
		String nick = new JSONObject(AppTestSupport.logIn("acct35", "secret1")).getString("USERNICKNAME");
		start();
		assertEquals(nick, text(activity.getWindow().getDecorView(), R.id.tv_menu_register_login));
		menu(R.id.tv_menu_feature_set);
		tap(onlyFragmentShown(activity, SettingFragment.class).getView(), R.id.setting_log_out_btn);
		// A password-login logout takes effect at once, so these checks follow the tap without
		// waiting.
		assertNull(stored());
		assertFalse(activity.hasLogin);
		assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
		assertEquals("注册 / 登录", text(activity.getWindow().getDecorView(), R.id.tv_menu_register_login));
		onlyFragmentShown(activity, BookHomeFragment.class);
		// Logout also relaunches MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which clears the
		// activities above it.
		Intent relaunch = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
		assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	// ---------------------------------------------------------------- helpers

	/** Registers {@code name} (password "secret1") on the server, logged out; returns the nickname. */
	private static String account(String name) throws Exception {
		// logIn registers the name with "secret1", or logs in when the name already exists.
		String nick = new JSONObject(AppTestSupport.logIn(name, "secret1")).getString("USERNICKNAME");
		// Removing the stored user makes the app start logged out.
		SPUtils.remove(RuntimeEnvironment.getApplication(), "UserInfo");
		return nick;
	}

	private void start() {
		// setup() takes the activity through create, start, resume and visible before the test
		// uses it.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	private static String stored() {
		// A null default lets a missing preference mean that no one is logged in.
		return SPUtils.getString(RuntimeEnvironment.getApplication(), "UserInfo", null);
	}

	private void menu(int id) {
		tap(activity.getWindow().getDecorView(), id);
	}

	private static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	private static void fillRegister(View v, String[] s) {
		// All four fields are overwritten on every call, so nothing left from an earlier row
		// counts.
		type(v, R.id.et_register_username, s[0]);
		type(v, R.id.et_register_nickname, s[1]);
		type(v, R.id.et_register_pwd, s[2]);
		type(v, R.id.et_register_repwd, s[3]);
		tap(v, R.id.btn_finish_register);
	}

	private static void fillPassword(View v, String old, String pwd, String again) {
		type(v, R.id.et_change_password_old, old);
		type(v, R.id.et_change_password_new, pwd);
		type(v, R.id.et_change_password_new_again, again);
		tap(v, R.id.btn_setting_change_password);
	}

	/** The activity the app started last, which must be {@code type}, set up from that intent. */
	private <T extends Activity> T started(Class<T> type) {
		// getNextStartedActivity removes the intent it returns, so each launch can be taken only
		// once.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** What the server recorded for addFeedBack: {userId, content, type}. */
	@SuppressWarnings("unchecked")
	private static List<String[]> feedback() {
		try {
			// Reads the server's private feedback list through reflection.
			Field f = AppTestSupport.SERVER.getClass().getDeclaredField("feedback");
			f.setAccessible(true);
			// The list is copied while holding the server's monitor, so the test checks a snapshot
			// rather than the live list.
			synchronized (AppTestSupport.SERVER) {
				return new java.util.ArrayList<>((List<String[]>) f.get(AppTestSupport.SERVER));
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
