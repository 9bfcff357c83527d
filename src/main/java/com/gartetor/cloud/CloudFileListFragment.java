/*
 * Lists the contents of one cloud disk or folder in a pull-to-refresh list that loads pages of 20
 * items. The arguments decide the mode: a disk root shows the disk as a header and lists with an
 * empty folder id, while a subfolder uses the disk id it is passed and its own id. The adapter and
 * CloudFileLoader share one file list. The loader fills that list and calls onLoadFinished2, which
 * ends the list's refresh or footer state. Tapping a directory opens another CloudFileActivity one
 * level deeper. The book downloader lives from onCreate to onDestroy.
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
import com.chaoxing.dao.BookDao;
import com.chaoxing.download.book.BookDownloader;
import com.gartetor.bookstore.ApiUrls;
import com.gartetor.cloud.search.SearchLauncher;
import com.gartetor.cloud.view.CloudDiskView;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.PullToRefreshListView;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

public class CloudFileListFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener, CloudFileLoader.OnLoadListener,
		PullToRefreshAndLoadListView.OnLoadNextPageListener, PullToRefreshListView.OnRefreshListener {

	/**
	 * Number of files requested per page; it is passed to every list request.
	 */
	private static final int PAGE_SIZE = 20;

	private PullToRefreshAndLoadListView listView;
	private TextView titleView;
	private Button backButton;
	private ImageView doneButton;
	private View loadingView;

	private CloudFile parentFile;
	private List<CloudFile> files;

	private CloudFileAdapter adapter;
	private CloudFileLoader fileLoader;

	@Inject
	private BookDao bookDao;
	private SearchLauncher searchHelper;
	private boolean isDisk;
	private String diskId;
	private String folderId;
	private BookDownloader bookDownloader;
	private CloudBookSaver shelfHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The downloader is created and initialized here and released in onDestroy; the shelf
		// saver shares it.
		bookDownloader = new BookDownloader();
		bookDownloader.init(getActivity());
		shelfHelper = new CloudBookSaver(getActivity(), bookDownloader);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(getLayoutId("cloud_list"), null);

		initViews(v);

		searchHelper = new SearchLauncher(getActivity(), doneButton);

		listView.setFooterEnabled(true);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		listView.setLoadNextPageListener(this);

		Bundle bundle = getArguments();
		// The arguments must be present and must hold the "disk" parcel, because parentFile is
		// read without a null check.
		parentFile = (CloudFile) bundle.getParcelable("disk");

		isDisk = bundle.getBoolean("isDisk");
		if (isDisk) {
			// a disk root shows the disk itself as the list header
			diskId = parentFile.getId();
			folderId = "";

			CloudDiskView cloudDiskView = (CloudDiskView) inflater.inflate(
					getLayoutId("cloud_disk_list_item"), null);
			cloudDiskView.setBackgroundResource(getBackgroundId("cloud_file_list_header_bg"));
			cloudDiskView.bind(parentFile);
			listView.addHeaderView(cloudDiskView);
		} else {
			// For a subfolder, the disk id comes from the parent screen, and the parcelled file is
			// the folder itself.
			diskId = bundle.getString("diskId");
			folderId = parentFile.getId();
		}

		files = new ArrayList<CloudFile>();
		adapter = new CloudFileAdapter(getActivity(), files);
		adapter.setShelfHelper(shelfHelper);
		adapter.setBookDao(bookDao);
		listView.setAdapter(adapter);

		titleView.setText(parentFile.getName());

		fileLoader = new CloudFileLoader();
		// The loader writes into the same list the adapter shows, so results appear after its
		// notifyDataSetChanged calls.
		fileLoader.setFileList(files);
		fileLoader.setAdapter(adapter);
		fileLoader.setLoadingView(loadingView);
		fileLoader.setOnLoadListener(this);
		// The first load always requests page 1.
		fileLoader.refresh(ApiUrls.getFileListUrl(diskId, folderId, "", 1,
				PAGE_SIZE));
		
		return v;
	}

	public void initViews(View v) {
		listView = (PullToRefreshAndLoadListView) findView(v, getId("lvContent"));
		backButton = (Button) findView(v, getId("btnBack"));
		doneButton = (ImageView) findView(v, getId("btnDone"));
		titleView = (TextView) findView(v, getId("tvTitle"));
		loadingView = findView(v, getId("pbWait"));

		backButton.setOnClickListener(this);
		backButton.setVisibility(View.VISIBLE);

		doneButton.setImageResource(getDrawableId("iv_search_bg"));
		doneButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(backButton)) {
			getActivity().finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions count the header views. With the disk header present, the first file is
		// at position 1 and becomes 0, and a tap on the header becomes -1 and is ignored.
		// Positions past the last file, such as the footer, are ignored too.
		position -= listView.getHeaderViewsCount();
		if (position < 0 || position >= files.size()) {
			return;
		}

		CloudFile selectedFile = files.get(position);
		// Taps on plain files do nothing here; only directories open a new screen.
		if (selectedFile.isDirectory()) {
			Intent intent = new Intent(getActivity(), CloudFileActivity.class);
			intent.putExtra("disk", selectedFile);
			intent.putExtra("isDisk", false);
			intent.putExtra("diskId", diskId);
			startActivity(intent);
			getActivity().overridePendingTransition(getAnimId("slide_in_right"), getAnimId("scale_out_left"));
		}
	}

	@Override
	public void onLoadFinished2() {
		// A load can finish after the fragment has left its activity, and then the views are not
		// touched.
		if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
			return;
		}
		
		if (listView.isLoadingNextPage()) {
			listView.hideFooter();
		}

		if (listView.isRefreshing()) {
			listView.onRefreshComplete();
		}
		// The list's "more data" state follows the loader's page info after each load.
		listView.setHasMoreData(fileLoader.hasMorePages());
	}

	@Override
	public void onLoadNextPage() {
		// The next page number is the loaded page plus one; for example, after page 2 it asks for
		// page 3.
		boolean hasMore = CloudFileListFragment.this.fileLoader.loadNextPage(ApiUrls
				.getFileListUrl(diskId, folderId, "",
						fileLoader.getPageInfo().getTop() + 1, PAGE_SIZE));
		listView.setHasMoreData(hasMore);
	}

	@Override
	public void onRefresh() {
		fileLoader.refresh(ApiUrls.getFileListUrl(diskId, folderId, "",
				1, PAGE_SIZE));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Search results are handed to the search launcher that was built with the search button.
		searchHelper.handleResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		bookDownloader.release();
	}

}
