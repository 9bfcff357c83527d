/*
 * Exercises the sign-in screen, SelectSchoolActivity, as other screens start it for a result, and
 * the school choice that opens it with area extras. fill builds the sign-in from the started
 * Intent, checks a unit, types a name and password and presses send, reaching each field by its
 * position in the form. signIn ties this together: it takes the next Intent started for a result,
 * checks its request code, signs in as reader, waits for the sign-in to finish and feeds its
 * result code back so the starting screen carries on. setUp also resets AccountInfo so no account
 * state survives from another test.
 */
package com.gartetor.yueduxian.ui;

import static com.gartetor.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetor.Singletons;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.document.WebViewerParams;
import com.gartetor.school.SelectSchoolActivity;
import com.gartetor.scholarship.AccountInfo;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.gartetor.server.ReplacementServer;
import com.gartetor.ui.CaptureISBNLoading;
import com.gartetor.util.NetUtil;
import com.gartetor.yueduxian.AppStart;
import com.gartetor.yueduxian.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The sign-in (stand-in) as the screens that need a user start it, against the server's users. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	@Before
	public void setUp() throws Exception {
		ReplacementServer.start();
		ReplacementServer.reset();
		AppStart.bindServicesAsAndroidWould();
		Singletons.reset(AccountInfo.class); // no bound e-mail or unit of another test
	}

	/** Opens the sign-in that screen started for a result, and fills and sends it. */
	private static SelectSchoolActivity fill(ShadowActivity.IntentForResult started, int unit, String name, String password)
			throws Exception {
		// An Intent with no component is given the class the package manager resolves it to;
		// copying it leaves the started Intent untouched, so the same value can be filled twice as
		// the last test does.
		Intent intent = started.intent.getComponent() != null ? started.intent : new Intent(started.intent).setClassName(
				RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getPackageManager()
						.resolveActivity(started.intent, 0).activityInfo.name);
		SelectSchoolActivity screen = Robolectric.buildActivity(SelectSchoolActivity.class, intent).setup().get();
		// The form is the first child of the content view; its children by index are 1 the unit
		// list, 2 the name, 3 the password and 4 the send button.
		ViewGroup form = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		ListView units = (ListView) form.getChildAt(1);
		// The unit list fills asynchronously, and checking a row before any exist would check
		// nothing.
		waitFor(() -> units.getAdapter().getCount() > 0);
		// unit is a row index; row 0 is the unit that the account test then sees as 6381.
		units.setItemChecked(unit, true);
		((EditText) form.getChildAt(2)).setText(name);
		((EditText) form.getChildAt(3)).setText(password);
		form.getChildAt(4).performClick();
		return screen;
	}

	/** Signs the server's user "reader" in on the sign-in the screen started, and hands the answer back. */
	private static void signIn(Activity from, int requestCode) throws Exception {
		// The request code tells which caller asked: 1 for the account screen, 992 for the second
		// channel and the plain ISBN.
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		SelectSchoolActivity screen = fill(started, 0, "reader", "read2015");
		// A wrong password leaves the sign-in open, as the last test shows, so this wait only ends
		// on a successful sign-in.
		waitFor(screen::isFinishing);
		// Delivers the sign-in's result code with no data Intent, as onActivityResult would
		// receive it, so the caller continues as after a real return.
		shadowOf(from).receiveResult(started.intent, shadowOf(screen).getResultCode(), null);
	}

	@Test
	public void theAccountScreenSignsInAndShowsTheUserWhoseLearningRecordOpens() throws Exception {
		ActivityController<WHTLoginInfoActivity> account = Robolectric.buildActivity(WHTLoginInfoActivity.class,
				PersonCenterEntriesTest.openEntry(R.string.settings_account_bind)).setup();
		TextView state = (TextView) account.get().findViewById(R.id.tvLoginState);
		assertEquals("尚未登录，点此登录", state.getText().toString());
		state.performClick();
		signIn(account.get(), 1);
		// A pause and resume has the account screen read the signed-in state again before its
		// label is checked.
		account.pause().resume();
		assertEquals("已登录：reader", state.getText().toString());
		assertEquals("6381", AccountInfo.getInstance().getUnitId());
		// Opening the learning record again gives reader's URL; fetching that page from the server
		// checks it holds reader's record and not another user's.
		String page = NetUtil.getString(PersonCenterEntriesTest.openEntry(R.string.settings_learn).getStringExtra("url"));
		assertTrue(page.contains("宋韵文化"));
		assertFalse(page.contains("梁祝"));
	}

	@Test
	public void theLongyuanChannelAsksForTheSignInThenOpens() throws Exception {
		ActivityController<WHTSlidingMenuActivity> screen = Robolectric.buildActivity(WHTSlidingMenuActivity.class).setup();
		WHTSlidingMenuActivity reading = screen.get();
		ListView channels = (ListView) reading.findViewById(R.id.lvChannels);
		waitFor(() -> channels.getAdapter().getCount() == 3);
		// Row 1 asks for the sign-in, started for result with request code 992.
		channels.performItemClick(null, 1, 1);
		signIn(reading, 992);
		// Once the result arrives the channel opens without another tap.
		Intent opened = shadowOf(reading).getNextStartedActivity();
		WebViewerParams params = opened.getParcelableExtra("webViewerParams");
		assertEquals("http://reading.example/rss/longyuan.html", params.getUrl());
		// The channel list is one shared fragment: it leaves with its screen.
		screen.destroy();
	}

	@Test
	public void aPlainIsbnAsksForTheSignInThenShowsTheLookup() throws Exception {
		// The CaptureIsbn extra hands a plain ISBN to the main screen, which asks for the sign-in
		// before looking it up.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				MainActivity.class).putExtra("CaptureIsbn", "9787218000001")).setup().get();
		signIn(main, 992);
		Intent loading = shadowOf(main).getNextStartedActivity();
		assertEquals(CaptureISBNLoading.class.getName(), loading.getComponent().getClassName());
		CaptureISBNLoading lookup = Robolectric.buildActivity(CaptureISBNLoading.class, loading).setup().get();
		// The lookup finishes after it has started the detail screen for the found book.
		waitFor(lookup::isFinishing);
		Intent detail = shadowOf(lookup).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("岭南文化概论", ((SearchResultInfo) detail.getParcelableExtra("searchResultInfo")).getTitle());
	}

	@Test
	public void theSchoolChoiceOpensTheSignInOfItsAreaWhichKeepsAWrongPasswordOrAnEmptyField() throws Exception {
		MySelectSchoolActivity choice = Robolectric.buildActivity(MySelectSchoolActivity.class).setup().get();
		ShadowActivity.IntentForResult started = shadowOf(choice).getNextStartedActivityForResult();
		// Area 220 and isCustomization true are the extras the school choice starts the sign-in
		// with.
		assertEquals(220, started.intent.getIntExtra("areaId", 0));
		assertTrue(started.intent.getBooleanExtra("isCustomization", false));
		SelectSchoolActivity wrong = fill(started, 0, "xiaoli", "wrong");
		ListView units = (ListView) ((ViewGroup) ((ViewGroup) wrong.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		assertEquals(2, units.getAdapter().getCount());
		assertEquals("浙江图书馆", units.getAdapter().getItem(0));
		// The error toast only appears after the server answers, so it is polled for.
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// Same started Intent, with an empty name: the sign-in rejects it before sending, so its
		// toast is checked at once.
		SelectSchoolActivity empty = fill(started, 1, "", "yue1234");
		assertEquals("请选择单位并输入用户名和密码", ShadowToast.getTextOfLatestToast());
		// Neither a wrong password nor an empty field closes the sign-in.
		assertFalse(wrong.isFinishing() || empty.isFinishing());
	}
}
