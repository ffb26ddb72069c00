/*
 * Drives the community SDK end to end under Robolectric. Each test starts a fresh game activity,
 * clicks its script-call labels, and builds whichever community activities were started from their
 * intents. Checks then look at the game's message line, toasts, stored data and the server. await
 * polls the main looper until a condition holds, and open consumes started intents until it finds
 * the wanted class. post and code talk to the server directly, reading verification codes from the
 * log file it writes under target. flags replaces the app's meta-data switches. startGame resets
 * static state before each test so one test's login, database and event bus do not carry into the
 * next.
 */
package com.LorvoVia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.LorvoVia.sdk.activity.Auto_HomeActivity;
import com.LorvoVia.sdk.activity.Auto_NoticeActivity;
import com.LorvoVia.sdk.activity.Auto_UserEditActivity;
import com.LorvoVia.sdk.activity.Auto_UserSettingsActivity;
import com.LorvoVia.sdk.activity.login.Auto_LoginActivity;
import com.LorvoVia.sdk.activity.login.Auto_ModifyPhoneActivity;
import com.LorvoVia.sdk.activity.login.Auto_ModifyPwdActivity;
import com.LorvoVia.sdk.activity.login.Auto_RegistActivity;
import com.LorvoVia.sdk.activity.login.Auto_UserAgreementActivity;
import com.LorvoVia.sdk.activity.login.Auto_emailRegisterActivity;
import com.LorvoVia.sdk.bean.Auto_BeanHttpError;
import com.LorvoVia.sdk.bean.notice.Auto_NoticeBean;
import com.LorvoVia.sdk.callback.Auto_HttpPostCallback;
import com.LorvoVia.sdk.db.dao.Auto_c_db_help_login;
import com.LorvoVia.sdk.db.dao.Auto_c_db_help_notice;
import com.LorvoVia.sdk.db.dao.Auto_c_db_help_user_info;
import com.LorvoVia.sdk.db.helper.Auto_DbHelper;
import com.LorvoVia.sdk.fragment.Auto_HomeFragment;
import com.LorvoVia.sdk.fragment.Auto_TouristFragment;
import com.LorvoVia.sdk.helper.Auto_FileHelper;
import com.LorvoVia.sdk.helper.Auto_UrlHelper;
import com.LorvoVia.sdk.helper.Auto_UserHelper;
import com.LorvoVia.sdk.helper.http.Auto_HttpClientEx;
import com.LorvoVia.sdk.helper.http.account.Auto_AccountHttphelper;
import com.LorvoVia.sdk.photo.UI.Auto_CutOutPhotoActivity;
import com.LorvoVia.sdk.photo.UI.Auto_LargeImageActivity;
import com.LorvoVia.sdk.photo.UI.Auto_MainTopicSelectImageActivity;
import com.LorvoVia.sdk.sdk_interface.LORVOVIA;
import com.LorvoVia.sdk.utils.Auto_PreferencesUtils;
import com.LorvoVia.sdk.utils.Auto_SecretUtil;
import com.LorvoVia.sdk.view.Auto_ViewFlipper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import de.greenrobot.event.EventBus;

