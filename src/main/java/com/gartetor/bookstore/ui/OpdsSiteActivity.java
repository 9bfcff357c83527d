/*
 * Shows one OPDS catalogue site as a stack of sliding list pages and lets the user browse, log in,
 * search, page through results, open book details and download books to the shelf. onCreate builds
 * the root page and calls loadSite. Item clicks push new pages through createSearchPage and
 * loadSite, and back navigation pops them through animatePage and removePage. Every page and task
 * shares one HttpOpdsFeed, so each load overwrites the session, credentials and next link left by
 * the one before. Downloads first resolve a book URL with OpdsLibraryTask and then go to
 * BookDownloader, whose DownloadCallback updates the shelf and broadcasts completion so the list
 * refreshes.
 */
package com.gartetor.bookstore.ui;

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
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chaoxing.bookshelf.BookshelfManager;
import com.chaoxing.bookshelf.imports.BookImporter;
import com.chaoxing.core.BaseActivity;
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
import com.gartetor.bookstore.dao.OpdsLibraryStore;
import com.gartetor.bookstore.dao.OpdsLoginStore;
import com.gartetor.bookstore.task.OpdsFeedTask;
import com.gartetor.bookstore.task.OpdsLibraryTask;
import com.gartetor.bookstore.document.BookInfo;
import com.gartetor.bookstore.document.OpdsLibraryInfo;
import com.gartetor.bookstore.document.OpdsLoginInfo;
import com.gartetor.bookstore.util.HttpOpdsFeed;
import com.gartetor.bookstore.util.Link;
import com.gartetor.bookstore.util.OpdsEntry;
import com.gartetor.bookstore.util.OpdsFeed;
import com.gartetor.cache.CachePathUtils;
import com.gartetor.util.ActivityStatsHelper;
import com.gartetor.util.AnimationListenerAdapter;
import com.gartetor.util.BitmapUtils;
import com.gartetor.util.FileNameUtils;
import com.gartetor.util.GestureBackListener;
import com.gartetor.util.LogUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastHelper;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.image.loader.ImageManager;
import com.gartetor.image.loader.SimpleLoadingListener;
import com.gartetor.task.DefaultTaskListener;
import com.gartetor.widget.GestureRelativeLayout;
import com.google.inject.Inject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 显示单个站点无限层级数据
 */
