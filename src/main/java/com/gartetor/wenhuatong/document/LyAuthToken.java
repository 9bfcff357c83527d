package com.gartetor.wenhuatong.document;

/** The reading service's answer to a key request: its static key and passage name. */
public class LyAuthToken extends ResultInfo {

	/**
	 * Read this key only when the inherited result is 1, which means success.
	 */
	private String staticKey;
	private String passageName;

	public String getStaticKey() {
		return staticKey;
	}

	public void setStaticKey(String staticKey) {
		this.staticKey = staticKey;
	}

	public String getPassageName() {
		return passageName;
	}

	public void setPassageName(String passageName) {
		this.passageName = passageName;
	}
}
