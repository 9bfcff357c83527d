/*
 * Keeps the upload records in two places: as rows of upload_file in the shared cloud database, and
 * as an in-memory list that is loaded once when the single instance is built. Each public method
 * changes the list and writes the matching row while holding the manager's lock, and every lookup
 * scans the list by upid. getUploadFiles hands out filtered copies whose add and remove pass
 * through to the main list, so a screen's changes reach the manager but are not written to the
 * database.
 */
package com.gartetor.cloud.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.chaoxing.upload.entity.UploadFileInfo;
import com.gartetor.cloud.dao.CloudDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The uploads the reader started, kept in the cloud database and in one live list that the
 * upload screens show and edit. States: 0 running, 1 done, 2 paused or failed.
 */
public class UploadManager {

	private static UploadManager instance;
	private final CloudDatabase database;
	/**
	 * The in-memory copy of upload_file; every access holds the manager's lock, including the
	 * pass-through calls from LiveList.
	 */
	private final List<UploadFileInfo> files = new ArrayList<UploadFileInfo>();

	private UploadManager(Context context) {
		database = CloudDatabase.getInstance(context);
		// Rows come in rowid order; because replace deletes and reinserts a row, an upload
		// re-added through add moves to the end on the next load.
		Cursor cursor = database.getReadableDatabase().query("upload_file", null, null, null, null, null,
				"rowid");
		try {
			while (cursor.moveToNext()) {
				files.add(read(cursor));
			}
		} finally {
			cursor.close();
		}
	}

	public static synchronized UploadManager getInstance(Context context) {
		if (instance == null) {
			instance = new UploadManager(context);
		}
		return instance;
	}

	public synchronized boolean contains(String upid) {
		return find(upid) != null;
	}

	public synchronized void add(UploadFileInfo info) {
		// If a record with the same upid is already listed, that object stays in the list while
		// the row takes this one's values, so the two can differ until update is called.
		if (find(info.getUpid()) == null) {
			files.add(info);
		}
		database.getWritableDatabase().replace("upload_file", null, values(info));
	}

	public synchronized void delete(String upid) {
		UploadFileInfo info = find(upid);
		if (info != null) {
			files.remove(info);
		}
		// The row is deleted even when no listed record has this upid.
		database.getWritableDatabase().delete("upload_file", "upid = ?", new String[]{upid});
	}

	public synchronized void update(UploadFileInfo info) {
		UploadFileInfo kept = find(info.getUpid());
		// A different object with the same upid is swapped for this one at the same position; an
		// upid that is not listed is not added, and the update then changes no row.
		if (kept != null && kept != info) {
			files.set(files.indexOf(kept), info);
		}
		database.getWritableDatabase().update("upload_file", values(info), "upid = ?",
				new String[]{info.getUpid()});
	}

	public synchronized void updateState(String upid, int state) {
		UploadFileInfo info = find(upid);
		if (info != null) {
			// This changes the listed object, so every LiveList made earlier shows the new state,
			// because they hold the same objects.
			info.setCompleted(state);
		}
		ContentValues values = new ContentValues();
		values.put("completed", state);
		database.getWritableDatabase().update("upload_file", values, "upid = ?", new String[]{upid});
	}

	/** The shelf book with this ssid has been uploaded. */
	public synchronized boolean isUploaded(String ssid) {
		// Looks the ssid up as an upid, so it matches only an upload stored under the book's ssid,
		// and only when its state is 1.
		UploadFileInfo info = find(ssid);
		return info != null && info.getCompleted() == 1;
	}

	/** The live list of the uploads of that file type: the screens edit it in place. */
	public synchronized List<UploadFileInfo> getUploadFiles(int fileType) {
		List<UploadFileInfo> list = new ArrayList<UploadFileInfo>();
		for (UploadFileInfo info : files) {
			if (info.getFileType() == fileType) {
				list.add(info);
			}
		}
		// Example: with uploads of types 1, 2 and 1 listed, getUploadFiles(1) returns the first
		// and third, in list order.
		return new LiveList(list);
	}

	private UploadFileInfo find(String upid) {
		for (UploadFileInfo info : files) {
			// Records with a null upid never match, so find(null) returns null.
			if (info.getUpid() != null && info.getUpid().equals(upid)) {
				return info;
			}
		}
		return null;
	}

	/** A list of some of the uploads; what a screen adds or removes is added to or removed from the manager's list too. */
	private class LiveList extends ArrayList<UploadFileInfo> {

		/**
		 * Copies the filtered records; uploads added to the manager later do not appear here, and
		 * only add and remove(Object) pass through.
		 */
		LiveList(List<UploadFileInfo> items) {
			super(items);
		}

		@Override
		public boolean add(UploadFileInfo info) {
			// Locks the manager rather than this list, so the pass-through cannot interleave with
			// the manager's own methods.
			synchronized (UploadManager.this) {
				if (find(info.getUpid()) == null) {
					files.add(info);
				}
			}
			return super.add(info);
		}

		@Override
		public boolean remove(Object o) {
			synchronized (UploadManager.this) {
				files.remove(o);
			}
			return super.remove(o);
		}
	}

	private static UploadFileInfo read(Cursor cursor) {
		UploadFileInfo info = new UploadFileInfo();
		// Each column is looked up by name, so reading does not depend on the table's column
		// order.
		info.setUpid(cursor.getString(cursor.getColumnIndex("upid")));
		info.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		info.setAutor(cursor.getString(cursor.getColumnIndex("autor")));
		info.setFileType(cursor.getInt(cursor.getColumnIndex("fileType")));
		info.setAbstracts(cursor.getString(cursor.getColumnIndex("abstracts")));
		info.setLocalPath(cursor.getString(cursor.getColumnIndex("localPath")));
		info.setUploadUrl(cursor.getString(cursor.getColumnIndex("uploadUrl")));
		info.setMd5(cursor.getString(cursor.getColumnIndex("md5")));
		info.setOwner(cursor.getString(cursor.getColumnIndex("owner")));
		info.setCompleted(cursor.getInt(cursor.getColumnIndex("completed")));
		info.setUploadTime(cursor.getLong(cursor.getColumnIndex("uploadTime")));
		info.setFileLength(cursor.getInt(cursor.getColumnIndex("fileLength")));
		info.setUploadedLength(cursor.getInt(cursor.getColumnIndex("uploadedLength")));
		return info;
	}

	private static ContentValues values(UploadFileInfo info) {
		ContentValues values = new ContentValues();
		values.put("upid", info.getUpid());
		values.put("title", info.getTitle());
		values.put("autor", info.getAutor());
		values.put("fileType", info.getFileType());
		values.put("abstracts", info.getAbstracts());
		values.put("localPath", info.getLocalPath());
		values.put("uploadUrl", info.getUploadUrl());
		values.put("md5", info.getMd5());
		values.put("owner", info.getOwner());
		values.put("completed", info.getCompleted());
		values.put("uploadTime", info.getUploadTime());
		values.put("fileLength", info.getFileLength());
		values.put("uploadedLength", info.getUploadedLength());
		return values;
	}
}
