package com.chaoxing.core;

import android.content.Context;

/**
 * Looks the app's resources up by name, for the library modules that do not see the app's R.
 */
public class ResourceUtils {

	/** The id of the resource of the given type ("id", "layout", "anim", ...) and name; 0 if none. */
	public static int getResourceId(Context context, String type, String name) {
		// The lookup searches this app's package and gives 0, not an exception, for an unknown
		// name or type.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getId(Context context, String name) {
		return getResourceId(context, "id", name);
	}

	public static int getViewId(Context context, String name) {
		return getId(context, name);
	}

	public static int getLayoutId(Context context, String name) {
		return getResourceId(context, "layout", name);
	}

	public static int getDrawableId(Context context, String name) {
		return getResourceId(context, "drawable", name);
	}

	public static int getAnimId(Context context, String name) {
		return getResourceId(context, "anim", name);
	}

	public static int getStringId(Context context, String name) {
		return getResourceId(context, "string", name);
	}

	public static int getStyleId(Context context, String name) {
		return getResourceId(context, "style", name);
	}

	public static String getString(Context context, String name) {
		// A missing name gives id 0, and getString(0) throws Resources.NotFoundException.
		return context.getString(getStringId(context, name));
	}
}
