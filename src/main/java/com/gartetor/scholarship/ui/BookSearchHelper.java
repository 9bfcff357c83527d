/*
 * Runs a book search against a remote JSON endpoint and opens the screen that fits the answer.
 * search builds the request URL from the encoded key and a path, then fetches the body. It strips
 * a fixed HTML comment so the rest parses as JSON, and collects the entries from the "bookinfo"
 * and "others" arrays plus a set of detail URLs. More than one entry opens a list screen, exactly
 * one opens the detail screen, and none falls back to a web page from the "gcurl" or "errorurl"
 * field. Calling cancel before that choice returns null with no screen opened.
 */
package com.gartetor.scholarship.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.chaoxing.core.util.StringHelper;
import com.gartetor.util.NetworkUtils;
import com.gartetor.document.BookDetailUrlInfo;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.ApiUrls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookSearchHelper {
	
	private Context context;
	/**
	 * Keeps the URL of the latest request, which the detail screen receives as "detailUrl".
	 */
	private String requestUrl;
	/**
	 * Nothing resets this flag, so after cancel every later search on the same instance still
	 * fetches and parses but then returns null.
	 */
	private boolean cancelled;
	
	public BookSearchHelper(Context context) {
		this.context = context;
	}

	/**
	 * Returns null for an empty body or after cancel, and throws "no result exception" when there
	 * is nothing to open. Otherwise it starts a screen and returns the parsed entries. A body that
	 * is not valid JSON throws from the JSONObject constructor.
	 */
	public List<SearchResultInfo> search(String searchKey, String searchPath) throws Exception {
		requestUrl = String.format(ApiUrls.SEARCH_URL, NetworkUtils.urlEncode(searchKey), searchPath);
		String result = NetworkUtils.getString(requestUrl);
		if (TextUtils.isEmpty(result))
			return null;
		
		// This exact HTML comment is removed from the body so that the remaining text can be
		// parsed as a JSON object.
		String temp = "<!-- 为IPhone提供的辨别图书详细信息页的一些功能，存在则显示相应的链接 -->";
		result = result.replace(temp, "");
		JSONObject resultObj = new JSONObject(result);
		ArrayList<SearchResultInfo> list = new ArrayList<SearchResultInfo>();
		parseSearchResults(list, resultObj);
		
		// parseDetailUrls always returns an object. Missing fields become empty strings, which is
		// optString's default.
		BookDetailUrlInfo bookDetailUrlInfo = parseDetailUrls(resultObj);
		
		if (cancelled)
			return null;
		
		// Example: 3 entries open the list screen and 1 opens the detail screen. With 0 entries, a
		// non-empty gcurl is opened first, then a non-empty errorurl, and otherwise the method
		// throws.
		if (list.size() > 1) {
			openIsbnList(list, bookDetailUrlInfo, searchKey);
		} else if (list.size() > 0) {
			SearchResultInfo bookInfo = list.get(0);
			if (bookDetailUrlInfo != null) {
				openBookDetail(bookInfo, bookDetailUrlInfo, result);
			} else {
				throw new Exception("no result exception");
			}
		} else {
			if (bookDetailUrlInfo != null) {
				String gcurl = bookDetailUrlInfo.getGcurl();
				if (!StringHelper.isEmpty(gcurl)) {
					openWebResult(gcurl);
				} else {
					String errorurl = bookDetailUrlInfo.getErrorurl();
					if (!StringHelper.isEmpty(errorurl)) {
						openWebResult(errorurl);
					} else {
						throw new Exception("no result exception");
					}
				}
			} else {
				throw new Exception("no result exception");
			}
		}
		return list;
	}
	
	private void parseSearchResults(List<SearchResultInfo> list, JSONObject resultObj) {
		// "bookinfo" entries come first and "others" follow them; a missing array adds nothing.
		JSONArray infoArray = resultObj.optJSONArray("bookinfo");
		addResults(list, infoArray);
		
		infoArray = resultObj.optJSONArray("others");
		addResults(list, infoArray);
	}
	
	private BookDetailUrlInfo parseDetailUrls(JSONObject resultObj) {
		BookDetailUrlInfo bookDetailUrlInfo = new BookDetailUrlInfo();
		bookDetailUrlInfo.setGcurl(resultObj.optString("gcurl"));
		bookDetailUrlInfo.setReadurl(resultObj.optString("readurl"));
		bookDetailUrlInfo.setDownurl(resultObj.optString("downurl"));
		bookDetailUrlInfo.setEpuburl(resultObj.optString("epuburl"));
		bookDetailUrlInfo.setFirsturl(resultObj.optString("firsturl"));
		bookDetailUrlInfo.setOthergcurl(resultObj.optString("othergcurl"));
		bookDetailUrlInfo.setWenzhaiurl(resultObj.optString("wenzhaiurl"));
		bookDetailUrlInfo.setCommenturl(resultObj.optString("commenturl"));
		bookDetailUrlInfo.setRecommendBuyUrl(resultObj.optString("recommendbuy"));
		bookDetailUrlInfo.setErrorurl(resultObj.optString("errorurl"));
		
		return bookDetailUrlInfo;
	}
	
	private void addResults(List<SearchResultInfo> resultList, JSONArray resultArray) {
		if (resultArray != null) {
			for (int i = 0; i < resultArray.length(); i++) {
				JSONObject infoObj = resultArray.optJSONObject(i);
				// Elements that are not JSON objects are skipped.
				if (infoObj != null) {
					SearchResultInfo searchResultInfo = parseSearchResult(infoObj);
					resultList.add(searchResultInfo);
				}
			}
		}
	}
	
	private SearchResultInfo parseSearchResult(JSONObject infoObj) {
		SearchResultInfo searchResultInfo = new SearchResultInfo();
		searchResultInfo.setAuthor(infoObj.optString("author"));
		searchResultInfo.setCoverUrl(infoObj.optString("coverurl"));
		searchResultInfo.setIntroduce(infoObj.optString("introduce"));
		searchResultInfo.setPdfUrl(infoObj.optString("pdfurl"));
		searchResultInfo.setReadUrl(infoObj.optString("readurl"));
		searchResultInfo.setTitle(infoObj.optString("title"));
		searchResultInfo.setUrl(infoObj.optString("url"));
		searchResultInfo.setYear(infoObj.optString("year"));
		searchResultInfo.setPublisher(infoObj.optString("publisher"));
		searchResultInfo.setIsbn(infoObj.optString("isbn"));
		searchResultInfo.setSsnum(infoObj.optString("ssnum"));
		searchResultInfo.setDxid(infoObj.optString("dxid"));
		searchResultInfo.setPages(infoObj.optString("pages"));
		// A missing field gives "" or false, which are optString's and optBoolean's defaults.
		searchResultInfo.setHasFirst(infoObj.optBoolean("hasfirst"));
		// An empty "year" falls back to "publishdate".
		if (StringHelper.isEmpty(searchResultInfo.getYear())) {
			searchResultInfo.setYear(infoObj.optString("publishdate"));
		}
		searchResultInfo.setDetailUrl(infoObj.optString("interfdetailurl"));
		return searchResultInfo;
	}
	
	private void openIsbnList(ArrayList<SearchResultInfo> list, BookDetailUrlInfo bookDetailUrlInfo, String searchKey) {
		Intent isbnIntent = new Intent(context, ISBNSearchBookListActivity.class);
		// The whole list goes to the list screen as parcelables, along with the URLs, type 1 and
		// the search key under "ISBN".
		isbnIntent.putParcelableArrayListExtra("searchResults", list);
		isbnIntent.putExtra("bookDetailUrlInfo", bookDetailUrlInfo);
		// start ISBNSearchBookListActivity intent
		isbnIntent.putExtra("type", 1);
		isbnIntent.putExtra("ISBN", searchKey);
		startIntent(isbnIntent);
	}
	
	private void openBookDetail(SearchResultInfo bookInfo, BookDetailUrlInfo bookDetailUrlInfo, String json) {
		Intent bookDetailIntent = new Intent(context, BookDetailActivity.class);
		bookDetailIntent.putExtra("type", 1);
		bookDetailIntent.putExtra("bookDetailUrlInfo", bookDetailUrlInfo);
		bookDetailIntent.putExtra("searchResultInfo", bookInfo);
		bookDetailIntent.putExtra("detailUrl", requestUrl);
		bookDetailIntent.putExtra("jsonString", json);
		bookDetailIntent.putExtra(BookDetailActivity.EXTRA_DX_NUMBER_URL, bookInfo.getDxid());
		// "d" is the value of that query parameter in the entry's detail URL, or "" when the entry
		// has no detail URL.
		String d = StringHelper.isEmpty(bookInfo.getDetailUrl()) ? "" : NetworkUtils.getParameter(
				NetworkUtils.parseQuery(bookInfo.getDetailUrl()), "d");
		bookDetailIntent.putExtra("d", d);
		startIntent(bookDetailIntent);
	}

	private void openWebResult(String url) {
		Intent intent = new Intent(context,
				ISBNSearchWebResult.class);
		intent.putExtra("gcUrl", url);
		startIntent(intent);
	}
	
	private void startIntent(Intent intent) {
		// All three target screens are started through the context given to the constructor.
		context.startActivity(intent);
	}
	
	public void cancel() {
		// Only sets the flag. A fetch already in progress still finishes, and search checks the
		// flag once, after parsing.
		cancelled = true;
	}
	
}
