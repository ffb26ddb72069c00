package com.LorvoVia.sdk.utils;

import android.content.Context;

import com.jallatro.sdk.login.helper.ResourceUtil;

/**
 * Resource ids by name, as the login SDK's ResourceUtil finds them: 0 for an unknown name.
 */
public final class Auto_ResourceUtils extends ResourceUtil {

	public static int getResId(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
