/*
 * Every accessor opens the same private file through sp. Getters give def for a missing key, and
 * setters commit synchronously before returning and discard commit's result.
 */
package com.LorvoVia.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored settings, in one private preferences file.
 */
public class Auto_PreferencesUtils {
	/**
	 * Renaming this points every read at a new, empty file, so each stored value would read as its
	 * default.
	 */
	private static final String NAME = "lorvovia_sdk";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getStringValue(Context context, String key, String def) {
		// A key written with another type makes SharedPreferences throw ClassCastException here
		// instead of returning def.
		return sp(context).getString(key, def);
	}

	public static void setString(Context context, String key, String value) {
		// commit writes to disk on the calling thread, so a setter called on the main thread waits
		// for the write.
		sp(context).edit().putString(key, value).commit();
	}

	public static boolean getBooleanValue(Context context, String key, boolean def) {
		return sp(context).getBoolean(key, def);
	}

	public static void setBoolean(Context context, String key, boolean value) {
		sp(context).edit().putBoolean(key, value).commit();
	}

	public static int getIntValue(Context context, String key, int def) {
		return sp(context).getInt(key, def);
	}

	public static void setInt(Context context, String key, int value) {
		sp(context).edit().putInt(key, value).commit();
	}

	public static long getLongValue(Context context, String key, long def) {
		return sp(context).getLong(key, def);
	}

	public static void setLong(Context context, String key, long value) {
		sp(context).edit().putLong(key, value).commit();
	}

	public static float getFloatValue(Context context, String key, float def) {
		return sp(context).getFloat(key, def);
	}

	public static void setFloat(Context context, String key, float value) {
		sp(context).edit().putFloat(key, value).commit();
	}
}
