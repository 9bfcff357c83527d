/*
 * Fetches the focus area from the URL in the first parameter and, once loading ends, stores its id
 * and name locally when the id has changed. A failed parse yields null, which skips the save and
 * is still passed on, so the listener receives null on failure. Saving happens before the
 * listener's onPostExecute, letting the listener read the new values from SaveCultureInfo. No
 * progress is published. The constructor's Context is used only for SaveCultureInfo reads and
 * writes.
 */
package com.gartetor.wenhuatong.logic;

import android.content.Context;

import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.L;
import com.gartetor.util.StringUtil;
import com.gartetor.wenhuatong.document.FocusAreaInfo;
import com.gartetor.wenhuatong.document.SaveCultureInfo;
import com.gartetor.wenhuatong.util.JsonParser;

/**
 * 获取关注地区任务，地区变化时保存到本地
 */
public class GetFucusAreaTask extends MyAsyncTask<String, Void, FocusAreaInfo> {

	private static final String TAG = GetFucusAreaTask.class.getSimpleName();
	
	private AsyncTaskListener asyncTaskListener;
	
	private Context mContext;
	
	public GetFucusAreaTask(Context context){
		mContext = context;
	}
	
	@Override
	protected FocusAreaInfo doInBackground(String... params) {
		String requestDataUrl = params[0];
		L.i(TAG, requestDataUrl);
		
		FocusAreaInfo focusAreaInfo = new FocusAreaInfo();
		boolean reslut = JsonParser.getFocusArea(requestDataUrl, focusAreaInfo);
		if(!reslut){
			focusAreaInfo = null;
		}
		return focusAreaInfo;
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (asyncTaskListener != null) {
			asyncTaskListener.onPreExecute();
		}
	}
	
	@Override
	protected void onPostExecute(FocusAreaInfo result) {
		super.onPostExecute(result);
		if(result != null){
			// Saves only a non-empty id that differs from the stored one: with "12" stored, a
			// returned "12" writes nothing, while "15" overwrites both id and name; an empty id
			// never replaces the stored area.
			if(!StringUtil.isEmpty(result.getAreaId()) && !result.getAreaId().equals(SaveCultureInfo.getAreaId(mContext))){
				SaveCultureInfo.saveFucusAreaId(mContext, result.getAreaId());
				SaveCultureInfo.saveAreaname(mContext, result.getAreaName());
			}
		}
		if (asyncTaskListener != null) {
			asyncTaskListener.onPostExecute(result);
		}
	}
	
	
	@Override
	public AsyncTaskListener getAsyncTaskListener() {
		return asyncTaskListener;
	}
	
	@Override
	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}
}
