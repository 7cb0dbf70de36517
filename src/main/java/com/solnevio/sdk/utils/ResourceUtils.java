/*
 * Looks up resources by name at runtime, so SDK code can find layouts, ids and drawables in the
 * host app's package.
 */
package com.solnevio.sdk.utils;

import android.content.Context;

/**
 * 按名字查找应用包内的资源
 */
public class ResourceUtils {
	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getDrawableId(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	private static int getIdentifier(Context context, String name, String type) {
		// getIdentifier returns 0 when no resource of that name and type exists in the package.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
