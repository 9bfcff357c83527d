/*
 * Runs the culture loading tasks of the main screen against ReplacementServer and checks what each
 * task reports. The run helper attaches a listener that appends each progress object to items and
 * stores the final object in result with done set. It then idles the main looper until done is
 * set, and the tests read those shared fields afterwards. Each test starts from a reset server.
 * The down-server test stops the server and starts it again in a finally block.
 */
package com.gartetor.wenhuatong.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.gartetor.document.PageInfo;
import com.gartetor.server.ReplacementServer;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.wenhuatong.WenHuaTongInterface;
import com.gartetor.wenhuatong.document.ArticleNewsInfo;
import com.gartetor.wenhuatong.document.FocusAreaInfo;
import com.gartetor.wenhuatong.document.MenuInfo;
import com.gartetor.wenhuatong.document.SaveCultureInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The main screen's culture tasks against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class CultureTasksTest {

	/**
	 * Holds the progress objects in arrival order. JUnit makes a new test instance per test
	 * method, so the list starts empty in each test.
	 */
	private final List<Object> items = new ArrayList<Object>();
	/**
	 * Holds the object handed to onPostExecute. In these tests that is a Boolean from
	 * MenuInfoLoadTask, a PageInfo or null from ArticleNewsInfoLoadTask, and a FocusAreaInfo or
	 * null from GetFucusAreaTask.
	 */
	private Object result;
	/**
	 * Set by onPostExecute. A test that runs a second task must clear it first, or the wait loop
	 * in run ends at once on the earlier task's flag.
	 */
	private boolean done;

	@Before
	public void startServer() throws Exception {
		ReplacementServer.start();
		ReplacementServer.reset();
	}

	@After
	public void resetServer() {
		// Reset after each test as well, so data a test set with useData does not reach the next
		// one.
		ReplacementServer.reset();
	}

	/**
	 * Runs one task with the given params and waits for it to finish. The loop idles the main
	 * looper, where the listener calls are expected, and sleeps 50 ms between turns. It gives up
	 * after 200 turns, about 10 s plus idle time, and then the assertion fails.
	 */
	private <P> void run(MyAsyncTask<P, ?, ?> task, P... params) throws InterruptedException {
		task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
			@Override
			public void onUpdateProgress(Object obj) {
				items.add(obj);
			}

			@Override
			public void onPostExecute(Object obj) {
				result = obj;
				done = true;
			}
		});
		task.execute(params);
		for (int i = 0; i < 200 && !done; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue("task finished", done);
	}

	@Test
	public void menusOfTheRegionArriveInServerOrder() throws Exception {
		// Two menus carry region 610100000000 and one carries 330100000000. Only the first two are
		// expected, in the order the server lists them rather than by norder: 讲座 has norder 2 yet
		// comes first.
		ReplacementServer.useData("main/menus.json", "{\"menus\":[{\"id\":7,\"name\":\"讲座\",\"norder\":2,\"region\":\"610100000000\"},"
				+ "{\"id\":8,\"name\":\"展览\",\"norder\":1,\"region\":\"610100000000\"},"
				+ "{\"id\":9,\"name\":\"外地\",\"norder\":1,\"region\":\"330100000000\"}]}");
		run(new MenuInfoLoadTask());
		assertEquals(Boolean.TRUE, result);
		assertEquals(2, items.size());
		assertEquals("讲座", ((MenuInfo) items.get(0)).getName());
		assertEquals(8, ((MenuInfo) items.get(1)).getId());
		assertEquals(1, ((MenuInfo) items.get(1)).getNorder());
	}

	@Test
	public void menuListPagesByStartAndRowWithTheTotal() throws Exception {
		// Expects a page of two items while getTotalCount still gives 4, the count of all matches.
		String url = String.format(WenHuaTongInterface.WENHUATONG_SEARCH_CULTURE_BYCATE, 11, 2, 2, 90, 60);
		run(new ArticleNewsInfoLoadTask(), url);
		PageInfo page = (PageInfo) result;
		assertEquals(4, page.getTotalCount());
		assertEquals(2, items.size());
		// newest first: a108 (12-11), a102 (12-03) ... page 2 holds the 3rd and 4th
		assertEquals("a112", ((ArticleNewsInfo) items.get(0)).getArticleid());
		assertEquals("a102", ((ArticleNewsInfo) items.get(1)).getArticleid());
		assertEquals("市图书馆少儿部", ((ArticleNewsInfo) items.get(1)).getActaddress());
	}

	@Test
	public void keywordHitsComeBackMarkedAsRawText() throws Exception {
		// The keyword is passed already percent-encoded. The matched text comes back wrapped in em
		// tags inside the title, which the task leaves as it is.
		String url = String.format(WenHuaTongInterface.WENHUATONG_SEARCH_URL, "%E5%89%AA%E7%BA%B8", 0, 10, 90, 60);
		run(new ArticleNewsInfoLoadTask(), url);
		assertEquals(2, ((PageInfo) result).getTotalCount());
		assertEquals("<em>剪纸</em>技艺体验课", ((ArticleNewsInfo) items.get(0)).getTitle());
	}

	@Test
	public void focusAreaOfTheUserIsSavedForTheScreens() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Uses user id 1001. Besides returning the area, the task stores the area id and name
		// through SaveCultureInfo, and the assertions read them back from the same application
		// context.
		run(new GetFucusAreaTask(context), String.format(WenHuaTongInterface.WENHUATONG_GETAREA, "1001"));
		assertEquals("碑林区", ((FocusAreaInfo) result).getAreaName());
		assertEquals("610102", SaveCultureInfo.getAreaId(context));
		assertEquals("碑林区", SaveCultureInfo.getAreaname(context));
	}

	@Test
	public void aServerThatIsDownGivesFailedResults() throws Exception {
		// With the server stopped, each task still finishes. The menu task reports FALSE and the
		// other two report null.
		ReplacementServer.stop();
		try {
			run(new MenuInfoLoadTask());
			assertEquals(Boolean.FALSE, result);
			done = false;
			run(new ArticleNewsInfoLoadTask(), String.format(WenHuaTongInterface.WENHUATONG_HOT_RECOMMENT, 0, 10, 90, 60));
			assertNull(result);
			done = false;
			run(new GetFucusAreaTask(RuntimeEnvironment.getApplication()),
					String.format(WenHuaTongInterface.WENHUATONG_GETAREA, "1001"));
			assertNull(result);
			// items is not cleared between the three runs, so this checks that none of them sent
			// any progress.
			assertFalse(items.size() > 0);
		} finally {
			ReplacementServer.start();
		}
	}
}
