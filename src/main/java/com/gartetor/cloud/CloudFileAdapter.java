/*
 * Adapts cloud files to rows whose inner CloudFileView is bound to one file at a time. Each bind
 * also supplies the DAO, the shelf saver and a delete callback. It keeps each row's link to the
 * download registry current as rows are recycled. Delete events from rows are forwarded to the
 * adapter's own listener, which is read at the time of the delete.
 */
package com.gartetor.cloud;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.chaoxing.core.ResourceUtils;
import com.chaoxing.dao.BookDao;
import com.chaoxing.download.DownloadViewRegistry;
import com.gartetor.cloud.view.CloudFileView;
import com.gartetor.ui.BaseListAdapter;

import java.util.List;

public class CloudFileAdapter extends BaseListAdapter<CloudFile> {

	private CloudBookSaver shelfHelper;
	private BookDao bookDao;
	private OnDeleteListener deleteListener;

	public CloudFileAdapter(Context context, List<CloudFile> files) {
		super(context, files);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view of some other type is discarded, and the row is inflated fresh.
		if (convertView == null || !(convertView instanceof CloudFileView)) {
			convertView = inflater.inflate(ResourceUtils.getLayoutId(context, "cloud_file_list_item"), null);
		}

		CloudFile file = items.get(position);
		// The bound view is looked up inside the row by id, so the row layout must contain
		// cloudFileView.
		CloudFileView cloudFileView = (CloudFileView) convertView.findViewById(ResourceUtils.getId(context, "cloudFileView"));
		// a recycled view stops following the download of its previous file
		CloudFile fileInfo = cloudFileView.getCloudFile();
		if (fileInfo != null) {
			// A recycled row is unregistered from its old file's download; any row is then
			// registered when its new file is downloading.
			if (DownloadViewRegistry.isRegistered(fileInfo.getId())) {
				DownloadViewRegistry.unregister(fileInfo.getId(), cloudFileView);
			}
		}
		if (DownloadViewRegistry.isRegistered(file.getId())) {
			DownloadViewRegistry.register(file.getId(), cloudFileView);
		}
		cloudFileView.setBookDao(bookDao);
		cloudFileView.bind(file);
		// The bookDao, saver and listener come from the adapter's fields; rows bound before the
		// setters were called keep the null values they got.
		cloudFileView.setFileDownload(shelfHelper);
		// A new forwarding listener is attached on every bind. It reads deleteListener when a
		// delete happens, so a listener set later still receives the events.
		cloudFileView.setOnDeleteListener(new CloudFileView.CloudFileDeleteListener() {

			@Override
			public void onDelete(CloudFile deleteFile) {
				if (deleteListener != null) {
					deleteListener.onDelete(deleteFile);
				}
			}
		});

		return convertView;
	}

	public CloudBookSaver getShelfHelper() {
		return shelfHelper;
	}

	public void setShelfHelper(CloudBookSaver shelfHelper) {
		this.shelfHelper = shelfHelper;
	}

	public BookDao getBookDao() {
		return bookDao;
	}

	public void setBookDao(BookDao bookDao) {
		this.bookDao = bookDao;
	}
	
	public void setOnDeleteListener(OnDeleteListener deleteListener) {
		this.deleteListener = deleteListener;
	}

	public static interface OnDeleteListener {
		public void onDelete(CloudFile deleteFile);
	}
}
