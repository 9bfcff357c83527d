package com.gartetor.scholarship.net;

import com.gartetor.document.BookDetailUrlInfo;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.document.BookInfo;
import com.gartetor.scholarship.document.BookReview;
import com.gartetor.scholarship.document.CateInfo;
import com.gartetor.scholarship.document.IdNamePair;
import com.gartetor.scholarship.document.JourCatalogInfo;
import com.gartetor.scholarship.document.JourCategoryInfo;
import com.gartetor.scholarship.document.JournalDetailInfo;
import com.gartetor.util.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches and reads the scholarship server's answers. Lists come as {"total": n, "list": [...]}
 * (the total counts every hit, the list holds one page); actions answer {"result": code, "msg":
 * text}; a detail is {"result": item, "readurl", "firsturl", "transferurl", ...}. Items use the
 * keys of the book lookup (title, author, year, dxid, coverurl, readurl, ...).
 */
public class ScholarshipFetcher {

	/**
	 * Null both when there is no answer and when the text is not JSON; callers treat the two
	 * alike.
	 */
	private static JSONObject getJson(String url) {
		String text = NetworkUtils.getString(url);
		if (text == null) {
			return null;
		}
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Never null: a missing answer or missing "list" gives an empty array, so the loops below run
	 * zero times.
	 */
	private static JSONArray list(JSONObject json) {
		JSONArray list = json == null ? null : json.optJSONArray("list");
		return list == null ? new JSONArray() : list;
	}

	/** One page of results into the list (rows with "resultInfo"); the total hit count, 0 when none or on failure. */
	public static int fetchResults(String url, List list) {
		JSONObject json = getJson(url);
		JSONArray items = list(json);
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			if (item != null) {
				Map<String, Object> row = new HashMap<String, Object>();
				row.put("resultInfo", toResult(item, new SearchResultInfo()));
				list.add(row);
			}
		}
		// When "total" is absent this falls back to the page's size: a page of 10 items without a
		// total gives 10. With no answer it gives 0.
		return json == null ? 0 : json.optInt("total", items.length());
	}

	public static int fetchJournalArticles(String url, ArrayList<Map<String, Object>> list) {
		return fetchResults(url, list);
	}

	/** Reads one result item into the given SearchResultInfo. */
	public static SearchResultInfo toResult(JSONObject item, SearchResultInfo info) {
		info.setTitle(item.optString("title"));
		info.setAuthor(item.optString("author"));
		String year = item.optString("year");
		// An empty "year" falls back to "publishdate". Every other key gives "" when absent.
		info.setYear(year.length() > 0 ? year : item.optString("publishdate"));
		info.setDxid(item.optString("dxid"));
		info.setIsbn(item.optString("isbn"));
		info.setSsnum(item.optString("ssnum"));
		info.setContent(item.optString("content"));
		info.setIntroduce(item.optString("introduce"));
		info.setPublisher(item.optString("publisher"));
		info.setPagenum(item.optString("pagenum"));
		info.setPages(item.optString("pages"));
		info.setKname(item.optString("kname"));
		info.setQiHao(item.optString("qihao"));
		info.setFrom(item.optString("from"));
		info.setUrl(item.optString("url"));
		info.setReadUrl(item.optString("readurl"));
		info.setReaderUrl(item.optString("readerurl"));
		info.setPdfUrl(item.optString("pdfurl"));
		info.setFirsturl(item.optString("firsturl"));
		// False when the key is absent.
		info.setHasFirst(item.optBoolean("hasfirst"));
		info.setCoverUrl(item.optString("coverurl"));
		info.setDetailUrl(item.optString("detailurl"));
		info.setD(item.optString("d"));
		return info;
	}

	/** The "first" (delivery) address of the one result the referer (a one-result page) lists, or null. */
	public static String getFirstUrl(String referer, boolean oneResult) {
		JSONArray items = list(getJson(referer));
		// Null on an empty list. oneResult does not change what is read.
		JSONObject item = items.optJSONObject(0);
		if (item == null) {
			return null;
		}
		String url = item.optString("firsturl");
		// An empty firsturl becomes null here, whereas fetchFirstUrl returns "".
		return url.length() == 0 ? null : url;
	}

