/*
 * Holds one journal article as fetchJournalDetail reads it, with every field from optString, so a
 * missing key gives "". getPageNums turns the page text into a list of single pages.
 */
package com.gartetor.scholarship.document;

/** The reading data of one journal article: its book number, titles, and pages. */
public class JournalDetailInfo {

	private String ssnum;
	private String kname;
	private String author;
	private String authorUnit;
	private String publishDate;
	private String page;

	public String getSsnum() {
		return ssnum;
	}

	public void setSsnum(String ssnum) {
		this.ssnum = ssnum;
	}

	public String getKname() {
		return kname;
	}

	public void setKname(String kname) {
		this.kname = kname;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAuthorUnit() {
		return authorUnit;
	}

	public void setAuthorUnit(String authorUnit) {
		this.authorUnit = authorUnit;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	/** The page numbers of the article: "3-7" gives 3..7, "3,5,9" the pages listed; throws NumberFormatException on other text. */
	public java.util.ArrayList<Integer> getPageNums() {
		java.util.ArrayList<Integer> pages = new java.util.ArrayList<Integer>();
		// A null page throws NullPointerException. An empty page splits to one empty part, and
		// parseInt then throws NumberFormatException.
		for (String part : page.split(",")) {
			String[] range = part.trim().split("-");
			int first = Integer.parseInt(range[0].trim());
			// A reversed range such as "7-3" adds no pages. In "3-5-9" everything after the second
			// dash is ignored.
			int last = range.length > 1 ? Integer.parseInt(range[1].trim()) : first;
			// Duplicates are kept: "3-4,4" gives 3, 4, 4.
			for (int i = first; i <= last; i++) {
				pages.add(i);
			}
		}
		return pages;
	}

}
