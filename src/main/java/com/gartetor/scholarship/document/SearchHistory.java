package com.gartetor.scholarship.document;

/** The search history record under the names the culture search uses: each is the {@link CacheKey} field. */
public class SearchHistory extends CacheKey {

	/**
	 * It has no fields of its own, so a value set through either set of names is read back through
	 * the other.
	 */
	public String getKeyword() {
		return getKey();
	}

	public void setKeyword(String keyword) {
		setKey(keyword);
	}

	public int getChannel() {
		return getKind();
	}

	public void setChannel(int channel) {
		setKind(channel);
	}

	public int getCount() {
		return getVersion();
	}

	public void setCount(int count) {
		setVersion(count);
	}

	public long getSearchTime() {
		return getTimestamp();
	}

	public void setSearchTime(long searchTime) {
		setTimestamp(searchTime);
	}
}
