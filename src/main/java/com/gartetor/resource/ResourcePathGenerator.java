package com.gartetor.resource;

import com.chaoxing.util.ConstantModule;
import com.gartetor.util.StringUtil;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Where downloaded resources are kept: images under the app's home folder, named by the MD5 of their URL. */
public class ResourcePathGenerator {

	private static final String IMAGE_FOLDER = "images";

	/** The local file of the image at this URL, or null for no URL. */
	public static String getLocalImagePathByUrlMd5(String url) {
		if (StringUtil.isEmpty(url)) {
			return null;
		}
		File folder = new File(ConstantModule.homeFolder, IMAGE_FOLDER);
		// Every image gets the .png ending whatever its real format. The images folder is not
		// created here.
		return new File(folder, md5(url) + ".png").getAbsolutePath();
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
			// %032x keeps leading zeros, so the name is always 32 hex digits. BigInteger's own
			// toString(16) would drop them.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}
}
