/*
 * Drives the discussion board end to end under Robolectric against an HTTP server at SERVER. A
 * second client, using raw form posts, creates topics, replies and uploads, while the host game
 * activity logs in through the SDK's entry class, starts the discussion service and opens the
 * community screen. The helpers advance the main looper while waiting, find views by resource
 * name, build list rows through the adapter and flatten their texts for assertions. Each test then
 * checks the screens and reads the server's state back through the same form requests.
 */
package com.LorvoVia.sdk.discussion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.LorvoVia.sdk.activity.Auto_HomeActivity;
import com.LorvoVia.sdk.activity.discussion.Auto_RedEnvelopesTopicActivity;
import com.LorvoVia.sdk.activity.discussion.Auto_SendMainTopicActivity;
import com.LorvoVia.sdk.activity.discussion.Auto_TopicDetailActivity;
import com.LorvoVia.sdk.adapter.Auto_TopicDetailListViewAdapter;
import com.LorvoVia.sdk.bean.discussion.Auto_MessageItem;
import com.LorvoVia.sdk.comm.Auto_AppDefine;
import com.LorvoVia.sdk.db.dao.Auto_MessageDao;
import com.LorvoVia.sdk.db.dao.Auto_c_db_help_login;
import com.LorvoVia.sdk.db.dao.Auto_c_group_data;
import com.LorvoVia.sdk.helper.Auto_BroadcastHelper;
import com.LorvoVia.sdk.helper.Auto_FileHelper;
import com.LorvoVia.sdk.helper.Auto_UserHelper;
import com.LorvoVia.sdk.helper.http.discussion.Auto_MessageCreateDataHelper;
import com.LorvoVia.sdk.photo.UI.Auto_LargeImageActivity;
import com.LorvoVia.sdk.photo.c_bean_event_select_pic;
import com.LorvoVia.sdk.photo.view.Auto_PhotoView;
import com.LorvoVia.sdk.sdk_interface.LORVOVIA;
import com.LorvoVia.sdk.sdk_interface.LORVOVIA_CALLBACK;
import com.LorvoVia.sdk.service.Auto_DiscussionService;
import com.LorvoVia.sdk.utils.Auto_CallOtherUtil;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;
import com.LorvoVia.sdk.view.Auto_CallOtherEditText;
import com.LorvoVia.sdk.view.Auto_CallOtherTextView;

