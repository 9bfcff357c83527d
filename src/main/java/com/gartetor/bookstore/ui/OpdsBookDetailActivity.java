/*
 * Hosts a fragment that shows one book's details, downloads it onto the bookshelf and opens it in
 * the reader. The activity only forwards its intent extras into the fragment's arguments. The
 * fragment takes a BookInfo from its arguments, or builds one from a JSON reply fetched by dx
 * number on a background thread. It then fills the views, loads the cover from the disk cache or
 * the network, and looks the book up in the shelf DAO to pick the download, downloading or read
 * button. Downloads go through a BookDownloader bound in onActivityCreated and unbound in
 * onDestroy. The downloader's listener and a broadcast receiver keep downloadSsid and the buttons
 * current.
 */
package com.gartetor.bookstore.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chaoxing.bookshelf.BookshelfHelper;
import com.chaoxing.bookshelf.BookshelfManager;
import com.chaoxing.bookshelf.dao.BookSync;
import com.chaoxing.bookshelf.imports.BookImporter;
import com.chaoxing.bookshelf.storage.StorageRoots;
import com.chaoxing.core.BaseActivity2;
import com.chaoxing.core.util.StringHelper;
import com.chaoxing.core.widget.DialogBuilder;
import com.chaoxing.dao.BookDao;
import com.chaoxing.dao.ShelfDao;
import com.chaoxing.dao.SqliteShelfDao;
import com.chaoxing.document.Book;
import com.chaoxing.download.DownloadListenerAdapter;
import com.chaoxing.download.DownloadTasks;
import com.chaoxing.download.book.BookDownloader;
import com.chaoxing.download.error.FileAlreadyExistException;
import com.chaoxing.util.AppConfig;
import com.chaoxing.util.BookFileUtils;
import com.chaoxing.util.BookReaderUtils;
import com.gartetor.bookstore.R;
import com.gartetor.bookstore.dao.OpdsLoginDao;
import com.gartetor.bookstore.document.BookInfo;
import com.gartetor.bookstore.document.OpdsLoginInfo;
import com.gartetor.bookstore.task.OpdsLibraryTask;
import com.gartetor.cache.CachePathUtils;
import com.gartetor.util.ActivityHelper;
import com.gartetor.util.ActivityStatsHelper;
import com.gartetor.util.BitmapUtils;
import com.gartetor.util.CollectionUtils;
import com.gartetor.util.DimenUtils;
import com.gartetor.util.FileNameUtils;
import com.gartetor.util.GestureBackListener;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastHelper;
import com.gartetor.image.loader.ImageDimensions;
import com.gartetor.image.loader.ImageManager;
import com.gartetor.image.loader.SimpleLoadingListener;
import com.gartetor.task.CallbackTask;
import com.gartetor.task.DefaultTaskListener;
import com.gartetor.widget.GestureRelativeLayout;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import roboguice.fragment.RoboFragment;

public class OpdsBookDetailActivity extends BaseActivity2 {
	public static final int STATE_DOWNLOADING = 2;
	public static final int STATE_COMPLETED = 4;
	/**
	 * Action the fragment's receiver registers for; a sender must put the book's id in the "ssid"
	 * extra for the buttons to change.
	 */
	public static final String DOWNLOADED_ACTION = "com.superlib.opdsbookdetail.downloaded";
	public static final int MAX_COVER_WAIT = 50;
	/**
	 * Key used both for the incoming intent extra and for the fragment argument, so callers and
	 * the fragment must agree on it.
	 */
	public static String EXTRA_BOOK_INFO = "bookInfo";
	public static String EXTRA_DX_NUMBER = "dxNumber";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a content root there is nowhere to attach the fragment, so the activity closes
		// at once.
		if (findViewById(android.R.id.content) == null) {
			finish();
			return;
		}

		FragmentManager fm = getSupportFragmentManager();
		// On recreation the fragment manager restores the existing fragment, so this check keeps a
		// second copy from being stacked on top.
		if (fm.findFragmentById(android.R.id.content) == null) {
			OpdsBookDetailFragment f = new OpdsBookDetailFragment();
			Bundle bundle = new Bundle();
			BookInfo bookInfo = getIntent().getParcelableExtra(
					EXTRA_BOOK_INFO);
			bundle.putParcelable(EXTRA_BOOK_INFO, bookInfo);
			bundle.putString(EXTRA_DX_NUMBER,
					getIntent().getStringExtra(EXTRA_DX_NUMBER));
			f.setArguments(bundle);

			fm.beginTransaction().add(android.R.id.content, f).commit();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		ActivityStatsHelper.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		ActivityStatsHelper.onResume(this);
	}

	@Override
	public void onBackPressed() {
		// The custom exit animation is set after the default back handling, so it replaces the
		// system transition.
		super.onBackPressed();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
		finish();
	}

