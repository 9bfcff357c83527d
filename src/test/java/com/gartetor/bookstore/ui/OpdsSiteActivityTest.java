/*
 * These tests run the bookstore's OPDS screens under Robolectric against ReplacementServer,
 * driving them through their views as a user would. Each test builds on the same chain:
 * addCatalogue adds the catalogue on the home screen, openCatalogue opens it as an
 * OpdsSiteActivity, and search or topPage follow the pages that slide in on top. Server data,
 * recorded requests and the latest shadowed dialog are shared state, so setUp resets the server
 * first. titles reads the row names that each assertion compares.
 */
package com.gartetor.bookstore.ui;

import static com.gartetor.bookstore.ui.BookStoreActivityTest.texts;
import static com.gartetor.MainLooper.idleUntil;
import static com.gartetor.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.chaoxing.dao.ShelfDao;
import com.chaoxing.dao.SqliteShelfDao;
import com.gartetor.bookstore.R;
import com.gartetor.bookstore.dao.OpdsLibraryDao;
import com.gartetor.bookstore.dao.OpdsLoginStore;
import com.gartetor.bookstore.document.OpdsLoginInfo;
import com.gartetor.bookstore.util.HttpOpdsFeed;
import com.gartetor.cloud.search.BaseSearchActivity;
import com.gartetor.server.ReplacementServer;
import com.gartetor.util.FileNameUtils;
import com.gartetor.yueduxian.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import roboguice.RoboGuice;

/** An OPDS catalogue added in the bookstore home's library list, renamed, opened, searched and signed in to. */
@RunWith(RobolectricTestRunner.class)
public class OpdsSiteActivityTest {

	@Before
	public void setUp() throws Exception {
		ReplacementServer.start();
		ReplacementServer.reset();
		AppStart.bindServicesAsAndroidWould();
		// JAXP's SAXParserFactory.newInstance checks this system property before any other lookup,
		// so feed parsing in these tests uses AndroidSaxParserFactory; tearDown clears it so later
		// tests in the same JVM get the default factory.
		System.setProperty("javax.xml.parsers.SAXParserFactory", AndroidSaxParserFactory.class.getName());
	}

	@After
	public void tearDown() {
		System.clearProperty("javax.xml.parsers.SAXParserFactory");
	}

