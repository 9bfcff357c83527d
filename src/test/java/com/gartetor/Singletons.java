package com.gartetor;

import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The app's singletons keep the context of the first test that made them, and with it that test's preferences and
 * databases, for the whole run; a test whose result rests on one starts it anew, on its own application's files.
 */
public final class Singletons {

	private Singletons() {
	}

	/** Drops the instance each of these classes keeps of itself (closing a database helper first). */
	public static void reset(Class<?>... types) throws Exception {
		for (Class<?> type : types) {
			for (Field field : type.getDeclaredFields()) {
				// Only static fields of the class's own type count as its instance; other statics
				// are left alone.
				if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
					field.setAccessible(true);
					// A database helper is closed before it is dropped, so its open database does
					// not outlive it.
					if (field.get(null) instanceof SQLiteOpenHelper) {
						((SQLiteOpenHelper) field.get(null)).close();
					}
					field.set(null, null);
				}
			}
		}
	}
}
