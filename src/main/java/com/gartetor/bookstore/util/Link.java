/*
 * Serializable holder for one feed link: its address, media type, relation and title. The fields
 * are public and also reachable through getters and setters. The no-argument constructor fills
 * every field with a single space. The other constructors leave null whichever fields they do not
 * take.
 */
package com.gartetor.bookstore.util;

import java.io.Serializable;

public class Link implements Serializable {
	public String linktype;
	public String linkhref;
	public String linkrel;
	public String title;

	public Link() {
		this.linktype = " ";
		this.linkhref = " ";
		this.linkrel = " ";
		this.title = " ";
	}

	public Link(String linkhref, String linktype) {
		super();
		this.linkhref = linkhref;
		this.linktype = linktype;
	}

	public Link(String linkhref, String linktype, String linkrel) {
		super();
		this.linkhref = linkhref;
		this.linktype = linktype;
		this.linkrel = linkrel;
	}

	public String getLinktype() {
		return linktype;
	}

	public void setLinktype(String linktype) {
		this.linktype = linktype;
	}

	public String getLinkhref() {
		return linkhref;
	}

	public void setLinkhref(String linkhref) {
		this.linkhref = linkhref;
	}

	public String getLinkrel() {
		return linkrel;
	}

	public void setLinkrel(String linkrel) {
		this.linkrel = linkrel;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
