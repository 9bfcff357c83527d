package com.gartetor.scholarship.document;

/** One year or one issue of a journal: its name and the address of what it holds. */
public class JourCatalogInfo {

	private String name;
	private String url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * The name, so a list showing these objects as text shows the name.
	 */
	@Override
	public String toString() {
		return name;
	}

}
