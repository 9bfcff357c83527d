/*
 * Shows the files UploadManager holds for the book type in a right-swipe list and lets the user
 * pause, resume or delete them. Taps switch a file between running and paused through
 * UploadServiceClient, while deletion from the event listener or from each row's delete handler
 * cancels the task, drops the row and removes the record from the manager. The adapter keeps each
 * recycled UploadView registered as a listener of the task it currently shows.
 */
package com.gartetor.cloud.upload;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.chaoxing.core.BaseFragment;
import com.chaoxing.dao.ShelfDao;
import com.chaoxing.upload.UploadTasks;
import com.chaoxing.upload.entity.UploadFileInfo;
import com.gartetor.bookstore.BookstoreApi;
import com.gartetor.cloud.manager.UploadManager;
import com.gartetor.cloud.view.UploadView;
import com.gartetor.ui.BaseListAdapter;
import com.gartetor.widget.SwipeListView;
import com.google.inject.Inject;

import java.util.List;

public class UploadListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, UploadCallbacks.UploadEventListener {

	private SwipeListView listView;
	private Button backButton;
	private TextView titleView;
	
	private UploadListAdapter adapter;
	private List<UploadFileInfo> uploadFiles;
	
	private UploadManager uploadManager;
	private UploadServiceClient uploader;
	
	@Inject
	private ShelfDao shelfDao;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		uploader = new UploadServiceClient();
		uploader.bind(getActivity());
		
		uploadManager = UploadManager.getInstance(getActivity());
		// The adapter wraps this same list, so removals here followed by notifyDataSetChanged
		// update the rows.
		uploadFiles = uploadManager.getUploadFiles(UploadFileInfo.bookType);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutId("cloud_swipelist"), null);
		bindViews(view);
		
		adapter = new UploadListAdapter(getActivity(), uploadFiles);
		adapter.setEventListener(this);
		listView.setSwipeMode(SwipeListView.MODE_RIGHT);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		return view;
	}
	
	public void bindViews(View view) {
		listView = (SwipeListView) findView(view, getViewId("lvContent"));
		backButton = (Button) findView(view, getViewId("btnBack"));
		titleView = (TextView) findView(view, getViewId("tvTitle"));
		findView(view, getViewId("btnDone")).setVisibility(View.GONE);
		findView(view, getViewId("pbWait")).setVisibility(View.GONE);
		
		titleView.setText(getStringId("cloud_upload_list"));
		backButton.setOnClickListener(this);
		backButton.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		if (v.equals(backButton)) {
			getActivity().finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows are UploadView instances carrying their file, so the file is read from the view
		// rather than by position.
		UploadView itemView = (UploadView) view;
		UploadFileInfo uploadFile = itemView.getBook();
		// State 2 (paused or failed) restarts the upload with a fresh upload URL and the row as
		// extra listener; state 0 (running) stops it; a completed file (1) is left alone.
		if (uploadFile.getCompleted() == 2) {
			uploadFile.setUploadUrl(BookstoreApi.getUploadUrl());
			uploader.upload(uploadManager, uploadFile, itemView);
		} else if (uploadFile.getCompleted() == 0) {
			uploader.stopUpload(uploadFile.getUpid());
		}
	}
	
	@Override
	public void onDestroy() {
		uploader.unbind();
		super.onDestroy();
	}
	
	// UploadEventListener methods

	@Override
	public void onRegister(UploadCallbacks.UploadStateListener listener) {

	}

	@Override
	public void onRetry(UploadFileInfo uploadFile) {

	}

	@Override
	public void onPause(UploadFileInfo uploadFile) {

	}

	@Override
	public void onDelete(UploadFileInfo uploadFile) {
    	uploader.cancelUpload(uploadFile.getUpid());
    	uploadFiles.remove(uploadFile);
    	adapter.notifyDataSetChanged();
    	uploadManager.delete(uploadFile.getUpid());
	}

	@Override
	public void onUnregister(UploadCallbacks.UploadStateListener listener) {

	}
	
	// UploadDeleteListener implements
	private class UploadDeleteHandler implements UploadView.UploadDeleteListener {

		@Override
		public void onDelete(UploadFileInfo uploadFile) {
			// Only a running task is cancelled here, while onDelete above cancels without
			// checking.
			if (UploadTasks.isRunning(uploadFile.getUpid())) {
				uploader.cancelUpload(uploadFile.getUpid());
			}
			listView.initFooter();
			uploadFiles.remove(uploadFile);
			adapter.notifyDataSetChanged();
			uploadManager.delete(uploadFile.getUpid());
		}
	}

	class UploadListAdapter extends BaseListAdapter<UploadFileInfo> {
		private UploadCallbacks.UploadEventListener eventListener;
		public UploadListAdapter(Context context, List<UploadFileInfo> objects) {
			super(context, objects);
		}
		
		public void bindView(View view, Context context, int position) {
			UploadFileInfo uploadFile = items.get(position);
			UploadView itemView = (UploadView) view;
			itemView.setEventAdapter(eventListener);
			UploadFileInfo _uploadFile = itemView.getBook();
			// A recycled view already showing the same upid is left as is, so its task listener is
			// not removed and added again on every scroll; the event listener is still reset each
			// time.
			if (_uploadFile == null || !uploadFile.getUpid().equals(_uploadFile.getUpid())) {
				bindUploadItem(uploadFile, itemView);
			}
		}
		
		private void bindUploadItem(UploadFileInfo uploadFile, UploadView itemView) {
			UploadFileInfo _uploadFile = itemView.getBook();
			if (_uploadFile != null) {
				String taskId = _uploadFile.getUpid();
				// Before reuse the view is detached from the task of the file it showed before,
				// otherwise that task's progress would keep updating this row.
				if (UploadTasks.isRunning(taskId)) {
					UploadTasks.removeListener(taskId, itemView);
				}
			}
			itemView.clearBook();
			itemView.setBook(uploadFile);
			itemView.bind(uploadFile);
			itemView.setOnDeleteListener(new UploadDeleteHandler());
			
			String taskId = String.valueOf(uploadFile.getUpid());
			// A running task gets the view as listener; a stopped unfinished file is drawn as
			// paused, and a queued one is then drawn as waiting.
			if (UploadTasks.isRunning(taskId)) {
				UploadTasks.addListener(taskId, itemView);
			} else {
				if (uploadFile.getCompleted() != 1) {
					itemView.onPause(taskId);
				}
			}
			
			if (UploadTasks.isWaiting(taskId)) {
				itemView.onWaiting(taskId);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int layoutId = getLayoutId("cloud_upload_item");
			if (convertView == null) {
				convertView = inflater.inflate(layoutId, null);
			}
			bindView(convertView, context, position);
			return convertView;
		}
		
		public void setEventListener(UploadCallbacks.UploadEventListener listener) {
			this.eventListener = listener;
		}
	}
}
