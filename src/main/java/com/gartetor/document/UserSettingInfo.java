package com.gartetor.document;

/** A user's offline settings: download only over Wi-Fi (1) or on any network (0). */
public class UserSettingInfo {

	private String username;
	/**
	 * The download service blocks non-Wi-Fi networks only when this is exactly 1. Any other value
	 * allows any network.
	 */
	private int wifiOnly;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getWifiOnly() {
		return wifiOnly;
	}

	public void setWifiOnly(int wifiOnly) {
		this.wifiOnly = wifiOnly;
	}
}
