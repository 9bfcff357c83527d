/*
 * Stores the reader's disk record in the my_disk table of the shared cloud database, one row per
 * owner, through a single shared instance. findByOwner rebuilds a CloudFile from the stored id,
 * name and open flag, and insert and update write the same four columns through one values method.
 */
package com.gartetor.cloud.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.gartetor.cloud.CloudFile;

/** The reader's own disk as last heard from the server (id, name, public or not), by owner. */
public class CloudFileDao {

	private static CloudFileDao instance;
	private final CloudDatabase database;

	private CloudFileDao(Context context) {
		database = CloudDatabase.getInstance(context);
	}

	public static synchronized CloudFileDao getInstance(Context context) {
		if (instance == null) {
			instance = new CloudFileDao(context);
		}
		return instance;
	}

	public CloudFile findByOwner(String owner) {
		Cursor cursor = database.getReadableDatabase().query("my_disk", new String[]{"id", "name", "open"},
				"owner = ?", new String[]{String.valueOf(owner)}, null, null, null);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			CloudFile disk = new CloudFile();
			disk.setOwner(owner);
			disk.setId(cursor.getString(0));
			disk.setName(cursor.getString(1));
			// open is stored as 1 or 0; any other stored value reads as not open.
			disk.setOpen(cursor.getInt(2) == 1);
			return disk;
		} finally {
			cursor.close();
		}
	}

	public void insert(CloudFile disk) {
		// owner is the primary key, so a second insert for the same owner fails and the old row
		// stays; use update for an owner already stored.
		database.getWritableDatabase().insert("my_disk", null, values(disk));
	}

	/** Matched on the owner: the first record has no id yet. */
	public void update(CloudFile disk) {
		database.getWritableDatabase().update("my_disk", values(disk), "owner = ?",
				new String[]{String.valueOf(disk.getOwner())});
	}

	private static ContentValues values(CloudFile disk) {
		ContentValues values = new ContentValues();
		values.put("owner", String.valueOf(disk.getOwner()));
		values.put("id", disk.getId());
		values.put("name", disk.getName());
		values.put("open", disk.isOpen() ? 1 : 0);
		return values;
	}
}
