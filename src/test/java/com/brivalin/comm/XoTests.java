package com.brivalin.comm;

import static org.junit.Assert.fail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** What the Xo SDK's tests share: waiting for background work, the views, the logs. */
public class XoTests {

	/** Runs the main looper until the condition holds (10 s at most). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
			if (System.currentTimeMillis() > end) fail("timed out");
			ShadowLooper.idleMainLooper();
		}
	}

	/** The first view under root whose text starts with this text. */
	public static TextView find(View root, String text) {
		if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(text)) return (TextView) root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Taps the scene's button of this script call. */
	public static void tap(android.app.Activity game, int label) {
		find(game.getWindow().getDecorView(), game.getString(label)).performClick();
	}

	/** The messages the game scene has shown. */
	public static String gameMessages(android.app.Activity game) {
		return find(game.getWindow().getDecorView(), "game:").getText().toString();
	}

	/** Whether a message logged under the tag contains all the parts. */
	public static boolean logged(String tag, String... parts) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			boolean all = true;
			for (String part : parts) all &= item.msg.contains(part);
			if (all) return true;
		}
		return false;
	}

	/** The last verification code the replacement server issued for this phone or e-mail. */
	public static String codeFor(String target) throws Exception {
		Matcher m = Pattern.compile("verification code for " + Pattern.quote(target) + ": (\\d+)")
				.matcher(new String(Files.readAllBytes(Paths.get("target/server.log")), "UTF-8"));
		String code = null;
		while (m.find()) code = m.group(1);
		return code;
	}
}
