package com.gartetor.scholarship.document;

/** One search history record: the keyword, its channel (kind), how often it was searched (version), when. */
public class CacheKey {

	private String key;
	private int kind;
	/**
	 * Holds how often the keyword was searched, not a format version; SearchHistory reads it as
	 * the count.
	 */
	private int version;
	private long timestamp;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getKind() {
		return kind;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
