/*
 * Declares a single query that implementers answer to report whether they are currently enabled.
 */
package com.gartetor.document;

public abstract interface Toggleable {
	public abstract boolean isEnabled();
}
