/*
 * Lists shelf books not yet uploaded and lets the user select some and start their upload. On view
 * creation an UploadTask builds the candidate list in the background and fills the shared
 * uploadFiles list; the adapter tracks selected row positions in a set, and the buttons toggle
 * select-all, cancel or upload. Uploading registers each chosen file with UploadManager, starts it
 * through the bound UploadServiceClient, removes it from the list and opens UploadListActivity.
 * The client is bound in onCreate and unbound in onDestroy.
 */
package com.gartetor.cloud.upload;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.chaoxing.core.BaseFragment;
import com.chaoxing.core.ResourceUtils;
import com.chaoxing.dao.BookDao;
import com.chaoxing.dao.ShelfDao;
import com.chaoxing.document.Book;
import com.chaoxing.upload.entity.UploadFileInfo;
import com.gartetor.cloud.manager.UploadManager;
import com.gartetor.util.ToastHelper;
import com.gartetor.task.DefaultTaskListener;
import com.gartetor.ui.BaseListAdapter;
import com.google.inject.Inject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UploadFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView listView;
	private Button backButton;
	private TextView titleView;
	private Button selectAllButton;
	private Button cancelButton;
	private Button uploadButton;
	private View progressView;
	
	private UploadFileAdapter adapter;
	private List<UploadFileInfo> uploadFiles;
	
	private UploadManager uploadManager;
	private UploadServiceClient uploader;
	
	@Inject
	private ShelfDao shelfDao;
	@Inject
	private BookDao bookDao;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The client is bound at creation because its upload call uses the binder delivered when
		// the service connects.
		uploadManager = UploadManager.getInstance(getActivity());
		uploader = new UploadServiceClient();
		uploader.bind(getActivity());
	}

	@Override
	public void onDestroy() {
		uploader.unbind();
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutId("cloud_upload_files"), null);
		bindViews(view);
		
		// The adapter wraps this very list, so loadUploadFiles and uploadSelected change rows by
		// editing it and calling notifyDataSetChanged.
		uploadFiles = new ArrayList<UploadFileInfo>();
		adapter = new UploadFileAdapter(getActivity(), uploadFiles);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		loadUploadFiles();
		
		return view;
	}

	public void bindViews(View view) {
		listView = (ListView) findView(view, getViewId("lvContent"));
		backButton = (Button) findView(view, getViewId("btnBack"));
		titleView = (TextView) findView(view, getViewId("tvTitle"));
		// The layout's btnSubmit serves as the select-all toggle on this screen.
		selectAllButton = (Button) findView(view, getViewId("btnSubmit"));
		cancelButton = (Button) findView(view, getViewId("btnCancelUpload"));
		uploadButton = (Button) findView(view, getViewId("btnUpload"));
		// The layout's done button is not used on this screen.
		findView(view, getViewId("btnDone")).setVisibility(View.GONE);
		progressView = findView(view, getViewId("pbWait"));
		
		titleView.setText(getStringId("cloud_upload_book"));
		backButton.setOnClickListener(this);
		backButton.setVisibility(View.VISIBLE);
		selectAllButton.setOnClickListener(this);
		selectAllButton.setText(getStringId("selectAll"));
		selectAllButton.setVisibility(View.VISIBLE);
		cancelButton.setOnClickListener(this);
		uploadButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if (v.equals(backButton)) {
			getActivity().finish();
		} else if (v.equals(selectAllButton)) {
			// The same button clears the selection when every row is selected and selects all
			// otherwise; updateButtons keeps its label in step.
			if (adapter.isAllSelected()) {
				clearSelection();
			} else {
				selectAll();
			}
		} else if (v.equals(cancelButton)) {
			getActivity().finish();
		} else if (v.equals(uploadButton)) {
			uploadSelected();
		}
	}
	
	private void uploadSelected() {
		// With nothing selected, a toast asks for a selection and no upload starts.
		if (adapter.getSelectedPositions().size() == 0) {
			ToastHelper.show(getActivity(), getStringId("cloud_please_select_book_to_upload"));
			return;
		}
		
		// Files are gathered by position before any removal, since removing items from uploadFiles
		// shifts the positions the set refers to.
		List<UploadFileInfo> selectedFiles = new ArrayList<UploadFileInfo>();
		for (Integer position : adapter.getSelectedPositions()) {
			selectedFiles.add(uploadFiles.get(position));
			
		}
		
		for (UploadFileInfo uploadInfo : selectedFiles) {
			// An existing manager record with the same upid is deleted first, so the file is added
			// anew rather than twice.
			if (uploadManager.contains(uploadInfo.getUpid())) {
				uploadManager.delete(uploadInfo.getUpid());
			}
			uploadManager.add(uploadInfo);
			// No extra listener is passed here; the client still attaches its own UploadCallback
			// for the manager.
			uploader.upload(uploadManager, uploadInfo, null);
			// A started file leaves this list and the position set is cleared, since its indices
			// no longer match the shrunken list.
			uploadFiles.remove(uploadInfo);
			adapter.getSelectedPositions().clear();
			adapter.notifyDataSetChanged();
		}
		updateButtons();
		
		// After starting, the user is taken to the upload list screen, where running files can be
		// paused or resumed.
		Intent intent = new Intent(getActivity(), UploadListActivity.class);
		getActivity().startActivity(intent);
		getActivity().overridePendingTransition(ResourceUtils.getAnimId(getActivity(), "slide_in_right"),
				ResourceUtils.getAnimId(getActivity(), "scale_out_left"));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		adapter.toggleSelection(position);
		adapter.notifyDataSetChanged();
		updateButtons();
	}

	public void loadUploadFiles() {
		UploadTask task = new UploadTask(getActivity());
		task.setShelfDao(shelfDao);
		task.setBookDao(bookDao);
		task.setUploadManager(uploadManager);
		task.setListener(new DefaultTaskListener() {
			@Override
			public void onPreExecute() {
				super.onPreExecute();
				progressView.setVisibility(View.VISIBLE);
			}
			@Override
			public void onPostExecute(Object result) {
				// The task may finish after the user has left; this guard skips touching views of
				// a finishing or detached fragment.
				if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
					return;
				}
				// A null result leaves the list unchanged but still updates the buttons and hides
				// the spinner.
				if (result != null) {
					List<UploadFileInfo> unUploadedList = (List<UploadFileInfo>) result;
					uploadFiles.addAll(unUploadedList);
					adapter.notifyDataSetChanged();
				}
				updateButtons();
				progressView.setVisibility(View.GONE);
			}
		});
		task.execute(new Void[0]);
	}
	
	private void updateButtons() {
		// Select-all is disabled for an empty list, and its label reads unselectAll only when
		// isAllSelected holds.
		if (uploadFiles.size() > 0) {
			selectAllButton.setEnabled(true);
		} else {
			selectAllButton.setEnabled(false);
		}
		if (!adapter.isAllSelected()) {
			selectAllButton.setText(getStringId("selectAll"));
		} else {
			selectAllButton.setText(getStringId("unselectAll"));
		}
	}

	private void selectAll() {
		adapter.selectAll();
		adapter.notifyDataSetChanged();
		updateButtons();
	}
	
	private void clearSelection() {
		adapter.getSelectedPositions().clear();
		adapter.notifyDataSetChanged();
		updateButtons();
	}
	
	class UploadFileAdapter extends BaseListAdapter<UploadFileInfo> {
		private Set<Integer> selectedPositions = new HashSet<Integer>();

		public UploadFileAdapter(Context context,
				List<UploadFileInfo> objects) {
			super(context, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;
			// A new row is inflated and its child views cached in a ViewHolder tag only when there
			// is no view to recycle.
			if (view == null) {
				holder = new ViewHolder();
				view = inflater.inflate(getLayoutId("cloud_file_list_item"), null);
				holder.coverView = (ImageView) findView(view, getViewId("ivCover"));
				holder.titleView = (TextView) findView(view, getViewId("tvTitle"));
				holder.sizeView = (TextView) findView(view, getViewId("tvSize"));
				holder.stateView = (ImageView) findView(view, getViewId("ivState"));
				view.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			UploadFileInfo uploadFile = (UploadFileInfo) getItem(position);
			
			holder.titleView.setText(uploadFile.getTitle());
			holder.stateView.setImageResource(getDrawableId("bookshelf_selector"));
			// The state icon is set selected for positions in the selection set, so the selector
			// drawable switches to its selected look.
			holder.stateView.setSelected(selectedPositions.contains(position));
			
			bindCoverIcon(holder, uploadFile);
			
			final File targetFile = new File(uploadFile.getLocalPath());
			// The size is read from the file on disk each time; a missing file has length 0 and
			// shows as 0B.
			holder.sizeView.setText(formatSize(targetFile.length()));
			
			return view;
		}
		
		private void bindCoverIcon(ViewHolder holder, UploadFileInfo uploadFile) {
			File targetFile = new File(uploadFile.getLocalPath());
			// The icon follows the file extension via Book.getBookType; -1 (not a file or no dot)
			// and unlisted types fall back to the epub icon.
			int bookType = getBookType(targetFile);
			switch (bookType) {
			case 1:
				holder.coverView.setImageResource(getDrawableId("cloud_ic_epub"));
				break;
			case 12:
				holder.coverView.setImageResource(getDrawableId("cloud_ic_pdf"));
				break;
			case 4:
				holder.coverView.setImageResource(getDrawableId("cloud_ic_txt"));
				break;
			case 6:
				holder.coverView.setImageResource(getDrawableId("cloud_ic_word"));
				break;
			default:
				holder.coverView.setImageResource(getDrawableId("cloud_ic_epub"));
				break;
			}
		}
		
		class ViewHolder {
			ImageView coverView;
			TextView titleView;
			TextView sizeView;
			ImageView stateView;
		}
		
		private int getBookType(File targetFile) {
			int bookType = -1;
			if (targetFile.isFile()) {
				String fullname = targetFile.getName();
				int dotIndex = fullname.lastIndexOf('.');
				if (dotIndex > -1) {
					// The substring keeps the dot, so for book.pdf the value passed on is .pdf.
					String extName = fullname.substring(dotIndex);
					bookType = com.chaoxing.document.Book.getBookType(extName);
				}
			}
			return bookType;
		}
		
		public String formatSize(long size) {
			String text;
			// Sizes of at least 1024 bytes use KB and of at least 1048576 use MB, with one
			// truncated decimal digit: 1572864 gives 1 plus 524288*10/1048576 = 5, so 1.5MB; 1536
			// gives 1.5KB; 500 gives 500B.
			long kSize = size / 1024;
			if (kSize > 0) {
				long mSize = size / 1048576;
				if (mSize > 0) {
					long m1 = size % 1048576 * 10 / 1048576;
					text = mSize + "." + m1 + "MB";
				} else {
					long k1 = size % 1024 * 10 / 1024;
					text = kSize + "." + k1 + "KB";
				}
			} else {
				text = size + "B";
			}
			return text;
		}
		
		/**
		 * Positions are boxed Integers, so remove drops the stored value rather than an index.
		 */
		public void toggleSelection(int position) {
			if (selectedPositions.contains(position)) {
				selectedPositions.remove(position);
			} else {
				selectedPositions.add(position);
			}
		}
		
		public void selectAll() {
			for (int i = 0; i < getCount(); i++) {
				selectedPositions.add(i);
			}
		}
		
		public boolean isAllSelected() {
			// An empty selection never counts as all selected, even for an empty list, so the
			// button then reads selectAll.
			if (selectedPositions.size() == 0) {
				return false;
			} else if (selectedPositions.size() == getCount()) {
				return true;
			}
			return false;
		}
		
		public Set<Integer> getSelectedPositions() {
			return selectedPositions;
		}
	}
}
