/*
 * Shows the state of one upload as a row with a type icon, title, size or status text, progress
 * bar and state icon. Upload callbacks write lengths and a completion code into the shared
 * UploadFileInfo, then post a message to a Handler that redraws the row from that info, so views
 * are touched only on the handler's thread. The row registers with the event adapter when attached
 * and unregisters when detached; unbind removes it from UploadManager. setBook must run before
 * bind and before any callback arrives, since both read the stored info.
 */
package com.gartetor.cloud.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chaoxing.core.ResourceUtils;
import com.chaoxing.document.Book;
import com.chaoxing.download.DownloadListener;
import com.chaoxing.upload.UploadManager;
import com.chaoxing.upload.entity.UploadFileInfo;
import com.gartetor.cloud.upload.UploadCallbacks;

import java.io.File;

public class UploadView extends LinearLayout implements View.OnClickListener,
		DownloadListener, UploadCallbacks.UploadStateListener {

	// 通过Const来记录状态
	public final static int MSG_UPLOADING = 0;// 上传
	public final static int MSG_PROGRESS = 1;// 进度
	public final static int MSG_COMPLETED = 2;// 完成
	public final static int MSG_PAUSED = 3;// 暂停
	public final static int MSG_RESUMED = 4;// 重新开始
	public final static int MSG_CANCELLED = 5;// 取消，重新开始
	public final static int MSG_WAITING = 6;// 等待
	public final static int MSG_ERROR = 7;// 失败
	public final static int MSG_FILE_LENGTH = 8;// 长度

	// 对应于上传状态
	private static final int STATE_UPLOADING = 0;
	private static final int STATE_COMPLETED = 1;
	private static final int STATE_PAUSED = 2;
	private static final int STATE_WAITING = 3;
	private static final int STATE_ERROR = 4;
	

	/**
	 * Kept from the constructor for resource lookups; the one-argument constructor goes through
	 * the two-argument one, so it is set either way.
	 */
	private Context context = null;

	protected final String TAG = UploadView.class.getSimpleName();

	private UploadCallbacks.UploadEventListener eventAdapter;


	private ImageView coverView;
	private TextView titleView;
	private TextView sizeView;
	private ProgressBar progressBar;
	// 图标
	private ImageView stateView;
	private TextView deleteView;
	private UploadDeleteListener onDeleteListener;
	

	/**
	 * Callbacks and handler messages read the stored info, so setBook must be called again before
	 * this row receives any.
	 */
	public void clearBook() {
		uploadFileInfo = null;
	}
	
	public UploadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public UploadView(Context context) {
		this(context, null);
	}

	@Override
	protected void onFinishInflate() {

		super.onFinishInflate();

		coverView = (ImageView) findViewById(ResourceUtils.getId(context,
				"ivCover"));
		titleView = (TextView) findViewById(ResourceUtils.getId(context,
				"tvTitle"));
		sizeView = (TextView) findViewById(ResourceUtils.getId(context,
				"tvSize"));
		progressBar = (ProgressBar) findViewById(ResourceUtils.getId(
				context, "pbUpload"));
		// The bar works in percent, matching getUploadProgress, which returns 0 to 100.
		progressBar.setMax(100);
		progressBar.setProgress(0);
		stateView = (ImageView) findViewById(ResourceUtils.getId(
				context, "ivState"));
		deleteView = (TextView) findViewById(ResourceUtils.getId(getContext(), 
				"tvDelete"));
		deleteView.setOnClickListener(this);
	}

	private UploadFileInfo uploadFileInfo;

	public void setBook(UploadFileInfo info) {
		this.uploadFileInfo = info;
	}

	public UploadFileInfo getBook() {
		return uploadFileInfo;
	}

	/**
	 * Title and completion code come from the argument, but the progress comes from the stored
	 * info, so the same info should have been passed to setBook first.
	 */
	public void bind(UploadFileInfo info) {

		titleView.setText(info.getTitle());

		// Code 1 means finished: the bar is hidden and setState shows the size and date instead of
		// a byte count.
		if (info.getCompleted() == 1) {
			progressBar.setVisibility(View.GONE);
		} else {
			// 设置进度
			progressBar.setProgress(getUploadProgress());
			progressBar.setVisibility(View.VISIBLE);
		}
		// The completion code is passed straight to setState, so codes 0, 1 and 2 only work
		// because they equal the uploading, completed and paused state values.
		setState(info.getCompleted());
		setCover(info);
	}

	/**
	 * The size is read from the local file, so a file no longer on disk shows "0B"; the date is
	 * the upload time that onCompleted sets.
	 */
	private String getLoadSizeText() {
		String fileSize = formatSize(new File(uploadFileInfo.getLocalPath())
				.length());

		String date = formatDate(uploadFileInfo.getUploadTime());

		return fileSize + " " + date;
	}

	private void setCover(UploadFileInfo info) {
		int type = fileBookType(new File(info.getLocalPath()));
		switch (type) {
		case 1:
			coverView.setImageResource(ResourceUtils.getDrawableId(context,
					"cloud_ic_epub"));
			break;
		case 6:
			coverView.setImageResource(ResourceUtils.getDrawableId(context,
					"cloud_ic_word"));
			break;
		case 4:
			coverView.setImageResource(ResourceUtils.getDrawableId(context,
					"cloud_ic_txt"));
			break;
		case 12:
			coverView.setImageResource(ResourceUtils.getDrawableId(context,
					"cloud_ic_pdf"));
			break;
		case 9:
			coverView.setImageResource(ResourceUtils.getDrawableId(context,
					"cloud_ic_word"));
			break;
		case 5:
			coverView.setImageResource(ResourceUtils.getDrawableId(context,
					"cloud_ic_pdzx"));
			break;
		case 0:
			coverView.setImageResource(ResourceUtils.getDrawableId(context,
					"cloud_ic_pdz"));
			break;
		default:
			coverView.setImageResource(ResourceUtils.getDrawableId(context,
					"cloud_ic_epub"));
		}
	}

	/**
	 * Returns -1 for a path that is not an existing regular file or has no dot, which setCover
	 * shows as the epub icon; the suffix keeps its dot, so "notes.txt" gives ".txt".
	 */
	private int fileBookType(File path) {
		if (path.isFile()) {
			String name = path.getName();
			int index = name.lastIndexOf('.');
			if (index > -1) {
				String suffix = name.substring(index);
				return Book.getBookType(suffix);
			}
		}
		return -1;
	}

	public void setEventAdapter(UploadCallbacks.UploadEventListener eventAdapter) {
		this.eventAdapter = eventAdapter;
	}

	/**
	 * The Handler is built without a looper argument, so it uses the looper of the thread that
	 * creates the view; callbacks post here rather than touching views themselves.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPLOADING:
				setState(STATE_UPLOADING);
				sizeView.setVisibility(VISIBLE);
				progressBar.setProgress(getUploadProgress());

				break;
			case MSG_PROGRESS:
				// Dropping queued progress messages merges a burst of updates into one redraw;
				// each redraw reads the latest lengths anyway.
				handler.removeMessages(MSG_PROGRESS);
				sizeView.setVisibility(VISIBLE);
				setState(STATE_UPLOADING);
				progressBar.setProgress(getUploadProgress());
				break;
			case MSG_COMPLETED:// 完成

				progressBar.setVisibility(View.GONE);
				// The completed, cancelled and error cases call eventAdapter without a null check,
				// so setEventAdapter must be called before these messages arrive.
				eventAdapter.onPause(uploadFileInfo);
				// 修改状态
				setState(STATE_COMPLETED);

				break;
			case MSG_PAUSED:// 暂停
				sizeView.setVisibility(VISIBLE);
				setState(STATE_PAUSED);
				progressBar.setProgress(getUploadProgress());
				break;
			case MSG_RESUMED:// 继续
				progressBar.setProgress(getUploadProgress());
				sizeView.setVisibility(VISIBLE);
				setState(STATE_UPLOADING);
				break;
			case MSG_FILE_LENGTH:// 文件长度
				progressBar.setProgress(getUploadProgress());
				sizeView.setVisibility(VISIBLE);
				setState(STATE_UPLOADING);
				break;
			case MSG_CANCELLED:// 取消
				// 重试
				sizeView.setVisibility(VISIBLE);
				setState(STATE_PAUSED);
				progressBar.setProgress(getUploadProgress());
				eventAdapter.onRetry(uploadFileInfo);
				break;
			case MSG_ERROR:// 失败
				// 重试
				setState(STATE_ERROR);
				sizeView.setVisibility(VISIBLE);
				eventAdapter.onRetry(uploadFileInfo);
				break;
			case MSG_WAITING:// 等待
				setState(STATE_WAITING);
				break;
			}
		};

	};

	/**
	 * Codes other than the five states leave the icon and text unchanged. Completed clears the
	 * icon and shows size and date, uploading shows byte progress, and paused, waiting and error
	 * show fixed text.
	 */
	private void setState(int state) {
		if (state == STATE_COMPLETED) {
			stateView.setImageBitmap(null);
			sizeView.setText(getLoadSizeText());
		} else if (state == STATE_UPLOADING) {
			stateView.setImageResource(ResourceUtils.getDrawableId(context,
					"state_uploading"));
			sizeView.setText(getUploadProgressText());
		} else if (state == STATE_PAUSED) {
			stateView.setImageResource(ResourceUtils.getDrawableId(context,
					"state_pause"));
			sizeView.setText(ResourceUtils.getString(context, "upload_paused"));

		} else if (state == STATE_WAITING) {
			stateView.setImageResource(ResourceUtils.getDrawableId(context,
					"state_waiting"));
			sizeView.setText(ResourceUtils.getString(context, "upload_waiting"));
		}
		else if(state == STATE_ERROR){
			stateView.setImageResource(ResourceUtils.getDrawableId(context,
					"state_pause"));
			sizeView.setText("上传出错");
		}
	}

	@Override
	public void onStart(String tag) {
		// Completion codes set by the callbacks: 0 while uploading, 1 when completed, 2 when
		// paused, cancelled or failed.
		uploadFileInfo.setCompleted(0);
		handler.sendEmptyMessage(MSG_UPLOADING);
	}

	@Override
	public void onPause(String tag) {
		uploadFileInfo.setCompleted(2);
		uploadFileInfo.setUploadedLength(0);
		handler.sendEmptyMessage(MSG_PAUSED);
	}

	@Override
	public void onProgress(String tag, long completedLength, long totalLength,
			long timeLeft) {

		// Callbacks that check the tag ignore events whose tag is not this upload's upid.
		if (!tag.equals(uploadFileInfo.getUpid()))
			return;

		uploadFileInfo.setFileLength((int) totalLength);
		uploadFileInfo.setUploadedLength((int) completedLength);
		handler.sendEmptyMessage(MSG_PROGRESS);
	}

	@Override
	public void onCompleted(String tag) {
		if (!tag.equals(uploadFileInfo.getUpid()))
			return;

		uploadFileInfo.setCompleted(1);
		uploadFileInfo.setUploadTime(System.currentTimeMillis());

		// The completed message is queued first, then pending progress, paused and resumed
		// messages are removed, so none of them redraws the finished row as in progress.
		handler.sendEmptyMessage(MSG_COMPLETED);

		handler.removeMessages(MSG_PROGRESS);
		handler.removeMessages(MSG_PAUSED);
		handler.removeMessages(MSG_RESUMED);
	}

	@Override
	public void onCancel(String tag) {

		if (!tag.equals(uploadFileInfo.getUpid()))
			return;
		uploadFileInfo.setUploadedLength(0);
		uploadFileInfo.setCompleted(2);
		handler.sendEmptyMessage(MSG_CANCELLED);

	}

	@Override
	public void onError(String tag, Throwable error) {
		if (!tag.equals(uploadFileInfo.getUpid()))
			return;
		uploadFileInfo.setUploadedLength(0);
		uploadFileInfo.setCompleted(2);
		handler.sendEmptyMessage(MSG_ERROR);
	}

	@Override
	public void onWaiting(String tag) {
		if (!tag.equals(uploadFileInfo.getUpid()))
			return;
		handler.sendEmptyMessage(MSG_WAITING);
	}

	@Override
	public boolean onFileLength(String tag, Context ctx, long completedLength,
			long totalLength) {

		// Only the total changes here; the uploaded length keeps its value, and the redraw
		// recomputes the percentage against the new total.
		uploadFileInfo.setFileLength((int) totalLength);
		handler.sendEmptyMessage(MSG_FILE_LENGTH);
		return false;
	}

	/**
	 * A zero total, as before any length is reported, gives 0 instead of dividing by zero; the
	 * float math keeps uploaded times 100 from overflowing int.
	 */
	public int getUploadProgress() {

		int length = uploadFileInfo.getFileLength();
		if (length == 0) {
			return 0;
		} else {
			// e.g. 5,000,000 of 10,000,000 bytes gives 50.
			return (int) ((float) uploadFileInfo.getUploadedLength() * 100 / uploadFileInfo
					.getFileLength());
		}
	}

	/**
	 * While unfinished, the text is uploaded over total; for example, 524,288 of 1,048,576 bytes
	 * gives "512.0KB/1.0MB". Once finished, only the total is shown.
	 */
	public String getUploadProgressText() {

		if (uploadFileInfo.getCompleted() == 1) {
			return formatSize(uploadFileInfo.getFileLength()) + " ";

		} else {
			return formatSize(uploadFileInfo.getUploadedLength()) + "/"
					+ formatSize(uploadFileInfo.getFileLength());
		}

	}

	/**
	 * Keeps one decimal, truncated: 1,572,864 bytes is 1 MB plus 524,288*10/1,048,576 = 5, giving
	 * "1.5MB"; 1,536 bytes gives "1.5KB"; below 1,024 bytes the plain count is shown with "B".
	 */
	protected String formatSize(long l) {
		long kb = l / 1024;
		if (kb > 0) {
			long mb = l / (1024 * 1024);
			if (mb > 0) {
				return mb + "." + ((l % (1024 * 1024)) * 10 / (1024 * 1024))
						+ "MB";
			} else {
				return kb + "." + ((l % 1024) * 10 / (1024)) + "KB";
			}
		} else {
			return l + "B";
		}
	}

	/**
	 * Formats epoch milliseconds as year-month-day with Android's DateFormat.
	 */
	protected String formatDate(long date) {
		return DateFormat.format("yyyy-MM-dd", date).toString();
	}

	@Override
	public void onFinish() {

	}
	
	/**
	 * Registration follows the window lifecycle, so the row gets events only while attached; the
	 * adapter must be set before attachment for the row to register.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(eventAdapter!=null){
			eventAdapter.onRegister(this);
		}
	}

	@Override
	public void onRelease() {

	}

	/**
	 * 取消与上传管理器的当前绑定
	 */
	@Override
	public void unbind() {
		if (uploadFileInfo != null) {
			// Uses the upid of the stored info; with no info set, nothing is removed.
			UploadManager.removeListener(uploadFileInfo.getUpid(), this);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(eventAdapter!=null){
			eventAdapter.onUnregister(this);
		}
	}
	
	@Override
	public void onClick(View view) {
		// The listener receives the stored info, which is null after clearBook.
		if (view.equals(deleteView) && onDeleteListener != null) {
			onDeleteListener.onDelete(uploadFileInfo);
		}
	}
	
	public void setOnDeleteListener(UploadDeleteListener onDeleteListener) {
		this.onDeleteListener = onDeleteListener;
	}
	
	public interface UploadDeleteListener {
		public void onDelete(UploadFileInfo fileInfo);
	}

}
