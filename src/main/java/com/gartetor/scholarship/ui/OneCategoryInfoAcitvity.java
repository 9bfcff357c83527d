/*
 * Shows one journal's header (title, ISSN, publishing period, cover) above a paged list of its
 * articles. A ResultLoader thread runs the onMoreResults hook into a fresh list and posts it to
 * ResultHandler. On the UI thread, ResultHandler appends that list to the shared resultList and
 * refreshes the adapter. Scrolling to the last row posts MSG_LOAD_MORE, which advances pageIndex
 * and starts another loader while fewer than totalCount rows are shown. Rows come only from
 * onMoreResults, which is empty here, so an override must fill the list and set totalCount.
 * openResource and openResourceWithCode resolve a read URL and report the server's answer as a
 * toast.
 */
package com.gartetor.scholarship.ui;

import android.app.ProgressDialog;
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
import com.gartetor.util.GestureBackListener;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.ToastHelper;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.image.loader.ImageManager;
import com.gartetor.scholarship.AccountInfo;
import com.gartetor.scholarship.ApiUrls;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.net.ScholarshipFetcher;
import com.gartetor.scholarship.document.IdNamePair;
import com.gartetor.scholarship.document.JourCategoryInfo;
import com.gartetor.scholarship.document.NPCategoryInfo;
import com.gartetor.widget.GestureRelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class OneCategoryInfoAcitvity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    protected String magName;
    protected String magId;

    protected JourCategoryInfo journalInfo;
    protected NPCategoryInfo categoryInfo;
    /**
     * Raw ListView position of the last clicked row, counting the header as 0; getResultIndex
     * turns it into a resultList index.
     */
    private int selectedPosition;

    protected TextView actionView;
    private ListView listView;
    private RelativeLayout headerContainer;
    private View headerView;
    private View footerView;
    /**
     * Backing list of the adapter; it is cleared and appended only inside ResultHandler, so
     * changes happen on the UI thread.
     */
    private ArrayList<Map<String, Object>> resultList;

    protected TextView titleText;
    protected TextView journalNameText;
    protected TextView issnText;
    protected TextView publishPeriodText;
    protected TextView issueText;
    protected ImageView coverImage;
    private View loadingView;
    private RelativeLayout loadMoreLayout;
    private Button moreButton;
    private Button openButton;

    private int pageSize = 8;
    /**
     * Blocks onScroll from posting another load-more until MSG_MORE_PAGE clears it; when
     * MSG_LOAD_MORE finds everything loaded, it stays true and no further request is posted.
     */
    private boolean loadingMore = false;
    /**
     * Advanced by MSG_LOAD_MORE just before each extra page is loaded.
     */
    protected int pageIndex = 1;
    /**
     * Stays 0 unless set elsewhere; 0 after the first page shows the no-resource toast and removes
     * the footer.
     */
    protected int totalCount = 0;

    private SearchResultAdapter adapter;

    protected ResultHandler resultHandler;
    private GestureDetector gestureDetector;

    private GestureRelativeLayout gestureLayout;

    private ImageManager imageLoader;

    protected String sourceName;

    protected ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channel_category);

        imageLoader = ImageManager.getInstance();

        // Must run before the adapter setup below, since listView and openButton are assigned
        // there; header and footer are also added before setAdapter, which older ListView versions
        // require.
        initViews();
        resultHandler = new ResultHandler();
        resultList = new ArrayList<Map<String, Object>>();
        journalInfo = new JourCategoryInfo();
        categoryInfo = new NPCategoryInfo();

        adapter = new SearchResultAdapter(this, resultList, R.layout.search_results_journal_list_item);
        adapter.setSelectedType(pageSize);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        openButton.setOnClickListener(this);

        gestureDetector = new GestureDetector(this, new GestureBackListener(this) {
            @Override
            public void onGestureBack() {
                ActivityHelper.goBack(OneCategoryInfoAcitvity.this);
            }
        });
        gestureLayout.setGestureDetector(gestureDetector);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);
    }

    protected void showJournalInfo() {
        // Copies id and name out of journalInfo so getMagId/getMagName and the subscribe call see
        // the same journal.
        magId = journalInfo.getMagid();
        magName = journalInfo.getMagname();
        titleText.setText(magName);
        journalNameText.setText("刊名：" + magName);
        issnText.setText("ISSN：" + journalInfo.getIssn());
        publishPeriodText.setText("出版周期：" + journalInfo.getPeriod());

        // The cover is read synchronously from the cache path; an empty path, a missing file or a
        // null bitmap all fall back to the built-in placeholder.
        String filePath = CachePathUtils.getCoverPath(magId);

        Bitmap bitmap = null;
        if (!StringUtils2.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                bitmap = imageLoader.loadSync(Uri.fromFile(file).toString());
            }
        }

        if (bitmap != null) {
            coverImage.setImageBitmap(bitmap);
        } else {
            coverImage.setImageResource(R.drawable.newspaper_cover_content);
        }

    }

    public void initViews() {
        gestureLayout = (GestureRelativeLayout) findViewById(R.id.grlContainer);
        titleText = (TextView) findViewById(R.id.tvTitle);
        listView = (ListView) findViewById(R.id.lvContent);
        loadingView = findViewById(R.id.pbWait);

        // Header and footer are inflated without a parent, so they take their layout params from
        // the ListView when added.
        headerView = LayoutInflater.from(this).inflate(R.layout.jour_content_head, null);
        journalNameText = (TextView) headerView.findViewById(R.id.jcName);
        issnText = (TextView) headerView.findViewById(R.id.jcIssn);
        publishPeriodText = (TextView) headerView.findViewById(R.id.jcPublishDate);
        coverImage = (ImageView) headerView.findViewById(R.id.jourCover);
        openButton = (Button) headerView.findViewById(R.id.jcButton);
        issueText = (TextView) headerView.findViewById(R.id.jcqihao);
        headerContainer = (RelativeLayout) headerView.findViewById(R.id.view1);

        listView.addHeaderView(headerView);

        footerView = LayoutInflater.from(this).inflate(R.layout.listview_footer_more, null);
        loadMoreLayout = (RelativeLayout) footerView.findViewById(R.id.rlWaitMore);
        moreButton = (Button) footerView.findViewById(R.id.btnMore);
        listView.addFooterView(footerView);

        // Footer parts stay hidden until onScroll starts a load-more.
        moreButton.setVisibility(View.GONE);
        loadMoreLayout.setVisibility(View.GONE);
    }

    public void loadResults(boolean loadMore) {
        new ResultLoader(loadMore).start();
    }

    public void onClick(View v) {
        if (v.getId() == R.id.jcButton) {
            onHeaderButtonClick();
            // The transition is applied after the hook, so it animates whatever activity the hook
            // starts.
            overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
        } else if (v.equals(actionView)) {
            AccountInfo.getInstance().subscribe(getMagId(), getMagName(), getChannelId());
        }

    }

    /**
     * Default channel passed along with a subscribe request.
     */
    protected int getChannelId() {
        return ResourceChannelActivity.NEWSPAPER_CHANNEL;
    }

    protected String getMagId() {
        return journalInfo.getMagid();
    }

    protected String getMagName() {
        return journalInfo.getMagname();
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires when the last item, including header and footer, is on screen. For example, with
        // header, 3 rows and footer, totalItemCount is 5; first visible 1 plus 4 visible gives 5,
        // so a load-more is posted. The > 2 check needs at least one row beyond header and footer.
        if (totalItemCount > 2 && totalItemCount == (firstVisibleItem + visibleItemCount) && !loadingMore) {
            loadingMore = true;
            footerView.setVisibility(View.VISIBLE);
            loadMoreLayout.setVisibility(View.VISIBLE);
            listView.setFooterDividersEnabled(true);
            resultHandler.obtainMessage(ResultHandler.MSG_LOAD_MORE).sendToTarget();
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedPosition = position;
        // Position 0 is the header and has no result behind it.
        if (position == 0) {
            return;
        }
        if (resultList == null) {
            return;
        } else if (position > resultList.size()) {
            return;
        }

        Map<String, Object> data = resultList.get(position - 1);
        SearchResultInfo searchResultInfo = (SearchResultInfo) data.get("resultInfo");

        onResultSelected(searchResultInfo);

        overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
    }

    /**
     * Only valid after a row click; openResource uses it to store a fetched URL on that row's
     * result.
     */
    protected int getResultIndex() {
        return selectedPosition - 1;
    }

    protected void openResource(String firstUrl, String key, String sourcename) {
        // set when the url had to be fetched; it is then stored on the selected result
        boolean fetched = false;
        // With no URL yet, a user without an account id must first pass validate(key); an id of 0
        // means rejected, and the returned name is shown as the error.
        if (StringHelper.isEmpty(firstUrl)) {
            if (StringHelper.isEmpty(AccountInfo.getInstance().getAccountId())) {
                IdNamePair pair = AccountInfo.getInstance().validate(key);
                if (pair.getId() == 0) {
                    resultHandler.obtainMessage(ResultHandler.MSG_TOAST_ERROR, pair.getName()).sendToTarget();
                    return;
                }
            }
            firstUrl = ScholarshipFetcher.getFirstUrl(sourcename, true);
            if (StringHelper.isEmpty(firstUrl)) {
                ToastHelper.showToast(OneCategoryInfoAcitvity.this, R.string.no_resource);
                return;
            }
            fetched = true;
        }
        if (!firstUrl.contains(ApiUrls.READ_URL_PREFIX)) {
            String tempFetchArgs = firstUrl.substring(firstUrl.indexOf("&") + 1);
            firstUrl = ApiUrls.READ_URL_PREFIX + tempFetchArgs;
        }
        IdNamePair pair = ScholarshipFetcher.requestRead(firstUrl);
        int path = pair.getId();
        // Ids 0 and 1 count as success; any other id is shown as an error. Both toasts also
        // dismiss the progress dialog.
        if (path != 0 && path != 1) {
            resultHandler.obtainMessage(ResultHandler.MSG_TOAST_ERROR, pair.getName()).sendToTarget();
        } else {
            resultHandler.obtainMessage(ResultHandler.MSG_TOAST_OK, pair.getName()).sendToTarget();
        }
        // Stores the fetched URL on the clicked result, so a later open of the same row skips
        // getFirstUrl.
        if (fetched && !StringHelper.isEmpty(firstUrl)) {
            ((SearchResultInfo) resultList.get(getResultIndex()).get("resultInfo")).setFirsturl(firstUrl);
        }
    }

    /**
     * Same flow as openResource, except that a verify code and the typed address (key, null when the
     * address on file is used) are appended, and only when the URL is rebuilt.
     */
    protected void openResourceWithCode(String firstUrl, String key, String sourcename, String verifyCode) {
        // set when the url had to be fetched; it is then stored on the selected result
        boolean fetched = false;
        if (StringHelper.isEmpty(firstUrl)) {
            if (StringHelper.isEmpty(AccountInfo.getInstance().getAccountId())) {
                IdNamePair pair = AccountInfo.getInstance().validate(key);
                if (pair.getId() == 0) {
                    resultHandler.obtainMessage(ResultHandler.MSG_TOAST_ERROR, pair.getName()).sendToTarget();
                    return;
                }
            }
            firstUrl = ScholarshipFetcher.getFirstUrl(sourcename, true);
            if (StringHelper.isEmpty(firstUrl)) {
                ToastHelper.showToast(OneCategoryInfoAcitvity.this, R.string.no_resource);
                return;
            }
            fetched = true;
        }
        if (!firstUrl.contains(ApiUrls.READ_URL_PREFIX)) {
            // The verify code is always added to the rebuilt query. The email parameter is added,
            // URL-encoded, only when key is not null.
            String tempFetchArgs = firstUrl.substring(firstUrl.indexOf("&") + 1) + "&mf.verifycode=" + verifyCode
                    + (key == null ? "" : "&" + JournalDetailActivity.EMAIL_KEY + "=" + NetworkUtils.urlEncode(key));
            firstUrl = ApiUrls.READ_URL_PREFIX + tempFetchArgs;
        }
        IdNamePair pair = ScholarshipFetcher.requestRead(firstUrl);
        int path = pair.getId();
        if (path != 0 && path != 1) {
            resultHandler.obtainMessage(ResultHandler.MSG_TOAST_ERROR, pair.getName()).sendToTarget();
        } else {
            resultHandler.obtainMessage(ResultHandler.MSG_TOAST_OK, pair.getName()).sendToTarget();
        }
        if (fetched && !StringHelper.isEmpty(firstUrl)) {
            ((SearchResultInfo) resultList.get(getResultIndex()).get("resultInfo")).setFirsturl(firstUrl);
        }
    }

    /**
     * Runs the onMoreResults hook off the UI thread. It hands the finished list to ResultHandler,
     * which alone merges it into the adapter data.
     */
    class ResultLoader extends Thread {
        private boolean loadMore;

        public ResultLoader(boolean loadMore) {
            this.loadMore = loadMore;
        }

        public void run() {
            if (!loadMore) {
                // Only a first load shows the spinner; through MSG_SHOW_LOADING it also empties
                // the old rows.
                resultHandler.obtainMessage(ResultHandler.MSG_SHOW_LOADING).sendToTarget();
            }

            // A local list that shadows the field, so the hook never touches the adapter's list
            // from this thread.
            ArrayList<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
            onMoreResults(resultList);
            if (loadMore) {
                resultHandler.obtainMessage(ResultHandler.MSG_MORE_PAGE, resultList).sendToTarget();
            } else {
                resultHandler.obtainMessage(ResultHandler.MSG_FIRST_PAGE, resultList).sendToTarget();
            }
        }
    }

    /**
     * Empty by default; receives the result behind a clicked list row.
     */
    protected void onResultSelected(SearchResultInfo info) {

    }

    /**
     * Empty by default; must add this page's row maps, each holding a SearchResultInfo under
     * "resultInfo", to the given list.
     */
    protected void onMoreResults(ArrayList<Map<String, Object>> moreResultList) {

    }

    /**
     * Empty by default; called when the header button is pressed.
     */
    protected void onHeaderButtonClick() {

    }

    /**
     * Runs on the thread that created the activity. All list, adapter and footer changes go
     * through here.
     */
    class ResultHandler extends Handler {
        public static final int MSG_SHOW_LOADING = 1;
        public static final int MSG_FIRST_PAGE = 2;
        public static final int MSG_LOAD_MORE = 3;
        public static final int MSG_MORE_PAGE = 4;
        public static final int MSG_TOAST_OK = 6;
        public static final int MSG_TOAST_FAIL = 7;
        public static final int MSG_TOAST_ERROR = 8;

        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_SHOW_LOADING:
                    loadingView.setVisibility(View.VISIBLE);
                    resultList.clear();
                    break;

                case MSG_FIRST_PAGE:
                    loadingView.setVisibility(View.GONE);
                    addResults((ArrayList<Map<String, Object>>) message.obj);
                    // The issue label is built from the first row's year and issue number, and the
                    // header appears only when at least one row arrived.
                    if (resultList.size() > 0) {
                        headerContainer.setVisibility(View.VISIBLE);
                        SearchResultInfo info = (SearchResultInfo) resultList.get(0).get("resultInfo");
                        issueText.setText(info.getYear() + "." + info.getQiHao() + "   刊内文章");
                    }
                    adapter.notifyDataSetChanged();

                    if (totalCount == 0) {
                        ToastHelper.showToast(OneCategoryInfoAcitvity.this, R.string.no_resource);
                    }

                    break;

                case MSG_LOAD_MORE:
                    // For example, with totalCount 20 and 16 rows shown, pageIndex goes from 2 to
                    // 3 and another page loads. With 20 rows shown, nothing happens.
                    if (resultList.size() < totalCount) {
                        pageIndex++;
                        loadResults(true);
                    }
                    break;

                case MSG_MORE_PAGE:
                    addResults((ArrayList<Map<String, Object>>) message.obj);
                    adapter.notifyDataSetChanged();
                    loadingMore = false;
                    break;

                // All three toast messages first dismiss the progress dialog if it is showing,
                // then toast the message text.
                case MSG_TOAST_OK:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastHelper.showToast(OneCategoryInfoAcitvity.this, (String) message.obj);
                    break;
                case MSG_TOAST_FAIL:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastHelper.showToast(OneCategoryInfoAcitvity.this, (String) message.obj);
                    break;
                case MSG_TOAST_ERROR:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastHelper.showToast(OneCategoryInfoAcitvity.this, (String) message.obj);
                    break;
            }
        }

        /**
         * Empties the loader's list after copying it. Once the shown rows reach totalCount, the
         * footer is removed so onScroll stops at the last row.
         */
        private void addResults(ArrayList<Map<String, Object>> moreResultList) {
            if (moreResultList.size() > 0) {
                resultList.addAll(moreResultList);
                moreResultList.clear();
            }
            loadMoreLayout.setVisibility(View.GONE);
            if (totalCount <= resultList.size()) {
                listView.removeFooterView(footerView);
            }
        }
    }

    public void onBackPressed() {
        // Finishes first so the reverse transition set next replaces the default exit animation.
        finish();
        overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
        super.onBackPressed();
    }
}
