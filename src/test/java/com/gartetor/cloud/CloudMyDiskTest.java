package com.gartetor.cloud;

import static com.gartetor.cloud.CloudScreens.titles;
import static com.gartetor.cloud.CloudScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.gartetor.bookstore.BookstoreApi;
import com.gartetor.bookstore.R;
import com.gartetor.server.ReplacementServer;
import com.gartetor.util.NetworkUtils;
import com.gartetor.widget.FragmentTabHost;
import com.gartetor.yueduxian.AppStart;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.Charset;

/** The my-disk tab: a file whose delete request fails stays listed, and the failure is shown. */
@RunWith(RobolectricTestRunner.class)
public class CloudMyDiskTest {

	@Before
	public void setUp() throws Exception {
		ReplacementServer.start();
		ReplacementServer.reset();
		AppStart.bindServicesAsAndroidWould();
	}

	@After
	public void tearDown() throws Exception {
		ReplacementServer.start();
	}

	@Test
	public void aDeleteWhoseRequestFailsKeepsTheFileListed() throws Exception {
		MultipartEntity upload = new MultipartEntity();
		upload.addPart("upid", new StringBody("guxiang", Charset.forName("UTF-8")));
		upload.addPart("title", new StringBody("故乡", Charset.forName("UTF-8")));
		upload.addPart("file", new ByteArrayBody("故乡 鲁迅".getBytes("UTF-8"), "guxiang.txt"));
		assertTrue(NetworkUtils.postEntity(BookstoreApi.getUploadUrl(), upload).contains("\"result\":1"));

		CloudDiskActivity screen = Robolectric.buildActivity(CloudDiskActivity.class).setup().get();
		((FragmentTabHost) screen.findViewById(android.R.id.tabhost)).setCurrentTabByTag("myCloud");
		shadowOf(Looper.getMainLooper()).idle();
		final ListView list = (ListView) screen.findViewById(R.id.lvContent);
		waitFor(() -> titles(list).contains("故乡"));

		ReplacementServer.stop();
		list.getAdapter().getView(list.getHeaderViewsCount() + titles(list).indexOf("故乡"), null, list)
				.findViewById(R.id.tvDelete).performClick();
		waitFor(() -> "没有取到数据".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(titles(list).contains("故乡"));
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
