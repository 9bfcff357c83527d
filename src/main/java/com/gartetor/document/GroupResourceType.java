/*
 * Groups five int constants, 1 to 5, naming resource types of a circle; the class has no instance
 * state.
 */
package com.gartetor.document;

import java.io.Serializable;

/**
 * GroupResourceType:圈子资源类型定义
 */
public class GroupResourceType implements Serializable {
	public static final int RESOURCE_BOOK_ACADEMIC = 1;
	public static final int RESOURCE_BOOK_STACK = 2;
	public static final int RESOURCE_SPECIAL = 3;
	public static final int RESOURCE_JOURNAL = 4;
	public static final int RESOURCE_COURSE = 5;
	
}

/* EOF GroupResourceType.java */
