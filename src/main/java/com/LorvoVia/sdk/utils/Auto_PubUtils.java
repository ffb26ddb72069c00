package com.LorvoVia.sdk.utils;

import android.content.Context;

import com.jallatro.pay.util.PubUtils;
import com.jallatro.sdk.login.helper.PhoneUtil;

/**
 * The host game's ids for the community SDK, from the one place the app reads them (PubUtils);
 * "" when one is missing.
 */
public class Auto_PubUtils {

	public static String getGameID(Context context) {
		String id = PubUtils.getGameID(context);
		return id == null ? "" : id;
	}

	/** The channel (app) id. */
	public static String getAppID(Context context) {
		String id = PubUtils.getAppID(context);
		return id == null ? "" : id;
	}

	/** The host app's versionCode, as text. */
	public static String getVserionCode(Context context) {
		return String.valueOf(PhoneUtil.getVersionCode(context));
	}
}
