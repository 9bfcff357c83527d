/*
 * Checks the my-disk tab when its requests fail. The delete test first uploads a file straight to
 * the server, then lists it. It stops the server and taps delete, expecting one toast and the file
 * still listed. makePublic runs AsyncTask work synchronously, opens my disk's menu, turns its
 * public switch on and answers the name dialog. The two switch tests expect the switch to end up
 * off when the name is empty or when the server is down.
 */
package com.gartetor.cloud;

import static com.gartetor.ListRows.titles;
import static com.gartetor.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.EditText;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.Charset;

/** The my-disk tab when its requests fail: a file being deleted stays listed, the public switch goes back. */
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
		// The upload goes through NetworkUtils.postEntity rather than the app's screens, so my
		// disk already holds 故乡 when the tab loads.
		MultipartEntity upload = new MultipartEntity();
		upload.addPart("upid", new StringBody("guxiang", Charset.forName("UTF-8")));
		upload.addPart("title", new StringBody("故乡", Charset.forName("UTF-8")));
		upload.addPart("file", new ByteArrayBody("故乡 鲁迅".getBytes("UTF-8"), "guxiang.txt"));
		assertTrue(NetworkUtils.postEntity(BookstoreApi.getUploadUrl(), upload).contains("\"result\":1"));

		CloudDiskActivity screen = Robolectric.buildActivity(CloudDiskActivity.class).setup().get();
		((FragmentTabHost) screen.findViewById(android.R.id.tabhost)).setCurrentTabByTag("myCloud");
		// Idling the main looper lets the tab switch and its pending work run before the list is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		final ListView list = (ListView) screen.findViewById(R.id.lvContent);
		waitFor(() -> titles(list).contains("故乡"));

		// The server is stopped only after the file is listed, so that the listing succeeds and
		// only the delete request fails.
		ReplacementServer.stop();
		// The row position is the header count plus the title's index among the rows.
		list.getAdapter().getView(list.getHeaderViewsCount() + titles(list).indexOf("故乡"), null, list)
				.findViewById(R.id.tvDelete).performClick();
		waitFor(() -> "没有取到数据".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(titles(list).contains("故乡"));
		// Exactly one toast means the failed delete produced no other message.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	/** Opens my disk's menu, turns its public switch on and answers the name dialog with that name. */
	private static CompoundButton makePublic(boolean serverUp, String name) throws Exception {
		// The executor override is never reset within makePublic.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // my disk's fetch is answered before the menu opens
		CloudDiskActivity screen = Robolectric.buildActivity(CloudDiskActivity.class).setup().get();
		((FragmentTabHost) screen.findViewById(android.R.id.tabhost)).setCurrentTabByTag("myCloud");
		shadowOf(Looper.getMainLooper()).idle();
		// The server is stopped after the tab has loaded and before the menu opens, so only the
		// request made from the dialog fails.
		if (!serverUp) {
			ReplacementServer.stop();
		}
		screen.findViewById(R.id.btnDone).performClick();
		CompoundButton publicSwitch = (CompoundButton) shadowOf(RuntimeEnvironment.getApplication())
				.getLatestPopupWindow().getContentView().findViewById(R.id.swPublic);
		publicSwitch.performClick();
		// The latest dialog at this point is the name prompt that the switch opened.
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) ask.findViewById(R.id.etInputName)).setText(name);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper delivers the dialog's answer and any resulting switch change
		// before the switch is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return publicSwitch;
	}

	@Test
	public void anEmptyDiskNameLeavesTheSwitchOff() throws Exception {
		CompoundButton publicSwitch = makePublic(true, "");
		assertFalse(publicSwitch.isChecked());
	}

	@Test
	public void makingTheDiskPublicWhileTheServerIsDownPutsTheSwitchBack() throws Exception {
		final CompoundButton publicSwitch = makePublic(false, "我的书");
		// In the server-down case the latest dialog is the progress dialog opened for the request.
		// The switch is checked only after that dialog closes.
		final Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
		assertFalse(publicSwitch.isChecked());
	}
}
