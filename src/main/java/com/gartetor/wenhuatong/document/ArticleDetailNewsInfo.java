/*
 * Extends the article record with an organiser, a contact phone, the body text and a list of
 * CorpInfo organisations. These extra values go into the parcel after the parent's fields. It also
 * widens the parent's key lookup so the extra keys resolve: getFieldData asks ArticleNewsInfo
 * first and falls back to this class's fields only when that returns null.
 */
package com.gartetor.wenhuatong.document;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ArticleDetailNewsInfo extends ArticleNewsInfo {
	
	private String actcoordinate; //举办地点坐标
	private String actperson; //举办人
	private String acttel;	//联系电话
	private String article; //新闻内容
	/**
	 * Starts as an empty list. The parcel constructor appends into it, and getCorpInfos returns
	 * this same list, so changes made through either one reach this object.
	 */
	private List<CorpInfo> corpInfos = new ArrayList<CorpInfo>();
	private String version; //版本号
	private int isShowCorp; //是否显示机构
	
	public static final Parcelable.Creator<ArticleDetailNewsInfo> CREATOR = new Parcelable.Creator<ArticleDetailNewsInfo>() {
			
		@Override
		public ArticleDetailNewsInfo[] newArray(int size) {
			return new ArticleDetailNewsInfo[size];
		}
		
		@Override
		public ArticleDetailNewsInfo createFromParcel(Parcel source) {
			return new ArticleDetailNewsInfo(source);
		}
	};
	
	/**
	 * 父类无对应字段时取本类字段，未知字段返回空串
	 */
	@Override
	public Object getFieldData(String fieldKey) {
		// A null from the parent covers both the keys it does not handle (acttel, article,
		// actcorp) and known keys whose value is null. For example, a null title fails every test
		// below and comes back as an empty string.
		Object fieldData = super.getFieldData(fieldKey);
		if (fieldData == null) {
			if (fieldKey.equals("acttel")) {
				fieldData = acttel;
			} else if (fieldKey.equals("actperson")) {
				// The parent reads its own private actperson, which setActperson here does not
				// touch. For a record filled through the setter, the value therefore usually comes
				// from this branch.
				fieldData = actperson;
			} else if (fieldKey.equals("article")) {
				fieldData = article;
			} else if (fieldKey.equals("actcorp")) {
				fieldData = corpInfos;
			} else {
				fieldData = "";
			}
		}
		return fieldData;
	}
	
	public ArticleDetailNewsInfo(Parcel source) {
		// The parent's fields come first in the parcel, so super(source) must run before these
		// reads, and their order must match writeToParcel exactly.
		super(source);
		this.actcoordinate = source.readString();
		this.actperson = source.readString();
		this.acttel = source.readString();
		this.article = source.readString();
		// Appends to the list the field initializer already created. CorpInfo's class loader lets
		// the Parcelable elements written by writeList be rebuilt.
		source.readList(this.corpInfos, CorpInfo.class.getClassLoader());
	}
	
	public ArticleDetailNewsInfo() {
		
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(this.actcoordinate);
		dest.writeString(this.actperson);
		dest.writeString(this.acttel);
		dest.writeString(this.article);
		// version and isShowCorp are not written, so an object rebuilt from this parcel holds null
		// and 0 for them.
		dest.writeList(this.corpInfos);
	}
	
	public String getActcoordinate() {
		return actcoordinate;
	}

	public void setActcoordinate(String actcoordinate) {
		this.actcoordinate = actcoordinate;
	}

	@Override
	public String getActperson() {
		return actperson;
	}

	@Override
	public void setActperson(String actperson) {
		this.actperson = actperson;
	}

	public String getActtel() {
		return acttel;
	}

	public void setActtel(String acttel) {
		this.acttel = acttel;
	}
	
	public List<CorpInfo> getCorpInfos() {
		return corpInfos;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getIsShowCorp() {
		return isShowCorp;
	}

	public void setIsShowCorp(int isShowCorp) {
		this.isShowCorp = isShowCorp;
	}

	@Override
	public String toString() {
		return "ArticleDetailNewsInfo [actcoordinate=" + actcoordinate + ", actperson=" + actperson + ", acttel=" + acttel
				+ ", corpInfos=" + corpInfos + ", version=" + version + ", isShowCorp=" + isShowCorp + "]";
	}

	public void addCorpInfo(CorpInfo corpInfo) {
		corpInfos.add(corpInfo);
	}

	public String getArticle() {
		return article;
	}

	public void setArticle(String article) {
		this.article = article;
	}
	
}
