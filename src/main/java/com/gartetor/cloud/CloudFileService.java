/*
 * Fetches a single cloud file record from a given URL on a background task and hands it to a
 * TaskListener. The file info, hot cloud and my cloud requests differ only in the URL they build.
 * The task downloads the response as a string and parses the JSON into a CloudFile with an id,
 * name and open flag, or into null. On the UI thread it passes the result to the listener.
 */
package com.gartetor.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.chaoxing.bookshelf.BookshelfHelper;
import com.gartetor.bookstore.ApiUrls;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;
import com.gartetor.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudFileService {

	public void fetchFileInfo(String fid, TaskListener listener) {
		FileInfoTask task = new FileInfoTask();
		task.setCallback(listener);
		task.execute(new String[]{ApiUrls.getFileInfoUrl(fid)});
	}

	public void fetchHotCloud(TaskListener listener) {
		FileInfoTask task = new FileInfoTask();
		task.setCallback(listener);
		task.execute(new String[]{ApiUrls.getHotCloudUrl()});
	}

	public void fetchMyCloud(TaskListener listener) {
		FileInfoTask task = new FileInfoTask();
		task.setCallback(listener);
		task.execute(new String[]{ApiUrls.getMyCloudUrl()});
	}

	/**
	 * Wraps MyAsyncTask so that the parsed file reaches a TaskListener. The callback must be set
	 * before execute to receive the result.
	 */
	class FileInfoTask extends MyAsyncTask {

		private TaskListener callback;

		@Override
		protected void onPostExecute(Object result) {
			deliverFile((CloudFile) result);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return fetchFile((String[]) params);
		}

		/**
		 * Only the first parameter is used as the URL.
		 */
		protected CloudFile fetchFile(String... params) {
			String infoUrl = params[0];
			String result = NetworkUtils.fetchString(infoUrl);
			CloudFile file = parseFile(result);
			return file;
		}
		
		private CloudFile parseFile(String result) {
			// An empty or null response gives a null file with no parse attempt.
			if (TextUtils.isEmpty(result)) {
				return null;
			}
			CloudFile file = null;
			JSONObject json = null;
			try {
				json = new JSONObject(result);
				// A file is built only when "result" is 1 and "msg" is an object. In every other
				// case, including a JSON parse error, the listener gets null.
				if (json.optInt("result") == 1) {
					JSONObject msg = json.optJSONObject("msg");
					if (msg != null) {
						file = new CloudFile();
						file.setId(msg.optString("id"));
						file.setName(msg.optString("name"));
						// Missing fields fall back to an empty string for the id and name, and to
						// false for open.
						file.setOpen(msg.optBoolean("open"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return file;
		}

		protected void deliverFile(CloudFile result) {
			// The base task's post-execute handling runs before the callback receives the file.
			super.onPostExecute(result);
			if (callback != null) {
				callback.onPostExecute(result);
			}
		}

		public TaskListener getCallback() {
			return callback;
		}

		public void setCallback(TaskListener callback) {
			this.callback = callback;
		}

	}
	
	public static String getBookshelfId(Context context) {
		return BookshelfHelper.getInstance().getShelfId(context);
	}
}
