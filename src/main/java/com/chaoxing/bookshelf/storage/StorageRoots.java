package com.chaoxing.bookshelf.storage;

import android.os.Environment;

import java.io.File;

/** The storage roots a home folder can be on. */
public class StorageRoots {

	/** The device's own (primary) storage. */
	public static File getInternalRoot() {
		return Environment.getExternalStorageDirectory();
	}

	/** A removable card, named by SECONDARY_STORAGE; the primary storage when there is none. */
	public static File getExternalRoot() {
		String secondary = System.getenv("SECONDARY_STORAGE");
		if (secondary != null && secondary.length() > 0) {
			// The variable may list several paths joined by ':', and only the first is taken.
			return new File(secondary.split(":")[0]);
		}
		return getInternalRoot();
	}
}
