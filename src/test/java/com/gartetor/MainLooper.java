package com.gartetor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

/** Waits in tests for work that the app's background threads hand to the main looper. */
public final class MainLooper {

	private MainLooper() {
	}

	/** Runs the main looper's due messages until the condition holds (10 s at most), and asserts it. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// 200 rounds of 50 ms give about 10 s. The condition is checked once more for the
		// assertion.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue("condition not reached", condition.call());
	}

	/** Advances the main looper's clock 50 ms at a time until done (about 4 s at most); the caller asserts. */
	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			// Advancing the clock runs messages delayed up to 50 ms; the sleep gives background
			// threads time to post.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}
}
