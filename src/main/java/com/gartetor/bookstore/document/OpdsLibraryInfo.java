/*
 * Describes one catalogue source by title, summary, main URL, search URL, uuid and an order value,
 * and passes between Android components as a Parcel. writeToParcel and the Parcel constructor use
 * the same field order, starting with uuid, so they must change together. order is 1 unless the
 * six-argument constructor or setOrder sets it.
 */
package com.gartetor.bookstore.document;

import android.os.Parcel;
import android.os.Parcelable;

public class OpdsLibraryInfo implements Parcelable {
	private String title;
	private String summary;
	private String mainUrl;
	private String uuid;
	private String searchUrl;
	/**
	 * The five-argument constructor does not touch this, so objects built through it keep 1.
	 */
	private int order = 1;
	/**
	 * Uses a raw Creator whose overrides return the typed array and object through covariant
	 * return types, delegating to the helpers below.
	 */
	public static final Creator<OpdsLibraryInfo> CREATOR = new Creator() {

		@Override
		public OpdsLibraryInfo[] newArray(int size) {
			return newOpdsLibraryArray(size);
		}

		@Override
		public OpdsLibraryInfo createFromParcel(Parcel source) {
			return createOpdsLibraryInfoFromParcel(source);
		}

		public OpdsLibraryInfo[] newOpdsLibraryArray(int size) {
			return new OpdsLibraryInfo[size];
		}

		public OpdsLibraryInfo createOpdsLibraryInfoFromParcel(Parcel source) {
			return new OpdsLibraryInfo(source);
		}
	};

	public OpdsLibraryInfo() {
	}

	/**
	 * Reads uuid, title, summary, mainUrl, searchUrl, then order; this must stay in step with
	 * writeToParcel.
	 */
	public OpdsLibraryInfo(Parcel source) {
		uuid = source.readString();
		title = source.readString();
		summary = source.readString();
		mainUrl = source.readString();
		searchUrl = source.readString();
		order = source.readInt();
	}

	public OpdsLibraryInfo(String title, String summary, String mainUrl, String uuid, String searchUrl) {
		super();
		this.title = title;
		this.summary = summary;
		this.mainUrl = mainUrl;
		this.uuid = uuid;
		this.searchUrl = searchUrl;
	}
	
	/**
	 * Runs the five-argument constructor first and then replaces the default order of 1 through
	 * setOrder.
	 */
	public OpdsLibraryInfo(String title, String summary, String mainUrl, String uuid, String searchUrl, int order) {
		this(title, summary, mainUrl, uuid, searchUrl);
		this.setOrder(order);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Any new field must be written here and read at the same position in the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uuid);
		dest.writeString(title);
		dest.writeString(summary);
		dest.writeString(mainUrl);
		dest.writeString(searchUrl);
		dest.writeInt(order);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getMainUrl() {
		return mainUrl;
	}

	public void setMainUrl(String mainUrl) {
		this.mainUrl = mainUrl;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getSearchUrl() {
		return searchUrl;
	}

	public void setSearchUrl(String searchUrl) {
		this.searchUrl = searchUrl;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

}
