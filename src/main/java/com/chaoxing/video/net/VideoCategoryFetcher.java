package com.chaoxing.video.net;

import com.chaoxing.video.document.VideoCategoryInfo;
import com.chaoxing.video.document.VideoSeriesInfo;
import com.gartetor.util.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Fetches a video list from the video server: {"total": n, "list": [item...]}, where an item is a
 * category ({"id", "name"}) or a series ({"serid", "title", "cover", "speaker"}).
 * {@link #fetch()} answers 0 when it is read, -1 without an address, 1 when the download failed,
 * 2 when the answer is empty and 3 when it cannot be read.
 */
public class VideoCategoryFetcher {

	public static final int OK = 0;
	public static final int NO_URL = -1;
	public static final int DOWNLOAD_FAILED = 1;
	public static final int EMPTY = 2;
	public static final int PARSE_FAILED = 3;

	private String url;
	private int count = -1;
	private final ArrayList<VideoCategoryInfo> categories = new ArrayList<VideoCategoryInfo>();
	private final ArrayList<VideoSeriesInfo> series = new ArrayList<VideoSeriesInfo>();

	public void setUrl(String url) {
		this.url = url;
	}

	public int fetch() {
		// Cleared first, so a failed fetch leaves the lists empty. count is not reset and keeps
		// the last successful total.
		categories.clear();
		series.clear();
		if (url == null || url.length() == 0) {
			return NO_URL;
		}
		String text = NetworkUtils.getString(url);
		if (text == null) {
			return DOWNLOAD_FAILED;
		}
		// An answer of only whitespace counts as empty.
		if (text.trim().length() == 0) {
			return EMPTY;
		}
		try {
			JSONObject json = new JSONObject(text);
			// A missing "list" gives no items and still answers OK.
			JSONArray items = json.optJSONArray("list");
			for (int i = 0; items != null && i < items.length(); i++) {
				// Every item is read both as a category and as a series, so the two lists always
				// have the same length and order. A non-object item throws.
				JSONObject item = items.getJSONObject(i);
				VideoCategoryInfo category = new VideoCategoryInfo();
				category.setId(item.optString("id"));
				category.setName(item.optString("name"));
				categories.add(category);
				VideoSeriesInfo info = new VideoSeriesInfo();
				info.setSerid(item.optString("serid"));
				info.setTitle(item.optString("title"));
				info.setCover(item.optString("cover"));
				info.setKeySpeaker(item.optString("speaker"));
				info.setAbstracts(item.optString("abstracts"));
				series.add(info);
			}
			// Without "total", the count is the number of items read; for example, 5 items give 5.
			count = json.optInt("total", series.size());
			return OK;
		} catch (JSONException e) {
			// Items read before the bad one stay in the lists.
			return PARSE_FAILED;
		}
	}

	/** The items read as categories. */
	public ArrayList<VideoCategoryInfo> getCategories() {
		// The live list, which the next fetch clears.
		return categories;
	}

	/** The items read as series. */
	public ArrayList<VideoSeriesInfo> getSeriesList() {
		return series;
	}

	/** The total the server counted, -1 before a successful fetch. */
	public int getCount() {
		return count;
	}
}
