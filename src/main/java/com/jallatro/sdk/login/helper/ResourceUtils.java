/*
 * Resolves resource names to IDs in the context's own package, with one method per resource type
 * and getResId for any type name. Every method follows the same steps: return 0 for a null
 * context, call getIdentifier, then throw IllegalArgumentException if the result is 0. The
 * exception message names the resource, the type and the package. A 0 return therefore means only
 * that context was null, never that the name was missing.
 */
package com.jallatro.sdk.login.helper;

import android.content.Context;
import android.content.res.Resources;

public class ResourceUtils {

	/**
	 * For example, getAnimResId(ctx, "fade_in") with no such anim throws with the message
	 * "resourceName : fade_in, resourceTypeName : anim, packageName : " followed by the app's
	 * package.
	 */
	public static int getAnimResId(Context context, String resourceName) {
		// The null check comes first, so a null context returns 0 without any lookup and without
		// throwing.
		if (context == null) {
			return 0;
		}
		Resources resources = context.getResources();
		String packageName = context.getPackageName();

		int resourceId = resources.getIdentifier(resourceName, "anim",
				packageName);
		// getIdentifier returns 0 for a missing name, and a valid resource ID is never 0, so a 0
		// here can only mean the lookup failed.
		if (resourceId == 0) {
			throw new IllegalArgumentException("resourceName : " + resourceName
					+ ", resourceTypeName : anim" + ", packageName : "
					+ packageName);
		}

		return resourceId;
	}

	public static int getColorResId(Context context, String resourceName) {
		if (context == null) {
			return 0;
		}
		Resources resources = context.getResources();
		String packageName = context.getPackageName();

		int resourceId = resources.getIdentifier(resourceName, "color",
				packageName);
		if (resourceId == 0) {
			throw new IllegalArgumentException("resourceName : " + resourceName
					+ ", resourceTypeName : color" + ", packageName : "
					+ packageName);
		}

		return resourceId;
	}

	/**
	 * Uses the type folder name "dimen", so a name defined in dimens.xml such as "margin" resolves
	 * here.
	 */
	public static int getDimensResId(Context context, String resourceName) {
		if (context == null) {
			return 0;
		}
		Resources resources = context.getResources();
		String packageName = context.getPackageName();

		int resourceId = resources.getIdentifier(resourceName, "dimen",
				packageName);
		if (resourceId == 0) {
			throw new IllegalArgumentException("resourceName : " + resourceName
					+ ", resourceTypeName : dimen" + ", packageName : "
					+ packageName);
		}

		return resourceId;
	}

	public static int getDrawableResId(Context context, String resourceName) {
		if (context == null) {
			return 0;
		}
		Resources resources = context.getResources();
		String packageName = context.getPackageName();

		int resourceId = resources.getIdentifier(resourceName, "drawable",
				packageName);
		if (resourceId == 0) {
			throw new IllegalArgumentException("resourceName : " + resourceName
					+ ", resourceTypeName : drawable" + ", packageName : "
					+ packageName);
		}

		return resourceId;
	}

	public static int getIdsResId(Context context, String resourceName) {
		if (context == null) {
			return 0;
		}
		Resources resources = context.getResources();
		String packageName = context.getPackageName();

		int resourceId = resources.getIdentifier(resourceName, "id",
				packageName);
		if (resourceId == 0) {
			throw new IllegalArgumentException("resourceName : " + resourceName
					+ ", resourceTypeName : id" + ", packageName : "
					+ packageName);
		}

		return resourceId;
	}

	public static int getLayoutResId(Context context, String resourceName) {
		if (context == null) {
			return 0;
		}
		Resources resources = context.getResources();
		String packageName = context.getPackageName();

		int resourceId = resources.getIdentifier(resourceName, "layout",
				packageName);
		if (resourceId == 0) {
			throw new IllegalArgumentException("resourceName : " + resourceName
					+ ", resourceTypeName : layout" + ", packageName : "
					+ packageName);
		}

		return resourceId;
	}

	/**
	 * Passes resourceTypeName straight to getIdentifier, so it must be a type name such as
	 * "drawable" or "layout"; an unknown type also yields 0 and throws.
	 */
	public static int getResId(Context context, String resourceTypeName,
			String resourceName) {
		if (context == null) {
			return 0;
		}
		Resources resources = context.getResources();
		String packageName = context.getPackageName();

		int resourceId = resources.getIdentifier(resourceName,
				resourceTypeName, packageName);
		// Unlike the fixed-type methods, this message uses the type name the caller passed in.
		if (resourceId == 0) {
			throw new IllegalArgumentException("resourceName : " + resourceName
					+ ", resourceTypeName : " + resourceTypeName
					+ ", packageName : " + packageName);
		}

		return resourceId;
	}

	public static int getStringResId(Context context, String resourceName) {
		if (context == null) {
			return 0;
		}
		Resources resources = context.getResources();
		String packageName = context.getPackageName();

		int resourceId = resources.getIdentifier(resourceName, "string",
				packageName);
		if (resourceId == 0) {
			throw new IllegalArgumentException("resourceName : " + resourceName
					+ ", resourceTypeName : string" + ", packageName : "
					+ packageName);
		}

		return resourceId;
	}

	/**
	 * Unlike the other methods, style has no counterpart in ResourceUtil.
	 */
	public static int getStyleResId(Context context, String resourceName) {
		if (context == null) {
			return 0;
		}
		Resources resources = context.getResources();
		String packageName = context.getPackageName();

		int resourceId = resources.getIdentifier(resourceName, "style",
				packageName);
		if (resourceId == 0) {
			throw new IllegalArgumentException("resourceName : " + resourceName
					+ ", resourceTypeName : style" + ", packageName : "
					+ packageName);
		}

		return resourceId;
	}
}
