package com.LorvoVia.sdk.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

/**
 * Installing and starting the games the SDK offers.
 */
public class Auto_AppHelper {

	public static boolean isAppInstalled(Context context, String pkg) {
		if (pkg == null || pkg.length() == 0)
			return false;
		try {
			context.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Opens the installer on the APK downloaded from url into the SDK's download folder. */
	public static void installApp(Context context, String url) {
		File apk = new File(Auto_FileHelper.getAppDownLoadDirForRoot() + url.substring(url.lastIndexOf('/') + 1));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Starts the installed app with this package name. */
	public static void openApp(Context context, String pkg) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
