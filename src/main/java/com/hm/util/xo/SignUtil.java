package com.hm.util.xo;

import com.LorvoVia.sdk.helper.Auto_CharHelper;

import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps the app key and signs the reporting platform's events: sign = lower-case hex MD5 (UTF-8)
 * of the fields sorted by name as "name=value&...", followed by "&key=" and the app key.
 */
public class SignUtil {
	private static String appKey;

	public static void setAppKey(String key) {
		appKey = key;
	}

	public static String getAppKey() {
		return appKey;
	}

	public static String sign(Map<String, String> fields) {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> field : new TreeMap<String, String>(fields).entrySet()) {
			text.append(field.getKey()).append('=').append(field.getValue()).append('&');
		}
		text.append("key=").append(appKey == null ? "" : appKey);
		return Auto_CharHelper.getMd5Str(text.toString());
	}
}
