/*
 * Book record that extends BookItem with catalogue details such as author, ISBN, page count and
 * download path. It travels between Android components as a Parcel and to and from JSON text.
 * writeToParcel writes the fields in one fixed order and the Parcel constructor reads them back in
 * that same order, so the two must always change together. The inherited title, bookCover and type
 * fields go through the Parcel too. toJson and getObjectByJson use different key sets, so a JSON
 * round trip does not restore every field.
 */
package com.gartetor.bookstore.document;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Silences Android lint's ParcelCreator check for this class; the CREATOR below is built from a
 * raw Creator type.
 */
@SuppressLint("ParcelCreator")
public class BookInfo extends BookItem implements Parcelable{

	private String author;// 作者
	private String issued;// 出版时间
	private String bookPath;// 下载路径
	private String summary;// 简介
	private String dxid;
	private String category;
	private String publisher;
	private String ssnum;
	/**
	 * Starts at -1 rather than 0 until setBookType or a Parcel read assigns it.
	 */
	private int bookType = -1;
	private int pageNum;// 页数
	private String isbn;
	private String uploadAutor;
	private String bookCls;
	/**
	 * Filled by getObjectByJson with the parsed text; toJson never reads it.
	 */
	private String json;
	private String fileType;
	/**
	 * Defaults to 0, the value of BOOK_STATE_NOMAL; it goes through the Parcel but not through
	 * either JSON method.
	 */
	private int state;
	
	public final static int BOOK_STATE_NOMAL=0;
	//等待下载
	public final static int BOOK_STTATE_WAIT_DOWNLOAD=1;
	
	
	/**
	 * Android finds this static field by name when it unparcels a BookInfo. Because Creator is
	 * raw, the overrides return Object and Object[] and hand off to the typed helpers below.
	 */
	public static final Parcelable.Creator<BookInfo> CREATOR = new Creator() {

		@Override
		public Object[] newArray(int size) {
			return newBookArray(size);
		}

		@Override
		public Object createFromParcel(Parcel source) {
			return createBookFromParcel(source);
		}

		public BookInfo[] newBookArray(int size) {
			return new BookInfo[size];
		}

		public BookInfo createBookFromParcel(Parcel source) {
			return new BookInfo(source);
		}
	};

	public BookInfo() {
		super();
	}

	/**
	 * Reads in exactly the order writeToParcel writes; if one read is moved, every later field
	 * gets the wrong value or type.
	 */
	public BookInfo(Parcel source) {
		super();
		
		author = source.readString();
		bookCover = source.readString();
		bookPath = source.readString();
		title = source.readString();
		ssnum = source.readString();
		summary = source.readString();
		pageNum = source.readInt();
		isbn = source.readString();
		publisher = source.readString();
		issued = source.readString();
		uploadAutor = source.readString();
		dxid = source.readString();
		type = source.readInt();
		bookType = source.readInt();//bookType不从服务器端接收
		category = source.readString();
		state=source.readInt();
		bookCls = source.readString();
		json = source.readString();
		fileType = source.readString();
	}
	
	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getIssued() {
		return issued;
	}

	public void setIssued(String issued) {
		this.issued = issued;
	}

	public String getBookPath() {
		return bookPath;
	}

