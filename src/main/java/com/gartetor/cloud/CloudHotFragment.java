/*
 * Shows a pull-to-refresh list of hot cloud disks, loads more pages as the user reaches the end
 * and opens a tapped disk in CloudFileActivity. initViews creates the file list and adapter, and
 * onCreateView then hands both to a CloudFileLoader, which fills the list and calls
 * onLoadFinished2 when a load ends. That callback resets the refresh and footer state and records
 * whether more pages remain. Refreshes ask for page 1, and next-page loads ask for the page after
 * the loader's current one.
 */
package com.gartetor.cloud;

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
import com.gartetor.bookstore.BookstoreUrls;
import com.gartetor.cloud.search.SearchLauncher;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class CloudHotFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        CloudFileLoader.OnLoadListener, PullToRefreshAndLoadListView.OnLoadNextPageListener,
        PullToRefreshListView.OnRefreshListener {

    /**
     * Used both for the first page and for every later page request.
     */
    private static final int PAGE_SIZE = 20;

    private PullToRefreshAndLoadListView listView;
    private List<CloudFile> files;

    private CloudDiskAdapter adapter;
    private TextView titleView;
    private Button backButton;
    private ImageView doneButton;
    private View waitView;

    private CloudFileLoader loader;

    private SearchLauncher searchManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId("cloud_list"), null);
        initViews(view);

        // SearchLauncher gets the button whose image is set to the search icon in initViews.
        searchManager = new SearchLauncher(getActivity(), doneButton);

        // The loader is built after initViews because it takes files, adapter and waitView, which
        // are only created there.
        loader = new CloudFileLoader();
        loader.setFileList(files);
        loader.setAdapter(adapter);
        loader.setLoadingView(waitView);
        loader.setOnLoadListener(this);
        loader.refresh(BookstoreUrls.getHotUrl(1, PAGE_SIZE));
        return view;
    }

    public void initViews(View view) {
        listView = (PullToRefreshAndLoadListView) findView(view, getViewId("lvContent"));
        backButton = (Button) findView(view, getViewId("btnBack"));
        doneButton = (ImageView) findView(view, getViewId("btnDone"));
        titleView = (TextView) findView(view, getViewId("tvTitle"));
        waitView = findView(view, getViewId("pbWait"));

        files = new ArrayList<CloudFile>();
        adapter = new CloudDiskAdapter(getActivity(), files);
        listView.addHeader();
        listView.setOnRefreshListener(this);
        listView.setLoadNextPageListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        titleView.setText(getStringId("cloud_hot"));

        backButton.setOnClickListener(this);
        backButton.setVisibility(View.VISIBLE);

        doneButton.setImageResource(getDrawableId("iv_search_bg"));
        doneButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled here, and tapping it closes the whole activity.
        if (v.equals(backButton)) {
            getActivity().finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row positions include the header added by addHeader. With one header, tapping position 1
        // yields index 0, while the header itself gives -1 and is ignored.
        position -= listView.getHeaderViewsCount();
        if (position < 0 || position >= files.size()) {
            return;
        }

        CloudFile file = files.get(position);

        Intent intent = new Intent(getActivity(), CloudFileActivity.class);
        // The disk is passed with isDisk set to true, whereas folders opened from the user's own
        // disk pass false.
        intent.putExtra("disk", file);
        intent.putExtra("isDisk", true);
        startActivity(intent);
        getActivity().overridePendingTransition(getAnimId("slide_in_right"), getAnimId("scale_out_left"));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        searchManager.handleResult(requestCode, resultCode, data);
    }

    @Override
    public void onLoadFinished2() {
        // Loads finish asynchronously, so the views are left alone once the fragment is no longer
        // attached to a live activity.
        if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
            return;
        }
        if (listView.isRefreshing()) {
            listView.onRefreshComplete();
        }
        if (listView.isLoadingNextPage()) {
            listView.hideFooter();
        }
        listView.setHasMoreData(loader.hasMorePages());
    }

    @Override
    public void onRefresh() {
        loader.refresh(BookstoreUrls.getHotUrl(1, PAGE_SIZE));
    }

    @Override
    public void onLoadNextPage() {
        // The next page number is the top of the loader's page info plus one. With 20 per page,
        // after page 3 this requests page 4.
        int page = loader.getPageInfo().getTop() + 1;
        loader.loadNextPage(BookstoreUrls.getHotUrl(page, PAGE_SIZE));
    }

}
