/*
 * Adds event time, place, description, publish date, organiser, an expiry flag and a
 * field-description map to PictureNewsInfo. It lets display code fetch values by string key
 * through getFieldData. The key's position in the fields array picks the switch case, so the array
 * order and the case numbers must stay in step. Parcelling appends this class's values after the
 * parent's and ends with the map, written as a Serializable.
 */
package com.gartetor.wenhuatong.document;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class ArticleNewsInfo extends PictureNewsInfo {
	
	/**
	 * Keys are matched by index in getFieldData. acttel (6), article (9) and actcorp (10) have no
	 * case there and yield null, which leaves them to subclasses.
	 */
	public static final String[] fields = {"acttime",
										   "actaddress",
		                                   "description",
		                                   "title",
		                                   "chnlname",
		                                   "pubdate",
		                                   "acttel",
		                                   "actperson",
		                                   "cataname",
		                                   "article",
		                                   "actcorp"};
	
	private String acttime;
	private String actaddress;
	private String description;
	/**
	 * Not read by getFieldData; it is only carried through its setter and the parcel.
	 */
	private HashMap<String, String> fieldDesc;
	private int expire;//是否过期
	private String actperson;//举办人
	private String pubdate;//发布日期
	
	public Object getFieldData(String filedKey) {
		Object fieldData = null;
		// A null key skips the search and returns null.
		if (null != filedKey) {
			int pos = -1;
			for (int i = 0; i < fields.length; i++) {
				if (filedKey.equals(fields[i])) {
					pos = i;
					break;
				}
			}
			// pos stays -1 for an unknown key and falls to default, giving null. Example:
			// "pubdate" matches index 5 and returns pubdate, while "acttel" matches index 6, which
			// has no case, so it also returns null.
			switch (pos) {
			case 0:
				fieldData = acttime;
				break;
			case 1:
				fieldData = actaddress;
				break;
			case 2:
				fieldData = description;
				break;
			case 3:
				// Title, channel name and category are private fields of PictureNewsInfo, so they
				// are read through its getters.
				fieldData = getTitle();
				break;
			case 4:
				fieldData = getChnlname();
				break;
			case 5:
				fieldData = pubdate;
				break;
			case 7:
				// Reads this class's field directly rather than calling getActperson(), so a
				// subclass that overrides that getter does not change what is returned here.
				fieldData = actperson;
				break;
			case 8:
				fieldData = getCataname();
				break;
			default:
				break;
			}
		}
		return fieldData;
	}
	
	public static final Parcelable.Creator<ArticleNewsInfo> CREATOR = new Parcelable.Creator<ArticleNewsInfo>() {
		
		@Override
		public ArticleNewsInfo[] newArray(int size) {
			return new ArticleNewsInfo[size];
		}
		
		@Override
		public ArticleNewsInfo createFromParcel(Parcel source) {
			return new ArticleNewsInfo(source);
		}
	};
	
	public ArticleNewsInfo(Parcel source) {
		// Each read mirrors a write in writeToParcel, one for one, after the parent's block. A new
		// field must be added at the same position on both sides.
		super(source);
		this.pubdate = source.readString();
		this.acttime = source.readString();
		this.actaddress = source.readString();
		this.description = source.readString();
		this.expire = source.readInt();
		this.actperson = source.readString();
		// The map travels serialized, so it comes back as the same kind of map (the parser's
		// LinkedHashMap keeps the fields' order), or null if none was written.
		@SuppressWarnings("unchecked")
		HashMap<String, String> map = 
				(HashMap<String, String>)source.readSerializable();
		this.fieldDesc = map;
	}
	
	public ArticleNewsInfo() {
		
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(pubdate);
		dest.writeString(this.acttime);
		dest.writeString(this.actaddress);
		dest.writeString(this.description);
		dest.writeInt(this.expire);
		dest.writeString(this.actperson);
		// Not through a Bundle: a parcelled Bundle turns any map into a HashMap and loses the order.
		dest.writeSerializable(this.fieldDesc);
	}

	public String getPubdate() {
		return pubdate;
	}

	public void setPubdate(String pubdate) {
		this.pubdate = pubdate;
	}

	public String getActtime() {
		return acttime;
	}

	public void setActtime(String acttime) {
		this.acttime = acttime;
	}

	public String getActaddress() {
		return actaddress;
	}

	public void setActaddress(String actaddress) {
		this.actaddress = actaddress;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public HashMap<String, String> getFieldDesc() {
		return fieldDesc;
	}

	public void setFieldDesc(HashMap<String, String> fieldDesc) {
		this.fieldDesc = fieldDesc;
	}

	public int getExpire() {
		return expire;
	}

	public void setExpire(int expire) {
		this.expire = expire;
	}

	public String getActperson() {
		return actperson;
	}

	public void setActperson(String actperson) {
		this.actperson = actperson;
	}

}
