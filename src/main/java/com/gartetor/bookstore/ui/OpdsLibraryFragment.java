/*
 * Shows the stored OPDS libraries in a list sized to fit its rows, and lets the user add, edit and
 * delete them through dialogs. The DAO created in loadLibraries backs every read and write.
 * libraryInfos holds the rows shown, and after each change the fragment either edits that list
 * directly or reloads it from the DAO, then notifies the adapter. Adding a library, or changing
 * its URL, first runs an OpdsLoadTask against the URL and stores the library only when the task
 * returns a result; meanwhile the host activity shows a loading indicator through LoadingListener.
 * Edit mode is the adapter's delete mode, and in it tapping a row opens the edit dialog instead of
 * the library.
 */
package com.gartetor.bookstore.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.chaoxing.core.BaseFragment;
import com.chaoxing.core.widget.DialogBuilder;
import com.gartetor.bookstore.R;
import com.gartetor.bookstore.dao.OpdsLibraryDao;
import com.gartetor.bookstore.document.OpdsLibraryInfo;
import com.gartetor.bookstore.task.OpdsLoadTask;
import com.gartetor.bookstore.util.HttpOpdsFeed;
import com.gartetor.bookstore.util.OpdsLibraryUtil;
import com.gartetor.task.DefaultTaskListener;
import com.gartetor.util.CollectionUtils;
import com.gartetor.util.DimenUtils;
import com.gartetor.util.FileNameUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.ToastHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * opds书库的列表界面
 */
public class OpdsLibraryFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, OpdsLibraryAdapter.OnLibraryDeleteListener {

	private ListView listView;
	private Button editButton;
	private Button addButton;

	private OpdsLibraryAdapter adapter;
	/**
	 * Rows behind the adapter. setupList replaces this list, and refreshList, saveNewLibrary and
	 * onDeleteLibrary then change it in place rather than reassigning it.
	 */
	private List<OpdsLibraryInfo> libraryInfos;
	/**
	 * Created in loadLibraries and closed in onDestroy; every other read or write of library
	 * records in this fragment goes through it.
	 */
	private OpdsLibraryDao libraryDao;
	/**
	 * The host activity, set in onAttach; it shows and hides the loading indicator around each
	 * feed load.
	 */
	private LoadingListener loadingListener;
	/**
	 * The one feed load in flight; starting a new add or edit cancels it if it has not finished.
	 */
	private OpdsLoadTask loadTask;
	
