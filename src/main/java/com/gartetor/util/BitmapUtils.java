package com.gartetor.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Saves bitmaps (covers) to files. */
public class BitmapUtils {

	/** Writes the bitmap as JPEG of the given quality to the path; false when it cannot be written. */
	public static boolean saveBitmap(Bitmap bitmap, String path, int quality) {
		if (bitmap == null || path == null) {
			return false;
		}
		File file = new File(path);
		File dir = file.getParentFile();
		// Missing folders are made first; if that fails, opening the stream throws and false is
		// returned.
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// quality runs 0 to 100; the result is compress's own success flag.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (IOException e) {
			return false;
		} finally {
			if (out != null) {
				try {
					// A failing close is ignored; the result from compress stands.
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** Saves at full quality. */
	public static boolean saveBitmap(Bitmap bitmap, String path) {
		return saveBitmap(bitmap, path, 100);
	}

	/**
	 * The same as saveBitmap(bitmap, path).
	 */
	public static boolean save(Bitmap bitmap, String path) {
		return saveBitmap(bitmap, path, 100);
	}

	/** The text shown for a failed request: {@link com.gartetor.d.BitmapUtils#getErrorMessage}. */
	public static String getErrorMessage(android.content.Context context, Exception e) {
		return com.gartetor.d.BitmapUtils.getErrorMessage(context, e);
	}
}
