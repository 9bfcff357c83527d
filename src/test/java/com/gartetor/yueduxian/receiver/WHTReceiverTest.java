/*
 * Sends the push click broadcast twice and checks after each one that a listener is set and that
 * MainActivity was started from the application. The first click comes with no listener set; the
 * second comes with whatever listener the first click left.
 */
package com.gartetor.yueduxian.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.gartetor.yueduxian.ui.MainActivity;
import com.qq.xg.PushMessageManager;
import com.qq.xg.receiver.MessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push notification click, broadcast as the push service sends it. */
@RunWith(RobolectricTestRunner.class)
public class WHTReceiverTest {

	@Test
	public void clickOpensTheMainScreenWithOrWithoutAListenerSet() {
		Application app = RuntimeEnvironment.getApplication();
		PushMessageManager.getInstance().setListener(null);
		for (int click = 0; click < 2; click++) {
			app.sendBroadcast(new Intent(MessageReceiver.ACTION_CLICKED).putExtra("title", "讲座").putExtra("content", "今晚七点"));
			// The receiver's work runs on the main looper, so the looper must be idled before the
			// checks.
			shadowOf(Looper.getMainLooper()).idle();
			assertNotNull(PushMessageManager.getInstance().getListener());
			assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