	/**
	 * Always leaves an arguments Bundle on the fragment, empty when none was set before.
	 */
	public static OpdsLibraryFragment newInstance() {
		OpdsLibraryFragment instance = new OpdsLibraryFragment();
		Bundle args = instance.getArguments();
		if (args == null) {
			args = new Bundle();
		}
		instance.setArguments(args);
		return instance;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// onCreateView has already run by this point, so listView exists when setupList uses it;
		// setupList replaces this empty list at once.
		libraryInfos = new ArrayList<OpdsLibraryInfo>();
		setupList();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_opdslib, null);
		listView = (ListView) view.findViewById(R.id.opdsLisbrary);
		editButton = (Button) view.findViewById(R.id.btnEdite);
		editButton.setOnClickListener(this);
		addButton = (Button) view.findViewById(R.id.btnAdd);
		addButton.setOnClickListener(this);
		return view;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement LoadingListener, otherwise this cast throws
		// ClassCastException.
		loadingListener = (LoadingListener) activity;
	}
	
	/**
	 * Loads the libraries and updates the edit button before the adapter is created, so on this
	 * first call updateEditButton skips resetting delete mode.
	 */
	public void setupList() {
		libraryInfos = loadLibraries();
		updateEditButton();
		adapter = new OpdsLibraryAdapter(getActivity(), libraryInfos);
		listView.setAdapter(adapter);
		adjustListHeight(listView);
		adapter.setDeleteListener(this);
		listView.setOnItemClickListener(this);
	}
	
	/**
	 * Gives the list a fixed height of 44 dp per row plus one divider between each pair of rows.
	 * For 3 rows at a density where 44 dp is 88 px, with 2 px dividers, the height is 3*88 + 2*2 =
	 * 268 px.
	 */
	public void adjustListHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			height += DimenUtils.dp2px(getActivity(), 44.0F);
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/**
	 * Creates the DAO that the rest of the fragment uses. It also inserts the built-in libraries and prunes stored entries
	 * through OpdsLibraryUtil before reading them, so the list only shows what is left after that
	 * cleanup.
	 */
	private List<OpdsLibraryInfo> loadLibraries() {
		libraryDao = new OpdsLibraryDao(getActivity());
		OpdsLibraryUtil.insertDefaultLibraries(getActivity(), libraryDao);
		OpdsLibraryUtil.removeOldLibraries(libraryDao);
		return libraryDao.getAll();
	}

	/**
	 * Returns true as soon as one library gets an id of zero or less from
	 * OpdsLibraryUtil.getLibraryIdByUrl. Only such libraries open the edit dialog in onItemClick,
	 * and the edit button's visibility depends on this result. An empty list returns false.
	 */
	private boolean hasAnyLibrary(List<OpdsLibraryInfo> libraryInfos) {
		for (OpdsLibraryInfo libraryInfo : libraryInfos) {
			if (OpdsLibraryUtil.getLibraryIdByUrl(libraryInfo) <= 0)
				return true;
		}
		return false;
	}
	
	/**
	 * The yes button hands both fields to addLibrary, which calls dismiss only after it has
	 * started a load.
	 */
	protected void showAddDialog() {
		View dialogView = createDialogView();
		TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.add_opdslib);
		dialogView.findViewById(R.id.opds_add_tip).setVisibility(View.VISIBLE);
		final EditText nameEdit = (EditText) dialogView.findViewById(R.id.myedit1);
		final EditText urlEdit = (EditText) dialogView.findViewById(R.id.myedit2);
		nameEdit.setHint(getString(R.string.input_opdslib_name));
		urlEdit.setHint(getString(R.string.input_opdslib_url));
		// The visible-password variation turns off text suggestions for the URL field.
		urlEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
		final DialogBuilder dialog = new DialogBuilder(getActivity());
		dialog.setPositiveButton(R.string.yes, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				addLibrary(nameEdit, urlEdit, dialog);
			}
		});
		dialog.setNegativeButton(R.string.no, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				dialog.dismiss();
			}
		});
		dialog.setCustomView(dialogView);
		dialog.show();
	}

	private View createDialogView() {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View dialogView = inflater.inflate(R.layout.dialog_default_alert, null);
		dialogView.setLayoutParams(new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, 
			ViewGroup.LayoutParams.WRAP_CONTENT));
		return dialogView;
	}

	/**
	 * Checks the fields in order. An empty name opens an alert whose yes button reopens the add
	 * dialog, and an empty or invalid URL shows a toast. A valid URL starts a feed load. If the
	 * load returns a result, saveNewLibrary stores it under the typed name; if it returns null, a
	 * toast appears and the same dialog, still holding the entered text, is shown again.
	 */
	private void addLibrary(final EditText nameEdit, final EditText urlEdit, final Dialog dialog) {
		String name = nameEdit.getText().toString();
		final String url = urlEdit.getText().toString();
		if (name == null || name.equals(""))
			showNameEmptyAlert(dialog);
		else if (url == null || url.equals("")) {
			ToastHelper.show(getActivity(), R.string.opds_url_cannot_empty);
		} else if (!CollectionUtils.isValidUrl(url)) {
			ToastHelper.show(getActivity(), R.string.opds_url_not_exist);
		} else if (CollectionUtils.isValidUrl(url)) {
			// 存入数据库操作
			if (loadTask != null && !loadTask.isFinished())
				loadTask.cancel(true);
			loadTask = new OpdsLoadTask(getActivity());
			final String title = name;
			loadTask.setTaskListener(new DefaultTaskListener() {

				@Override
				public void onPreExecute() {
					if (loadingListener != null) {
						loadingListener.showLoading(true, getString(R.string.config_data_please_wait));
					}
				}

				@Override
				public void onPostExecute(Object result) {
					OpdsLibraryInfo libraryInfo = (OpdsLibraryInfo) result;
					if (loadingListener != null) {
						loadingListener.showLoading(false, null);
					}

					if (libraryInfo != null) {
						saveNewLibrary(title, libraryInfo);
					} else {
						ToastHelper.show(getActivity(), R.string.add_opds_site_faild);
						dialog.show();
					}
				}

			});
			HttpOpdsFeed opdsTask = new HttpOpdsFeed();
			loadTask.setOpdsLoader(opdsTask);
			loadTask.execute(new String[] { url });
			// Dismissed right after the load starts; onPostExecute shows it again if the load
			// fails.
			dialog.dismiss();
		}
	}

	/**
	 * Fills the fields with the library's current title and URL. The yes button runs editLibrary
	 * and then calls dismiss.
	 */
	protected void showEditDialog(final OpdsLibraryInfo libraryInfo) {
		View dialogView = createDialogView();
		TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.edite_opdslib);
		final EditText nameEdit = (EditText) dialogView.findViewById(R.id.myedit1);
		final EditText urlEdit = (EditText) dialogView.findViewById(R.id.myedit2);
		nameEdit.setHint(null);
		urlEdit.setHint(null);
		nameEdit.setText(libraryInfo.getTitle());
		urlEdit.setText(libraryInfo.getMainUrl());
		urlEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
		final DialogBuilder dialog = new DialogBuilder(getActivity());
		dialog.setPositiveButton(R.string.yes, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				editLibrary(libraryInfo, nameEdit, urlEdit, dialog);
				dialog.dismiss();
			}

		});
		dialog.setNegativeButton(R.string.no, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				dialog.dismiss();
			}

		});
		dialog.setCustomView(dialogView);
		dialog.show();
	}
	
	/**
	 * Validates the fields the same way addLibrary does. A changed URL is fetched first and stored
	 * only when the load returns a result. An unchanged URL goes straight to updateLibrary, which
	 * writes only when the title differs.
	 */
	private void editLibrary(final OpdsLibraryInfo oldInfo, final EditText nameEdit, final EditText urlEdit, final Dialog dialog) {
		String nameString = nameEdit.getText().toString();
		final String urlString = urlEdit.getText().toString();
		final String name = nameString;
		if (name == null || name.equals(""))
			showNameEmptyAlert(dialog);
		else if (urlString == null || urlString.equals("")) {
			ToastHelper.show(getActivity(), R.string.opds_url_cannot_empty);
		} else if (!CollectionUtils.isValidUrl(urlString)) {
			ToastHelper.show(getActivity(), R.string.opds_url_not_exist);
		} else if (CollectionUtils.isValidUrl(urlString)) {
			// 修改内容检查过内容是否合法之后操作
			if (!urlString.equals(oldInfo.getMainUrl())) {
				if (loadTask != null && !loadTask.isFinished())
					loadTask.cancel(true);
				loadTask = new OpdsLoadTask(getActivity());
				loadTask.setTaskListener(new DefaultTaskListener() {

					@Override
					public void onPreExecute() {
						if (loadingListener != null) {
							loadingListener.showLoading(true, getString(R.string.config_data_please_wait));
						}
					}

					@Override
					public void onPostExecute(Object result) {
						OpdsLibraryInfo libraryInfo = (OpdsLibraryInfo) result;
						if (loadingListener != null) {
							loadingListener.showLoading(false, null);
						}

						if (libraryInfo != null) {
							// updateLibrary replaces the record under the new URL's uuid; the
							// search URL from the fetched feed is then written onto it with a
							// second update.
							OpdsLibraryInfo updatedInfo = updateLibrary(name, urlString, oldInfo);
							updatedInfo.setSearchUrl(libraryInfo.getSearchUrl());
							libraryDao.update(updatedInfo);
							refreshList();
						} else {
							ToastHelper.show(getActivity(), R.string.add_opds_site_faild);
							dialog.show();
						}

					}

				});
				HttpOpdsFeed opdsTask = new HttpOpdsFeed();
				loadTask.setOpdsLoader(opdsTask);
				loadTask.execute(new String[] { urlString });
			} else {
				updateLibrary(name, urlString, oldInfo);
			}
			dialog.dismiss();
		}
	}

	/**
	 * Yes closes this alert and reopens parentDialog so the name can be filled in; no only closes
	 * the alert.
	 */
	private void showNameEmptyAlert(final Dialog parentDialog) {
		final DialogBuilder dialog = new DialogBuilder(getActivity());
		dialog.setMessage(R.string.opds_name_cannot_empty);
		dialog.setPositiveButton(R.string.yes, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				dialog.dismiss();
				if (parentDialog != null)
					parentDialog.show();
			}
		});
		dialog.setNegativeButton(R.string.no, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * The new record keeps the old summary and order. Its uuid comes from the URL, so changing the
	 * URL creates a different key. When the URL changes, the new record is inserted only if the
	 * old uuid was deleted. When the URL is the same, it keeps the old search URL and the record is
	 * written only if the title differs.
	 */
	protected OpdsLibraryInfo updateLibrary(String title, String url, OpdsLibraryInfo oldInfo) {
		OpdsLibraryInfo libraryInfo = new OpdsLibraryInfo();
		libraryInfo.setSummary(oldInfo.getSummary());
		libraryInfo.setOrder(oldInfo.getOrder());
		libraryInfo.setTitle(title);
		libraryInfo.setMainUrl(url);
		libraryInfo.setUuid(FileNameUtils.getUuid(url));
		if (url.equals(oldInfo.getMainUrl())) {
			libraryInfo.setSearchUrl(oldInfo.getSearchUrl());
			if (!oldInfo.getTitle().equals(title)) {
				libraryDao.update(libraryInfo);
				refreshList();
			}
		} else if (libraryDao.delete(oldInfo.getUuid())) {
			libraryDao.insert(libraryInfo);
			refreshList();
		}
		return libraryInfo;
	}

	/**
	 * Reloads every record from the DAO into the same list object and redraws it. Before setupList
	 * has created the adapter, this does nothing.
	 */
	private void refreshList() {
		if (adapter != null && libraryInfos != null) {
			libraryInfos.clear();
			libraryInfos.addAll(libraryDao.getAll());
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Cancels an unfinished load, then closes the DAO opened in loadLibraries.
	 */
	@Override
	public void onDestroy() {
		if (loadTask != null && !loadTask.isFinished()) {
			loadTask.cancel(true);
		}
		if (libraryDao != null) {
			libraryDao.close();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The edit button toggles: in delete mode it returns to normal mode, otherwise it tries to
		// enter delete mode.
		if (id == R.id.btnEdite) {
			if (adapter.isDeleteMode())
				setEditMode(true);
			else
				setEditMode(false);
		} else if (id == R.id.btnAdd) {
			onAddClicked();
		}
	}

	/**
	 * true restores normal mode and the edit label. false enters delete mode only when
	 * updateEditButton finds an editable library, so this method never enters delete mode when
	 * there is none.
	 */
	private void setEditMode(boolean normalMode) {
		if (normalMode) {
			editButton.setText(R.string.edit);
			adapter.setDeleteMode(false);
			adapter.notifyDataSetChanged();
			updateEditButton();
		} else {
			if(updateEditButton()){
				editButton.setText(R.string.done);
				adapter.setDeleteMode(true);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * When hasAnyLibrary is true, shows the edit button and returns true. Otherwise hides it,
	 * resets its label and turns delete mode off.
	 */
	private boolean updateEditButton() {
		if (hasAnyLibrary(libraryInfos)) {
			editButton.setVisibility(View.VISIBLE);
			return true;
		} else {
			editButton.setText(R.string.edit);
			editButton.setVisibility(View.GONE);
			if (adapter != null) {
				adapter.setDeleteMode(false);
				adapter.notifyDataSetChanged();
			}
			return false;
		}
	}

	/**
	 * The uuid comes from the loaded result. If a library with that uuid is already stored, only a
	 * toast is shown. Otherwise the record is inserted and, if the insert succeeds, appended to
	 * the shown list; the list is then resized and the edit button updated.
	 */
	protected void saveNewLibrary(String title, OpdsLibraryInfo libraryInfo) {
		libraryInfo.setTitle(title);
		libraryInfo.setSummary("");
		if (libraryDao.exists(libraryInfo.getUuid())) {
			ToastHelper.show(getActivity(), R.string.opds_has_already_exist);
		} else if (libraryDao.insert(libraryInfo)) {
			libraryInfos.add(libraryInfo);
			adapter.notifyDataSetChanged();
			adjustListHeight(listView);
			updateEditButton();
		}
	}
	
	/**
	 * Called by the adapter. Removes the record by uuid and the row from the list, resizes the
	 * list, and leaves delete mode if no editable library remains.
	 */
	@Override
	public void onDeleteLibrary(OpdsLibraryInfo libraryInfo) {
		libraryDao.delete(libraryInfo.getUuid());
		libraryInfos.remove(libraryInfo);
		adapter.notifyDataSetChanged();
		adjustListHeight(listView);
		updateEditButton();
	}

	public void onAddClicked() {
		showAddDialog();
	}

	public void onEditClicked(final OpdsLibraryInfo libraryInfo) {
		showEditDialog(libraryInfo);
	}

	@Override
	public void handleBackPress() {
		// Back first leaves delete mode; only in normal mode is the back press passed on.
		if (adapter.isDeleteMode()) {
			setEditMode(true);
		} else {
			super.handleBackPress();
		}
	}

	@Override
	public boolean isEditing() {
		if (adapter.isDeleteMode()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Without a network connection nothing opens, not even the edit dialog. A positive id from
	 * getLibraryIdByUrl opens BookStoreCategoryActivity with that id as bookType; any other
	 * library opens OpdsSiteActivity. In delete mode, libraries with a positive id are ignored and
	 * all others open the edit dialog.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		OpdsLibraryInfo libraryInfo = libraryInfos.get(position);
		if(!NetworkUtils.isNetworkAvailable(getActivity())){
			ToastHelper.showNoNetwork(getActivity());
			return;
		}
		if (libraryInfo != null) {
			if (!adapter.isDeleteMode()) {
				Intent intent;
				// 是否是在线书库
				int bookType = OpdsLibraryUtil.getLibraryIdByUrl(libraryInfo);
				if (bookType > 0) {
					intent = new Intent(getActivity(), BookStoreCategoryActivity.class);
					intent.putExtra("lib", libraryInfo);
					intent.putExtra("bookType", bookType);
				} else {
					intent = new Intent(getActivity(), OpdsSiteActivity.class);
					intent.putExtra("library", libraryInfo);
				}
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
			} else {
				// 在线书库不可编辑
				int bookType = OpdsLibraryUtil.getLibraryIdByUrl(libraryInfo);
				if(bookType > 0)
					return;
				onEditClicked(libraryInfo);
			}
		}
	}
	
	/**
	 * 通知activity显示加载窗口
	 */
	public interface LoadingListener {
		/**
		 * The fragment passes true with a message to show the indicator, and false with null to
		 * hide it.
		 */
		void showLoading(boolean show, String message);
	}
}
