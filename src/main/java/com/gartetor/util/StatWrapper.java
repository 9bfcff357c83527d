package com.gartetor.util;

/** Reports the app's usage events to the statistics queue. */
public class StatWrapper {
}
