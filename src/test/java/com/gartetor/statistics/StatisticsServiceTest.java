/*
 * Feeds statistic records through the service that the manifest binds to the
 * <package>.addStatistic action, then checks what reached the server and what is left in the
 * queue. add resolves and starts that service, sent lists the recorded requests to the statistics
 * path, and queued counts the stored records. With uploads run inline and the queue emptied in
 * setUp, a record is either sent and deleted at once or kept until the next record's upload.
 */
package com.gartetor.statistics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.gartetor.server.ReplacementServer;
import com.gartetor.statistics.dao.StatisticDao;
import com.gartetor.statistics.dao.StatisticInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** The statistics queue, fed through the service that answers <package>.addStatistic. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsServiceTest {

	/**
	 * sent matches requests by this URL's path alone.
	 */
	private static final String URL = "http://api.service.example/apis/stat/add.jspx";
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		ReplacementServer.start();
		ReplacementServer.reset();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // each upload runs as it is started
		for (StatisticInfo left : StatisticDao.getInstance(context).getAllStatistics()) { // the queue outlives a test
			StatisticDao.getInstance(context).deleteStatistic(left.getId());
		}
	}

	/** Starts the service the manifest names for the action with a guest record of the page. */
	@SuppressWarnings("unchecked")
	private void add(String method, String page) throws Exception {
		StatisticInfo info = new StatisticInfo();
		// A GET carries the page both in the query and in params, while a POST uses the bare URL
		// and params only.
		info.setUrl(method.equals("GET") ? URL + "?page=" + page : URL);
		info.setMethod(method);
		info.setParams("page=" + page);
		info.setUsername("guest");
		// setPackage limits resolution to this app's own services. If none answers the action,
		// resolveService returns null and reading serviceInfo throws.
		Intent intent = new Intent(context.getPackageName() + ".addStatistic").setPackage(context.getPackageName())
				.putExtra("StatisticInfo", info);
		String service = context.getPackageManager().resolveService(intent, 0).serviceInfo.name;
		// The service is created and sent one start command, with flags 0 and start id 1.
		Robolectric.buildService((Class<Service>) Class.forName(service), intent).create().startCommand(0, 1);
		// Running the main looper dry lets any work the service posted there finish before the
		// caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<String> sent() {
		List<String> sent = new ArrayList<String>();
		for (ReplacementServer.Request request : ReplacementServer.recorded()) {
			if (request.path.equals("/apis/stat/add.jspx")) {
				// Entries read like GET {page=home}, with the method followed by the params as the
				// server recorded them.
				sent.add(request.method + " " + request.params);
			}
		}
		return sent;
	}

	private int queued() {
		return StatisticDao.getInstance(context).getAllStatistics().size();
	}

	@Test
	public void guestRecordIsStoredSentAndDeleted() throws Exception {
		add("GET", "home");
		assertEquals("[GET {page=home}]", sent().toString());
		assertEquals(0, queued());
	}

	@Test
	public void recordStaysQueuedWhileTheServerIsDownAndGoesOutWithTheNext() throws Exception {
		// The finally block restarts the server even if add throws, so the second add and later
		// tests have a server.
		ReplacementServer.stop();
		try {
			add("POST", "venue");
		} finally {
			ReplacementServer.start();
		}
		// The failed upload leaves its record queued and nothing recorded.
		assertEquals(1, queued());
		assertEquals("[]", sent().toString());
		add("GET", "home");
		// The next add sends the queued POST before its own GET, then both are deleted.
		assertEquals("[POST {page=venue}, GET {page=home}]", sent().toString());
		assertEquals(0, queued());
	}
}
