/*
 * Heads a horizontally scrolling row of books with a title, an icon, a "more" button and a
 * divider. After inflation it looks up these children by id and wires the more button to itself.
 * The caller supplies the BookGroup through setHotBookInfo and the listener through setListener; a
 * tap on the more button hands that group to the listener. The getters expose the inner scroll
 * view and container so callers can fill the row.
 */
package com.gartetor.bookstore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetor.bookstore.R;
import com.gartetor.bookstore.document.BookGroup;

public class TitleHorizonScrollView extends LinearLayout implements
		View.OnClickListener {

	private TextView titleView;
	private ImageView iconView;
	private Button moreButton;
	/**
	 * Group reported to the more-click listener; it stays null until setHotBookInfo is called.
	 */
	private BookGroup hotBookInfo;

	private HorizontalScrollView scrollView;
	private LinearLayout container;
	
	private View dividerView;

	private OnMoreClickListener listener;

	public TitleHorizonScrollView(Context context) {
		this(context, null);
	}

	public TitleHorizonScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The children are resolved before super.onFinishInflate. The inflated layout must contain
	 * btnMore, or setting its click listener fails with a null reference.
	 */
	@Override
	protected void onFinishInflate() {
		scrollView = (HorizontalScrollView) findViewById(R.id.mHScrollView);
		container = (LinearLayout) findViewById(R.id.llcontainer);
		titleView = (TextView) findViewById(R.id.hot_name);
		iconView = (ImageView) findViewById(R.id.book_icon);
		moreButton = (Button) findViewById(R.id.btnMore);
		dividerView = findViewById(R.id.lineDivider);
		moreButton.setOnClickListener(this);
		super.onFinishInflate();
	}

	public TextView getTvTitle() {
		return titleView;
	}

	/**
	 * These setters only swap the stored reference; they do not re-attach views or click
	 * listeners.
	 */
	public void setTvTitle(TextView tvtitle) {
		this.titleView = tvtitle;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	public ImageView getBook_icon() {
		return iconView;
	}

	public void setBook_icon(ImageView book_icon) {
		this.iconView = book_icon;
	}

	public Button getBtnCheckMore() {
		return moreButton;
	}

	/**
	 * A button set here is not given this view as its click listener; only the inflated btnMore
	 * is.
	 */
	public void setBtnCheckMore(Button btnCheckMore) {
		this.moreButton = btnCheckMore;
	}

	public BookGroup getHotBookInfo() {
		return hotBookInfo;
	}

	public void setHotBookInfo(BookGroup hotBookInfo) {
		this.hotBookInfo = hotBookInfo;
	}

	public void setListener(OnMoreClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// The id check limits the callback to the more button. hotBookInfo is passed as it is,
		// even when it is null.
		if (v.getId() == R.id.btnMore && listener != null) {
			listener.onMoreClick(hotBookInfo);
		}
	}

	public HorizontalScrollView getmHScrollView() {
		return scrollView;
	}

	public void setmHScrollView(HorizontalScrollView mHScrollView) {
		this.scrollView = mHScrollView;
	}

	public LinearLayout getLlcontainer() {
		return container;
	}

	public void setLlcontainer(LinearLayout llcontainer) {
		this.container = llcontainer;
	}
	
	public View getLineDivider() {
		return dividerView;
	}

	public interface OnMoreClickListener {
		public void onMoreClick(BookGroup hotBookInfo);
	}
}
