/*
 * Background check that builds the list of shelf books still to upload. buildUploadList turns
 * shelf books into UploadFileInfo entries, computing and storing a missing MD5; buildRequestJson
 * packs each MD5, title and size into a JSON array; queryServerStates posts it to the check URL
 * and parses the returned crc and state pairs; and removeUploaded drops matching local files. The
 * resulting list goes to the TaskListener's onPostExecute. The DAOs and UploadManager must be set
 * before execute.
 */
package com.gartetor.cloud.upload;

import android.content.Context;
import android.text.TextUtils;

import com.chaoxing.bookshelf.BookshelfManager;
import com.chaoxing.dao.BookDao;
import com.chaoxing.dao.ShelfDao;
import com.chaoxing.document.Book;
import com.chaoxing.upload.entity.UploadFileInfo;
import com.chaoxing.util.BookFileUtil;
import com.gartetor.bookstore.BookstoreApi;
import com.gartetor.cloud.manager.UploadManager;
import com.gartetor.util.Md5Util;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取书架上的书籍，缺少MD5时先计算并保存，再到服务器查询状态，
 * 从列表中移除服务器返回的文件
 * 
 */
@SuppressWarnings("unused")
public class UploadTask extends MyAsyncTask {

	private Context context;
	private ShelfDao shelfDao;
	private UploadManager uploadManager;
	private BookDao bookDao;

	private TaskListener listener;

	private List<UploadFileInfo> uploadFiles;
	private JSONArray requestJson;

	public UploadTask(Context context) {
		super();
		this.context = context;
		uploadFiles = new ArrayList<UploadFileInfo>();
		requestJson = new JSONArray();
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return runUploadCheck((Void[]) params);
	}

