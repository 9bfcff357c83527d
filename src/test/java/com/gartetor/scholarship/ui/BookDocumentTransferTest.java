package com.gartetor.scholarship.ui;

import static com.gartetor.ListRows.titles;
import static com.gartetor.MainLooper.idleUntil;
import static com.gartetor.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.gartetor.scholarship.document.NPCategoryInfo;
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
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.Duration;

/**
 * Document delivery: a request on a delivery address answers the server's message; a refused email shows its message; a
 * thesis and a newspaper article (found by search or on the newspaper's title page) go to the typed address, or to the
 * address a book delivery bound.
 */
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

	/** Opens the delivery screen, fills it with code 4821 and submits it. */
	private static BookDocumentTransfer send(Intent intent, String email, String start, String end) {
		BookDocumentTransfer screen = Robolectric.buildActivity(BookDocumentTransfer.class, intent).setup().get();
		if (email != null) {
			((EditText) screen.findViewById(R.id.etEmail)).setText(email);
		}
		((EditText) screen.findViewById(R.id.startPage).findViewById(R.id.editInfo)).setText(start);
		((EditText) screen.findViewById(R.id.endPage).findViewById(R.id.editInfo)).setText(end);
		((EditText) screen.findViewById(R.id.etVerifyCode)).setText("4821");
		screen.findViewById(R.id.btnSubmit).performClick();
		return screen;
	}

	private static String deliver(Intent intent, String email, String start, String end) throws InterruptedException {
		send(intent, email, start, end);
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

	/** The delivery screen of 岭南文化概论, which has no fixed address. */
	private static Intent lingnanBook() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDocumentTransfer.class);
		intent.putExtra("pageNum", "300");
		intent.putExtra("detailUrl", "http://scholar.example/detail?dxNumber=000001001&d=a1");
		return intent;
	}

	@Test
	public void withoutAFixedAddressTheTypedEmailGoesWithTheDelivery() throws Exception {
		assertEquals("《岭南文化概论》第1-10页已发送至reader@mail.example", deliver(lingnanBook(), "reader@mail.example", "1", "10"));
	}

	@Test
	public void aDeliveryLeftWhileItsRequestRunsShowsNoAnswerOnTheClosedScreen() throws Exception {
		send(lingnanBook(), "reader@mail.example", "1", "10").onBackPressed();
		waitFor(() -> ReplacementServer.recorded().toString().contains("/transfer"));
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof DialogBuilder);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog() instanceof DialogBuilder);
	}

	/** A thesis and a newspaper article found by 粤剧, and an article of newspaper n1, each with a delivery address. */
	private static void useArticles() throws Exception {
		ReplacementServer.useData("scholarship/resources.json", "["
				+ "{\"channel\":\"thesis\",\"title\":\"粤剧音乐研究\",\"firsturl\":\"http://scholar.example/detail?dxNumber=41&mf.title=" + URLEncoder.encode("粤剧音乐研究", "UTF-8") + "\"},"
				+ "{\"channel\":\"newspaper\",\"title\":\"粤剧进校园\",\"firsturl\":\"http://scholar.example/detail?dxNumber=51&mf.title=" + URLEncoder.encode("粤剧进校园", "UTF-8") + "\"},"
				+ "{\"channel\":\"newspaper\",\"npid\":\"n1\",\"title\":\"新年醒狮巡游\",\"firsturl\":\"http://scholar.example/detail?dxNumber=52&mf.title=" + URLEncoder.encode("新年醒狮巡游", "UTF-8") + "\"}]");
	}

	/** Fills an article's delivery form with the code and, when given, the typed address, and submits it. */
	private static void submit(AlertDialog form, String email, String code) {
		if (email != null) {
			((EditText) form.findViewById(R.id.etEmail)).setText(email);
		}
		((EditText) form.findViewById(R.id.etVerifyCode)).setText(code);
		form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Delivers the 粤剧 result of a search screen with code 4821 and, when given, the typed address; answers the answer's message. */
	private static String searchDelivery(Class<? extends SearchResultsActivity> type, String email) throws Exception {
		SearchResultsActivity screen = Robolectric.buildActivity(type,
				new Intent(RuntimeEnvironment.getApplication(), type).putExtra("searchKeyWord", "粤剧")).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.lvContent);
		idleUntil(() -> !titles(list).isEmpty());
		list.performItemClick(null, 2, 2);
		final AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
		submit(form, email, "4821");
		// the progress dialog shows first, then the answer's
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != form && ShadowAlertDialog.getLatestAlertDialog() instanceof DialogBuilder);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Delivers the article on newspaper n1's title page with code 7373 and, when given, the typed address; answers the toast. */
	private static String titlePageDelivery(String email) throws Exception {
		NPCategoryInfo newspaper = new NPCategoryInfo();
		newspaper.setcId("n1");
		newspaper.setName("珠江晨报");
		NewspaperOneCategoryInfoActivity paper = Robolectric.buildActivity(NewspaperOneCategoryInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NewspaperOneCategoryInfoActivity.class).putExtra("npCategoryInfo", newspaper)).setup().get();
		final ListView articles = (ListView) paper.findViewById(R.id.lvContent);
		idleUntil(() -> !titles(articles).isEmpty());
		articles.performItemClick(null, 1, 1); // the header is row 0
		ShadowToast.reset();
		submit(ShadowAlertDialog.getLatestAlertDialog(), email, "7373");
		idleUntil(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void aThesisAndANewspaperArticleGoToTheTypedAddress() throws Exception {
		useArticles();
		assertEquals("《粤剧音乐研究》的文献传递已提交，将发送至reader@mail.example", searchDelivery(SearchThesisActivity.class, "reader@mail.example"));
		assertEquals("《粤剧进校园》的文献传递已提交，将发送至reader@mail.example", searchDelivery(SearchNewspaperActivity.class, "reader@mail.example"));
	}

	@Test
	public void theNewspapersTitlePageSendsTheTypedAddress() throws Exception {
		useArticles();
		assertEquals("请正确输入您的邮箱", titlePageDelivery(""));
		assertEquals("《新年醒狮巡游》的文献传递已提交，将发送至he.jia@zhujiang.example", titlePageDelivery("he.jia@zhujiang.example"));
	}

	@Test
	public void anAddressABookDeliveryBoundTakesTheArticlesThatNameNone() throws Exception {
		assertEquals("《岭南文化概论》第1-10页已发送至mei.lan@shuixiang.example", deliver(lingnanBook(), "mei.lan@shuixiang.example", "1", "10"));
		useArticles();
		// the forms show the bound address locked and send none
		assertEquals("《粤剧音乐研究》的文献传递已提交，将发送至mei.lan@shuixiang.example", searchDelivery(SearchThesisActivity.class, null));
		assertEquals("《粤剧进校园》的文献传递已提交，将发送至mei.lan@shuixiang.example", searchDelivery(SearchNewspaperActivity.class, null));
		assertEquals("《新年醒狮巡游》的文献传递已提交，将发送至mei.lan@shuixiang.example", titlePageDelivery(null));
	}
}
