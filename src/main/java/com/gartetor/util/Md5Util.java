/*
 * Computes MD5 digests of UTF-8 text or of a file's bytes and writes them as 32 lower-case hex
 * characters.
 */
package com.gartetor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 digests as lower-case hex. */
public class Md5Util {

	public static String getMd5(String text) {
		try {
			return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
		} catch (Exception e) {
			// Any failure becomes an unchecked exception, so callers need no catch; this includes
			// null text, whose getBytes call throws inside the try.
			throw new IllegalStateException(e);
		}
	}

	public static String getFileMd5(File file) throws IOException, NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int n;
			// Reads 8 KB at a time, so a large file is never held in memory whole.
			while ((n = in.read(buffer)) != -1) {
				digest.update(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return toHex(digest.digest());
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xff stops negative bytes from being sign-extended, so byte -1 prints
			// as ff.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
