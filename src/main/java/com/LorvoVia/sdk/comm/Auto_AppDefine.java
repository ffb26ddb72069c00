package com.LorvoVia.sdk.comm;

import android.content.Context;

/**
 * App-wide names of the community SDK.
 */
public class Auto_AppDefine {
	/** Folder of this game's files under the SDK's folder on the storage card. */
	public static String DEFINE_APP_GAME_FROM = "game";

	/** A broadcast action unique to the host app. */
	public static String addPrefix(Context context, String action) {
		return context.getPackageName() + "." + action;
	}
}
