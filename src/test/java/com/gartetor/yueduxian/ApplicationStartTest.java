/*
 * Boots the Application and the launcher activity named in the manifest under Robolectric. The
 * first test checks that the Application's setup filled the static configuration values that other
 * modules read. The second test drives the splash screen: nothing is started at once, and after
 * 1.5 s of main-looper time it starts MainActivity and finishes itself.
 */
package com.gartetor.yueduxian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.chaoxing.core.util.AppGlobalConfig;
import com.chaoxing.util.ConstantModule;
import com.chaoxing.video.util.VideoModuleConfig;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.gartetor.yueduxian.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

	@Test
	public void applicationFromManifestRunsItsConfiguration() {
		WenHuaTongApplication app = (WenHuaTongApplication) RuntimeEnvironment.getApplication();
		assertNotNull(app.mBMapManager);
		assertNotNull(WenHuaTongApplication.listener);
		assertEquals(app, WenHuaTongApplication.getContext());
		assertEquals("com.gartetor.yueduxian.bookshelf.BookShelf", ConstantModule.BookShelfAction);
		assertEquals(ConstantModule.BookShelfAction, ConstantModule.HostActivityAction);
		assertEquals("com.gartetor.yueduxian.stopactivity", AppGlobalConfig.STOPACTIVITY);
		assertTrue(VideoModuleConfig.videoFolderPath.endsWith("chaoxing/yueduxian/video"));
	}

	@Test
	public void launcherFromTheManifestStartsTheMainScreenAfterItsSplash() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Finds the launcher by intent rather than by name, so the test follows whatever the
		// manifest declares. get(0) needs at least one match.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		Activity logo = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class),
				launch.setClassName(launch.getPackage(), launcher.activityInfo.name)).setup().get();
		// Right after setup no activity has been started yet, because the start waits on the
		// looper.
		assertNull(shadowOf(logo).getNextStartedActivity());
		// 1500 ms must cover the splash delay; the test only requires the delay to be no longer
		// than that.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Intent main = shadowOf(logo).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(logo.isFinishing());
	}
}
