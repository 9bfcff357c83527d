/*
 * Displays one cloud file or folder as a list row with a type icon, a size and owner line, and a
 * state button. For a file, the button shows whether a local book with the same MD5 and title
 * exists. Tapping the button hands the file to the CloudBookSaver with this view as download
 * listener, and onStart switches the icon to the downloaded one. Folders get an arrow with no
 * click handler, and delete taps go to the CloudFileDeleteListener. setBookDao must be called
 * before binding a file that has an MD5.
 */
package com.gartetor.cloud.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chaoxing.core.ResourceUtils;
import com.chaoxing.core.util.ViewUtils;
import com.chaoxing.dao.BookDao;
import com.chaoxing.document.Book;
import com.chaoxing.download.DownloadListener;
import com.gartetor.cloud.CloudBookSaver;
import com.gartetor.cloud.CloudFile;

import java.util.Iterator;
import java.util.List;

public class CloudFileView extends RelativeLayout implements View.OnClickListener,
		DownloadListener {
	
	private ImageView coverView;
	private TextView titleView;
	private TextView sizeView;
	private ImageView stateView;
	private TextView deleteView;
	
	/**
	 * The file from the last bind; both click handlers act on it, so a reused row acts on whatever
	 * it currently shows.
	 */
	private CloudFile cloudFile;
	private CloudBookSaver fileDownload;
	private BookDao bookDao;
	private CloudFileDeleteListener deleteListener;
	
	public CloudFileView(Context context) {
		this(context, null);
	}

	public CloudFileView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CloudFileView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		coverView = (ImageView) ViewUtils.findView(this,
				ResourceUtils.getId(getContext(), "ivCover"));
		titleView = (TextView) ViewUtils.findView(this,
				ResourceUtils.getId(getContext(), "tvTitle"));
		sizeView = (TextView) ViewUtils.findView(this,
				ResourceUtils.getId(getContext(), "tvSize"));
		stateView = (ImageView) ViewUtils.findView(this,
				ResourceUtils.getId(getContext(), "ivState"));
		deleteView = (TextView) ViewUtils.findView(this, 
				ResourceUtils.getId(getContext(), "tvDelete"));
		// The delete label is wired once here, while the state button's listener is set on every
		// bind because it depends on the download state.
		deleteView.setOnClickListener(this);
	}

	/**
	 * The argument must not be null, since equals is called on it.
	 */
	public void bind(CloudFile cloudFile) {
		if (!cloudFile.equals(this.cloudFile)) {
			this.cloudFile = cloudFile;
		}
		
		titleView.setText(cloudFile.getName());
		
		setCover(cloudFile);
		if (cloudFile.isDirectory()) {
			coverView.setImageResource(0);
			stateView.setImageResource(ResourceUtils.getDrawableId(getContext(),
					"right_arrow"));
			stateView.setOnClickListener(null);
		} else {
			setCover(cloudFile);	
			setDownloadState(isDownloaded(cloudFile.getMd5(), cloudFile.getName()));
		}

		titleView.setText(cloudFile.getName());
		
		// Builds the subtitle from size and owner. For example, size "1.2MB" with no owner gives
		// "1.2MB    ", and the line stays visible; when both are empty the line is hidden with
		// GONE.
		String sub = "";
		if (!TextUtils.isEmpty(cloudFile.getSize())) {
			sub += cloudFile.getSize() + "    ";
		}
		if (!TextUtils.isEmpty(cloudFile.getOwner())) {
			sub += "来自: " + cloudFile.getOwner();
		}
		if (!TextUtils.isEmpty(sub)) {
			sizeView.setText(sub);
			sizeView.setVisibility(View.VISIBLE);
		} else {
			sizeView.setVisibility(View.GONE);
		}
	}

	private void setCover(CloudFile cloudFile) {
		// A dot is prepended because Book.getBookType is given the suffix as an extension; any
		// type code not listed falls back to the epub icon.
		switch (Book.getBookType("." + cloudFile.getSuffix())) {
		case 12:
			coverView.setImageResource(ResourceUtils.getDrawableId(getContext(),
					"cloud_ic_pdf"));
			break;
		case 1:
			coverView.setImageResource(ResourceUtils.getDrawableId(getContext(),
					"cloud_ic_epub"));
			break;
		case 4:
			coverView.setImageResource(ResourceUtils.getDrawableId(getContext(),
					"cloud_ic_txt"));
			break;
		case 6:
		case 9:
			coverView.setImageResource(ResourceUtils.getDrawableId(getContext(),
					"cloud_ic_word"));
			break;
		default:
			coverView.setImageResource(ResourceUtils.getDrawableId(getContext(),
					"cloud_ic_epub"));
			break;
		}
	}
	
	/**
	 * A file counts as downloaded only when some local book has the same MD5 and a title equal to
	 * the file name. A null or empty MD5 returns false without querying bookDao.
	 */
	private boolean isDownloaded(String md5, String fileName) {
		if (TextUtils.isEmpty(md5)) {
			return false;
		}
		Book book;
		List<Book> books = bookDao.getByMd5(md5);
		
		for (Iterator<Book> it = books.iterator(); it.hasNext();) {
			if ((book = it.next()).title.equals(fileName)) {
				return true;
			}
		}
		return false;
	}
	
	private void setDownloadState(boolean downloaded) {
		// A downloaded row drops the click listener, so taps on the icon do nothing; otherwise
		// taps go to onClick, which starts adding the file to the shelf.
		if (downloaded) {
			stateView.setImageResource(ResourceUtils.getDrawableId(getContext(),
					"opds_downloaded"));
			stateView.setOnClickListener(null);
		} else {
			stateView.setImageResource(ResourceUtils.getDrawableId(getContext(),
					"channel_btn_add"));
			stateView.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View view) {
		// Taps on stateView arrive only while it shows the add icon, because setDownloadState
		// clears the listener otherwise; a null saver or delete listener makes the tap do nothing.
		if (view.equals(stateView)) {
			if (fileDownload != null) {
				fileDownload.addToShelf(cloudFile, this);
			}
		} else if (view.equals(deleteView)) {
			if (deleteListener != null) {
				deleteListener.onDelete(cloudFile);
			}
		}
	}

	public CloudFile getCloudFile() {
		return cloudFile;
	}

	public void setCloudFile(CloudFile cloudFile) {
		this.cloudFile = cloudFile;
	}

	public CloudBookSaver getFileDownload() {
		return fileDownload;
	}

	public void setFileDownload(CloudBookSaver fileDownload) {
		this.fileDownload = fileDownload;
	}

	public BookDao getBookDao() {
		return bookDao;
	}

	public void setBookDao(BookDao bookDao) {
		this.bookDao = bookDao;
	}

	@Override
	public void onCancel(String tag) {}

	@Override
	public void onProgress(String tag, long completedLength, long totalLength, long timeLeft) {}

	/**
	 * The icon switches to downloaded as soon as the saver reports a start; the other download
	 * callbacks leave the row unchanged.
	 */
	@Override
	public void onStart(String tag) {
		setDownloadState(true);
	}

	@Override
	public void onCompleted(String tag) {}

	@Override
	public void onError(String tag, Throwable error) {};
	
	@Override
	public void onWaiting(String tag) {}
	
	@Override
	public boolean onFileLength(String tag, Context ctx, long completeLen, long totalLen) {
		return false;
	}

	@Override
	public void onRelease() {
		
	}
	
	public void setOnDeleteListener(CloudFileDeleteListener deleteListener) {
		this.deleteListener = deleteListener;
	}
	
	/**
	 * Receives the file the row is bound to at the moment of the tap.
	 */
	public interface CloudFileDeleteListener {
		public void onDelete(CloudFile cloudFile);
	}

}
