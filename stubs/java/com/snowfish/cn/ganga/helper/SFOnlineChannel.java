package com.snowfish.cn.ganga.helper;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the channel SDK's entry point, which is not rebuilt here. Sign-in answers with
 * this device's channel user (made once, then kept); billing always answers unpaid; exit has no
 * exit screen of its own, so the game shows its own.
 */
public final class SFOnlineChannel {
	private static SFOnlineLoginListener loginListener;

	private SFOnlineChannel() {
	}

	public static void setLoginListener(Activity activity, SFOnlineLoginListener listener) {
		loginListener = listener;
	}

	public static void login(Activity activity, Object customParams) {
		SharedPreferences prefs = activity.getSharedPreferences("sfonline_channel", Activity.MODE_PRIVATE);
		String userId = prefs.getString("user", null);
		if (userId == null) {
			userId = "sf" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
			prefs.edit().putString("user", userId).apply();
		}
		loginListener.onLoginSuccess(new SFOnlineUser(userId), customParams);
	}

	public static void pay(Activity activity, int price, String itemName, String callBackInfo,
			SFOnlinePayResultListener listener) {
		listener.onFailed("unpaid");
	}

	public static void exit(Activity activity, SFOnlineExitListener listener) {
		listener.onNoExiterProvide();
	}
}
