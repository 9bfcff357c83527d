/*
 * Opens voice input as the search screens do and checks both ways it ends. When the
 * SpeechRecognizer text property is set, the screen finishes by itself with RESULT_OK and the text
 * under result. When it is not set, the screen shows a not-heard hint, stays open and finishes
 * cancelled, with no intent, only on back. waitFor advances the main looper and also sleeps in
 * real time, because the recognition runs with RealSleepClock installed.
 */
package com.gartetor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.gartetor.widget.RealSleepClock;
import com.gartetor.yueduxian.R;
import com.iflytek.cloud.SpeechRecognizer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Voice input, opened for a result as the search screens open it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class SpeechActivityTest {

	private ActivityController<SpeechActivity> controller;

	@After
	public void tearDown() {
		// The property is cleared so that one test's text cannot reach the next, and an opened
		// screen is torn down through its lifecycle.
		System.clearProperty(SpeechRecognizer.TEXT_PROPERTY);
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	private SpeechActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpeechActivity.class);
		// The controller is kept so that tearDown can destroy the screen.
		controller = Robolectric.buildActivity(SpeechActivity.class, intent).setup();
		return controller.get();
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// The condition is checked before each round, so a condition that is already true costs no
		// idling. 200 rounds give up to 10 seconds of looper time and at least 4 seconds of real
		// sleep, and the final assertTrue fails the test if it never held.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		assertTrue(condition.call());
	}

	@Test
	public void returnsTheRecognisedText() throws Exception {
		// The property is set before the screen opens, because recognition starts during setup.
		System.setProperty(SpeechRecognizer.TEXT_PROPERTY, "图书馆几点开门");
		final SpeechActivity activity = open();

		waitFor(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals("图书馆几点开门", result.getStringExtra("result"));
		// Besides the text, the result carries a parcelObject extra.
		assertTrue(result.hasExtra("parcelObject"));
	}

	@Test
	public void staysOpenAndReturnsNoTextWhenNothingWasHeard() throws Exception {
		final SpeechActivity activity = open();
		final TextView content = (TextView) activity.findViewById(R.id.tvContent);

		// No property is set here, so recognition hears nothing and the content view shows the
		// hint.
		waitFor(() -> "未识别出您的语音。".equals(String.valueOf(content.getHint())));
		// Two more seconds of looper time pass, and the screen must still be open, so no delayed
		// close runs within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(activity.isFinishing());

		// Back finishes with RESULT_CANCELED and no result intent.
		activity.onBackPressed();
		waitFor(activity::isFinishing);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertNull(shadowOf(activity).getResultIntent());
	}
}
