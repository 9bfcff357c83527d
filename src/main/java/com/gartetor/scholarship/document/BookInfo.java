/*
 * Plain holder of thirteen strings with getters and setters and no logic.
 * net.ScholarshipFetcher.fetchRecommend fills every field from the lowercase JSON key of the same
 * name, with imgLink taken from "imglink". It then puts the object into a row under "hotBook".
 */
package com.gartetor.scholarship.document;

/** One recommended item of a resource channel (a book, journal, newspaper or video series). */
public class BookInfo {

	private String title;
	private String author;
	private String isbn;
	private String issn;
	private String period;
	/**
	 * fetchRecommend sets all four ids on every item, each to "" when the item lacks that key, so
	 * no id is null after a fetch.
	 */
	private String dxid;
	private String magid;
	private String npid;
	private String serid;
	/**
	 * Cover and imgLink are filled from two different keys, "cover" and "imglink", and either may
	 * be "".
	 */
	private String cover;
	private String imgLink;
	private String ssnum;
	private String href;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getIsbn() {
		return isbn;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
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

	public String getDxid() {
		return dxid;
	}

	public void setDxid(String dxid) {
		this.dxid = dxid;
	}

	public String getMagid() {
		return magid;
	}

	public void setMagid(String magid) {
		this.magid = magid;
	}

	public String getNpid() {
		return npid;
	}

	public void setNpid(String npid) {
		this.npid = npid;
	}

	public String getSerid() {
		return serid;
	}

	public void setSerid(String serid) {
		this.serid = serid;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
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

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

}
