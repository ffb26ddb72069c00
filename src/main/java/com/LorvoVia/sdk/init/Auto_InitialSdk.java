package com.LorvoVia.sdk.init;

import android.content.Context;

import com.LorvoVia.sdk.helper.Auto_ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Readies what the SDK screens share: the image loader and its display options. Runs once.
 */
public class Auto_InitialSdk {
	private static boolean initialized;

	public static synchronized void getinstance(Context context) {
		if (initialized)
			return;
		Context app = context.getApplicationContext();
		if (!ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
		Auto_ImageLoaderHelper.getInstance().init(app);
		initialized = true;
	}
}
