/*
 * Injects two plain objects through the application's RoboGuice injector, then compares what they
 * received. Both must see the default SharedPreferences, the same non-null uniqueId, and one
 * ShelfDao instance. A book inserted through one BookDao must also be found by md5 through the
 * other.
 */
package com.chaoxing.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.chaoxing.dao.BookDao;
import com.chaoxing.dao.ShelfDao;
import com.chaoxing.document.Book;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

/** The fields the screens inject, as the bookshelf's RoboGuice module binds them. */
@RunWith(RobolectricTestRunner.class)
public class BookshelfModuleTest {

	/**
	 * A plain class with no Android base; injectMembers fills its annotated fields.
	 */
	static class Screen {
		@Inject
		SharedPreferences preferences;
		@Inject
		ShelfDao shelfDao;
		@Inject
		BookDao bookDao;
		@Inject
		@Named("uniqueId")
		String uniqueId;
	}

	@Test
	public void screensShareOneShelfDatabaseDefaultPreferencesAndUniqueId() {
		Application app = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the value is present before either object is injected.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("classify", "文学").commit();
		Screen one = new Screen();
		Screen two = new Screen();
		RoboGuice.getInjector(app).injectMembers(one);
		RoboGuice.getInjector(app).injectMembers(two);

		assertEquals("文学", one.preferences.getString("classify", null));
		assertNotNull(one.uniqueId);
		assertEquals(one.uniqueId, two.uniqueId);
		// The same instance for both objects shows the shelf DAO is bound as one shared object.
		assertSame(one.shelfDao, two.shelfDao);

		Book book = new Book();
		book.ssid = "journal-1";
		book.title = "期刊";
		book.md5 = "abc";
		one.bookDao.insertIfNotExist(book);
		// The lookup goes through the second object's BookDao, so both DAOs must reach the same
		// stored data.
		assertEquals("期刊", two.bookDao.getByMd5("abc").get(0).getTitle());
	}
}
