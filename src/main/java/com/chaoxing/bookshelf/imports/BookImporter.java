package com.chaoxing.bookshelf.imports;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Copies files into the bookshelf's folders. */
public class BookImporter {

	/** Copies the file into the folder under the given name; false when it could not. */
	public boolean importFile(File source, File folder, String name) {
		// An existing folder is used as it is; a missing one is made together with its parents.
		if (!folder.isDirectory() && !folder.mkdirs()) {
			return false;
		}
		try {
			InputStream in = new FileInputStream(source);
			try {
				// An existing file of that name is overwritten. A copy that fails midway returns
				// false and leaves what was already written.
				OutputStream out = new FileOutputStream(new File(folder, name));
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					// The close is in finally so a read or write error leaves no open handle.
					out.close();
				}
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public boolean copyFile(File source, File folder, String name) {
		return importFile(source, folder, name);
	}
}
