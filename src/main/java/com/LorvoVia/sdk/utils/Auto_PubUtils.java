package com.LorvoVia.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.LorvoVia.sdk.helper.Auto_GameHelper;

/**
 * The host game's ids for the community SDK: game id and channel (app) id from the assets
 * xo.gameid / xo.appid, else from the manifest meta-data of the same names; "" when neither is
 * there.
 */
public class Auto_PubUtils {

	public static String getGameID(Context context) {
		try {
			return Auto_GameHelper.getGameId(context);
		} catch (Exception e) {
			return metaData(context, "xo.gameid");
		}
	}

	public static String getAppID(Context context) {
		try {
			return String.valueOf(Auto_GameHelper.getAppId(context));
		} catch (Exception e) {
			return metaData(context, "xo.appid");
		}
	}

	/** The host app's versionCode, as text. */
	public static String getVserionCode(Context context) {
		try {
			return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			return "0";
		}
	}

	private static String metaData(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Object value = info.metaData == null ? null : info.metaData.get(key);
			return value == null ? "" : String.valueOf(value);
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
