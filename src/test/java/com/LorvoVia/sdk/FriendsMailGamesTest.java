/*
 * Drives the SDK's community screens end to end under Robolectric. Each test starts from the host
 * game activity logged in by device login, opens screens through the SDK entry class, taps their
 * views, and checks the results on screen and by posting requests straight to the configured
 * server. Screens are reached by taking the intent the previous screen started, so a test must
 * trigger each launch before calling open. await pumps the main looper until a condition holds,
 * and most checks go through it. The later tests seed the local database or build adapters
 * directly to check paging, capacity, relation display and download rules on their own.
 */
package com.LorvoVia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.LorvoVia.sdk.activity.Auto_EmailActivity;
import com.LorvoVia.sdk.activity.Auto_EmailListActivity;
import com.LorvoVia.sdk.activity.Auto_EmailSendActivity;
import com.LorvoVia.sdk.activity.Auto_FriendActivity;
import com.LorvoVia.sdk.activity.Auto_GameActivity;
import com.LorvoVia.sdk.activity.Auto_GameImage;
import com.LorvoVia.sdk.activity.Auto_HomeActivity;
import com.LorvoVia.sdk.adapter.Auto_PopUserInfoAdapter;
import com.LorvoVia.sdk.bean.email.Auto_EmailBean;
import com.LorvoVia.sdk.bean.friend.Auto_BeanFriend;
import com.LorvoVia.sdk.bean.notify.Auto_NotifyBean;
import com.LorvoVia.sdk.db.dao.Auto_c_db_help_email;
import com.LorvoVia.sdk.db.dao.Auto_c_db_help_game;
import com.LorvoVia.sdk.db.helper.Auto_DbHelper;
import com.LorvoVia.sdk.download.Auto_DownloadProgressListener;
import com.LorvoVia.sdk.download.Auto_Downloader;
import com.LorvoVia.sdk.fragment.Auto_HomeFragment;
import com.LorvoVia.sdk.helper.Auto_CacheUserInfoListHelper;
import com.LorvoVia.sdk.helper.Auto_FileHelper;
import com.LorvoVia.sdk.helper.Auto_UrlHelper;
import com.LorvoVia.sdk.helper.Auto_UserHelper;
import com.LorvoVia.sdk.helper.http.Auto_HttpClientEx;
import com.LorvoVia.sdk.sdk_interface.LORVOVIA;
import com.LorvoVia.sdk.sdk_interface.LORVOVIA_CALLBACK;
import com.LorvoVia.sdk.utils.Auto_PreferencesUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import de.greenrobot.event.EventBus;

