/*
 * Tests start WxDataGetActivity through Robolectric with a shared link in its extInfo extra. Each
 * test checks which screen the activity forwards to for a shareMediaType value: 1 and 4 go to the
 * RSS action, 0 to the loading screen and then the book detail, 2 to the journal detail and 3 to
 * the OPDS detail. Any other value shows a failure toast. The open helper builds the activity and
 * records its controller, which assertReturnsToMain then drives, so each check must follow an open
 * call.
 */
package com.gartetor.yueduxian.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.chaoxing.share.Constants;
import com.gartetor.bookstore.document.BookInfo;
import com.gartetor.bookstore.ui.OpdsBookDetailActivity;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.gartetor.scholarship.ui.JournalDetailActivity;
import com.gartetor.server.ReplacementServer;
import com.gartetor.ui.WeiXinLoadingActivity;
import com.gartetor.yueduxian.R;
import com.gartetor.yueduxian.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

/** The WeChat message entry, started as WeChat starts it: an Intent whose extra extInfo is the shared link. */
@RunWith(RobolectricTestRunner.class)
public class WxDataGetActivityTest {

	/**
	 * Holds the controller of the most recent open call; a new one replaces it on each call.
	 */
	private ActivityController<WxDataGetActivity> controller;

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each test begins with the server started and reset.
		ReplacementServer.start();
		ReplacementServer.reset();
	}

	/** Opens the entry with the link the app shared (Constants.SHARE_START + query) and answers the Intent it starts. */
	private Intent open(String query) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WxDataGetActivity.class)
				.putExtra("extInfo", Constants.SHARE_START + query);
		controller = Robolectric.buildActivity(WxDataGetActivity.class, intent).setup();
		// Robolectric gives null when nothing was started, and the unknown-type test depends on
		// that.
		return shadowOf(controller.get()).getNextStartedActivity();
	}

	/** Back from the forwarded screen, the entry opens this app's main screen and closes. */
	private void assertReturnsToMain() {
		// Pausing, stopping, restarting and starting again acts out the user coming back from the
		// forwarded screen; the entry's response to that is what is checked.
		controller.pause().stop().restart().start();
		Intent next = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void subscriptionItemGoesToTheRssAction() {
		// Both values take the same route, and each pass opens a new entry with a fresh
		// controller.
		for (int type : new int[] { 1, 4 }) {
			Intent rss = open("shareMediaType=" + type + "&id=feed-7");
			assertEquals(Constants.WxAction.WxGoRssAction, rss.getAction());
			assertEquals("feed-7", rss.getStringExtra(WxDataGetActivity.RSS_UUID));
			assertReturnsToMain();
		}
	}

	@Test
	public void bookOpensTheBookDetailThroughTheLoadingScreen() throws Exception {
		// languageType=0 has to come out as LANGUAGE true, while the journal test's languageType=1
		// comes out as false.
		Intent loading = open("shareMediaType=0&d=abc&dxNumber=000001&languageType=0");
		assertEquals(WeiXinLoadingActivity.class.getName(), loading.getComponent().getClassName());
		WeiXinLoadingActivity screen = Robolectric.buildActivity(WeiXinLoadingActivity.class, loading).setup().get();
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("000001", detail.getStringExtra(BookDetailActivity.DX_NUMBER));
		assertEquals("abc", detail.getStringExtra(BookDetailActivity.D));
		assertTrue(detail.getBooleanExtra(BookDetailActivity.LANGUAGE, false));
		assertTrue(screen.isFinishing());
		assertReturnsToMain();

		// The data is set up before the detail screen is built, with a record whose dxid matches
		// the shared dxNumber 000001.
		ReplacementServer.useData("scholarship/resources.json", "[{\"channel\":\"book\",\"dxid\":\"000001\",\"title\":\"岭南文化概论\",\"introduce\":\"概述岭南文化的源流。\"}]");
		BookDetailActivity book = Robolectric.buildActivity(BookDetailActivity.class, detail).setup().get();
		final TextView introduction = (TextView) book.findViewById(com.gartetor.scholarship.R.id.tvIntroduce);
		// The introduction fills in later, so the main looper runs until the view holds text
		// rather than being checked right after setup.
		com.gartetor.MainLooper.idleUntil(() -> introduction.length() > 0);
		assertEquals("概述岭南文化的源流。", introduction.getText().toString());
	}

	@Test
	public void journalOpensTheJournalDetailByItsNumber() {
		Intent journal = open("shareMediaType=2&d=j1&dxNumber=900002&languageType=1");
		assertEquals(JournalDetailActivity.class.getName(), journal.getComponent().getClassName());
		assertEquals("900002", journal.getStringExtra(JournalDetailActivity.DXNUMBER_URL_KEY));
		assertEquals("j1", journal.getStringExtra(JournalDetailActivity.D_KEY));
		// The -1 default makes a missing extra fail instead of matching by chance.
		assertEquals(JournalDetailActivity.SOURCE_DXNUMBER, journal.getIntExtra(JournalDetailActivity.DETAIL_KEY, -1));
		assertEquals(false, journal.getBooleanExtra(JournalDetailActivity.LANGUAGE_CHINESE_KEY, true));
		assertReturnsToMain();
	}

	@Test
	public void opdsBookOpensTheOpdsDetailWithTheSharedBook() throws Exception {
		String json = "{\"bookName\":\"山海经\",\"author\":\"佚名\",\"downloadUrl\":\"http://opds.example/b/1.epub\"}";
		// The query is URL-encoded twice, so the entry must undo both layers before the title and
		// author can be read.
		Intent opds = open("shareMediaType=3&json=" + URLEncoder.encode(URLEncoder.encode(json, "utf-8"), "utf-8"));
		assertEquals(OpdsBookDetailActivity.class.getName(), opds.getComponent().getClassName());
		BookInfo book = opds.getParcelableExtra(OpdsBookDetailActivity.EXTRA_BOOK_INFO);
		assertEquals("山海经", book.getTitle());
		assertEquals("佚名", book.getAuthor());
		assertReturnsToMain();
	}

	@Test
	public void unknownTypeToastsAndCloses() {
		// Type 91 matches no route, so nothing is started and open returns null.
		assertNull(open("shareMediaType=91&articleId=5"));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.loading_failed), ShadowToast.getTextOfLatestToast());
		assertTrue(controller.get().isFinishing());
	}
}
