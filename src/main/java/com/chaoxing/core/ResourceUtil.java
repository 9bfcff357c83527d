package com.chaoxing.core;

import android.content.Context;

/**
 * Another name of {@link ResourceUtils}.
 */
public class ResourceUtil {

	public static int getLayoutId(Context context, String name) {
		// Only layouts are forwarded; other resource types go through ResourceUtils.
		return ResourceUtils.getLayoutId(context, name);
	}
}
