/*
 * Mutable holder of four integer edge offsets, each starting at zero, read and written through
 * plain getters and setters with no range checks.
 */
package com.gartetor.document;

public class Insets {

	private int left = 0;

	private int top = 0;

	private int right = 0;

	private int bottom = 0;

	public int getLeft() {
		return left;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public int getRight() {
		return right;
	}

	public void setRight(int right) {
		this.right = right;
	}

	public int getBottom() {
		return bottom;
	}

	public void setBottom(int bottom) {
		this.bottom = bottom;
	}

}
