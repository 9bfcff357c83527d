package com.gartetor.scholarship;

/** Settings of the scholarship part: its channels and the switches of its screens. */
public class AppConfig {

	/** The channel ids in order: book, chapter, journal, newspaper, video, thesis. */
	public static final int[] CHANNELS = {0, 1, 2, 3, 4, 5};
	/** The same ids, as the search screens name them. */
	public static final int[] CHANNEL_IDS = CHANNELS;
	/** The channels in the order of the tab bar. */
	public static final int[] CHANNEL_ORDER = CHANNELS;
	/**
	 * Six, as CHANNELS holds six ids. CHANNEL_IDS and CHANNEL_ORDER are the same array, so writing
	 * an element through one changes all three.
	 */
	public static final int CHANNEL_COUNT = CHANNELS.length;

	/** Whether the newspaper viewer shows its footer bar. */
	public static boolean showFooter = true;
	/** Whether result screens offer the filter. */
	public static boolean filterEnabled = true;
}
