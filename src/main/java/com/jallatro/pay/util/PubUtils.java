package com.jallatro.pay.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.LorvoVia.sdk.helper.Auto_CharHelper;
import com.jallatro.sdk.login.helper.FileHelper;

/**
 * The app's ids, read in one place: the channel (app) id and the game id from the assets
 * xo.appid and xo.gameid; the app key and the TalkingData ids from the manifest's meta-data
 * XO_APPKEY, XO_TD_GA (game analytics app id) and XO_TD_AT (ad tracking id).
 */
public class PubUtils {

	public static String getAppID(Context context) {
		return FileHelper.openFile(context, "xo.appid");
	}

	public static String getGameID(Context context) {
		return FileHelper.openFile(context, "xo.gameid");
	}

	public static String getAppKey(Context context) {
		return getMetaData(context, "XO_APPKEY");
	}

	public static String getTGameAnalytics(Context context) {
		return getMetaData(context, "XO_TD_GA");
	}

	public static String getTracking(Context context) {
		return getMetaData(context, "XO_TD_AT");
	}

	public static boolean isEmpty(String value) {
		return TextUtils.isEmpty(value);
	}

	/** 0 for null or non-numeric text. */
	public static int parseInt(String value) {
		return Auto_CharHelper.parseInt(value);
	}

	private static String getMetaData(Context context, String key) {
		try {
			Bundle data = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			return data == null || data.get(key) == null ? null : String.valueOf(data.get(key));
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
