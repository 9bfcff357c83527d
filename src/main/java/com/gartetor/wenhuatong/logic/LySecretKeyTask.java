/*
 * Requests an LyAuthToken by formatting LY_DATA with the first Integer parameter and two blank
 * arguments, then hands the parsed token to the listener in onPostExecute. There is no pre-execute
 * or progress callback.
 */
package com.gartetor.wenhuatong.logic;

import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.wenhuatong.WenHuaTongInterface;
import com.gartetor.wenhuatong.document.LyAuthToken;
import com.gartetor.wenhuatong.util.JsonParser;

public class LySecretKeyTask extends MyAsyncTask<Integer, Void, LyAuthToken>{

	public static final int TYPE_GET_AUTHTOKEN = 1;
	
	private AsyncTaskListener asyncTaskListener;

	@Override
	protected LyAuthToken doInBackground(Integer... params) {
		LyAuthToken resultInfo = JsonParser.getLyStaticKey(String.format(WenHuaTongInterface.LY_DATA,params[0],"",""));
		return resultInfo;
	}

	@Override
	protected void onPostExecute(LyAuthToken result) {
		if (asyncTaskListener != null) {
			asyncTaskListener.onPostExecute(result);
		}
	}

	@Override
	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}
	
}