	/** Adds the catalogue in the home's library list, as a user does; its row is the fourth. */
	private static ListView addCatalogue(BookStoreActivity home) throws Exception {
		ListView libraries = (ListView) home.findViewById(R.id.opdsLisbrary);
		// Waiting for exactly three built-in libraries fixes where the new one lands: it becomes
		// the fourth row, index 3, which the rest of the helper and openCatalogue rely on.
		waitFor(() -> libraries.getAdapter() != null && libraries.getAdapter().getCount() == 3);

		home.findViewById(R.id.btnAdd).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.myedit1)).setText("开放书库");
		((EditText) dialog.findViewById(R.id.myedit2)).setText("http://opds.example/opds/catalog");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A count of exactly four shows that one row was added, not zero and not two.
		waitFor(() -> libraries.getAdapter().getCount() == 4);
		assertEquals("开放书库", texts(libraries.getAdapter().getView(3, null, libraries), R.id.tvLibTitle).get(0));
		return libraries;
	}

	/** The added catalogue opened from the home, with its first page listed. */
	private static OpdsSiteActivity openCatalogue() throws Exception {
		BookStoreActivity home = Robolectric.buildActivity(BookStoreActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BookStoreActivity.class)).setup().get();
		// Tapping position 3 only records an intent under Robolectric, so the next line takes that
		// intent and builds the site screen from it by hand.
		addCatalogue(home).performItemClick(null, 3, 0);
		OpdsSiteActivity site = Robolectric.buildActivity(OpdsSiteActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		ListView list = (ListView) site.findViewById(R.id.lvContent);
		// The first page of the catalogue holds three named rows (会员书架, 红楼梦, 西游记), so three titles
		// means that page has loaded.
		waitFor(() -> titles(list).size() == 3);
		return site;
	}

	/** The list of the page shown on top (a sub-catalogue or search result), once it holds rows. */
	private static ListView topPage(OpdsSiteActivity site, int rows) throws Exception {
		ViewGroup pages = (ViewGroup) site.findViewById(R.id.subscriptionContentConter);
		// More than two children means a page has slid in over the base content; the last child is
		// the one on top, so its list is read.
		idleUntil(() -> pages.getChildCount() > 2);
		ListView list = (ListView) pages.getChildAt(pages.getChildCount() - 1).findViewById(R.id.lvContent);
		idleUntil(() -> titles(list).size() == rows);
		waitFor(() -> titles(list).size() == rows);
		return list;
	}

	@Test
	public void anAddedCatalogueListsItsFeedsBooksAndPagesOn() throws Exception {
		ListView list = (ListView) openCatalogue().findViewById(R.id.lvContent);
		assertEquals(Arrays.asList("会员书架", "红楼梦", "西游记"), titles(list));

		// The arguments are firstVisibleItem 1, visibleItemCount 3 and totalItemCount 4; 1 + 3 = 4
		// means the last row is visible, which should make the screen fetch the next page, adding
		// 边城 as the fourth title.
		shadowOf(list).getOnScrollListener().onScroll(list, 1, 3, 4);
		waitFor(() -> titles(list).size() == 4);
		assertEquals(Arrays.asList("会员书架", "红楼梦", "西游记", "边城"), titles(list));
	}

	/** Taps the download icon of the first page's 红楼梦, whose file is at url, and waits until the shelf holds it whole. */
	private static void downloadHongloumeng(String url) throws Exception {
		ListView list = (ListView) openCatalogue().findViewById(R.id.lvContent);
		// Row 1 is 红楼梦 on the first page; its download icon is tapped, not the row itself.
		list.getAdapter().getView(1, null, list).findViewById(R.id.ivDownloadState).performClick();

		ShelfDao shelfDao = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(ShelfDao.class);
		// The shelf keys the book by the file name taken from its URL, so the test computes the
		// same key to look it up.
		String ssid = FileNameUtils.getFileName(url);
		// The book counts as downloaded only once a shelf record exists and its completed flag is
		// 1; existence alone can mean a download still running.
		waitFor(() -> shelfDao.isExist(ssid) && shelfDao.get(ssid, SqliteShelfDao.BOOK_INFO_MAPPER).completed == 1);
		assertEquals("红楼梦", shelfDao.get(ssid, SqliteShelfDao.BOOK_INFO_MAPPER).title);
	}

	@Test
	public void theFirstPagesDownloadIconPutsTheBookOnTheShelf() throws Exception {
		downloadHongloumeng("http://opds.example/bookshelf/files/hongloumeng.txt");
	}

	@Test
	public void aSavedLoginIsNotSentToAnotherHostOfItsParentDomain() throws Exception {
		String file = "http://pan.books.example/bookshelf/files/hongloumeng.txt";
		// Rewrites the catalogue fixture so 红楼梦's entry also carries an absolute href on
		// pan.books.example, a different host from the saved library's.
		ReplacementServer.useData("bookstore/opds.json", ReplacementServer.text("bookstore/opds.json")
				.replace("\"file\": \"hongloumeng.txt\"", "\"file\": \"hongloumeng.txt\", \"href\": \"" + file + "\""));
		String library = "http://m.books.example/opds";
		// The saved login belongs to m.books.example; both hosts share the parent domain
		// books.example, which is the case under test.
		new OpdsLoginStore(RuntimeEnvironment.getApplication()).saveLogin(
				new OpdsLoginInfo("reader", "dushu2026", library, FileNameUtils.getKey(library)));

		downloadHongloumeng(file);
		boolean fetched = false;
		for (ReplacementServer.Request request : ReplacementServer.recorded()) {
			if (request.host.equals("pan.books.example")) {
				fetched = true;
				// No request to the file's host may carry an authorization header.
				assertNull(request.headers.get("authorization"));
			}
		}
		// Without this, a download that never touched pan.books.example would pass the loop with
		// nothing checked.
		assertTrue(fetched);
	}

	@Test
	public void onlyTheBooksRowsShowTheDownloadIcon() throws Exception {
		ListView list = (ListView) openCatalogue().findViewById(R.id.lvContent);
		// getChildAt only sees rows laid out in the list, so the test first waits until the three
		// rows are attached.
		idleUntil(() -> list.getChildCount() == 3);
		// Row 0 is the 会员书架 feed and row 1 is a book; only the book row may show the download
		// icon.
		assertNotEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.ivDownloadState).getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.ivDownloadState).getVisibility());
	}

	/** Searches the catalogue through the search screen, as a user does; the result page slides in. */
	private static ListView search(OpdsSiteActivity site, String keyword, int rows) throws Exception {
		site.findViewById(R.id.btnSearch).performClick();
		// The search button starts the search screen for a result, so the intent is taken from the
		// started-for-result record.
		Intent sent = shadowOf(site).getNextStartedActivityForResult().intent;
		BaseSearchActivity search = searchScreen(sent);
		((EditText) search.findViewById(R.id.etSearch)).setText(keyword);
		search.findViewById(R.id.btnSearch).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());

		// Hands the search screen's result back to the site screen, the way the system would on
		// return, which is what makes the result page slide in.
		shadowOf(site).receiveResult(sent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
		return topPage(site, rows);
	}

	@Test
	public void theSearchScreenListsTheCataloguesMatchingBooks() throws Exception {
		assertEquals(Arrays.asList("红楼梦"), titles(search(openCatalogue(), "红楼", 1)));
	}

	@Test
	public void aPageThatSlidesInCoversThePageBelow() throws Exception {
		OpdsSiteActivity site = openCatalogue();
		search(site, "红楼", 1);
		ViewGroup pages = (ViewGroup) site.findViewById(R.id.subscriptionContentConter);
		// The top page's background must be fully opaque; a translucent or missing one would let
		// the page below show through.
		Drawable background = pages.getChildAt(pages.getChildCount() - 1).getBackground();
		assertNotNull(background);
		assertEquals(PixelFormat.OPAQUE, background.getOpacity());
	}

	@Test
	public void theMembersCatalogueAsksForALoginAndListsItsBooks() throws Exception {
		OpdsSiteActivity site = openCatalogue();
		// getLatestAlertDialog still returns the dialog from addCatalogue here, so it is kept to
		// tell the login dialog apart by identity.
		AlertDialog added = ShadowAlertDialog.getLatestAlertDialog();
		((ListView) site.findViewById(R.id.lvContent)).performItemClick(null, 0, 0);
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != added);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != added);
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) login.findViewById(R.id.myedit1)).setText("reader");
		((EditText) login.findViewById(R.id.myedit2)).setText("dushu2026");
		login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(Arrays.asList("三国演义"), titles(topPage(site, 1)));
	}

	@Test
	public void renamingACatalogueKeepsOneRowAndItsSearchTemplate() throws Exception {
		BookStoreActivity home = Robolectric.buildActivity(BookStoreActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BookStoreActivity.class)).setup().get();
		ListView libraries = addCatalogue(home);
		// The template is read from the stored library at index 3 before renaming, to compare it
		// after.
		String template = new OpdsLibraryDao(home).getAll().get(3).getSearchUrl();
		assertNotNull(template);

		// Edit mode makes the next row tap open the rename dialog instead of opening the
		// catalogue.
		home.findViewById(R.id.btnEdite).performClick();
		libraries.performItemClick(null, 3, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.myedit1)).setText("我的书库");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "我的书库".equals(texts(libraries.getAdapter().getView(3, null, libraries), R.id.tvLibTitle).get(0)));
		// Renaming must update the existing row, so the count stays at four.
		assertEquals(4, libraries.getAdapter().getCount());
		assertEquals(template, new OpdsLibraryDao(home).getAll().get(3).getSearchUrl());
	}

	@Test
	public void anIndentedFeedWhoseEntriesEndWithTheirTitleIsRead() throws Exception {
		// The entry's link comes before its title and every element is indented, so the parser has
		// to skip whitespace text and still take the title that ends the entry.
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<feed xmlns=\"http://www.w3.org/2005/Atom\">\n"
				+ "  <title>开放书库</title>\n"
				+ "  <entry>\n"
				+ "    <link rel=\"http://opds-spec.org/acquisition\" type=\"application/epub+zip\""
				+ " href=\"http://opds.example/bookshelf/files/hongloumeng.epub\"/>\n"
				+ "    <title>红楼梦</title>\n"
				+ "  </entry>\n"
				+ "</feed>\n";
		HttpOpdsFeed feed = new HttpOpdsFeed();
		feed.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), false);
		assertEquals(1, feed.getEntries().size());
		assertEquals("红楼梦", feed.getEntries().get(0).getTitle());
	}

	/** The screen answering the bookstore's search action, started with the intent sent to it. */
	static BaseSearchActivity searchScreen(Intent sent) {
		// Resolving through the package manager checks that the manifest routes this search intent
		// to BaseSearchActivity before the screen is built.
		ResolveInfo answer = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(sent, 0);
		assertEquals(BaseSearchActivity.class.getName(), answer.activityInfo.name);
		// The screen is started with a copy of the intent, so the intent kept for receiveResult is
		// not changed by the search screen.
		return Robolectric.buildActivity(BaseSearchActivity.class, new Intent(sent)).setup().get();
	}

	private static List<String> titles(ListView list) {
		List<String> found = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows whose adapter item is null carry no title and are skipped, so only real entries
			// count toward the sizes the tests wait for.
			if (list.getAdapter().getItem(i) != null) {
				found.addAll(texts(list.getAdapter().getView(i, null, list), R.id.tvRssCataItemName));
			}
		}
		return found;
	}
}
