/*
 * Plain public-field holder grouping a list of book items with a code, name, remark and count.
 */
package com.gartetor.bookstore.document;

import java.util.List;

public class BookGroup {
	public String code;
	public String name;
	public String remark;
	public int count;
	public List<BookItem> items;
}
