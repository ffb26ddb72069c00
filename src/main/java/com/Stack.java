package com;

import android.provider.Settings;

import org.cocos2dx.Application.CococsApplication;

/**
 * The device's id for the game's SDKs: the Android id of this device, null when unknown.
 */
public class Stack {

	public static String getDeviceId() {
		if (CococsApplication.context == null)
			return null;
		return Settings.Secure.getString(CococsApplication.context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
