package com.gartetor.wenhuatong.document;

import android.os.Parcel;
import android.os.Parcelable;

/** An entry with a name; its parcel holds the name first, subclasses write their fields after it. */
public class NamedInfo implements Parcelable {

	protected String name;

	public NamedInfo() {
	}

	/**
	 * Subclasses call this first, then read their own fields in the order they wrote them.
	 */
	public NamedInfo(Parcel source) {
		this.name = source.readString();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Subclasses call super first so that name leads the parcel.
		dest.writeString(name);
	}
}
