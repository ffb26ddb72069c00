package com;

import com.jallatro.sdk.login.helper.PhoneUtil;

import org.cocos2dx.Application.CococsApplication;

/**
 * The device's id for the game's SDKs: the one the login SDK uses (PhoneUtil); null before the
 * app has started.
 */
public class Stack {

	public static String getDeviceId() {
		return CococsApplication.context == null ? null : PhoneUtil.getDeviceId(CococsApplication.context);
	}
}
