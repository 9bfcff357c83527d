package com.gartetor.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** File helpers. */
public class Utils {

	/** Writes the bitmap as a PNG file, making its folder; false when it cannot be written. */
	public static boolean savePNG(Bitmap bitmap, String path) {
		if (bitmap == null || StringUtil.isEmpty(path)) {
			return false;
		}
		File file = new File(path);
		// A bare file name has no parent folder. If the folder cannot be made, opening the stream
		// throws and false is returned.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				// PNG is lossless, so quality 100 is ignored.
				return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				// Closed even when compress throws.
				out.close();
			}
		} catch (IOException e) {
			L.i("Utils", "savePNG " + path + ": " + e);
			return false;
		}
	}
}
