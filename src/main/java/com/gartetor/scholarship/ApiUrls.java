/*
 * Collects every address of the scholarship server as a constant built on BASE, plus the fragments
 * and parameter values that go with them. Formats with %s or %d are filled with String.format, and
 * the ones ending in "Pages=", "total=" or "dxNumber=" then get a number or id appended. Many
 * names are aliases assigned from one constant, so they always hold the same text. Changing a base
 * constant therefore changes every alias with it.
 */
package com.gartetor.scholarship;

/**
 * The addresses of the scholarship server. Formats end at the parameter the screens append (the
 * page number, the total count); keywords come GBK-encoded.
 */
public class ApiUrls {

	public static final String HOST = "scholar.example";
	/**
	 * Every request address below is built on this, over plain HTTP. JOURNAL_ONLINE_URL and the
	 * two transfer fragments are not.
	 */
	private static final String BASE = "http://" + HOST;

	// searches: each answers {"total": n, "list": [result...]}
	public static final String BOOK_SEARCH_CN = BASE + "/search/book?lang=cn";
	public static final String BOOK_SEARCH_EN = BASE + "/search/book?lang=en";
	/**
	 * Filled in two steps: String.format(CHAPTER_SEARCH, keyword) + 2 gives
	 * ".../search/chapter?sw=<keyword>&Pages=2".
	 */
	public static final String CHAPTER_SEARCH = BASE + "/search/chapter?sw=%s&Pages=";
	/**
	 * The aliases are assigned from the same constant, so they are the same text and need no
	 * separate updating.
	 */
	public static final String CHAPTER_SEARCH_URL = CHAPTER_SEARCH;
	public static final String URL_CHAPTER_SEARCH = CHAPTER_SEARCH;
	public static final String THESIS_SEARCH_URL = BASE + "/search/thesis?sw=%s&Pages=";
	public static final String URL_THESIS_SEARCH = THESIS_SEARCH_URL;
	/**
	 * Takes only the unit id and has no page parameter, unlike the English journal search, which
	 * takes no value at all.
	 */
	public static final String URL_JOURNAL_SEARCH_CH = BASE + "/search/journal?lang=cn&unitid=%s";
	public static final String URL_JOURNAL_SEARCH_EN = BASE + "/search/journal?lang=en";
	/**
	 * Needs five values in order: sw and allsw as strings, Field and relation as integers, and
	 * bCon as a string. Then the page number is appended. Passing a string for a %d makes
	 * String.format throw IllegalFormatConversionException.
	 */
	public static final String URL_NEWSPAPER_SEARCH = BASE + "/search/newspaper?sw=%s&allsw=%s&Field=%d&relation=%d&bCon=%s&Pages=";
	/**
	 * Unlike the search formats, the page is a %d inside the format, so nothing is appended
	 * afterwards.
	 */
	public static final String CATEGORY_BOOKS = BASE + "/search/book?cid=%s&Pages=%d";
	public static final String VIDEO_SEARCH_URL = BASE + "/video/series?sw=%s";
	public static final String VIDEO_CATEGORY_URL = BASE + "/category?channel=video";
	public static final String VIDEO_SERIES_URL = BASE + "/video/series?cid=%s";
	public static final String VIDEO_LIST_URL = BASE + "/video/series?count=%d";

	// search statistics: (source, type, keyword, keyword) + total
	public static final String URL_SEARCH_STATS = BASE + "/stat/search?source=%s&type=%d&sw=%s&kw=%s&total=";
	/**
	 * Filled with (source, type as int, sw, kw), and then the total is appended.
	 */
	public static final String SEARCH_STAT_URL = URL_SEARCH_STATS;
	public static final String PAGE_LOG_FORMAT = URL_SEARCH_STATS;
	/**
	 * Values for the source or channel parameters of the statistics format, not addresses.
	 */
	public static final String CHANNEL_JOURNAL = "journal";
	public static final String CHANNEL_NEWSPAPER = "newspaper";
	public static final String STAT_SOURCE = "thesis";
	public static final String PAGE_LOG_SOURCE = "book";

