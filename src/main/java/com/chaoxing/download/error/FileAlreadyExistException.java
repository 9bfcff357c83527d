package com.chaoxing.download.error;

import java.io.IOException;

/** The book's file is already downloaded. */
public class FileAlreadyExistException extends IOException {

	public FileAlreadyExistException(String path) {
		// The message is the path of the file that is already there.
		super(path);
	}
}
