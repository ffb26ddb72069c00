/*
 * Singleton holding three Universal Image Loader display option sets. Each shows one placeholder
 * drawable while loading, for an empty URI and on failure, and caches in memory and on disk with
 * RGB_565 bitmaps. init(con) builds the sets from drawable names looked up through
 * Auto_ResourceUtils, and getOptions hands one out by type constant; until init runs, getOptions
 * returns null.
 */
package com.LorvoVia.sdk.helper;

import android.content.Context;
import android.graphics.Bitmap;

import com.LorvoVia.sdk.utils.Auto_ResourceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class Auto_ImageLoaderHelper {

	private static Auto_ImageLoaderHelper instance;
	public static final int TYPE_SUBSCRIPT = 0x5;
	public static final int TYPE_ROUNDRECT = 0x6;
	public static final int TYPE_RIDIUS = 0x7;
	private DisplayImageOptions roundRectOptions;
	private DisplayImageOptions subscriptOptions;
	private DisplayImageOptions ridiusOptions;
	public static final int ROUNDRECT_RIDIUS = 4;
	
	/**
	 * Takes the class lock on every call, so concurrent first calls share one instance.
	 */
	public static Auto_ImageLoaderHelper getInstance() {
		synchronized (Auto_ImageLoaderHelper.class) {
			if (instance == null) {
				instance = new Auto_ImageLoaderHelper();
			}
			return instance;
		}
	}

	/**
	 * Used for TYPE_RIDIUS: images are drawn with a 200 px corner radius, the view is reset before
	 * loading, and EXIF parameters are considered.
	 */
	private DisplayImageOptions initOptions(int resId) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(resId).showImageForEmptyUri(resId)
				.showImageOnFail(resId)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.cacheInMemory(true).cacheOnDisk(true)
				.resetViewBeforeLoading(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(200)).build();
	}

	/**
	 * Used for TYPE_SUBSCRIPT: images are stretched with no displayer, so their corners stay
	 * square.
	 */
	private DisplayImageOptions initOptionsByRect(int resId) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(resId).showImageForEmptyUri(resId)
				.showImageOnFail(resId).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	}

	private DisplayImageOptions initOptionsByRoundRect(Context con, int resId) {
		// The 4 dp radius is converted to pixels for this screen, so the corners keep the same
		// apparent size across densities.
		int roundRidus = Auto_PhoneHelper.screenDpToPx(con, ROUNDRECT_RIDIUS);
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(resId).showImageForEmptyUri(resId)
				.showImageOnFail(resId)
				.displayer(new RoundedBitmapDisplayer(roundRidus))
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	}

	public DisplayImageOptions getOptions(int type) {
		switch (type) {
		case TYPE_SUBSCRIPT:
			return subscriptOptions;
		case TYPE_ROUNDRECT:
			return roundRectOptions;
		case TYPE_RIDIUS:
			return ridiusOptions;
		// Any other type falls back to the square subscript options.
		default:
			return subscriptOptions;
		}
	}

	public void init(Context con) {

		ridiusOptions = initOptions(com.LorvoVia.sdk.utils.Auto_ResourceUtils.getDrawableResId(con, "auto_default_avatar_ridius"));
		subscriptOptions = initOptionsByRect(com.LorvoVia.sdk.utils.Auto_ResourceUtils.getDrawableResId(con, "auto_select_img_default_icon")); // 带水印
		roundRectOptions = initOptionsByRoundRect(con,com.LorvoVia.sdk.utils.Auto_ResourceUtils.getDrawableResId(con, "auto_default_avatar_roundrect")); // 圆角

	}

}
