package payment;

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

import java.security.Permission;
import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The game glue's jobs, run from the app's start as the stand-in game scene calls them. */
@RunWith(RobolectricTestRunner.class)
public class GameGlueTest {
	private final AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();

	private ViewGroup scene() {
		return (ViewGroup) ((ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
	}

	private String line() {
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) scene().getChildAt(0)).getText().toString();
	}

	private void click(int label) {
		for (int i = 0; i < scene().getChildCount(); i++) {
			View v = scene().getChildAt(i);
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
		assertEquals(AppActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void reminderFiresAsNotification() throws Exception {
		game.startAlarm();
		shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
		assertReminder(notifications().get(0), game.getString(com.ryhy.lzd.guopan.R.string.alarm_text));
	}

	@Test
	public void backAsksToExitCancelStaysConfirmSchedulesReminderAndExits() {
		game.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("退出", shadowOf(dialog).getTitle().toString());
		assertEquals("确定退出吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());

		game.onBackPressed();
		SecurityManager none = System.getSecurityManager();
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
			System.setSecurityManager(none);
		}
		assertNotNull(shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
	}

	@Test
	public void payResultCodesReachTheGame() {
		new PayResultListener().onSuccess("");
		new PayResultListener().onFailed("");
		assertTrue(line(), line().endsWith("[112:1] [112:0]"));
	}
}
