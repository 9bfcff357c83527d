/*
 * Loads cloud file listings page by page into a list and adapter that the caller supplies. Each
 * load runs a CloudFileLoadTask. When the task finishes, the list is cleared (on a refresh) or
 * extended (when a page is appended), the adapter is notified, the loading view is hidden and the
 * listener is called. The returned Insets are kept as page info that drives hasMorePages. The
 * list, adapter and, for loads, the listener must be set before the first load, because they are
 * used without null checks.
 */
package com.gartetor.cloud;

import android.view.View;

import com.gartetor.document.Insets;
import com.gartetor.task.DefaultTaskListener;
import com.gartetor.ui.BaseListAdapter;

import java.util.List;

public class CloudFileLoader {

	private List<CloudFile> fileList;
	private BaseListAdapter<CloudFile> adapter;
	private View loadingView;
	private OnLoadListener loadListener;

	/**
	 * Page info from the last successful load: getTop is read as the current page and getRight as
	 * its upper bound.
	 */
	private Insets pageInfo;
	private CloudFileLoadTask loadTask;

	public void refresh(String url) {
		loadFolder(url, false);
	}

	public void loadFolder(String url, final boolean append) {
		// ignore the request while a previous load is still running
		if (loadTask != null && !loadTask.isFinished()) {
			return;
		}
		loadTask = new CloudFileLoadTask();
		loadTask.setListener(new DefaultTaskListener() {

			@Override
			public void onPostExecute(Object result) {
				// A refresh clears the list even when the load fails, so a failed refresh leaves
				// the list empty.
				if (!append) {
					fileList.clear();
					adapter.notifyDataSetChanged();
				}

				// A null result keeps the earlier page info, so hasMorePages still reflects the
				// last good load.
				if (result != null) {
					pageInfo = (Insets) result;
					List<CloudFile> files = loadTask.getFiles();
					if (files != null) {
						CloudFileLoader.this.fileList.addAll(files);
						adapter.notifyDataSetChanged();
					}
				}

				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}

				if (loadListener != null) {
					loadListener.onLoadFinished2();
				}
			}

		});
		loadTask.execute(new String[]{url});
	}

	/**
	 * This returns true even when the request is dropped because a load is already running. With
	 * no more pages, the listener is still called so the caller can end its footer state.
	 */
	public boolean loadNextPage(String url) {
		if (hasMorePages()) {
			loadFolder(url, true);
			return true;
		}
		if (loadListener != null) {
			loadListener.onLoadFinished2();
		}
		return false;
	}

	/**
	 * Example: top 2 and right 5 give true, while top 5 and right 5 give false. Before any
	 * successful load this is false.
	 */
	public boolean hasMorePages() {
		if (pageInfo == null) {
			return false;
		}

		return pageInfo.getTop() < pageInfo.getRight();
	}

	public void setFileList(List<CloudFile> fileList) {
		this.fileList = fileList;
	}

	public void setAdapter(BaseListAdapter<CloudFile> adapter) {
		this.adapter = adapter;
	}

	public void setLoadingView(View loadingView) {
		this.loadingView = loadingView;
	}

	public void setOnLoadListener(OnLoadListener loadListener) {
		this.loadListener = loadListener;
	}

	public Insets getPageInfo() {
		return pageInfo;
	}

	public static interface OnLoadListener {
		public void onLoadFinished2();
	}
}
