/*
 * Shows one book as a cover image with a title underneath, and briefly highlights the item when
 * the cover is tapped. The child views are looked up once inflation finishes, so setBookInfo only
 * works after that. setBookInfo shows the title and decodes the cover only from a locally cached
 * file, scaled to the configured cover size. A tap on the cover flashes the selection background
 * for 200 ms and passes the current book to the registered listener.
 */
package com.gartetor.bookstore.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetor.bookstore.R;
import com.gartetor.bookstore.document.BookItem;
import com.gartetor.cache.CachePathUtils;
import com.gartetor.image.loader.ImageDimensions;
import com.gartetor.image.loader.ImageManager;
import com.gartetor.util.DimenUtils;
import com.gartetor.util.FileNameUtils;

public class NewBookView extends LinearLayout implements View.OnClickListener {

	private ImageView selectBgView;
	private ImageView coverView;
	private TextView titleView;

	public BookItem book;
	private OnBookClickListener bookClickListener;
	private ImageManager imageLoader = ImageManager.getInstance();
	/**
	 * Cover size in pixels, used as the decode bounds for the cached bitmap; it defaults to 86 by
	 * 116 dp.
	 */
	private int coverHeight;
	private int coverWidth;

	public NewBookView(Context context) {
		this(context, null);
	}

	public NewBookView(Context context, AttributeSet attrs) {
		super(context, attrs);
		coverHeight = DimenUtils.dipToPx(
				getContext(), 116);
		coverWidth = DimenUtils.dipToPx(
				getContext(), 86);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		coverView = (ImageView) findViewById(R.id.book_cover);
		titleView = (TextView) findViewById(R.id.hot_book_title);
		selectBgView = (ImageView) findViewById(R.id.selectbg);

		// Only the cover forwards clicks; taps on the title or background do not reach onClick.
		coverView.setOnClickListener(this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	/**
	 * Takes sizes in dp, not pixels. It affects only later setBookInfo calls, because an image
	 * already shown is not reloaded.
	 */
	public void setCoverSize(int fitWidth, int fitHeight) {
		coverWidth = DimenUtils.dipToPx(getContext(), fitWidth);
		coverHeight = DimenUtils.dipToPx(getContext(), fitHeight);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	public ImageView getCoverView() {
		return coverView;
	}

	public TextView getTvtitle() {
		return titleView;
	}

	/**
	 * The cache file name is the hash code of the cover URL string, so the same URL always maps to
	 * the same cached file. If that file is missing or cannot be decoded, no image is set here.
	 */
	public void setBookInfo(BookItem book) {
		this.book = book;
		titleView.setText(book.getTitle());
		String coverName = String.valueOf(FileNameUtils.getHashCode(book
				.getBookCover()));
		// only a cover already in the local cache is shown here
		String cover = CachePathUtils.getCachePath(coverName);
		Bitmap bm = imageLoader.loadSyncFromFileWithSize(cover,
				new ImageDimensions(coverWidth, coverHeight));
		if(bm != null)
			coverView.setImageBitmap(bm);
	}

	@Override
	public void onClick(View v) {
		// briefly highlight the selection background
		selectBgView.setVisibility(View.VISIBLE);
		// The highlight is turned off 200 ms later on the view's message queue, so taps in quick
		// succession queue one hide each.
		selectBgView.postDelayed(new Runnable() {

			@Override
			public void run() {
				selectBgView.setVisibility(View.INVISIBLE);
			}
		}, 200l);

		// The listener receives the book from the last setBookInfo call, which is null if none has
		// been set.
		if (bookClickListener != null) {
			bookClickListener.onBookClick(book);
		}
	}
	
	public void setOnBookViewClickListener(OnBookClickListener l) {
		bookClickListener = l;
	}

	public interface OnBookClickListener {
		public void onBookClick(BookItem book);
	}
}