	protected List<UploadFileInfo> runUploadCheck(Void... params) {
		buildUploadList();
		try {
			buildRequestJson();
			List<ServerFileState> states = queryServerStates(requestJson
					.toString());
			if (uploadFiles != null && states != null) {
				removeUploaded(uploadFiles, states);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A JSONException is caught above and the list is returned unfiltered; a null server reply
		// also skips filtering.
		return uploadFiles;
	}

	/**
	 * 从本地读取上传列表
	 */
	private void buildUploadList() {
		List<Book> books = shelfDao.getAllshelfbooks();
		for (Book book : books) {
			// Books the manager already records as uploaded are skipped by ssid, which also
			// becomes the upid.
			if(uploadManager.isUploaded(book.getSsid())){
				continue;
			}
			BookshelfManager bookshelf = BookshelfManager.getInstance();
			UploadFileInfo uploadInfo = new UploadFileInfo();
			uploadInfo.setUpid(book.getSsid());
			uploadInfo.setTitle(book.getTitle());
			uploadInfo.setAutor(book.getAuthor());
			uploadInfo.setFileType(UploadFileInfo.bookType);
			uploadInfo.setAbstracts(book.getDescription());
			// Without a stored path, the book's default file location from BookFileUtil is used,
			// and the book is dropped if that file is absent.
			if (StringUtils.isEmpty(book.getBookPath())) {
				File oldBookFile = BookFileUtil.getBookFile(book);
				if (!oldBookFile.exists()) {
					continue;
				}
				uploadInfo.setLocalPath(oldBookFile.getAbsolutePath());
			} else {
				uploadInfo.setLocalPath(book.getBookPath());
			}

			uploadInfo.setUploadUrl(BookstoreApi.getUploadUrl());

			// A missing MD5 is computed from the file and written back through bookDao so later
			// runs skip the hashing; if hashing throws, the book is left out of the list.
			if (TextUtils.isEmpty(book.getMd5())) {
				try {
					File file = new File(uploadInfo.getLocalPath());
					String md5 = Md5Util.getFileMd5(file);
					book.setMd5(md5);
					bookDao.updateMd5(book.getSsid(), md5);
				} catch (Exception e) {
					continue;
				}
			}
			uploadInfo.setMd5(book.getMd5());
			uploadInfo.setOwner(bookshelf.getOwner(context));
			
			uploadFiles.add(uploadInfo);

		}
	}

	/**
	 * 生成查询请求的json
	 */
	private void buildRequestJson() throws JSONException {
		for (UploadFileInfo uploadInfo : uploadFiles) {
			JSONObject obj = new JSONObject();
			obj.put("crc", uploadInfo.getMd5());
			obj.put("name", uploadInfo.getTitle());
			// File.length returns 0 for a missing file, so filesize is then 0.
			obj.put("filesize", new File(uploadInfo.getLocalPath()).length());
			requestJson.put(obj);
		}
	}

	/**
	 * 将json提交到服务器查询文件状态
	 */
	private List<ServerFileState> queryServerStates(String md5s)
			throws JSONException {
		// 提交待查询的json
		List<NameValuePair> data = new ArrayList<NameValuePair>();
		data.add(new BasicNameValuePair("res", NetworkUtils.encode(md5s)));
		String content = NetworkUtils.post(
				BookstoreApi.getCheckUrl(), data);
		// An empty reply returns null, which leaves the list unfiltered; a reply whose result is
		// not 1 gives an empty list with the same effect.
		if (TextUtils.isEmpty(content)) {
			return null;
		}

		// 解析服务器返回的文件状态
		List<ServerFileState> serverStates = new ArrayList<ServerFileState>();
		JSONObject parentJson = new JSONObject(content);
		if (parentJson.optInt("result") == 1) {
			JSONArray array = parentJson.optJSONArray("msg");

			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonFile = array.optJSONObject(i);
				if (jsonFile != null) {
					ServerFileState fileState = new ServerFileState();
					fileState.crc = jsonFile.optString("crc");
					// getInt throws JSONException when state is missing, which aborts the whole
					// parse back in runUploadCheck.
					fileState.state = jsonFile.getInt("state");
					serverStates.add(fileState);
				}
			}
		}

		return serverStates;
	}

	/**
	 * 从上传列表中移除服务器返回的文件
	 */
	private void removeUploaded(List<UploadFileInfo> uploadFiles,
			List<ServerFileState> serverStates) {
		// Removes every local file whose MD5 matches a returned crc, whatever the state value.
		for (ServerFileState serverFileState : serverStates) {
			for (int i = 0; i < uploadFiles.size(); i++) {
				UploadFileInfo uploadInfo = uploadFiles.get(i);
				String md5 = uploadInfo.getMd5();

				if (md5 == null || !md5.equals(serverFileState.crc)) {
					continue;
				}

				uploadFiles.remove(i);
				// Stepping i back keeps the element that shifted into slot i from being skipped:
				// with two matching files, removing index 0 sets i to -1, the loop raises it to 0
				// and checks the former second file.
				i--;
			}
		}
	}

	/**
	 * Holds one crc and state pair from the server reply; equals compares both fields, though
	 * removeUploaded matches on crc alone.
	 */
	class ServerFileState {

		public static final int STATE_PENDING = 1;
		public static final int STATE_DONE = 2;

		int state = STATE_PENDING;
		String crc;

		@Override
		public boolean equals(Object o) {
			ServerFileState serverFile = (ServerFileState) o;
			return serverFile.crc.equals(crc) && state == serverFile.state;
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (listener != null) {
			listener.onPreExecute();
		}
	}

	@Override
	protected void onPostExecute(Object results) {
		// The raw result is cast back to the list built in runUploadCheck and handed to
		// onListReady, which calls the base handler and then the listener.
		onListReady((List<UploadFileInfo>) results);
	}

	protected void onListReady(List<UploadFileInfo> result) {
		super.onPostExecute(result);
		if (listener != null) {
			listener.onPostExecute(result);
		}
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		onFileProgress((UploadFileInfo[]) values);
	}

	protected void onFileProgress(UploadFileInfo... values) {
		super.onProgressUpdate(values);
		if (listener != null) {
			listener.onUpdateProgress(values);
		}
	}

	public ShelfDao getShelfDao() {
		return shelfDao;
	}

	public void setShelfDao(ShelfDao shelfDao) {
		this.shelfDao = shelfDao;
	}

	public void setBookDao(BookDao bookDao) {
		this.bookDao = bookDao;
	}

	public UploadManager getUploadManager() {
		return uploadManager;
	}

	public void setUploadManager(UploadManager uploadManager) {
		this.uploadManager = uploadManager;
	}

	public TaskListener getListener() {
		return listener;
	}

	public void setListener(TaskListener listener) {
		this.listener = listener;
	}

}
