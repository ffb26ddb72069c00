package com.jallatro.sdk.login.helper;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.LorvoVia.sdk.helper.Auto_CharHelper;
import com.LorvoVia.sdk.utils.Auto_PreferencesUtils;
import com.LorvoVia.sdk.utils.Auto_StringUtil;

import java.util.UUID;

/**
 * Device id and app version for both SDKs; account checks and saved values from the same helpers
 * as the community SDK's.
 */
public class PhoneUtil {
	/** The ANDROID_ID, or an id made once for this install when the device has none. */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(id)) {
			id = getStringValue(context, "device_id", "");
			if (id.length() == 0) {
				id = UUID.randomUUID().toString().replace("-", "");
				setString(context, "device_id", id);
			}
		}
		return id;
	}

	/** The app's versionCode, 0 when it can't be read. */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	public static boolean isMobileNO(String mobiles) {
		return Auto_StringUtil.isMobileNO(mobiles);
	}

	public static boolean isEmailVaild(String email) {
		return Auto_CharHelper.isEmailVaild(email);
	}

	public static String getStringValue(Context context, String key, String defValue) {
		return Auto_PreferencesUtils.getStringValue(context, key, defValue);
	}

	public static void setString(Context context, String key, String value) {
		Auto_PreferencesUtils.setString(context, key, value);
	}
}
