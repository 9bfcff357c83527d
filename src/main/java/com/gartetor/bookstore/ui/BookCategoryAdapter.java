/*
 * Binds a list of BookInfo entries to catalogue rows that show a title, an author, a cover image
 * and a download-state control. Each row's cover is read synchronously from the local image cache.
 * The state control is chosen by looking the book up on the shelf through the given ShelfDao, and
 * falls back to the book's own state flag when the book is not there. Clicks on the state control
 * go to a DownloadListener that the host sets with setDownloadListener; the adapter starts no
 * download itself. The list is held by reference, so the host changes it and then calls
 * notifyDataSetChanged.
 */
package com.gartetor.bookstore.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chaoxing.core.util.StringHelper;
import com.chaoxing.dao.ShelfDao;
import com.chaoxing.dao.SqliteShelfDao;
import com.chaoxing.document.Book;
import com.gartetor.bookstore.R;
import com.gartetor.bookstore.document.BookInfo;
import com.gartetor.cache.CachePathUtils;
import com.gartetor.image.loader.ImageDimensions;
import com.gartetor.image.loader.ImageManager;
import com.gartetor.util.DimenUtils;
import com.gartetor.util.FileNameUtils;

import java.util.List;

public class BookCategoryAdapter extends BaseAdapter {

    private ImageManager imageLoader = ImageManager.getInstance();
    private List<BookInfo> books;
    private Context context;
    private ShelfDao bookDao;
    private LayoutInflater inflater;
    private DownloadListener listener;

    public BookCategoryAdapter(Context context, List<BookInfo> books, ShelfDao bookDao) {
        super();
        this.books = books;
        this.context = context;
        this.bookDao = bookDao;
        this.inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return books.size();
    }

    @Override
    public Object getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder = null;
        // A new row is inflated only when there is no recycled view. The ViewHolder kept in the
        // view's tag saves repeated findViewById lookups on reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.book_store_catagory_item, null);
            holder.titleView = (TextView) view.findViewById(R.id.tvTitle);
            holder.authorView = (TextView) view.findViewById(R.id.tvAutor);
            holder.coverView = (ImageView) view.findViewById(R.id.book_cover);
            holder.stateView = (ImageView) view.findViewById(R.id.ivDownloadState);
            holder.progressBar = (ProgressBar) view.findViewById(R.id.pbDownload);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }
        final BookInfo book = books.get(position);
        if (book != null) {
            holder.titleView.setText(book.getTitle());
            holder.authorView.setText("作者:" + book.getAuthor());
            String bookCover = book.getBookCover();
            if (bookCover != null) {
                // The cover URL is reduced to a file name and mapped into the image cache
                // directory. The bitmap is decoded at 62 by 86 dp, converted to pixels for this
                // screen's density.
                String tempImagePath = CachePathUtils.getImagePath(String.valueOf(FileNameUtils.getFileName(bookCover)));
                Bitmap bitmap = imageLoader.loadSyncFromFileWithSize(tempImagePath, new ImageDimensions(DimenUtils.dipToPx(context, 62.0F), DimenUtils.dipToPx(context, 86.0F)));
                if (bitmap != null) {
                    holder.coverView.setImageBitmap(bitmap);
                } else {
                    // A cache miss clears the image so a recycled row does not keep showing the
                    // previous book's cover.
                    holder.coverView.setImageBitmap(null);
                }
            }
            // The progress bar is hidden first so a recycled row starts from a clean state; only
            // the case of a book that is not on the shelf and has state 1 turns it back on.
            holder.progressBar.setVisibility(View.INVISIBLE);
            // Without either identifier the book cannot be matched against the shelf, so no state
            // control is shown.
            if (TextUtils.isEmpty(book.getSsnum()) && TextUtils.isEmpty(book.getDxid())) {
                holder.stateView.setVisibility(View.INVISIBLE);
            } else {
                holder.stateView.setVisibility(View.VISIBLE);
                Book existBook = this.findLocalBook(book.getSsnum(), book.getDxid());
                if (existBook != null) {
                    // A book already on the shelf cannot be downloaded again. The control is
                    // disabled and shows the completed icon when getCompleted() is 1, otherwise
                    // the in-progress icon.
                    holder.stateView.setEnabled(false);
                    if (existBook.getCompleted() == 1) {
                        holder.stateView.setImageResource(R.drawable.opds_downloaded);
                    } else {
                        holder.stateView.setImageResource(R.drawable.book_offline_downloading);
                    }
                } else {
                    // For a book not on the shelf, state 1 swaps the icon for the progress bar,
                    // and any other state shows an enabled download icon.
                    if (book.getState() == 1) {
                        holder.stateView.setVisibility(View.INVISIBLE);
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        holder.stateView.setImageResource(R.drawable.opds_download);
                        holder.stateView.setEnabled(true);
                    }
                }
            }
            // The listener is set on every bound row, even when the control is hidden. It calls
            // the DownloadListener directly, so setDownloadListener must be called before any
            // control can be tapped.
            holder.stateView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onDownloadClick(book);
                }
            });
        }
        return view;
    }

    // looks the book up on the shelf, by dxid first, then by ssnum
    private Book findLocalBook(String ssnum, String dxid) {
        if (bookDao != null) {
            if (dxid != null && bookDao.isExist(dxid)) {
                return bookDao.get(dxid, SqliteShelfDao.BOOK_INFO_MAPPER);
            }
            if (!StringHelper.isEmpty(ssnum) && bookDao.isExist(ssnum)) {
                return bookDao.get(ssnum, SqliteShelfDao.BOOK_INFO_MAPPER);
            }
        }
        return null;
    }

    class ViewHolder {
        public TextView titleView;
        public TextView authorView;
        public ImageView coverView;
        public ImageView stateView;
        public ProgressBar progressBar;
    }

    public void setDownloadListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the host to handle taps on a row's download-state control; it receives that
     * row's BookInfo.
     */
    interface DownloadListener {
        void onDownloadClick(BookInfo book);
    }
}
