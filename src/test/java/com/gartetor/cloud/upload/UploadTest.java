/*
 * Checks uploads from the cloud disk. The first test adds a text book to the shelf and uploads it
 * from my disk's menu. It waits on UploadManager, then checks that the upload list row is laid out
 * side by side and that my disk lists the file. pausedUpload queues a file as a paused upload. The
 * next tests tap such rows to send one with several progress reports, pause a running one and
 * resume it, and resume a queued one before its turn. The last test opens AlertDialogActivity
 * directly and checks that its OK button sends 1 to the callback registered under its id.
 */
package com.gartetor.cloud.upload;

import static com.gartetor.ListRows.titles;
import static com.gartetor.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.chaoxing.dao.ShelfDao;
import com.chaoxing.document.Book;
import com.chaoxing.download.DialogCallbackRegistry;
import com.chaoxing.download.DownloadListenerAdapter;
import com.chaoxing.upload.FileUploader;
import com.chaoxing.upload.UploadTasks;
import com.chaoxing.upload.entity.UploadFileInfo;
import com.gartetor.bookstore.R;
import com.gartetor.cloud.CloudDiskActivity;
import com.gartetor.cloud.manager.UploadManager;
import com.gartetor.server.ReplacementServer;
import com.gartetor.upload.book.AlertDialogActivity;
import com.gartetor.util.NetworkUtils;
import com.gartetor.widget.FragmentTabHost;
import com.gartetor.yueduxian.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import roboguice.RoboGuice;

