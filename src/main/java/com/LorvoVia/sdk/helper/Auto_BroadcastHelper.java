package com.LorvoVia.sdk.helper;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.LorvoVia.sdk.comm.Auto_AppDefine;

/**
 * Local broadcasts about user profiles: one asks Auto_DiscussionService to fetch a profile, the
 * other tells the screens that a profile is now in Auto_CacheUserInfoListHelper. Both carry the
 * user id in the extra EXTRA_USER_ID.
 */
public class Auto_BroadcastHelper {
	public static final String ACTION_DOWNLOAD_USER = "download_user";
	public static final String ACTION_DOWNLOAD_USER_OK = "download_user_ok";
	public static final String EXTRA_USER_ID = "user_id";

	public static void sendDownLoadUser(Context context, String userId) {
		send(context, ACTION_DOWNLOAD_USER, userId);
	}

	public static void sendDownloadUserOk(Context context, String userId) {
		send(context, ACTION_DOWNLOAD_USER_OK, userId);
	}

	private static void send(Context context, String action, String userId) {
		Intent intent = new Intent(Auto_AppDefine.addPrefix(context, action));
		intent.putExtra(EXTRA_USER_ID, userId);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}
