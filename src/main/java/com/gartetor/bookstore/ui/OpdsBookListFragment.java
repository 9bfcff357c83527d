/*
 * Lists books from a paged search or series URL, adds further pages as the user scrolls near the
 * end, and lets the user download a book to the shelf. The arguments supply a format-string URL, a
 * keyword, a series id and a search flag. loadBooks runs a BookSearchTask whose items collect in
 * pendingBooks and are added to books when the page finishes, while page numbers travel to the
 * handler as Insets. Downloads go through a BookDownloader whose callback copies files, updates
 * ShelfDao and broadcasts ACTION_BOOK_DOWNLOADED, which this fragment's own receiver turns into an
 * adapter refresh. onDestroy unregisters the receiver, detaches the last callback, releases the
 * downloader and cancels tasks.
 */
package com.gartetor.bookstore.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.chaoxing.bookshelf.BookshelfManager;
import com.chaoxing.bookshelf.dao.BookSync;
import com.chaoxing.bookshelf.imports.BookImporter;
import com.chaoxing.core.widget.DialogBuilder;
import com.chaoxing.dao.BookDao;
import com.chaoxing.dao.ShelfDao;
import com.chaoxing.document.Book;
import com.chaoxing.download.DownloadListenerAdapter;
import com.chaoxing.download.book.BookDownloader;
import com.chaoxing.download.error.FileAlreadyExistException;
import com.chaoxing.util.AppConfig;
import com.chaoxing.util.BookFileUtils;
import com.gartetor.bookstore.R;
import com.gartetor.bookstore.task.BookSearchTask;
import com.gartetor.bookstore.task.OpdsLibraryTask;
import com.gartetor.bookstore.document.BookInfo;
import com.gartetor.cache.CachePathUtils;
import com.gartetor.util.ActivityStatsHelper;
import com.gartetor.util.BitmapUtils;
import com.gartetor.util.CollectionUtils;
import com.gartetor.util.FileNameUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils2;
import com.gartetor.document.Insets;
import com.gartetor.image.loader.ImageManager;
import com.gartetor.image.loader.SimpleLoadingListener;
import com.gartetor.task.DefaultTaskListener;
import com.google.inject.Inject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import roboguice.fragment.RoboFragment;

public class OpdsBookListFragment extends RoboFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, BookCategoryAdapter.DownloadListener{

	private View rootView;
	private ListView listView; // 书籍列表
	private View footerView;
	private RelativeLayout moreLoadingView;
	private View loadingView;
	
	private List<BookInfo> books;
	/**
	 * Items of the page being loaded, kept apart from books so the adapter only sees a page once
	 * it is complete.
	 */
	private List<BookInfo> pendingBooks;
	private BookCategoryAdapter adapter;

	private String searchUrl;
	private String keyWord; // 搜索的关键词
	private int seriesId;

	@Inject
	private SharedPreferences preferences;
	private BookSearchTask pageTask;

	private boolean isSearch = false;

	@Inject
	protected ShelfDao shelfDao;
	private BookDownloader downloader;
	private BookDownloadCallback downloadCallback;
	/**
	 * Each task is cancelled in onDestroy; cancelTask only removes an entry from this list.
	 */
	private List<OpdsLibraryTask> searchTasks;

	protected static final int ACTIVITY_RESULT_CODE = 1026562;
	
	public static final String ACTION_BOOK_DOWNLOADED = "com.superlib.opds.downloaded";
	private static final int MSG_NOTIFY_DATA = 1;
	private static final int MSG_PAGE_INFO = 2;
	private static final int MSG_PAGE_NEXT = 3;
	
	@Inject
	private BookDao bookDao;

	/**
	 * Counts from 1; onScroll compares it with totalPages to decide whether another page exists.
	 */
	private int currentPage = 1;
	private int totalPages = 0;
	/**
	 * True while a page task runs, which stops onScroll from starting a second load.
	 */
	private boolean loading = false;
	private final int detailRequestCode = 64;
	private ImageManager imageLoader = ImageManager.getInstance();
	
