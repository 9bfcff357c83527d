/*
 * Shows the user's own cloud disk as a swipeable list with refresh and paging, a drop-down menu
 * for uploads and the public switch, and deletion of single rows. onCreate finds or creates the
 * local record for the disk, keyed by the bookshelf id, then asks the server for its current id,
 * name and open state and stores them. It also registers a receiver that refreshes the list on
 * each upload-success broadcast, and onDestroy unregisters it. The same myDisk object is shared
 * with the menu popup, which writes its changes into it. Deletion runs as a LoaderManager load
 * under one fixed id, and a successful reply removes the matching row from the list that the
 * adapter and the loader share.
 */
package com.gartetor.cloud;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.chaoxing.core.BaseFragment;
import com.chaoxing.core.util.PopupWindowHelper;
import com.chaoxing.dao.BookDao;
import com.chaoxing.download.book.BookDownloader;
import com.gartetor.bookstore.BookstoreUrls;
import com.gartetor.bookstore.R;
import com.gartetor.cloud.dao.CloudFileDao;
import com.gartetor.cloud.upload.UploadCallback;
import com.gartetor.loader.MsgLoader;
import com.gartetor.task.DefaultTaskListener;
import com.gartetor.to.TMsg;
import com.gartetor.ui.OnItemActionListener;
import com.gartetor.util.StringUtils;
import com.gartetor.widget.LoadingDialog;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.PullToRefreshListView;
import com.gartetor.widget.SwipeListView;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

