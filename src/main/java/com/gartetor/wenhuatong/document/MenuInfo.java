/*
 * Holds a menu's id, name and tab order and passes them between components as a Parcelable.
 * writeToParcel writes id, name, then norder, and CREATOR reads them back in that same order.
 */
package com.gartetor.wenhuatong.document;

import android.os.Parcel;
import android.os.Parcelable;

/** A culture menu (a category of articles): id, name and its place among the tabs (0 = not set). */
public class MenuInfo implements Parcelable {

	private int id;
	private String name;
	private int norder;

	public static final Parcelable.Creator<MenuInfo> CREATOR = new Parcelable.Creator<MenuInfo>() {
		@Override
		public MenuInfo createFromParcel(Parcel source) {
			MenuInfo info = new MenuInfo();
			// The reads must follow writeToParcel's order exactly (int, string, int). A new field
			// has to be added in both places at the same position, or the fields after it are read
			// wrongly.
			info.id = source.readInt();
			info.name = source.readString();
			info.norder = source.readInt();
			return info;
		}

		@Override
		public MenuInfo[] newArray(int size) {
			return new MenuInfo[size];
		}
	};

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNorder() {
		return norder;
	}

	public void setNorder(int norder) {
		this.norder = norder;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeInt(norder);
	}
}
