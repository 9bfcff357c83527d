/*
 * Holds one organisation's id, coordinates, short name, type, logo, region code and description on
 * top of NamedInfo. It parcels them so lists of organisations can travel inside
 * ArticleDetailNewsInfo. The parcel constructor and writeToParcel each call the parent first and
 * then handle these eight fields in the same fixed order.
 */
package com.gartetor.wenhuatong.document;

import android.os.Parcel;
import android.os.Parcelable;

public class CorpInfo extends NamedInfo {
	
	private int corpid;//机构ID
	/**
	 * Both coordinates default to 0.0 when a record is built without them, so a saved 0,0 cannot
	 * be told apart from unset.
	 */
	private double longitude;//经度
	private double latitude;//纬度
	private String shortname;//简称
	private int corptype; //机构类型
	private String logoImage;//logo
	private String regioncode; //地区编码
	private String description;//描述

	/**
	 * When ArticleDetailNewsInfo reads its list, Android finds this creator through the class name
	 * that writeList stored, so it must stay public, static and named CREATOR.
	 */
	public static final Parcelable.Creator<CorpInfo> CREATOR = new Parcelable.Creator<CorpInfo>() {
			
		@Override
		public CorpInfo[] newArray(int size) {
			return new CorpInfo[size];
		}
		
		@Override
		public CorpInfo createFromParcel(Parcel source) {
			return new CorpInfo(source);
		}
	};
	
	public CorpInfo(Parcel source) {
		// NamedInfo's part of the parcel comes before corpid, so this call must stay first. Each
		// read below must match the write at the same position in writeToParcel; swapping
		// longitude and latitude on one side would silently swap the coordinates.
		super(source);
		this.corpid = source.readInt();
		this.longitude = source.readDouble();
		this.latitude = source.readDouble();
		this.shortname = source.readString();
		this.corptype = source.readInt();
		this.logoImage = source.readString();
		this.regioncode = source.readString();
		this.description = source.readString();
	}
	
	public CorpInfo() {
		
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(this.corpid);
		dest.writeDouble(this.longitude);
		dest.writeDouble(this.latitude);
		dest.writeString(this.shortname);
		dest.writeInt(this.corptype);
		dest.writeString(this.logoImage);
		dest.writeString(this.regioncode);
		dest.writeString(this.description);
	}

	public int getCorpid() {
		return corpid;
	}

	public void setCorpid(int corpid) {
		this.corpid = corpid;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getShortname() {
		return shortname;
	}

	public void setShortname(String shortname) {
		this.shortname = shortname;
	}
	
	public int getCorptype() {
		return corptype;
	}

	public void setCorptype(int corptype) {
		this.corptype = corptype;
	}

	public String getLogoImage() {
		return logoImage;
	}

	public void setLogoImage(String logoImage) {
		this.logoImage = logoImage;
	}

	@Override
	public String toString() {
		// name comes from NamedInfo; regioncode and description are left out of this text.
		return "[ corpid = " + corpid
				+ ", name = " + name
				+ ", longitude = " + longitude
				+ ", latitude = " + latitude
				+ ", shortname = " + shortname
				+ ", corptype = " + corptype
				+ "\nlogoImage = " + logoImage;
	}

	public String getRegioncode() {
		return regioncode;
	}

	public void setRegioncode(String regioncode) {
		this.regioncode = regioncode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	
}
