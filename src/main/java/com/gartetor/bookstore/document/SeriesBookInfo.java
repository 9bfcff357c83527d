/*
 * BookItem subclass adding an int id and a description, supporting standard Java serialization.
 */
package com.gartetor.bookstore.document;

import java.io.Serializable;

public class SeriesBookInfo extends BookItem implements Serializable {
		private static final long serialVersionUID = 1L;
		public int id;
		public String description;
}
