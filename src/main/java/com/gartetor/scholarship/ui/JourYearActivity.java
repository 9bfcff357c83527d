/*
 * Lets the user pick a year of a journal on a wheel and browse that year's issues as paged grids
 * of 12, with tappable dots marking the page. CatalogLoader threads fetch catalogs and report to
 * YearHandler on the UI thread. The year list result fills the wheel and immediately queues a load
 * for the first year. The issue list result replaces catalogInfos and rebuilds the pager through
 * refreshPager, which calls buildPages and then buildIndicators. Finishing a wheel scroll reloads
 * issues for the selected year, and tapping an issue builds a language-specific URL and opens the
 * issue's article list. The back swipe gesture is honoured only while the pager shows its first
 * page.
 */
package com.gartetor.scholarship.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chaoxing.core.BaseActivity;
import com.gartetor.util.ActivityHelper;
import com.gartetor.util.GestureBackListener;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.ToastHelper;
import com.gartetor.scholarship.AccountInfo;
import com.gartetor.scholarship.ApiUrls;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.net.ScholarshipFetcher;
import com.gartetor.scholarship.document.JourCatalogInfo;
import com.gartetor.scholarship.widget.WheelScrollListener;
import com.gartetor.scholarship.widget.WheelView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class JourYearActivity extends BaseActivity {
    
    private TextView titleView;
    private ProgressBar progressBar;
    private CatalogLoader loadThread;
    private YearHandler handler;
    private View currentPageView;
    private GridView currentGrid;
    protected ArrayList<View> pageViews;
    protected ArrayList<JourCatalogInfo> catalogInfos;
    protected ArrayList<CatalogAdapter> gridAdapters;
    protected ArrayList<ImageView> indicatorViews;
    protected LinearLayout indicatorLayout;
    public ViewListPagerAdapter pagerAdapter;
    private ViewPager catalogPager;

    private WheelView yearWheel;
    ArrayList<JourCatalogInfo> yearList;
    private CatalogWheelAdapter wheelAdapter;
    private String baseUrl = "http://";
    String query = "";

    /**
     * Issues per grid page. buildPages splits catalogInfos into chunks of this size.
     */
    protected int pageSize = 12;
    private GestureDetector gestureDetector;
    /**
     * True only while the pager is on page 0 (set in onPageSelected). Both touch paths check it
     * before feeding the back gesture detector.
     */
    private boolean gestureEnabled = true;
    

    private boolean chineseLanguage = true;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jour_catalog);
        bindViews();        
        yearList = new ArrayList<JourCatalogInfo>();
        catalogInfos = new ArrayList<JourCatalogInfo>();
        pageViews = new ArrayList<View>();
        gridAdapters = new ArrayList<CatalogAdapter>();
        indicatorViews = new ArrayList<ImageView>();
        // The year wheel is looked up by the id city from the jour_catalog layout.
        yearWheel = (WheelView) findViewById(R.id.city);
        handler = new YearHandler();        
        
        gestureDetector = new GestureDetector(this, new GestureBackListener(this) {
            @Override
            public void onBackGesture() {
                ActivityHelper.goBack(JourYearActivity.this);
            }
        });

        Intent intent = this.getIntent();
        String magid = intent.getStringExtra("magid");
        String title = intent.getStringExtra("title");
        chineseLanguage = intent.getBooleanExtra("language_chinese", true);
        // The "years" request fetches the year list. MSG_YEARS_LOADED then chains to loading the
        // first year's issues.
        String url = String.format(ApiUrls.JOURNAL_YEARS_URL, magid);
        if (url != null && !url.equals("")) {
            showYears(url,title);
            
            titleView.setText(title);
        }
        
        // Each finished scroll reloads issues for the item the wheel stops on, even if it is the
        // same year as before.
        yearWheel.addScrollingListener(new WheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // yearList entries carry relative URLs. The wheel index selects one, and it is
                // made absolute with baseUrl and HOST before being queued.
                String url = baseUrl + ApiUrls.HOST + "/"+ yearList.get(wheel.getCurrentItem()).getUrl() ;
                handler.obtainMessage(YearHandler.MSG_LOAD_CATALOG, url).sendToTarget();
            }
        });
        
        catalogPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageSelected(int arg0) {
                // Highlights the dot matching the selected page white and turns every other dot
                // black.
                for (int i = 0; i < indicatorViews.size(); i++) {
                    if (i == arg0) {
                        indicatorViews.get(i).setImageResource(R.drawable.guide_dot_white);
                    } else {
                        indicatorViews.get(i).setImageResource(R.drawable.guide_dot_black);
                    }
                }
                if(arg0==0){
                    gestureEnabled = true;
                }else{
                    gestureEnabled = false;
                }
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            public void onPageScrollStateChanged(int arg0) {
            }
        });
        //控制默认显示第一个页面
        catalogPager.setCurrentItem(0);
        //仅第一页响应返回手势
        catalogPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch to the ViewPager, so paging still works while
                // the gesture detector only watches the events.
                if(gestureEnabled){
                    gestureDetector.onTouchEvent(event);
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches outside the pager reach the same detector under the same first-page rule before
        // normal handling.
        if(gestureEnabled){
            gestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Splits catalogInfos into pages of pageSize, copying each sublist into its own list. For
     * example, 30 issues give i = 0, 12 and 24, so the pages hold 12, 12 and 6 issues. Each page
     * gets a fresh grid, adapter and click listeners, and the adapters and views are stored at the
     * same index.
     */
    protected void buildPages() {
        pageViews.clear();
        gridAdapters.clear();
        for (int i = 0; i < catalogInfos.size(); i = i+pageSize) {
            ArrayList<JourCatalogInfo> currentList = null;
            // When the next chunk would run past the end, the final page takes the remaining items
            // up to catalogInfos.size().
            if(pageSize+i < catalogInfos.size()){
                currentList = new ArrayList<JourCatalogInfo>(catalogInfos.subList(i, pageSize+i));
            }else{
                currentList = new ArrayList<JourCatalogInfo>(catalogInfos.subList(i, catalogInfos.size()));
            }
            
            // currentGrid still holds the grid built for the previous page, or the last page of
            // the previous refresh, and its child views are cleared before the field moves on to
            // the new grid.
            if (currentGrid != null) {
                currentGrid.removeAllViewsInLayout();
            }
            currentPageView = LayoutInflater.from(this).inflate(R.layout.hotbook_page_item, null);
            currentGrid = (GridView) currentPageView.findViewById(R.id.gvHotBooks);
            CatalogAdapter gridAdapter = new CatalogAdapter(this,currentList,R.layout.magezine_qihao_item);
            currentGrid.setAdapter(gridAdapter);
            currentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // getItemAtPosition returns the adapter's JourCatalogInfo for the tapped cell,
                    // which is within this page's sublist.
                    JourCatalogInfo ci = (JourCatalogInfo) parent.getItemAtPosition(position);
                    openCatalog(ci);
                }
            });
            
            //longclick
            currentGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                        long id) {
                    JourCatalogInfo ci = (JourCatalogInfo) parent.getItemAtPosition(position);
                    openCatalog(ci);
                    return false;
                }
            });
            
            gridAdapters.add(gridAdapter);
            pageViews.add(currentPageView);
        }
    }
    

    public void openCatalog(JourCatalogInfo ci) {
        String url = ci.getUrl().replace("&Pages=1", "");
        if(chineseLanguage){
            url = baseUrl+ ApiUrls.HOST + "/" + url + "&unitid=" + AccountInfo.getInstance().getUnitId() + "&Pages="; 
        }else{
            List<NameValuePair> params = NetworkUtils.parseQuery(url);
            String jourid = NetworkUtils.getParam(params, "jourid");
            String year = NetworkUtils.getParam(params, "year");
            String title = ci.getName();
            try {
                // If encoding throws, the issue name is used unencoded in the formatted URL.
                title = URLEncoder.encode(title, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            url = String.format(ApiUrls.FOREIGN_ISSUE_URL, jourid,year,title);
        }
        Intent intent = new Intent(JourYearActivity.this, SearchJournalCategoryActivity.class);
        intent.putExtra("isBackToResource", false);
        intent.putExtra("url", url);
        // The next screen's title is the journal title shown here followed by " > " and the issue
        // name.
        intent.putExtra("title", titleView.getText() + " > " + ci.getName());
        intent.putExtra("language_chinese", chineseLanguage);
        JourYearActivity.this.startActivity(intent);
        JourYearActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
    }

    /**
     * Pages must be built before the indicators, because the dot count comes from pageViews. A new
     * pager adapter is installed on every refresh and the view jumps back to the first page.
     */
    protected void refreshPager() {
        buildPages();
        buildIndicators();
        pagerAdapter = new ViewListPagerAdapter(pageViews);
        catalogPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
        for (CatalogAdapter adapter : gridAdapters) {
            adapter.notifyDataSetChanged();
        }
        catalogPager.setCurrentItem(0);
    }
    
    /**
     * Creates one 30-by-20 dot per page, with the first dot white to match page 0, and tapping a
     * dot jumps to its page. The dot row is hidden when there are no pages.
     */
    protected void buildIndicators() {
        indicatorViews.clear();
        indicatorLayout.removeAllViews();

        for (int i = 0; i < pageViews.size(); i++) {
            ImageView iv = new ImageView(this);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(30, 20);
            iv.setLayoutParams(layoutParams);
            iv.setScaleType(ImageView.ScaleType.CENTER);
            iv.setVisibility(View.VISIBLE);
            indicatorViews.add(iv);
            indicatorLayout.addView(iv);
            if (i == 0) {
                iv.setImageResource(R.drawable.guide_dot_white);
            } else {
                iv.setImageResource(R.drawable.guide_dot_black);
            }
            final int index = i;
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    catalogPager.setCurrentItem(index);
                }
            });
        }
        if (indicatorLayout.getChildCount() > 0) {
            indicatorLayout.setVisibility(View.VISIBLE);
        } else {
            indicatorLayout.setVisibility(View.GONE);
        }
    }
    
    private void bindViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        progressBar = (ProgressBar) findViewById(R.id.pbCateWait);
        catalogPager = (ViewPager) this.findViewById(R.id.catapage);
        indicatorLayout = (LinearLayout) this.findViewById(R.id.llIndicators);
    }
    
    /**
     * Each loader replaces the one held in loadThread. The year form passes the type "years" so
     * the result is routed to MSG_YEARS_LOADED.
     */
    private void loadYears(String url,String title, String type) {
        loadThread = new CatalogLoader(url,title, type);
        loadThread.start();
    }
    
    private void loadIssues(String url) {
        loadThread = new CatalogLoader(url);
        loadThread.start();
    }

    /**
     * Only replaces the stored intent. The journal extras are read in onCreate, so the screen
     * keeps showing the journal it was created for.
     */
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
    }

    /**
     * The loading-start message is queued before the thread starts, so the progress bar shows and
     * yearList is cleared before any result arrives.
     */
    protected void showYears(String url,String title) {
        handler.obtainMessage(YearHandler.MSG_LOADING_START).sendToTarget();
        loadYears(url,title,"years");
    }

    protected void onStart() {
        super.onStart();
    }

    /**
     * Fetches a catalog URL off the UI thread. With type "years" the result is treated as the
     * year list; any other type, including the one-argument form with an empty type, is treated as
     * the issue list.
     */
    class CatalogLoader extends Thread {
        /**
         * Fields default to empty strings, so type.equals in run works for the one-argument
         * constructor, which never sets type.
         */
        private String url = "";
        private String title = "";
        private String type = "";

        public CatalogLoader(String url) {
            this.url = url;
        }

        public CatalogLoader(String url,String title,String type) {
            this.url = url;
            this.type=type;
            this.title = title;
        }

        public void run() {
            ArrayList<JourCatalogInfo> resultList = ScholarshipFetcher.fetchCatalog(url);
            // An empty result posts MSG_LOADING_END, which hides the progress bar, shows
            // no_resource and keeps yearList as it is.
            if (resultList.size() > 0) {
                if(type.equals("years")){
                    handler.obtainMessage(YearHandler.MSG_YEARS_LOADED, resultList).sendToTarget();
                }else{
                    handler.obtainMessage(YearHandler.MSG_CATALOG_LOADED, resultList).sendToTarget();
                }
            }
            else {
                handler.obtainMessage(YearHandler.MSG_LOADING_END).sendToTarget();
            }
        }
    }

    /**
     * Created in onCreate on the UI thread, so all view updates and list swaps happen here. Of the
     * declared codes, only 2, 3, 4, 9 and 10 have cases. The rest fall through to default.
     */
    class YearHandler extends Handler {
        public static final int MSG_INIT = 0;
        public static final int MSG_SHOW_PAGE = 1;
        public static final int MSG_YEARS_LOADED = 2;
        public static final int MSG_LOADING_START = 3;
        public static final int MSG_LOADING_END = 4;
        public static final int MSG_RESERVED_5 = 5;

        public static final int MSG_RESERVED_6 = 6;
        public static final int MSG_RESERVED_7 = 7;
        public static final int MSG_RESERVED_8 = 8;
        public static final int MSG_LOAD_CATALOG = 9;
        public static final int MSG_CATALOG_LOADED = 10;

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_CATALOG:
                    // Shows the progress bar and starts an issue fetch for the URL queued by the
                    // wheel or by the year result.
                    progressBar.setVisibility(View.VISIBLE);
                    String url = (String) msg.obj;
                    loadIssues(url);
                    break;

                case MSG_YEARS_LOADED:
                    progressBar.setVisibility(View.GONE);
                    //加载年份加载列表，赋值给全局变量
                    yearList = (ArrayList<JourCatalogInfo>) msg.obj;
                    yearWheel.setCyclic(false);
                    // The wheel adapter is sized to the number of years, with cycling turned off
                    // and the first year selected.
                    wheelAdapter = new CatalogWheelAdapter(yearList,yearList.size());
                    yearWheel.setAdapter(wheelAdapter);
                    yearWheel.setCurrentItem(0);
                    String firstYearUrl = baseUrl + ApiUrls.HOST +"/"+ yearList.get(0).getUrl();
                    // Queued instead of loaded directly, so the first year's issues are fetched
                    // through the same MSG_LOAD_CATALOG path as a wheel selection.
                    handler.obtainMessage(YearHandler.MSG_LOAD_CATALOG,firstYearUrl).sendToTarget();
                    break;

                case MSG_CATALOG_LOADED:
                    progressBar.setVisibility(View.GONE);
                    // Replaces the previous year's issues, and refreshPager rebuilds every page,
                    // adapter and dot from this list.
                    catalogInfos = (ArrayList<JourCatalogInfo>) msg.obj;
                    refreshPager();
                    break;

                case MSG_LOADING_START:
                    progressBar.setVisibility(View.VISIBLE);
                    yearList.clear();
                    break;

                case MSG_LOADING_END:
                    progressBar.setVisibility(View.GONE);
                    ToastHelper.show(JourYearActivity.this, R.string.no_resource);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Closes the screen with the reverse of the slide-in transition used when opening screens from
     * here.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
        super.onBackPressed();
    }

}