public class OpdsSiteActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
	private final String logTag = OpdsSiteActivity.class.getSimpleName();

	/**
	 * Request code handled in onActivityResult; that result must carry a "book" parcelable and a
	 * "bookUrl" string, which go straight to addBookToShelf.
	 */
	protected static final int REQUEST_ADD_BOOK = 1026562;
	/**
	 * Used by openBookDetail; onActivityResult has no branch for it, so the detail screen's result
	 * is ignored.
	 */
	private final int REQUEST_BOOK_DETAIL 		= 64;
	/**
	 * Used by startSearch; the result's "searchPath" extra is loaded into a newly pushed page.
	 */
	private final int REQUEST_SEARCH 			= 512;

	private Context context;
	/**
	 * The single feed client for the whole site. It holds the main and search URLs, session id,
	 * credentials and current and next links, and every load and loadMore reconfigures it.
	 */
	protected HttpOpdsFeed siteNavigator;
	/**
	 * Created lazily by getLoginInfo or addBookToShelf. applyLoginInfo in onCreate already creates
	 * it, and onDestroy closes it.
	 */
	protected OpdsLoginStore loginStore;
	private OpdsLibraryStore libraryStore;
	
	private GestureDetector gestureDetector;
	
	private Animation slideInAnim;
	private Animation slideOutAnim;
	private Animation scaleInAnim;
	private Animation scaleOutAnim;
	
	/**
	 * Created on the main thread in onCreate, so the results SiteCheckThread posts here are
	 * handled on the UI thread.
	 */
	private LoadStatusHandler loadHandler;
	
	private GestureRelativeLayout contentLayout;
	/**
	 * Holds the page two below the top. It is hidden while a new page slides in and shown again
	 * after a slide-out ends.
	 */
	private View hiddenView;
	private View rootView;
	private ListView listView;
	private TextView titleView;
	private View progressBar;
	private ImageView searchButton;
	private ImageView backButton;
	
	/**
	 * Holds the page views from bottom to top. Index 0 is the activity's rootView, and
	 * currentPage() and animatePage both read from the end.
	 */
	private ArrayList<View> viewStack;
	
	/**
	 * The feed posts two kinds of message here: 0x1 with a map holding a login message and path,
	 * and 0x2 for a failed connection.
	 */
	private ErrorHandler errorHandler = new ErrorHandler();
	
	/**
	 * Set true when a slide animation starts and false when a slide-in ends or removePage runs.
	 * While it is true, item clicks and new animations are ignored.
	 */
	protected boolean animating;
	
	/**
	 * Checked in this order by buildSearchUrl and searchUrlTemplate, and the first substring found
	 * wins, so "search=" takes precedence over "q=".
	 */
	protected String[] searchParamPrefixes = new String[] { "search=", "query=", "q=", "param=term=" };
	
	
	private final int coverWidth = 62;
	private final int coverHeight = 86;

	private ImageManager imageLoader = ImageManager.getInstance();

	@Inject
	private SharedPreferences preferences;
	
	@Inject
	private BookDao bookDao;
	
	@Inject
	protected ShelfDao shelfDao;
	
	protected String savedUsername;
	protected String savedPassword;
	/**
	 * File name of the cover for the most recent download. downloadBook sets it and copyCover
	 * reads it, so concurrent downloads share one value.
	 */
	private String coverPath;
	
	/**
	 * Resolve tasks still pending. Each is removed by URL when it finishes, and any left
	 * unfinished are cancelled in onDestroy.
	 */
	private List<OpdsLibraryTask> downloadTasks;
	private BookDownloader downloadManager;
	/**
	 * Only the most recent DownloadCallback is kept, and onDestroy unregisters that one alone.
	 */
	private DownloadCallback downloadListener;
    /**
     * Replaced on every loadSite call. onRefresh starts that load (after a slide-in) and
     * onLoadMore cancels it (on back).
     */
    private PageLoadListener pageCallback;
	
	private OpdsLibraryInfo libraryInfo;
	/**
	 * Set by a page's home button. It makes the next backward animation also drop every page below
	 * whose home button is visible.
	 */
	protected boolean popToRoot;
	
	public static final String DOWNLOADED_ACTION = "com.superlib.opds.downloaded"; 
	
	/**
	 * Lets DownloadCallback.onSuccess refresh the current adapter through the main-thread message
	 * queue. It is created during field initialisation on the UI thread.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case MSG_REFRESH: {
					searchAdapter.notifyDataSetChanged();
				}
					break;
			}
		}
	};
	private static final int MSG_REFRESH = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		setContentView(R.layout.opds_center);

		initViews();
		
		// The root view sits at the bottom of the stack and is never popped, because back with one
		// page finishes the activity.
		viewStack = new ArrayList<View>();
		viewStack.add(rootView);
		

		slideInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
		slideOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
		scaleInAnim = AnimationUtils.loadAnimation(this, R.anim.scale_in_left);
		scaleOutAnim = AnimationUtils.loadAnimation(this, R.anim.scale_out_left);

		libraryStore = new OpdsLibraryStore(context);
		siteNavigator = new HttpOpdsFeed();
		loadHandler = new LoadStatusHandler();
		
		siteNavigator.setHandler(errorHandler);
		
		//获取书库信息
		libraryInfo = getIntent().getParcelableExtra("library");
		Log.i("opds", libraryInfo.getSearchUrl() + " , " + libraryInfo.getMainUrl());
		siteNavigator.setSearchUrl(libraryInfo.getSearchUrl());
		siteNavigator.setMainUrl(libraryInfo.getMainUrl());
		
		// Loads the stored credentials for this site before the first request. This call also
		// creates loginStore.
		applyLoginInfo();
		
		// The PageState's views come from a detached inflated layout. Only progressBar and adapter
		// are pointed at on-screen views, and tagging rootView and listView lets currentPage() and
		// onScroll find this state.
		PageState page = createPage(false);
		rootView.setTag(page);
		listView.setTag(page);
		
		page.progressBar = progressBar;
		titleView.setText(libraryInfo.getTitle());
		
		ArrayList<Map<String, OpdsEntry>> list = new ArrayList<Map<String, OpdsEntry>>();

		final RssCataAdapter adapter = createSearchAdapter(list);
		page.adapter = adapter;
		listView.setAdapter(adapter);
		// The first load is not animated and passes a null extra, so the list is cleared before
		// rows arrive.
		loadSite(page, libraryInfo.getMainUrl(), false, null);

		searchButton.setVisibility(View.VISIBLE);
		
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(itemClickListener);
		searchButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		
		// Swiping back pops one page when any are stacked above the root, otherwise it closes the
		// activity with the same transition as onBackPressed.
		gestureDetector = new GestureDetector(this, new GestureBackListener(this) {

			@Override
			public void onBackGesture() {
				if (viewStack.size() > 1) {
					animatePage(false);
				} else {
					OpdsSiteActivity.this.finish();
					overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
				}
			}
		});
		contentLayout.setGestureDetector(gestureDetector);
		
        IntentFilter filter = new IntentFilter();
        filter.addAction(DOWNLOADED_ACTION);
        // Unregistered in onDestroy. It refreshes the list whenever any download reports success.
        registerReceiver(downloadedReceiver, filter);
        
        downloadManager = new BookDownloader();
        downloadManager.init(this);
        downloadTasks = new ArrayList<OpdsLibraryTask>();
	}
	
	/**
	 * Binds the activity layout's fixed views. It must run before viewStack is seeded with
	 * rootView.
	 */
	private void initViews() {
		contentLayout = (GestureRelativeLayout) findViewById(R.id.subscriptionContentConter);
		rootView = findViewById(R.id.llContentCenter);
		titleView = (TextView) rootView.findViewById(R.id.tvTitle);
		searchButton = (ImageView) rootView.findViewById(R.id.btnSearch);
		searchButton.setVisibility(View.VISIBLE);
		backButton = (ImageView) rootView.findViewById(R.id.btnBack);
		backButton.setVisibility(View.VISIBLE);
		listView = (ListView) rootView.findViewById(R.id.lvContent);
		progressBar = findViewById(R.id.pbContentWait);
	}
	
	
	/**
	 * 加载指定路径下的资讯
	 * @param page
	 * @param path
	 */
	protected void loadSite(final PageState page, final String path, boolean doAnim, final String extra) {
		// Builds a feed task for path that fills page. With doAnim set, the task runs only when
		// the slide-in animation ends and calls pageCallback.onRefresh; otherwise it runs at once.
		// A non-null extra keeps the rows already shown, which the retry after login relies on.
		final OpdsFeedTask task = new OpdsFeedTask(context);
		// Looks up the stored library by a key derived from the session id. If the library has no
		// search URL yet, a background check tries to find one.
		final OpdsLibraryInfo library = libraryStore.getLibrary(FileNameUtils.getKey(siteNavigator.getSessionId()));
		if (library != null && StringUtils.isEmpty(library.getSearchUrl())) {
			startSiteCheck(page);
		}
		
		task.setTaskListener(new DefaultTaskListener() {

			@Override
			public void onPreExecute() {
				// A null extra means a fresh listing, so old rows are cleared. The login retry
				// passes "true" to keep them.
				if (extra == null) {
					page.adapter.clear();
				}
				page.listView.setFooterDividersEnabled(false);
			}

			@Override
			public void onUpdateProgress(Object result) {
				// Each progress value is one parsed entry map, which showResult appends as a row.
				showResult(page, result);
			}

			@Override
			public void onPostExecute(Object result) {
				page.listView.setFooterDividersEnabled(true);
				page.adapter.notifyDataSetChanged();

				if (page.adapter.getCount() <= 0) {
					ToastHelper.showToast(context, R.string.opds_no_book);
				}
				
				// Keeps the feed's next link on the page so a cancelled login can restore it.
				// Clearing stopped re-enables site-check messages for this page.
				if (siteNavigator.getNextLink() != null) {
					if (siteNavigator.getNextLink().getLinkhref() != null) {
						page.currentLink = siteNavigator.getNextLink();
					}
					page.stopped = false;
				}
				LogUtils.debug(logTag, "init path:" + siteNavigator.getSessionId() +
						"\npath:" + siteNavigator.getBaseUrl());
				
				// Only when the loaded feed is the site's start URL (session id equals base URL)
				// are the stored summary and search URL updated. Newlines and tabs are stripped
				// from the summary first.
				if (library != null && siteNavigator.getSessionId().equals(siteNavigator.getBaseUrl())) {
					// check summary info
					if (siteNavigator.getSummary() != null && !siteNavigator.getSummary().equals("")) {
						LogUtils.debug(logTag, "update summary :" + siteNavigator.getSummary() + 
								"\nfor path:" + siteNavigator.getBaseUrl());
						library.setSummary(siteNavigator.getSummary().replaceAll("\n|\t", ""));
					}
					
					// check search url;
					if (siteNavigator.getSearchUrl() != null) {
						LogUtils.debug(logTag, "update search url :" + siteNavigator.getSearchUrl() + 
								"\nfor path:" + siteNavigator.getBaseUrl());
						library.setSearchUrl(siteNavigator.getSearchUrl());
					}
					libraryStore.updateLibrary(library);
				}
				
				if (page.progressBar != null) {
					page.progressBar.setVisibility(View.GONE);
				}
			}
		});
		// Credentials are reapplied here because a login may have been saved since the last load.
		applyLoginInfo();
		
		// Clears the link an earlier page left on the shared feed before this load starts.
		siteNavigator.setCurrentLink((Link) null);
		task.setFeed(siteNavigator);
		page.loadTask = task;
		// Routes any login prompt or connection error from this load to this page.
		errorHandler.setPage(page);
		LogUtils.debug(logTag, "load opds site path:" + path);
		
        pageCallback = new PageLoadListener() {
            public void onRefresh() {
                task.execute(new String[] { path });
            }

            public void onLoadMore() {
                task.cancel(true);
            }
        };

        if ( doAnim) {
        	animatePage(true);
        }else {
        	task.execute(new String[] { path });
        }
	}

	/**
	 * Runs SiteCheckThread off the main thread. Both the thread and loadHandler are bound to page
	 * so the result updates that page's search button.
	 */
	protected void startSiteCheck(PageState page) {
		SiteCheckThread checkThread = new SiteCheckThread();
		checkThread.setPage(page);
		loadHandler.setPage(page);
		checkThread.setHandler(loadHandler);
		checkThread.start();
	}

	
	/**
	 * Reads the feed's current URL. An empty result posts MSG_HIDE_PROGRESS and a non-empty one
	 * posts MSG_SHOW_PROGRESS with the URL. Nothing is posted once the page has been released and
	 * marked stopped.
	 */
	public class SiteCheckThread extends Thread {
		private PageState page;
		private Handler handler;
		@Override
		public void run() {
			super.run();
			String sresult;
			sresult = siteNavigator.getCurrentUrl();
			if (sresult == null || sresult.equals("")) {
				if (page != null && !page.stopped) {
					handler.sendEmptyMessage(LoadStatusHandler.MSG_HIDE_PROGRESS);
				}
			} else {
				if (page != null && !page.stopped) {
					handler.obtainMessage(LoadStatusHandler.MSG_SHOW_PROGRESS, sresult).sendToTarget();
				}
			}
		}

		public void setHandler(Handler handler) {
			this.handler = handler;
		}
		public void setPage(PageState page) {
			this.page = page;
		}
	}
	
	/**
	 * Appends one entry map to page's list. It derives the entry's bookId from the file name of
	 * its alternate link and, if the cover is not cached yet, downloads it from the self link,
	 * saves it to the cache and redraws.
	 */
	private void showResult(final PageState page, Object result) {
		Map<String, OpdsEntry> rm = (Map<String, OpdsEntry>) result;
		page.adapter.add(rm);
		page.adapter.notifyDataSetChanged();

		OpdsEntry entry = rm.get("data");
		if (entry != null && entry.getAlternateLink() != null && entry.getAlternateLink().getLinkhref() != null) {
			entry.bookId = FileNameUtils.getFileName(entry.getAlternateLink().getLinkhref()); 
		}
		if (entry != null && entry.getSelfLink() != null && entry.getSelfLink().getLinkhref() != null) {
			String picName = getCoverUrl(entry);
			final String coverFile = CachePathUtils.getCachePath(String.valueOf(FileNameUtils.getFileName(picName)));
			
			// Skips the network fetch when no cache path can be built or the cover file already
			// exists.
			if (StringUtils2.isEmpty(coverFile) || new File(coverFile).exists()) {
				return;
			}
			
			imageLoader.load(entry.getSelfLink().getLinkhref(), new SimpleLoadingListener() {

				@Override
				public void onComplete(String imageUri, View view, Bitmap bitmap) {
					if (bitmap != null) {
						BitmapUtils.save(bitmap, coverFile);
					}
			
					page.adapter.notifyDataSetChanged();
				}
			});
		}
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// checkNetwork returns true when the network is unavailable, so taps are ignored
			// offline.
			if (checkNetwork()) {	// network not available
				return;
			}
			
			if (animating) {
				LogUtils.debug(logTag, "is init content " + animating);
				return;
			}
			
			// Positions at or beyond the adapter count belong to the footer view, which has no
			// entry.
			if (position >= currentPage().adapter.getCount()) {
				return;
			}
			
			LogUtils.debug(logTag, "onItemClick ++");
			Map<String, OpdsEntry> map = currentPage().adapter.getMapItem(position);

			// The adapter decides from the row's map which of these callbacks fires.
			currentPage().adapter.dispatchAction(new RssCataAdapter.ItemCallback() {
				public void onItem(OpdsEntry entry) {
					// createSearchPage has already pushed the new page, so currentPage() here is
					// the new page whose title is being set.
					loadSite(createSearchPage(), entry.getAlternateLink().getLinkhref(), true, null);
					currentPage().titleView.setText(entry.getTitle()); // set
																				// title
				}

				public void onLogin(OpdsEntry entry) {

					// The login dialog appears only when no credentials are stored under this
					// site's key. Otherwise the entry opens directly.
					if (loginStore != null
							&& loginStore.getLogin(FileNameUtils.getKey(siteNavigator.getSessionId())) == null) {
						showLoginDialog(getString(R.string.opds_login_title), entry, null);
					} else {
						loadSite(createSearchPage(), entry.getAlternateLink().getLinkhref(), true, null);
						currentPage().titleView.setText(entry.getTitle()); // set
																					// title
					}

				}

				public void onBind(OpdsEntry entry) {
					openBookDetail(entry);
				}

				// Deletes the stored credentials for this site and then pops one page.
				public void onLogout(OpdsEntry entry) {
					if (loginStore.deleteLogin(FileNameUtils.getKey(siteNavigator.getSessionId()))) {
						Log.e(logTag,"delete success");
					} else {
						Log.e(logTag,"delete failed");
					}
					onBackPressed();
				}

				public void onEmpty() {
				}

				// Opens the registration link in an external viewer. Parse or launch failures are
				// only logged.
				public void onRegister(OpdsEntry entry) {
					Intent intent;
			        try {
			            Uri uri = Uri.parse(entry.getAlternateLink().linkhref);
			            intent = new Intent(Intent.ACTION_VIEW, uri);
			            startActivity(intent);
			        } catch(Exception e) {
			            e.printStackTrace();
			            return;
			        }
				}
			}, map);
		}
	};
	
	// 用以刷新列表中的搜索结果
	RssCataAdapter searchAdapter;
	
	private RssCataAdapter createSearchAdapter(ArrayList<Map<String, OpdsEntry>> list) {
		searchAdapter = new RssCataAdapter(context, list, shelfDao, R.layout.opds_search_book_list_item, coverWidth, coverHeight);
		searchAdapter.setDownloadListener(new RssCataAdapter.DownloadClickListener() {
			public void onDownloadClick(OpdsEntry entry) {
				downloadBook(entry);
			}
		});
		return searchAdapter;
	}

	/**
	 * Creates a page with its own empty adapter and pushes it onto viewStack and contentLayout.
	 * Its home button is hidden, and its search button gets a listener that does nothing.
	 */
	private PageState createSearchPage() {
		ArrayList<Map<String, OpdsEntry>> list = new ArrayList<Map<String, OpdsEntry>>();
		createSearchAdapter(list);
		PageState page = createPage(true);
		page.homeButton.setVisibility(View.GONE); 
		page.homeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popToRoot = true;
                animatePage(false);
            }
        });
		page.listView.setAdapter(searchAdapter);
		page.searchButton.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
           }
		});
		page.adapter = searchAdapter;
		page.listView.setOnItemClickListener(itemClickListener);
		return page;
	}

	/**
	 * Cancels the latest load through pageCallback before sliding the top page away. On the root
	 * page it finishes the activity with a reverse transition.
	 */
	@Override
	public void onBackPressed() {
		if (viewStack.size() > 1) {
            if (pageCallback != null) {
                pageCallback.onLoadMore();
            }
			animatePage(false);
		} else {
			super.onBackPressed();
			overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
			finish();
		}
	}

	/**
	 * Turns the feed's search URL into a %s template and passes the library to the shelf manager's
	 * search screen. This also overwrites libraryInfo's stored search URL with that template.
	 */
	private void startSearch() {

		if (siteNavigator != null && siteNavigator.getSearchUrl() != null) {

			Intent intent = new Intent();
			String searchPath = searchUrlTemplate(siteNavigator.getSearchUrl());
			libraryInfo.setSearchUrl(searchPath);
			intent.putExtra("lib", libraryInfo);
			BookshelfManager.getInstance().startForResult(context, intent, REQUEST_SEARCH);

		} else {

			ToastHelper.showToast(context, "当前书源未提供搜索功能");

		}
	}

	/**
	 * Builds a query URL from prefer, or from the stored search URL when prefer is null. For a URL
	 * ending "?q=old" and query "a b", "q=" matches and the result ends "?q=a%20b", with anything
	 * after the prefix dropped. A "{searchTerms}" placeholder is replaced in place instead. With
	 * no match, the encoded query is appended.
	 */
	protected String buildSearchUrl(String prefer, String query) {
		String searchUrl;
		if (prefer == null) {
			if (libraryInfo.getSearchUrl() == null) {
				return null;
			}
			searchUrl = libraryInfo.getSearchUrl();
		} else {
			searchUrl = prefer;
		}

		if (searchUrl.indexOf("{searchTerms}") != -1) {
			return searchUrl.replace("{searchTerms}", Uri.encode(query));
		}

		for (int i = 0; i < searchParamPrefixes.length; ++i) {
			if (searchUrl.indexOf(searchParamPrefixes[i]) != -1) {
				return searchUrl.substring(0, searchUrl.indexOf(searchParamPrefixes[i])
						+ searchParamPrefixes[i].length())
						+ Uri.encode(query);
			}
		}
		return searchUrl + Uri.encode(query);
	}

	/**
	 * Follows the same rules as buildSearchUrl but inserts "%s" instead of a query. For example, a
	 * URL ending "?search=" becomes one ending "?search=%s", and "{searchTerms}" becomes "%s".
	 */
	protected String searchUrlTemplate(String prefer) {
		String searchUrl;
		if (prefer == null) {
			if (libraryInfo.getSearchUrl() == null) {
				return null;
			}
			searchUrl = libraryInfo.getSearchUrl();
		} else {
			searchUrl = prefer;
		}

		if (searchUrl.indexOf("{searchTerms}") != -1) {
			return searchUrl.replace("{searchTerms}", "%s");
		}

		for (int i = 0; i < searchParamPrefixes.length; ++i) {
			if (searchUrl.indexOf(searchParamPrefixes[i]) != -1) {
				return searchUrl.substring(0, searchUrl.indexOf(searchParamPrefixes[i])
						+ searchParamPrefixes[i].length())
						+ "%s";
			}
		}

		return searchUrl + "%s";
	}

	/**
	 * Needs at least two stacked pages. placeRight slides the top page in over the scaled-out page
	 * beneath it and starts its load when the slide ends. Otherwise the top page slides out and is
	 * removed when the animation ends. hiddenView is assigned only when three or more pages exist.
	 */
	private void animatePage(final boolean placeRight) {
		if (animating) {
			return;
		}
		final View currentPage = viewStack.get(viewStack.size() - 1);
		View nextPage = viewStack.get(viewStack.size() - 2);
		if (viewStack.size() >= 3) {
			hiddenView = viewStack.get(viewStack.size() - 3);
		}

		if (placeRight) {
			// slide to right
			if (hiddenView != null) {
				hiddenView.setVisibility(View.GONE);
			}
			currentPage.setVisibility(View.VISIBLE);
			currentPage.setPadding(0, 0, 0, 0);
			currentPage.startAnimation(slideInAnim);
			slideInAnim.setAnimationListener(new AnimationListenerAdapter() {

                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

				@Override
				public void onAnimationEnd(Animation animation) {
					animating = false;
					if (pageCallback != null) {
						pageCallback.onRefresh();
					}
				}
			});
			nextPage.startAnimation(scaleOutAnim);
		} else {
			// slide to left
			// 移除所有显示首页按钮的页面
			if (popToRoot) {
				// Removes stacked pages under the top one while their home button is visible,
				// stopping at the first page whose button is not visible.
				View homeView = nextPage;
				PageState homePage = (PageState) homeView.getTag();
				while (homePage.homeButton.getVisibility() == View.VISIBLE) {
					nextPage.clearAnimation();
					removePage(homeView);
					nextPage = viewStack.get(viewStack.size() - 1);
					homeView = nextPage;
					homePage = (PageState) homeView.getTag();
				}
				popToRoot = false;
			}

			currentPage.clearAnimation();
			currentPage.startAnimation(slideOutAnim);
			slideOutAnim.setAnimationListener(new AnimationListenerAdapter() {
                @Override
				public void onAnimationStart(Animation animation) {
					animating = true;
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The page leaves the stack only after its slide-out has finished, so it stays
					// drawn during the animation.
					removePage(currentPage);
					if (hiddenView != null) {
						hiddenView.setVisibility(View.VISIBLE);
					}
				}

			});
			nextPage.startAnimation(scaleInAnim);
		}

	}
	
	/**
	 * Releases the page's tasks and data at once. The view is detached from contentLayout on a
	 * later message-loop pass, after the current callback returns.
	 */
	private void removePage(final View page) {
		releasePage((PageState)page.getTag());
		
		new Handler().post(new Runnable() {
			
			@Override
			public void run() {
				contentLayout.removeView(page);
			}
		});
		animating = false;
		viewStack.remove(page);
	}
	
	
	/**
	 * Cancels any running load or load-more task and empties the list. Setting stopped makes later
	 * site-check results for this page get dropped, and the shared feed's current link is cleared.
	 */
	protected void releasePage(PageState page) {
		if (page.loadTask != null && page.loadTask.isRunning()) {
			page.loadTask.cancel(true);
		}
		if (page.moreTask != null && page.moreTask.isRunning()) {
			page.moreTask.cancel(true);
		}
		if (page.adapter != null) {
			page.adapter.clear();
		}
		page.loading = false;
		page.progressBar = null;
		page.footerLoading = null;
		page.stopped = true;
		if (siteNavigator != null) {
			siteNavigator.setCurrentLink((Link) null);
		}
	}
	
	/**
	 * Inflates a page layout with its back button and progress bar visible and adds a list footer
	 * whose more button and loading row start hidden. The page state is tagged onto both the list
	 * and the root so onScroll and currentPage() can recover it. With addToStack, the view becomes
	 * the new top of the stack.
	 */
	private PageState createPage(boolean addToStack) {
		
		PageState page = new PageState();
		
		
		View root = LayoutInflater.from(OpdsSiteActivity.this).inflate(R.layout.opds_center_sublist, null);
		root.setPadding(10, 0, 0, 0);
		page.titleView = (TextView) root.findViewById(R.id.tvTitle);
		page.homeButton = (Button) root.findViewById(R.id.btnOpdsHome);
		page.listView = (ListView) root.findViewById(R.id.lvContent);
		page.searchButton = (ImageView) root.findViewById(R.id.btnSearch);
		page.backButton = (ImageView) root.findViewById(R.id.btnBack);
		page.backButton.setVisibility(View.VISIBLE);
		page.backButton.setOnClickListener(this);
		
		page.progressBar = root.findViewById(R.id.pbSubContentWait);
		page.progressBar.setVisibility(View.VISIBLE);
		
		View footerView = LayoutInflater.from(OpdsSiteActivity.this).inflate(R.layout.listview_footer_more,
				page.listView, false);
		page.footerLoading = (RelativeLayout) footerView.findViewById(R.id.rlWaitMore);
		Button btnLoadMore = (Button) footerView.findViewById(R.id.btnMore);
		btnLoadMore.setVisibility(View.GONE);
		page.footerLoading.setVisibility(View.GONE);
		page.listView.addFooterView(footerView);
		
		page.listView.setTag(page);
		page.listView.setFooterDividersEnabled(false);
		page.listView.setOnScrollListener(this);
		root.setTag(page);
		
		
		if (addToStack) {
			contentLayout.addView(root);
			viewStack.add(root);
		}
		
		
		return page;
	}
	
	/**
	 * Copies stored credentials onto the feed, or clears them when none exist, so a deleted login
	 * is not reused.
	 */
	protected void applyLoginInfo() {
		OpdsLoginInfo login = getLoginInfo();
		if (login != null) {
			siteNavigator.setUsername(login.getUsername());
			siteNavigator.setPassword(login.getPassword());
		} else {
			siteNavigator.setUsername(null);
			siteNavigator.setPassword(null);
		}
	}

	private OpdsLoginInfo getLoginInfo() {
		if (loginStore == null) {
			loginStore = new OpdsLoginStore(context);
		}
		// Credentials are keyed by a key derived from the feed's session id, the same key
		// saveLogin and onLogout use.
		return loginStore.getLogin(FileNameUtils.getKey(siteNavigator.getSessionId()));
	}
	
	/**
	 * target is either an OpdsEntry to open after login or a String path to reload into page. The
	 * title argument becomes the dialog title, while the layout's own title always shows the fixed
	 * login string.
	 */
	protected void showLoginDialog(String title, final Object target, final PageState page) {
        View view = inflateDialogView();
        ((TextView) view.findViewById(R.id.tvTitle)).setText(R.string.opds_login_title);
        final EditText editTextUsername = (EditText) view.findViewById(R.id.myedit1);
        final EditText editTextPassword = (EditText) view.findViewById(R.id.myedit2);
        if (savedUsername != null) {
            editTextUsername.setText(savedUsername);
        }
        if (savedPassword != null) {
            editTextPassword.setText(savedPassword);
        }
        
        final DialogBuilder dialog = new DialogBuilder(context);
        if (title != null && !title.equals("")) {
            dialog.setTitle(title);
        }
        dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                saveLogin(target, page, editTextUsername, editTextPassword);
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // When a String path's login is declined, loading is reset and the page's saved
                // next link is restored on the feed so scrolling can page again.
                if (target instanceof String && page != null) {
                    Log.e(logTag, "loading more is set to false");
                	page.loading = false;
                	siteNavigator.setCurrentLink(page.currentLink);
                }
                dialog.dismiss();
            }
        });
        dialog.setView(view);
        dialog.show();
    }
	

	private View inflateDialogView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_default_alert, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }
	
	/**
	 * Does nothing unless both fields are non-empty. Valid input is remembered to prefill the next
	 * dialog and stored under this site's key. An entry target opens in a new page, and a path
	 * target reloads into the same page with its rows kept.
	 */
	private void saveLogin(
            Object target, PageState page, EditText editTextUsername, EditText editPassword) {
        String username = editTextUsername.getText().toString();
        String password = editPassword.getText().toString();
        if (username != null && password != null && !username.equals("")
                && !password.equals("")) {
            Log.i(logTag, "opds username:"
                    + username);
            savedUsername = username;
            savedPassword = password;

            OpdsLoginInfo login = new OpdsLoginInfo(username, password,
                    siteNavigator.getSessionId(), 
                    FileNameUtils.getKey(siteNavigator.getSessionId()));
            loginStore.saveLogin(login);
            if (target != null) {
                if (target instanceof OpdsEntry) {
                    OpdsEntry entry = (OpdsEntry) target;
                    loadSite(createSearchPage(), entry.getAlternateLink().getLinkhref(), true, null);
                    currentPage().titleView.setText(entry.getTitle()); // set
                                                                               // title
                } else if (target instanceof String && page != null) {
                	page.loading = false;
                	page.progressBar.setVisibility(View.VISIBLE);
                    loadSite(page, (String) target, false, "true");
                }
            }
        }
    }
	
	/**
	 * The top view's tag is its PageState, set by createPage or onCreate.
	 */
	private PageState currentPage() {
		return (PageState) viewStack.get(viewStack.size() - 1).getTag();
	}
	
	
	
	/**
	 * Needs a non-empty bookId. The task is keyed by bookId but fetches the entry's alternate
	 * link. sortOrder is set to 1 while resolving and back to 0 on failure, and the adapter is
	 * redrawn each time.
	 */
	private void downloadBook(final OpdsEntry entry) {
		if (StringUtils.isEmpty(entry.bookId)) {
			return;
		}
		
		String dataUrl = entry.bookId;
		
		final String url = dataUrl;
		
		OpdsLibraryTask task = new OpdsLibraryTask(dataUrl, new DefaultTaskListener() {
			
			@Override
			public void onPreExecute() {
				super.onPreExecute();
				entry.sortOrder = 1;
				searchAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onPostExecute(Object result) {
				removeDownloadTask(url);
				String bookUrl = (String)result;
				if (bookUrl == null) {
					entry.sortOrder = 0;
					ToastHelper.showToast(OpdsSiteActivity.this, R.string.downloading_error);
					searchAdapter.notifyDataSetChanged();
					return;
				}

				String ext = null;
				if (bookUrl != null) {
					// The type comes from the text after the last dot; for a URL ending "/x.epub"
					// that is ".epub". An unknown result (-1) falls back to the link's MIME type.
					int index = bookUrl.lastIndexOf('.');
					if (index > -1) {
						ext = bookUrl.substring(index);
					}
				}
				int bookType = -1;
				if (ext != null) {
					bookType = Book.getBookType(ext);	
				}
				if (bookType == -1) {
					bookType = getBookType(entry.getAlternateLink());
				}
				
				String coverUrl = getCoverUrl(entry);
				coverPath = FileNameUtils.getFileName(coverUrl);
				// fill booklist record
				Book book = new Book();

				book.ssid = entry.bookId;
				book.book_source = 2;
				book.title = entry.getTitle() == null ? "未知" : entry.getTitle();
				book.bookProtocol = bookUrl;
				book.bookType = bookType;
				book.cover = coverUrl;	
				
				Log.i(logTag, "download opds" +
						"\ntitle:" + entry.getTitle() +
						"\nbookUrl:" + bookUrl +
						"\ncoverUrl:" + getCoverUrl(entry) +
						"\ntype:" + bookType);
				
				// addBookToShelf returns true whenever the book has an ssid, so the stats event
				// and alert follow once a download is requested.
				if (addBookToShelf(book, bookUrl)) {
					ActivityStatsHelper.recordEvent(OpdsSiteActivity.this, NetworkUtils.buildQuery(book.toNameValuePairs()));
					showAlert(R.string.already_add_to_bookshelf);
				}
			}
			
		});
		downloadTasks.add(task);
		task.execute(new String[]{getBookUrl(entry)});
	}
	
	
	/**
	 * Removes the last task whose URL equals url. If none matches, the list is unchanged.
	 */
	private void removeDownloadTask(String url) {
		OpdsLibraryTask old = null;
		for (OpdsLibraryTask task : downloadTasks) {
			if (task.getUrl().equals(url)) {
				old = task;
			}
		}
		downloadTasks.remove(old);
	}
	
	/**
	 * Opens the detail screen with a BookInfo filled from the entry, passing the link-derived book
	 * type and source type 2. Missing title or author falls back to a placeholder, and a missing
	 * subtitle becomes an empty summary.
	 */
	private void openBookDetail(OpdsEntry entry) {
		Intent intent = new Intent(this, OpdsBookDetailActivity.class);
		BookInfo bookInfo = new BookInfo();

		bookInfo.setBookPath(getBookUrl(entry));

		SearchResultInfo resultInfo = new SearchResultInfo();
		Log.e(logTag, "book title:" + entry.getTitle());
		bookInfo.setTitle(entry.getTitle() == null ? "未知":entry.getTitle());
		bookInfo.setAuthor(stripUrl(entry.getAuthor()));
		bookInfo.setSummary(entry.getSubtitle() == null ? "" : entry.getSubtitle());
		resultInfo.setPdfUrl(getBookUrl(entry));
		bookInfo.setBookCover(getCoverUrl(entry));

		bookInfo.setSsnum(entry.bookId);
		bookInfo.setPublisher(entry.getPublisher());
		bookInfo.setIssued(entry.getIssued());

		intent.putExtra("type", 2);
		intent.putExtra("bookType", getBookType(entry.getAlternateLink()));
		intent.putExtra("bookInfo", bookInfo);

		startActivityForResult(intent, REQUEST_BOOK_DETAIL);
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_ADD_BOOK) {
			// A successful add-book result goes straight to addBookToShelf with the returned book
			// and URL.
			if (resultCode == RESULT_OK && resultCode == RESULT_OK) {
				if (addBookToShelf(data.<Book> getParcelableExtra("book"),
						data.getStringExtra("bookUrl"))) {
					showAlert(R.string.already_add_to_bookshelf);
				}
			}
		} else if (requestCode == REQUEST_SEARCH) {
			if (resultCode == RESULT_OK) {
				String searchPath = data.getStringExtra("searchPath");

				// A returned search path opens as a new animated page titled as search results.
				if (searchPath != null) {
					loadSite(createSearchPage(), searchPath, true, null);
					currentPage().titleView.setText("搜索结果"); // set title
				}
			}
		}
	}
	
	
	private void showAlert(int message) {
		new DialogBuilder(this).setMessage(message)
				.setPositiveButton(R.string.goto_bookshelf, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						gotoBookshelf();
					}
				}).setNegativeButton(R.string.i_know, null).show();
	}
	
	private void gotoBookshelf() {
		Intent intent = new Intent(AppConfig.BOOKSHELF_ACTION);
		// CLEAR_TOP returns to an existing shelf activity instead of stacking another one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	/**
	 * Picks credentials from the stored login whose main URL is on the same site as the book URL,
	 * with the last match winning. It tags the book with the saved "classify" preference and
	 * starts the download with a fresh callback that replaces the previous one.
	 */
	private boolean addBookToShelf(Book book, String bookUrl) {
		ActivityStatsHelper.onStart(this);
		if (StringUtils2.isBlank(book.ssid)) return false;
		if (loginStore == null) {
			loginStore = new OpdsLoginStore(this);
		}
		List<OpdsLoginInfo> infos = loginStore.getAllLogins();
		
		String username = null;
		String password = null;
		for(OpdsLoginInfo info:infos){
			if(isSameSite(info.getMainUrl(), book.bookProtocol)){
				username=info.getUsername();
				password=info.getPassword();
			}
		}
		book.classify = preferences.getString("classify", null);
		book.pdzUrl   = bookUrl;
		downloadListener = new DownloadCallback(book);
		
		String sessid = AppConfig.sessionId;
		downloadManager.download(book, shelfDao, downloadListener, sessid, username, password);
		LogUtils.debug(logTag, "beginOPDSDownload "+username);
		return true;
	}
	
	/**
	 * Hosts are compared case-insensitively, and a book host matches the main host or any
	 * subdomain of it. For example, "CDN.Lib" against "lib" gives "cdn.lib", which ends with
	 * ".lib", so the result is true, while "xlib" against "lib" is false. A null URL or host gives
	 * false.
	 */
	private static boolean isSameSite(String mainUrl, String bookUrl) {
		String mainHost = mainUrl == null ? null : Uri.parse(mainUrl).getHost();
		String bookHost = bookUrl == null ? null : Uri.parse(bookUrl).getHost();
		if (mainHost == null || bookHost == null) {
			return false;
		}
		mainHost = mainHost.toLowerCase(Locale.US);
		bookHost = bookHost.toLowerCase(Locale.US);
		if (bookHost.equals(mainHost) || bookHost.endsWith("." + mainHost)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Bound to one book. Finishing or cancelling copies the cached cover and redraws. Success
	 * marks the book completed in the shelf database and broadcasts DOWNLOADED_ACTION with the URL
	 * as "ssid". A FileAlreadyExistException counts as success, and other errors are ignored.
	 */
	class DownloadCallback extends DownloadListenerAdapter {
		private Book book;
		
		public DownloadCallback(Book book) {
			this.book = book;
		}
		
		@Override
		public void onStart(String url) {
		}
		@Override
		public void onProgress(String url, long currentSize, long totalSize, long speed) {
		}
		@Override
		public void onFinish(String url) {
			copyCover(url);
			searchAdapter.notifyDataSetChanged();
		}
		@Override
		public void onSuccess(String url) {
			book.completed = 1;
			shelfDao.updateCompletedFlag(book.ssid);
			// Refreshes through uiHandler rather than calling the adapter directly.
			uiHandler.obtainMessage(MSG_REFRESH).sendToTarget();
			Intent intent = new Intent();
			intent.setAction(DOWNLOADED_ACTION);
			intent.putExtra("ssid", url);
			sendBroadcast(intent);
		}
		@Override
		public void onError(String url, Throwable cause) {
			if (cause instanceof FileAlreadyExistException) {
				onSuccess(url);
			}
		}
		@Override
		public void onCancel(String url) {
			super.onCancel(url);
			onFinish(url);
		}
	}
	
	private BroadcastReceiver downloadedReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			// Refreshes only the most recently created adapter.
			if (action.equals(DOWNLOADED_ACTION) && searchAdapter != null) {
				searchAdapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * Uses the cover file name from the most recent download. It creates the book file's parent
	 * folder one level deep if missing, then imports the cached cover into that folder under the
	 * book file's name, but only when that file is absent and the cover is cached.
	 */
	private void copyCover(String fileUrl) {
		String coverSrc = CachePathUtils.getCachePath(String.valueOf(coverPath));
		File targetFile = BookFileUtils.getBookFile(fileUrl);
		File coverFile = new File(coverSrc);
		if (!targetFile.getParentFile().exists()) {
			targetFile.getParentFile().mkdir();
		}
		if (!targetFile.exists() && coverFile.exists()) {
			new BookImporter().importFile(coverFile, targetFile.getParentFile(), targetFile.getName());
		}
	}
	
	/**
	 * 获取资源类型
	 */
	private int getBookType(Link link) {
		// Defaults to 1. It scans Book.exts and checks whether the link's MIME type contains each
		// extension without its leading dot. The first hit's index is used when below 6, and any
		// later hit gives 1.
		int type = 1;
		if (link != null && !StringUtils.isEmpty(link.getLinktype())) {			
			for (int i = 0; i < Book.exts.length; ++i) {
				LogUtils.debug(logTag, "book for download type:" + link.getLinktype());
				if (link.getLinktype().contains(Book.exts[i].substring(1))) {
					if (i < 6) {
						type = i;
					}else {
						type = 1;
					}
					break;
				}
			}
		}
		return type;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		
		// Each list carries its PageState as a tag; lists without one are ignored.
		PageState page = (PageState) view.getTag();

		if (page == null) {
			return;
		}

		// the size of listview may be more than the size of visibleitems,
		// disable the loading more while the load has not finished .
		if (totalItemCount > 1 && (firstVisibleItem > 0 || totalItemCount - 1 == page.itemCount)
				&& firstVisibleItem + visibleItemCount == totalItemCount && !page.loading) {
			page.loading = true;
			loadMore(page);
		}
	}
	
	/**
	 * Fetches the feed's next link into page, showing the footer loader meanwhile. If no next link
	 * exists, it returns with loading still true, and loading is reset only when another next link
	 * follows, so paging stops at the feed's end.
	 */
	public void loadMore(final PageState page) {
		if (siteNavigator == null || siteNavigator.getNextLink() == null
				|| siteNavigator.getNextLink().getLinkhref() == null) {
			return;
		}
		page.footerLoading.setVisibility(View.VISIBLE);
		OpdsFeedTask task = new OpdsFeedTask(context);
		task.setTaskListener(new DefaultTaskListener() {

			@Override
			public void onUpdateProgress(Object result) {
				showResult(page, result);
			}

			@Override
			public void onPostExecute(Object result) {
				page.adapter.notifyDataSetChanged();
				if (siteNavigator.getNextLink() != null) {
					LogUtils.debug(logTag, "has more data : " + siteNavigator.getNextLink().getLinkhref());
					page.loading = false;
				}
				page.footerLoading.setVisibility(View.GONE);
			}
		});
		page.moreTask = task;
		applyLoginInfo();
		task.setFeed(siteNavigator);
		errorHandler.setPage(page);
		LogUtils.debug(logTag, "has more page!");
		task.execute(new String[] { siteNavigator.getNextLink().getLinkhref() });
	}
	
	/**
	 * Inverted result: true means no network, after a toast has been shown.
	 */
	protected boolean checkNetwork() {
		boolean ok = NetworkUtils.isNetworkAvailable(context);
		if (!ok) {
			ToastHelper.showNoNetworkToast(context);
		}
		return !ok;
	}
	
	/**
	 * The entry's self link is used as the cover URL; an empty string is returned when it is
	 * missing.
	 */
	private String getCoverUrl(OpdsEntry entry) {
		String coverUrl = "";
		if (entry.getSelfLink() != null && entry.getSelfLink().getLinkhref() != null) {
			coverUrl = entry.getSelfLink().getLinkhref();	
		}else {
			Log.e(logTag, "error! book cover url is null!");
		}
		return coverUrl;
	}
	
	private String getBookUrl(OpdsEntry entry) {
		return (entry.getAlternateLink() == null || entry.getAlternateLink().getLinkhref() == null ? "" : entry.getAlternateLink().getLinkhref());
	}
	
	/**
	 * Cuts the author text at its first "http:". For example, "Name http:rest" becomes "Name ".
	 * Null becomes the same unknown placeholder used for titles.
	 */
	private String stripUrl(String author) {
		if (author == null) return "未知";
		int httpIndex = author.indexOf("http:");
		if (httpIndex != -1) {
			return author.substring(0,httpIndex);
		}else {
			return author;
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	
	@Override
	protected void onResume() {
		 // Redraws on return so download states changed while away are shown.
		 super.onResume();
		 if (searchAdapter != null) {
			 searchAdapter.notifyDataSetChanged();
		 }
	}
	
	@Override
	protected void onDestroy() {
		// Closes the stores, unregisters the receiver, detaches the last download listener,
		// releases the downloader and cancels unfinished resolve tasks.
		if (loginStore != null) {
			loginStore.close();
		}
		if (libraryStore != null) {
			libraryStore.close();
		}
        unregisterReceiver(downloadedReceiver);
        
        if (downloadListener != null) {
			String ssid = String.valueOf(downloadListener.book.ssid);
			downloadManager.removeListener(ssid, downloadListener);
		}
        downloadManager.release();
        
        if (downloadTasks != null && downloadTasks.size() > 0) {
        	for (OpdsLibraryTask task:downloadTasks) {
        		if (task != null && !task.isDone()) {
        			task.cancel(true);
        		}
        	}
        }
        
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnSearch) {
			startSearch();
		} else if (v.getId() == R.id.btnBack) {
			onBackPressed();
		}
	}
	
	/**
	 * MSG_SHOW_PROGRESS shows the bound page's search button and stores the found URL as the
	 * library's search URL when it differs; the library is looked up by OpdsFeed's static base
	 * URL. MSG_HIDE_PROGRESS hides the button. Both are skipped once the activity is finishing.
	 */
	private class LoadStatusHandler extends Handler {
		public static final int MSG_SHOW_PROGRESS 	= 0X1;
		public static final int MSG_HIDE_PROGRESS 	= 0X2;
		private PageState page;
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SHOW_PROGRESS: {
				if (!isFinishing()) {
					currentPage().searchButton.setVisibility(View.VISIBLE);
					if (msg.obj != null) {
						OpdsLibraryInfo library = libraryStore.getLibrary(FileNameUtils
								.getKey(OpdsFeed.baseUrl));
						if (library != null) {
							if (library.getSearchUrl() == null
									|| !library.getSearchUrl().equals(msg.obj)) {
								library.setSearchUrl((String) msg.obj);
								libraryStore.updateLibrary(library);
							}
						}
					}
				}
				break;
			}
			case MSG_HIDE_PROGRESS: {
				if (!isFinishing()) {
					currentPage().searchButton.setVisibility(View.GONE);
				}
				break;
			}
			}
		}
		private PageState currentPage(){
			return this.page;
		}
		public void setPage(PageState page){
			this.page = page;
		}
	}

	/**
	 * 0x1 opens the login dialog with the message and path so the path reloads into the bound page
	 * after login. 0x2 shows a connection-failure toast.
	 */
	private class ErrorHandler extends Handler {
		private PageState page;
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0X1:
				Map<String, String> m = (Map<String, String>) msg.obj;
				showLoginDialog(m.get("message"), m.get("path"), this.page);
				break;
			case 0X2:
				ToastHelper.showToast(context, "连接服务器失败");
				break;
			}
		}
		public void setPage(PageState page){
			this.page = page;
		}
		
	}
	
	/**
	 * Per-page state, reachable from the page's root view and list view tags.
	 */
	private class PageState {
		Button homeButton;
		/**
		 * The next link captured after a load, restored onto the feed when a login is cancelled.
		 */
		Link currentLink;
		/**
		 * Set on release, so site-check results for a removed page are dropped, and cleared again
		 * when a load finds a next link.
		 */
		boolean stopped = false;
		ImageView searchButton;
		ImageView backButton;
		OpdsFeedTask loadTask;
		/**
		 * Guards onScroll from starting a second loadMore while one is pending or after paging has
		 * ended.
		 */
		boolean loading = false;
		View progressBar;
		TextView titleView;
		ListView listView;
		RelativeLayout footerLoading;
		RssCataAdapter adapter;
		int itemCount;
		OpdsFeedTask moreTask;
		
	}
}
