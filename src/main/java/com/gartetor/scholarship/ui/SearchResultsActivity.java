/*
 * Shows paged search results in a list and lets the user narrow them with a second keyword search
 * and filter spinners in a drop-down popup. Each search runs on a SearchThread that calls the
 * requestResults hook and posts its rows to ResultHandler on the UI thread, which appends them to
 * resultItems and refreshes the adapter. Scrolling to the bottom posts a load-more message that
 * raises pageNumber and starts a new thread. totalCount, resultItems, pageNumber and loadingMore
 * are shared between the handler, the scroll listener and the refresh methods. Subclasses fill in
 * the request, adapter, popup and click hooks.
 */
package com.gartetor.scholarship.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.chaoxing.core.BaseActivity;
import com.chaoxing.core.util.PopupWindowHelper;
import com.chaoxing.core.util.StringHelper;
import com.chaoxing.core.widget.DialogBuilder;
import com.gartetor.cache.CachePathUtils;
import com.gartetor.util.ActivityStatsHelper;
import com.gartetor.util.AnimationListenerAdapter;
import com.gartetor.util.BitmapUtils;
import com.gartetor.util.GestureBackListener;
import com.gartetor.util.LogUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastHelper;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.image.loader.ImageManager;
import com.gartetor.image.loader.LoadingException;
import com.gartetor.image.loader.LoadingListener;
import com.gartetor.scholarship.AccountInfo;
import com.gartetor.scholarship.ApiUrls;
import com.gartetor.scholarship.AppConfig;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.api.ScholarshipFetcher;
import com.gartetor.scholarship.document.IdNamePair;
import com.gartetor.scholarship.widget.CheckedTextAdapter;
import com.gartetor.scholarship.widget.MySpinner;
import com.gartetor.scholarship.widget.MySpinner.OnShowPopupWindowListener;
import com.gartetor.scholarship.widget.PopupListWindow;
import com.gartetor.widget.GestureRelativeLayout;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchResultsActivity extends BaseActivity implements OnClickListener, OnTouchListener, OnScrollListener, OnItemClickListener, OnEditorActionListener, OnShowPopupWindowListener {
    /**
     * Created in onCreate on the UI thread, so its default looper is the main one and every
     * message a SearchThread posts is handled there.
     */
    protected ResultHandler uiHandler;
    private ImageManager imageLoader = ImageManager.getInstance();
    protected int sortIndex = 0;
    protected int fieldIndex = 0;
    protected int languageIndex = 0;
    protected final int fieldAll = 0;
    protected final int fieldTitle = fieldAll + 1;
    protected final int sortDefault = 0;
    protected final int sortDate = sortDefault + 1;
    protected final int langAll = 0;
    protected final int langChinese = langAll + 1;
    protected final int langEnglish = langAll + 2;
    private GestureDetector gestureDetector;
    private GestureRelativeLayout gestureContainer;
    protected String lastQuery;
    protected String pendingQuery;
    
    protected SearchThread searchThread;
    
    protected final String simpleName = SearchResultsActivity.class.getSimpleName();

    protected EditText secondSearchInput;
    protected ImageView searchIcon;
    protected TextView filterText;
    protected TextView titleText;
    protected TextView hitCountText;
    protected LinearLayout secondSearchLayout;
    protected RelativeLayout hitCountLayout;
    private int selectedPosition;
    
    protected ListView resultListView;
    protected ArrayList<Map<String, Object>> resultItems;
    protected SearchResultAdapter resultAdapter;
    protected View loadingProgress;
    
    
    // more button
    private View moreFooter;
    private RelativeLayout moreWaitLayout;
    private Button moreButton;
    
    // header
    private View filterHeader;
    private View hitCountHeader;

    // filter view
    private View filterView;
    protected LinearLayout filterLayout;
    protected View allFieldContainer;
    protected View sortContainer;
    protected View languageContainer;
    protected MySpinner fieldSpinner;
    protected MySpinner sortSpinner;
    protected MySpinner languageSpinner;
    protected int channelRequestCode = 1;

    // popup
    protected PopupWindow filterPopup;
    protected InputMethodManager inputMethodManager;
    protected String encodedKeyword;
    
    protected int modeNone = 0;
    protected int modeSubjectFilter = 1;
    protected int modeAuthorFilter = 2;
    protected int modeTitleFilter = 3;
    
    protected int modeSourceFilter = 5;
    protected int modeYearFilter = 6;
    protected int modeKeywordFilter = 7;
    
    /**
     * searchMode holds one of these five values; clearToDefaultSearch, clearToInputSearch and
     * searchByKeyword each set it before calling refreshResults.
     */
    protected int modeDefault = 0;
    protected int modeInput = 1;
    protected int modeSecondSearch = 2;
    protected int modeAdvanced = 3;
    protected int modeBrowse = 4;
    protected int searchMode = modeDefault;
    
    /**
     * Compared with resultItems.size() to decide whether more pages remain. pageNumber starts at
     * 1, is reset to 1 by refreshResults, raised by MSG_LOAD_MORE and lowered again when a page
     * fails with no network.
     */
    protected int totalCount = 0;
    protected int pageNumber = 1;
    
    protected boolean cacheEnabled;
    /**
     * While true, onScroll posts no new load-more request. It is set when a request is posted and
     * recomputed by updateLoadingState when a page arrives.
     */
    protected boolean autoLoad = true;
    protected boolean loadingMore = false;
    protected ProgressDialog progressDialog;
    private int channel;
    protected String initialKeyword;
    protected PopupListWindow progressView;
    protected ImageView transparentMask;
    
    protected final int typeBook = 3;
    protected final int typeThesis = 1;
    protected final int typePatent = 2;
    protected final int typeJournal = 3;
    protected final int typeNewspaper = 3;
    protected final int typeStandard = 4;
    protected final int typeMap = 5;
    protected final int typeOther = 4;
    /**
     * Read by bindSpinnerAdapter and keyed by string-array resource id.
     */
    protected final Map<Integer, BaseAdapter> adapterCache = new HashMap<Integer, BaseAdapter>();

    public static final int modeSubject = 2;
    public static final int modeAuthor = 3;
    
    /**
     * Handles SearchThread results and error reports on the UI thread, so every change to
     * resultItems and the list views happens there.
     */
    class ResultHandler extends Handler {
        public static final int MSG_ERROR = 5;
        public static final int MSG_TOAST = 6;
        public static final int MSG_SEARCH_ERROR = 7;
        public static final int MSG_NOT_FOUND = 8;

        private static final int MSG_LOAD_MORE = 3;
        private static final int MSG_MORE_DONE = MSG_LOAD_MORE + 1;

        private static final int MSG_LOADING_DONE = 0;
        private static final int MSG_REFRESH = MSG_LOADING_DONE + 1;
        protected static final int MSG_FIRST_PAGE_DONE = MSG_REFRESH + 1;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // loadCoverImages has to run before appendResults, because appendResults empties
                // the list it is given.
                case MSG_LOADING_DONE: {
                    loadingProgress.setVisibility(View.GONE);
                    
                    if (cacheEnabled) {
                        loadCoverImages((ArrayList<Map<String, Object>>) msg.obj);
                    }

                    appendResults((ArrayList<Map<String, Object>>) msg.obj);

                    // The count header stays hidden until the first page returns. Header dividers
                    // are switched on at the same time.
                    hitCountText.setText(String.format(getResources().getString(R.string.search_result_count), totalCount));
                    hitCountLayout.setVisibility(View.VISIBLE);
                    resultListView.setHeaderDividersEnabled(true);
                    resultAdapter.notifyDataSetChanged();
                    
                    if (totalCount == 0) {
                        ToastHelper.showToast(SearchResultsActivity.this, R.string.no_search_result_try_other_keyword);
                    }
                    updateLoadingState();
                    break;
                }
                case MSG_REFRESH: {
                    resultAdapter.notifyDataSetChanged();
                    break;
                }
                // Posted by a first-page SearchThread before its request. It shows the spinner and
                // empties the list so the new results replace the old ones.
                case MSG_FIRST_PAGE_DONE: {
                    loadingProgress.setVisibility(View.VISIBLE);
                    resultItems.clear();
                    resultAdapter.notifyDataSetChanged();
                    break;
                }
                case MSG_MORE_DONE: {

                    if (cacheEnabled) {
                        loadCoverImages((ArrayList<Map<String, Object>>) msg.obj);
                    }

                    appendResults((ArrayList<Map<String, Object>>) msg.obj);

                    moreWaitLayout.setVisibility(View.GONE);
                    // For example, with totalCount 45 and 45 rows loaded, the footer is hidden so
                    // no further page is offered.
                    if (totalCount <= resultItems.size()) {
                        moreFooter.setVisibility(View.GONE);
                    }

                    // A zero total with no network means this page failed. The increment made by
                    // MSG_LOAD_MORE is undone so the next scroll asks for the same page.
                    if (totalCount == 0 && !NetworkUtils.isNetworkAvailable(SearchResultsActivity.this)) {
                        pageNumber--;
                        ToastHelper.showNoNetworkToast(SearchResultsActivity.this);
                    }

                    resultAdapter.notifyDataSetChanged();
                    updateLoadingState();
                    break;
                }
                case MSG_LOAD_MORE: {
                    // The page number only advances when rows are still missing, or when a failed
                    // page left the total at 0 so the same page is asked for again. This keeps a
                    // stray load-more message from requesting a page past the end.
                    if (hasMoreResults() || totalCount == 0) {
                        pageNumber++;
                        startSearch(true);
                    }
                    break;
                }
                // MSG_ERROR and MSG_SEARCH_ERROR are handled the same way: the progress dialog is
                // closed if it is showing, and the text in msg.obj is shown in a dialog.
                case MSG_ERROR: {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    showMessageDialog((String) msg.obj);
                    break;
                }
                case MSG_SEARCH_ERROR: {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    showMessageDialog((String) msg.obj);
                    break;
                }
                // Posted by fetchSearchResults when no resource URL can be found from the referer.
                case MSG_NOT_FOUND: {
                    ToastHelper.showToast(SearchResultsActivity.this, "抱歉，没有找到相关资源");
                    break;
                }

                
                default: {
                    break;
                }
            }
        }

        /**
         * Sets loadingMore to false while rows remain, so scrolling can load more. Once all rows
         * are loaded it is set to true, which blocks further loads. For example, a total of 25
         * with 20 rows gives false, and 20 of 20 gives true.
         */
        private void updateLoadingState() {
            if (hasMoreResults()) {
                loadingMore = false;
            } else {
                loadingMore = true;
            }
            
            // A total of 0 always leaves loading open so an empty or failed result can be retried
            // by scrolling.
            if (totalCount == 0) {
                loadingMore = false;
            }
        }

        private boolean hasMoreResults() {
            return totalCount > resultItems.size();
        }

        /**
         * The incoming list is emptied after copying. A null list, such as from a failed request,
         * adds nothing.
         */
        private void appendResults(ArrayList<Map<String, Object>> newItems) {
            if (newItems != null) {
                resultItems.addAll(newItems);
                newItems.clear();
            }
        }
    }
    

    /**
     * Runs one page request off the UI thread. A thread replaced by a newer search is marked
     * cancelled, but its request still runs to the end. Only its final result message is dropped.
     */
    class SearchThread extends Thread {
        private boolean loadMore = false;

        private boolean cancelled = false;
        
        public SearchThread(boolean loadMore) {
            this.loadMore = loadMore;
        }
        
        @Override
        public void run() {
            // Only a fresh search clears the list first. A load-more keeps the rows already shown.
            if (!loadMore) {
                uiHandler.obtainMessage(ResultHandler.MSG_FIRST_PAGE_DONE).sendToTarget();
            }
            ArrayList<Map<String, Object>> newItems = requestResults();

            // Checked only after the request returns, so a stale page never reaches the list after
            // a newer search has started.
            if (isCancelled()) {
                return;
            }

            int msgType;
            if (loadMore) {
                msgType = ResultHandler.MSG_MORE_DONE;
            } else {
                msgType = ResultHandler.MSG_LOADING_DONE;
            }
            uiHandler.obtainMessage(msgType, newItems).sendToTarget();
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_results);
        
        // findViews adds the list headers and footer before the adapter is set below.
        // resultAdapter is bound right after initAdapters, so that hook is where a subclass has to
        // create it.
        findViews();
        resultItems = new ArrayList<Map<String, Object>>();
        uiHandler = new ResultHandler();

        initGestureDetector();
        
        initAdapters();
        
        progressDialog = new ProgressDialog(this);   
        progressDialog.setCancelable(true);
        
        resultListView.setAdapter(resultAdapter);
        resultListView.setOnItemClickListener(this);
        resultListView.setOnScrollListener(this);

        searchIcon.setOnClickListener(this);
        filterText.setOnClickListener(this);
        secondSearchLayout.setOnClickListener(this);
        
        // The keyboard shows a search action, which onEditorAction turns into a second search.
        final int IME_OPTION = EditorInfo.IME_ACTION_SEARCH;
        secondSearchInput.setImeOptions(IME_OPTION);
        secondSearchInput.setOnEditorActionListener(this);
        
        setupListeners();
        
        // The channel and keyword are kept so the search icon can reopen the channel screen with
        // the same values.
        Intent intent = getIntent();
        channel = intent.getIntExtra("channel", 0);
        initialKeyword = intent.getStringExtra("searchKeyWord");
        
    }

    /**
     * A back gesture on the container closes the screen, with the same exit transition as the back
     * button.
     */
    private void initGestureDetector() {
        gestureDetector = new GestureDetector(this, new GestureBackListener(this) {
            @Override
            public void onGestureBack() {
                SearchResultsActivity.this.finish();
            }
        });
        gestureContainer.setGestureDetector(gestureDetector);
    }
    
    /**
     * The header with the title, search icon and filter text is added first, at list position 0.
     * The hit-count header is added second, at position 1. onItemClick and getResultIndex rely on
     * these two rows.
     */
    protected void findViews() {
        gestureContainer = (GestureRelativeLayout) findViewById(R.id.grlContainer);
        resultListView = (ListView) findViewById(R.id.lvContent);
        loadingProgress = findViewById(R.id.pbWait);
        transparentMask = (ImageView) findViewById(R.id.ivTransBlack);
        
        // The "more" footer starts with its button and wait layout hidden. onScroll shows the wait
        // layout while a page is loading.
        moreFooter = LayoutInflater.from(this).inflate(R.layout.listview_footer_more, null);
        moreWaitLayout = (RelativeLayout) moreFooter.findViewById(R.id.rlWaitMore);
        moreButton = (Button) moreFooter.findViewById(R.id.btnMore);
        resultListView.addFooterView(moreFooter);
        moreButton.setVisibility(View.GONE);
        moreWaitLayout.setVisibility(View.GONE);
        resultListView.setFooterDividersEnabled(false);
        
        filterHeader = LayoutInflater.from(this).inflate(R.layout.search_results_top_header_view, resultListView, false);
        titleText = (TextView) filterHeader.findViewById(R.id.tvTitle);
        searchIcon = (ImageView) filterHeader.findViewById(R.id.ivSearch);
        filterText = (TextView) filterHeader.findViewById(R.id.tvFilter);
        resultListView.addHeaderView(filterHeader);
        
        // With filtering turned off in AppConfig, the filter text is hidden and the filter popup
        // cannot be opened.
        if (!AppConfig.filterEnabled) {
            filterText.setVisibility(View.GONE);
        }
        
        hitCountHeader = LayoutInflater.from(this).inflate(R.layout.search_results_hitcount_header_view, resultListView, false);
        hitCountLayout = (RelativeLayout) hitCountHeader.findViewById(R.id.rlCount);
        hitCountText = (TextView) hitCountHeader.findViewById(R.id.tvCount);
        hitCountLayout.setVisibility(View.GONE);
        resultListView.addHeaderView(hitCountHeader);
        resultListView.setHeaderDividersEnabled(false);
        
        initFilterView();
        
        findViewById(R.id.ivBack).setOnClickListener(this);
    }

    /**
     * The filter view is inflated without a parent because it is later shown inside filterPopup.
     * Its three spinners open their lists from the bottom of the window's decor view. They call
     * onShowPopup first, which hides the keyboard.
     */
    private void initFilterView() {
        filterView = LayoutInflater.from(this).inflate(R.layout.search_filter_view, null);
        filterLayout = (LinearLayout) filterView.findViewById(R.id.llFilterView);
        secondSearchInput = (EditText) filterView.findViewById(R.id.etSecondSearch);

        allFieldContainer = filterView.findViewById(R.id.loAllField);
        fieldSpinner = (MySpinner) allFieldContainer.findViewById(R.id.spinner);
        
        sortContainer = filterView.findViewById(R.id.vSort);
        sortSpinner = (MySpinner) sortContainer.findViewById(R.id.spinner);
        
        languageContainer = filterView.findViewById(R.id.vLanguage);
        languageSpinner = (MySpinner) languageContainer.findViewById(R.id.spinner);
        fieldSpinner.setParentView(getWindow().getDecorView());
        sortSpinner.setParentView(getWindow().getDecorView());
        languageSpinner.setParentView(getWindow().getDecorView());
        fieldSpinner.setPopGravity(Gravity.BOTTOM);
        sortSpinner.setPopGravity(Gravity.BOTTOM);
        languageSpinner.setPopGravity(Gravity.BOTTOM);
        fieldSpinner.setOnShowPopupWindowListener(this);
        sortSpinner.setOnShowPopupWindowListener(this);
        languageSpinner.setOnShowPopupWindowListener(this);
        
        secondSearchLayout = (LinearLayout) filterView.findViewById(R.id.llSecondSearch);
    }

    /**
     * Cancels any running search so only the newest thread can post results. A new thread is
     * started for each call.
     */
    protected void startSearch(boolean loadMore) {
        if (searchThread != null) {
            searchThread.setCancelled(true);
        }
        
        searchThread = new SearchThread(loadMore);
        searchThread.start();
    }

    /**
     * For each new row, a cover already cached on disk that decodes is skipped. Any other cover is
     * fetched from its URL, saved to the cache path at quality 100, and the list is refreshed so
     * it can be drawn.
     */
    private void loadCoverImages(ArrayList<Map<String, Object>> newItems) {
        if (newItems == null) {
            return;
        }
        
        for (Map<String, Object> item : newItems) {
            // Every row map is expected to carry its SearchResultInfo under the "resultInfo" key.
            SearchResultInfo resultInfo = (SearchResultInfo) item.get("resultInfo");
            final String cachePath = CachePathUtils.getCoverPath(resultInfo.getDxid());
            
            if (!StringUtils2.isEmpty(cachePath)) {
                File cacheFile = new File(cachePath);
                if (cacheFile.exists()) {
                    Bitmap bmp = imageLoader.loadSync(Uri.fromFile(cacheFile).toString());
                    if (bmp != null) {
                        continue;
                    }
                }
            }
            
            String imageUrl = resultInfo.getCoverUrl();
            imageLoader.load(imageUrl, new LoadingListener() {
                @Override
                public void onStarted(String imageUri, View view) {}
                @Override
                public void onFailed(String imageUri, View view, LoadingException failReason) {}
                @Override
                public void onComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null) {
                        // store the cover in the local cache
                        BitmapUtils.saveBitmap(loadedImage, cachePath, 100);
                        resultAdapter.notifyDataSetChanged();
                    }
                }
                @Override
                public void onCancelled(String imageUri, View view) {}
            });
        }
    }

    /**
     * Hook run on the SearchThread for the current page. The base version returns an empty list,
     * so nothing is added.
     */
    protected ArrayList<Map<String, Object>> requestResults() {
        return new ArrayList<Map<String, Object>>();
    }

    /**
     * Hook called in onCreate before resultAdapter is attached to the list.
     */
    protected void initAdapters() {}
     
    /**
     * Shows a one-button dialog with the given text. The OK button only closes it.
     */
    private void showMessageDialog(String message) {
        DialogBuilder dialog = new DialogBuilder(this);
        dialog.setMessage(message);
        dialog.setPositiveButton(R.string.ok_button, null);
        dialog.show();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        ActivityStatsHelper.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first search starts here rather than in onCreate. A screen whose list is still empty
        // searches again each time it resumes.
        if (resultItems.isEmpty()) {
            startSearch(false);
        }
        ActivityStatsHelper.onResume(this);
    }
    
    /**
     * Handles taps on the header search icon, the filter text, the second-search button in the
     * popup and the back icon.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.ivSearch) {
            Intent intent = new Intent(this, SearchChannelActivity.class);
            intent.putExtra("channel", channel);
            intent.putExtra("searchKeyWord", initialKeyword);
            
            // channelRequestCode lets onActivityResult recognise when this screen returns.
            startActivityForResult(intent, channelRequestCode);
            overridePendingTransition(R.anim.alpha_in, R.anim.hold);
        } else if (view.getId() == R.id.tvFilter) {
            showFilterPopup(view);
        } else if (view.getId() == R.id.llSecondSearch) {
            submitSecondSearch();
        } else if (view.getId() == R.id.ivBack) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
    }

    /**
     * An empty keyword only shows a toast. Otherwise the keyword is GBK URL-encoded into
     * encodedKeyword and a second search starts from page 1.
     */
    private void submitSecondSearch() {
        String keyword = secondSearchInput.getText().toString();
        if (keyword == null || keyword.equals("")) {
            ToastHelper.showToast(this, "请输入搜索内容");
            return;
        }
        
        // If GBK encoding throws, encodedKeyword keeps its earlier value.
        try {
            encodedKeyword = URLEncoder.encode(keyword, "GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        searchByKeyword();
    }
    
    /**
     * Both reset helpers clear the second-search box before starting a fresh search, so the next
     * query is built without the earlier keyword.
     */
    protected void clearToDefaultSearch() {
        searchMode = modeDefault;
        secondSearchInput.setText("");
        refreshResults();
    }
    
    protected void clearToInputSearch() {
        searchMode = modeInput;
        secondSearchInput.setText("");
        refreshResults();
    }

    protected void searchByKeyword() {
        searchMode = modeSecondSearch;
        refreshResults();
    }

    /**
     * Restarts from page 1 with loading allowed again. It hides the "more" footer, starts a
     * first-page search and closes the filter popup.
     */
    protected void refreshResults() {
        pageNumber = 1;
        loadingMore = false;
        if (resultListView.getFooterViewsCount() > 0) {
            moreFooter.setVisibility(View.GONE);
            resultListView.setFooterDividersEnabled(false);
        }
        startSearch(false);
        filterPopup.dismiss();
    }

    /**
     * The position is stored first so getResultIndex can find the row later, even when the tap
     * falls on a header.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedPosition = position;

        // the first two rows are the list headers
        if (position == 0 || position == 1) {
            return;
        }
        
        if (resultItems != null) {
            // Rows start at position 2, so with 10 rows positions 2 to 11 map to indexes 0 to 9.
            // Position 12 is the footer and is ignored.
            if (position > resultItems.size() + 1) {
                return;
            }
            
            SearchResultInfo result = (SearchResultInfo) resultItems.get(position - 2).get("resultInfo");
            onResultClick(result);
        }
    }

    /**
     * Hook given the tapped row's SearchResultInfo. The base version does nothing.
     */
    protected void onResultClick(SearchResultInfo resultInfo) {}

    /**
     * Turns the last tapped list position into a resultItems index by removing the two header
     * rows.
     */
    protected int getResultIndex() {
        return selectedPosition - 2;
    }
    
    protected void onPrepareSearch() {}
 
    public void onScrollStateChanged(AbsListView view, int scrollState) {}
    
    /**
     * totalItemCount counts the two headers and the footer, so 3 or fewer means there are no
     * result rows yet. Loading starts only when the last item is visible and no load is pending.
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount <= 3) {
            return;
        }
        
        // The request is posted to the handler instead of run here, so the page number changes and
        // the search starts on the UI thread after this scroll callback returns.
        if (totalItemCount == firstVisibleItem + visibleItemCount && !loadingMore) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                loadingMore = true;
                moreFooter.setVisibility(View.VISIBLE);
                moreWaitLayout.setVisibility(View.VISIBLE);
                resultListView.setFooterDividersEnabled(true);

                uiHandler.obtainMessage(ResultHandler.MSG_LOAD_MORE).sendToTarget();
            } else {
                ToastHelper.showNoNetworkToast(this);
            }
        }
    }
    
    /**
     * The dim mask fades in on every open. The popup is built once, then reused, and its dismiss
     * listener fades the mask out again.
     */
    private void showFilterPopup(View parent) {
        animateMask(true);
        
        if (filterPopup == null) {
            
            filterPopup = new PopupWindow(filterView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
            // Setting a background drawable lets touches outside the popup, and the back key,
            // dismiss it.
            filterPopup.setBackgroundDrawable(new ColorDrawable());
            filterPopup.setOutsideTouchable(true);
            filterPopup.setAnimationStyle(R.style.popupwindow_anmation);
            
            setupPopup();
            
            filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                public void onDismiss() {
                    LogUtils.log(simpleName, " on dismiss");
                    animateMask(false);
                }
            });
        }
        
        // The popup drops 10 pixels below the tapped filter text. It is registered with
        // PopupWindowHelper after it is shown.
        filterPopup.showAsDropDown(parent, 0, 10);
        PopupWindowHelper.getInstance().register(filterPopup);
        LogUtils.log(simpleName, " show as drop down");
    }
    
    protected void setupPopup() {
    }

    protected void setupListeners() {}

    /**
     * Reuses an adapter from adapterCache when one exists for this array id. Otherwise it builds
     * one from the string array.
     */
    protected void bindSpinnerAdapter(MySpinner spinner, int arrayId) {
        BaseAdapter adapter = adapterCache.get(arrayId);
        if (adapter == null) {
            adapter = createSpinnerAdapter(arrayId);
        }
        spinner.setAdapter(adapter);
    }

    protected BaseAdapter createSpinnerAdapter(int arrayId) {
        String[] values = getResources().getStringArray(arrayId);
        BaseAdapter adapter = new CheckedTextAdapter(this, values);
        return adapter;
    }

    /**
     * The InputMethodManager is fetched on first use and kept. Hiding uses the second-search
     * field's window token.
     */
    private void hideKeyboard() {
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        inputMethodManager.hideSoftInputFromWindow(secondSearchInput.getWindowToken(), 0);
    }

    /**
     * Fades the dark mask in or out over 200 ms. Its visibility changes only when the animation
     * ends, so it is not shown at once.
     */
    private void animateMask(boolean show) {
        if (show) {
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(200);
            anim.setAnimationListener(new AnimationListenerAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    transparentMask.setVisibility(View.VISIBLE);
                }
            });
            transparentMask.startAnimation(anim);
        } else {
            AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(200);
            anim.setAnimationListener(new AnimationListenerAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    transparentMask.setVisibility(View.GONE);
                }
            });
            transparentMask.startAnimation(anim);
        }
    }

    /**
     * The channel screen can send back isFinish=true to close this screen as well.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == channelRequestCode) {
            if (data != null && data.getBooleanExtra("isFinish", false)) {
                finish();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        
        // Back is handled on key down and always finishes with the custom exit transition. The key
        // event is consumed here.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
    
    /**
     * Every touch returns false, so touches are never consumed here and other listeners still
     * receive them.
     */
    public boolean onTouch(View v, MotionEvent event) {
        int actionId = event.getAction();
        switch (actionId) {
            case MotionEvent.ACTION_UP: {
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                break;
            }
            default: {
                break;
            }
        }
        return false;
    }
    
    /**
     * The search, done and next actions and a released Enter key all submit the second search.
     * Returning true consumes every editor action, including the ones that are ignored.
     */
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_NEXT
                || (event != null && event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            submitSecondSearch();
        }
        return true;
    }

    /**
     * Prefixes the field marker "#,all" to the text and GBK URL-encodes the result. If the
     * encoding is unsupported it returns an empty string.
     */
    protected String buildFieldQuery(String str) {
        str = "#,all" + str;
        String res = "";
        try {
            res = URLEncoder.encode(str, "GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return res;
    }
    
    @Override
    public void onShowPopup() {
        hideKeyboard();
    }
    
    /**
     * Runs the resource request and reports every outcome through uiHandler. It calls network
     * helpers and posts to the handler, which suggests it is meant to run off the UI thread. A
     * null or empty resourceUrl triggers a lookup from the referer first. Its callers pass the typed
     * delivery address as firstUrl; it goes out as mf.email.
     */
    protected void fetchSearchResults(String resourceUrl, String firstUrl, String referer, String verifyCode) {
        // Set only when the URL had to be looked up. In that case, the built URL is stored on the
        // tapped result at the end.
        boolean needLookup = false;
        
        if (StringHelper.isEmpty(resourceUrl)) {
            if (StringHelper.isEmpty(AccountInfo.getInstance().getUserId())) {
                // A user with no id is checked against firstUrl first. An id of 0 reports the
                // returned name as a search error and stops.
                IdNamePair idName = AccountInfo.getInstance().checkAccess(firstUrl);
                int id = idName.getId();
                if (id == 0) {
                    uiHandler.obtainMessage(ResultHandler.MSG_SEARCH_ERROR, idName.getName()).sendToTarget();
                    return;
                }
            }
            
            needLookup = true;
            // A URL that cannot be found from the referer ends with a not-found toast, before any
            // request is made.
            resourceUrl = ScholarshipFetcher.getResourceUrl(referer, true);
            if (StringHelper.isEmpty(resourceUrl)) {
                uiHandler.obtainMessage(ResultHandler.MSG_NOT_FOUND).sendToTarget();
                return;
            }
        }
        
        // When the URL is not already a request URL, everything up to and including the first "&"
        // is dropped. The rest goes after RESOURCE_REQUEST_URL with the code and address added. For
        // example, "x?a=1&b=2" becomes RESOURCE_REQUEST_URL + "b=2&mf.verifycode=" + verifyCode.
        // If there is no "&", indexOf gives -1, so the whole string is kept.
        if (!resourceUrl.contains(ApiUrls.RESOURCE_REQUEST_URL)) {
            int index = resourceUrl.indexOf("&");
            resourceUrl = resourceUrl.substring(index + 1);
            resourceUrl += "&mf.verifycode=" + verifyCode
                    + (firstUrl == null ? "" : "&" + JournalDetailActivity.EMAIL_KEY + "=" + NetworkUtils.urlEncode(firstUrl));
            resourceUrl = ApiUrls.RESOURCE_REQUEST_URL + resourceUrl;
        }
        
        IdNamePair idName = ScholarshipFetcher.requestResource(resourceUrl);
        int id = idName.getId();
        // Ids 0 and 1 are posted as MSG_ERROR and all others as MSG_SEARCH_ERROR. Both paths show
        // the returned name in a dialog.
        boolean success = id == 0 || id == 1;
        if (success) {
            uiHandler.obtainMessage(ResultHandler.MSG_ERROR, idName.getName()).sendToTarget();
        } else {
            uiHandler.obtainMessage(ResultHandler.MSG_SEARCH_ERROR, idName.getName()).sendToTarget();
        }
        
        // This relies on selectedPosition from the most recent onItemClick to pick which
        // resultItems entry receives the built URL.
        if (needLookup && !StringHelper.isEmpty(resourceUrl)) {
            SearchResultInfo resultInfo = (SearchResultInfo) resultItems.get(getResultIndex()).get("resultInfo");
            resultInfo.setFirsturl(resourceUrl);
        }
    }
}
