package com.gartetor.task;

/** An {@link AsyncTaskListener} that does nothing; callers override the stages they need. */
public class AsyncTaskListenerImpl implements AsyncTaskListener {

	@Override
	public void onPreExecute() {
	}

	@Override
	public void onUpdateProgress(Object result) {
	}

	@Override
	public void onPostExecute(Object result) {
	}
}
