/*
 * Checks that HeartBeatShapeView calls its finish listener exactly once after a wave grows toward
 * a level and is then reversed. RealSleepClock makes the view's own sleeps take real time. tick
 * alternates 50 ms of main-looper time with 20 ms of real sleep, so both the view's threads and
 * the looper move on.
 */
package com.gartetor.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class HeartBeatShapeViewTest {

	private static void tick(int times) throws InterruptedException {
		for (int i = 0; i < times; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	@Test
	public void reportsTheEndOfTheShrinkOnce() throws Exception {
		HeartBeatShapeView view = new HeartBeatShapeView(RuntimeEnvironment.getApplication());
		final int[] finished = new int[1];
		try {
			view.startWave();
			view.setTargetLevel(20);
			tick(10);
			view.reverseWave(new HeartBeatShapeView.OnBeatFinishListener() {
				@Override
				public void onBeatFinished() {
					finished[0]++;
				}
			});
			// Waits up to 200 ticks for the first call, then 20 more ticks so that a second call
			// would be counted.
			for (int i = 0; i < 200 && finished[0] == 0; i++) {
				tick(1);
			}
			tick(20);
			assertEquals(1, finished[0]);
		} finally {
			view.stop();
		}
	}
}
