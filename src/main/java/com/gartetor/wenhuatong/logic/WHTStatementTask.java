/*
 * Reports a statement event to the server: params[0], such as STATEMENT_FIRST_OPEN or
 * STATEMENT_START, is formatted into the WENHUATONG_STATEMENT URL. The listener, if one is set,
 * receives true only when the server answered with result 1.
 */
package com.gartetor.wenhuatong.logic;

import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.wenhuatong.WenHuaTongInterface;
import com.gartetor.wenhuatong.util.JsonParser;

public class WHTStatementTask extends MyAsyncTask<Integer, Void, Boolean> {
	public static final int STATEMENT_FIRST_OPEN = 1;
	public static final int STATEMENT_START = 2;
	private AsyncTaskListener asyncTaskListener;

	@Override
	protected Boolean doInBackground(Integer... params) {
		boolean result = JsonParser.getStatementResult(String.format(WenHuaTongInterface.WENHUATONG_STATEMENT, params[0]));
		return result;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if(asyncTaskListener != null){
			asyncTaskListener.onPostExecute(result);
		}
	}
	
	@Override
	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}

}
