package com.gartetor.scholarship.document;

/** A server action's result: a code (the caller's meaning) and the message to show. */
public class IdNamePair {

	/**
	 * From requestRead, -1 means no answer or no "result" key; other values are the server's code.
	 */
	private int id;
	private String name;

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

	public IdNamePair() {
	}

	public IdNamePair(int id, String name) {
		this.id = id;
		this.name = name;
	}

}
