package com.gartetor.widget;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * SystemClock whose sleep waits as on a device. Robolectric's only moves its clock on, so the
 * HeartBeatShapeView threads (5 ms sleeps) would flood the main looper and never let it go idle.
 */
@Implements(SystemClock.class)
public class RealSleepClock extends ShadowPausedSystemClock {

	@Implementation
	protected static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the sleeping thread can see it and end.
			Thread.currentThread().interrupt();
		}
	}
}
