/*
 * Holds one search-result record and moves it around in two ways: through Parcel, and as a
 * "name__value" text that toString writes and getObject reads. The record has twenty-six strings,
 * an insert time and a flag. writeToParcel and the Parcel constructor cover all 28 values in one
 * fixed order. The text form covers the 25 strings other than d, so getObject leaves insertTime at
 * 0, hasFirst false and d null. toWeixinShareString builds a shorter text in the same pair format
 * from the non-blank fields only.
 */
package com.gartetor.document;

import android.os.Parcel;
import android.os.Parcelable;

import com.gartetor.util.KeyValueParser;
import com.gartetor.util.StringUtils;

import java.util.Map;

	public class SearchResultInfo implements Parcelable{
	/**
	 * Android rebuilds instances through this creator from what writeToParcel wrote.
	 */
	public static final Parcelable.Creator<SearchResultInfo>CREATOR =new Parcelable.Creator() {   
		@Override
		public SearchResultInfo createFromParcel(Parcel parcel) { 
			return new SearchResultInfo(parcel);
	    }   
		@Override
		public SearchResultInfo[] newArray(int size) {
	        return new SearchResultInfo[size];   
	    }   
	};  
	@Override
	public int describeContents() {
	     return 0;   
	}
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// This write order is the parcel format and must match the Parcel constructor value for
		// value. It ends with detailUrl, a long for insertTime, one byte for hasFirst, then d.
		parcel.writeString(this.author);
		parcel.writeString(this.coverUrl);
		parcel.writeString(this.pdfUrl);
		parcel.writeString(this.title);
		parcel.writeString(this.url);
		parcel.writeString(this.year);
		parcel.writeString(this.readUrl);
		parcel.writeString(this.content);
		parcel.writeString(this.pagenum);
		parcel.writeString(this.from);
		parcel.writeString(this.kname);
		parcel.writeString(this.qiHao);
		parcel.writeString(this.isbn);
		parcel.writeString(this.introduce);
		parcel.writeString(this.firsturl);
		parcel.writeString(this.readerUrl);
		parcel.writeString(this.publisher);
		parcel.writeString(this.pages);
		parcel.writeString(this.keyword);
		parcel.writeString(this.period);
		parcel.writeString(this.issn);
		parcel.writeString(this.imgLink);
		parcel.writeString(this.ssnum);
		parcel.writeString(this.dxid);
		parcel.writeString(this.detailUrl);
		parcel.writeLong(this.insertTime);
		// The boolean travels as one byte, 1 or 0, because Parcel is written here without a
		// boolean call.
		parcel.writeByte((byte) (this.hasFirst ? 1 : 0));
		parcel.writeString(this.d);
    }
	/**
	 * Mirrors writeToParcel exactly. insertTime is read after detailUrl, even though the fields
	 * are declared the other way round.
	 */
	public SearchResultInfo(Parcel parcel){   
        this.author = parcel.readString();  
        this.coverUrl = parcel.readString();
        this.pdfUrl = parcel.readString(); 
        this.title = parcel.readString();
        this.url = parcel.readString();
        this.year = parcel.readString();
        this.readUrl = parcel.readString();
        this.content = parcel.readString();
        this.pagenum = parcel.readString();
        this.from = parcel.readString();
        this.kname = parcel.readString();
        this.qiHao = parcel.readString();
        this.isbn = parcel.readString();
        this.introduce = parcel.readString();
        this.firsturl = parcel.readString();
        this.readerUrl = parcel.readString();
        this.publisher = parcel.readString();
        this.pages = parcel.readString();
        this.keyword = parcel.readString();
        this.period = parcel.readString();
        this.issn = parcel.readString();
        this.imgLink = parcel.readString();
        this.ssnum = parcel.readString();
        this.dxid = parcel.readString();
        this.detailUrl = parcel.readString();
        this.insertTime =parcel.readLong();
        // Any nonzero byte reads back as true.
        this.hasFirst = parcel.readByte() != 0;
        this.d = parcel.readString();
    }
	/**
	 * Leaves strings null, insertTime 0 and hasFirst false. getObject starts from this state.
	 */
	public SearchResultInfo(){
		
	}
	
	private String author;
	private String coverUrl;
	private String pdfUrl;
	private String title;
	private String url;
	private String year;
	private String readUrl;
	private String content;
	private String pagenum;
	private String from;
	private String kname;
	private String qiHao;
	private String isbn;
	private String introduce;
	private String firsturl;
	private String readerUrl;
	private String publisher;
	private String pages;
	private String keyword;
	private String period;
	private String issn;
	private String imgLink;
	private String ssnum;
	private String dxid;
	/**
	 * Neither toString nor toWeixinShareString includes insertTime or hasFirst. They survive only
	 * through Parcel and the setters.
	 */
	private long insertTime;
	private String detailUrl;
	private boolean hasFirst;
	/**
	 * Carried through Parcel and its accessors, but absent from both text forms.
	 */
	private String d;
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getCoverUrl() {
		return coverUrl;
	}
	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}
	public String getPdfUrl() {
		return pdfUrl;
	}
	public void setPdfUrl(String pdfUrl) {
		this.pdfUrl = pdfUrl;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getYear() {
		return year;
	}
	public void setYear(String year) {
		this.year = year;
	}
	public String getReadUrl() {
		return readUrl;
	}
	public void setReadUrl(String readUrl) {
		this.readUrl = readUrl;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getPagenum() {
		return pagenum;
	}
	public void setPagenum(String pagenum) {
		this.pagenum = pagenum;
	}
	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
	}
	
	public String getKname() {
		return kname;
	}
	public void setKname(String kname) {
		this.kname = kname;
	}
	public String getQiHao() {
		return qiHao;
	}
	public void setQiHao(String qiHao) {
		this.qiHao = qiHao;
	}
	public String getIsbn() {
		return isbn;
	}
	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}
	public String getIntroduce() {
		return introduce;
	}
	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}
	public String getFirsturl() {
		return firsturl;
	}
	public void setFirsturl(String firsturl) {
		this.firsturl = firsturl;
	}
	public String getReaderUrl() {
		return readerUrl;
	}
	public void setReaderUrl(String readerUrl) {
		this.readerUrl = readerUrl;
	}
	public String getPublisher() {
		return publisher;
	}
	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}
	public String getPages() {
		return pages;
	}
	public void setPages(String pages) {
		this.pages = pages;
	}
	public String getKeyword() {
		return keyword;
	}
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	public String getPeriod() {
		return period;
	}
	public void setPeriod(String period) {
		this.period = period;
	}
	public String getIssn() {
		return issn;
	}
	public void setIssn(String issn) {
		this.issn = issn;
	}
	public String getImgLink() {
		return imgLink;
	}
	public void setImgLink(String imgLink) {
		this.imgLink = imgLink;
	}
	public String getSsnum() {
		return ssnum;
	}
	public void setSsnum(String ssnum) {
		this.ssnum = ssnum;
	}
	public String getDxid() {
		return dxid;
	}
	public void setDxid(String dxid) {
		this.dxid = dxid;
	}
	public long getInsertTime() {
		return insertTime;
	}
	public void setInsertTime(long insertTime) {
		this.insertTime = insertTime;
	}
	public String getDetailUrl() {
		return detailUrl;
	}
	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}
	public boolean isHasFirst() {
		return hasFirst;
	}
	public void setHasFirst(boolean hasFirst) {
		this.hasFirst = hasFirst;
	}
	public String getD() {
		return d;
	}
	public void setD(String d) {
		this.d = d;
	}
	
	@Override
	public String toString() {
		// This output is the input format of getObject, with null fields written as "null". The
		// detail URL appears under the lowercase key "detailurl", which is the key getObject looks
		// up.
		return "SearchResultInfo [author__" + author + ", coverUrl__"
				+ coverUrl + ", pdfUrl__" + pdfUrl + ", title__" + title
				+ ", url__" + url + ", year__" + year + ", readUrl__" + readUrl
				+ ", content__" + content + ", pagenum__" + pagenum
				+ ", from__" + from + ", kname__" + kname + ", qiHao__" + qiHao
				+ ", isbn__" + isbn + ", introduce__" + introduce
				+ ", firsturl__" + firsturl + ", readerUrl__" + readerUrl
				+ ", publisher__" + publisher + ", pages__" + pages
				+ ", keyword__" + keyword + ", period__" + period + ", issn__"
				+ issn + ", imgLink__" + imgLink + ", ssnum__" + ssnum
				+ ", detailurl__" + detailUrl + ", dxid__" + dxid + "]";
	}
	/**
	 * Builds the same pair format as toString, but skips blank fields, title and content. For
	 * example, author "A" and isbn "1" with the rest null give "SearchResultInfo [author__A,
	 * isbn__1]".
	 */
	public String toWeixinShareString() {
		StringBuilder sb = new StringBuilder();
		sb.append("SearchResultInfo [");sb.append(getShareFieldText("author", author));sb.append(getShareFieldText("coverUrl", coverUrl));sb.append(getShareFieldText("pdfUrl", pdfUrl));
		sb.append(getShareFieldText("url", url));sb.append(getShareFieldText("year", year));sb.append(getShareFieldText("readUrl", readUrl));
		sb.append(getShareFieldText("pagenum", pagenum));sb.append(getShareFieldText("from", from));
		sb.append(getShareFieldText("kname", kname));sb.append(getShareFieldText("qiHao", qiHao));sb.append(getShareFieldText("isbn", isbn));
		// An introduce longer than 50 characters is cut to its first 47 plus "...", 50 in all; for
		// example, 120 characters become 50.
		if(introduce!=null&&introduce.length()>50){
			sb.append(getShareFieldText("introduce", introduce.substring(0,47)+"..."));
		}
		sb.append(getShareFieldText("firsturl", firsturl));sb.append(getShareFieldText("readerUrl", readerUrl));
		sb.append(getShareFieldText("publisher", publisher));sb.append(getShareFieldText("pages", pages));
		sb.append(getShareFieldText("keyword", keyword));sb.append(getShareFieldText("period", period));sb.append(getShareFieldText("issn", issn));
		sb.append(getShareFieldText("imgLink", imgLink));
		sb.append(getShareFieldText("ssnum", ssnum));sb.append(getShareFieldText("detailurl", detailUrl));sb.append(getShareFieldText("dxid", dxid));
		// Every appended pair ends in ", ". The two deletions remove that tail from the last pair
		// before the closing bracket is added.
		sb.deleteCharAt(sb.length()-1);sb.deleteCharAt(sb.length()-1);sb.append("]");
		return sb.toString();
	}
	/**
	 * Returns "name__value, " when the value has any non-whitespace character and "" otherwise.
	 * For example, ("isbn", "  ") gives "", so blank values drop out of the share text.
	 */
	private String getShareFieldText(String fieldName,String filedValue){
		String rsString = "";
		if(filedValue!=null&&!filedValue.trim().equals("")){
			
			rsString=fieldName+"__" + filedValue + ", ";
		}
		return rsString;
	}
	/**
     * 根据toString()格式的字符串创建对象
     * 
     * @param jsonStr
     *            toString()格式的字符串
     * @return 对应的对象，无法解析时返回null
     */
    public static SearchResultInfo getObject(String jsonStr) {
        if (StringUtils.isEmpty(jsonStr)) {
            return null;
        }
        // jsonStr is replaced by the extracted content. Unlike BookDetailUrlInfo, the original
        // string is not stored in the result.
        jsonStr = KeyValueParser.extractContent(jsonStr);
        if (StringUtils.isEmpty(jsonStr)) {
            return null;
        }
        SearchResultInfo jsonObject = new SearchResultInfo();
        // Uses the ", " and "__" separators that toString writes.
        Map<String, String> params = KeyValueParser.parseToMap(jsonStr, ", ", "__");
        String author = params.get("author");
        String coverurl = params.get("coverUrl");
        String pdfurl = params.get("pdfUrl");
        String title = params.get("title");
        String url = params.get("url");
        String year = params.get("year");
        String readurl = params.get("readUrl");
        String content = params.get("content");
        String pagenum = params.get("pagenum");
        String from = params.get("from");
        // Each field is set only when its key is present and not "null", and otherwise keeps its
        // default. Each call writes a distinct field, so the order of these blocks does not affect
        // the result.
        if (!isEmpty(readurl)) {
        	jsonObject.setReadUrl(readurl);
        }
        if (!isEmpty(content)) {
        	jsonObject.setContent(content);
        }
        if (!isEmpty(pagenum)) {
        	jsonObject.setPagenum(pagenum);
        }
        if (!isEmpty(from)) {
        	jsonObject.setFrom(from);
        }
        
        if (!isEmpty(author)) {
        	jsonObject.setAuthor(author);
        }
        if (!isEmpty(coverurl)) {
        	jsonObject.setCoverUrl(coverurl);
        }
        if (!isEmpty(pdfurl)) {
        	jsonObject.setPdfUrl(pdfurl);
        }
        if (!isEmpty(title)) {
        	jsonObject.setTitle(title);
        }
        if (!isEmpty(url)) {
        	jsonObject.setUrl(url);
        }
        if (!isEmpty(year)) {
        	jsonObject.setYear(year);
        }
        String kname = params.get("kname");
        String qiHao = params.get("qiHao");
        String isbn = params.get("isbn");
        String introduce = params.get("introduce");
        String firsturl = params.get("firsturl");
        String readerurlString = params.get("readerUrl");
        String publisher = params.get("publisher");
        if (!isEmpty(kname)) {
        	jsonObject.setKname(kname);
        }
        if (!isEmpty(qiHao)) {
        	jsonObject.setQiHao(qiHao);
        }
        if (!isEmpty(isbn)) {
        	jsonObject.setIsbn(isbn);
        }
        if (!isEmpty(introduce)) {
        	jsonObject.setIntroduce(introduce);
        }
        if (!isEmpty(firsturl)) {
        	jsonObject.setFirsturl(firsturl);
        }
        if (!isEmpty(readerurlString)) {
        	jsonObject.setReaderUrl(readerurlString);
        }
        if (!isEmpty(publisher)) {
        	jsonObject.setPublisher(publisher);
        }
        String pages = params.get("pages");
        String keyword = params.get("keyword");
        String period = params.get("period");
        String issn = params.get("issn");
        String imgLink = params.get("imgLink");
        String ssnum = params.get("ssnum");
        // Reads the lowercase key "detailurl" written by toString, not the field name detailUrl.
        String detailurl = params.get("detailurl");
        String dxid = params.get("dxid");
        
        if (!isEmpty(pages)) {
        	jsonObject.setPages(pages);
        }
        if (!isEmpty(keyword)) {
        	jsonObject.setKeyword(keyword);
        }
        if (!isEmpty(period)) {
        	jsonObject.setPeriod(period);
        }
        if (!isEmpty(issn)) {
        	jsonObject.setIssn(issn);
        }
        if (!isEmpty(imgLink)) {
        	jsonObject.setImgLink(imgLink);
        }
        if (!isEmpty(ssnum)) {
        	jsonObject.setSsnum(ssnum);
        }
        if (!isEmpty(detailurl)) {
        	jsonObject.setDetailUrl(detailurl);
        }
        if (!isEmpty(dxid)) {
        	jsonObject.setDxid(dxid);
        }
        
        return jsonObject;
    }

    /**
     * Counts the literal "null" as empty because toString renders null fields that way.
     */
    private static boolean isEmpty(String value) {
        return StringUtils.isEmpty(value) || "null".equals(value);
    }
}

/* EOF SearchResultInfo.java */
