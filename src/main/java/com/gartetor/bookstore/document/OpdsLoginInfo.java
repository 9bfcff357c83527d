package com.gartetor.bookstore.document;

/** A stored sign-in of an OPDS site: user name, password, the site's URL and the key made from it. */
public class OpdsLoginInfo {

	private String username;
	private String password;
	private String mainUrl;
	private String key;

	public OpdsLoginInfo(String username, String password, String mainUrl, String key) {
		this.username = username;
		this.password = password;
		this.mainUrl = mainUrl;
		// The key becomes the siteKey primary key when stored, so one site must always yield the
		// same key.
		this.key = key;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getMainUrl() {
		return mainUrl;
	}

	public String getKey() {
		return key;
	}
}
