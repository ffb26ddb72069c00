/*
 * Robolectric tests of XoSdk's reporting from the game activity: TalkingData analytics and
 * numbered platform reports, checked through log messages with XoTests.logged and waitFor.
 * freshProcess clears the static XoSdk.instance before each test, so startGame builds a new SDK.
 * XoPayParam, OrderManager, JallatroPlatform.URL and XoSdk.dbHelper are static and carry over
 * between steps, so the tests that change the URL or meta-data put the old values back. The last
 * test checks that a login report that cannot be sent stays in the database once and is sent by a
 * later start.
 */
package com.brivalin.comm;

import static com.brivalin.comm.XoTests.logged;
import static com.brivalin.comm.XoTests.tap;
import static com.brivalin.comm.XoTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.hm.util.xo.JallatroPlatform;

import com.ryhy.lzd.guopan.R;

import java.lang.reflect.Field;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import payment.OrderManager;

@RunWith(RobolectricTestRunner.class)
public class XoSdkTest {

	@Before
	public void freshProcess() {
		// With the instance cleared, the next activity setup makes a new SDK; debug logging lets
		// the checks find its messages.
		XoSdk.instance = null;
		XLog.setDebug(true);
	}

	private static AppActivity startGame() {
		return Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	@Test
	public void appStartStartsTalkingDataAndReportsDeviceInit() throws Exception {
		// Runs the application's onCreate, where TalkingData starts and the device report is sent.
		RuntimeEnvironment.getApplication().onCreate();
		assertTrue(logged("TalkingData", "init appId=TDGA-1001 channelId=1001"));
		// The device report goes out in the background as platform report 1 carrying the app id.
		waitFor(() -> logged("xoSdk", "platform 1 taken", "\"appid\":\"1001\""));
	}

	@Test
	public void silentLoginReportsTheDeviceAccount() throws Exception {
		tap(startGame(), R.string.call_xo_silent_login);
		// Silent login sets the account id, which platform reports 2 and 3 carry.
		waitFor(() -> XoPayParam.get_accountid() != null && logged("xoSdk", "platform 2 taken", XoPayParam.get_accountid()));
		waitFor(() -> logged("xoSdk", "platform 3 taken", XoPayParam.get_accountid()));
		assertTrue(logged("TalkingData", "account " + XoPayParam.get_accountid()));
	}

	/** The channel's billing answers paid in place of the stand-in's unpaid (only a test may). */
	private static void paid(AppActivity game) {
		// Drops the queued pay-result message, so only the success reported next reaches the order
		// flow.
		game.getHandler().removeMessages(OrderManager.MSG_PAY_RESULT);
		OrderManager.getInstance().notifyPaySuccess("1");
	}

	@Test
	public void rechargeReachesTalkingDataAndThePlatformOnlyWhenPaidWithAnAccount() throws Exception {
		AppActivity game = startGame();
		// A recharge with no account.
		XoSdk.instance.set_accountid(null);
		tap(game, R.string.call_xo_recharge);
		paid(game);
		// Paying without an account ends in this toast, not a report.
		waitFor(() -> "参数不对,数据未提交成功.请检查账号信息。".equals(ShadowToast.getTextOfLatestToast()));
		XoSdk.instance.set_accountid("a7");
		tap(game, R.string.call_xo_recharge);
		// The order id is read right after the tap, before a later tap replaces it.
		String order = XoSdk.instance.get_orderid();
		// The charge request is logged at the tap itself, with the item and the amount 6.0.
		assertTrue(logged("TalkingData", "chargeRequest orderId=" + order, "iapId=gem60", "amount=6.0"));
		ShadowLooper.idleMainLooper(); // the billing stand-in: unpaid
		// An unpaid result logs no charge success.
		assertFalse(logged("TalkingData", "chargeSuccess orderId=" + order));
		tap(game, R.string.call_xo_recharge);
		String paidOrder = XoSdk.instance.get_orderid();
		paid(game);
		waitFor(() -> logged("TalkingData", "chargeSuccess orderId=" + paidOrder));
		// Only the paid order with an account reaches the platform, as report 4 with the amount
		// and account.
		waitFor(() -> logged("xoSdk", "platform 4 taken", paidOrder, "\"amount\":\"6.0\"", "\"account\":\"a7\""));
	}

	@Test
	public void withoutAnAppKeyTheGameRunsLogsInAndRechargesWithNoAnalytics() throws Exception {
		Bundle meta = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData;
		String key = meta.getString("XO_APPKEY");
		// Removes the key from the meta-data, and below the static analytics field, as in a
		// process started without it.
		meta.remove("XO_APPKEY");
		Field analytics = XoSdk.class.getDeclaredField("xoTD");
		analytics.setAccessible(true);
		analytics.set(null, null); // a process started without the key
		try {
			ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
			// Logs from the activity setup are cleared, so the check covers login, recharge, pause
			// and resume.
			ShadowLog.clear();
			tap(game.get(), R.string.call_xo_silent_login);
			waitFor(() -> logged("xoSdk", "静默登录成功"));
			tap(game.get(), R.string.call_xo_recharge);
			// Lifecycle callbacks must not reach TalkingData either.
			game.pause().resume();
			assertFalse(logged("TalkingData"));
		} finally {
			// Restored in finally so later tests see the key and build a fresh SDK.
			meta.putString("XO_APPKEY", key);
			XoSdk.instance = null;
		}
	}

	private static long cachedLogins() {
		// Counts cached rows with flag "3", the number under which login reports are logged as
		// platform report 3.
		return XoSdk.dbHelper.query().stream().filter(row -> row.getFlag().equals("3")).count();
	}

	@Test
	public void reportMadeWhileTheServerIsDownIsKeptOnceAndReplayedOnTheNextStart() throws Exception {
		startGame();
		String url = JallatroPlatform.URL;
		// Nothing answers on port 9, so the report cannot be sent.
		JallatroPlatform.URL = "http://community.example:9/GameServer/platform/report";
		XoSdk.instance.set_accountid("down8");
		XoSdk.instance.onLogin();
		// The unsent report is kept as exactly one cached row.
		waitFor(() -> cachedLogins() == 1);
		ShadowLog.clear();
		XoSdk.instance = null;
		startGame();
		// The next start retries the cached report and fails again.
		waitFor(() -> logged("xoSdk", "platform 3 not sent"));
		// The failed retry does not add a second row.
		assertEquals(1, cachedLogins());
		JallatroPlatform.URL = url;
		XoSdk.instance = null;
		startGame();
		// With the URL back, a new start sends the cached report and empties the table.
		waitFor(() -> XoSdk.dbHelper.query().isEmpty());
		assertTrue(logged("xoSdk", "platform 3 taken", "down8"));
	}
}
