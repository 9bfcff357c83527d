/*
 * Runs the bookstore home screen, which stacks three fragments: recommendations, a hot-book list
 * and an OPDS library. The activity is the callback host for all three. It turns item, series and
 * group clicks into launches of the book detail screen or the result-list screen. It also keeps a
 * shared loading overlay up until both the recommendation fragment and the book-list fragment
 * report their data. For its whole lifetime it keeps the bookshelf service bound through
 * BookshelfManager, which also puts the upload button behind login.
 */
package com.gartetor.bookstore.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.chaoxing.bookshelf.BookshelfManager;
import com.chaoxing.core.BaseActivity2;
import com.chaoxing.upload.entity.UploadFileInfo;
import com.gartetor.bookstore.BookstoreUrls;
import com.gartetor.bookstore.R;
import com.gartetor.bookstore.document.BookGroup;
import com.gartetor.bookstore.document.BookInfo;
import com.gartetor.bookstore.document.BookItem;
import com.gartetor.bookstore.document.SeriesBookInfo;

public class BookStoreActivity extends BaseActivity2 implements OnClickListener, HotBookFragment.HotBookListener,
OpdsLibraryFragment.LoadingListener, HotBookFragment2.HotBookFragmentHost {
    /**
     * Request code passed to the login flow when the upload button is pressed while signed out.
     */
    public static final int REQUEST_UPLOAD = 992;
    private Context context = this;
    private TextView titleView = null;
    private BookShelfConnection connection;
    private OpdsLibraryFragment opdsFragment;
    private ImageView backButton = null;
    private ImageView uploadButton = null;

    private View loadingView;
    private TextView loadingText;
    /**
     * Both flags start false on each creation. The loading overlay is hidden only once both are
     * true, whichever callback arrives last.
     */
    private boolean recommendReady;
    private boolean bookListReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_store);
        initViews();
        recommendReady = false;
        bookListReady = false;
        connection = new BookShelfConnection();
        // Binding here and unbinding in onDestroy ties the service connection to this activity's
        // lifetime.
        BookshelfManager.getInstance().bindService(this, connection);
        // On a fresh start the three fragments are added. After recreation the fragment manager
        // restores them, so only the OPDS fragment reference is looked up again, for back
        // handling.
        if (savedInstanceState == null) {
            addRecommendFragment();
            addBookListFragment();
            addOpdsFragment();
        } else {
            opdsFragment = (OpdsLibraryFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_opdsLibrary);
        }
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.btnBack);
        uploadButton = (ImageView) findViewById(R.id.btnUpload);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.shucheng);
        uploadButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);

        loadingView = findViewById(R.id.pbContentWait);
        loadingText = (TextView) findViewById(R.id.tvLoading);
        loadingText.setText(R.string.loading_data_please_wait);
    }

    private void addRecommendFragment() {
        HotBookFragment2 fragment = HotBookFragment2.newInstance();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fragment_recoment, fragment);
        transaction.commit();
    }

    private void addBookListFragment() {
        HotBookFragment fragment = HotBookFragment.newInstance();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fragment_bookList, fragment);
        transaction.commit();
    }

    private void addOpdsFragment() {
        opdsFragment = OpdsLibraryFragment.newInstance();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fragment_opdsLibrary, opdsFragment);
        transaction.commit();
    }

    /**
     * Launches the detail screen with the book as an extra and a type of 4, sliding the new screen
     * in from the right.
     */
    private void openBookDetail(BookInfo book) {
        Intent intent = new Intent(context, OpdsBookDetailActivity.class);
        intent.putExtra("type", 4);
        intent.putExtra(OpdsBookDetailActivity.EXTRA_BOOK_INFO, book);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
    }

    /**
     * Opens the result list for a series, passing the series search path, its title and its id.
     * SearchOpdsResultActivity treats a request without a library as browsing rather than
     * searching.
     */
    private void openSeriesResult(SeriesBookInfo series) {
        Intent intent = new Intent(context, SearchOpdsResultActivity.class);
        intent.putExtra("searchPath", BookstoreUrls.SERIES_SEARCH_PATH);
        intent.putExtra("title", series.getTitle());
        intent.putExtra("seriesId", series.id);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
    }

    /**
     * Dispatches on the runtime type: a BookInfo opens its detail page, a SeriesBookInfo opens its
     * result list, and null or any other BookItem does nothing.
     */
    public void openDocument(BookItem book) {
        if (book == null) {
            return;
        }
        if (book instanceof BookInfo) {
            openBookDetail((BookInfo) book);
        } else if (book instanceof SeriesBookInfo) {
            openSeriesResult((SeriesBookInfo) book);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btnBack) {
            finish();
            overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
        } else if (viewId == R.id.btnUpload) {
            // When startLoginIfNeeded returns true it has been given REQUEST_UPLOAD and the upload
            // screen is not opened; otherwise the upload screen starts with the book upload type.
            if (!BookshelfManager.getInstance().startLoginIfNeeded(this, REQUEST_UPLOAD)) {
                Intent intent = new Intent();
                intent.putExtra("uploadType", UploadFileInfo.bookType);
                BookshelfManager.getInstance().startUploadActivity(this, intent);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // While the OPDS fragment is in editing mode, back is handed to it and the activity stays
        // open.
        if (opdsFragment != null && opdsFragment.isEditing()) {
            opdsFragment.handleBackPress();
            return;
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
        finish();
    }

    @Override
    public void onDestroy() {
        // The null check and the reset make the unbind run at most once.
        if (connection != null) {
            BookshelfManager.getInstance().unbindService(this, connection);
            connection = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBookItemClick(BookInfo book) {
        openDocument(book);
    }

    @Override
    public void onBookGroupClick(BookGroup book) {
        if (book != null) {
            Intent intent = new Intent(context, SearchOpdsResultActivity.class);
            intent.putExtra("searchPath", BookstoreUrls.GROUP_SEARCH_PATH);
            intent.putExtra("title", book.code);
            intent.putExtra("seriesId", book.count);// 这里count用来关联opds的id
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
        }
    }

    /**
     * Hands the bound binder to BookshelfManager so that its other calls can use the service;
     * disconnection is ignored.
     */
    class BookShelfConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            BookshelfManager.getInstance().setService(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }

    @Override
    public void onHotBooksReady() {
        recommendReady = true;
        if (bookListReady) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void showLoading(boolean show, String msg) {
        if (show) {
            loadingText.setText(msg);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.bringToFront();
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSeriesClick(BookItem book) {
        openDocument(book);
    }

    @Override
    public void onDataChanged() {
        bookListReady = true;
        if (recommendReady) {
            loadingView.setVisibility(View.GONE);
        }
    }
}
