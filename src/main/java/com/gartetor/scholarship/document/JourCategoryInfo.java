/*
 * Parcelable holder of one journal title. net.ScholarshipFetcher.getJournalCategoryPage fills it
 * and stores it in a row under "categoryInfo". writeToParcel and readFromParcel move the same five
 * strings in the same order. CREATOR rebuilds an object through the no-argument constructor and
 * readFromParcel.
 */
package com.gartetor.scholarship.document;

import android.os.Parcel;
import android.os.Parcelable;

/** One journal title: id, name, ISSN, period and cover. */
public class JourCategoryInfo implements Parcelable {

	private String magid;
	private String magname;
	private String issn;
	private String period;
	private String imgLink;

	public String getMagid() {
		return magid;
	}

	public void setMagid(String magid) {
		this.magid = magid;
	}

	public String getMagname() {
		return magname;
	}

	public void setMagname(String magname) {
		this.magname = magname;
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
		// The order written here must match readFromParcel exactly. Parcel strings carry no names,
		// so swapping two lines swaps the fields on the receiving side.
		out.writeString(magid);
		out.writeString(magname);
		out.writeString(issn);
		out.writeString(period);
		out.writeString(imgLink);
	}

	/**
	 * Protected so that a subclass creator could reuse it after building its own instance.
	 */
	protected void readFromParcel(Parcel in) {
		magid = in.readString();
		magname = in.readString();
		issn = in.readString();
		period = in.readString();
		imgLink = in.readString();
	}

	public static final Parcelable.Creator<JourCategoryInfo> CREATOR = new Parcelable.Creator<JourCategoryInfo>() {
		public JourCategoryInfo createFromParcel(Parcel in) {
			JourCategoryInfo info = new JourCategoryInfo();
			info.readFromParcel(in);
			return info;
		}

		public JourCategoryInfo[] newArray(int size) {
			return new JourCategoryInfo[size];
		}
	};
}
