package com.gartetor.task;

import android.os.AsyncTask;

/**
 * Base of the app's background tasks: an AsyncTask that carries the listener its caller gives it.
 * The subclasses decide when the listener hears of each stage.
 */
public abstract class MyAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	private TaskListener listener;

	public TaskListener getListener() {
		return listener;
	}

	public void setListener(TaskListener listener) {
		this.listener = listener;
	}

	public AsyncTaskListener getAsyncTaskListener() {
		return listener instanceof AsyncTaskListener ? (AsyncTaskListener) listener : null;
	}

	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.listener = asyncTaskListener;
	}

	public boolean isFinished() {
		return getStatus() == Status.FINISHED;
	}

	public void setTaskListener(TaskListener listener) {
		setListener(listener);
	}
}
