package com.gartetor.bookstore.task;

import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;

/** A bookstore task that tells its listener when it starts, of each item it loads, and its result. */
abstract class ListenerTask<Params, Result> extends MyAsyncTask<Params, Object, Result> {

	ListenerTask(TaskListener listener) {
		setListener(listener);
	}

	/** Hands one loaded item to the listener on the main thread. */
	protected void deliver(Object item) {
		// Only values[0] reaches the listener, so each call hands over exactly one item.
		publishProgress(item);
	}

	@Override
	protected void onPreExecute() {
		// Every callback checks for a listener, since some tasks are built with null.
		if (getListener() != null) {
			getListener().onPreExecute();
		}
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		if (getListener() != null && values.length > 0) {
			getListener().onUpdateProgress(values[0]);
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		if (getListener() != null) {
			getListener().onPostExecute(result);
		}
	}
}
