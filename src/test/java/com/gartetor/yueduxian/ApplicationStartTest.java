package com.gartetor.yueduxian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.chaoxing.core.util.AppGlobalConfig;
import com.chaoxing.util.ConstantModule;
import com.chaoxing.video.util.VideoModuleConfig;

import org.junit.Test;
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
}
