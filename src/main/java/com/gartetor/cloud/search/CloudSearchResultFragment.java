/*
 * Shows paged cloud search results for the keyword and type in its arguments. onCreateView builds
 * the adapter for the type over a shared file list and starts a CloudFileLoader that fills that
 * list from the cloud search URL, PAGE_SIZE items per page. Pull-to-refresh reloads page 1,
 * reaching the end loads the next page, and onLoadFinished2 ends those list states. The done
 * button opens a new search through SearchLauncher, and arguments merged by the host activity make
 * onStart or onResume rebuild the adapter and reload.
 */
package com.gartetor.cloud.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.chaoxing.core.BaseFragment;
import com.chaoxing.dao.BookDao;
import com.chaoxing.download.book.BookDownloader;
import com.gartetor.bookstore.UrlFactory;
import com.gartetor.cloud.CloudBookSaver;
import com.gartetor.cloud.CloudFile;
import com.gartetor.cloud.CloudFileActivity;
import com.gartetor.cloud.CloudFileAdapter;
import com.gartetor.cloud.CloudFileLoader;
import com.gartetor.cloud.CloudDiskAdapter;
import com.gartetor.ui.BaseListAdapter;
import com.gartetor.util.ToastHelper;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.PullToRefreshListView;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

/** 云资料搜索结果 */
public class CloudSearchResultFragment extends BaseFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        CloudFileLoader.OnLoadListener,
        PullToRefreshAndLoadListView.OnLoadNextPageListener,
        PullToRefreshListView.OnRefreshListener {

    /**
     * Items per page in every search URL built here.
     */
    private static final int PAGE_SIZE = 20;

    private PullToRefreshAndLoadListView listView;

    @Inject
    private BookDao bookDao;

    /**
     * One list shared by the loader and every adapter; the loader fills it and each new adapter is
     * built over it.
     */
    private List<CloudFile> files;
    private BaseListAdapter<CloudFile> adapter;

    private TextView titleView;
    private Button backButton;
    private ImageView doneButton;

    private View waitView;

    private CloudFileLoader loader;

    private String keyword;
    private int searchType;

    private SearchLauncher launcher;

    /**
     * The downloader is initialised in onCreate and released in onDestroy; the saver built on it
     * is given to the file adapter.
     */
    private CloudBookSaver cloudManager;
    private BookDownloader downloadManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        downloadManager = new BookDownloader();
        downloadManager.init(getActivity());
        cloudManager = new CloudBookSaver(getActivity(), downloadManager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId("cloud_list"), null);
        bindViews(view);

        // Takes over the done button's click to open the search screen.
        launcher = new SearchLauncher(getActivity(), doneButton);

        // Created before refreshSearch because createAdapter passes this list to the new adapter.
        files = new ArrayList<CloudFile>();
        listView.startRefresh();
        listView.setOnRefreshListener(this);
        listView.setLoadNextPageListener(this);
        listView.setOnItemClickListener(this);

        // Runs while loader is still null, so only the list gets the adapter here; the loader
        // receives it just below.
        refreshSearch();
        
        loader = new CloudFileLoader();
        loader.setFileList(files);
        loader.setAdapter(adapter);
        loader.setLoadingView(waitView);
        loader.setOnLoadListener(this);
        loader.refresh(UrlFactory.getCloudSearchUrl(keyword, searchType, 1, PAGE_SIZE));
        
        return view;
    }

    public void bindViews(View view) {
        listView = (PullToRefreshAndLoadListView) findView(view, getViewId("lvContent"));

        backButton = (Button) findView(view, getViewId("btnBack"));
        doneButton = (ImageView) findView(view, getViewId("btnDone"));
        titleView = (TextView) findView(view, getViewId("tvTitle"));
        waitView = findView(view, getViewId("pbWait"));

        backButton.setOnClickListener(this);
        backButton.setVisibility(View.VISIBLE);
        doneButton.setImageResource(getDrawableId("iv_search_bg"));
        doneButton.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // The flag is cleared when read, so a new intent reloads once, in onStart or onResume.
        if (hasNewIntent()) {
            refreshSearch();
            onRefresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (hasNewIntent()) {
            refreshSearch();
            onRefresh();
        }
    }

    private boolean hasNewIntent() {
        // getBoolean yields false when the key is absent.
        boolean newIntent = getArguments().getBoolean("newIntent");
        getArguments().remove("newIntent");
        return newIntent;
    }

    private void refreshSearch() {
        // A missing type falls back to TYPE_FILE.
        keyword = getArguments().getString("keyword");
        searchType = getArguments()
                .getInt(CloudSearchActivity.EXTRA_SEARCH_TYPE,
                        CloudSearchActivity.TYPE_FILE);
        titleView.setText(getString(getStringId("cloud_search_xxx_result"), keyword));

        // A fresh adapter replaces the old one in both the list and the loader, since the row
        // layout depends on the type.
        adapter = createAdapter(searchType);
        listView.setAdapter(adapter);
        if (loader != null) {
            loader.setAdapter(adapter);
        }
    }

    private BaseListAdapter<CloudFile> createAdapter(int searchType) {
        // Any type other than TYPE_FILE gets the disk adapter.
        if (searchType == CloudSearchActivity.TYPE_FILE) {
            CloudFileAdapter adapter = new CloudFileAdapter(getActivity(),
                    files);
            adapter.setShelfHelper(cloudManager);
            adapter.setBookDao(bookDao);
            return adapter;
        } else {
            return new CloudDiskAdapter(getActivity(), files);
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Only disk results react to taps; the tapped disk opens in CloudFileActivity.
        if (searchType == CloudSearchActivity.TYPE_DISK) {
            // Positions count the list's header rows; e.g. with one header, position 1 maps to
            // index 0, and taps outside the files range are ignored.
            int index = position - listView.getHeaderViewsCount();
            if (index >= 0 && index < files.size()) {
                CloudFile disk = files.get(index);

                Intent params = new Intent(getActivity(),
                        CloudFileActivity.class);
                params.putExtra("disk", disk);
                params.putExtra("isDisk", true);
                startActivity(params);
                getActivity().overridePendingTransition(
                        getAnimId("slide_in_right"), getAnimId("scale_out_left"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(backButton)) {
            getActivity().finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The launcher acts only on its own request code.
        launcher.handleResult(requestCode, resultCode, data);
    }

    @Override
    public void onLoadFinished2() {
        // Loader callbacks can arrive after the screen is gone; view updates are then skipped.
        if (getActivity() == null || getActivity().isFinishing()
                || isDetached()) {
            return;
        }

        if (listView.isRefreshing()) {
            listView.onRefreshComplete();
        }

        if (listView.isLoadingNextPage()) {
            listView.hideFooter();
        }

        if (files.isEmpty()) {
            ToastHelper.showToast(getActivity(),
                    getStringId("no_search_result_try_other_keyword"));
        }

        // Whether the list offers another page comes from the loader's page state.
        listView.setHasMoreData(loader.hasMorePages());
    }

    @Override
    public void onRefresh() {
        loader.refresh(UrlFactory.getCloudSearchUrl(keyword, searchType, 1,
                PAGE_SIZE));
    }

    @Override
    public void onLoadNextPage() {
        // e.g. getTop() of 1 requests page 2.
        int nextPage = loader.getPageInfo().getTop() + 1;
        loader.loadNextPage(UrlFactory.getCloudSearchUrl(keyword, searchType,
                nextPage, PAGE_SIZE));
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();

        downloadManager.release();
    }
}
