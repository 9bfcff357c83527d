/*
 * A horizontally scrolling tab bar of six LinearLayout items, each as wide as a fraction of the
 * screen. A click recolours the item text, calls onBarSelected and sets a target rectangle under
 * the item. onDraw then slides a thin indicator toward that target a fixed step per frame,
 * invalidating until it arrives, and then calls onAnimationFinished once. A touch-down paints a
 * pressed rectangle for a single frame. A listener must be set before any item is clicked, because
 * both callbacks are invoked without a null check.
 */
package com.gartetor.scholarship.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetor.util.DimenUtils;
import com.gartetor.scholarship.R;

public class SelectBar extends HorizontalScrollView {

	private Rect targetRect;

	private Rect currentRect;

	private ViewGroup contentView;

	private int screenWidth;

	private LinearLayout chapterBar;

	private LinearLayout bookBar;

	private LinearLayout journalBar;

	private LinearLayout newspaperBar;

	private LinearLayout videoBar;

	private LinearLayout thesisBar;

	private LinearLayout selectedBar;

	private boolean touched = false;

	/**
	 * Set by a click and cleared on touch up or cancel, or once the slide ends.
	 * onAnimationFinished fires only while it is true.
	 */
	private boolean pendingSelect = false;

	private float touchLeft;
	private float touchRight;
	private float touchTop;
	private float touchBottom;

	private Paint paint;

	private int touchColor = Color.rgb(178, 178, 178);

	private int backgroundColor = Color.rgb(240, 240, 240);

	private int highlightColor = 0xff0099ff;

	private OnBarSelectListener listener;

	/**
	 * Screen width divided by showItemNum, so 1080 px / 5.0 gives 216 px. Five items fit on screen
	 * and the sixth is reached by scrolling.
	 */
	public int itemWidth;

	public int scrollOffset;

	public SelectBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		screenWidth = DimenUtils.getScreenWidth(context);
		TypedArray a = this.getContext().obtainStyledAttributes(attrs,
				R.styleable.ScholarShipSelectBar);
		int layoutRes = a.getResourceId(
				R.styleable.ScholarShipSelectBar_inflateLayoutResource, 0);
		float showItemNum = a.getFloat(
				R.styleable.ScholarShipSelectBar_showItemNum, 5.0f);
		int bgColorRes =a.getResourceId(
				R.styleable.ScholarShipSelectBar_bgColor, 0);
		int scrollbarColorRes = a.getResourceId(
				R.styleable.ScholarShipSelectBar_scrollbarColor, 0);
		int touchColorRes = a.getResourceId(
				R.styleable.ScholarShipSelectBar_touchColor, 0);
		
		// A zero resource id means the attribute was absent, so the built-in colour stays.
		if(bgColorRes != 0) {
			backgroundColor = getResources().getColor(bgColorRes);
		}
		
		if (scrollbarColorRes != 0) {
			highlightColor = getResources().getColor(scrollbarColorRes);
		}
		
		if (touchColorRes != 0) {
			touchColor = getResources().getColor(touchColorRes);
		}
		a.recycle();

		itemWidth = (int) (screenWidth / showItemNum);
		// Without the layout attribute the default select_bar is used. Any replacement layout must
		// contain all six ids that initViews looks up.
		if (0 == layoutRes) {
			layoutRes = R.layout.select_bar;
		}
		contentView = (ViewGroup) LayoutInflater.from(context).inflate(
				layoutRes, this, true);
		// Drawing is enabled for this scroll container, so onDraw can paint the background,
		// indicator and pressed rectangle.
		this.setWillNotDraw(false);
		this.setHorizontalScrollBarEnabled(false);
		initViews();
		selectedBar = bookBar;
		paint = new Paint();
		paint.setAntiAlias(true);
		this.scrollOffset = computeVerticalScrollOffset();