/** Friends tab, profiles, mail and the games tab, from the host's login, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class FriendsMailGamesTest {

	/**
	 * Set by login before every test: the application, the host activity that SDK screens are
	 * launched from, and the user id the server gave this device.
	 */
	private Application app;
	private AppActivity game;
	private String me;
	/**
	 * Log of host callbacks, one space-ended word per call, searched with indexOf. JUnit makes a
	 * new instance per test, so it starts empty each time.
	 */
	private final StringBuilder told = new StringBuilder();

	/**
	 * Runs before each test, so every test starts logged in with an empty queue of started
	 * activities.
	 */
	@Before
	public void login() throws Exception {
		// Nulling these statics makes this test use a fresh database helper, event bus and notice
		// flag instead of ones left by an earlier test.
		ReflectionHelpers.setStaticField(Auto_DbHelper.class, "m_o_db", null);
		ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
		ReflectionHelpers.setStaticField(Auto_HomeFragment.class, "notice_server_is_run", false);
		// Cached profiles are emptied as well; the cached-profile test writes its own entry.
		Auto_CacheUserInfoListHelper.getInstance().clear();
		app = RuntimeEnvironment.getApplication();
		// setup runs create, start and resume, so the host is resumed when login and openLORVOVIA
		// are called from it.
		game = Robolectric.buildActivity(AppActivity.class).setup().get();
		// Tips show while a community screen is in front.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, Auto_HomeActivity.class);
		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
		// Only the two callbacks the tests wait on write to told; the others do nothing.
		LORVOVIA.addCallback(app, new LORVOVIA_CALLBACK() {
			public void onLoginLORVOVIAFail() {}
			public void onLoginLORVOVIASucceed(String userJson) { told.append("login "); }
			public void onOpenLORVOVIAWithNoLogin() {}
			public void onReceiveSysMessage(List<Auto_NotifyBean> list) {}
			public void onRedBGReceive(String data) { told.append("red:" + data + " "); }
			public void onUpdateLORVOVIAUserInfo(String userJson) {}
			public void onUpdateLORVOVIAUserInfoFail() {}
		});
		// The device login (account login off).
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.remove("ENABLE_ACCOUNTLOGIN");
		// await then pumps the looper until onLoginLORVOVIASucceed has appended "login".
		LORVOVIA.loginLORVOVIA(game, "", "", false);
		await(() -> told.indexOf("login") >= 0);
		// Read after login so it is the id the server assigned; tests pass it as sender or
		// receiver in direct requests.
		me = Auto_UserHelper.getUserid(app);
		// Drops activities started during login, so open() in a test only sees launches that test
		// caused.
		shadowOf(app).clearNextStartedActivities();
	}

	@After
	public void defaults() {
		// The trim test lowers this static capacity to 3; putting it back keeps that from reaching
		// the next test.
		Auto_HomeActivity.email_max_num = 99;
	}

	// ---- helpers

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 1000 rounds of idling the main looper and sleeping 10 ms, about ten seconds in
		// all. The final assert turns a timeout into a test failure instead of returning false.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Fields alternate name and value: post("mid", 1039) sends {mid=1039}. An odd count throws
	 * ArrayIndexOutOfBoundsException on the missing value, and a non-String name throws
	 * ClassCastException. A repeated name keeps its last value.
	 */
	private static JSONObject post(Object... fields) throws Exception {
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < fields.length; i += 2) {
			map.put((String) fields[i], fields[i + 1]);
		}
		// Goes straight to the server URL the SDK uses, bypassing the screens; a reply that is not
		// a JSON object makes the constructor throw.
		return new JSONObject(Auto_HttpClientEx.hcPost(Auto_UrlHelper.GetServerUrl(), map));
	}

	/** Another user on the server (a device login of another phone). */
	private static String newUser() throws Exception {
		// A new random MAC on every call; the new account's usercode is read back from
		// content.user_info.
		return post("mid", 1000, "MAC", UUID.randomUUID().toString()).getJSONObject("content")
				.getJSONObject("user_info").getString("usercode");
	}

	/**
	 * Takes the next started intent, checks that it targets cls, and runs that screen through
	 * setup with the same intent so its extras arrive. A wrong or missing launch fails here.
	 */
	private <T extends Activity> T open(Class<T> cls) throws Exception {
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		T a = Robolectric.buildActivity(cls, i).setup().get();
		// Idles once more so work the new screen posted during setup runs before the caller
		// inspects it.
		ShadowLooper.idleMainLooper();
		return a;
	}

	/**
	 * Tab numbers as the tests use them: 0 is the home tab with the mail button, 2 the friends
	 * list and 4 the games list.
	 */
	private Auto_HomeActivity home(int tab) throws Exception {
		LORVOVIA.openLORVOVIA(game, tab);
		return open(Auto_HomeActivity.class);
	}

	@SuppressWarnings("unchecked")
	private static <V extends View> V view(Object in, String id) {
		// An activity is searched from its decor view so any id in the window is found; anything
		// else must already be a View.
		View root = in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : (View) in;
		// Ids are looked up by resource name in the app package. Because of the unchecked cast, a
		// view of the wrong type fails at the caller's assignment.
		return (V) root.findViewById(root.getResources().getIdentifier(id, "id", root.getContext().getPackageName()));
	}

	private static String text(Object in, String id) {
		return ((TextView) view(in, id)).getText().toString();
	}

	private static int rows(ListView list) {
		// Counts data rows only: with header or footer views the list wraps its adapter, and that
		// count includes them.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static View row(ListView list, int i) {
		// i is a data row index, and the header offset maps it to an adapter position. A new view
		// is built on each call, so callers fetch the row again after a change, as the add tests
		// do.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	/** The "more" footer of a pull-down list, tapped. */
	private static void more(ListView list) {
		// Uses the last adapter position, which is the footer while the list has one.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
	}

	private static void touch(View v, int action, float y) {
		// Down and move events share one timestamp pair and x stays at 50, so only y changes along
		// a drag.
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 50, y, 0));
	}

	/** The first row of the friends list that offers "加好友". */
	private static int addable(ListView list) {
		// The first row whose control is visible and reads "加好友" wins; rows for the user themself
		// or for friends do not match.
		for (int i = 0; i < rows(list); i++) {
			View attent = view(row(list, i), "auto_user_attent_layout");
			if (attent.getVisibility() == View.VISIBLE && text(attent, "auto_user_attent_tex").equals("加好友")) {
				return i;
			}
		}
		// Reached only when no row on the loaded page can be added.
		throw new AssertionError("no row to add");
	}

	private static boolean isFriend(String me, String other) throws Exception {
		// A plain text search of the reply's content for the exact "usercode":"<other>" pair.
		return post("mid", 1012, "usercode", me).getJSONObject("content").toString().contains("\"usercode\":\"" + other + "\"");
	}

	private void mail(String from, String to, String text) throws Exception {
		// A random indexid for each mail keeps repeated calls from sharing an index; the game id
		// files it under this game.
		post("mid", 1027, "send_user", from, "usercode", to, "indexid", UUID.randomUUID().toString(), "email_content", text, "gameid", Auto_UserHelper.getGameId(app));
	}

	// ---- jobs

	@Test
	public void friendsTabRetriesPagesAndRefreshes() throws Exception {
		// Eleven more users give the list more than one 10-row page, so the "more" footer has
		// something to load.
		for (int i = 0; i < 11; i++) {
			newUser();
		}
		// The first load fails: the server does not know the stored user.
		Auto_PreferencesUtils.setString(app, "user_id", "-1");
		Auto_HomeActivity home = home(2);
		ListView list = view(home, "auto_id_seach_result_listview");
		TextView retry = view(home, "auto_id_tv_common_load_fail_tips");
		// The load-fail tip is the retry control; the real id is restored before tapping it so the
		// reload can succeed.
		await(() -> retry.isShown());
		Auto_PreferencesUtils.setString(app, "user_id", me);
		retry.performClick();
		// A successful load shows exactly one 10-row page, and the list must be visible again.
		await(() -> rows(list) == 10 && list.isShown());
		more(list);
		await(() -> rows(list) > 10);
		// Press at y=10, drag through 20, 180, 340 and 500 in 160 px steps, then release. This
		// pull-down must bring the count back from over 10 to one page of 10.
		touch(list, MotionEvent.ACTION_DOWN, 10);
		for (int y = 20; y <= 500; y += 160) {
			touch(list, MotionEvent.ACTION_MOVE, y);
		}
		touch(list, MotionEvent.ACTION_UP, 500);
		await(() -> rows(list) == 10);
	}

	@Test
	public void addAFriendFromTheList() throws Exception {
		Auto_HomeActivity home = home(2);
		ListView list = view(home, "auto_id_seach_result_listview");
		await(() -> rows(list) > 0);
		int i = addable(list);
		// getItem needs the header offset. The returned bean is the one the adapter renders, so
		// its flag turning 1 shows the add finished.
		Auto_BeanFriend other = (Auto_BeanFriend) list.getAdapter().getItem(i + list.getHeaderViewsCount());
		view(row(list, i), "auto_user_attent_layout").performClick();
		await(() -> other.getRelationFlag() == 1);
		assertEquals("已添加", text(row(list, i), "auto_user_attent_tex"));
		// The server must agree, not only the screen.
		assertTrue(isFriend(me, other.getUserid()));
	}

	@Test
	public void profileFromARowAddsAFriendAndFallsBackToTheCache() throws Exception {
		Auto_HomeActivity home = home(2);
		ListView list = view(home, "auto_id_seach_result_listview");
		await(() -> rows(list) > 0);
		int i = addable(list);
		String other = ((Auto_BeanFriend) list.getAdapter().getItem(i + list.getHeaderViewsCount())).getUserid();
		// Tapping the row body, not its add control, opens that user's profile.
		view(row(list, i), "auto_contact_item_layout").performClick();
		Auto_FriendActivity profile = open(Auto_FriendActivity.class);
		await(() -> text(profile, "auto_id_friend_id").equals(other));
		view(profile, "auto_id_friend_add_btn").performClick();
		await(() -> text(profile, "auto_id_friend_add_btn").equals("已添加"));
		// Once the two are friends, sending mail from the profile is enabled.
		assertTrue(view(profile, "auto_id_friend_send_btn").isEnabled());
		assertTrue(isFriend(me, other));
		// Resumed while its profile is still on the way, the screen leaves no spinner behind.
		Auto_FriendActivity again = Robolectric.buildActivity(Auto_FriendActivity.class,
				new Intent(app, Auto_FriendActivity.class).putExtra("user_id", other)).create().start().get();
		// The screen was only created and started. Resume, pause and resume are then driven by
		// hand, so the second resume can arrive while the first profile request is still running.
		Instrumentation steps = ShadowInstrumentation.getInstrumentation();
		steps.callActivityOnResume(again);
		steps.callActivityOnPause(again);
		steps.callActivityOnResume(again);
		await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		// A user the server no longer knows shows as cached.
		Auto_CacheUserInfoListHelper.getInstance().updateUserInfo(app,
				new Auto_BeanFriend(new JSONObject("{\"usercode\":\"gone1\",\"nickname\":\"旧朋友\"}")), true);
		Auto_FriendActivity cached = Robolectric.buildActivity(Auto_FriendActivity.class,
				new Intent(app, Auto_FriendActivity.class).putExtra("user_id", "gone1")).setup().get();
		await(() -> text(cached, "auto_id_friend_name").equals("旧朋友"));
		// With no friend record stored, add-friend asks the server.
		view(cached, "auto_id_friend_add_btn").performClick();
		// The "用户不存在" toast comes from the server's reply for gone1.
		await(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void writeAMailToAFriend() throws Exception {
		String other = newUser();
		// Sends both ids for this pair directly. The profile's send button must then come up
		// enabled, and the await below waits for that.
		post("mid", 1013, "userid_myself", me, "userid_other", other);
		Auto_FriendActivity profile = Robolectric.buildActivity(Auto_FriendActivity.class,
				new Intent(app, Auto_FriendActivity.class).putExtra("user_id", other)).setup().get();
		await(() -> view(profile, "auto_id_friend_send_btn").isEnabled());
		view(profile, "auto_id_friend_send_btn").performClick();
		Auto_EmailSendActivity write = open(Auto_EmailSendActivity.class);
		view(write, "auto_id_email_send_btn").performClick();
		// An empty body is refused at once, so the toast is checked without waiting.
		assertEquals("邮件内容不能为空", ShadowToast.getTextOfLatestToast());
		((TextView) view(write, "auto_id_email_content_edit")).setText("周末一起打副本");
		view(write, "auto_id_email_send_btn").performClick();
		await(() -> write.isFinishing());
		// Reads the other user's mailbox from the server; the mail must carry this text and this
		// device's user as sender.
		String box = post("mid", 1037, "usercode", other, "gameid", Auto_UserHelper.getGameId(app)).toString();
		assertTrue(box.contains("周末一起打副本") && box.contains("\"send_user\":\"" + me + "\""));
	}

	@Test
	public void mailboxPagesDeletesReadsRepliesAndClaimsTheRedPacket() throws Exception {
		String other = newUser();
		// 21 mails are one more than a 20-row page, so the first page is full and "more" has work
		// to do.
		for (int i = 0; i < 21; i++) {
			mail(other, me, "第" + i + "封");
		}
		Auto_HomeActivity home = home(0);
		view(home, "auto_id_home_email").performClick();
		Auto_EmailListActivity box = open(Auto_EmailListActivity.class);
		ListView list = view(box, "auto_id_email_listview");
		await(() -> rows(list) == 20);
		more(list);
		// At least 23 rows: the 21 sent here plus further mail, including the type-2 mail used
		// below.
		await(() -> rows(list) >= 23);
		int all = rows(list);
		// A long press on row 0, then delete, removes that row at once; the count drops by exactly
		// one without waiting.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		view(box, "auto_id_email_list_del").performClick();
		assertEquals(all - 1, rows(list));
		// The newest user mail: read it and reply.
		list.performItemClick(null, 0, 0);
		Auto_EmailActivity read = open(Auto_EmailActivity.class);
		// The parcelled bean's content is JSON text, so the regex keeps only its email_content
		// value.
		assertEquals("第19封", ((Auto_EmailBean) read.getIntent().getParcelableExtra("email")).getEmailContent().replaceAll(".*\"email_content\":\"([^\"]*)\".*", "$1"));
		((TextView) view(read, "auto_id_email_reply_text")).setText("收到");
		view(read, "auto_id_email_reply_layout").performClick();
		await(() -> read.isFinishing());
		assertTrue(post("mid", 1037, "usercode", other, "gameid", Auto_UserHelper.getGameId(app)).toString().contains("收到"));
		// Opened again from the mailbox (no new fetch), the thread ends with the reply.
		Auto_EmailListActivity again = Robolectric.buildActivity(Auto_EmailListActivity.class).setup().get();
		((ListView) view(again, "auto_id_email_listview")).performItemClick(null, 0, 0);
		// Row 0 of the thread is the reply just sent.
		ListView thread = view(open(Auto_EmailActivity.class), "auto_id_email_content_list");
		assertEquals("收到", ((Auto_EmailBean) thread.getAdapter().getItem(0)).getEmailContent());
		// The red packet: the host is told.
		for (int i = 0;; i++) {
			if (((Auto_EmailBean) list.getAdapter().getItem(i)).getEmailType() == 2) {
				list.performItemClick(null, i, 0);
				break;
			}
		}
		Auto_EmailActivity red = open(Auto_EmailActivity.class);
		view(red, "auto_id_email_red_btn").performClick();
		// The red button hands "gold:100" to the host's onRedBGReceive, which logs it as
		// "red:gold:100".
		await(() -> told.indexOf("red:gold:100") >= 0);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		// Delete-all after a long press empties the box and shows the no-data layout.
		view(box, "auto_id_email_list_delall").performClick();
		assertTrue(view(box, "auto_id_email_list_no_data_layout").isShown());
	}

	@Test
	public void gamesTabDownloadsInstallsOpensAndGivesTheGift() throws Exception {
		// Reports 100000 total, free and available blocks for external storage, so space queries
		// there find room.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		Auto_HomeActivity home = home(4);
		ListView games = view(home, "auto_id_game_listview");
		// Exactly two games are listed; the first is used below.
		await(() -> games.getAdapter().getCount() == 2);
		view(games.getAdapter().getView(0, null, games), "auto_id_game_btn").performClick();
		ActivityController<Auto_GameActivity> page = Robolectric.buildActivity(Auto_GameActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		Auto_GameActivity detail = page.get();
		assertEquals("星海远航", text(detail, "auto_id_game_name"));
		// Screenshots open full screen.
		ViewGroup shots = view(detail, "auto_id_game_gallery");
		assertEquals(2, shots.getChildCount());
		shots.getChildAt(1).performClick();
		Intent full = shadowOf(app).getNextStartedActivity();
		// The default of 0 would mean the first shot, so 1 proves the second was chosen.
		assertEquals(1, full.getIntExtra("pos", 0));
		// pause and resume run again to check that the viewer still has both images after
		// returning.
		Auto_GameImage viewer = Robolectric.buildActivity(Auto_GameImage.class, full).setup().pause().resume().get();
		assertEquals(2, ((ViewGroup) view(viewer, "viewGroup")).getChildCount());
		// Download, with the counter told at start and end.
		int before = post("mid", 1039).getJSONObject("content").getJSONArray("game_list").getJSONObject(0).getInt("down_num");
		view(detail, "auto_id_game_down_btn").performClick();
		// The button reads "安装" once the file is complete, saved as 2001.apk in the download
		// directory.
		await(() -> text(detail, "auto_id_game_down_btn").equals("安装"));
		assertTrue(new File(Auto_FileHelper.getAppDownLoadDirForRoot() + "2001.apk").exists());
		view(detail, "auto_id_game_down_btn").performClick();
		// A second tap asks the platform to install the saved file, by the APK MIME type.
		assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
		// BooleanSupplier cannot throw checked exceptions, so request failures are rethrown
		// unchecked. The counter must end exactly one above its start.
		await(() -> {
			try {
				return post("mid", 1039).getJSONObject("content").getJSONArray("game_list").getJSONObject(0).getInt("down_num") == before + 1;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// Installed: the page opens it by its package, and the gift can be claimed once.
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.starsail";
		// An installed package with a MAIN/LAUNCHER activity gives the package manager a launch
		// target for com.example.starsail.
		shadowOf(app.getPackageManager()).installPackage(installed);
		ComponentName main = new ComponentName("com.example.starsail", "com.example.starsail.Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
		// pause then resume makes the page look again. It now finds the package, so the button
		// reads "打开" and the gallery still has two shots, not four.
		page.pause().resume();
		assertEquals("打开", text(detail, "auto_id_game_down_btn"));
		assertEquals(2, shots.getChildCount());
		view(detail, "auto_id_game_downgift_btn").performClick();
		// The local game database must record gift 2001 as claimed, with the value 1.
		await(() -> Auto_c_db_help_game.checkGameGift(app, "2001") == 1);
		assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
		// Disabled after one claim, so it cannot be claimed a second time.
		assertFalse(view(detail, "auto_id_game_downgift_btn").isEnabled());
		view(detail, "auto_id_game_down_btn").performClick();
		// Opening launches the launcher activity registered above.
		assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
	}

	// ---- rules

	@Test
	public void popularityRowsShowTheRelation() throws Exception {
		Auto_HomeActivity home = home(0);
		Auto_BeanFriend self = new Auto_BeanFriend(new JSONObject().put("usercode", me));
		Auto_BeanFriend stranger = new Auto_BeanFriend(new JSONObject().put("usercode", "s1").put("relation_flag", 0));
		Auto_BeanFriend friend = new Auto_BeanFriend(new JSONObject().put("usercode", "f1").put("attention_flag", 1));
		// 127 is 0x7F, with every bit from 0x01 to 0x40 set, the add button's 0x10 among them.
		Auto_PopUserInfoAdapter adapter = new Auto_PopUserInfoAdapter(home, Arrays.asList(self, stranger, friend), 127);
		ListView parent = new ListView(home);
		// The user's own row keeps its space but hides the add control.
		assertEquals(View.INVISIBLE, view(adapter.getView(0, null, parent), "auto_user_attent_layout").getVisibility());
		assertEquals("加好友", text(adapter.getView(1, null, parent), "auto_user_attent_tex"));
		View friendRow = adapter.getView(2, null, parent);
		assertEquals("已添加", text(friendRow, "auto_user_attent_tex"));
		// Tapping an existing friend only toasts and sets the bean's relation flag to 1.
		view(friendRow, "auto_user_attent_layout").performClick();
		assertEquals("已是好友", ShadowToast.getTextOfLatestToast());
		assertEquals(1, friend.getRelationFlag());
		// Without the add button's bit (0x10) no row shows it.
		View plain = new Auto_PopUserInfoAdapter(home, Arrays.asList(stranger), 0x6F).getView(0, null, parent);
		assertEquals(View.GONE, view(plain, "auto_user_attent_layout").getVisibility());
	}

	@Test
	public void mailboxDropsExpiredMailAndTrimsToItsCapacity() throws Exception {
		String game = Auto_UserHelper.getGameId(app);
		long now = System.currentTimeMillis();
		// One mail sent email_save_time plus one second ago, past the keep time, and one sent a
		// second ago.
		long[] sent = {now - Auto_HomeActivity.email_save_time - 1000, now - 1000};
		for (int i = 0; i < 2; i++) {
			Auto_EmailBean bean = new Auto_EmailBean(new JSONObject().put("gameid", game).put("send_user", "0")
					.put("email_index", "local" + i).put("email_type", 0).put("email_content", "本地" + i).put("send_time", sent[i]));
			bean.setReceiverId(me);
			// Written straight into the local database with this device as receiver, bypassing the
			// server.
			Auto_c_db_help_email.addEmail(app, bean);
		}
		Auto_HomeActivity.newEmail = false;
		Auto_EmailListActivity first = Robolectric.buildActivity(Auto_EmailListActivity.class).setup().get();
		// The header reads count/capacity: only one of the two local mails survives.
		assertEquals("1/" + Auto_HomeActivity.email_max_num, text(first, "auto_id_email_list_right"));
		assertEquals("本地1", Auto_c_db_help_email.getALLEmail(app, game, me).get(0).getEmailContent());
		assertEquals(1, Auto_c_db_help_email.queryEmailCount(app, game, me));
		// More mail than the box holds: the earliest go.
		String other = newUser();
		for (int i = 0; i < 4; i++) {
			mail(other, me, "新" + i);
		}
		Auto_HomeActivity.newEmail = true;
		// Four new server mails plus the surviving local one make five against a capacity of
		// three.
		Auto_HomeActivity.email_max_num = 3;
		Auto_EmailListActivity box = Robolectric.buildActivity(Auto_EmailListActivity.class).setup().get();
		// The screen clears newEmail when its fetch finishes.
		await(() -> !Auto_HomeActivity.newEmail);
		assertEquals("3/3", text(box, "auto_id_email_list_right"));
		JSONArray kept = new JSONArray();
		for (Auto_EmailBean b : Auto_c_db_help_email.getALLEmail(app, game, me)) {
			kept.put(b.getEmailContent());
		}
		// The latest new mail must stay and the local mail must go; on failure the message shows
		// what was kept.
		assertTrue(kept.toString(), kept.toString().contains("新3") && !kept.toString().contains("本地1"));
	}

	@Test
	public void mailboxPagesReachEveryStoredMailAfterReturns() throws Exception {
		String game = Auto_UserHelper.getGameId(app);
		long now = System.currentTimeMillis();
		for (int i = 0; i < 45; i++) {
			// Mails 39 to 42 share one send time, across the end of a page.
			Auto_EmailBean bean = new Auto_EmailBean(new JSONObject().put("gameid", game).put("send_user", "0").put("email_index", "m" + i)
					.put("email_type", 0).put("email_content", "第" + i + "封").put("send_time", now - 1000 * (i < 39 || i > 42 ? i : 39)));
			bean.setReceiverId(me);
			Auto_c_db_help_email.addEmail(app, bean);
		}
		Auto_HomeActivity.newEmail = false;
		// newEmail was set false above, and the box shows one 20-row page.
		ActivityController<Auto_EmailListActivity> box = Robolectric.buildActivity(Auto_EmailListActivity.class).setup();
		ListView list = view(box.get(), "auto_id_email_listview");
		assertEquals(20, rows(list));
		// One deleted from the full page, then back from another screen.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		view(box.get(), "auto_id_email_list_del").performClick();
		// Coming back from another screen must not reset where the next page starts.
		box.pause().resume();
		more(list);
		// 45 stored minus one deleted leaves 44, with 19 on the first page. 42 = 19 + 23, so the
		// second page ran from mail 20 through 42: past the page end at 39, taking the three that
		// share mail 39's send time.
		assertEquals(42, rows(list));
		box.pause().resume();
		more(list);
		// The last page brings mails 43 and 44, so all 44 are shown and the footer is gone because
		// nothing remains.
		assertEquals(44, rows(list));
		assertEquals(0, list.getFooterViewsCount());
	}

	@Test
	public void downloadNamesTheFileAfterTheUrlAndFailsWithoutOne() throws Exception {
		File dir = new File(Auto_FileHelper.getAppDownLoadDirForRoot());
		String url = Auto_UrlHelper.GetServerIpAddrAndPath() + "game/2002.apk";
		Auto_Downloader loader = new Auto_Downloader(app, url, 1);
		// The size is read first so the final progress report and the saved length can be checked
		// against it.
		int size = loader.getFileSize();
		int[] last = {0};
		// Keeps only the last value reported.
		Auto_DownloadProgressListener progress = n -> last[0] = n;
		loader.download(app, url, dir, progress);
		assertEquals(size, last[0]);
		// The file is named after the URL's last segment, 2002.apk, at full length, and no .tmp
		// partial file is left behind.
		assertEquals(size, new File(dir, "2002.apk").length());
		assertFalse(new File(dir, "2002.apk.tmp").exists());
		// Appending x gives a URL with no file behind it: the listener is told -1 and no 2002.apkx
		// is created.
		loader.download(app, url + "x", dir, progress);
		assertEquals(-1, last[0]);
		assertFalse(new File(dir, "2002.apkx").exists());
	}
}
