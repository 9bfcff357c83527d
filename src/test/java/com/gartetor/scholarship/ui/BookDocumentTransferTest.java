package com.gartetor.scholarship.ui;

import static com.gartetor.ListRows.titles;
import static com.gartetor.MainLooper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.chaoxing.core.widget.DialogBuilder;
import com.gartetor.Singletons;
import com.gartetor.scholarship.AccountInfo;
import com.gartetor.scholarship.R;
import com.gartetor.server.ReplacementServer;
import com.gartetor.widget.RealSleepClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLEncoder;
import java.time.Duration;

/** Document delivery: a request on a delivery address answers the server's message; a refused email shows its message; a thesis and a newspaper article go to the typed address. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class BookDocumentTransferTest {

	@Before
	public void setUp() throws Exception {
		ReplacementServer.start();
		ReplacementServer.reset();
		Singletons.reset(AccountInfo.class); // no bound e-mail or unit of another test
		ReplacementServer.useData("scholarship/transfer.json",
				"{\"maxPages\":50,\"refused\":[{\"domain\":\"blocked.example\",\"msg\":\"该邮箱不能接收文献传递\"}]}");
	}

	private static String deliver(Intent intent, String email, String start, String end) throws InterruptedException {
		BookDocumentTransfer screen = Robolectric.buildActivity(BookDocumentTransfer.class, intent).setup().get();
		if (email != null) {
			((EditText) screen.findViewById(R.id.etEmail)).setText(email);
		}
		((EditText) screen.findViewById(R.id.startPage).findViewById(R.id.editInfo)).setText(start);
		((EditText) screen.findViewById(R.id.endPage).findViewById(R.id.editInfo)).setText(end);
		((EditText) screen.findViewById(R.id.etVerifyCode)).setText("4821");
		screen.findViewById(R.id.btnSubmit).performClick();
		for (int i = 0; i < 200 && !(ShadowAlertDialog.getLatestAlertDialog() instanceof DialogBuilder); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		return shown instanceof DialogBuilder ? shadowOf(shown).getMessage().toString() : null;
	}

	@Test
	public void aRequestOnAnAddressWithItsEmailGetsTheServersMessage() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDocumentTransfer.class);
		intent.putExtra("pageNum", "300");
		intent.putExtra("transferUrl", "http://scholar.example/detail/transfer?fbf.bookname="
				+ URLEncoder.encode("粤剧史话", "UTF-8") + "&fbf.email=reader@mail.example");
		// one page (start = end) is a valid range
		assertEquals("《粤剧史话》第5-5页已发送至reader@mail.example", deliver(intent, null, "5", "5"));
	}

	@Test
	public void aRefusedEmailShowsTheServersMessage() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDocumentTransfer.class);
		intent.putExtra("pageNum", "300");
		intent.putExtra("detailUrl", "http://scholar.example/detail?dxNumber=20001&d=x");
		assertEquals("该邮箱不能接收文献传递", deliver(intent, "someone@blocked.example", "1", "10"));
	}

	@Test
	public void withoutAFixedAddressTheTypedEmailGoesWithTheDelivery() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDocumentTransfer.class);
		intent.putExtra("pageNum", "300");
		intent.putExtra("detailUrl", "http://scholar.example/detail?dxNumber=000001001&d=a1");
		assertEquals("《岭南文化概论》第1-10页已发送至reader@mail.example", deliver(intent, "reader@mail.example", "1", "10"));
	}

	@Test
	public void aThesisAndANewspaperArticleGoToTheTypedAddress() throws Exception {
		ReplacementServer.useData("scholarship/resources.json", "["
				+ "{\"channel\":\"thesis\",\"title\":\"粤剧音乐研究\",\"firsturl\":\"http://scholar.example/detail?dxNumber=41&mf.title=" + URLEncoder.encode("粤剧音乐研究", "UTF-8") + "\"},"
				+ "{\"channel\":\"newspaper\",\"title\":\"粤剧进校园\",\"firsturl\":\"http://scholar.example/detail?dxNumber=51&mf.title=" + URLEncoder.encode("粤剧进校园", "UTF-8") + "\"}]");
		for (Class<? extends SearchResultsActivity> type : java.util.Arrays.asList(SearchThesisActivity.class, SearchNewspaperActivity.class)) {
			SearchResultsActivity screen = Robolectric.buildActivity(type,
					new Intent(RuntimeEnvironment.getApplication(), type).putExtra("searchKeyWord", "粤剧")).setup().get();
			final ListView list = (ListView) screen.findViewById(R.id.lvContent);
			idleUntil(() -> !titles(list).isEmpty());
			list.performItemClick(null, 2, 2);
			final AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) form.findViewById(R.id.etEmail)).setText("reader@mail.example");
			((EditText) form.findViewById(R.id.etVerifyCode)).setText("4821");
			form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// the progress dialog shows first, then the answer's
			idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != form && ShadowAlertDialog.getLatestAlertDialog() instanceof DialogBuilder);
			assertEquals("《" + titles(list).get(0) + "》的文献传递已提交，将发送至reader@mail.example",
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		}
	}
}
