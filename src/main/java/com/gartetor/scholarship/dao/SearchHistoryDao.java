package com.gartetor.scholarship.dao;

import android.content.Context;

import com.gartetor.scholarship.document.CacheKey;
import com.gartetor.scholarship.document.SearchHistory;
import com.gartetor.wenhuatong.dao.SqliteSearchHistoryDao;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel search's history under the names the scholarship search uses: the app's search
 * history table ({@link SqliteSearchHistoryDao}), with the channel as kind, the count as version and
 * the search time as timestamp.
 */
public class SearchHistoryDao {

	/**
	 * Created lazily. getInstance is synchronized so that two threads cannot create two instances.
	 */
	private static SearchHistoryDao instance;

	private final SqliteSearchHistoryDao dao;

	private SearchHistoryDao(Context context) {
		dao = SqliteSearchHistoryDao.getInstance(context);
	}

	public static synchronized SearchHistoryDao getInstance(Context context) {
		if (instance == null) {
			// The application context is kept so the singleton does not hold on to the calling
			// activity.
			instance = new SearchHistoryDao(context.getApplicationContext());
		}
		return instance;
	}

	/** The rows of this channel, newest first; null when the store cannot be read. */
	public List<CacheKey> getHistory(int channel) {
		// A null from the store is passed on as null, apart from an empty list.
		List<SearchHistory> rows = dao.get(channel);
		if (rows == null) {
			return null;
		}
		List<CacheKey> history = new ArrayList<CacheKey>();
		for (SearchHistory row : rows) {
			// Each row is copied into a new CacheKey: the count goes to version and the search
			// time to timestamp.
			CacheKey key = new CacheKey();
			key.setKey(row.getKeyword());
			key.setKind(row.getChannel());
			key.setVersion(row.getCount());
			key.setTimestamp(row.getSearchTime());
			history.add(key);
		}
		return history;
	}

	public boolean insert(CacheKey key) {
		// toRow maps the fields back the same way, so a key read and written again keeps its
		// values.
		return dao.insert(toRow(key));
	}

	public boolean update(CacheKey key) {
		return dao.update(toRow(key));
	}

	public boolean clearHistory(long channel) {
		return dao.delete(channel);
	}

	public boolean delete(int channel, String keyword) {
		return dao.delete(channel, keyword);
	}

	private static SearchHistory toRow(CacheKey key) {
		SearchHistory row = new SearchHistory();
		row.setKeyword(key.getKey());
		row.setChannel(key.getKind());
		row.setCount(key.getVersion());
		row.setSearchTime(key.getTimestamp());
		return row;
	}
}
