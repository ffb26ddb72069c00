/*
 * Starts AppActivity under Robolectric and drives its game-facing code the way the scene does: it
 * clicks the scene's buttons and reads the message line that the activity appends to. Each test
 * resets SdkFacade's static state and then builds a new activity. Background work such as sign-in
 * is awaited by polling with real sleeps and main-looper idles. Notifications, alarms, toasts and
 * dialogs are inspected through Robolectric shadows. The exit test swaps in a security manager so
 * that System.exit throws instead of ending the JVM.
 */
package payment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ryhy.lzd.guopan.R;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import net.DownloadObservable;

import org.cocos2dx.Application.CococsApplication;
import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import sdk.config.SdkConfig;

/** The game glue's jobs, run from the app's start as the stand-in game scene calls them. */
@RunWith(RobolectricTestRunner.class)
public class GameGlueTest {
	/**
	 * Set by start(). Every helper that reads the scene needs it, so each test calls start()
	 * first.
	 */
	private AppActivity game;

	/**
	 * Static fields outlive a test in the same JVM, so SdkFacade's extraInfo and core are cleared
	 * here. The executor override runs AsyncTask work on the calling thread at once.
	 */
	@Before
	public void asNewProcess() {
		SdkFacade.extraInfo = "";
		SdkFacade.core = null;
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private void start() {
		game = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	/**
	 * Polls up to 200 times, 50 ms apart (about 10 s). It idles the main looper each round so that
	 * runOnUiThread callbacks from background threads get delivered. The final assertion fails if
	 * the condition never held.
	 */
	private void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	private ViewGroup scene() {
		// content view, then the scroll view, then the scene layout: the message line first, then
		// one button for each script call.
		return (ViewGroup) ((ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
	}

	private String line() {
		// Idling first lets queued handler messages reach the line before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) scene().getChildAt(0)).getText().toString();
	}

	private void click(int label) {
		for (int i = 0; i < scene().getChildCount(); i++) {
			View v = scene().getChildAt(i);
			// Buttons are matched by their text against the string resource, so a renamed label or
			// a missing button fails the test.
			if (v instanceof Button && ((Button) v).getText().toString().equals(game.getString(label))) {
				v.performClick();
				return;
			}
		}
		fail("no script call " + game.getString(label));
	}

	private List<Notification> notifications() {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static void assertReminder(Notification n, String text) {
		assertEquals("龙之岛", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(text, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Tapping the notification must open AppActivity, checked through the intent saved in its
		// PendingIntent.
		assertEquals(AppActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void channelLoginTellsTheGameAndTheServerConfirmsIt() throws Exception {
		start();
		await(() -> SdkFacade.core.isInitialized());
		assertTrue(line(), line().contains("[111:0]"));
		assertEquals(SdkFacade.extraInfo, CococsApplication.userName);
	}

	@Test
	public void loginWithABadSignIsRefused() throws Exception {
		String key = SdkConfig.appKey;
		SdkConfig.appKey = "not the app key";
		// SdkConfig.appKey is static, so the finally block restores it for later tests even if an
		// assertion fails.
		try {
			start();
			await(() -> "未登录".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(SdkFacade.core.isInitialized());
		} finally {
			SdkConfig.appKey = key;
		}
	}

	@Test
	public void payAnswersUnpaidAndResultCodesReachTheGame() throws Exception {
		start();
		await(() -> SdkFacade.core.isInitialized());
		click(R.string.call_pay);
		assertTrue(line(), line().endsWith("[112:0]"));
		// Calling the listener directly stands for a paid order. The line then holds both result
		// codes in the order they arrived.
		new PayResultListener().onSuccess("");
		assertTrue(line(), line().endsWith("[112:0] [112:1]"));
	}

	@Test
	public void offlineMessageBecomesNotificationOnceThenNothing() throws Exception {
		start();
		await(() -> SdkFacade.core.isInitialized());
		click(R.string.call_offline_message);
		assertReminder(notifications().get(0), "你离线时恐龙蛋孵化了，快回来看看吧!");
		((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		click(R.string.call_offline_message);
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void downloadLandsAtTheTempPathAndAMissingFileFails() throws Exception {
		start();
		click(R.string.call_download);
		assertTrue(line(), line().endsWith("[113:OK|notice]"));
		byte[] served = Files.readAllBytes(Paths.get("stubs/server/files/notice.txt"));
		Path temp = Paths.get(ResourceStore.getInstance().getTempPath());
		assertArrayEquals(served, Files.readAllBytes(temp));
		DownloadObservable downloads = new DownloadObservable();
		List<Object> results = new ArrayList<>();
		downloads.addObserver((o, result) -> results.add(result));
		// A file the server lacks yields "fail|k" for the observer. The file from the earlier
		// download must stay byte-for-byte unchanged.
		downloads.download("http://sdk.example:5555/cp/res/missing.txt", "k");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("fail|k"), results);
		assertArrayEquals(served, Files.readAllBytes(temp));
	}

	@Test
	public void reminderFiresAsNotification() throws Exception {
		start();
		game.startAlarm();
		// Sends the alarm's PendingIntent directly instead of moving the clock to its trigger
		// time.
		shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
		assertReminder(notifications().get(0), game.getString(R.string.alarm_text));
	}

	@Test
	public void backAsksToExitCancelStaysConfirmSchedulesReminderAndExits() {
		start();
		game.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("退出", shadowOf(dialog).getTitle().toString());
		assertEquals("确定退出吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());

		game.onBackPressed();
		SecurityManager none = System.getSecurityManager();
		// The empty checkPermission lets setSecurityManager and other checks pass. checkExit turns
		// System.exit into an exception that carries the status.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			fail("no exit");
		} catch (SecurityException exit) {
			assertEquals("exit 0", exit.getMessage());
		} finally {
			// Restored in finally so that later tests run without this manager.
			System.setSecurityManager(none);
		}
		// The alarm must still be scheduled after the exit was confirmed.
		assertNotNull(shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
	}

}
