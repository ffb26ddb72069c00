package com.snowfish.cn.ganga.helper;

import android.app.Activity;
import android.content.SharedPreferences;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * Stand-in for the channel SDK's entry point, which is not rebuilt here. Sign-in answers with
 * this device's channel user (made once, then kept) after telling the channel's server, where
 * the game's server checks it; billing always answers unpaid; exit has no exit screen of its
 * own, so the game shows its own.
 */
public final class SFOnlineChannel {
	private static final String SERVER = "http://sdk.example:5555";

	private static SFOnlineLoginListener loginListener;

	private SFOnlineChannel() {
	}

	public static void setLoginListener(Activity activity, SFOnlineLoginListener listener) {
		loginListener = listener;
	}

	public static void login(final Activity activity, final Object customParams) {
		SharedPreferences prefs = activity.getSharedPreferences("sfonline_channel", Activity.MODE_PRIVATE);
		String userId = prefs.getString("user", null);
		if (userId == null) {
			userId = "sf" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
			prefs.edit().putString("user", userId).apply();
		}
		final SFOnlineUser user = new SFOnlineUser(userId);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(SERVER + "/cp/user/login?userId="
							+ URLEncoder.encode(user.getChannelUserId(), "UTF-8")).openConnection();
					c.getResponseCode();
					c.disconnect();
				} catch (Exception e) {
					// unreported: the game's server will refuse this user
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loginListener.onLoginSuccess(user, customParams);
					}
				});
			}
		}).start();
	}

	public static void pay(Activity activity, int price, String itemName, String callBackInfo,
			SFOnlinePayResultListener listener) {
		listener.onFailed("unpaid");
	}

	public static void exit(Activity activity, SFOnlineExitListener listener) {
		listener.onNoExiterProvide();
	}
}
