package com.gartetor.wenhuatong.document;

/** The server's answer to a request that changes something: result 1 is success. */
public class ResultInfo {
	/**
	 * Unset, this stays 0, which is not success.
	 */
	private int result;
	private String msg;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
