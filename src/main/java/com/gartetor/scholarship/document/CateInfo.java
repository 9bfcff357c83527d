package com.gartetor.scholarship.document;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One category of a channel (id and name). A newspaper category is opened as a newspaper title
 * (CategoryActivity passes it as "npCategoryInfo"), so it is one.
 */
public class CateInfo extends NPCategoryInfo {

	/**
	 * Declared again so that a parcel read through CateInfo gives a CateInfo. It reads the same
	 * five strings as NPCategoryInfo.
	 */
	public static final Parcelable.Creator<CateInfo> CREATOR = new Parcelable.Creator<CateInfo>() {
		public CateInfo createFromParcel(Parcel in) {
			CateInfo info = new CateInfo();
			info.readFromParcel(in);
			return info;
		}

		public CateInfo[] newArray(int size) {
			return new CateInfo[size];
		}
	};
}
