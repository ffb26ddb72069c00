/*
 * Wraps activity navigation and toast tips. The navigation methods pass straight to startActivity,
 * startActivityForResult and finish, and finish the current activity only when the caller's flag
 * asks for it. Tips go through one shared static Toast that is cancelled before each new one, so
 * quick messages replace each other instead of queuing.
 */
package com.LorvoVia.sdk.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class Auto_WindowHelper {

	private static Toast mToast;

	/**
	 * 结束页面，动画参数未使用
	 * 
	 * @param pActivity
	 *            Activity
	 * @param exitAnim1
	 *            int
	 * @param exitAnim2
	 *            int
	 */
	public static void activityFinshAnimation(Activity pActivity,
			int exitAnim1, int exitAnim2) {
		pActivity.finish();
	}

	public static void enterNextActivity(Activity pActivity, Intent pIntent) {
		pActivity.startActivity(pIntent);
	}

	public static void enterNextActivityForResult(Activity pActivity,
			Intent pIntent, int RequestCode) {
		pActivity.startActivityForResult(pIntent, RequestCode);
	}

	/**
	 * Does exactly what enterNextActivityForResult does.
	 */
	public static void enterNextActivityResult(Activity pActivity,
			Intent pIntent, int RequestCode) {
		pActivity.startActivityForResult(pIntent, RequestCode);
	}

	public static void enterNextActivityBack(Activity pActivity, Intent pIntent,
			boolean isfinish) {
		pActivity.startActivity(pIntent);
		if (isfinish)
			pActivity.finish();
	}

	public static void exitActivity(Activity pActivity) {
		exitActivity(pActivity, true);
	}

	public static void exitActivity(Activity pActivity, boolean isfinish) {
		if (isfinish)
			pActivity.finish();
	}

	/**
	 * Shows a short tip subject to the foreground check; outSideShowTips shows it without that
	 * check.
	 */
	public static void showTips(Context pContext, String pTxt) {
		showTips(pContext, pTxt, false, false);

	}

	public static void outSideShowTips(Context pContext, String pTxt) {
		showTips(pContext, pTxt, false, true);

	}

	/**
	 * With isoutside true the tip always shows. Otherwise it shows only while the top activity's
	 * name starts with "com.LorvoVia", so it is dropped when other screens are in front.
	 * Longduration and isoutside are unboxed, so passing null throws.
	 */
	public static void showTips(Context pContext, String pTxt,
			Boolean Longduration, Boolean isoutside) {
		if (pContext != null) {
			if (isoutside) {

				if (mToast != null)
					mToast.cancel();

				if (Longduration) {
					mToast = Toast.makeText(pContext, pTxt, Toast.LENGTH_LONG);
				} else {
					mToast = Toast.makeText(pContext, pTxt, Toast.LENGTH_SHORT);
				}
				mToast.show();
			} else {
				if (Auto_PhoneHelper.getTopActivtyName(pContext).startsWith(
						"com.LorvoVia")) {

					if (mToast != null)
						mToast.cancel();
					if (Longduration) {
						mToast = Toast.makeText(pContext, pTxt,
								Toast.LENGTH_LONG);
					} else {
						mToast = Toast.makeText(pContext, pTxt,
								Toast.LENGTH_SHORT);
					}
					mToast.show();
				}
			}
		}
	}

	/**
	 * Shows the description only for a JSON error whose status is -1. A missing status reads as 0
	 * and shows nothing, and text that is not JSON is only logged. The tip goes through showTips,
	 * so the foreground check applies.
	 */
	public static void showErrorHttpRequest(Context pContext, String pAjaxErrorString) {
		try {
			final JSONObject mJsonObject = new JSONObject(pAjaxErrorString);
			if (mJsonObject.optInt("status") == -1) {
				showTips(pContext, mJsonObject.optString("description"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void showActivity(Activity pActivity, Class<?> pClass,
			Boolean isClose) {
		final Intent mIntent = new Intent(pActivity, pClass);
		pActivity.startActivity(mIntent);
		// isClose is unboxed here, so null throws after the new activity has already been started.
		if (isClose) {
			pActivity.finish();
		}
	}

}