public class CloudMyFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        CloudFileLoader.OnLoadListener, CloudFileAdapter.OnDeleteListener,
        PullToRefreshAndLoadListView.OnLoadNextPageListener, PullToRefreshListView.OnRefreshListener {

    private static final int PAGE_SIZE = 20;
    /**
     * One loader id serves every deletion, so only one delete request is tracked at a time.
     */
    private static final int LOADER_DELETE_ID = 1;

    private SwipeListView listView;

    @Inject private BookDao bookDao;

    private List<CloudFile> files;
    private CloudFileAdapter adapter;
    private View titleBar;
    private TextView titleView;
    private Button backButton;
    private ImageView menuButton;
    private View waitView;

    private CloudMyMenuPopup menuPopup;
    private CloudFileLoader listHelper;

    private View menuMaskView;
    private View noDataView;

    private CloudBookSaver downloader;
    private BookDownloader bookDownloader;

    private CloudFileDao cloudFileDao;
    private CloudFile myDisk;

    private LoaderManager loaderManager;
    private LoadingDialog progressDialog;

    /**
     * Holds the file from onDelete until the reply arrives, so its row can then be found by id.
     */
    private CloudFile deletingFile;

    private UploadReceiver uploadReceiver;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The loader manager is fetched once at attach and then used by onDelete and the delete
        // callbacks.
        loaderManager = getLoaderManager();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bookDownloader = new BookDownloader();
        bookDownloader.attach(getActivity());
        downloader = new CloudBookSaver(getActivity(), bookDownloader);
        cloudFileDao = CloudFileDao.getInstance(getActivity());
        String owner = CloudFileService.getBookshelfId(getActivity());
        // If no record exists for this owner, a new one holding only the owner is inserted, so
        // myDisk is not null after this block.
        myDisk = cloudFileDao.findByOwner(owner);
        if (myDisk == null) {
            myDisk = new CloudFile();
            myDisk.setOwner(owner);
            cloudFileDao.insert(myDisk);
        }
        // The server reply arrives later through the listener in loadMyDisk, which updates myDisk
        // in place.
        loadMyDisk();

        // 添加监听
        uploadReceiver = new UploadReceiver();
        IntentFilter filter = new IntentFilter(UploadCallback.ACTION_UPLOAD_SUCCESS);
        // The receiver is registered on the activity here and unregistered in onDestroy, and the
        // two calls must stay paired.
        getActivity().registerReceiver(uploadReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(getLayoutId("cloud_my"), null);
        initViews(view);
        // With no stored name, the title keeps the "cloud_my" text set in initViews.
        if (!TextUtils.isEmpty(myDisk.getName())) {
            titleView.setText(myDisk.getName());
        }

        menuMaskView = inflater.inflate(getLayoutId("trans_black_view_blow_top"), null);
        menuPopup = new CloudMyMenuPopup(getActivity());
        // The popup receives the same myDisk object, so when it copies a server reply into its
        // file, onOpened below already reads the new name.
        menuPopup.setCloudFile(myDisk);
        menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setMaskVisible(false);
            }
        });
        menuPopup.setListener(new CloudMyMenuPopup.OnOpenStateListener() {
            @Override
            public void onOpened(CloudFile cloudFile) {
                // The open request finishes asynchronously, so the title is only touched while the
                // fragment is attached to a live activity.
                if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
                    return;
                }
                if (!TextUtils.isEmpty(myDisk.getName())) {
                    titleView.setText(myDisk.getName());
                }
            }

            @Override
            public void onClosed(CloudFile cloudFile) {
            }
        });

        // The loader is set up after initViews, which creates the files, adapter and waitView it
        // is given.
        listHelper = new CloudFileLoader();
        listHelper.setFileList(files);
        listHelper.setAdapter(adapter);
        listHelper.setLoadingView(waitView);
        listHelper.setOnLoadListener(this);
        listHelper.refresh(BookstoreUrls.getMyUrl("", "", 1, PAGE_SIZE));
        return view;
    }

    public void initViews(View view) {
        titleBar = findView(view, getViewId("titleBar"));
        listView = (SwipeListView) findView(view, getViewId("lvContent"));
        backButton = (Button) findView(view, getViewId("btnBack"));
        menuButton = (ImageView) findView(view, getViewId("btnDone"));
        titleView = (TextView) findView(view, getViewId("tvTitle"));
        waitView = findView(view, getViewId("pbWait"));
        noDataView = findView(view, getViewId("vNoData"));

        // This list is shared: the adapter shows it, the loader fills it and the delete callback
        // removes rows from it.
        files = new ArrayList<CloudFile>();
        adapter = new CloudFileAdapter(getActivity(), files);
        adapter.setShelfHelper(downloader);
        adapter.setBookDao(bookDao);
        adapter.setOnDeleteListener(this);

        listView.setSwipeMode(SwipeListView.MODE_RIGHT);
        listView.addHeader();
        listView.setOnRefreshListener(this);
        listView.setLoadNextPageListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        titleView.setText(getStringId("cloud_my"));

        backButton.setOnClickListener(this);
        backButton.setVisibility(View.VISIBLE);

        menuButton.setImageResource(getDrawableId("cloud_my_menu"));
        menuButton.setVisibility(View.VISIBLE);
        menuButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(backButton)) {
            getActivity().finish();
        } else if (v.equals(menuButton)) {
            // The mask is shown before the popup opens and is hidden by the dismiss listener set
            // in onCreateView, so any way of closing the popup also hides the mask.
            if (menuPopup.isShowing()) {
                menuPopup.dismiss();
            } else {
                setMaskVisible(true);
                menuPopup.showAsDropDown(titleBar);
                PopupWindowHelper.getInstance().register(menuPopup);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions count the header added in initViews. With one header, tapping position 1 gives
        // index 0, and the header gives -1 and is ignored.
        position -= listView.getHeaderViewsCount();
        if (position < 0 || position >= files.size()) {
            return;
        }

        CloudFile file = files.get(position);
        // Only directories open a new screen; tapping a plain file does nothing here.
        if (file.isDirectory()) {
            Intent intent = new Intent(getActivity(), CloudFileActivity.class);
            intent.putExtra("disk", file);
            intent.putExtra("isDisk", false);
            // The id sent is whatever myDisk holds at tap time, either from the stored record or
            // as filled in by loadMyDisk.
            intent.putExtra("diskId", myDisk.getId());
            startActivity(intent);
            getActivity().overridePendingTransition(getAnimId("slide_in_right"), getAnimId("scale_out_left"));
        }
    }

    private void setMaskVisible(boolean visible) {
        // Showing and hiding the mask is left to the activity through OnItemActionListener:
        // onItemClick with alpha_in shows it, and onItemLongClick with alpha_out hides it. If the
        // activity does not implement the interface, no mask appears.
        if (getActivity() instanceof OnItemActionListener) {
            OnItemActionListener listener = (OnItemActionListener) getActivity();
            if (visible) {
                listener.onItemClick(menuMaskView, getAnimId("alpha_in"));
            } else {
                listener.onItemLongClick(menuMaskView, getAnimId("alpha_out"));
            }
        }
    }

    @Override
    public void onLoadFinished2() {
        if (listView.isRefreshing()) {
            listView.onRefreshComplete();
        }
        if (listView.isLoadingNextPage()) {
            listView.hideFooter();
        }
        listView.setHasMoreData(listHelper.hasMorePages());
        // The empty view is decided from the shared list after each load; the delete callback does
        // not change it.
        if (files.isEmpty()) {
            noDataView.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        // The empty view is hidden while the refresh runs, and onLoadFinished2 shows it again if
        // the list is still empty.
        if (noDataView.getVisibility() == View.VISIBLE) {
            noDataView.setVisibility(View.GONE);
        }
        listHelper.refresh(BookstoreUrls.getMyUrl("", "", 1, PAGE_SIZE));
    }

    @Override
    public void onLoadNextPage() {
        // The next page number is the top of the loader's page info plus one. With 20 per page,
        // after page 2 this requests page 3.
        int page = listHelper.getPageInfo().getTop() + 1;
        listHelper.loadNextPage(BookstoreUrls.getMyUrl("", "", page, PAGE_SIZE));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the downloader attached in onCreate; the receiver registered there is
        // unregistered right after.
        bookDownloader.release();
        // 解除监听
        getActivity().unregisterReceiver(uploadReceiver);
    }

    private void loadMyDisk() {
        CloudFileService service = new CloudFileService();
        service.fetchMyCloud(new DefaultTaskListener() {
            @Override
            public void onPostExecute(Object result) {
                if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
                    return;
                }
                // Only a non-null id or name overwrites the stored value, so a reply lacking one
                // keeps what the database had. The open flag is copied in every case, and then the
                // record is saved and pushed to the popup and the title.
                if (result != null && result instanceof CloudFile) {
                    CloudFile file = (CloudFile) result;
                    if (file.getId() != null) {
                        myDisk.setId(file.getId());
                    }
                    if (file.getName() != null) {
                        myDisk.setName(file.getName());
                    }
                    myDisk.setOpen(file.isOpen());
                    menuPopup.setCloudFile(myDisk);
                    CloudMyFragment.this.cloudFileDao.update(myDisk);
                    if (!TextUtils.isEmpty(myDisk.getName())) {
                        titleView.setText(myDisk.getName());
                    }
                }
            }
        });
    }

    @Override
    public void onDelete(CloudFile file) {
        if (file == null) {
            return;
        }
        // initLoader reuses an existing loader with the same id and can deliver its earlier
        // result, so any previous delete loader is destroyed first and this request starts fresh.
        loaderManager.destroyLoader(LOADER_DELETE_ID);
        deletingFile = file;

        // The user cannot cancel the dialog; it stays up until onDeleteResult dismisses it.
        progressDialog = new LoadingDialog(getActivity(), R.style.customer_dialog);
        progressDialog.setMessage("正在删除...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        PopupWindowHelper.getInstance().register(progressDialog);

        Bundle args = new Bundle();
        String url = BookstoreUrls.getDeleteUrl(file.getId());
        args.putString("url", url);
        // The delete URL travels in the bundle under "url", and onCreateLoader passes that bundle
        // to MsgLoader.
        loaderManager.initLoader(LOADER_DELETE_ID, args, new DeleteLoaderCallbacks());
    }

    private class DeleteLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            onDeleteResult((Loader<TMsg<String>>) loader, (TMsg<String>) data);
        }

        @Override
        public Loader<TMsg<String>> onCreateLoader(int id, Bundle args) {
            // Any other id gets no loader.
            if (id == LOADER_DELETE_ID) {
                Loader<TMsg<String>> loader = new MsgLoader<String>(getActivity(), args, String.class, true);
                return loader;
            }
            return null;
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }

        public void onDeleteResult(Loader<TMsg<String>> loader, TMsg<String> msg) {
            // The loader is destroyed as soon as its result arrives, so the same reply is not
            // delivered a second time.
            loaderManager.destroyLoader(LOADER_DELETE_ID);
            if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
                return;
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            int result = msg.getResult();
            // Any result but 1 (a refusal, or ERROR_NET when the request failed) keeps the row; the
            // message is shown, or a default text when it is empty.
            if (result != 1) {
                String errorMsg = msg.getErrorMsg();
                if (StringUtils.isEmpty(errorMsg)) {
                    errorMsg = "删除失败";
                }
                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
            } else {
                listView.initFooter();
                // Only the first row whose id equals the deleting file's id is removed, and then
                // the loop stops. The cached count stays valid because the loop breaks right after
                // the removal. Rows with a null id never match.
                for (int i = 0, count = files.size(); i < count; i++) {
                    CloudFile file = files.get(i);
                    if (file.getId() != null && file.getId().equals(deletingFile.getId())) {
                        files.remove(i);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
                deletingFile = null;
            }
        }
    }

    private class UploadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the upload-success action triggers a refresh, and an empty action is ignored.
            if (!TextUtils.isEmpty(action) && action.equals(UploadCallback.ACTION_UPLOAD_SUCCESS)) {
                onRefresh();
            }
        }
    }

}
