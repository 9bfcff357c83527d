/*
 * Plain value object, not a Throwable, that pairs a failure category with the library's underlying
 * cause; getDisplayMessage turns the category into one of two fixed Chinese messages for display.
 */
package com.gartetor.image.loader;

public class LoadingException {
	
	private final ExceptionType type;
	private final Throwable cause;
	
	public LoadingException(ExceptionType type, Throwable cause) {
		this.type = type;
		this.cause = cause;
	}

	public ExceptionType getType() {
		return type;
	}

	public Throwable getCause() {
		return cause;
	}

	public String getDisplayMessage() {
	    // IO_ERROR and NETWORK_DENIED share the first message; every other type gets the second.
	    switch (getType()) {
	    case IO_ERROR:
	    case NETWORK_DENIED:
	      return "网络连接失败";
	    default:
	      return "加载失败";
	    }
	}
	
	public static enum ExceptionType {
		IO_ERROR,
		DECODING_ERROR,
		NETWORK_DENIED,
		OUT_OF_MEMORY,
		UNKNOWN
	}
	
}
