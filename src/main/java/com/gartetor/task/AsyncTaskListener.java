package com.gartetor.task;

/** Hears the stages of a background task. */
public interface AsyncTaskListener {
	void onPreExecute();

	void onUpdateProgress(Object result);

	void onPostExecute(Object result);
}
