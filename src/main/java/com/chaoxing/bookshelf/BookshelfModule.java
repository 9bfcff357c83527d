package com.chaoxing.bookshelf;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.chaoxing.dao.BookDao;
import com.chaoxing.dao.ShelfDao;
import com.chaoxing.dao.SqliteBookDao;
import com.chaoxing.dao.SqliteShelfDao;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.name.Named;

import java.util.UUID;

/**
 * The bookshelf's bindings for RoboGuice (listed in the roboguice_modules array): the shelf
 * DAOs and this install's unique id. The default SharedPreferences are bound by RoboGuice's
 * own module.
 */
public class BookshelfModule extends AbstractModule {

	private final Context context;

	public BookshelfModule(Context context) {
		this.context = context;
	}

	@Override
	protected void configure() {
		bind(BookDao.class).to(SqliteBookDao.class);
		bind(ShelfDao.class).to(SqliteShelfDao.class);
	}

	/** A random id made on first use and kept in the default preferences. */
	@Provides
	@Named("uniqueId")
	String provideUniqueId() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The class lock stops two first calls from each making and storing a different id. The
		// read is inside the lock for the same reason.
		synchronized (BookshelfModule.class) {
			String id = prefs.getString("uniqueId", null);
			if (id == null) {
				id = UUID.randomUUID().toString();
				// commit writes the id to disk before it is returned, so a later process reads the
				// same id.
				prefs.edit().putString("uniqueId", id).commit();
			}
			return id;
		}
	}
}
