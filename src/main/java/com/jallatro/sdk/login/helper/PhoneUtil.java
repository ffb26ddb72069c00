package com.jallatro.sdk.login.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.LorvoVia.sdk.utils.Auto_StringUtil;

import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Device id, app version, account checks and the login SDK's saved values.
 */
public class PhoneUtil {
	private static final String PREFS = "jallatro_login";
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");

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
		return EMAIL.matcher(email).matches();
	}

	public static String getStringValue(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static void setString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
