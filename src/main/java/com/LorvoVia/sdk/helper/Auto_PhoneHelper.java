/*
 * Static helpers that read the platform afresh on every call: the host app's manifest meta-data
 * for feature flags, connectivity, display metrics and configuration, GL limits, the soft
 * keyboard, the task list, the clipboard and the vibrator. The class keeps no fields, so calls
 * share no state and need no order. Only checkNetworkAndPrompts builds on another helper here: it
 * calls isNetworkOk and adds a tip through Auto_WindowHelper when the network is down.
 */
package com.LorvoVia.sdk.helper;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.List;
import java.util.UUID;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Device, screen and input helpers, and the SDK's feature flags.
 */
public class Auto_PhoneHelper {

	/**
	 * A feature flag of the host app: manifest meta-data named key, true or "true"/"1"; absent is
	 * off. Keys: ENABLE_ACCOUNTLOGIN, ACCOUNT_WITHEMAIL, ACCOUNT_WITHPHONE, ACCOUNT_SHOWALWAYS,
	 * ENABLE_CONTRLTOURIST.
	 */
	public static boolean isEnabled(Context context, String key) {
		try {
			// GET_META_DATA is needed for metaData to be filled at all. An app with no meta-data
			// still gives null, which the next line handles.
			Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			Object value = meta == null ? null : meta.get(key);
			// String.valueOf(null) is "null", so an absent key reads as off. Meta-data written as
			// 1 arrives as an Integer, and its string form "1" counts as on. Any other value, such
			// as false or 0, is off.
			return Boolean.TRUE.equals(value) || "true".equals(String.valueOf(value)) || "1".equals(String.valueOf(value));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isNetworkOk(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Each of these counts as offline: no connectivity service, no active network, or an
		// active network that is not yet connected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** As isNetworkOk, with a tip when the network is down. */
	public static boolean checkNetworkAndPrompts(Context context) {
		boolean ok = isNetworkOk(context);
		if (!ok) {
			Auto_WindowHelper.outSideShowTips(context, "网络已断开，请检查网络");
		}
		return ok;
	}

	/** The device's id; "1" when none can be read. */
	public static String getDeviceId(Context context) {
		return Auto_GameHelper.getIMEI(context);
	}

	public static String uuidCreate() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static int screenDpToPx(Context context, float dp) {
		// Adding 0.5 before the cast rounds positive values to the nearest pixel. For example, 5
		// dp at density 1.5 is 7.5, plus 0.5 is 8.0, which gives 8 px rather than 7.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static float screenPxToDp(Context context, float px) {
		return px / context.getResources().getDisplayMetrics().density;
	}

	public static int getDensityDpi(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static boolean isLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static boolean isPad(Context context) {
		// The size bits rise from small through normal and large to xlarge, so both large and
		// xlarge screens count as a pad.
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/** The largest bitmap side the device's GL can show; 2048 when it can't be asked. */
	public static int getMaxTextureSize() {
		int max = 0;
		try {
			EGL10 egl = (EGL10) EGLContext.getEGL();
			EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
			egl.eglInitialize(display, new int[2]);
			int[] count = new int[1];
			// This first call passes no array and only fills count. That count sizes the array for
			// the second call.
			egl.eglGetConfigs(display, null, 0, count);
			EGLConfig[] configs = new EGLConfig[count[0]];
			egl.eglGetConfigs(display, configs, count[0], count);
			int[] size = new int[1];
			for (EGLConfig config : configs) {
				egl.eglGetConfigAttrib(display, config, EGL10.EGL_MAX_PBUFFER_WIDTH, size);
				max = Math.max(max, size[0]);
			}
			egl.eglTerminate(display);
		} catch (Throwable e) {
			// Any failure, including a missing GL library, drops what was found so far and falls
			// back to 2048 below. eglTerminate is skipped on that path.
			max = 0;
		}
		return max > 0 ? max : 2048;
	}

	public static void inputMethodHide(Activity activity) {
		View focus = activity.getCurrentFocus();
		// With nothing focused, the decor view still supplies a window token, so the keyboard can
		// be hidden anyway.
		inputMethodHide(activity, focus != null ? focus : activity.getWindow().getDecorView());
	}

	public static void inputMethodHide(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && view != null)
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void inputMethodShow(Context context, EditText editText) {
		// Focus is taken first because the input method only shows for the focused view.
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void simulateBackspacePressed(EditText editText) {
		// A down event and an up event together make one delete key press, the same as a keyboard
		// sends.
		editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
	}

	/** Class name of the activity on top of this app's task; "" when unknown. */
	@SuppressWarnings("deprecation")
	public static String getTopActivtyName(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the front task is asked for.
		List<ActivityManager.RunningTaskInfo> tasks = am == null ? null : am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null)
			return "";
		return tasks.get(0).topActivity.getClassName();
	}

	public static void copyText2Clipboard(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		if (cm != null)
			cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	/** Vibrates for duration ms after a pause of delay ms. */
	public static void startShaking(Context context, int delay, int duration) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// The pattern waits delay ms and then vibrates for duration ms. Repeat index -1 plays it
		// once. Without a vibrator service the call does nothing.
		if (vibrator != null)
			vibrator.vibrate(new long[] { delay, duration }, -1);
	}
}
