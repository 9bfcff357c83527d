/*
 * Filled by fetchReviews from the keys username, userid and detail. A missing key gives "" rather
 * than null.
 */
package com.gartetor.scholarship.document;

/** One reader's review of a book. */
public class BookReview {

	private String username;
	private String userId;
	private String detail;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

}
