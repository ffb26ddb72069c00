/*
 * Stand-in for TalkingData's game analytics SDK (a vendor library that can't be had here): it
 * sends nothing and only logs, under the tag "TalkingData", the calls it is given.
 */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class TalkingDataGA {

	static void log(String call) {
		Log.i("TalkingData", call);
	}

	public static void init(Context context, String appId, String channelId) {
		log("init appId=" + appId + " channelId=" + channelId);
	}

	public static void onPause(Activity activity) {
		log("onPause " + activity.getClass().getSimpleName());
	}

	public static void onResume(Activity activity) {
		log("onResume " + activity.getClass().getSimpleName());
	}
}
