package com.gartetor.cloud.upload;

import static com.gartetor.cloud.CloudScreens.titles;
import static com.gartetor.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.chaoxing.dao.ShelfDao;
import com.chaoxing.document.Book;
import com.gartetor.bookstore.R;
import com.gartetor.cloud.CloudDiskActivity;
import com.gartetor.cloud.manager.UploadManager;
import com.gartetor.server.ReplacementServer;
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
		shadowOf(android.os.Looper.getMainLooper()).idle();
		disk.findViewById(R.id.btnDone).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btnUpload).performClick();
		Intent chooser = shadowOf(disk).getNextStartedActivity();
		UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, chooser).setup().get();
		final ListView books = (ListView) upload.findViewById(R.id.lvContent);
		waitFor(() -> titles(books).contains("孔乙己"));
		books.performItemClick(null, titles(books).indexOf("孔乙己"), 0);
		upload.findViewById(R.id.btnUpload).performClick();

		Intent listIntent = shadowOf(upload).getNextStartedActivity();
		assertEquals(UploadListActivity.class.getName(), listIntent.getComponent().getClassName());
		final UploadManager uploads = UploadManager.getInstance(RuntimeEnvironment.getApplication());
		waitFor(() -> uploads.isUploaded("kongyiji-upload"));
		UploadListActivity uploadList = Robolectric.buildActivity(UploadListActivity.class, listIntent).setup().get();
		assertTrue(titles((ListView) uploadList.findViewById(R.id.lvContent)).contains("孔乙己"));

		final ListView myFiles = (ListView) disk.findViewById(R.id.lvContent);
		waitFor(() -> titles(myFiles).contains("孔乙己"));
	}
}