/** A shelf book uploaded from the my-disk menu: the server stores it, the upload list and my disk list it. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

	@Before
	public void setUp() throws Exception {
		ReplacementServer.start();
		ReplacementServer.reset();
		AppStart.bindServicesAsAndroidWould();
	}

	@Test
	public void aShelfBookUploadedFromTheMenuReachesTheServerAndIsListed() throws Exception {
		// Writes a small text file and adds it to the shelf as a complete book, so the upload
		// chooser has something to list.
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "kongyiji.txt");
		Files.write(file.toPath(), "孔乙己 鲁迅".getBytes(StandardCharsets.UTF_8));
		Book book = new Book();
		book.setSsid("kongyiji-upload");
		book.title = "孔乙己";
		book.bookType = Book.getBookType(".txt");
		book.bookPath = file.getAbsolutePath();
		book.completed = 1;
		RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(ShelfDao.class).addBook(book);

		CloudDiskActivity disk = Robolectric.buildActivity(CloudDiskActivity.class).setup().get();
		((FragmentTabHost) disk.findViewById(android.R.id.tabhost)).setCurrentTabByTag("myCloud");
		// Idling lets the my-disk tab load before its menu is opened.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		disk.findViewById(R.id.btnDone).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btnUpload).performClick();
		Intent chooser = shadowOf(disk).getNextStartedActivity();
		UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, chooser).setup().get();
		final ListView books = (ListView) upload.findViewById(R.id.lvContent);
		waitFor(() -> titles(books).contains("孔乙己"));
		// The position is the title's index among the chooser's rows.
		books.performItemClick(null, titles(books).indexOf("孔乙己"), 0);
		upload.findViewById(R.id.btnUpload).performClick();

		// Starting the upload opens UploadListActivity; the test builds that list only after the
		// upload is recorded as done.
		Intent listIntent = shadowOf(upload).getNextStartedActivity();
		assertEquals(UploadListActivity.class.getName(), listIntent.getComponent().getClassName());
		final UploadManager uploads = UploadManager.getInstance(RuntimeEnvironment.getApplication());
		waitFor(() -> uploads.isUploaded("kongyiji-upload"));
		UploadListActivity uploadList = Robolectric.buildActivity(UploadListActivity.class, listIntent).setup().get();
		ListView rows = (ListView) uploadList.findViewById(R.id.lvContent);
		assertTrue(titles(rows).contains("孔乙己"));
		// the row lays cover, title and state out side by side
		View row = rows.getAdapter().getView(titles(rows).indexOf("孔乙己"), null, rows);
		// The row is 480 pixels wide exactly. A height spec of 0 is UNSPECIFIED, so the row takes
		// its own height.
		row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
		row.layout(0, 0, 480, row.getMeasuredHeight());
		// Converts a child's bounds into the row's coordinates, so that positions of views nested
		// at different depths can be compared.
		Function<Integer, Rect> box = id -> {
			View view = row.findViewById(id);
			Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
			((ViewGroup) row).offsetDescendantRectToMyCoords(view, rect);
			return rect;
		};
		Rect cover = box.apply(R.id.ivCover), title = box.apply(R.id.tvTitle), state = box.apply(R.id.ivState);
		// The cover ends before the title starts and the title ends before the state icon. The
		// title starts above the cover's bottom, so all three share one line.
		assertTrue(cover.right <= title.left && title.right <= state.left && title.top < cover.bottom);

		final ListView myFiles = (ListView) disk.findViewById(R.id.lvContent);
		// The my-disk list on the first screen is expected to pick up the uploaded file.
		waitFor(() -> titles(myFiles).contains("孔乙己"));
	}

	/** Puts a book file of that many bytes in the upload list as a paused upload; the file. */
	private static File pausedUpload(String upid, String title, int bytes) throws Exception {
		// The file is that many zero bytes, named after the upid.
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), upid + ".txt");
		Files.write(file.toPath(), new byte[bytes]);
		UploadFileInfo info = new UploadFileInfo();
		info.setUpid(upid);
		info.setTitle(title);
		info.setFileType(UploadFileInfo.bookType);
		info.setLocalPath(file.getAbsolutePath());
		// The 2 given to setCompleted is how this helper makes the entry a paused upload.
		info.setCompleted(2);
		UploadManager.getInstance(RuntimeEnvironment.getApplication()).add(info);
		return file;
	}

	@Test
	public void aPausedUploadTappedInTheListIsSentWithItsProgressAsItGoes() throws Exception {
		// 64 * 1024 = 65,536 bytes, enough for the test to expect more than one progress report.
		File file = pausedUpload("nahan-upload", "呐喊", 64 * 1024);
		final UploadManager uploads = UploadManager.getInstance(RuntimeEnvironment.getApplication());

		ListView rows = (ListView) Robolectric.buildActivity(UploadListActivity.class).setup().get().findViewById(R.id.lvContent);
		int at = titles(rows).indexOf("呐喊");
		rows.performItemClick(rows.getAdapter().getView(at, null, rows), at, at);
		final List<Long> sent = new ArrayList<Long>();
		// The listener is added after the tap. The test expects more than one report, the first
		// below the file's length, so the file must not be sent in one step.
		UploadTasks.addListener("nahan-upload", new DownloadListenerAdapter() {
			@Override
			public void onProgress(String upid, long done, long total, long speed) {
				sent.add(done);
			}
		});
		waitFor(() -> uploads.isUploaded("nahan-upload"));
		assertTrue(sent.toString(), sent.size() > 1 && sent.get(0) < file.length());
	}

	@Test
	public void aRunningUploadTappedIsPausedWithNothingStoredAndATapSendsItWhole() throws Exception {
		// 10 << 20 = 10,485,760 bytes, which the state text shows as 10.0MB.
		File file = pausedUpload("panghuang-upload", "彷徨", 10 << 20);
		final UploadManager uploads = UploadManager.getInstance(RuntimeEnvironment.getApplication());
		// The address where the server is expected to expose this upid's stored upload.
		String stored = "http://pan.books.example/pan/stored/upanghuang-upload";

		ListView rows = (ListView) Robolectric.buildActivity(UploadListActivity.class).setup().get().findViewById(R.id.lvContent);
		int at = titles(rows).indexOf("彷徨");
		View row = rows.getAdapter().getView(at, null, rows);
		final TextView state = (TextView) row.findViewById(R.id.tvSize);
		rows.performItemClick(row, at, at);
		// A leading nonzero digit before "/10.0MB" means some bytes were sent before the pause.
		waitFor(() -> state.getText().toString().matches("[1-9].*/10\\.0MB"));
		rows.performItemClick(row, at, at);
		waitFor(() -> "已暂停".equals(state.getText().toString()));
		// the sending has ended: nothing more comes, and the server keeps nothing of it
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("已暂停", state.getText().toString());
		assertFalse(UploadTasks.isRunning("panghuang-upload"));
		// A null download means the server kept nothing of the paused upload.
		assertNull(NetworkUtils.download(stored, false));

		rows.performItemClick(row, at, at);
		waitFor(() -> row.findViewById(R.id.pbUpload).getVisibility() == View.GONE);
		assertTrue(uploads.isUploaded("panghuang-upload"));
		// The stored size equals the file's length, so the resumed upload sent the whole file.
		assertEquals(file.length(), NetworkUtils.download(stored, false).length);
	}

	@Test
	public void aQueuedUploadPausedAndResumedBeforeItsTurnIsSent() throws Exception {
		// The 10 MB upload goes first, so the 1 KB one has to wait its turn.
		pausedUpload("zhaohua-upload", "朝花夕拾", 10 << 20);
		pausedUpload("yecao-upload", "野草", 1024);
		final UploadManager uploads = UploadManager.getInstance(RuntimeEnvironment.getApplication());

		ListView rows = (ListView) Robolectric.buildActivity(UploadListActivity.class).setup().get().findViewById(R.id.lvContent);
		int first = titles(rows).indexOf("朝花夕拾"), second = titles(rows).indexOf("野草");
		rows.performItemClick(rows.getAdapter().getView(first, null, rows), first, first);
		View row = rows.getAdapter().getView(second, null, rows);
		rows.performItemClick(row, second, second);
		// The second tap queues 野草 behind the running upload.
		assertTrue(UploadTasks.isWaiting("yecao-upload"));
		// Pauses the queued upload before its turn comes.
		FileUploader.stop("yecao-upload", false);
		// Tapping again re-queues it, and it is still expected to finish.
		rows.performItemClick(row, second, second);
		waitFor(() -> uploads.isUploaded("yecao-upload"));
	}

	@Test
	public void theYesNoDialogShowsItsMessageAndSendsTheAnswer() throws Exception {
		final int[] answer = {0};
		// The callback stores the answer under the id "ask", which the dialog's intent carries.
		DialogCallbackRegistry.register("ask", result -> answer[0] = result);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlertDialogActivity.class)
				.putExtra("id", "ask").putExtra("msg", "上传这本书？");
		// Resolving the intent checks that the package manager has an entry for
		// AlertDialogActivity.
		assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
		AlertDialogActivity dialog = Robolectric.buildActivity(AlertDialogActivity.class, intent).setup().get();
		assertEquals("上传这本书？", ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());
		dialog.findViewById(R.id.btnOk).performClick();
		// Tapping OK is expected to send 1 and finish the dialog.
		assertEquals(1, answer[0]);
		assertTrue(dialog.isFinishing());
	}
}