	public void setBookPath(String bookPath) {
		this.bookPath = bookPath;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getDxid() {
		return dxid;
	}

	public void setDxid(String dxid) {
		this.dxid = dxid;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public int getBookType() {
		return bookType;
	}

	public void setBookType(int bookType) {
		this.bookType = bookType;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public String getIsbn() {
		return isbn;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	public String getUploadAutor() {
		return uploadAutor;
	}

	public void setUploadAutor(String uploadAutor) {
		this.uploadAutor = uploadAutor;
	}

	public String getBookCls() {
		return bookCls;
	}
	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	
	public void setBookCls(String bookCls) {
		this.bookCls = bookCls;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	@Override
	public int describeContents() {
		return 0;
	}
   
	/**
	 * Adding a field means adding a write here and a read at the same position in the Parcel
	 * constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(author);
		dest.writeString(bookCover);
		dest.writeString(bookPath);
		dest.writeString(title);
		dest.writeString(ssnum);
		dest.writeString(summary);
		dest.writeInt(pageNum);
		dest.writeString(isbn);
		dest.writeString(publisher);
		dest.writeString(issued);
		dest.writeString(uploadAutor);
		dest.writeString(dxid);
		dest.writeInt(type);
		dest.writeInt(bookType);
		dest.writeString(category);
		dest.writeInt(state);
		dest.writeString(bookCls);
		dest.writeString(json);
		dest.writeString(fileType);
	}

	public String getSsnum() {
		return ssnum;
	}

	public void setSsnum(String ssnum) {
		this.ssnum = ssnum;
	}

	@Override
	public String toString() {
		return "BookInfo ["
				+ "author__" + author 
				+ ", bookCover__" + bookCover 
				+ ", bookPath__"
				+ bookPath 
				+ ", title__" + title 
				+ ", summary__"
				+ summary + ", ssnum__" + ssnum
				+ ", category__" + category
				+ ", issued__" + issued 
				+ ", pageNum__" + pageNum
				+ ", isbn__" + isbn
				+ ", uploadAutor__" + uploadAutor
				+ ",  bookType__" + bookType 
				+ ", dxid__" + dxid
				+ ", publisher__" + publisher 
				+ "]";
	}

	/**
	 * Under Android's org.json, put with a null value removes that key, so null string fields are
	 * left out. The exception is ssid: the empty-string concatenation turns a null ssnum into the
	 * text "null". needGetDownloadUrl is always sent as true.
	 */
	public String toJson(boolean isDownload) {
		JSONObject json = new JSONObject();
		try {
			json.put("ssid", ""+ssnum);
			json.put("bookName", title);
			json.put("bookPath", bookPath);
			json.put("pageNumber", pageNum);
			json.put("author", author);
			json.put("publishDate", issued);
			json.put("isbn", isbn);
			json.put("needGetDownloadUrl", true);
			json.put("coverUrl", bookCover);
			json.put("bookType", bookCls);
			json.put("fileType", fileType);
			// For downloads, a summary longer than 50 characters is cut to its first 47 plus
			// "...", e.g. 80 characters become 47 + 3 = 50. A summary of exactly 50 is kept whole,
			// and a null summary is omitted in both branches.
			if (isDownload == true) {

				if (summary != null && summary.length() > 50) {
					String str = summary.substring(0, 47) + "...";
					json.put("summary", str);
				} else if (summary != null) {
					json.put("summary", summary);
				}
			} else {
				if (summary != null) {
					json.put("summary", summary);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * Returns null for null input and for text that is not a JSON object. optString yields "" and
	 * optInt yields 0 for missing keys, so absent fields become empty strings rather than null.
	 * bookPath is read from downloadUrl, while toJson writes it under bookPath, and ssid is not
	 * read back.
	 */
	public static BookInfo getObjectByJson(String json) {
		if(json == null) {
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(json);
			BookInfo bookInfo = new BookInfo();
			bookInfo.setTitle(jsonObject.optString("bookName"));
			bookInfo.setAuthor(jsonObject.optString("author"));
			bookInfo.setPageNum(jsonObject.optInt("pageNumber"));
			bookInfo.setBookPath(jsonObject.optString("downloadUrl"));
			bookInfo.setIsbn(jsonObject.optString("isbn"));
			bookInfo.setIssued(jsonObject.optString("publishDate"));
			bookInfo.setBookCover(jsonObject.optString("coverUrl"));
			bookInfo.setSummary(jsonObject.optString("summary"));		
			bookInfo.setBookCls(jsonObject.optString("bookType"));
			bookInfo.setFileType(jsonObject.optString("fileType"));
			// Keeps the JSONObject's re-serialized text, which may differ in key order or spacing
			// from the input string.
			bookInfo.setJson(jsonObject.toString());
			return bookInfo;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