import de.greenrobot.event.EventBus;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The discussion board's jobs, from the host game's login and opening of the community; the
 * other users' posts go to the replacement server directly.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscussionTest {

	/**
	 * Base URL of the server that both the SDK and the second client talk to.
	 */
	static final String SERVER = "http://server.example:8080/GameServer/";
	/**
	 * Appended to serial numbers and texts so that runs against the same server do not collide on
	 * message ids or matched text.
	 */
	static final String NONCE = Long.toString(System.nanoTime() % 100000000);
	/**
	 * Names of the SDK callbacks received, each as "name" or "name:firstArgument".
	 */
	final List<String> host = new ArrayList<>();
	AppActivity game;

	/**
	 * Up to 400 rounds, each advancing the main looper 25 ms and sleeping 25 ms so network threads
	 * can progress, about ten seconds in all; a last idle runs pending posts, then the assertion
	 * fails if the condition never held.
	 */
	static void waitFor(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
			Thread.sleep(25);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Consumes the next started activity intent, so calls must follow the order in which screens
	 * open; the task list is faked so that code asking which screen is in front sees this one.
	 */
	static <T extends Activity> T started(Class<T> cls) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = intent.getComponent(); // the system's front screen, for the tips
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setTasks(Arrays.asList(task));
		// The activity is built from the captured intent and run through create, start and resume.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Resolves an id by name through the SDK's resource lookup and searches an activity or a view
	 * with it.
	 */
	static <T extends View> T view(Object in, String id) {
		int res = Auto_ResourceUtils.getIdsResId(RuntimeEnvironment.getApplication(), id);
		return in instanceof Activity ? ((Activity) in).findViewById(res) : ((View) in).findViewById(res);
	}

	/**
	 * Form-only shortcut to client/index.jsp that returns the content as a JSON string; checked
	 * exceptions are wrapped so it can run inside waitFor lambdas.
	 */
	static String server(String form) {
		try {
			return server("client/index.jsp", form, null).toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A request of another client to the server; its content. */
	static JSONObject server(String path, String form, byte[] body) throws Exception {
		// setDoOutput makes this a POST; the body is either the raw bytes given or the form
		// encoded as UTF-8.
		HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body != null ? body : form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			// Only the "content" object of the JSON reply is returned; a reply without it throws.
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("content");
		}
	}

	/**
	 * Asks the server for the user info of a device with a different MAC, giving a user code other
	 * than the host's.
	 */
	static String other() throws Exception {
		return server("client/index.jsp", "mid=1000&MAC=other-phone", null).getJSONObject("user_info")
				.getString("usercode");
	}

	/** Another user posts a topic (main "0") or a reply on board 1 or 2. */
	static void post(String user, String board, String sn, String main, String text, String pics) throws Exception {
		// Only sn gets NONCE appended, so a reply passes its topic's full serial, such as "t" plus
		// NONCE; text and pics go into the form as given.
		server("client/index.jsp", "mid=503&usercode=" + user + "&groupid=" + board + "&msg_sn=" + sn + NONCE
				+ "&main_sn=" + main + "&type=2001&text=" + text + "&pics=" + pics, null);
	}

	/** The host logs in, the service gets the boards and the emoji, the community opens on the board. */
	Auto_HomeActivity openBoard() throws Exception {
		// Stands in for the host game; its activity is the one the SDK gets for login and for
		// opening the community.
		game = Robolectric.buildActivity(AppActivity.class).setup().get();
		// Every callback method call is recorded, for example "onRedBGReceive:{\"gold\":100}"
		// after a red envelope is claimed.
		LORVOVIA.addCallback(game, (LORVOVIA_CALLBACK) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { LORVOVIA_CALLBACK.class }, (p, m, a) -> host.add(m.getName() + (a == null ? "" : ":" + a[0]))));
		// the device login (account login off)
		shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData.remove("ENABLE_ACCOUNTLOGIN");
		LORVOVIA.loginLORVOVIA(game, "", "", false);
		// Login finishes when the user is stored and at least one callback reached the host.
		waitFor(() -> Auto_UserHelper.isLogin(game) && host.size() > 0);
		// Runs the service that login started, with its own intent, so the boards and emoji get
		// fetched.
		Robolectric.buildService(Auto_DiscussionService.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		// The service is done once the board groups are stored and an emoji image file exists in
		// the files directory.
		waitFor(() -> !Auto_c_group_data.get_group_db().getGroups(game, null, null, null, null, null, null, null)
				.isEmpty() && new File(game.getFilesDir(), "微笑.png").exists());
		LORVOVIA.openLORVOVIA(game, LORVOVIA.LORVOVIA_TAB_DISCUSSION);
		return started(Auto_HomeActivity.class);
	}

	/** The row views of a list, built by its adapter. */
	static List<View> rows(ListView list) {
		List<View> rows = new ArrayList<>();
		// Header and footer rows are skipped; each row is a new view from getView with no
		// convertView, not one of the list's own children.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			rows.add(list.getAdapter().getView(i, null, list));
		}
		return rows;
	}

	static String texts(View v) {
		// Depth-first, each TextView's text followed by a space, so a search string with a
		// trailing space matches a whole text.
		StringBuilder b = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + " " : "");
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			b.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return b.toString();
	}

	/**
	 * Rows are joined with '|', so startsWith tests the first adapter row.
	 */
	static String texts(ListView list) {
		StringBuilder b = new StringBuilder();
		for (View row : rows(list)) {
			b.append(texts(row)).append('|');
		}
		return b.toString();
	}

	/**
	 * First row whose flattened text contains the text; the error lists every row.
	 */
	static View row(ListView list, String text) {
		for (View row : rows(list)) {
			if (texts(row).contains(text)) {
				return row;
			}
		}
		throw new AssertionError(text + " not in " + texts(list));
	}

	static void choose(String item) {
		// The latest popup's content is taken as a flat group of TextViews; the item whose text
		// matches exactly is clicked.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup items = (ViewGroup) popup.getContentView();
		for (int i = 0; i < items.getChildCount(); i++) {
			if (((TextView) items.getChildAt(i)).getText().toString().equals(item)) {
				items.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError(item);
	}

	static void pullDown(ListView list) {
		// A drag from y 10 to 1500 within 100 ms, sent to the list directly to set off its
		// pull-to-refresh.
		long t = android.os.SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 1500, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 1500, 0));
	}

	@Test
	public void browseRefreshAndSwitchBoard() throws Exception {
		String other = other();
		post(other, "1", "a", "0", "older" + NONCE, "");
		post(other, "2", "b", "0", "newer" + NONCE, "");
		final ListView list = view(openBoard(), "auto_id_discussion_topic_listview");
		// The board opens on all boards, so topics from boards 1 and 2 both appear.
		waitFor(() -> texts(list).contains("newer" + NONCE));
		String all = texts(list);
		// Newest first: board 2's later topic comes before board 1's, and both come before the red
		// envelope topic.
		assertTrue(all, all.indexOf("newer" + NONCE) < all.indexOf("older" + NONCE)
				&& all.indexOf("older" + NONCE) < all.indexOf("开服红包"));
		post(other, "1", "c", "0", "pulled" + NONCE, "");
		pullDown(list);
		// The first row reports how many topics the refresh found that were not stored yet.
		waitFor(() -> texts(list).startsWith("1条新话题") && texts(list).contains("pulled" + NONCE));
		// more topics than a page: only those not stored yet count as new
		for (int i = 0; i < 10; i++) {
			post(other, "1", "f" + i, "0", "filler", "");
		}
		pullDown(list);
		// Ten fillers are posted, and the tip counts ten of them.
		waitFor(() -> texts(list).startsWith("10条新话题"));
		post(other, "1", "d", "0", "again" + NONCE, "");
		pullDown(list);
		// After one more post the tip counts 1 again, so each refresh counts only its own new
		// topics.
		waitFor(() -> texts(list).startsWith("1条新话题") && texts(list).contains("again" + NONCE));
		view(list.getRootView(), "auto_id_discussion_board_button").performClick();
		choose("攻略心得");
		// "攻略心得" holds board 2's topic but not board 1's.
		waitFor(() -> !texts(list).contains("older" + NONCE) && texts(list).contains("newer" + NONCE));
	}

	@Test
	public void postTopicWithEmojiAndPicture() throws Exception {
		Auto_HomeActivity home = openBoard();
		final ListView list = view(home, "auto_id_discussion_topic_listview");
		view(home, "iv_discussion_main_bottom_layout").performClick();
		Auto_SendMainTopicActivity send = started(Auto_SendMainTopicActivity.class);
		view(send, "auto_iv_topic_send_discussion").performClick();
		// An empty topic only shows a toast; the screen stays open.
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(send.isFinishing());
		view(send, "auto_id_discussion_group_select_btn").performClick();
		choose("攻略心得");
		// An asset image is copied to a file and delivered through the same EventBus event the
		// picker sends, tagged for the publish input.
		File picture = new File(send.getCacheDir(), "photo.png");
		try (InputStream in = send.getAssets().open("avatarImg/head_1.png")) {
			Files.write(picture.toPath(), in.readAllBytes());
		}
		EventBus.getDefault().post(new c_bean_event_select_pic(new ArrayList<>(Arrays.asList(picture.getPath())),
				"topicPulishInput"));
		send.onBackPressed(); // a picture without text is not dropped unasked
		assertTrue(!send.isFinishing() && ShadowDialog.getLatestDialog().isShowing());
		// The confirm dialog is dismissed, and the screen stays open to go on editing.
		ShadowDialog.getLatestDialog().dismiss();
		EditText input = view(send, "auto_id_topic_publish_input_ediitext");
		input.setText("posted" + NONCE);
		// The cursor goes to the end so the emoji is appended after the text.
		input.setSelection(input.length());
		view(send, "auto_iv_topic_txt_area_emotion").performClick();
		waitFor(() -> view(send, "auto_id_express_grid").isShown());
		AdapterView<?> grid = view(send, "auto_id_express_grid");
		// The first grid item inserts the "[微笑]" code at the cursor.
		grid.performItemClick(null, 0, 0);
		assertTrue(input.getText().toString().endsWith("[微笑]"));
		view(send, "auto_iv_topic_send_discussion").performClick();
		assertTrue(send.isFinishing());
		// The list shows the topic with its board prefix, and the server's board-2 list holds the
		// text with the emoji code and an uploaded picture URL.
		waitFor(() -> texts(list).contains("[攻略心得]posted" + NONCE) && server("mid=501&groupid=2").contains(
				"\"text\":\"posted" + NONCE + "[微笑]\",\"pics\":\"http"));
		TextView text = view(row(list, "posted" + NONCE), "auto_id_main_topic_msg_txt");
		// The single emoji code renders as a single ImageSpan.
		assertEquals(1, ((Spanned) text.getText()).getSpans(0, text.length(), ImageSpan.class).length);
		// a tourist (no stored account login) may not post when account login and tourist control are on
		Auto_c_db_help_login.deleteLogin(home);
		// The whole metadata Bundle is replaced, turning on both the account-login and the
		// tourist-control flags.
		Bundle flags = new Bundle();
		flags.putBoolean("ENABLE_ACCOUNTLOGIN", true);
		flags.putBoolean("ENABLE_CONTRLTOURIST", true);
		shadowOf(home.getPackageManager()).getInternalMutablePackageInfo(home.getPackageName()).applicationInfo.metaData = flags;
		LORVOVIA.openLORVOVIA(game, LORVOVIA.LORVOVIA_TAB_DISCUSSION);
		// With these flags and no stored login, the post button of the reopened home screen is
		// hidden.
		assertFalse(view(started(Auto_HomeActivity.class), "iv_discussion_main_bottom_layout").isShown());
	}

	@Test
	public void topicDetailReplyToAUserAndLike() throws Exception {
		String other = other();
		post(other, "1", "t", "0", "topic" + NONCE, "");
		// A reply names its topic by the topic's full serial.
		post(other, "1", "r", "t" + NONCE, "first", "");
		final ListView list = view(openBoard(), "auto_id_discussion_topic_listview");
		waitFor(() -> texts(list).contains("topic" + NONCE));
		view(row(list, "topic" + NONCE), "auto_id_main_topic_msg_txt").performClick();
		Auto_TopicDetailActivity detail = started(Auto_TopicDetailActivity.class);
		ListView replies = view(detail, "auto_id_topic_detail_lv");
		// A user with no stored profile shows as "玩家" plus the user code.
		waitFor(() -> texts(replies).contains("玩家" + other + " "));
		// his reply's row, reused for a reply of a user not known yet, no longer names him
		View row = rows(replies).get(0);
		// A reply from user "0", whose profile is not known, is bound into the first row's view
		// through a fresh adapter.
		Auto_MessageItem unknown = Auto_MessageCreateDataHelper.factoryCreateReplyMsg(detail, "hi", null, "0", "1", "t" + NONCE, 0);
		new Auto_TopicDetailListViewAdapter(detail, Arrays.asList(unknown), null).getView(0, row, replies);
		assertFalse(texts(row).contains("玩家" + other));
		// A long press on a reply puts a mention of its author into the input.
		view(rows(replies).get(0), "auto_ll_reply_listview_msg_area").performLongClick();
		Auto_CallOtherEditText input = view(detail, "auto_id_topic_detail_input");
		input.append("thanks");
		view(detail, "auto_id_topic_detail_send").performClick();
		// The server stores the encoded mention with the author's code, and the list shows "@玩家…"
		// followed by two spaces and "thanks".
		waitFor(() -> server("mid=502&msg_sn=t" + NONCE).contains("{[_" + other + "_^@玩家" + other + " ^]} thanks")
				&& texts(replies).contains("@玩家" + other + "  thanks"));
		TextView mention = view(row(replies, "thanks"), "auto_id_reply_listview_msg_nomal_top_text");
		ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1)); // a phone is up for more than the link's one-second guard
		((Spanned) mention.getText()).getSpans(0, mention.length(), ClickableSpan.class)[0].onClick(mention);
		// Clicking the mention opens a profile screen with the mentioned user's id.
		assertEquals(other, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("user_id"));
		// A like on the topic, followed at once by a user-profile broadcast.
		view(detail, "auto_id_zan_layout").performClick();
		// a profile that comes while the like is sent reloads the topic
		LocalBroadcastManager.getInstance(detail).sendBroadcast(
				new Intent(Auto_AppDefine.addPrefix(detail, Auto_BroadcastHelper.ACTION_DOWNLOAD_USER_OK)));
		// The like count 1 and the user's own like reach the server, and the screen shows "1赞".
		waitFor(() -> server("mid=502&usercode=" + Auto_UserHelper.getUserid(detail) + "&msg_sn=t" + NONCE)
				.contains("\"goo\":1,\"me_goo\":1")
				&& "1赞".equals(((TextView) view(detail, "auto_id_zan_nums_text")).getText().toString()));
	}

	@Test
	public void redEnvelopeClaimOnceAndLike() throws Exception {
		final ListView list = view(openBoard(), "auto_id_discussion_topic_listview");
		view(list.getRootView(), "auto_id_discussion_board_button").performClick();
		choose("官方公告"); // its board: the other tests' topics fill the first page of all boards
		// The red envelope topic is looked for only in its own board.
		waitFor(() -> texts(list).contains("开服红包"));
		view(row(list, "开服红包"), "auto_id_main_topic_msg_txt").performClick();
		Auto_RedEnvelopesTopicActivity page = started(Auto_RedEnvelopesTopicActivity.class);
		TextView receive = view(page, "auto_ll_redenv_reply_receive_btn");
		// The claim button is enabled only once the page has loaded.
		waitFor(() -> receive.isEnabled());
		receive.performClick();
		// A claim passes its gold to the host callback, opens a dialog and counts one of two
		// claims.
		waitFor(() -> host.contains("onRedBGReceive:{\"gold\":100}") && ShadowDialog.getLatestDialog() != null
				&& ((TextView) view(page, "auto_tv_redenv_reply_topic_read_number")).getText().toString().equals("1/2"));
		// After the claim the button reads "已领取" and stays disabled, so it can be claimed only
		// once.
		assertEquals("已领取", receive.getText().toString());
		assertFalse(receive.isEnabled());
		view(page, "auto_id_zan_layout").performClick();
		// A like on the red envelope topic is stored under its serial "redenv-1".
		waitFor(() -> server("mid=502&usercode=" + Auto_UserHelper.getUserid(page) + "&msg_sn=redenv-1")
				.contains("\"goo\":1,\"me_goo\":1"));
		view(page, "auto_title_bar_back_icon").performClick();
		// Back on the list, the envelope row's head image carries the disabled tag.
		waitFor(() -> "auto_redenv_disable".equals(view(row(list, "开服红包"), "auto_iv_main_topic_user_head_img").getTag()));
		// A topic's row that reuses the red envelope's view shows its reply count again.
		View envelope = row(list, "开服红包");
		post(other(), "1", "u", "0", "reused" + NONCE, "");
		view(list.getRootView(), "auto_id_discussion_board_button").performClick();
		choose("全部版块");
		waitFor(() -> texts(list).contains("reused" + NONCE));
		// Scans adapter positions after the headers for the new topic; this ends because waitFor
		// already saw it listed.
		int topic = list.getHeaderViewsCount();
		while (!texts(list.getAdapter().getView(topic, null, list)).contains("reused" + NONCE)) {
			topic++;
		}
		// Binding an ordinary topic into the envelope's view makes the reply count visible again.
		assertEquals(View.VISIBLE, view(list.getAdapter().getView(topic, envelope, list), "auto_tv_main_topic_reply_number").getVisibility());
	}

	@Test
	public void picturesFullScreenZoomSwipeSave() throws Exception {
		String other = other();
		byte[] png;
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("avatarImg/head_2.png")) {
			png = in.readAllBytes();
		}
		String[] urls = new String[2];
		for (int i = 0; i < 2; i++) {
			// Uploads post the raw PNG bytes as the body and return the stored picture's URL.
			urls[i] = server("androidUpload?uptype=topic&filename=p" + i + ".png&userid=" + other, null, png).getString("url");
		}
		// The pics field is a comma-terminated list of URLs: one picture here, two in the next
		// post.
		post(other, "1", "p", "0", "picture" + NONCE, urls[0] + ",");
		post(other, "1", "q", "0", "pictures" + NONCE, urls[0] + "," + urls[1] + ",");
		final ListView list = view(openBoard(), "auto_id_discussion_topic_listview");
		// The trailing space that texts() adds keeps "picture…" from matching the "pictures…" row;
		// the first thumbnail opens the viewer.
		waitFor(() -> texts(list).contains("pictures" + NONCE));
		((ViewGroup) view(row(list, "picture" + NONCE + " "), "auto_fl_group_main_listview_middle_img_area")).getChildAt(0)
				.performClick();
		Auto_LargeImageActivity viewer = started(Auto_LargeImageActivity.class);
		ViewPager pager = view(viewer, "auto_id_topic_large_image_hacky_viewpager");
		Auto_PhotoView picture = (Auto_PhotoView) pager.getChildAt(0);
		// Pictures can be zoomed, with a medium scale of 1.75 and a maximum of 3.
		assertTrue(picture.canZoom() && picture.getMaximumScale() == 3f && picture.getMediumScale() == 1.75f);
		view(viewer, "auto_id_topic_large_image_photo_page_relat_sure").performClick();
		// Saving writes a copy named after the URL's last path segment, as long as the download.
		waitFor(() -> new File(Auto_FileHelper.getAppDirForSavePic(), urls[0].substring(urls[0].lastIndexOf('/') + 1))
				.length() == png.length);
		// A tap on the picture closes the viewer.
		picture.getOnViewTapListener().onViewTap(picture, 1, 1);
		assertTrue(viewer.isFinishing());
		// a topic of two pictures: from its page, swipe to the second
		view(row(list, "pictures" + NONCE), "auto_id_main_topic_msg_txt").performClick();
		Auto_TopicDetailActivity detail = started(Auto_TopicDetailActivity.class);
		// The head image of the topic page opens the viewer on all of the topic's pictures.
		view(detail, "auto_id_topic_detail_head_img").performClick();
		viewer = started(Auto_LargeImageActivity.class);
		pager = view(viewer, "auto_id_topic_large_image_hacky_viewpager");
		assertEquals(2, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		// Paging to index 1 shows "2", counting from one.
		assertEquals("2", ((TextView) view(viewer, "auto_id_topic_large_image_text_count_now")).getText().toString());
	}

	@Test
	public void emojiShowInTopicsAndReplies() throws Exception {
		String other = other();
		// Both a topic and its reply carry the "[微笑]" emoji code.
		post(other, "1", "e", "0", "smile" + NONCE + "[微笑]", "");
		post(other, "1", "er", "e" + NONCE, "me too[微笑]", "");
		final ListView list = view(openBoard(), "auto_id_discussion_topic_listview");
		waitFor(() -> texts(list).contains("smile" + NONCE));
		TextView topic = view(row(list, "smile" + NONCE), "auto_id_main_topic_msg_txt");
		// In the list the code renders as one ImageSpan.
		assertEquals(1, ((Spanned) topic.getText()).getSpans(0, topic.length(), ImageSpan.class).length);
		topic.performClick();
		ListView replies = view(started(Auto_TopicDetailActivity.class), "auto_id_topic_detail_lv");
		waitFor(() -> texts(replies).contains("me too"));
		TextView reply = view(rows(replies).get(0), "auto_id_reply_listview_msg_nomal_top_text");
		// In the reply list of the topic page the code also renders as one ImageSpan.
		assertEquals(1, ((Spanned) reply.getText()).getSpans(0, reply.length(), ImageSpan.class).length);
	}
}
