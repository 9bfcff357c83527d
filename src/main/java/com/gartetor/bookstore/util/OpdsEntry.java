/*
 * Mutable record for one feed entry: text fields, self and alternate links, a list of further
 * links, an optional cover bitmap and a selection flag. Text fields start as empty strings, except
 * subtitle, which starts as a single space, and description and content, which start null. A new
 * entry has an empty, non-null links list.
 */
package com.gartetor.bookstore.util;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class OpdsEntry {
	public String title = "";
	public String subtitle = " ";
	private Link alternateLink;
	public Link selfLink;
	public String author = "";
	public String issued = "";
	public String publisher = "";
	public String description;
	public String bookId = "";
	private Bitmap cover;
	public int sortOrder = 0;
	private boolean selected = false;
	public String content;

	public List<Link> links = new ArrayList<Link>();

	public OpdsEntry() {
		super();
	}

	public String getIssued() {
		return issued;
	}

	public void setIssued(String issued) {
		this.issued = issued;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public Bitmap getCover() {
		return cover;
	}

	public void setCover(Bitmap cover) {
		this.cover = cover;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public Link getAlternateLink() {
		return alternateLink;
	}
	
	public Link getSelfLink(){
		return selfLink;
	}
	
	public void setSelfLink(Link selfLink) {
		this.selfLink = selfLink;
	}

	public void setAlternateLink(Link alternateLink) {
		this.alternateLink = alternateLink;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

}
