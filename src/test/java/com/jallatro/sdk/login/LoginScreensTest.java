/*
 * Robolectric tests of the jallatro login screens opened from the game: input checks, login and
 * remembered accounts, a login reply without a user, registration by phone and by e-mail, password
 * recovery, real-name submission and the agreement pages. Views are found by their id name through
 * ResourceUtil. next checks the class of the activity last started and builds it from that intent.
 * regist reads the verification code from target/server.log through XoTests.codeFor. Results meant
 * for the game appear as bracketed entries in the scene's "game:" text, which gameSays reads.
 */
package com.jallatro.sdk.login;

import static com.brivalin.comm.XoTests.codeFor;
import static com.brivalin.comm.XoTests.find;
import static com.brivalin.comm.XoTests.gameMessages;
import static com.brivalin.comm.XoTests.tap;
import static com.brivalin.comm.XoTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.brivalin.comm.XoPayParam;
import com.brivalin.comm.XoSdk;
import com.jallatro.sdk.login.helper.HttpClientHelper;
import com.jallatro.sdk.login.helper.PhoneUtil;
import com.jallatro.sdk.login.helper.ResourceUtil;

import com.ryhy.lzd.guopan.R;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
	private AppActivity game;

	@Before
	public void startGame() {
		// Cleared so each test's game builds its own SDK.
		XoSdk.instance = null;
		game = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	/**
	 * Maps an id name to its resource id, then finds the view.
	 */
	private static View view(Activity activity, String idName) {
		return activity.findViewById(ResourceUtil.getIdsResId(activity, idName));
	}

	private static void type(Activity activity, String idName, String text) {
		((TextView) view(activity, idName)).setText(text);
	}

	private static void click(Activity activity, String idName) {
		view(activity, idName).performClick();
	}

	/**
	 * False when no toast has been shown.
	 */
	private static boolean toast(String text) {
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// Asserts the started activity's class, then builds and sets it up from that same intent.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static String newPhone() {
		// "139" plus the last eight digits of nanoTime, zero-padded: 12345678901234 gives
		// "13978901234", so each run registers a new 11-digit number.
		return String.format("139%08d", System.nanoTime() % 100000000);
	}

	/** Runs the register screen: the code the server issued, then the password. */
	private static void regist(RegistActivity screen, String account, String pwd) throws Exception {
		// Used both for registration and for password recovery: send the code, enter the issued
		// code, confirm, wait for the password field, set it and confirm.
		type(screen, "editAccount", account);
		click(screen, "btnSendCode");
		waitFor(() -> toast("验证码已发送"));
		type(screen, "editCode", codeFor(account));
		click(screen, "btnConfirm");
		// The password field shows only after the code is accepted.
		waitFor(() -> view(screen, "editPwd").getVisibility() == View.VISIBLE);
		type(screen, "editPwd", pwd);
		click(screen, "btnConfirm");
		waitFor(screen::isFinishing);
	}

	private LoginActivity openLogin() {
		tap(game, R.string.call_xo_login);
		return next(game, LoginActivity.class);
	}

	private boolean gameSays(String message) {
		return gameMessages(game).contains(message);
	}

	@Test
	public void accountChecksRefuseBadInput() {
		// Valid numbers have 11 digits and start with "13"; ten digits, a "12" start or a letter
		// are refused.
		assertTrue(PhoneUtil.isMobileNO("13912345678"));
		assertFalse(PhoneUtil.isMobileNO("1391234567"));
		assertFalse(PhoneUtil.isMobileNO("12912345678"));
		assertFalse(PhoneUtil.isMobileNO("1391234567x"));
		assertTrue(PhoneUtil.isEmailVaild("a.b@mail.example.com"));
		assertFalse(PhoneUtil.isEmailVaild("a@b"));
		assertFalse(PhoneUtil.isEmailVaild("a.example.com"));
		assertFalse(PhoneUtil.isEmailVaild("a b@mail.example.com"));
		RegistActivity screen = Robolectric.buildActivity(RegistActivity.class).setup().get();
		type(screen, "editAccount", "12345");
		click(screen, "btnSendCode");
		// "12345" is neither a phone number nor an e-mail address, so the toast comes at once,
		// before any request.
		assertTrue(toast("账号无效"));
	}

	@Test
	public void loginScreenLogsInRemembersTheAccountForSilentLoginAndAnswersClose() throws Exception {
		String phone = newPhone();
		regist(Robolectric.buildActivity(RegistActivity.class).setup().get(), phone, "secret1");
		LoginActivity login = openLogin();
		type(login, "editAccout", phone);
		type(login, "editPwd", "wrong1");
		click(login, "btnLogin");
		// Without the agreement box ticked, login stops with this toast.
		assertTrue(toast("请认真阅读星游用户协议"));
		((CheckBox) view(login, "chBoxAgreement")).setChecked(true);
		click(login, "btnLogin");
		waitFor(() -> toast("密码错误"));
		type(login, "editPwd", "secret1");
		click(login, "btnLogin");
		waitFor(login::isFinishing);
		String user = XoPayParam.get_accountid();
		// The game hears "[121:" followed by the logged-in user.
		assertTrue(gameSays("[121:" + user + "]"));
		Cursor saved = new LoginDbHelper(game).select(); // the account list's and the silent login's password, sealed
		assertTrue(saved.moveToFirst());
		assertFalse(saved.getString(saved.getColumnIndex(LoginDbHelper.FIELD_PWD)).contains("secret1"));
		saved.close();
		// The default is the plain password, so this also fails when nothing is stored under
		// "pwd".
		assertFalse(PhoneUtil.getStringValue(game, "pwd", "secret1").contains("secret1"));

		XoSdk.instance.set_accountid(null);
		tap(game, R.string.call_xo_silent_login);
		// Silent login restores the same account from what the login saved.
		waitFor(() -> user.equals(XoPayParam.get_accountid()));

		ActivityController<LoginActivity> shown = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity again = shown.get();
		// A new login screen fills in the password as plain text again.
		assertEquals("secret1", ((TextView) view(again, "editPwd")).getText().toString());
		click(again, "downList");
		ListView list = (ListView) shadowOf(again.getApplication()).getLatestPopupWindow().getContentView();
		// The drop-down lists the registered phone number.
		assertNotNull(find(list.getAdapter().getView(0, null, list), phone));
		click(again, "downList");
		click(again, "txtTourist");
		// A tourist login replaces the account.
		waitFor(() -> again.isFinishing() && !user.equals(XoPayParam.get_accountid()));
		shown.pause().stop().destroy();
		shown = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity last = shown.get();
		type(last, "editAccout", "");
		click(last, "downList");
		list = (ListView) shadowOf(last.getApplication()).getLatestPopupWindow().getContentView();
		// With the account field empty, touching the listed row fills it in.
		find(list.getAdapter().getView(0, null, list), phone).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(phone, ((TextView) view(last, "editAccout")).getText().toString());
		click(last, "downList");
		click(last, "imgClose");
		shown.pause().stop().destroy();
		// Destroying the screen also dismisses the drop-down.
		assertFalse(shadowOf(last.getApplication()).getLatestPopupWindow().isShowing());
		// Closing the screen answers the game with "fail close".
		waitFor(() -> gameSays("[121:fail close]"));
	}

	@Test
	public void loginAnsweredWithoutItsUserFailsAndKeepsTheScreen() throws Exception {
		// A local server on a free port that answers every request with status 0 and an empty
		// content.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = "{\"status\":0,\"content\":{}}".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		HttpClientHelper.setHostPath("http://127.0.0.1:" + server.getAddress().getPort());
		try {
			LoginActivity login = openLogin();
			type(login, "editAccout", newPhone());
			type(login, "editPwd", "secret1");
			((CheckBox) view(login, "chBoxAgreement")).setChecked(true);
			click(login, "btnLogin");
			// A reply without a user fails, both for the game and as a toast.
			waitFor(() -> gameSays("[121:fail 登录失败！]") && toast("登录失败！"));
			// Reset so the tourist attempt's own toast is the one checked.
			ShadowToast.reset();
			click(login, "txtTourist");
			waitFor(() -> toast("登录失败！"));
			assertFalse(login.isFinishing());
			// The game never receives an empty user.
			assertFalse(gameSays("[121:]"));
		} finally {
			// Restored in finally so later tests use the external server again.
			HttpClientHelper.setHostExternal(true);
			server.stop(0);
		}
	}

	@Test
	public void registerByPhoneAndByEmailAndFindPasswordWithTheIssuedCode() throws Exception {
		String phone = newPhone();
		tap(game, R.string.call_xo_regist);
		regist(next(game, RegistActivity.class), phone, "secret1");
		// Registration started from the game answers "[122:ok]".
		waitFor(() -> gameSays("[122:ok]"));

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, "txtRegist");
		RegistActivity byMail = next(login, RegistActivity.class);
		String mail = "p" + System.nanoTime() + "@mail.example.com";
		type(byMail, "editAccount", mail);
		click(byMail, "btnSendCode");
		waitFor(() -> toast("验证码已发送"));
		type(byMail, "editCode", "1");
		click(byMail, "btnConfirm");
		// A wrong code is refused, and the password field stays hidden.
		waitFor(() -> toast("验证码错误"));
		assertEquals(View.GONE, view(byMail, "editPwd").getVisibility());
		regist(byMail, mail, "secret2");

		click(login, "txtFindPwd");
		// Password recovery opens the same screen and runs the same steps, ending in "密码已修改".
		regist(next(login, RegistActivity.class), phone, "secret3");
		assertTrue(toast("密码已修改"));
		type(login, "editAccout", phone);
		type(login, "editPwd", "secret3");
		((CheckBox) view(login, "chBoxAgreement")).setChecked(true);
		// The new password logs in.
		click(login, "btnLogin");
		waitFor(login::isFinishing);
	}

	@Test
	public void realNameIsSentAndItsRulesShown() throws Exception {
		tap(game, R.string.call_xo_realname);
		RealNameActivity screen = next(game, RealNameActivity.class);
		click(screen, "txtDesc");
		// The rules page opens from the description link.
		assertNotNull(find(next(screen, RealNameDescActivity.class).getWindow().getDecorView(), "根据国家"));
		type(screen, "editName", "张三");
		type(screen, "editId", "110101199001011234");
		click(screen, "btnConfirm");
		// Saving the name and ID shows the toast and closes the screen.
		waitFor(() -> toast("信息已保存"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void agreementAndGuardianPagesOpenInTheWebView() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, "txtAgreement");
		WebViewActivity page = next(login, WebViewActivity.class);
		assertEquals("用户协议", ((TextView) view(page, "txtTitle")).getText().toString());
		// Each link opens WebViewActivity with its own title and URL.
		assertEquals("http://cs.vendor.example/disclaimer.jsp", shadowOf((WebView) view(page, "webView")).getLastLoadedUrl());
		click(login, "txtProtect");
		page = next(login, WebViewActivity.class);
		assertEquals("http://cs.vendor.example/jiazhang.jsp", shadowOf((WebView) view(page, "webView")).getLastLoadedUrl());
	}
}