	// recommendations and categories
	public static final String JOURNAL_RECOMMEND_URL = BASE + "/recommend?channel=journal&rid=%d";
	public static final String NEWSPAPER_RECOMMEND_URL = BASE + "/recommend?channel=newspaper&rid=%d";
	public static final String BOOK_CATEGORY_URL = BASE + "/category?channel=book";
	public static final String JOURNAL_CATEGORY_URL = BASE + "/category?channel=journal";
	/**
	 * Only the newspaper categories are paged; the book and journal category addresses take no
	 * value.
	 */
	public static final String NEWSPAPER_CATEGORY_URL = BASE + "/category?channel=newspaper&page=%d";
	public static final String CHINESE_JOURNAL_CATEGORY_URL = BASE + "/journals?cid=%s&lang=cn&page=%d";
	public static final String FOREIGN_JOURNAL_CATEGORY_URL = BASE + "/journals?cid=%s&lang=en&page=%d";

	// journals
	public static final String JOURNAL_ARTICLES_URL = BASE + "/search/journal?magid=%s&Pages=%d&unitid=%s";
	/**
	 * Differs from JOURNAL_ARTICLES_URL only in ending with lang=en in place of the unit id.
	 */
	public static final String FOREIGN_JOURNAL_ARTICLES_URL = BASE + "/search/journal?magid=%s&Pages=%d&lang=en";
	public static final String JOURNAL_YEARS_URL = BASE + "/journal/catalog?magid=%s";
	/**
	 * Takes the journal id, year and issue as strings, then the page number is appended.
	 */
	public static final String FOREIGN_ISSUE_URL = BASE + "/search/journal?jourid=%s&year=%s&issue=%s&lang=en&Pages=";
	public static final String DETAIL_URL_CHINESE = BASE + "/detail?dxNumber=%s&d=%s&lang=cn";
	public static final String DETAIL_URL_FOREIGN = BASE + "/detail?dxNumber=%s&d=%s&lang=en";
	/**
	 * Equal in text to DETAIL_URL_FOREIGN, though it is built separately rather than assigned from
	 * it.
	 */
	public static final String URL_JOURNAL_DETAIL_METADATA = BASE + "/detail?dxNumber=%s&d=%s&lang=en";
	public static final String JOURNAL_INFO_URL = BASE + "/journal/info?dxid=%s";

	// reading: readers' addresses start with the prefix or carry the journal mark
	public static final String READ_ONLINE_PREFIX = BASE + "/read?";
	public static final String READER_URL_PREFIX = READ_ONLINE_PREFIX;
	/**
	 * Holds no host, only a path piece, so it can be found inside a reader address of any host.
	 */
	public static final String JOURNAL_ONLINE_URL = "/read/journal?";
	public static final String JOURNAL_READER_MARK = JOURNAL_ONLINE_URL;

	// document delivery: answers {"result": 0|1|..., "msg": text}
	public static final String TRANSFER_URL = BASE + "/transfer?";
	public static final String RESOURCE_REQUEST_URL = TRANSFER_URL;
	public static final String READ_URL_PREFIX = TRANSFER_URL;
	/**
	 * A delivery request is this base followed by transferUrlFormat and, when an email is given,
	 * transferEmailFormat. transferUrlFormat takes start and end as strings, self as an integer
	 * and the verification code as a string.
	 */
	public static final String transferBaseUrl = BASE + "/transfer/book?";
	/**
	 * Starts with "&" and has no host, so it only makes sense appended to a transfer address.
	 */
	public static final String transferUrlFormat = "&fbf.start=%s&fbf.end=%s&fbf.self=%d&fbf.verifycode=%s";
	public static final String transferEmailFormat = "&fbf.email=%s";
	public static final String VERIFY_CODE_URL = BASE + "/verifycode";

	// books
	public static final String SEARCH_URL = BASE + "/isbn?key=%s&path=%s";
	/**
	 * The book number is appended directly after "dxNumber=".
	 */
	public static final String collectedBaseUrl = BASE + "/book/collected?dxNumber=";
	/**
	 * Takes three strings in order: dxid, book name and review content.
	 */
	public static final String commentPostFormat = BASE + "/book/comment/post?dxid=%s&bookname=%s&content=%s";

	// newspapers
	public static final String NP_CALENDAR_URL = BASE + "/newspaper/calendar?npid=%s";
	/**
	 * Year, month and day are integers in the format, and the page number is appended afterwards.
	 */
	public static final String NP_DAY_SEARCH_URL = BASE + "/search/newspaper?npid=%s&year=%d&month=%d&day=%d&Pages=";
	public static final String NP_ARTICLE_LIST_URL = BASE + "/search/newspaper?npid=%s&page=%d";
}