/** The community's entry calls and the screens of the home, login and me tabs, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class CommunityScreensTest {

	private Application app;
	private AppActivity game;
	/**
	 * Produces new phone numbers and mail addresses on each run, so accounts created on the shared
	 * server do not collide with those from earlier runs.
	 */
	private final Random random = new Random();
	/**
	 * Kept in a field because SharedPreferences holds change listeners weakly; a listener
	 * referenced only locally could be collected and stop recording.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener passwordWrites;

	@Before
	public void startGame() {
		// A new phone for each test: the last test's singletons go.
		ReflectionHelpers.setStaticField(Auto_DbHelper.class, "m_o_db", null);
		// EventBus.getDefault builds a new default bus, so subscribers left over from the last
		// test's activities are dropped.
		ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
		ReflectionHelpers.setStaticField(Auto_HomeFragment.class, "notice_server_is_run", false);
		Auto_AccountHttphelper.setStr_login_type("");
		app = RuntimeEnvironment.getApplication();
		// setup() runs create, start and resume, so the script calls are registered and the
		// channel login has started before any test begins.
		game = Robolectric.buildActivity(AppActivity.class).setup().get();
		// Drops starts made while the game came up, so open() only finds activities started by the
		// test.
		shadowOf(app).clearNextStartedActivities();
		// Tips show while a community screen is in front.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, Auto_LoginActivity.class);
		// The shadow now reports this single task, with the login screen on top, to any
		// running-task query.
		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
	}

	// ---- helpers

	private static void await(String what, BooleanSupplier done) throws InterruptedException {
		// Polls up to 1000 times with a 10 ms sleep, about ten seconds. Each pass idles the main
		// looper so that messages posted from background callbacks get handled. The assert then
		// fails with the given text if the condition never held.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertTrue(what, done.getAsBoolean());
	}

	/** What the game was told (the scene's message line). */
	private String told() {
		// Matches by prefix, since the text after "game:" changes with every message.
		return ((TextView) byText(game.getWindow().getDecorView(), "game:", true)).getText().toString();
	}

	private void script(String label) {
		// Matches the label exactly. byText returns null when nothing matches, so an unknown label
		// ends in a NullPointerException.
		byText(game.getWindow().getDecorView(), label, false).performClick();
	}

	private static View byText(View v, String text, boolean prefix) {
		// Searches depth first, checking the view before its children, so the first match in
		// layout order wins. The prefix argument chooses startsWith over equals.
		if (v instanceof TextView && (prefix ? ((TextView) v).getText().toString().startsWith(text) : ((TextView) v).getText().toString().equals(text))) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = byText(((ViewGroup) v).getChildAt(i), text, prefix);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The newest start of cls, built and shown. */
	private <T extends Activity> T open(Class<T> cls) {
		// Consumes started intents one at a time, discarding those for other classes and those
		// with no component, until one names cls.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
				// Builds the activity from that same intent so its extras reach onCreate; idling
				// then runs whatever setup posted.
				T a = Robolectric.buildActivity(cls, i).setup().get();
				ShadowLooper.idleMainLooper();
				return a;
			}
		}
		throw new AssertionError("not started: " + cls.getSimpleName());
	}

	@SuppressWarnings("unchecked")
	private static <V extends View> V view(Activity a, String id) {
		// Looks the id up by name at run time, so the tests need no compiled id constants from the
		// SDK.
		return (V) a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
	}

	private static void type(Activity a, String id, String text) {
		((TextView) view(a, id)).setText(text);
	}

	private static void click(Activity a, String id) {
		View v = view(a, id);
		// A disabled view fails the test here, with its id in the message, instead of being
		// clicked.
		assertTrue(id + " enabled", v.isEnabled());
		v.performClick();
	}

	private void flags(String... keys) throws Exception {
		Bundle meta = new Bundle();
		for (String key : keys) {
			meta.putBoolean(key, true);
		}
		// Replaces the whole meta-data bundle with one true entry per key. Calling flags() with no
		// keys leaves an empty bundle, so no switch is set.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
		// Confirms that the package manager returns the new bundle when asked with GET_META_DATA.
		assertNotNull(app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData);
	}

	private static JSONObject post(String... fields) throws Exception {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Fields come in name, value pairs; an odd count throws ArrayIndexOutOfBoundsException on
		// the last name.
		for (int i = 0; i < fields.length; i += 2) {
			map.put(fields[i], fields[i + 1]);
		}
		// Posts straight to the server, as the SDK does, and parses the reply as one JSON object.
		return new JSONObject(Auto_HttpClientEx.hcPost(Auto_UrlHelper.GetServerUrl(), map));
	}

	/** The last code the server issued for phone or e-mail (its console, as a person reads it). */
	private static String code(String target) throws Exception {
		// Pattern.quote keeps a "." or "+" in a phone or mail target literal. The loop keeps the
		// last match, so an older code sent to the same target is skipped; the result is null when
		// none was logged.
		Matcher m = Pattern.compile("verification code for " + Pattern.quote(target) + ": (\\d+)")
				.matcher(readLog());
		String code = null;
		while (m.find()) {
			code = m.group(1);
		}
		return code;
	}

	private String newPhone() {
		// nextInt(89999999) gives 0 to 89999998, so the sum is 10000000 to 99999998, always eight
		// digits. The result therefore ranges from 13910000000 to 13999999998, always 11 digits.
		return "139" + (10000000 + random.nextInt(89999999));
	}

	/** A phone account registered on the server. */
	private String phoneAccount(String password) throws Exception {
		String phone = newPhone();
		// Follows the server's registration order: request a code, verify it with the code read
		// from the log, then register. A status of 0 on the last reply means the account exists.
		post("mid", "1022", "MAC", "m", "phone", phone, "type", "getverifynum");
		post("mid", "1022", "phone", phone, "type", "verify", "verify_num", code(phone));
		assertEquals(0, post("mid", "1023", "MAC", "m", "phone", phone, "type", "register", "password", password).getInt("status"));
		return phone;
	}

	/** The game's community login through the login screen (account login on, no stored account). */
	private void accountLogin(String phone, String password) throws Exception {
		// Clears earlier starts so the await below only sees the login screen that this script
		// call opens.
		shadowOf(app).clearNextStartedActivities();
		script("社区登录");
		await("login screen", () -> shadowOf(app).peekNextStartedActivity() != null);
		Auto_LoginActivity login = open(Auto_LoginActivity.class);
		// A null phone selects the tourist button instead of typing credentials.
		if (phone == null) {
			click(login, "auto_id_login_tourist");
		} else {
			type(login, "auto_id_login_num", phone);
			type(login, "auto_id_login_pwd", password);
			click(login, "auto_id_login_btn");
		}
		await("logged in", () -> login.isFinishing());
	}

	/** Every value saved for the login screen's password from now on (none is to be the password itself). */
	private List<String> savedPasswords() {
		List<String> saved = new ArrayList<String>();
		// Records every new value written under "passward", the key as the SDK spells it, so that
		// callers can check that none equals the typed password.
		passwordWrites = (prefs, key) -> {
			if ("passward".equals(key)) {
				saved.add(prefs.getString(key, ""));
			}
		};
		// The listener watches the SDK's "lorvovia_sdk" preferences file.
		app.getSharedPreferences("lorvovia_sdk", 0).registerOnSharedPreferenceChangeListener(passwordWrites);
		return saved;
	}

	private Auto_HomeActivity home() throws Exception {
		script("打开社区");
		return open(Auto_HomeActivity.class);
	}

	/** The device login the game's community login does while account login is off. */
	private void deviceLogin() throws Exception {
		// With no flags set, account login is off, so the script login signs in by device without
		// showing a screen.
		flags();
		script("社区登录");
		await("device login", () -> told().contains("onLoginLORVOVIASucceed"));
	}

	private static Fragment page(Auto_HomeActivity home, int i) {
		ViewPager pager = view(home, "auto_id_home_view_pager");
		// Returns the adapter's fragment for position i, so callers can check which kind of page
		// that tab holds.
		return ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i);
	}

	// ---- jobs

	@Test
	public void sdkEnableAnswersByTheServersSwitch() throws Exception {
		// Slot 0 receives the success content and slot 1 the error, so each await waits on its own
		// slot.
		final Object[] result = new Object[2];
		Auto_HttpPostCallback callback = new Auto_HttpPostCallback() {
			public void onSuccess(Object content) {
				result[0] = content;
			}

			public void onFailure(Auto_BeanHttpError error) {
				result[1] = error;
			}
		};
		LORVOVIA.isSDKEnable(app, "", "1", "1", callback);
		await("enabled", () -> result[0] != null);
		assertTrue(Auto_UserHelper.isSYSEnable(app));
		// This call differs from the first only in its first argument, which the server answers
		// with the maintenance reply, and the SDK turns its switch off.
		LORVOVIA.isSDKEnable(app, "closed", "1", "1", callback);
		await("disabled", () -> result[1] != null);
		assertEquals("社区维护中，敬请期待", ((Auto_BeanHttpError) result[1]).description);
		assertFalse(Auto_UserHelper.isSYSEnable(app));
		// With no active network the error comes back without a request, so it is checked at once,
		// with no await: code 105.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		result[1] = null;
		LORVOVIA.isSDKEnable(app, "", "1", "1", callback);
		assertEquals(105, ((Auto_BeanHttpError) result[1]).id);
	}

	@Test
	public void loginTakesTheFlagsPath() throws Exception {
		// Each successful login adds one onLoginLORVOVIASucceed to the message line; the device
		// login is the first.
		deviceLogin();
		assertTrue(told().contains("\"usercode\""));
		flags("ENABLE_ACCOUNTLOGIN", "ACCOUNT_WITHPHONE");
		String phone = phoneAccount("abc123");
		accountLogin(phone, "abc123");
		String user = Auto_UserHelper.getUserid(app);
		script("社区登录"); // the stored account logs in by itself
		// split gives n + 1 parts for n occurrences, so four parts mean a third success: the
		// device login, the account login, and now the automatic one.
		await("auto login", () -> told().split("onLoginLORVOVIASucceed").length == 4);
		assertEquals(user, Auto_UserHelper.getUserid(app));
		// Without a network even the stored account's login fails, and the message line ends with
		// the failure callback.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		script("社区登录");
		await("failure told", () -> told().endsWith("onLoginLORVOVIAFail]"));
	}

	@Test
	public void openShowsHomeOnTheTabAskedOrRefuses() throws Exception {
		// While logged out, opening is refused with a toast and the no-login callback.
		Auto_UserHelper.setIsLogin(app, false);
		script("打开社区");
		assertEquals("未登录", ShadowToast.getTextOfLatestToast());
		await("told", () -> told().contains("onOpenLORVOVIAWithNoLogin"));
		deviceLogin();
		// Logged in but with the community switch off, opening shows the coming-soon toast instead
		// of the home screen.
		Auto_UserHelper.setSYSEnable(app, false);
		script("打开社区");
		assertEquals("功能即将开放", ShadowToast.getTextOfLatestToast());
		Auto_UserHelper.setSYSEnable(app, true);
		script("打开社区论坛");
		Auto_HomeActivity home = open(Auto_HomeActivity.class);
		assertEquals(1, ((ViewPager) view(home, "auto_id_home_view_pager")).getCurrentItem());
		assertEquals(1, home.tab_index);
		// A tab index beyond the tabs falls back to tab 0.
		home.startActivity(new Intent(home, Auto_HomeActivity.class).putExtra("tab_index", 9)); // no such tab
		assertEquals(0, open(Auto_HomeActivity.class).tab_index);
	}

	@Test
	public void noticeCarouselSwipesAndOpensANotice() throws Exception {
		deviceLogin();
		Auto_HomeActivity home = home();
		Auto_ViewFlipper flipper = view(home, "auto_id_home_notice_vf");
		await("notices", () -> flipper.getChildCount() == 2);
		assertEquals(View.VISIBLE, ((View) view(home, "auto_id_tab_menu_home_new")).getVisibility());
		View box = view(home, "auto_id_home_notice");
		int[] at = new int[2];
		box.getLocationInWindow(at);
		// Touches are aimed at the centre of the notice box, in window coordinates.
		float x = at[0] + box.getWidth() / 2f, y = at[1] + box.getHeight() / 2f;
		int shown = flipper.getDisplayedChild();
		long t = SystemClock.uptimeMillis();
		home.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		home.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x - 100, y, 0));
		home.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x - 200, y, 0));
		// A 200 px swipe left within 40 ms flips to the other of the two notices: child 0 becomes
		// 1 and child 1 becomes 0.
		assertEquals(1 - shown, flipper.getDisplayedChild());
		// A tap with no movement opens the notice being shown; its title and content fill the
		// notice screen.
		home.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, x, y, 0));
		home.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 150, MotionEvent.ACTION_UP, x, y, 0));
		Auto_NoticeActivity notice = open(Auto_NoticeActivity.class);
		Auto_NoticeBean bean = notice.getIntent().getParcelableExtra("notice");
		assertEquals(bean.getNoticeContent(), ((TextView) view(notice, "auto_id_notice_content")).getText().toString());
		assertEquals(bean.getNoticeTitle(), ((TextView) view(notice, "auto_title_bar_title")).getText().toString());
	}

	@Test
	public void noticesFromTheServerAreAddedChangedAndDeleted() throws Exception {
		deviceLogin();
		String gameid = Auto_UserHelper.getGameId(app);
		for (String id : new String[] { "1", "3" }) { // stored before: an old copy of 1, and 3 which the operator withdrew
			Auto_NoticeBean old = new Auto_NoticeBean(new JSONObject().put("gameid", gameid).put("id", id).put("name", "旧").put("updateTime", "1"));
			Auto_c_db_help_notice.addNotice(app, old);
		}
		// Resetting the last update time to "0" makes the fetch ask for every notice. Notice 1 is
		// then replaced, 3 is deleted and 2 is added, and the saved time moves to the server's
		// "2000".
		Auto_PreferencesUtils.setString(app, "notice_updatetime", "0");
		Auto_HomeActivity home = home();
		Auto_ViewFlipper flipper = view(home, "auto_id_home_notice_vf");
		await("server notices", () -> flipper.getChildCount() == 2);
		HashMap<String, String> titles = new HashMap<String, String>();
		for (Auto_NoticeBean n : Auto_c_db_help_notice.getNotice(app, gameid, 9)) {
			titles.put(n.getNoticeID(), n.getNoticeTitle());
		}
		assertEquals(2, titles.size());
		assertEquals("欢迎来到社区", titles.get("1"));
		assertEquals("新版本上线", titles.get("2"));
		assertEquals("2000", Auto_PreferencesUtils.getStringValue(app, "notice_updatetime", ""));
	}

	@Test
	public void loginScreenChecksAndLogsIn() throws Exception {
		flags("ENABLE_ACCOUNTLOGIN", "ACCOUNT_WITHPHONE", "ACCOUNT_WITHEMAIL");
		String phone = phoneAccount("abc123");
		Auto_LoginActivity login = Robolectric.buildActivity(Auto_LoginActivity.class).setup().get();
		// An empty account is checked before an empty password; both are refused on the screen
		// itself with a toast.
		type(login, "auto_id_login_num", "");
		type(login, "auto_id_login_pwd", "");
		click(login, "auto_id_login_btn");
		assertEquals("帐号不能为空", ShadowToast.getTextOfLatestToast());
		type(login, "auto_id_login_num", phone);
		click(login, "auto_id_login_btn");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		type(login, "auto_id_login_pwd", "wrong1");
		click(login, "auto_id_login_btn");
		// A wrong password goes to the server, and the game hears the refusal as a failed
		// community login.
		await("refused", () -> told().contains("onLoginLORVOVIAFail"));
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		// Recording starts before the successful login so that its saves are caught.
		List<String> saved = savedPasswords();
		accountLogin(phone, "abc123");
		assertTrue(told().contains("\"phone\":\"" + phone + "\""));
		// kept for the next login screen and the automatic login, but not in plain text
		Cursor row = Auto_DbHelper.db_create(app).getReadableDatabase().rawQuery("select user_pwd from user_login", null);
		assertTrue(row.moveToFirst());
		saved.add(row.getString(0));
		row.close();
		// At least two stored values are required (a preference save plus the database copy), none
		// empty and none the plain password. Yet getLoginInfo and a new login screen still read
		// back abc123, so the stored form can be turned back into the password.
		assertFalse(saved.size() < 2 || saved.contains("abc123") || saved.contains(""));
		assertEquals("abc123", Auto_c_db_help_login.getLoginInfo(app).getLogin_pwd());
		assertEquals("abc123", ((TextView) view(Robolectric.buildActivity(Auto_LoginActivity.class).setup().get(), "auto_id_login_pwd")).getText().toString());
		// A tourist login from a fresh screen also finishes that screen.
		Auto_LoginActivity tourist = Robolectric.buildActivity(Auto_LoginActivity.class).setup().get();
		click(tourist, "auto_id_login_tourist");
		await("tourist", () -> tourist.isFinishing());
	}

	@Test
	public void registerByPhoneAndByEmail() throws Exception {
		flags("ENABLE_ACCOUNTLOGIN", "ACCOUNT_WITHPHONE", "ACCOUNT_WITHEMAIL");
		List<String> saved = savedPasswords();
		Auto_LoginActivity login = Robolectric.buildActivity(Auto_LoginActivity.class).setup().get();
		click(login, "auto_id_login_regist");
		Auto_RegistActivity regist = open(Auto_RegistActivity.class);
		String phone = newPhone();
		type(regist, "auto_id_regist_num_edit", "12345");
		view(regist, "auto_id_regist_btn").performClick();
		// Five digits fail the 11-digit phone check before any request is sent.
		assertEquals("请输入正确的11位手机号码", ShadowToast.getTextOfLatestToast());
		type(regist, "auto_id_regist_num_edit", phone);
		click(regist, "auto_id_regist_btn");
		// The single button moves through the steps (send code, enter code, set password), and
		// each await follows its text.
		await("code sent", () -> "输入验证码".equals(((TextView) view(regist, "auto_id_regist_btn")).getText().toString()));
		type(regist, "auto_id_regist_num_edit", code(phone));
		click(regist, "auto_id_regist_btn");
		await("verified", () -> "设置密码".equals(((TextView) view(regist, "auto_id_regist_btn")).getText().toString()));
		type(regist, "auto_id_regist_num_edit", "abc123");
		type(regist, "auto_id_regist_pwd_edit", "abc124");
		click(regist, "auto_id_regist_btn");
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(regist, "auto_id_regist_num_edit", "abc12");
		// abc12, five characters, leaves the button disabled, while six-character abc123 is
		// accepted below.
		assertFalse(view(regist, "auto_id_regist_btn").isEnabled()); // too short
		type(regist, "auto_id_regist_num_edit", "abc123");
		type(regist, "auto_id_regist_pwd_edit", "abc123");
		click(regist, "auto_id_regist_btn");
		await("registered and logged in", () -> login.isFinishing()); // the login screen logs the new account in
		assertTrue(told().contains("\"phone\":\"" + phone + "\""));

		Auto_LoginActivity login2 = Robolectric.buildActivity(Auto_LoginActivity.class).setup().get();
		click(login2, "auto_id_login_regist");
		Auto_RegistActivity byMail = open(Auto_RegistActivity.class);
		((ViewPager) view(byMail, "auto_register_view_pager")).setCurrentItem(1);
		ShadowLooper.idleMainLooper();
		String mail = "u" + random.nextInt(1000000) + "@example.com";
		type(byMail, "auto_email_input_edt", mail);
		type(byMail, "auto_password_input_edt", "abc123");
		type(byMail, "auto_password_input_edt_confirm", "abc123");
		click(byMail, "auto_email_bind_btn");
		await("mail account logged in", () -> login2.isFinishing());
		assertTrue(told().contains("\"email\":\"" + mail + "\""));
		assertFalse(saved.size() < 4 || saved.contains("abc123")); // each register and each login saved it sealed
	}

	@Test
	public void forgotPasswordByPhoneAndByEmailAndTheAgreement() throws Exception {
		flags("ENABLE_ACCOUNTLOGIN", "ACCOUNT_WITHPHONE", "ACCOUNT_WITHEMAIL");
		String phone = phoneAccount("abc123");
		Auto_LoginActivity login = Robolectric.buildActivity(Auto_LoginActivity.class).setup().get();
		type(login, "auto_id_login_num", phone);
		// A phone number in the account field opens the phone recovery screen; a mail address,
		// further down, opens the mail recovery screen.
		click(login, "auto_id_login_find_pwd");
		Auto_ModifyPhoneActivity find = open(Auto_ModifyPhoneActivity.class);
		click(find, "auto_id_regist_btn");
		await("code sent", () -> "输入验证码".equals(((TextView) view(find, "auto_id_regist_btn")).getText().toString()));
		type(find, "auto_id_regist_num_edit", code(phone));
		click(find, "auto_id_regist_btn");
		await("verified", () -> "设置密码".equals(((TextView) view(find, "auto_id_regist_btn")).getText().toString()));
		type(find, "auto_id_regist_num_edit", "new456");
		type(find, "auto_id_regist_pwd_edit", "new456");
		// Recording starts just before the final step, so only the saves made for the new password
		// are checked.
		List<String> saved = savedPasswords();
		click(find, "auto_id_regist_btn");
		await("password set", () -> find.isFinishing());
		assertFalse(saved.isEmpty() || saved.contains("new456"));
		accountLogin(phone, "new456");

		String mail = "f" + random.nextInt(1000000) + "@example.com";
		// Registers a mail account directly so that recovery has an address; the test sees the
		// recovery mail only in the server log.
		post("mid", "1035", "MAC", "m", "email", mail, "password", "abc123");
		type(login, "auto_id_login_num", mail);
		click(login, "auto_id_login_find_pwd");
		Auto_emailRegisterActivity byMail = open(Auto_emailRegisterActivity.class);
		click(byMail, "auto_email_bind_btn");
		await("recovery mail", () -> readLog().contains("mail to " + mail));

		click(login, "auto_id_login_check_box_discripcation");
		Auto_UserAgreementActivity agreement = open(Auto_UserAgreementActivity.class);
		// The agreement link loads the server's agreement page into a WebView.
		assertTrue(shadowOf((android.webkit.WebView) view(agreement, "auto_id_user_agreement")).getLastLoadedUrl().endsWith("/GameServer/android_post/agreement.jsp"));
	}

	/** The server's console. */
	private static String readLog() {
		try {
			// Reads the whole log on every call, from target/server.log relative to the working
			// directory; a missing file fails the test.
			return new String(Files.readAllBytes(new File("target/server.log").toPath()), "UTF-8");
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void meTabShowsTheProfileAndTheTouristLogsInFromIt() throws Exception {
		flags("ENABLE_ACCOUNTLOGIN", "ACCOUNT_WITHPHONE");
		String phone = phoneAccount("abc123");
		accountLogin(null, null);
		Auto_HomeActivity home = home();
		assertTrue(Auto_HomeActivity.isTourist);
		((ViewPager) view(home, "auto_id_home_view_pager")).setCurrentItem(3);
		ShadowLooper.idleMainLooper();
		// A tourist on the me tab (page 3) gets a login button that closes home and opens the
		// login screen.
		click(home, "auto_id_tourist_login");
		assertTrue(home.isFinishing());
		Auto_LoginActivity fromTab = open(Auto_LoginActivity.class);
		type(fromTab, "auto_id_login_num", phone);
		type(fromTab, "auto_id_login_pwd", "abc123");
		click(fromTab, "auto_id_login_btn");
		await("logged in", () -> fromTab.isFinishing());
		// After that login, home reopens on tab 3 showing the account's id and nickname.
		Auto_HomeActivity again = open(Auto_HomeActivity.class);
		assertFalse(Auto_HomeActivity.isTourist);
		assertEquals(3, again.tab_index);
		assertEquals(Auto_UserHelper.getUserid(app), ((TextView) view(again, "auto_id_user_id")).getText().toString());
		assertEquals(Auto_UserHelper.getNickname(app), ((TextView) view(again, "auto_id_user_name")).getText().toString());
		assertEquals(View.GONE, ((View) view(again, "auto_userinfo_expand_layout")).getVisibility());
	}

	@Test
	public void settingsEditTheProfileAndTheHostUpdatesIt() throws Exception {
		flags("ENABLE_ACCOUNTLOGIN", "ACCOUNT_WITHPHONE");
		accountLogin(phoneAccount("abc123"), "abc123");
		// Opened straight on the me tab through the tab_index extra.
		Auto_HomeActivity home = Robolectric.buildActivity(Auto_HomeActivity.class, new Intent().putExtra("tab_index", 3)).setup().get();
		ShadowLooper.idleMainLooper();
		click(home, "auto_id_user_edit_btn");
		Auto_UserSettingsActivity settings = open(Auto_UserSettingsActivity.class);
		click(settings, "auto_id_settings_name");
		Auto_UserEditActivity edit = open(Auto_UserEditActivity.class);
		type(edit, "auto_id_user_edit_name", "");
		click(edit, "auto_id_user_edit_ok_btn");
		// An empty nickname is refused on the screen before anything is sent.
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		type(edit, "auto_id_user_edit_name", "小龙");
		click(edit, "auto_id_user_edit_ok_btn");
		await("saved", () -> edit.isFinishing() && told().contains("onUpdateLORVOVIAUserInfo"));
		assertTrue(told().contains("\"nickname\":\"小龙\""));
		// Resuming settings makes it read the new nickname back into its field.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(settings);
		assertEquals("小龙", ((TextView) view(settings, "auto_id_settings_name_edit")).getText().toString());

		script("更新社区资料"); // the host's own profile
		TextView name = view(home, "auto_id_user_name");
		// Uses the same fallback name as the game's update call when no channel user is set.
		String hostName = org.cocos2dx.Application.CococsApplication.userName != null ? org.cocos2dx.Application.CococsApplication.userName : "玩家";
		await("me tab refreshed", () -> name.getText().toString().equals(hostName));
	}

	@Test
	public void withoutAccountLoginTheEditorTakesSignAndPresetAvatar() throws Exception {
		// A device login, so account login is off: the editor shows the preset avatar grid and the
		// signature field.
		deviceLogin();
		Auto_HomeActivity home = Robolectric.buildActivity(Auto_HomeActivity.class, new Intent().putExtra("tab_index", 3)).setup().get();
		ShadowLooper.idleMainLooper();
		click(home, "auto_id_user_edit_btn");
		Auto_UserEditActivity edit = open(Auto_UserEditActivity.class);
		type(edit, "auto_id_user_edit_sign", "你好");
		GridView avatars = view(edit, "auto_id_user_edit_img");
		assertEquals(View.VISIBLE, avatars.getVisibility());
		// Picking item 1 selects head_2.png, which reaches the game in the update callback.
		avatars.getAdapter().getView(1, null, avatars).performClick();
		click(edit, "auto_id_user_edit_ok_btn");
		await("saved", () -> edit.isFinishing() && told().contains("head_2.png"));
		assertTrue(told().contains("\"signature\":\"你好\""));
	}

	@Test
	public void avatarPhotoIsTakenCroppedAndUploaded() throws Exception {
		deviceLogin();
		android.content.ContentValues values = new android.content.ContentValues(); // a picture in the gallery
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "beach.png");
		values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/");
		String inGallery;
		try (android.database.Cursor c = app.getContentResolver().query(app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values),
				new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			c.moveToFirst();
			inGallery = c.getString(0);
		}
		// Creates the file that the new gallery row points to.
		new File(inGallery).getParentFile().mkdirs();
		new FileOutputStream(inGallery).close();
		Auto_UserSettingsActivity settings = Robolectric.buildActivity(Auto_UserSettingsActivity.class).setup().get();
		click(settings, "auto_id_settings_img");
		Auto_MainTopicSelectImageActivity picker = open(Auto_MainTopicSelectImageActivity.class);
		GridView grid = view(picker, "auto_id_select_img_grid_image");
		// Grid item 1 is the gallery picture and item 0 the camera tile; each click starts an
		// activity for a result.
		grid.getAdapter().getView(1, null, grid).findViewById(app.getResources().getIdentifier("auto_id_select_img_gridview_item_main_frame_layout", "id", app.getPackageName())).performClick();
		assertEquals(inGallery, shadowOf(picker).getNextStartedActivityForResult().intent.getStringExtra("crop_start_image_path"));
		grid.getAdapter().getView(0, null, grid).findViewById(app.getResources().getIdentifier("auto_rl_select_img_gridview_item_other", "id", app.getPackageName())).performClick();
		Intent camera = shadowOf(picker).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo = new File(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(photo)) { // what the camera does
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
		Auto_CutOutPhotoActivity crop = open(Auto_CutOutPhotoActivity.class);
		File cache = new File(Auto_FileHelper.getAppDirForPic()); // no room for the crop: it stays
		// A plain file in place of the picture folder makes saving the crop fail.
		assertTrue(cache.delete() && cache.createNewFile());
		click(crop, "auto_id_cutout_photo_crop_ok_layout");
		await("not saved", () -> "图片处理失败".equals(ShadowToast.getTextOfLatestToast()));
		ShadowLooper.idleMainLooper();
		assertFalse(crop.isFinishing());
		assertTrue(cache.delete());
		click(crop, "auto_id_cutout_photo_crop_ok_layout");
		await("cropped", () -> crop.isFinishing());
		Intent result = shadowOf(crop).getResultIntent();
		Bitmap cropped = android.graphics.BitmapFactory.decodeFile(result.getStringExtra("crop_finish_image_path"));
		assertEquals(cropped.getWidth(), cropped.getHeight()); // the 230x230 frame
		shadowOf(picker).receiveResult(new Intent(picker, Auto_CutOutPhotoActivity.class), Activity.RESULT_OK, result);
		await("uploaded", () -> Auto_c_db_help_user_info.user_get_info(app, Auto_UserHelper.getUserid(app)) != null
				&& Auto_c_db_help_user_info.user_get_info(app, Auto_UserHelper.getUserid(app)).getPicforuseravatar().startsWith("http"));
		String avatar = Auto_c_db_help_user_info.user_get_info(app, Auto_UserHelper.getUserid(app)).getPicforuseravatar();
		File empty = new File(app.getCacheDir(), "empty.jpg"); // the server refuses it
		empty.createNewFile();
		click(settings, "auto_id_settings_img");
		Auto_MainTopicSelectImageActivity again = open(Auto_MainTopicSelectImageActivity.class);
		android.app.Dialog before = ShadowDialog.getLatestDialog();
		shadowOf(again).receiveResult(new Intent(again, Auto_CutOutPhotoActivity.class), Activity.RESULT_OK,
				new Intent().putExtra("crop_finish_image_path", empty.getPath()));
		// A new dialog that has already closed marks the refused upload, and the stored avatar
		// stays that of the first upload.
		await("refused", () -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(avatar, Auto_c_db_help_user_info.user_get_info(app, Auto_UserHelper.getUserid(app)).getPicforuseravatar());
	}

	@Test
	public void savingAPictureFromThePhoneCopiesIt() throws Exception {
		File picture = new File(app.getFilesDir(), "shore.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		long size = picture.length();
		Auto_LargeImageActivity viewer = Robolectric.buildActivity(Auto_LargeImageActivity.class, new Intent()
				.putStringArrayListExtra("pathes", new ArrayList<String>(Collections.singletonList(picture.getPath())))
				.putExtra("all_picture_count", 1).putExtra("type", "scan_picture")).setup().get();
		click(viewer, "auto_id_topic_large_image_photo_page_relat_sure");
		File saved = new File(Auto_FileHelper.getAppDirForSavePic(), "shore.png");
		// The copy counts as done once it reaches the source's length; the source itself is left
		// unchanged.
		await("saved", () -> saved.length() == size);
		assertEquals(size, picture.length());
	}

	@Test
	public void passwordPhoneAndLogoutFromTheSettings() throws Exception {
		flags("ENABLE_ACCOUNTLOGIN", "ACCOUNT_WITHPHONE");
		String phone = phoneAccount("abc123");
		accountLogin(phone, "abc123");
		Auto_HomeActivity home = home();
		Auto_UserSettingsActivity settings = Robolectric.buildActivity(Auto_UserSettingsActivity.class).setup().get();
		click(settings, "auto_id_settings_pwd");
		Auto_ModifyPwdActivity pwd = open(Auto_ModifyPwdActivity.class);
		type(pwd, "auto_id_modifypwd_old", "");
		click(pwd, "auto_id_modifypwd_btn");
		assertEquals("旧密码不能为空", ShadowToast.getTextOfLatestToast());
		type(pwd, "auto_id_modifypwd_old", "abc123");
		type(pwd, "auto_id_modifypwd_new", "new456");
		type(pwd, "auto_id_modifypwd_new_again", "new457");
		click(pwd, "auto_id_modifypwd_btn");
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(pwd, "auto_id_modifypwd_old", "abc124");
		type(pwd, "auto_id_modifypwd_new", "new456");
		type(pwd, "auto_id_modifypwd_new_again", "new456");
		click(pwd, "auto_id_modifypwd_btn");
		// A wrong old password goes to the server, and the screen clears the field on refusal.
		await("old password refused", () -> "".equals(((TextView) view(pwd, "auto_id_modifypwd_old")).getText().toString()));
		type(pwd, "auto_id_modifypwd_old", "abc123");
		click(pwd, "auto_id_modifypwd_btn");
		await("changed", () -> pwd.isFinishing());
		// After a successful change, the stored login holds the new password.
		assertEquals("new456", Auto_c_db_help_login.getLoginInfo(app).getLogin_pwd());

		click(settings, "auto_id_settings_phone");
		Auto_ModifyPhoneActivity alter = open(Auto_ModifyPhoneActivity.class);
		String newPhone = newPhone();
		type(alter, "auto_id_regist_num_edit", newPhone);
		click(alter, "auto_id_regist_btn");
		await("code sent", () -> "输入验证码".equals(((TextView) view(alter, "auto_id_regist_btn")).getText().toString()));
		type(alter, "auto_id_regist_num_edit", code(newPhone));
		click(alter, "auto_id_regist_btn");
		await("verified", () -> "确定".equals(((TextView) view(alter, "auto_id_regist_btn")).getText().toString()));
		type(alter, "auto_id_regist_num_edit", phone);
		click(alter, "auto_id_regist_btn");
		await("changed", () -> alter.isFinishing());
		assertEquals(newPhone, Auto_c_db_help_login.getLoginInfo(app).getLogin_num());
		// Changing the phone leaves the sealed saved password as it was; Auto_SecretUtil.open
		// reads it back.
		assertEquals("abc123", Auto_SecretUtil.open(Auto_PreferencesUtils.getStringValue(app, "passward", ""))); // not the old number

		click(settings, "auto_id_settings_quit_btn");
		android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		byText(confirm.getWindow().getDecorView(), "确定", false).performClick();
		// Quitting from settings closes both settings and home and logs the user out, so opening
		// the community is refused afterwards.
		assertTrue(settings.isFinishing() && home.isFinishing());
		assertFalse(Auto_c_db_help_login.isLogin(app));
		open(Auto_LoginActivity.class);
		LORVOVIA.openLORVOVIA(game);
		assertEquals("未登录", ShadowToast.getTextOfLatestToast());
		accountLogin(null, null); // a tourist after the logout gets the tourist page
		assertTrue(page(home(), 3) instanceof Auto_TouristFragment);
		accountLogin(newPhone, "new456");
	}

	@Test
	public void systemBroadcastsReachTheHost() throws Exception {
		script("社区系统广播");
		// The broadcast text comes from the server and reaches the game through
		// onReceiveSysMessage.
		await("broadcasts", () -> told().contains("onReceiveSysMessage 服务器将于今晚维护一小时。"));
	}
}