	/** Sends a request (read, delivery); the server's code and message, code -1 when it cannot be reached. */
	public static IdNamePair requestRead(String url) {
		JSONObject json = getJson(url);
		if (json == null) {
			return new IdNamePair(-1, "网络连接失败，请检查网络");
		}
		// A missing "result" also gives -1, so it reads the same as no answer. A missing "msg"
		// gives "".
		return new IdNamePair(json.optInt("result", -1), json.optString("msg"));
	}

	public static IdNamePair submitTransfer(String url) {
		return requestRead(url);
	}

	/** The detail of the resource at url, filling the given result; null when it cannot be read. */
	public static BookDetailUrlInfo fetchDetail(String url, SearchResultInfo toFill) {
		JSONObject json = getJson(url);
		if (json == null) {
			return null;
		}
		JSONObject item = json.optJSONObject("result");
		// toFill may be null. It is then left out, and only the addresses are returned. Without a
		// "result" object, toFill is left as it was.
		if (item != null && toFill != null) {
			toResult(item, toFill);
		}
		BookDetailUrlInfo info = new BookDetailUrlInfo();
		info.setReadurl(json.optString("readurl"));
		info.setFirsturl(json.optString("firsturl"));
		info.setGcurl(json.optString("gcurl"));
		info.setCommenturl(json.optString("commenturl"));
		info.setErrorurl(json.optString("errorurl"));
		// The whole answer is kept as text as well, for keys not copied out above.
		info.setJson(json.toString());
		return info;
	}

	/** The delivery address of the detail page, "" when it has none. */
	public static String fetchFirstUrl(String detailUrl) {
		JSONObject json = getJson(detailUrl);
		return json == null ? "" : json.optString("firsturl");
	}

	/** The book-delivery address of the detail page (it carries fbf.bookname), "" when it has none. */
	public static String getTransferUrl(String detailUrl) {
		JSONObject json = getJson(detailUrl);
		return json == null ? "" : json.optString("transferurl");
	}

	public static JournalDetailInfo fetchJournalDetail(String url) {
		JSONObject json = getJson(url);
		if (json == null) {
			return null;
		}
		JournalDetailInfo info = new JournalDetailInfo();
		info.setSsnum(json.optString("ssnum"));
		info.setKname(json.optString("kname"));
		info.setAuthor(json.optString("author"));
		info.setAuthorUnit(json.optString("authorunit"));
		info.setPublishDate(json.optString("publishdate"));
		// Kept as text; getPageNums parses it and throws on "".
		info.setPage(json.optString("page"));
		return info;
	}