	/**
	 * Refreshes the list so download state shown by the adapter follows finished downloads; it
	 * also fires for broadcasts sent by this fragment's own download callback.
	 */
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ACTION_BOOK_DOWNLOADED)) {
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Insets pageInfo = (Insets) msg.obj;
			switch (msg.what) {
			case MSG_NOTIFY_DATA:
				adapter.notifyDataSetChanged();
				break;
			case MSG_PAGE_INFO:
				if (pageInfo != null) {
					moreLoadingView.setVisibility(View.GONE);
					totalPages = pageInfo.getRight();
					currentPage = pageInfo.getTop();
				} else {
					Toast.makeText(getActivity(), "数据加载失败", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case MSG_PAGE_NEXT:
				if (pageInfo != null) {
					currentPage = pageInfo.getTop();
				}
				break;
			}
		}

	};
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// seriesId defaults to -1, which means no series; searchUrl is later used as a format
		// template.
		if(getArguments() != null){
			searchUrl = getArguments().getString("searchUrl");
			isSearch = getArguments().getBoolean("isSearch",false);
			keyWord = getArguments().getString("keyWord");
			seriesId = getArguments().getInt("seriesId", -1);
		}
		
		searchTasks = new ArrayList<OpdsLibraryTask>();
		books = new ArrayList<BookInfo>();
		pendingBooks = new ArrayList<BookInfo>();
		adapter = new BookCategoryAdapter(getActivity(), books,shelfDao);
		adapter.setDownloadListener(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		// A load starts for a keyword search or for a series; with neither set, the list stays
		// empty until loadBooks is called.
		if(searchUrl != null && keyWord != null){
			loadBooks(false);
		}
		if(seriesId > -1){
			loadBooks(false);
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_BOOK_DOWNLOADED);
		// Registered on the activity, so onDestroy must unregister it there.
		getActivity().registerReceiver(downloadReceiver, filter);
		
		downloader = new BookDownloader();
		downloader.init(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_book_list, null);
		listView = (ListView) rootView.findViewById(R.id.contentLv);
		loadingView = rootView.findViewById(R.id.waitPressBar);
		footerView = inflater.inflate(R.layout.listview_footer_more, null);
		moreLoadingView = (RelativeLayout)footerView.findViewById(R.id.rlWaitMore);
		moreLoadingView.setVisibility(View.GONE);
		listView.addFooterView(footerView);
		loadingView.setVisibility(View.VISIBLE);
		listView.setFooterDividersEnabled(false);
		
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public void loadBooks(final boolean isscrolling){
		if(!isscrolling){
			// A fresh load restarts at page 1 and cancels any running task so stale results are
			// not mixed in; a scroll load keeps the page number loadNextPage already incremented.
			currentPage = 1;
			if(pageTask != null && !pageTask.isCancelled()){
				pageTask.cancel(true);
			}
		}
		pageTask = new BookSearchTask(new DefaultTaskListener(){
			@Override
			public void onPostExecute(Object result) {
				moreLoadingView.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
				listView.setFooterDividersEnabled(false);
				loading = false;
				Insets pageInfo = (Insets) result;
				// Example: a first load reporting right == 1 has no further pages, so the footer
				// is removed from the list.
				if(pageInfo != null){
					if(!isscrolling){
						if(pageInfo != null && pageInfo.getRight() == 1){
							listView.setFooterDividersEnabled(true);
							listView.removeFooterView(footerView);
						}
						handler.obtainMessage(MSG_PAGE_INFO, pageInfo).sendToTarget();
					}else{
						handler.obtainMessage(MSG_PAGE_NEXT, pageInfo).sendToTarget();
					}
				}
				// Appends the finished page in one step; on a fresh load, books was already
				// cleared in onPreExecute.
				books.addAll(pendingBooks);
				adapter.notifyDataSetChanged();
				
				// The empty-result toast appears only for the first page of a search, never for a
				// series or a later page.
				if(isSearch && !isscrolling && books.size() == 0){
					Toast.makeText(getActivity(),R.string.search_null, Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onUpdateProgress(Object result) {
				final BookInfo opds = (BookInfo) result;

				pendingBooks.add(opds);
				
				// Covers are prefetched into the cover cache while the page loads; the ssnum taken
				// from the book file name later becomes the shelf ssid.
				if(CollectionUtils.isNotEmpty(opds.getBookCover())){
					downloadCover(opds.getBookCover());
				}
				if(CollectionUtils.isNotEmpty(opds.getBookPath())){
					opds.setSsnum(FileNameUtils.getFileName(opds.getBookPath()));
				}
			}

			@Override
			public void onPreExecute() {
				loading = true;
				if(isscrolling){
					listView.setFooterDividersEnabled(true);
					moreLoadingView.setVisibility(View.VISIBLE);
				}else{
					loadingView.setVisibility(View.VISIBLE);
					moreLoadingView.setVisibility(View.GONE);
					listView.setFooterDividersEnabled(false);
					books.clear();
					adapter.notifyDataSetChanged();
				}
				loading = true;
				pendingBooks.clear();
			}
			});
		// When seriesId is set, the series URL is used instead of the keyword URL.
		if(seriesId > -1){
			pageTask.execute(new String[]{buildSeriesUrl(seriesId)});
		}else{
			pageTask.execute(new String[]{buildKeywordUrl(keyWord)});
		}
	}
	
	private String buildKeywordUrl(String keyword){
		// searchUrl is used as a format string: the first placeholder receives the keyword (or the
		// series id in buildSeriesUrl) and the second receives currentPage.
		return String.format(searchUrl,keyword,currentPage);
	}

	private String buildSeriesUrl(int ssid){
		return String.format(searchUrl,ssid,currentPage);
	}
	
	private void loadNextPage() {
		// Incremented before the load so the URL builders request the next page.
		currentPage++;
		footerView.setVisibility(View.VISIBLE);
		loadBooks(true);
	}
	
	private void downloadCover(final String url){
		final String cachePath = CachePathUtils.getCoverPath(FileNameUtils.getFileName(url));
		// Nothing is fetched when the cover is already cached; a loaded image is saved to the
		// cache path, and the list is refreshed either way.
		if(!StringUtils2.isEmpty(cachePath) && !new File(cachePath).exists()){
			imageLoader.load(url, new SimpleLoadingListener(){
				@Override
				public void onComplete(String imageUri, View view,
						Bitmap loadedImage) {
					if(loadedImage != null){
						BitmapUtils.saveBitmap(loadedImage, cachePath);
					}
					adapter.notifyDataSetChanged();
				}
				
			});
			
		}
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(downloadReceiver);
		if(downloadCallback != null){
			String ssid = String.valueOf(downloadCallback.book.ssid);
			// Only the most recent callback is held, so only that listener is detached here.
			downloader.removeListener(ssid, downloadCallback); 
		}
		downloader.release();
		if (this.pageTask != null && !this.pageTask.isCancelled()) {
			this.pageTask.cancel(true);
		}
		if (searchTasks != null && searchTasks.size() > 0) {
			for (OpdsLibraryTask task : searchTasks) {
				if (task != null && !task.isCancelled()) {
					task.cancel(true);
				}
			}
		}
		super.onDestroy();
	}

	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: 20 books plus the footer give totalItemCount 21; with firstVisibleItem 5 and 15
		// rows visible, the gap is 1. The next page then loads if the network is up, no load is
		// running and currentPage < totalPages. Requiring firstVisibleItem > 0 keeps an unscrolled
		// list from triggering a load.
		if(totalItemCount > 1 && firstVisibleItem > 0){
			if(Math.abs(totalItemCount - firstVisibleItem - visibleItemCount) <= 1){
				if(NetworkUtils.isNetworkAvailable(getActivity()) && !loading){
					if(currentPage < totalPages){
						loadNextPage();
					}
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// the footer row has no book behind it
		if(position >= books.size()){
			return;
		}
		BookInfo opds = books.get(position);
		openBookDetail(opds);
	}
	
	private void openBookDetail(BookInfo book) {
		Intent intent = new Intent(getActivity(), OpdsBookDetailActivity.class);
		intent.putExtra("bookInfo", book);
		startActivityForResult(intent, detailRequestCode);
		getActivity().overridePendingTransition(R.anim.slide_in_right,
				R.anim.scale_out_left);
	}
	
	private void addBookToShelf(BookInfo book){
		// State 1 is set on the BookInfo itself before the shelf Book copy is built.
		book.setState(1);
		book.setBookType(Book.getBookType(book.getFileType()));
		String pdzUrl = book.getBookPath();
		String bookCover = book.getBookCover();
		Book bookInfo = new Book();
		bookInfo.setSsid(book.getSsnum());
		// bookCls "1", "2" and "3" map to book_source 7, 6 and 8; any other value leaves
		// book_source at its default.
		if("1".equals(book.getBookCls())){
			bookInfo.book_source = 7;
		}else if("2".equals(book.getBookCls())){
			bookInfo.book_source = 6;
		}else if("3".equals(book.getBookCls())){
			bookInfo.book_source = 8;
		}
		bookInfo.title = book.getTitle();
		bookInfo.bookProtocol = pdzUrl;
		bookInfo.bookType = Book.getBookType(book.getFileType());
		// An unrecognised file type (-1) falls back to book type 5.
		if(bookInfo.bookType == -1){
			bookInfo.bookType = 5;
		}
		bookInfo.cover = bookCover;
		// No dialog, sync or stats record happens when startDownload refuses a book with a blank
		// ssid.
		if(startDownload(bookInfo, pdzUrl)){
			showAddedDialog(R.string.already_add_to_bookshelf);
			List<BookSync> syncList = new ArrayList<BookSync>();
			syncList.add(BookSyncHelper.getInstance().createBookSync(getActivity(), book));
			BookshelfManager.getInstance().saveBookSyncs(getActivity(), syncList);
			// The shelf sync runs on a background thread; the activity is checked there because
			// the fragment may be detached by then.
			new Thread(new Runnable() {
				@Override
				public void run() {
					FragmentActivity activity = getActivity();
					if(activity != null){
						BookshelfManager.getInstance().syncBooks(activity);
					}
				}
			}).start();
			
			ActivityStatsHelper.record(getActivity(), NetworkUtils.encodeParams(bookInfo.toNameValuePairs()));
		}
	}
	
	private void cancelTask(String url) {
		OpdsLibraryTask task = null;
		// Keeps the last task whose URL matches. With no match, task stays null, and remove(null)
		// changes nothing unless the list holds a null. The task is removed from the list, not
		// cancelled.
		for(OpdsLibraryTask tk : searchTasks){
			if(tk.getUrl().equals(url)){
				task = tk;
			}
		}
		searchTasks.remove(task);
	}
	
	private boolean startDownload(Book book,String pdzUrl){
		// The ssid comes from ssnum, which onUpdateProgress sets only when the book has a path.
		if(!StringUtils2.isBlank(book.ssid)){
			book.classify = preferences.getString("classify", null);
			book.pdzUrl = pdzUrl;
			downloadCallback = new BookDownloadCallback(book);
			downloader.download(book, shelfDao, downloadCallback);
			return true;
		}
		return false;
	}
	
	private void showAddedDialog(int mesgId){
		new DialogBuilder(getActivity()).setMessage(mesgId).setPositiveButton(R.string.goto_bookshelf, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				openBookshelf();
			}
		}).setNegativeButton(R.string.i_know, null).show();
	}
	
	private void openBookshelf(){
		Intent bookshelf = new Intent(AppConfig.ACTION_BOOKSHELF);
		bookshelf.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(bookshelf);
	}

	@Override
	public void onDownloadClick(BookInfo book) {
		addBookToShelf(book);
	}
	
	private void moveDownloadedFile(String path, String coverKey){
		final String cachePath = CachePathUtils.getCoverPath(String.valueOf(coverKey));
		File bookFile = BookFileUtils.getBookFile(path);
		File coverFile = new File(cachePath);
		// mkdir creates only the last level of the directory path.
		if(!bookFile.getParentFile().exists()){
			bookFile.getParentFile().mkdir();
		}
		// Copies the cached cover file into the book file's folder under the book file's name, and
		// only when no book file exists yet and a cached cover does.
		if(!bookFile.exists() && coverFile.exists()){
			new BookImporter().copyFile(coverFile,bookFile.getParentFile(), bookFile.getName());
		}
	}
	
	class BookDownloadCallback extends DownloadListenerAdapter{
		
		private Book book;
		
		public BookDownloadCallback(Book book) {
			this.book = book;
		}
		
		@Override
		public void onStart(String ssid) {
			
		}
		
		@Override
		public void onFileSaved(String path) {
			// The cover key is the file name of the cover URL, matching how downloadCover named
			// the cached file.
			moveDownloadedFile(path, FileNameUtils.getFileName(book.cover));
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onCompleted(String ssid) {
			book.completed = 1;
			// The adapter refresh goes through the handler, so notifyDataSetChanged runs on the
			// handler's thread rather than the callback's. The broadcast then reaches this
			// fragment's receiver and any other registered receiver.
			shelfDao.updateCompletedFlag(book.ssid);
			handler.obtainMessage(MSG_NOTIFY_DATA).sendToTarget();
			
			Intent intent = new Intent();
			intent.setAction(ACTION_BOOK_DOWNLOADED);
			intent.putExtra("ssid", ssid);
			if(getActivity() != null){
				getActivity().sendBroadcast(intent);
			}
		}

		@Override
		public void onError(String message, Throwable t) {
			// An already existing file counts as a finished download, with the message passed on
			// as the ssid; all other errors are ignored.
			if (t instanceof FileAlreadyExistException) {
				onCompleted(message);
			}
		}

		@Override
		public void onProgress(String ssid, long downloadSize, long fileSize, long speed) {
		}
		
		@Override
		public void onFinish(String ssid) {
			super.onFinish(ssid);
			// onFinish reuses onFileSaved, passing the ssid as its path argument.
			onFileSaved(ssid);
		}
	
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	/**
	 * Lets the host hide the spinner that onCreateView makes visible, for example when no load is
	 * started.
	 */
	public void hideLoadingView(){
		loadingView.setVisibility(View.GONE);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Only stores the keyword; loadBooks(false) must be called to run a search with it.
	 */
	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}

}
