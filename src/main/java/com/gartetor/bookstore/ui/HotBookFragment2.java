/*
 * Shows one server-supplied group of hot books as a titled, horizontally scrolling row and passes
 * taps on to the hosting activity. onActivityCreated starts a BookListTask with the fragment as
 * its TaskListener. onPreExecute empties the row container, and onPostExecute casts the result to
 * a BookGroup, builds its row with addBookGroup and tells the host that the data changed. Covers
 * and the group icon come through the shared ImageManager, and cache checks on disk decide whether
 * a network load starts. The host is set only when the attaching activity implements
 * HotBookFragmentHost, so each call to it is guarded by a null check.
 */
package com.gartetor.bookstore.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.chaoxing.core.BaseFragment;
import com.gartetor.bookstore.R;
import com.gartetor.bookstore.task.BookListTask;
import com.gartetor.bookstore.document.BookGroup;
import com.gartetor.bookstore.document.BookItem;
import com.gartetor.bookstore.view.NewBookView;
import com.gartetor.bookstore.view.TitleHorizonScrollView;
import com.gartetor.cache.CachePathUtils;
import com.gartetor.util.BitmapUtils;
import com.gartetor.util.CollectionUtils;
import com.gartetor.util.FileNameUtils;
import com.gartetor.util.StringUtils2;
import com.gartetor.image.loader.ImageManager;
import com.gartetor.image.loader.SimpleLoadingListener;
import com.gartetor.task.TaskListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HotBookFragment2 extends BaseFragment implements NewBookView.OnBookClickListener, TaskListener {

    /**
     * Callbacks the attaching activity can implement. Without them the fragment still loads and
     * shows books but reports nothing.
     */
    public interface HotBookFragmentHost {

        /**
         * Called after each load finishes, whether or not a group came back.
         */
        public void onDataChanged();

        /**
         * Called for a tapped single book or series.
         */
        void onSeriesClick(BookItem seriesBook);
    }

    /**
     * Holds one TitleHorizonScrollView per loaded group. onPreExecute empties it before each load.
     */
    private LinearLayout listContainer;
    /**
     * Kept from onCreateView so addBookGroup can inflate rows later. While it is null,
     * addBookGroup does nothing.
     */
    private LayoutInflater inflater;
    /**
     * Created in onActivityCreated and cleared at the start of each load.
     */
    private List<BookItem> bookList;
    private HotBookFragmentHost host;
    /**
     * The running task, kept so onDestroy can cancel it. Each loadBooks call replaces it.
     */
    private BookListTask loader;
    private ImageManager imageLoader = ImageManager.getInstance();

    /**
     * Attaches an empty arguments bundle when the fragment has none, so setArguments never
     * receives null.
     */
    public static HotBookFragment2 newInstance() {
        HotBookFragment2 fragment = new HotBookFragment2();

        Bundle arguments = fragment.getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts only here, after onCreateView has stored the inflater and the container
        // that addBookGroup needs.
        bookList = new ArrayList<BookItem>();
        loadBooks();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout parameters are not applied to the
        // root view.
        View viewContainer = inflater
                .inflate(R.layout.fragment_hotbook_list, null);
        this.inflater = inflater;
        listContainer = (LinearLayout) viewContainer
                .findViewById(R.id.nContainer);
        return viewContainer;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof HotBookFragmentHost) {
            host = (HotBookFragmentHost) activity;
        }
    }

    /**
     * Starts a new BookListTask that reports its progress and result through the TaskListener
     * methods below.
     */
    public void loadBooks() {
        loader = new BookListTask(this);
        loader.execute();
    }

    /**
     * Builds one row for the group and appends it to listContainer. The row has a title bar from
     * booklist.code, one NewBookView per item, and an optional icon from booklist.remark. It
     * returns early when the fragment is detached or no view has been created yet.
     */
    private void addBookGroup(BookGroup booklist) {
        if (getActivity() == null || inflater == null) {
            return;
        }
        final TitleHorizonScrollView view = (TitleHorizonScrollView) inflater
                .inflate(R.layout.book_store_listview, null);

        view.getLineDivider().setBackgroundColor(
                getResources().getColor(R.color.red_eb1a1a));
        view.getTvTitle().setText(booklist.code);
        view.getBtnCheckMore().setVisibility(View.GONE);
        view.setHotBookInfo(booklist);

        for (BookItem book : booklist.items) {
            // Skips the remaining items if the fragment detaches while the loop runs.
            if (getActivity() == null) {
                continue;
            }
            final NewBookView bookView = (NewBookView) inflater.inflate(
                    R.layout.recoment_book_item, null);
            bookView.setCoverSize(184, 72);
            view.getLlcontainer().addView(bookView);

            bookView.setBookInfo(book);
            // Taps on the book come back to onBookClick.
            bookView.setOnBookViewClickListener(this);

            // load the cover over the network only when it is not cached yet
            String coverPath = CachePathUtils.getCachePath(String
                    .valueOf(FileNameUtils.getUrlId(book.getBookCover())));
            // When coverPath is empty, no load starts, so the view keeps whatever setBookInfo
            // showed.
            if (!StringUtils2.isEmpty(coverPath) && !new File(coverPath).exists()) {
                imageLoader.load(book.getBookCover(), new SimpleLoadingListener() {
                    @Override
                    public void onComplete(String imageUri, View view, Bitmap loadedImage) {
                        // A failed load leaves the cover the view already shows.
                        if (loadedImage != null) {
                            bookView.getCoverView().setImageBitmap(loadedImage);
                        }
                    }
                });
            }
        }

        // remark holds the group's icon address. The icon is read from its cache file first and
        // downloaded only when that read returns no bitmap.
        if (CollectionUtils.isNotEmpty(booklist.remark)) {
            final String iconPath = CachePathUtils.getImageCachePath(booklist.remark);
            Bitmap bitmap = imageLoader.loadSyncFromFile(iconPath);
            if (bitmap != null) {
                view.getBook_icon().setImageBitmap(bitmap);
            } else {
                imageLoader.load(booklist.remark, new SimpleLoadingListener() {
                    @Override
                    public void onComplete(String imageUri, View targetView, Bitmap loadedImage) {
                        if (loadedImage != null) {
                            view.getBook_icon().setImageBitmap(loadedImage);
                            // Saving the download lets the next loadSyncFromFile for this address
                            // find it in the cache.
                            BitmapUtils.saveBitmap(loadedImage, iconPath);
                        }
                    }
                });
            }
        }

        listContainer.addView(view);
    }

    @Override
    public void onDestroy() {
        // Stops a load that is still in progress when the fragment is destroyed.
        if (loader != null && !loader.isCancelled()) {
            loader.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onPreExecute() {
        // Clearing first makes a reload replace the row instead of adding a second one.
        bookList.clear();
        listContainer.removeAllViews();
    }

    @Override
    public void onUpdateProgress(Object progress) {
    }

    @Override
    public void onPostExecute(Object result) {
        // A null result adds no row, but the host is still notified.
        BookGroup group = (BookGroup) result;
        if (group != null) {
            addBookGroup(group);
        }
        if (host != null) {
            host.onDataChanged();
        }
    }

    @Override
    public void onBookClick(BookItem book) {
        // Ignores taps that carry no book or arrive while there is no host.
        if (book != null && host != null) {
            host.onSeriesClick(book);
        }
    }
}
