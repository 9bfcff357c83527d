/*
 * Fetches one page of cloud files as JSON in the background, turns each usable entry of its list
 * into a CloudFile, appends it to the task's own list and passes it to the listener one at a time,
 * then returns the paging numbers packed into an Insets. The untyped overrides only cast and
 * forward to the typed onProgressUpdate and onPostExecute, which call the TaskListener when one is
 * set. The listener must be set before the task runs for onPreExecute to reach it, and getFiles
 * returns the same list that parsing fills.
 */
package com.gartetor.cloud;

import com.gartetor.document.Insets;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;
import com.gartetor.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudFileLoadTask extends MyAsyncTask {
	
	private TaskListener listener;
	private List<CloudFile> files = new ArrayList<CloudFile>();

	@Override
	protected void onPostExecute(Object result) {
		onPostExecute((Insets) result);
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		onProgressUpdate((CloudFile[]) values);
	}
	
	@Override
	protected Object doInBackground(Object[] p) {
        return fetchPage((String[]) p);
	}
	
	/**
	 * Only the first argument is read, as the URL; an empty argument array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	protected Insets fetchPage(String... params) {
        String url = params[0];
        return parsePage(url, files);
    }

    /**
     * If the fetch gives null, the JSON cannot be parsed or result is not 1, the Insets comes back
     * as freshly constructed, with no paging field set.
     */
    private Insets parsePage(String url, List<CloudFile> response) {
		String strResult = NetworkUtils.fetchContent(url);
        Insets pageInfo = new Insets();
		if(strResult != null){
            try {
                JSONObject jsonObj = new JSONObject(strResult);
                // optInt yields 0 for a missing or non-numeric "result", so such a reply is
                // handled like a failure.
                int ret = jsonObj.optInt("result");
                if(ret == 1){
                    JSONObject msg = jsonObj.optJSONObject("msg");
                    // The paging numbers go into the Insets slots: page in top, pageSize in
                    // bottom, pageCount in right, allCount in left. For example,
                    // {"page":2,"pageSize":20,"pageCount":5,"allCount":93} gives top 2, bottom 20,
                    // right 5 and left 93.
                    pageInfo.setTop(msg.optInt("page"));
                    pageInfo.setBottom(msg.optInt("pageSize"));
                    pageInfo.setRight(msg.optInt("pageCount"));
                    pageInfo.setLeft(msg.optInt("allCount"));

                    JSONArray arr = msg.optJSONArray("list");
                    JSONObject item;
                    CloudFile file;
                    if(arr != null){
                        for(int i = 0; i < arr.length(); i++){
                            item = arr.optJSONObject(i);
                            // Entries that are not JSON objects are skipped without stopping the
                            // loop.
                            if(item != null){
                                file = new CloudFile();
                                file.setId(item.optString("id"));
                                file.setName(item.optString("name"));
                                // The JSON keys differ from the setters here: "path" fills the
                                // URL, "crc" fills the MD5 and "from" fills the owner.
                                file.setUrl(item.optString("path"));
                                file.setSuffix(item.optString("suffix"));
                                file.setDescription(item.optString("description"));
                                file.setCover(item.optString("cover"));
                                file.setDirectory(item.optBoolean("directory"));
                                file.setRoot(item.optBoolean("root"));
                                file.setOpen(item.optBoolean("open"));
                                file.setSize(item.optString("size"));
                                file.setMd5(item.optString("crc"));
                                file.setOwner(item.optString("from"));
                                response.add(file);
                                // published as a CloudFile[] so onProgressUpdate can cast it back
                                publishProgress(new CloudFile[]{file});
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // A parse error ends the loop early; files already added and published stay in the
                // list, and the Insets keeps any paging values already set.
                e.printStackTrace();
            }
		}
        return pageInfo;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(listener != null){
			listener.onPreExecute();
		}
	}
	
	protected void onProgressUpdate(CloudFile... values) {
		super.onProgressUpdate(values);
		if(listener != null){
			// An empty or null array still produces a listener call, with null.
			CloudFile vo = values != null && values.length > 0 ? values[0] : null;
			listener.onUpdateProgress(vo);
		}
	}
	
	protected void onPostExecute(Insets pageInfo) {
		super.onPostExecute(pageInfo);
		if(listener != null){
			listener.onPostExecute(pageInfo);
		}
	}

	public void setListener(TaskListener listener) {
		this.listener = listener;
	}
	
	public List<CloudFile> getFiles(){
		return files;
	}

}
