/*
 * Parcelable holder of one newspaper title. The five strings are written and read in the same
 * order. CateInfo extends it and reuses readFromParcel with its own CREATOR, and toCategory fills
 * it from the keys id, name, issn, period and imglink.
 */
package com.gartetor.scholarship.document;

import android.os.Parcel;
import android.os.Parcelable;

/** One newspaper title: its id, name, ISSN, period and cover. */
public class NPCategoryInfo implements Parcelable {

	private String cId;
	private String name;
	private String issn;
	private String period;
	private String imgLink;

	public String getcId() {
		return cId;
	}

	public void setcId(String cId) {
		this.cId = cId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIssn() {
		return issn;
	}

	public void setIssn(String issn) {
		this.issn = issn;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getImgLink() {
		return imgLink;
	}

	public void setImgLink(String imgLink) {
		this.imgLink = imgLink;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The parcel carries no type marker, so whether a CateInfo or an NPCategoryInfo comes back
		// depends only on which CREATOR the reader uses. The field order must match
		// readFromParcel.
		out.writeString(cId);
		out.writeString(name);
		out.writeString(issn);
		out.writeString(period);
		out.writeString(imgLink);
	}

	protected void readFromParcel(Parcel in) {
		cId = in.readString();
		name = in.readString();
		issn = in.readString();
		period = in.readString();
		imgLink = in.readString();
	}

	public static final Parcelable.Creator<NPCategoryInfo> CREATOR = new Parcelable.Creator<NPCategoryInfo>() {
		public NPCategoryInfo createFromParcel(Parcel in) {
			NPCategoryInfo info = new NPCategoryInfo();
			info.readFromParcel(in);
			return info;
		}

		public NPCategoryInfo[] newArray(int size) {
			return new NPCategoryInfo[size];
		}
	};
}
