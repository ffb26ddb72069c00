/*
 * Reads identifiers for the device and the build: the device id from Stack.getDeviceId() with "1"
 * as fallback, and the game and app ids from asset text files decoded as GBK.
 */
package com.LorvoVia.sdk.helper;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.Stack;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Auto_GameHelper {
	
	private static String defaultIMEI() {
		return "1";
	}
	
	/**
	 * A null context or a null device id both give "1".
	 */
	public static String getIMEI(Context context) {
		if (context == null)
			return defaultIMEI();
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String IMEI = Stack.getDeviceId();
		if (IMEI == null)
			IMEI = defaultIMEI();
		return IMEI;
	}
	
	public static String getGameId(Context context) throws IOException {
		return openFile(context, "xo.gameid");
	}
	
	public static int getAppId(Context context) throws IOException {
		// Non-numeric file content gives 0 through Auto_CharHelper.parseInt.
		return Auto_CharHelper.parseInt(openFile(context, "xo.appid"));
	}
	private static String openFile(final Context context,final String path) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().getAssets().open(path), "gbk"));
		try {
			StringBuffer ret = new StringBuffer();
			String line = null;
			// Lines are joined with no separator, so line breaks in the asset do not end up in the
			// id; the reader is closed in finally even if reading fails.
			while ((line = reader.readLine()) != null)
				ret.append(line);
			return ret.toString();
		} finally {
			reader.close();
		}
	}

}
