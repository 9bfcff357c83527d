package com.gartetor.cloud.history;

import android.content.Context;

import com.gartetor.wenhuatong.dao.SqliteSearchHistoryDao;

import java.util.ArrayList;
import java.util.List;

/**
 * The cloud search's history store under the names the cloud search uses: the app's search history
 * table ({@link SqliteSearchHistoryDao}), with the search type as the channel.
 */
public class SearchHistoryDao {

	private static SearchHistoryDao instance;

	private final SqliteSearchHistoryDao dao;

	private SearchHistoryDao(Context context) {
		dao = SqliteSearchHistoryDao.getInstance(context);
	}

	public static synchronized SearchHistoryDao getInstance(Context context) {
		if (instance == null) {
			// The singleton holds the application context, never an activity.
			instance = new SearchHistoryDao(context.getApplicationContext());
		}
		return instance;
	}

	/** The rows of this type, newest first; null when the store cannot be read. */
	public List<SearchHistory> getHistory(int type) {
		List<com.gartetor.scholarship.document.SearchHistory> rows = dao.get(type);
		// The store's null is passed on, so callers can tell an unreadable store from an empty
		// one.
		if (rows == null) {
			return null;
		}
		List<SearchHistory> history = new ArrayList<SearchHistory>();
		for (com.gartetor.scholarship.document.SearchHistory row : rows) {
			// Each row is copied into the cloud subclass, carrying over the keyword, channel,
			// count and time.
			SearchHistory item = new SearchHistory();
			item.setKeyword(row.getKeyword());
			item.setType(row.getChannel());
			item.setCount(row.getCount());
			item.setTime(row.getSearchTime());
			history.add(item);
		}
		return history;
	}

	public boolean insert(SearchHistory history) {
		return dao.insert(history);
	}

	public boolean update(SearchHistory history) {
		return dao.update(history);
	}

	public boolean clearHistory(long type) {
		return dao.delete(type);
	}

	public boolean deleteHistory(int type, String keyword) {
		return dao.delete(type, keyword);
	}
}
