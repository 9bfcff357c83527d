/*
 * Holds one static flag that other code can read or change.
 */
package com.gartetor.yueduxian;

public class WenHuaTongConfig {
	
	public static boolean isFinishLibrary=true;
}
