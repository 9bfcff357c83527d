/*
 * Holds one entry of the cloud disk (a disk, folder or file) as text fields and three flags, and
 * can be passed between Android components as a Parcelable. The private Parcel constructor reads
 * the fields in exactly the order writeToParcel writes them, with each flag sent as the int 1 or
 * 0. Equality and hashing depend on the id alone.
 */
package com.gartetor.cloud;

import android.os.Parcel;
import android.os.Parcelable;

/** A disk, folder or file of the cloud disk, as the server lists it. Two entries are equal when their ids are. */
public class CloudFile implements Parcelable {

	private String id;
	private String name;
	private String url;
	private String suffix;
	private String description;
	private String cover;
	private String size;
	private String md5;
	private String owner;
	private boolean directory;
	private boolean open;
	private boolean root;

	public CloudFile() {
	}

	/**
	 * Must read the same fields in the same order as writeToParcel; reordering either side shifts
	 * every later value, so that name would receive url, for example.
	 */
	private CloudFile(Parcel in) {
		id = in.readString();
		name = in.readString();
		url = in.readString();
		suffix = in.readString();
		description = in.readString();
		cover = in.readString();
		size = in.readString();
		md5 = in.readString();
		owner = in.readString();
		// Any int other than 1 reads as false; writeToParcel only ever writes 1 or 0.
		directory = in.readInt() == 1;
		open = in.readInt() == 1;
		root = in.readInt() == 1;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(name);
		out.writeString(url);
		out.writeString(suffix);
		out.writeString(description);
		out.writeString(cover);
		out.writeString(size);
		out.writeString(md5);
		out.writeString(owner);
		out.writeInt(directory ? 1 : 0);
		out.writeInt(open ? 1 : 0);
		out.writeInt(root ? 1 : 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android uses this creator to rebuild entries from a Parcel and to make arrays of them.
	 */
	public static final Creator<CloudFile> CREATOR = new Creator<CloudFile>() {
		@Override
		public CloudFile createFromParcel(Parcel in) {
			return new CloudFile(in);
		}

		@Override
		public CloudFile[] newArray(int size) {
			return new CloudFile[size];
		}
	};

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// An entry without an id is equal only to itself (the identity check above), so two new
		// entries that both lack an id are never equal.
		if (!(o instanceof CloudFile) || id == null) {
			return false;
		}
		return id.equals(((CloudFile) o).id);
	}

	@Override
	public int hashCode() {
		// Uses the identity hash when id is null, in line with equals; setting the id after the
		// entry is in a hash set changes its hash, so the set will no longer find it.
		return id == null ? System.identityHashCode(this) : id.hashCode();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public boolean isDirectory() {
		return directory;
	}

	public void setDirectory(boolean directory) {
		this.directory = directory;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public boolean isRoot() {
		return root;
	}

	public void setRoot(boolean root) {
		this.root = root;
	}
}
