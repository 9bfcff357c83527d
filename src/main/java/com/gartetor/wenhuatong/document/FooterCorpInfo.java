/*
 * Plain holder of a venue type's numeric id, name and description, filled and read through its
 * setters and getters. id stays 0 until it is set.
 */
package com.gartetor.wenhuatong.document;

/** A type of venue (museum, library, culture centre ...). */
public class FooterCorpInfo {

	private int id;
	private String name;
	private String description;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
