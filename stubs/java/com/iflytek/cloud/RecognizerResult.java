package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek MSC speech SDK's result (not served by any registry): the JSON text of one
 * result.
 */
public class RecognizerResult {
	private final String resultString;

	public RecognizerResult(String resultString) {
		this.resultString = resultString;
	}

	public String getResultString() {
		return resultString;
	}
}
