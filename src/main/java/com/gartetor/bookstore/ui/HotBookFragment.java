/*
 * Shows hot book groups as a vertical stack of titled, horizontally scrolling rows, built one
 * group at a time as HotBookTask reports progress. onCreateView supplies the container and
 * inflater, and onActivityCreated starts the load. Each progress update builds a row of book views
 * plus a thin divider, then records the group in hotBooks. Book clicks, "more" clicks and the end
 * of loading are passed to the host activity through HotBookListener.
 */
package com.gartetor.bookstore.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chaoxing.core.BaseFragment;
import com.gartetor.bookstore.R;
import com.gartetor.bookstore.task.HotBookTask;
import com.gartetor.bookstore.document.BookGroup;
import com.gartetor.bookstore.document.BookInfo;
import com.gartetor.bookstore.document.BookItem;
import com.gartetor.bookstore.view.NewBookView;
import com.gartetor.bookstore.view.TitleHorizonScrollView;
import com.gartetor.cache.CachePathUtils;
import com.gartetor.util.BitmapUtils;
import com.gartetor.util.CollectionUtils;
import com.gartetor.util.DimenUtils;
import com.gartetor.util.FileNameUtils;
import com.gartetor.util.StringUtils2;
import com.gartetor.image.loader.ImageManager;
import com.gartetor.image.loader.SimpleLoadingListener;
import com.gartetor.task.DefaultTaskListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HotBookFragment extends BaseFragment implements
		NewBookView.OnBookClickListener, TitleHorizonScrollView.OnMoreClickListener {

	/**
	 * Holds every group row and the divider line added after each one; onPostExecute removes the
	 * trailing divider.
	 */
	private LinearLayout container;
	private LayoutInflater inflater;
	private List<BookGroup> hotBooks;
	
	private HotBookTask hotBookTask;
	private ImageManager imageLoader = ImageManager.getInstance();

	private HotBookListener listener;

	/**
	 * A freshly constructed fragment normally has no arguments, so it ends up with an empty
	 * Bundle.
	 */
	public static HotBookFragment newInstance() {
		HotBookFragment fragment = new HotBookFragment();
		Bundle bundle = fragment.getArguments();
		if (bundle == null) {
			bundle = new Bundle();
		}
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// hotBooks must exist before loadHotBooks because the task callbacks clear it and append
		// to it.
		hotBooks = new ArrayList<BookGroup>();

		loadHotBooks();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView= inflater.inflate(R.layout.fragment_hotbook_list, null);
		this.inflater = inflater;
		this.container = (LinearLayout) rootView.findViewById(R.id.nContainer);
		return rootView;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement HotBookListener; otherwise this cast throws
		// ClassCastException.
		this.listener = (HotBookListener) activity;
	}
	
	public void loadHotBooks(){
		this.hotBookTask = new HotBookTask(new DefaultTaskListener(){
			@Override
			public void onPreExecute() {
				hotBooks.clear();
				// 全部重新加载
				container.removeAllViews();
			}
			@Override
			public void onPostExecute(Object result) {
				if(listener != null){
					listener.onHotBooksReady();
				}
				// Drops the divider after the last group so the list does not end with a line; on
				// an empty container getChildAt(-1) returns null and nothing is removed.
				if(container.getChildAt(container.getChildCount() - 1) instanceof ImageView){
					container.removeViewAt(container.getChildCount() - 1);
				}
			}
			@Override
			public void onUpdateProgress(Object result) {
				BookGroup bookGroup = (BookGroup) result;
				// addBookGroup runs before the group joins hotBooks, so hotBooks.size() there
				// equals the group's index: the first group gets a yellow divider, the second a
				// green one, and later groups keep the layout default.
				addBookGroup(bookGroup);
				hotBooks.add(bookGroup);
			}
		});
		this.hotBookTask.execute(new Void[0]);
	}
	
	private void addBookGroup(BookGroup group){
		// Progress can arrive after the fragment is detached or before onCreateView has set the
		// inflater; such groups get no row, but the caller still appends them to hotBooks.
		if(getActivity() == null || inflater == null){
			return;
		}
		final TitleHorizonScrollView titleView = (TitleHorizonScrollView) inflater.inflate(R.layout.book_store_listview,null);
		titleView.getTvTitle().setText(group.code);
		
		if (hotBooks.size() == 0) {
			titleView.getLineDivider().setBackgroundColor(getResources().getColor(R.color.yellow_ed9f2f));
		} else if (hotBooks.size() == 1) {
			titleView.getLineDivider().setBackgroundColor(getResources().getColor(R.color.green_8dc033));
		}
		
		titleView.setHotBookInfo(group);
		titleView.setListener(HotBookFragment.this);
		for (final BookItem bookItem : group.items) {
			if(getActivity() == null){
				continue;
			}
			final NewBookView bookView = (NewBookView) inflater.inflate(R.layout.book_store_hot_book_item, null);
			titleView.getLlcontainer().addView(bookView);
			bookView.setOnBookViewClickListener(this);
			bookView.setBookInfo(bookItem);
			// A cover is fetched over the network only when a cache path is known and no file
			// exists there; the loaded bitmap is shown on the book view but is not written to the
			// cache here.
			String cachePath = CachePathUtils.getCoverPath(String.valueOf(FileNameUtils.getFileName(bookItem.getBookCover())));
			if(!StringUtils2.isEmpty(cachePath) && !new File(cachePath).exists()){
				imageLoader.load(bookItem.getBookCover(), new SimpleLoadingListener() {
					@Override
					public void onComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if (loadedImage != null) {
							bookView.getCoverView().setImageBitmap(loadedImage);
						}
					}
	
				});
			}
		}
		if(CollectionUtils.isNotEmpty(group.remark)){
			final String iconPath = CachePathUtils.getIconPath(group.remark);
			// The group icon is read from the local icon cache first. Only on a miss is it loaded
			// from the remark URL and then saved to iconPath, so later rebuilds read it from disk.
			Bitmap bitmap = imageLoader.loadSyncFromFile(iconPath);
			if(bitmap != null){
				titleView.getBook_icon().setImageBitmap(bitmap);
			}else{
				imageLoader.load(group.remark, new SimpleLoadingListener() {
					@Override
					public void onComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if (loadedImage != null) {
							BitmapUtils.saveBitmap(loadedImage, iconPath);
							titleView.getBook_icon().setImageBitmap(loadedImage);
						}
					}
				});
			}
		}
		container.addView(titleView);
		
		// Divider: a 1px gray line with 12dp margins on each side, added after every group.
		ImageView line = new ImageView(getActivity());
		line.setBackgroundResource(R.color.gray_b2b2b2);
		LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		lineParam.setMargins(DimenUtils.dpToPx(getActivity(), 12.0F), 0, DimenUtils.dpToPx(getActivity(), 12.0F), 0);
		line.setLayoutParams(lineParam);
		
		container.addView(line);
	}
	

	@Override
	public void onDestroy() {
		if (hotBookTask != null && !hotBookTask.isCancelled()) {
			// cancel(true) allows the running task to be interrupted, so no further progress
			// reaches a destroyed view.
			hotBookTask.cancel(true);
		}
		super.onDestroy();
	}
	
	public static interface HotBookListener{
		public void onBookItemClick(BookInfo bookInfo);
		public void onBookGroupClick(BookGroup bookGroup);
		public void onHotBooksReady();
	}

	@Override
	public void onBookClick(BookItem bookView) {
		if(listener != null){
			if(bookView != null){
				// The cast assumes the clicked BookItem is a BookInfo at runtime.
				listener.onBookItemClick((BookInfo) bookView);
			}
		}
	}

	@Override
	public void onMoreClick(BookGroup group) {
		if(listener != null){
			if(group != null){
				listener.onBookGroupClick(group);
			}
		}
	}

}
