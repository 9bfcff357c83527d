/*
 * Sends a focus-area change request in the background and, on the UI thread, stores the chosen
 * area locally when the server accepts it. The URL passed to execute goes to JsonParser.setArea.
 * The area given to the constructor is the one saved on success. A listener should be set before
 * execution, because the success path calls it without a null check. A toast shows the server or
 * fallback message whatever the outcome.
 */
package com.gartetor.wenhuatong.logic;

import android.content.Context;

import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.L;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastManager;
import com.gartetor.wenhuatong.document.FocusAreaInfo;
import com.gartetor.wenhuatong.document.ResultInfo;
import com.gartetor.wenhuatong.document.SaveCultureInfo;
import com.gartetor.wenhuatong.util.JsonParser;

public class SetFucusAreaTask extends MyAsyncTask<String, Void, ResultInfo> {
	private static final String TAG = SetFucusAreaTask.class.getSimpleName();
	public static final String FOCUE_AREA_CHANGED_NOTIFY = "focue_area_changed_notify";
	private AsyncTaskListener asyncTaskListener;
	private Context mContext;
	private FocusAreaInfo focusAreaInfo;

	public SetFucusAreaTask(Context context, FocusAreaInfo focusAreaInfo) {
		this.mContext = context;
		this.focusAreaInfo = focusAreaInfo;
	}

	@Override
	protected ResultInfo doInBackground(String... params) {
		String requestDataUrl = params[0];
		L.i(TAG, requestDataUrl);
		// The call blocks on the network, so it runs here rather than on the UI thread; setArea
		// returns a non-null ResultInfo with result 0 when the request or parsing fails.
		ResultInfo resultInfo = JsonParser.setArea(requestDataUrl);
		return resultInfo;
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected void onPostExecute(ResultInfo result) {
		super.onPostExecute(result);
		// setArea leaves msg unset when no body came back, so an empty message is replaced with a
		// fixed failure text before the toast below shows it.
		if (StringUtil.isEmpty(result.getMsg())) {
			result.setMsg("设定优先关注区域失败！");
		}
		// Only result 1 counts as success; area id, name and the changed flag are saved before the
		// listener runs, so the listener can read the new values.
		if (result.getResult() == 1) {
			SaveCultureInfo.saveFucusAreaId(mContext, focusAreaInfo.getAreaId());
			SaveCultureInfo.saveAreaname(mContext, focusAreaInfo.getAreaName());
			SaveCultureInfo.saveAreaChanged(mContext, true);
			asyncTaskListener.onPostExecute(result);
		}
		ToastManager.showTextToast(mContext, result.getMsg());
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
