/*
 * Base Parcelable record for a news item: organisation id, channel, article id, title, two cover
 * images and category. Subclasses build on it by calling its parcel constructor and writeToParcel
 * first. Its nine values therefore always lead the parcel, and subclass values follow them.
 */
package com.gartetor.wenhuatong.document;

import android.os.Parcel;
import android.os.Parcelable;

public class PictureNewsInfo implements Parcelable {
	private int corpid; //机构ID
	private String chnlid;//频道ID
	private String chnlname;//频道名称
	private String articleid;//新闻ID
	
	private String title; //文章标题
	private String adrcover;
	private String iphcover;
	private String cataname; //分类名称
	private int cateId;
	
	/**
	 * Each subclass declares its own CREATOR because Android looks the creator up on the object's
	 * concrete class. This one rebuilds only the base fields.
	 */
	public static final Parcelable.Creator<PictureNewsInfo> CREATOR = new Parcelable.Creator<PictureNewsInfo>() {
			
		@Override
		public PictureNewsInfo[] newArray(int size) {
			return new PictureNewsInfo[size];
		}
		
		@Override
		public PictureNewsInfo createFromParcel(Parcel source) {
			return new PictureNewsInfo(source);
		}
	};
	
	public PictureNewsInfo() {
	}
	
	/**
	 * Reads in the exact order writeToParcel writes: one int, seven strings, then one int. Any
	 * change to one side must be made on the other, or every later value, including subclass
	 * fields, is read from the wrong place.
	 */
	public PictureNewsInfo(Parcel source) {
		this.corpid = source.readInt();
		this.chnlid = source.readString();
		this.chnlname = source.readString();
		this.articleid = source.readString();
		this.title = source.readString();
		this.adrcover = source.readString();
		this.iphcover = source.readString();
		this.cataname = source.readString();
		this.cateId = source.readInt();
	}
	
	public int getCorpid() {
		return corpid;
	}
	public void setCorpid(int corpid) {
		this.corpid = corpid;
	}
	public String getChnlid() {
		return chnlid;
	}
	public void setChnlid(String chnid) {
		this.chnlid = chnid;
	}
	public String getChnlname() {
		return chnlname;
	}
	public void setChnlname(String chnlname) {
		this.chnlname = chnlname;
	}
	public String getArticleid() {
		return articleid;
	}
	public void setArticleid(String articleid) {
		this.articleid = articleid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getAdrcover() {
		return adrcover;
	}
	public void setAdrcover(String adrcover) {
		this.adrcover = adrcover;
	}
	public String getIphcover() {
		return iphcover;
	}
	public void setIphcover(String iphcover) {
		this.iphcover = iphcover;
	}

	@Override
	public String toString() {
		// cataname is included, but chnlname and cateId are not.
		return "[corpid = " + corpid
				+ ", chnlid = " + chnlid
				+ ", cataname = " + cataname
				+ ", articleid = " + articleid
				+ ", title = " + title
				+ "\nadrcover = " + adrcover
				+ "\niphcover = " + iphcover 
				+ "]";
	}

	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.corpid);
		dest.writeString(this.chnlid);
		dest.writeString(this.chnlname);
		dest.writeString(this.articleid);
		dest.writeString(this.title);
		dest.writeString(this.adrcover);
		dest.writeString(this.iphcover);
		dest.writeString(this.cataname);
		dest.writeInt(this.cateId);
	}

	public String getCataname() {
		return cataname;
	}

	public void setCataname(String cataname) {
		this.cataname = cataname;
	}

	public int getCateId() {
		return cateId;
	}

	public void setCateId(int cateId) {
		this.cateId = cateId;
	}

	
	
}