		OnClickListener selectListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Target is the tapped item's span inset 10 px on each side, as an 8 px strip at
				// its bottom edge.
				targetRect.left = v.getLeft() + 10;
				targetRect.right = v.getRight() - 10;
				targetRect.top = v.getBottom() - 8;
				targetRect.bottom = v.getBottom();
				pendingSelect = true;
				SelectBar.this.invalidate();
				listener.onBarSelected(v);
				resetTextColors();
				highlightBar((ViewGroup) v, true);
			}
		};

		OnTouchListener touchListener = new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					touched = true;
					setTouchRect(v.getLeft(), v.getRight(), v.getTop(),
							v.getBottom());
					SelectBar.this.invalidate();
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL
						|| event.getAction() == MotionEvent.ACTION_UP) {
					touched = false;
					pendingSelect = false;
					SelectBar.this.invalidate();
				}
				// Returning false leaves the event to the item, so its click listener still fires.
				return false;
			}
		};

		this.chapterBar.setOnClickListener(selectListener);
		this.bookBar.setOnClickListener(selectListener);
		this.journalBar.setOnClickListener(selectListener);
		this.newspaperBar.setOnClickListener(selectListener);
		this.videoBar.setOnClickListener(selectListener);
		this.thesisBar.setOnClickListener(selectListener);

		this.chapterBar.setOnTouchListener(touchListener);
		this.bookBar.setOnTouchListener(touchListener);
		this.journalBar.setOnTouchListener(touchListener);
		this.newspaperBar.setOnTouchListener(touchListener);
		this.videoBar.setOnTouchListener(touchListener);
		this.thesisBar.setOnTouchListener(touchListener);
		
		// Book starts highlighted, matching selectedBar.
		highlightBar(this.bookBar, true);
	}

	public SelectBar(Context context) {
		this(context, null);

	}

	private void initViews() {
		this.chapterBar = (LinearLayout) findViewById(R.id.llChapter);
		this.bookBar = (LinearLayout) findViewById(R.id.llBook);
		this.journalBar = (LinearLayout) findViewById(R.id.llJournal);
		this.newspaperBar = (LinearLayout) findViewById(R.id.llNewspaper);
		this.videoBar = (LinearLayout) findViewById(R.id.llVideo);
		this.thesisBar = (LinearLayout) findViewById(R.id.llThesis);
		this.setWidth(chapterBar);
		this.setWidth(bookBar);
		this.setWidth(journalBar);
		this.setWidth(newspaperBar);
		this.setWidth(videoBar);
		this.setWidth(thesisBar);
	}

	private void resetTextColors() {
		highlightBar(chapterBar, false);
		highlightBar(bookBar, false);
		highlightBar(journalBar, false);
		highlightBar(newspaperBar, false);
		highlightBar(videoBar, false);
		highlightBar(thesisBar, false);
	}

	private void highlightBar(ViewGroup bar, boolean hightlight) {
		// Recolours only the first TextView child of the item, blue when highlighted and grey
		// otherwise.
		for (int i = 0; i < bar.getChildCount(); i++) {
			View v = bar.getChildAt(i);
			if(v instanceof TextView) {
				((TextView)v).setTextColor(hightlight ? 0xff0099ff : 0xff666666);
				break;
			}
		}
	}

	private void setWidth(LinearLayout bar) {
		ViewGroup.LayoutParams lp = bar.getLayoutParams();
		lp.width = itemWidth;
		bar.setLayoutParams(lp);

	}

	public OnBarSelectListener getSelectedViewOnClickListener() {
		return listener;
	}

	public void setSelectedViewOnClickListener(OnBarSelectListener listener) {
		this.listener = listener;
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Slide step of one tenth of the bar's width per frame.
		int delta = this.getWidth() / 10;
		// A pressed frame draws only the touch rectangle and clears touched, so the next draw
		// returns to the normal background and indicator.
		if (touched) {
			Paint touchPaint = new Paint();
			touchPaint.setColor(touchColor);
			canvas.drawRect(touchLeft, touchTop, touchRight, touchBottom,
					touchPaint);
			touched = false;
		} else {
			canvas.drawColor(backgroundColor);

			paint.setColor(highlightColor);
			paint.setStyle(Paint.Style.FILL);

			// Both rectangles start under selectedBar on the first draw, so nothing slides at
			// first.
			if (currentRect == null)
				currentRect = new Rect(selectedBar.getLeft() + 10,
						selectedBar.getBottom() - 8, selectedBar.getRight() - 10,
						selectedBar.getBottom());
			if (targetRect == null)
				targetRect = new Rect(selectedBar.getLeft() + 10,
						selectedBar.getBottom() - 8, selectedBar.getRight() - 10,
						selectedBar.getBottom());
			// Slide the indicator toward the target by delta per frame
			if (Math.abs(currentRect.left - targetRect.left) < delta) {
				currentRect.left = targetRect.left;
				currentRect.right = targetRect.right;
			}
			// With delta 108 and target left 250, a current left of 500 moves to 392 and redraws,
			// while a current left of 300 (gap 50) has already snapped above.
			if (currentRect.left > targetRect.left) {
				currentRect.left = currentRect.left - delta;
				currentRect.right = currentRect.right - delta;
				invalidate();
			}
			if (currentRect.left < targetRect.left) {
				currentRect.left = currentRect.left + delta;
				currentRect.right = currentRect.right + delta;
				invalidate();
			}
			// Reports the finished slide once per click.
			if (currentRect.left == targetRect.left && pendingSelect) {
				listener.onAnimationFinished();
				pendingSelect = false;
			}
		}
		canvas.drawRect(currentRect, paint);

	}

	@Override
	public void setSmoothScrollingEnabled(boolean smoothScrollingEnabled) {
		// Ignores the argument; smooth scrolling is always enabled.
		super.setSmoothScrollingEnabled(true);
	}

	/**
	 * The pressed area is inset 8 px horizontally, reaches 15 px above the item's top and stops 10
	 * px short of its bottom.
	 */
	private void setTouchRect(int left, int right, int top, int bottom) {
		this.touchLeft = left + 8;
		this.touchRight = right - 8;
		this.touchTop = top - 15;
		this.touchBottom = bottom - 10;

	}

	/**
	 * Chooses the item at index inside the content's first child group, and a missing group or
	 * item leaves the selection unchanged. Text colours are updated only before the first draw,
	 * while currentRect is still null. After that this call neither recolours text nor moves the
	 * indicator.
	 */
	public void selectChild(int index) {
		ViewGroup group = (ViewGroup)contentView.getChildAt(0);
		if(group == null) {
			return ;
		}
		View view = group.getChildAt(index);
		if(view == null) {
			return;
		}
		selectedBar = (LinearLayout)view;
		if (currentRect == null) {
			resetTextColors();
			highlightBar(selectedBar, true);
		}
	}
	
	public interface OnBarSelectListener {
		void onBarSelected(View v);

		void onAnimationFinished();
	}
}
