/*
 * Shows one journal's details (name, ISSN, publication period and cover) in a list header, with a
 * paged list of its articles below. A ResultLoader thread fetches one page of articles and posts
 * the items to ResultHandler on the UI thread. The handler appends them to resultList, the list
 * the adapter reads from. Reaching the bottom of the list posts MSG_LOAD_MORE, which raises
 * pageIndex and starts another loader while fewer than totalCount rows are held. The loadingMore
 * flag keeps a second request from starting until MSG_MORE_RESULTS clears it.
 */
package com.gartetor.scholarship.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chaoxing.core.BaseActivity;
import com.chaoxing.core.util.StringHelper;
import com.gartetor.cache.CachePathUtils;
import com.gartetor.util.ActivityHelper;
import com.gartetor.util.BitmapUtils;
import com.gartetor.util.GestureBackListener;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastHelper;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.image.loader.ImageManager;
import com.gartetor.image.loader.LoadingException;
import com.gartetor.image.loader.LoadingListener;
import com.gartetor.scholarship.AccountInfo;
import com.gartetor.scholarship.ApiUrls;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.net.ScholarshipFetcher;
import com.gartetor.scholarship.document.JourCategoryInfo;
import com.gartetor.widget.GestureRelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class JourOneCategoryInfoActivity extends BaseActivity implements
        View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    private ListView listView;
    private SearchResultAdapter adapter;
    private Button catalogButton;
    private GestureDetector gestureDetector;
    private GestureRelativeLayout gestureContainer;

    private View loadingView;
    private RelativeLayout infoLayout;
    private View footerView;

    private ArrayList<Map<String, Object>> resultList;
    private ResultHandler handler;

    private TextView journalNameView, issnView, periodView, issueView, titleView;
    private String imageLink;
    private ImageView coverView;
    private ImageManager imageLoader;// 图片的接口类
    /**
     * Passed to the adapter through setSelectedType in onCreate. Page numbering itself starts at
     * pageIndex 1 and is counted by the server.
     */
    private int pageSize = 8;

    private JourCategoryInfo categoryInfo;
    private Button moreButton;
    private RelativeLayout moreLayout;
    private View headerView, actionView;
    /**
     * Written by the loader thread from the fetcher's return value and read on the UI thread to
     * decide whether more pages exist and when to drop the footer.
     */
    public int totalCount = 0;

    private String magid;
    private String magName;
    /**
     * Set in onScroll when a page request is posted and cleared only by MSG_MORE_RESULTS. If
     * MSG_LOAD_MORE finds every row already loaded, it stays true, so later scrolls post nothing.
     */
    private boolean loadingMore = false;
    private int pageIndex = 1;
    /**
     * Picks which article URL format the loader uses and is forwarded to the year and detail
     * screens. It comes from the language_chinese intent extra and defaults to true.
     */
    private boolean chineseLanguage = true;

    /**
     * Created in onCreate on the UI thread, so every case here runs there and may touch views and
     * resultList without locking.
     */
    class ResultHandler extends Handler {
        public static final int MSG_LOADING_START = 1;
        public static final int MSG_RESULTS = 2;
        public static final int MSG_LOAD_MORE = 3;
        public static final int MSG_MORE_RESULTS = 4;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOADING_START: {
                    loadingView.setVisibility(View.VISIBLE);
                    // A first-page load empties the list so the new results replace old rows
                    // instead of following them.
                    resultList.clear();
                }
                    break;
                case MSG_RESULTS: {
                    loadingView.setVisibility(View.GONE);
                    this.appendResults((ArrayList<Map<String, Object>>) msg.obj);
                    if (resultList.size() > 0) {
                        infoLayout.setVisibility(View.VISIBLE);
                        // The issue label is taken from the first article's year and issue number,
                        // so it is set only when at least one row exists.
                        SearchResultInfo info = (SearchResultInfo) resultList
                                .get(0).get("resultInfo");
                        issueView.setText(info.getYear() + "." + info.getQiHao()
                                + "   刊内文章");
                    }
                    adapter.notifyDataSetChanged();
                    // totalCount is the server's total for the whole query, so zero means the
                    // journal has no articles rather than an empty later page.
                    if (totalCount == 0) {
                        ToastHelper.show(JourOneCategoryInfoActivity.this,
                                R.string.no_resource);
                    }
                }
                    break;
                case MSG_LOAD_MORE: {
                    // For example, with totalCount 20 and 8 rows held, pageIndex goes from 1 to 2
                    // and the second page is requested. At 20 of 20, nothing is sent.
                    if (resultList.size() < totalCount) {
                        pageIndex++;
                        loadResults(true);
                    }
                }
                    break;
                case MSG_MORE_RESULTS: {
                    this.appendResults((ArrayList<Map<String, Object>>) msg.obj);
                    adapter.notifyDataSetChanged();
                    loadingMore = false;
                }
                    break;

                default:
                    break;
            }
        }

        /**
         * Moves the fetched items into resultList and empties the message list. It then hides the
         * footer spinner and removes the footer once the held row count reaches totalCount, for
         * example at 0 of 0, or 16 of 16.
         */
        private void appendResults(ArrayList<Map<String, Object>> list) {
            if (list.size() > 0) {
                resultList.addAll(list);
                list.clear();
            }
            moreLayout.setVisibility(View.GONE);
            if (totalCount <= resultList.size()) {
                listView.removeFooterView(footerView);
            }
        }
    }

    /**
     * Runs one network fetch off the UI thread. loadMore chooses whether the result replaces the
     * list (MSG_RESULTS) or is appended to it (MSG_MORE_RESULTS).
     */
    class ResultLoader extends Thread {

        private boolean loadMore;

        public ResultLoader(boolean loadMore) {
            this.loadMore = loadMore;
        }

        public void run() {
            if (!loadMore) {
                // Posted before the fetch so the spinner shows and the old rows are cleared while
                // the request runs.
                handler.obtainMessage(ResultHandler.MSG_LOADING_START)
                        .sendToTarget();
            }
            //在线阅读加载数据
            String urlFormat = "";
            if(chineseLanguage){
                urlFormat = ApiUrls.JOURNAL_ARTICLES_URL;
                // The Chinese format takes three arguments (magid, page number and the account's
                // unit id), while the foreign format below takes only magid and page number.
                urlFormat = String.format(urlFormat, magid, pageIndex,AccountInfo.getInstance().getUnitId());
            }else{
                urlFormat = ApiUrls.FOREIGN_JOURNAL_ARTICLES_URL;
                urlFormat = String.format(urlFormat, magid, pageIndex);
            }
            
            ArrayList<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
            // The fetcher fills items and returns the overall total, which replaces totalCount on
            // every page, not just the first.
            totalCount = ScholarshipFetcher.fetchJournalArticles(urlFormat, items);
            if (loadMore) {
                handler.obtainMessage(ResultHandler.MSG_MORE_RESULTS, items)
                        .sendToTarget();
            } else {
                handler.obtainMessage(ResultHandler.MSG_RESULTS, items)
                        .sendToTarget();
            }
        }
    }

    /**
     * initViews must run before the adapter is set, because it adds the header and footer to the
     * ListView. handler and resultList must exist before loadResults posts to them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channel_category);

        imageLoader = ImageManager.getInstance();

        initViews();
        handler = new ResultHandler();
        resultList = new ArrayList<Map<String, Object>>();
        categoryInfo = new JourCategoryInfo();

        adapter = new SearchResultAdapter(JourOneCategoryInfoActivity.this,
                resultList, R.layout.search_results_journal_list_item);
        adapter.setSelectedType(pageSize);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        catalogButton.setOnClickListener(this);

        gestureDetector = new GestureDetector(this,
                new GestureBackListener(JourOneCategoryInfoActivity.this) {
                    @Override
                    public void onBackGesture() {
                        ActivityHelper.goBack(JourOneCategoryInfoActivity.this);
                    }
                });
        gestureContainer.setGestureDetector(gestureDetector);
        
        // This replaces the empty JourCategoryInfo made above. bindInfo reads the field, so the
        // launching intent must carry a jourCateInfo extra before bindInfo runs.
        categoryInfo = (JourCategoryInfo) getIntent().getParcelableExtra("jourCateInfo");
        chineseLanguage = getIntent().getBooleanExtra(
                "language_chinese", true);
        bindInfo(categoryInfo);
        loadResults(false);
    }
    
    /**
     * Fills the header from the category field rather than the parameter. The cover is tried first
     * from the on-disk cache path for magid, loaded synchronously. Otherwise it is fetched
     * asynchronously from imageLink, and a successful download is shown and saved back to that
     * cache path at quality 100. Nothing is loaded when magid is empty.
     */
    private void bindInfo(JourCategoryInfo categoryInfo) {
        magid = this.categoryInfo.getMagid();
        magName = this.categoryInfo.getMagname();
        titleView.setText(magName);

        journalNameView.setText("刊名："+magName);
        issnView.setText("ISSN："+this.categoryInfo.getIssn());
        periodView.setText("出版周期："+this.categoryInfo.getPeriod());

        imageLink = this.categoryInfo.getImgLink();
        if (!StringHelper.isEmpty(magid)) {
            Bitmap bmp = null;
            final String cachePath = CachePathUtils.getCoverPath(magid);
            if (!StringUtils2.isEmpty(cachePath)) {
                File cacheFile = new File(cachePath);
                if (cacheFile.exists()) {
                    bmp = imageLoader.loadSync(Uri.fromFile(cacheFile)
                            .toString());
                }
            }
            if (bmp != null) {
                coverView.setImageBitmap(bmp);
            } else {
                imageLoader.load(imageLink, new LoadingListener() {
                    @Override
                    public void onStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onFailed(String imageUri, View view,
                            LoadingException e) {
                    }

                    @Override
                    public void onComplete(String imageUri, View view,
                            Bitmap bitmap) {
                        if (bitmap == null) {
                            return;
                        }
                        coverView.setImageBitmap(bitmap);

                        BitmapUtils.saveBitmap(bitmap, cachePath, 100);
                    }

                    @Override
                    public void onCancelled(String imageUri, View view) {

                    }

                });

            }
        }
    }

    /**
     * The info header is the list's position 0 and the footer follows the last article. Both are
     * added here, before onCreate sets the adapter. The footer's button and spinner start hidden
     * until a scroll asks for more.
     */
    public void initViews() {
        this.gestureContainer = (GestureRelativeLayout) findViewById(R.id.grlContainer);
        this.titleView = (TextView) findViewById(R.id.tvTitle);
        this.listView = (ListView) findViewById(R.id.lvContent);
        this.loadingView = findViewById(R.id.pbWait);
        this.headerView = LayoutInflater.from(this).inflate(R.layout.jour_content_head, null);
        this.journalNameView = (TextView) headerView.findViewById(R.id.jcName);
        this.issnView = (TextView) headerView.findViewById(R.id.jcIssn);
        this.periodView = (TextView) headerView.findViewById(R.id.jcPublishDate);
        this.coverView = (ImageView) this.headerView.findViewById(R.id.jourCover);
        this.catalogButton = (Button) this.headerView.findViewById(R.id.jcButton);
        this.issueView = (TextView) this.headerView.findViewById(R.id.jcqihao);
        this.infoLayout = (RelativeLayout) this.headerView.findViewById(R.id.view1);
        this.listView.addHeaderView(this.headerView);
        this.footerView = LayoutInflater.from(this).inflate(R.layout.listview_footer_more, null);
        this.moreLayout = (RelativeLayout) this.footerView.findViewById(R.id.rlWaitMore);
        this.moreButton = (Button) this.footerView.findViewById(R.id.btnMore);
        this.listView.addFooterView(this.footerView);
        this.moreButton.setVisibility(View.GONE);
        this.moreLayout.setVisibility(View.GONE);
    }

    /**
     * Each call starts a fresh thread. Concurrent page loads are kept apart only by the
     * loadingMore flag in onScroll.
     */
    public void loadResults(boolean loadMore) {
        new ResultLoader(loadMore).start();
    }

    @Override
    public void onClick(View v) {
        // The catalog button opens the year and issue browser for the same journal, passing its
        // id, name and language flag.
        if (v.getId() == R.id.jcButton) {
            Intent intent = new Intent(this, JourYearActivity.class);
            intent.putExtra("magid", magid);
            intent.putExtra("title", magName);
            intent.putExtra("language_chinese", chineseLanguage);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right,
                    R.anim.scale_out_left);
        } else if (v.equals(actionView)) {
            AccountInfo.getInstance().addSubscription(magid, magName,
                    ResourceChannelActivity.JOURNAL_CHANNEL);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the header and footer, so more than 2 means at least one article
        // row is present. The bottom is reached when first plus visible equals total, for example
        // 3 plus 7 out of 10.
        if (totalItemCount > 2) {
            if (totalItemCount == firstVisibleItem + visibleItemCount) {
                if (!loadingMore) {
                    loadingMore = true;
                    footerView.setVisibility(View.VISIBLE);
                    moreLayout.setVisibility(View.VISIBLE);
                    listView.setFooterDividersEnabled(true);
                    handler.obtainMessage(ResultHandler.MSG_LOAD_MORE)
                            .sendToTarget();
                }
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Position 0 is the header, so rows map to resultList index position minus 1. A position
        // past resultList.size(), for example 9 with 8 rows, is the footer.
        if (position == 0) {
            return;
        }
        if (resultList != null) {
            if (position > resultList.size()) {
                return;
            }

            Map<String, Object> map = resultList.get(position - 1);
            SearchResultInfo info = (SearchResultInfo) map
                    .get("resultInfo");
            // The result's from field is passed along separately as jsonString next to the
            // parcelable result itself.
            String jsonString = info.getFrom();
            Intent intent = new Intent(this, JournalDetailActivity.class);
            intent.putExtra("searchResultInfo", info);
            intent.putExtra("jsonString", jsonString);
            intent.putExtra(
                    "JournalDetailActivity_lanuage_chinese",
                    chineseLanguage);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right,
                    R.anim.scale_out_left);
        }
    }

    /**
     * Closes the screen with the reverse of the slide-in transition used when screens in this flow
     * are opened.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
        super.onBackPressed();
    }
}