	/** Provinces (groups) and the libraries holding the book in each (children). */
	public static void loadCollections(ArrayList<String> groups, ArrayList<List<String>> children, String url) {
		JSONArray items = list(getJson(url));
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			if (item == null) {
				continue;
			}
			// groups and children stay parallel: a library list is added for every province, empty
			// when "libraries" is absent, so index i of both refers to the same province.
			groups.add(item.optString("province"));
			List<String> libraries = new ArrayList<String>();
			JSONArray names = item.optJSONArray("libraries");
			for (int j = 0; names != null && j < names.length(); j++) {
				libraries.add(names.optString(j));
			}
			children.add(libraries);
		}
	}

	public static int fetchReviews(String url, ArrayList<BookReview> reviews) {
		JSONObject json = getJson(url);
		JSONArray items = list(json);
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			if (item != null) {
				BookReview review = new BookReview();
				review.setUsername(item.optString("username"));
				review.setUserId(item.optString("userid"));
				review.setDetail(item.optString("detail"));
				reviews.add(review);
			}
		}
		return json == null ? 0 : json.optInt("total", items.length());
	}

	/** Posts a review; 1 when it was taken, 0 otherwise. */
	public static int postComment(String url, List<?> params) {
		JSONObject json = getJson(url);
		// Only result 1 counts as taken. No answer, a missing key or any other code gives 0.
		return json != null && json.optInt("result") == 1 ? 1 : 0;
	}

	private static CateInfo toCategory(JSONObject item) {
		CateInfo info = new CateInfo();
		// The server's "id" becomes cId.
		info.setcId(item.optString("id"));
		info.setName(item.optString("name"));
		info.setIssn(item.optString("issn"));
		info.setPeriod(item.optString("period"));
		info.setImgLink(item.optString("imglink"));
		return info;
	}

	public static List<CateInfo> getBookCategories(String url) {
		List<CateInfo> categories = new ArrayList<CateInfo>();
		// Book and journal categories are read the same way as newspaper categories; the total
		// count is not returned here.
		getNewspaperCategories(url, categories);
		return categories;
	}

	public static List<CateInfo> getJournalCategories(String url) {
		return getBookCategories(url);
	}

	/** One page of categories into the list; the total count. */
	public static int getNewspaperCategories(String url, List<CateInfo> categories) {
		JSONObject json = getJson(url);
		JSONArray items = list(json);
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			if (item != null) {
				categories.add(toCategory(item));
			}
		}
		// Falls back to the page's size when "total" is absent, and gives 0 with no answer.
		return json == null ? 0 : json.optInt("total", items.length());
	}

	/** One page of journal titles into the list (rows with "categoryInfo"); the total count. */
	public static int getJournalCategoryPage(String url, ArrayList<Map<String, Object>> list) {
		JSONObject json = getJson(url);
		JSONArray items = list(json);
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			if (item != null) {
				JourCategoryInfo info = new JourCategoryInfo();
				info.setMagid(item.optString("magid"));
				info.setMagname(item.optString("magname"));
				info.setIssn(item.optString("issn"));
				info.setPeriod(item.optString("period"));
				info.setImgLink(item.optString("imglink"));
				Map<String, Object> row = new HashMap<String, Object>();
				row.put("categoryInfo", info);
				list.add(row);
			}
		}
		return json == null ? 0 : json.optInt("total", items.length());
	}

	/** The years of a journal, or the issues of a year; empty, never null, on failure. */
	public static ArrayList<JourCatalogInfo> fetchCatalog(String url) {
		ArrayList<JourCatalogInfo> catalog = new ArrayList<JourCatalogInfo>();
		JSONArray items = list(getJson(url));
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			if (item != null) {
				JourCatalogInfo info = new JourCatalogInfo();
				info.setName(item.optString("name"));
				info.setUrl(item.optString("url"));
				catalog.add(info);
			}
		}
		return catalog;
	}

	/** The numbers the server lists (years, months or days of a newspaper). */
	public static void fetchNumbers(String url, ArrayList<Integer> numbers) {
		JSONArray items = list(getJson(url));
		for (int i = 0; i < items.length(); i++) {
			// optInt gives 0 for an entry that is not a number, so such an entry shows up as 0
			// instead of being skipped.
			numbers.add(items.optInt(i));
		}
	}

	/** Recommended items (rows with "hotBook"). */
	public static List<Map<String, Object>> fetchRecommend(String url) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		JSONArray items = list(getJson(url));
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			if (item == null) {
				continue;
			}
			BookInfo info = new BookInfo();
			info.setTitle(item.optString("title"));
			info.setAuthor(item.optString("author"));
			info.setIsbn(item.optString("isbn"));
			info.setIssn(item.optString("issn"));
			info.setPeriod(item.optString("period"));
			info.setDxid(item.optString("dxid"));
			info.setMagid(item.optString("magid"));
			info.setNpid(item.optString("npid"));
			info.setSerid(item.optString("serid"));
			info.setCover(item.optString("cover"));
			info.setImgLink(item.optString("imglink"));
			info.setSsnum(item.optString("ssnum"));
			info.setHref(item.optString("href"));
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("hotBook", info);
			rows.add(row);
		}
		return rows;
	}
}
