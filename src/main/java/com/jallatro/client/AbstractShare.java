package com.jallatro.client;

import android.content.Context;
import android.content.SharedPreferences;

import org.cocos2dx.Application.CococsApplication;

/**
 * A SharedPreferences file by name. Its users are made before any Context is at hand, so the
 * file is opened through the app's Application when it is used.
 */
public abstract class AbstractShare {
	private final String name;

	protected AbstractShare(String name) {
		this.name = name;
	}

	private SharedPreferences prefs() {
		return CococsApplication.context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public int getIntValue(String key) {
		return getIntValue(key, 0);
	}

	public int getIntValue(String key, int defValue) {
		return prefs().getInt(key, defValue);
	}

	public String getStringValue(String key, String defValue) {
		return prefs().getString(key, defValue);
	}

	public void putValue(String key, int value) {
		prefs().edit().putInt(key, value).commit();
	}

	public void putValue(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}
}
