/*
 * Looks up resource IDs by name in the context's own package, with one method per resource type,
 * each a direct Resources.getIdentifier call. A name that does not exist returns 0 rather than
 * throwing, so callers must check for 0 before using the ID. ResourceUtils in this package throws
 * in that case instead.
 */
package com.jallatro.sdk.login.helper;

import android.content.Context;

public class ResourceUtil {
	
	public static int getAnimResId(Context context,String name){
		return context.getResources().getIdentifier(name, "anim", context.getPackageName());
	}
	public static int getColorResId(Context context,String name){
		return context.getResources().getIdentifier(name, "color", context.getPackageName());
	}
	public static int getDimensResId(Context context,String name){
		return context.getResources().getIdentifier(name, "dimen", context.getPackageName());
	}
	public static int getDrawableResId(Context context,String name){
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
	/**
	 * Uses the "id" type, which covers IDs declared with @+id in layouts.
	 */
	public static int getIdsResId(Context context,String name){
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}
	public static int getLayoutResId(Context context,String name){
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}
	public static int getRawResId(Context context,String name){
		return context.getResources().getIdentifier(name, "raw", context.getPackageName());
	}
	public static int getStringResId(Context context,String name){
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}

}
