package com.gartetor.util;

import android.graphics.Bitmap;

/** Bitmap scaling. */
public class BitmapUtil {

	/** The bitmap scaled to the given height, keeping its aspect ratio. */
	public static Bitmap scaleBitmapH(Bitmap bitmap, int height) {
		// A zero height would divide by zero; such a bitmap and null come back unscaled.
		if (bitmap == null || bitmap.getHeight() == 0) {
			return bitmap;
		}
		// E.g. 400x300 to height 150 gives width 200; at least 1, since createScaledBitmap rejects
		// a zero width.
		int width = Math.max(1, bitmap.getWidth() * height / bitmap.getHeight());
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** The bitmap scaled to fit inside width x height, keeping its aspect ratio. */
	public static Bitmap getScaleBitmap(Bitmap bitmap, int width, int height) {
		if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
			return bitmap;
		}
		// The smaller ratio, so both sides fit: 400x300 into 200x200 gives 0.5, so 200x150.
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
				Math.max(1, (int) (bitmap.getHeight() * scale)), true);
	}
}
