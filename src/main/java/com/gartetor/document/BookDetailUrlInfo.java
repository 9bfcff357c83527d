/*
 * Holds the URL strings for one book detail plus the raw text it was parsed from, and carries them
 * between Android components through Parcel. writeToParcel and the Parcel constructor handle the
 * same eleven strings in one fixed order. toString writes ten of them as "name__value" pairs,
 * which getObject parses back. getObject also keeps its whole input in json. Fields missing from
 * that text, or written there as "null", stay null.
 */
package com.gartetor.document;

import android.os.Parcel;
import android.os.Parcelable;

import com.gartetor.util.KeyValueParser;
import com.gartetor.util.StringUtils;

import java.util.Map;

	public class BookDetailUrlInfo implements Parcelable{
	/**
	 * Android calls createFromParcel to rebuild an instance from what writeToParcel wrote, and
	 * newArray to allocate a typed array.
	 */
	public static final Parcelable.Creator<BookDetailUrlInfo>CREATOR =new Parcelable.Creator() {   
		@Override
		public BookDetailUrlInfo createFromParcel(Parcel parcel) { 
			return new BookDetailUrlInfo(parcel);
	    }   
		@Override
		public BookDetailUrlInfo[] newArray(int size) {
	        return new BookDetailUrlInfo[size];   
	    }   
	};  
	@Override
	public int describeContents() {
	     // Returning 0 declares no special contents, such as file descriptors, in the parcel.
	     return 0;   
	}
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// This write order is the parcel format. The Parcel constructor reads the strings back by
		// position, so adding or reordering a field needs the same change there, or values land in
		// the wrong fields.
		parcel.writeString(this.gcurl);
		parcel.writeString(this.readurl);
		parcel.writeString(this.downurl);
		parcel.writeString(this.epuburl);
		parcel.writeString(this.wenzhaiurl);
		parcel.writeString(this.othergcurl);
		parcel.writeString(this.firsturl);
		parcel.writeString(this.errorurl);
		parcel.writeString(this.commenturl);
		parcel.writeString(this.recommendBuyUrl);
		parcel.writeString(this.json);
    }
	/**
	 * Reads the strings in exactly the order writeToParcel wrote them.
	 */
	public BookDetailUrlInfo(Parcel parcel){   
        this.gcurl = parcel.readString();  
        this.readurl = parcel.readString();
        this.downurl = parcel.readString(); 
        this.epuburl = parcel.readString();
        this.wenzhaiurl = parcel.readString();
        this.othergcurl = parcel.readString();
        this.firsturl = parcel.readString();
        this.errorurl = parcel.readString();
        this.commenturl = parcel.readString();
        this.recommendBuyUrl = parcel.readString();
        this.json = parcel.readString();
    }
	/**
	 * Leaves every field null. getObject starts from this and fills only the fields it finds.
	 */
	public BookDetailUrlInfo(){
		
	}
	
	private String gcurl;
	private String readurl;
	private String downurl;
	private String epuburl;
	private String wenzhaiurl;
	private String othergcurl;
	private String firsturl;
	private String errorurl;
	private String commenturl;
	private String recommendBuyUrl;
	/**
	 * The full string passed to getObject. toString does not write it, so text produced by
	 * toString and parsed again carries a new json equal to that text.
	 */
	private String json;
	public String getGcurl() {
		return gcurl;
	}
	public void setGcurl(String gcurl) {
		this.gcurl = gcurl;
	}
	public String getReadurl() {
		return readurl;
	}
	public void setReadurl(String readurl) {
		this.readurl = readurl;
	}
	public String getDownurl() {
		return downurl;
	}
	public void setDownurl(String downurl) {
		this.downurl = downurl;
	}
	public String getEpuburl() {
		return epuburl;
	}
	public void setEpuburl(String epuburl) {
		this.epuburl = epuburl;
	}
	public String getWenzhaiurl() {
		return wenzhaiurl;
	}
	public void setWenzhaiurl(String wenzhaiurl) {
		this.wenzhaiurl = wenzhaiurl;
	}
	public String getOthergcurl() {
		return othergcurl;
	}
	public void setOthergcurl(String othergcurl) {
		this.othergcurl = othergcurl;
	}
	public String getFirsturl() {
		return firsturl;
	}
	public void setFirsturl(String firsturl) {
		this.firsturl = firsturl;
	}
	
	public String getErrorurl() {
		return errorurl;
	}
	public void setErrorurl(String errorurl) {
		this.errorurl = errorurl;
	}
	
	public String getCommenturl() {
		return commenturl;
	}
	public void setCommenturl(String commenturl) {
		this.commenturl = commenturl;
	}
	
	public String getRecommendBuyUrl() {
		return recommendBuyUrl;
	}
	public void setRecommendBuyUrl(String recommendBuyUrl) {
		this.recommendBuyUrl = recommendBuyUrl;
	}
	public String getJson() {
		return json;
	}
	public void setJson(String json) {
		this.json = json;
	}
	@Override
	public String toString() {
		// This output is the input format of getObject. Null fields are written as the literal
		// "null", e.g. gcurl "a" with the rest null gives "BookDetailUrlInfo [gcurl__a,
		// readurl__null, ...]".
		return "BookDetailUrlInfo [gcurl__" + gcurl + ", readurl__" + readurl
				+ ", downurl__" + downurl + ", epuburl__" + epuburl
				+ ", wenzhaiurl__" + wenzhaiurl + ", othergcurl__" + othergcurl
				+ ", firsturl__" + firsturl + ", errorurl__" + errorurl
				+ ", commenturl__" + commenturl + ", recommendBuyUrl__"
				+ recommendBuyUrl + "]";
	}
	/**
     * 根据toString()格式的字符串创建对象
     * 
     * @param jsonStr
     *            toString()格式的字符串
     * @return 对应的对象，无法解析时返回null
     */
    public static BookDetailUrlInfo getObject(String jsonStr) {
        if (StringUtils.isEmpty(jsonStr)) {
            return null;
        }
        String content = KeyValueParser.extractContent(jsonStr);
        if (StringUtils.isEmpty(content)) {
            return null;
        }
        BookDetailUrlInfo jsonObject = new BookDetailUrlInfo();
        // json receives the caller's complete string, not the extracted content.
        jsonObject.setJson(jsonStr);
        // Uses the same ", " pair separator and "__" key/value separator that toString writes,
        // with the field names as keys.
        Map<String, String> params = KeyValueParser.parseToMap(content, ", ", "__");
        String gcurl = params.get("gcurl");
        String readurl = params.get("readurl");
        String downurl = params.get("downurl");
        String epuburl = params.get("epuburl");
        String wenzhaiurl = params.get("wenzhaiurl");
        String othergcurl = params.get("othergcurl");
        String firsturl = params.get("firsturl");
        String errorurl = params.get("errorurl");
        String commenturl = params.get("commenturl");
        String recommendBuyUrl = params.get("recommendBuyUrl");
        // Keys that are absent or hold "null" are skipped. A field that toString wrote as "null"
        // therefore comes back as null rather than as the four-letter string.
        if (!isEmpty(gcurl)) {
        	jsonObject.setGcurl(gcurl);
        }
        if (!isEmpty(readurl)) {
        	jsonObject.setReadurl(readurl);
        }
        if (!isEmpty(downurl)) {
        	jsonObject.setDownurl(downurl);
        }
        if (!isEmpty(epuburl)) {
        	jsonObject.setEpuburl(epuburl);
        }
        if (!isEmpty(wenzhaiurl)) {
        	jsonObject.setWenzhaiurl(wenzhaiurl);
        }
        if (!isEmpty(othergcurl)) {
        	jsonObject.setOthergcurl(othergcurl);
        }
        if (!isEmpty(firsturl)) {
        	jsonObject.setFirsturl(firsturl);
        }
        if (!isEmpty(errorurl)) {
        	jsonObject.setErrorurl(errorurl);
        }
        if (!isEmpty(commenturl)) {
        	jsonObject.setCommenturl(commenturl);
        }
        if (!isEmpty(recommendBuyUrl)) {
        	jsonObject.setRecommendBuyUrl(recommendBuyUrl);
        }
        return jsonObject;
    }

    /**
     * Treats the literal "null" as empty because string concatenation in toString renders null
     * fields that way.
     */
    private static boolean isEmpty(String value) {
        return StringUtils.isEmpty(value) || "null".equals(value);
    }
}

/* EOF BookDetailUrlInfo.java */