	@Override
	public void finish() {
		// Every exit path goes through here, so the caller always receives RESULT_OK.
		setResult(RESULT_OK);
		super.finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public static class OpdsBookDetailFragment extends RoboFragment implements
			View.OnClickListener {

		@Inject
		public SharedPreferences preferences;

		@Inject
		@Named("uniqueId")
		public String uniqueId;

		@Inject
		public ShelfDao shelfDao; // 书架表操作类

		@Inject
		public BookDao bookDao; // 书表操作dao

		private Context context;

		private ImageView ivBookCover, shareView;
		private TextView tvBookTitle, tvBookAuthor, tvBookData, tvBookIsbn,
				tvBookPages, tvBookPress, tvContent, discussView;
		private LinearLayout llContent;

		private ProgressDialog progressDialog;

		private Button btDownload, btDownloaded, btRead;

		private View loadingView, reloadView, loadingView2;

		private RelativeLayout rlDownload,rlTop;
		private GestureRelativeLayout grlContainer;
		private GestureDetector gestureDetector;

		/**
		 * Either parcelled in by the caller or built by fetchBookDetail; null until one of them
		 * succeeds, and most methods below assume it is set.
		 */
		private BookInfo bookInfo;

		/**
		 * Shelf id of the book once it is known to be on the shelf or downloading; the read button
		 * and the download receiver act only when it is set.
		 */
		private String downloadSsid;
		private String dxNumber;
		/**
		 * File-name part of the cover URL, used as the key into the image cache; set in
		 * showBookInfo before loadCover and importCover read it.
		 */
		private String coverPath;

		private ImageManager imageLoader = ImageManager.getInstance();

		private int bookType; // 书籍类型，PDF,ePub等
		private String subject;

		private BookDownloader bookDownloader; // 下载器
		/**
		 * Non-null while this fragment listens to a running download; onDestroy removes it from
		 * the downloader using the listener's own book id.
		 */
		private BookDownloadListener downloadListener; // 下载事件监听
		private OpdsLoginDao loginDao;
		OpdsLibraryTask coverTask;

		/**
		 * Not read by any code in this class.
		 */
		boolean firstShow = true;

		private UiHandler uiHandler;

		private View rootView;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.book_detail_opds, null);
			return rootView;
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			context = getActivity();
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onStop() {
			super.onStop();
		}

		/*
		 * 每次恢复时刷新书籍的下载状态
		 */
		@Override
		public void onResume() {
			// Runs after onActivityCreated as well, so on first display the state is refreshed
			// twice; the poll-task guard in refreshDownloadState keeps this from starting a second
			// poll.
			super.onResume();
			if (bookInfo != null && !StringUtils2.isBlank(bookInfo.getBookPath())) {
				refreshDownloadState();
			}
		}

		@Override
		public void onDestroy() {
			if (loginDao != null) {
				loginDao.close();
			}
			// The receiver is registered on the activity in onActivityCreated and must be
			// unregistered here so the activity does not keep a reference to it after the fragment
			// is gone.
			context.unregisterReceiver(downloadReceiver);
			if (downloadListener != null) {
				String ssid = String.valueOf(downloadListener.book.ssid);
				bookDownloader.removeListener(ssid, downloadListener);
			}
			bookDownloader.unbind();

			// Cancels the one-second poll and the cover task if still running, so their callbacks
			// do not touch views after destruction.
			if (coverTask != null && !coverTask.isFinished()) {
				coverTask.cancel(true);
			}

			if (pollTask != null && !pollTask.isFinished()) {
				pollTask.cancel(true);
			}

			super.onDestroy();
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			// Must come first: it creates uiHandler on the main thread, which fetchBookDetail
			// posts back through.
			readArguments();

			findViews();

			// A parcelled BookInfo is shown straight away; otherwise the details are fetched by dx
			// number and shown when the reply arrives.
			if (bookInfo != null) {
				showBookInfo();
			} else {
				fetchBookDetail();
			}

			setupGestureDetector();

			setClickListeners();

			IntentFilter filter = new IntentFilter();
			filter.addAction(DOWNLOADED_ACTION);
			getActivity().registerReceiver(downloadReceiver, filter);

			// Created after showBookInfo has run, but the poll started there reads bookDownloader
			// only in its post-execute step, after a one-second sleep.
			bookDownloader = new BookDownloader();
			bookDownloader.bind(getActivity());

			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setCancelable(false);
		}

		protected void setClickListeners() {
			btDownload.setOnClickListener(this);
			shareView.setOnClickListener(this);
			btRead.setOnClickListener(this);
		}

		// 通过"dx"号获取信息
		private void fetchBookDetail() {
			// Also the reload view's click handler, so each retry hides the reload prompt and
			// shows the spinner again.
			loadingView.setVisibility(View.VISIBLE);
			reloadView.setVisibility(View.GONE);

			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String resultStr = NetworkUtils
								.getContent("http://mc.reader.example/apis/bookrack/epubBookDetail.jspx?dxid="
										+ dxNumber);
						if (!StringUtils2.isEmpty(resultStr)) {
							// Only a reply whose "result" is 1 and that carries a "msg" object
							// produces a BookInfo; any other reply, or a parse or network
							// exception, leaves bookInfo null and the reload view is shown.
							JSONObject jo = new JSONObject(resultStr);
							int result = jo.optInt("result");
							if (result == 1) {

								JSONObject msg = jo.optJSONObject("msg");
								if (msg != null) {
									String author = msg.optString("author");// 作者
									String bookCover = msg
											.optString("bookCover");// 图片
									String downloadUrl = msg
											.optString("downloadUrl");// 下载地址
									String category = msg.optString("category"); // 分类
									String dxid = msg.optString("dxid");// 唯一标示dx
									// The shelf id is taken from the file-name part of the
									// download URL, so two books whose URLs end in the same file
									// name share one shelf entry.
									String ssnum = FileNameUtils.getFileName(downloadUrl);
									String issued = msg.optString("issued"); // 出版日期
									String owner = msg.optString("owner");// 上传者
									String source = msg.optString("source");// 来源
									String summary = msg.optString("summary");// 内容
									String title = msg.optString("title"); // 书名
									String fileType = msg.optString("fileType");

									bookInfo = new BookInfo();
									bookInfo.setIssued(issued);
									bookInfo.setBookPath(downloadUrl);
									bookInfo.setSummary(summary);
									bookInfo.setDxid(dxid);
									bookInfo.setSsnum(ssnum);
									bookInfo.setCategory(category);
									bookInfo.setAuthor(author);
									bookInfo.setUploadAutor(owner);
									bookInfo.setBookCover(bookCover);
									bookInfo.setTitle(title);
									bookInfo.setBookCls(msg.optString("bookType"));
									bookInfo.setFileType(fileType);
									// The raw "msg" JSON is kept so downloadBook can later pass it
									// to cloud sync through addToBookshelf.
									bookInfo.setJson(msg.toString());
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Posting from the finally block means the spinner is always hidden,
						// whether the fetch succeeded, returned nothing or threw.
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								// The worker thread can finish after the user has left, so views
								// are touched only while the fragment is still attached to a live
								// activity.
								if (isActivityGone()) {
									return;
								}
								loadingView.setVisibility(View.GONE);
								if (bookInfo != null) {
									showBookInfo();
								} else {
									reloadView.setVisibility(View.VISIBLE);
								}
							}
						});
					}
				}
			}).start();
		}

		protected void readArguments() {
			uiHandler = new UiHandler();

			// dxNumber is read only when no BookInfo was passed, so it stays null whenever the
			// parcel is present.
			bookInfo = getArguments().getParcelable(EXTRA_BOOK_INFO);
			if (bookInfo == null) {
				dxNumber = getArguments().getString(EXTRA_DX_NUMBER); // 获取dx号来进行获取书籍信息
			}
		}

		private void setupGestureDetector() {
			gestureDetector = new GestureDetector(context,
					new GestureBackListener(context) {
						@Override
						public void onBack() {
							ActivityHelper.goBack((Activity) context);
						}
					});
			// Needs grlContainer, so it must run after findViews.
			grlContainer.setGestureDetector(gestureDetector);
		}

		private void findViews() {
			grlContainer = (GestureRelativeLayout) rootView
					.findViewById(R.id.grlContainer);

			tvBookTitle = (TextView) rootView.findViewById(R.id.tvBookTitle);//书名
			ivBookCover = (ImageView) rootView.findViewById(R.id.ivBookCover);//封面
			ivBookCover.setVisibility(View.VISIBLE);
			tvBookAuthor = (TextView) rootView.findViewById(R.id.tvBookAuthor);//作者
			tvBookData = (TextView) rootView.findViewById(R.id.tvBookData);//出版日期
			tvBookIsbn = (TextView) rootView.findViewById(R.id.tvBookIsbn); //ISBN号
			tvBookPages = (TextView) rootView.findViewById(R.id.tvBookPages);//页数
			tvBookPress = (TextView) rootView.findViewById(R.id.tvBookPress);//出版社
			btDownload = (Button) rootView.findViewById(R.id.btnDownload);//下载按钮
			btDownloaded = (Button) rootView.findViewById(R.id.btnDownloaded);
			btRead = (Button) rootView.findViewById(R.id.btnRead);//阅读按钮
			tvContent = (TextView) rootView.findViewById(R.id.tvContentData);//内容
			llContent = (LinearLayout) rootView
					.findViewById(R.id.llSummaryContent);
			rlDownload = (RelativeLayout) rootView
					.findViewById(R.id.rlDownload);//下载和阅读按钮所在的layout
			rlTop = (RelativeLayout) rootView
					.findViewById(R.id.rlTop);//标题和下载按钮所在的layout
			loadingView2 = rootView.findViewById(R.id.viewLoading2);
			shareView = (ImageView) rootView.findViewById(R.id.book_read_share);
			shareView.setEnabled(true);
			discussView = (TextView) rootView.findViewById(R.id.tvDiscuss);
			discussView.setOnClickListener(this);

			loadingView = rootView.findViewById(R.id.viewLoading);
			reloadView = rootView.findViewById(R.id.viewReload);
			reloadView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fetchBookDetail();
				}
			});
		}

		protected void showBookInfo() {
			// Discussion opens only for books that have a title, since openDiscussion is passed
			// the title.
			if (bookInfo.getTitle() != null) {
				discussView.setVisibility(View.VISIBLE);
				setTitleLayout(bookInfo.getTitle());
			}

			if (bookInfo.getAuthor() != null) {
				setTextIfPresent(tvBookAuthor, formatAuthor());
			}

			setTextIfPresent(tvBookData, getString(R.string.publishDate) + " "
					+ valueOrUnknown(bookInfo.getIssued()));
			setTextIfPresent(tvBookIsbn, getString(R.string.isbn) + " "
					+ valueOrUnknown(bookInfo.getIsbn()));

			// The page count has no space after its label, unlike the other fields, and a count of
			// zero or less shows as unknown.
			if (bookInfo.getPageNum() > 0)
				tvBookPages.setText(getString(R.string.pagenum)
						+ bookInfo.getPageNum());
			else
				tvBookPages.setText(getString(R.string.pagenum)
						+ getString(R.string.unknown));

			setTextIfPresent(tvBookPress, getString(R.string.publisher) + " "
					+ valueOrUnknown(bookInfo.getPublisher()));
			llContent.setVisibility(View.VISIBLE);
			// The summary is rendered as HTML and indented with four spaces; an empty summary
			// hides the whole summary block.
			if (!StringHelper.isEmpty(bookInfo.getSummary()))
				tvContent.setText("    "
						+ Html.fromHtml(bookInfo.getSummary()));
			else
				llContent.setVisibility(View.GONE);

			if (CollectionUtils.isNotEmpty(bookInfo.getBookCover())) {
				coverPath = FileNameUtils
						.getFileName(bookInfo.getBookCover());
			}
			loadCover();

			// Without a download URL there is nothing to fetch, so the download button is hidden
			// before the shelf state is checked.
			if (StringUtils2.isBlank(bookInfo.getBookPath())) {
				btDownload.setVisibility(View.INVISIBLE);
			}

			refreshDownloadState();
		}

		private void setTitleLayout(String title) {
			if (StringHelper.isEmpty(title)) {
				tvBookTitle.setVisibility(View.GONE);
				return;
			}

			// Estimates how many title characters fit on a line, using the 24sp text height as the
			// width of one character. Example: width 1080px at density 3 gives sp2px(24)=72,
			// dp2px(20)=60, sp2px(16)=48 and dp2px(6)=18. maxCount = (1080-60-4*48-18)/72 = 810/72
			// = 11 characters beside the buttons. maxCount2 = (1080-60)/72 + 11 = 14 + 11 = 25
			// over two lines.
			int widthScreen = DimenUtils.getScreenWidth(context);
			int heightTitle = DimenUtils.sp2px(context, 24);
			int widthMax = DimenUtils.dp2px(context, 20);
			RelativeLayout.LayoutParams rlDownloadParams = (RelativeLayout.LayoutParams) rlDownload
					.getLayoutParams();
			int maxCount =(widthScreen- widthMax - 4
							* DimenUtils.sp2px(context, 16)
							-DimenUtils.dp2px(context, 6)	)/ heightTitle;
			int maxCount2 = (widthScreen - widthMax) / heightTitle + maxCount;
			// A title that fits on one line is centred vertically with the button block; a longer
			// one makes the header taller and moves the buttons to the bottom.
			if (title.length() <= maxCount) {//一行可以放下
				rlDownloadParams.addRule(RelativeLayout.CENTER_VERTICAL);
				rlDownload.setLayoutParams(rlDownloadParams);

				RelativeLayout.LayoutParams tvParams = (RelativeLayout.LayoutParams) tvBookTitle
						.getLayoutParams();
				tvParams.addRule(RelativeLayout.CENTER_VERTICAL);
				tvBookTitle.setLayoutParams(tvParams);
			} else {//一行放不下

				ViewGroup.LayoutParams params = rlTop.getLayoutParams();
				// With the sample numbers the header becomes 48 + 72 + 60 + 36 = 216px, room for
				// two title lines.
				params.height = DimenUtils.sp2px(context, 16) + heightTitle
						+ DimenUtils.dp2px(context, 20) + heightTitle / 2;
				rlTop.setLayoutParams(params);
				// With maxCount2 = 25, a 30-character title is cut to its first 24 characters
				// followed by "...".
				if (title.length() > maxCount2) {
					title = title.substring(0, maxCount2 - 1) + "...";
				}

				RelativeLayout.LayoutParams tvParams = (RelativeLayout.LayoutParams) tvBookTitle
						.getLayoutParams();
				tvParams.topMargin = DimenUtils.dp2px(context, 2);
				tvBookTitle.setLayoutParams(tvParams);

				rlDownloadParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				rlDownloadParams.bottomMargin = DimenUtils.dp2px(context, 6);
				rlDownload.setLayoutParams(rlDownloadParams);
			}
			tvBookTitle.setText(title);
		}

		/**
		 * Empty text leaves the view in its layout state and its previous text, so a field is only
		 * ever shown, never hidden, here.
		 */
		private void setTextIfPresent(TextView tv, String text) {
			if (!StringHelper.isEmpty(text)) {
				tv.setText(text);
				tv.setVisibility(View.VISIBLE);
			}
		}

		private String valueOrUnknown(String value) {
			return StringHelper.isEmpty(value) ? getString(R.string.unknown) : value;
		}

		protected void loadCover() {
			if (CollectionUtils.isNotEmpty(bookInfo.getBookCover())) {
				// Checks the disk cache first and sizes the bitmap to 92x132dp; only on a cache
				// miss is the cover URL loaded, and the loaded bitmap is written back under the
				// same cache path for the next visit.
				final String cachePath = CachePathUtils.getCachePath(String
						.valueOf(coverPath));

				Bitmap bmp = imageLoader.loadSyncFromFileWithSize(cachePath,
						new ImageDimensions(DimenUtils.dp2px(context, 92),DimenUtils.dp2px(context, 132)));
				if (bmp != null) {
					ivBookCover.setImageBitmap(bmp);
					ivBookCover.setBackgroundResource(R.drawable.default_cover_bg);
					ivBookCover.setScaleType(ImageView.ScaleType.FIT_XY);
				} else {
					imageLoader.loadWithSizeAndListeners(bookInfo.getBookCover(),
							new ImageDimensions(DimenUtils.dp2px(context, 92),DimenUtils.dp2px(context, 132)), null,
							new SimpleLoadingListener() {
								@Override
								public void onComplete(String imageUri,
										View view, Bitmap loadedImage) {
									if (loadedImage != null) {
										ivBookCover.setImageBitmap(loadedImage);
										BitmapUtils.saveBitmap(loadedImage, cachePath);
									}
								}
							}, null);
				}
			}
		}

		private String formatAuthor() {
			// Strips newlines and tabs, then adds the localized author label unless the text
			// already contains the Chinese word for author.
			String autor = bookInfo.getAuthor().replaceAll("\n|\t", "");
			if (!autor.contains("作者")) {
				autor = getResources().getString(R.string.deatil_autor) + " "
						+ autor;
			}
			return autor;
		}

		CallbackTask pollTask;
		private void refreshDownloadState() {
			// Three outcomes: a finished shelf book shows the read button, an unfinished one shows
			// the downloading label and may attach a listener, and a book not on the shelf shows
			// the download button only if it has a shelf id.
			final Book book = findBookInShelf(bookInfo.getSsnum(), bookInfo.getDxid());
			if (book != null) {
				downloadSsid = book.ssid;
				btDownload.setVisibility(View.INVISIBLE);

				if (book.completed == 1) {
					btDownloaded.setVisibility(View.INVISIBLE);
					btRead.setVisibility(View.VISIBLE);
				} else {
					btDownloaded.setText(R.string.book_downloading);
					btDownloaded.setVisibility(View.VISIBLE);
					btRead.setVisibility(View.INVISIBLE);
					// 稍等片刻后，若书籍仍在下载则注册下载监听
					if (pollTask == null || pollTask.isFinished()) {
						pollTask = new CallbackTask();
						pollTask
								.setAction(new CallbackTask.Action() {
									@Override
									public void run() {
										SystemClock.sleep(1000L);
									}
								});
						pollTask.setTaskListener(
								new DefaultTaskListener() {
									@Override
									public void onPostExecute(Object result) {
										if (bookDownloader.isBound()
												&& downloadListener == null) {
											if (DownloadTasks
													.isDownloading(downloadSsid)) {
												downloadListener = new BookDownloadListener(
														book);
												bookDownloader
														.addListener(downloadSsid,
																downloadListener);
											}
										}
									}
								});
						pollTask.execute();
					}
				}
			} else if(!StringUtils2.isBlank(bookInfo.getSsnum())){
				btDownloaded.setVisibility(View.INVISIBLE);
				btDownload.setVisibility(View.VISIBLE);
				btRead.setVisibility(View.INVISIBLE);
			}
		}

		protected static final int STATE_IDLE = 0; // 空闲态
		private Book findBookInShelf(String ssnum, String dxid) {
			// Returns null when injection has not supplied the DAOs, which the caller treats as
			// not on the shelf.
			if (shelfDao == null || bookDao == null) {
				return null;
			}

			Book book = null;
			// The dx id takes priority; the shelf id from the download URL is tried only when the
			// dx id is null or has no shelf entry.
			if (dxid != null && shelfDao.isExist(dxid)) {
				book = shelfDao.get(dxid,SqliteShelfDao.BOOK_INFO_MAPPER);
			} else if (shelfDao.isExist(ssnum)) {
				book = shelfDao.get(ssnum,SqliteShelfDao.BOOK_INFO_MAPPER);
			}
			return book;
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btnDownload) {
				if (!StringHelper.isEmpty(bookInfo.getBookPath())) {
					downloadBook();
				}
			} else if (id == R.id.btnRead) {
				// downloadSsid is set only by refreshDownloadState or the download listener, so
				// the read button does nothing until the book is known to the shelf.
				if (!StringUtils2.isBlank(downloadSsid)) {
					Book book = findShelfBook(downloadSsid);
					if (book != null) {
						openBook(book);
					}
				}
			} else if (id == R.id.tvDiscuss) {
				BookshelfHelper.getInstance().openDiscussion(getActivity(), bookInfo.getSsnum(), bookInfo.getTitle(), bookInfo.getBookCls());
			}
		}

		private Book findShelfBook(String ssid) {
			if (shelfDao.isExist(ssid)) {
				return shelfDao.get(ssid,SqliteShelfDao.BOOK_INFO_MAPPER);
			} else {
				return null;
			}
		}

		protected List<NameValuePair> requestParams;
		protected String pendingUrl;

		// 下载书籍
		private void downloadBook() {
			// An unrecognized file type (-1) falls back to type 5.
			bookType = Book.getBookType(bookInfo.getFileType());
			if (bookType == -1) {
				bookType = 5;
			}

			final Book book = new Book();
			book.title = bookInfo.getTitle();
			book.bookProtocol = bookInfo.getBookPath();
			book.bookType = bookType;
			book.cover = bookInfo.getBookCover();
			book.subject = subject;
			book.setSsid(bookInfo.getSsnum());
			
			// 根据bookCls设置书籍来源
			if("1".equals(bookInfo.getBookCls())){
				book.book_source = 7;
			}else if("2".equals(bookInfo.getBookCls())){
				book.book_source = 6;
			}else if("3".equals(bookInfo.getBookCls())){
				book.book_source = 8;
			}else{
				book.book_source = 1;
			}
			
			// prepareDownload returns false only when the book has no shelf id, in which case
			// nothing starts and no dialog appears.
			boolean noDownload = prepareDownload(book, bookInfo.getBookPath());
			if (noDownload) {
				showMessageDialog(R.string.already_add_to_bookshelf);
				//加入云同步
				if(!StringUtils2.isEmpty(bookInfo.getJson())){
					addToBookshelf(bookInfo);
				}
				ActivityStatsHelper.onAddBook(context, NetworkUtils.toParamString(book
						.toNameValuePairs()));
			}
		}

		private void addToBookshelf(BookInfo bk){
			// The book is added to the local shelf on the calling thread; only the sync runs on a
			// worker, and it is skipped if the fragment has already lost its activity.
			List<BookSync> books = new ArrayList<BookSync>();
			BookSyncHelper bh = BookSyncHelper.getInstance();
			BookSync bs = bh.createBookSync(getActivity(), bk);
			books.add(bs);

			BookshelfManager.getInstance().addBooks(getActivity(), books);

			new Thread(new Runnable() {
				@Override
				public void run() {
					FragmentActivity context = getActivity();
					if (context == null) {
						return;
					}
					BookshelfManager.getInstance().syncBooks(context);
				}
			}).start();
		}

		private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String ssid = intent.getStringExtra("ssid");
				if (ssid != null) {
					// Reacts only to the book this screen is tracking; broadcasts for other ids or
					// with no "ssid" extra are ignored.
					if(ssid.equals(downloadSsid)){
						btDownload.setVisibility(View.INVISIBLE);
						btDownloaded.setVisibility(View.VISIBLE);
					}
				}
			}
		};

		/**
		 * 封面图服务器地址中文转码
		 */
		protected String encodeCoverUrl(String cover) {
			// Only the text after the last "coverurl=" (9 characters, hence the +9) is encoded in
			// GB2312. Example: "x?coverurl=abc 1" keeps "x?coverurl=" and encodes "abc 1" as
			// "abc+1".
			int coverIndex = cover.lastIndexOf("coverurl=");
			if (coverIndex == -1) {
				return cover;
			}

			int len = cover.length();
			String prefix = cover.substring(0, coverIndex + 9);
			String suffix = cover.substring(coverIndex + 9, len);
			StringBuffer buffer = new StringBuffer(prefix);
			String encoded = null;
			try {
				encoded = URLEncoder.encode(suffix, "gb2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			buffer.append(encoded);
			return buffer.toString();
		}

		private boolean isActivityGone() {
			// Used by every callback that can run after the screen closes, before it touches views
			// or opens dialogs.
			return (getActivity() == null || getActivity().isFinishing() || isDetached());
		}

		private void showMessageDialog(int msgResId) {
			if (isActivityGone()) {
				return;
			}

			// The positive button jumps to the bookshelf; the negative one just closes the dialog.
			new DialogBuilder(getActivity())
			.setMessage(msgResId)
					.setPositiveButton(R.string.goto_bookshelf,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									openBookshelf();
								}
							}).setNegativeButton(R.string.i_know, null).show();
		}

		private void openBookshelf() {
			Intent intent = new Intent(AppConfig.bookshelfAction);
			// CLEAR_TOP brings back an existing bookshelf activity instead of stacking a new one
			// on top of this screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

		private boolean prepareDownload(Book book, String protocol) {
			// The click is counted before any check, so it is recorded even when no download
			// follows.
			ActivityStatsHelper.onDownloadClick(context);

			if (StringUtils2.isBlank(book.ssid)) {
				return false;
			}

			// Opened lazily on the first download and closed in onDestroy.
			if (loginDao == null) {
				loginDao = new OpdsLoginDao(context);
			}
			
			//按下载地址的域名匹配登录信息
			List<OpdsLoginInfo> infos  = loginDao.getAll();
			String username = null;
			String password = null;
			for(OpdsLoginInfo info:infos){
				int index  = info.getMainUrl().indexOf(".");
				String string = index < 0 ? "" : info.getMainUrl().substring(index);
				if(book.bookProtocol.contains(string)
						&& isLoginHost(book.bookProtocol, info.getMainUrl())){
					// These are kept for this download only. When several logins match, the last
					// one in the list wins.
					username = info.getUsername();
					password = info.getPassword();
				}
			}
			

			book.pdzUrl = protocol;
			book.classify = preferences.getString(
					"classify", null);
			book.cover = bookInfo.getBookCover();

			// Replaces any earlier listener reference, so onDestroy removes only the latest one
			// from the downloader.
			downloadListener = new BookDownloadListener(book);
			
			String serverUrl = AppConfig.serverUrl;

			bookDownloader.download(book, shelfDao, downloadListener, serverUrl,
					username, password);

			// The cover is fetched separately into the book's own directory as Cover.jpg, beside
			// the book file.
			if (!StringUtils2.isBlank(bookInfo.getBookCover())) {
				bookDownloader.downloadCover(getActivity(), book.ssid,
						bookInfo.getBookCover(), BookReaderUtils
								.getBookDir(book.ssid)
								.getAbsolutePath()
								+ "/Cover.jpg");
			}

			return true;
		}

		private static boolean isLoginHost(String url, String mainUrl) {
			String host = Uri.parse(url).getHost();
			String mainHost = Uri.parse(mainUrl).getHost();
			if (host == null || mainHost == null) {
				return false;
			}
			host = host.toLowerCase(Locale.US);
			mainHost = mainHost.toLowerCase(Locale.US);
			if (host.equals(mainHost)) {
				return true;
			}
			int index = mainHost.indexOf(".");
			if (index < 0 || mainHost.indexOf(".", index + 1) < 0) {
				return false;
			}
			return host.endsWith(mainHost.substring(index));
		}

		class BookDownloadListener extends DownloadListenerAdapter {

			private Book book;

			public BookDownloadListener(Book book) {
				this.book = book;
			}

			@Override
			public void onProgress(String ssid, long progress, long total, long speed) {
			}

			@Override
			public void onStart(String ssid) {
				Log.d("opds", "onStart()");
				// Records the id as soon as the download starts so the receiver and the read
				// button can find the book.
				downloadSsid = ssid;

				importCover();

				if (isActivityGone()) {
					return;
				}

				// The button swap is delayed by 300 ms and runs on the main thread through
				// uiHandler.
				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						btDownload.setVisibility(View.INVISIBLE);
						btDownloaded.setVisibility(View.VISIBLE);
						btDownloaded.setText(R.string.book_downloading);
					}
				}, 300);
			}

			@Override
			public void onCancel(String ssid) {
				// do nothing
			}

			@Override
			public void onCompleted(String ssid) {
				downloadSsid = ssid;

				// The handler only logs this message; the completion broadcast that follows
				// carries no ssid extra.
				uiHandler.obtainMessage(UiHandler.MSG_COMPLETED)
						.sendToTarget();
				
				Intent intent = new Intent();	
				intent.setAction("com.superlib.opds.downloaded");
				context.sendBroadcast(intent);

				if (isActivityGone()) {
					return;
				}

				btDownloaded.setText(R.string.downloaded);
				// After 500 ms both download buttons are hidden and the read button shown, so the
				// user sees "downloaded" briefly first.
				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						btDownload.setVisibility(View.INVISIBLE);
						btDownloaded.setVisibility(View.INVISIBLE);
						btRead.setVisibility(View.VISIBLE);
					}
				}, 500);
			}

			@Override
			public void onError(String ssid, Throwable e) {
				// An already-existing file is treated as a finished download; every other error is
				// ignored and leaves the buttons as they are.
				if (e instanceof FileAlreadyExistException) {
					onCompleted(ssid);
				}
			}

			@Override
			public void onRestart(String ssid) {
				super.onRestart(ssid);
				// A restart reuses the start handling, so the cover import and the downloading
				// label run again.
				onStart(ssid);
			}
		}

		@SuppressLint("HandlerLeak")
		class UiHandler extends Handler {
			private static final int MSG_ERROR = 3;
			private static final int MSG_COMPLETED = 4;

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_ERROR: {
					String error = (String) msg.obj;
					// Expects msg.obj to be the error text; the progress dialog is dismissed
					// before the toast is shown.
					progressDialog.dismiss();
					ToastHelper.show(context, error);
					break;
				}
				case MSG_COMPLETED: {
					Log.d("opds", "onCompleted()");
					break;
				}
				default:
					break;
				}
			}
		}

		private void importCover() {
			if (StringUtils2.isBlank(bookInfo.getSsnum())) {
				return;
			}

			// If coverPath was never set, String.valueOf turns it into the text "null" as the
			// cache key.
			String cachePath = CachePathUtils.getCachePath(String.valueOf(coverPath));
			File pdf = BookFileUtils.getBookFile(bookInfo.getSsnum());
			File cover = new File(cachePath);
			if (!pdf.getParentFile().exists()) {
				pdf.getParentFile().mkdir();
			}

			// Runs only when the book file does not exist yet but a cached cover does; it hands
			// the cover file to BookImporter with the book's directory and file name.
			if (!pdf.exists() && cover.exists()) {
				new BookImporter().importFile(cover, pdf.getParentFile(),
						pdf.getName());
			}
		}

		public void openBook(Book book) {
			Intent intent = buildOpenIntent(book);
			if (intent != null) {
				// The progress dialog is dismissed by a fixed one-second timer on the decor view,
				// not by the reader reporting that it opened.
				progressDialog.setMessage(getString(R.string.opening_book_please_wait));
				progressDialog.show();

				View  view = getActivity().getWindow().getDecorView(); //取消进度框
				view.postDelayed(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
					}
				}, 1000);

				// 增加用户账号
				String userName = getUserName();
				// The account name and cloud server extras are added only for a logged-in user;
				// otherwise the reader opens without them.
				if (!StringUtils2.isEmpty(userName)) {
					intent.putExtra("extra_user_name", userName);
					intent.putExtra("extra_cloud_svr", "http://cloud.reader.example/reader_cloud");
				}
				getActivity().startActivity(intent);

				ActivityStatsHelper.onReadBook(getActivity(), NetworkUtils.toParamString(book
						.toNameValuePairs()));
			}
		}

		// 创建打开一本书的Intent
		private Intent buildOpenIntent(Book book) {
			// When the standard read intent cannot be built, the home folder under the internal
			// storage root is tried, then the one under the external root. A candidate equal to
			// the configured home folder is skipped.
			Intent intent = BookReaderUtils.createReadIntent(true,
					getActivity(), book);
			if (intent == null) {
				// 尝试本地解析
				File internalRootFolder = StorageRoots.getInternalRoot();
				File homeFolder = new File(internalRootFolder,AppConfig.homeFolderName);
				if (!homeFolder.equals(AppConfig.homeFolder)) {
					intent = BookReaderUtils.createLocalReadIntent(homeFolder, true,
							getActivity(), book);
				}

				if (intent == null) {
					File externalRootFolder = StorageRoots.getExternalRoot();
					homeFolder = new File(externalRootFolder,AppConfig.homeFolderName);
					if (!homeFolder.equals(AppConfig.homeFolder)) {
						intent = BookReaderUtils.createLocalReadIntent(homeFolder, true,
								getActivity(), book);
					}
				}

				if (intent != null) {
					// Passes the folder the book was found under, so the reader resolves files
					// from that root rather than the configured one.
					intent.putExtra("homeFolder",homeFolder.getPath());
				}
			}
			return intent;
		}

		private String getUserName() {
			return BookshelfHelper.getInstance().getUserName(getActivity());
		}
	}
}
