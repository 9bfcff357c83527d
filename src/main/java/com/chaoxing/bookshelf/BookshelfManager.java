package com.chaoxing.bookshelf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;

import com.chaoxing.bookshelf.dao.BookSync;
import com.chaoxing.dao.ShelfDatabase;
import com.chaoxing.util.AppConfig;
import com.gartetor.ApplicationConfig;
import com.gartetor.school.SaveLoginInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;

/**
 * The bookshelf as the other modules see it: its service, the screens it leads to, its owner
 * (the signed-in user) and the sync of the user's shelf with the server.
 */
public class BookshelfManager {

	private static final BookshelfManager instance = new BookshelfManager();

	/**
	 * The caller's ServiceConnection sets this through setService, and unbindService clears it.
	 */
	private IBinder service;

	public static BookshelfManager getInstance() {
		return instance;
	}

	public boolean bindService(Context context, ServiceConnection connection) {
		Intent intent = new Intent(AppConfig.DOWNLOAD_SERVICE_ACTION);
		// Android 5.0 and later throw when a service is bound with an implicit intent, so the
		// package is named. Only this app's download service can answer.
		intent.setPackage(context.getPackageName());
		return context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	public void unbindService(Context context, ServiceConnection connection) {
		context.unbindService(connection);
		service = null;
	}

	public void setService(IBinder service) {
		this.service = service;
	}

	public boolean isLoggedIn(Context context) {
		String uid = getUid(context);
		// A null uid and an empty uid both count as signed out.
		return uid != null && uid.length() > 0;
	}

	public String getUid(Context context) {
		return SaveLoginInfo.getUid(context);
	}

	/** The owner of the shelf's uploads: the signed-in user. */
	public String getOwner(Context context) {
		return getUid(context);
	}

	/** The name the user's shelf goes by: the user's name. */
	public String getBookshelfName(Context context) {
		return SaveLoginInfo.getUsername(context);
	}

	/** Opens the login (school choice first) when nobody is signed in; true when it did. */
	public boolean startLoginIfNeeded(Activity activity, int requestCode) {
		if (isLoggedIn(activity)) {
			return false;
		}
		// This runs only when nobody is signed in, and the result comes back to the activity under
		// requestCode.
		Intent intent = new Intent(ApplicationConfig.SelectSchoolAction);
		intent.setPackage(activity.getPackageName());
		activity.startActivityForResult(intent, requestCode);
		return true;
	}

	/** Opens the screen choosing shelf books to upload to the user's cloud disk. */
	public void startUploadActivity(Activity activity, Intent intent) {
		intent.setClassName(activity, "com.gartetor.cloud.upload.UploadActivity");
		activity.startActivity(intent);
	}

	/** Opens the bookstore's keyword search with the intent's extras. */
	public void startSearchActivity(Context context, Intent intent, int requestCode) {
		startForResult(context, intent, requestCode);
	}

	/**
	 * Opens the bookstore's keyword search with the intent's extras, for a result when the
	 * context is an activity and the request code is not negative.
	 */
	public void startForResult(Context context, Intent intent, int requestCode) {
		intent.setAction(AppConfig.ACTION_BOOKSTORE_SEARCH);
		intent.setPackage(context.getPackageName());
		// A negative request code, or a context that is not an activity, starts the search without
		// a result.
		if (context instanceof Activity && requestCode >= 0) {
			((Activity) context).startActivityForResult(intent, requestCode);
		} else {
			// Outside an activity there is no task to join, so the platform requires NEW_TASK.
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		}
	}

	/** Keeps the shelf changes until syncBooks sends them. */
	public void saveBookSyncs(Context context, List<BookSync> syncs) {
		// Null entries are skipped. Every other change becomes its own row, duplicates included,
		// and syncBooks sends the rows in id order.
		SQLiteDatabase db = database(context).getWritableDatabase();
		for (BookSync sync : syncs) {
			if (sync == null) {
				continue;
			}
			ContentValues values = new ContentValues();
			values.put("uid", sync.getUid());
			values.put("source", sync.getSource());
			values.put("operate", sync.getOperate());
			values.put("syncKey", sync.getKey());
			values.put("content", sync.getContent());
			db.insert(ShelfDatabase.TABLE_SYNC, null, values);
		}
	}

	public void addBooks(Context context, List<BookSync> syncs) {
		saveBookSyncs(context, syncs);
	}

	/**
	 * Sends the signed-in user's kept shelf changes to the sync server (a network call: not on
	 * the main thread) and forgets those the server took; false when nothing was taken.
	 */
	public boolean syncBooks(Context context) {
		String uid = getUid(context);
		// Only null stops here. Unlike isLoggedIn, an empty uid goes on to send the rows stored
		// under it.
		if (uid == null) {
			return false;
		}
		SQLiteDatabase db = database(context).getWritableDatabase();
		// ids holds exactly the rows put into this request, so only those are deleted after
		// success. Rows saved in the meantime wait for the next sync.
		List<Long> ids = new ArrayList<Long>();
		JSONArray books = new JSONArray();
		Cursor c = db.query(ShelfDatabase.TABLE_SYNC, null, "uid=?", new String[] { uid }, null,
				null, "id");
		try {
			while (c.moveToNext()) {
				ids.add(c.getLong(c.getColumnIndex("id")));
				JSONObject book = new JSONObject();
				book.put("source", c.getInt(c.getColumnIndex("source")));
				book.put("operate", c.getInt(c.getColumnIndex("operate")));
				book.put("key", c.getString(c.getColumnIndex("syncKey")));
				book.put("content", c.getString(c.getColumnIndex("content")));
				books.put(book);
			}
		} catch (JSONException e) {
			return false;
		} finally {
			c.close();
		}
		// With nothing kept, no request is made and the result is false.
		if (ids.isEmpty()) {
			return false;
		}
		try {
			String body = "uid=" + URLEncoder.encode(uid, "UTF-8") + "&books="
					+ URLEncoder.encode(books.toString(), "UTF-8");
			JSONObject reply = new JSONObject(post(AppConfig.SHELF_SYNC_URL, body));
			// A result other than 1, an unparsable reply or a network error keeps every row for a
			// later try.
			if (reply.optInt("result") != 1) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		// Rows are deleted only after the server took them, so a failed send loses no change.
		for (Long id : ids) {
			db.delete(ShelfDatabase.TABLE_SYNC, "id=?", new String[] { String.valueOf(id) });
		}
		return true;
	}

	private static String post(String address, String body) throws Exception {
		// This is blocking network I/O. On the main thread Android throws
		// NetworkOnMainThreadException.
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// A status of 400 or more makes getInputStream throw, and syncBooks turns that into
			// false.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private static ShelfDatabase database(Context context) {
		// This object is not injected itself, so it takes the database from the context's
		// injector.
		return RoboGuice.getInjector(context).getInstance(ShelfDatabase.class);
	}
}
