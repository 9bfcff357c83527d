package com.gartetor.scholarship;

/** Switches of the scholarship screens. */
public class ConstantFields {

	/** Whether the journal detail shows its favourite button. */
	public static boolean IS_SHOW_COLLECT = true;
}
