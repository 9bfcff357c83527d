/*
 * Wraps a vertical LinearLayout around a content view and turns vertical drags into a
 * pull-to-refresh gesture, with a header above and/or a footer below the content. init builds the
 * header and footer according to mode, measures one of them to get headerHeight, and hides them
 * with negative padding. onInterceptTouchEvent decides when a drag starts, and onTouchEvent feeds
 * each move to handlePull, which scrolls the whole layout by half the finger distance and switches
 * state between reset and release-to-refresh. On release the view either enters refreshing and
 * calls the listener, or animates back to zero through SmoothScrollRunnable. Subclasses add the
 * content through addContentView and report whether each edge can be pulled through
 * isReadyForPullStart and isReadyForPullEnd.
 */
package com.gartetor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.gartetor.core.R;

/**
 * The scroll offset of this layout is the pull distance: a negative scrollY reveals the header, a
 * positive one reveals the footer, and zero hides both.
 */
public class PullToRefreshBaseView extends LinearLayout {

	// ===========================================================
	// Constants
	// ===========================================================

	static final int STATE_RESET = 0x0;
	/** 松开即可刷新 */
	static final int STATE_RELEASE_TO_REFRESH = 0x1;
	/** 正在刷新 */
	static final int STATE_REFRESHING = 0x2;
	/** 手动刷新 */
	static final int STATE_MANUAL_REFRESHING = 0x3;

	/**
	 * 向下刷新，在内容顶端
	 */
	public static final int MODE_PULL_FROM_START = 0x1;

	/**
	 * 向上刷新，在内容底端
	 */
	public static final int MODE_PULL_FROM_END = 0x2;

	/**
	 * 向下或者向上刷新 
	 */
	public static final int MODE_BOTH = 0x3;

	public interface PullCallback {
		void onScrollEnd();
	}

	/**
	 * Finger travel is divided by this before it becomes scroll, so a 300 px drag moves the layout
	 * 150 px and the indicator follows at half speed.
	 */
	static final float DRAG_FACTOR = 2.0f;

	// ===========================================================
	// Fields
	// ===========================================================

	private PullHeaderLayout headerLayout;
	private PullFooterLayout footerLayout;

	/**
	 * Minimum vertical travel in pixels before a move counts as a pull; read once in init.
	 */
	private int touchSlop;
	/**
	 * Set in onInterceptTouchEvent once a move passes the slop in an allowed direction, and
	 * cleared on up, cancel and resetInternal; while it is true, later events are intercepted and
	 * sent to handlePull.
	 */
	private boolean isBeingDragged = false;
	/**
	 * Y of the down event; handlePull measures the pull from here, so the slop distance counts
	 * toward the pull.
	 */
	private float initialMotionY;
	/**
	 * X of the down event, used only to reject drags that are more horizontal than vertical.
	 */
	private float initialMotionX;
	/**
	 * Latest Y seen; during a drag it is updated on every move before handlePull reads it.
	 */
	private float lastMotionY;

	/**
	 * Animation now driving the scroll; smoothScrollTo stops it before starting another, so two
	 * animations never write scrollY at once.
	 */
	private PullToRefreshBaseView.SmoothScrollRunnable smoothScrollRunnable;

	/**
	 * Measured indicator height, used both as the hiding padding and as the pull distance beyond
	 * which release triggers a refresh.
	 */
	private int headerHeight;
	/**
	 * One of the STATE_ constants; RESET and RELEASE_TO_REFRESH alternate during a drag, and
	 * REFRESHING or MANUAL_REFRESHING hold until reset is called.
	 */
	private int state = STATE_RESET;
	private boolean disableScrollingWhileRefreshing = true;
	private boolean pullToRefreshEnabled = true;
	private OnRefreshListener onRefreshListener;

	/**
	 * Which edges may be pulled, as a MODE_ value taken from the constructor or from the modes XML
	 * attribute.
	 */
	private int mode = PullToRefreshBaseView.MODE_PULL_FROM_START;
	/**
	 * Edge actually being pulled: it equals mode in single-edge modes, and in MODE_BOTH it is set
	 * per drag by the direction of the first move past the slop.
	 */
	private int currentMode;
	/**
	 * Handler on the thread that creates the view, used to post the animation frames.
	 */
	private final Handler handler = new Handler();
	View contentView;
	/**
	 * Background resource applied to the content in addContentView; -1 means none was given.
	 */
	private int adapterViewBackground = -1;
	

	// ===========================================================
	// Constructors
	// ===========================================================

	public PullToRefreshBaseView(Context context) {
		super(context);
		init(context, null);
	}

	/**
	 * mode is assigned before init because init decides from it which indicators to create.
	 */
	public PullToRefreshBaseView(Context context, int mode) {
		super(context);
		this.mode = mode;
		init(context, null);
	}

	public PullToRefreshBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public boolean isPullToRefreshEnabled() {
		return pullToRefreshEnabled;
	}

	public boolean isDisableScrollingWhileRefreshing() {
		return disableScrollingWhileRefreshing;
	}

	/**
	 * Both the listener-driven and the code-driven refresh count as refreshing.
	 */
	public boolean isRefreshing() {
		return state == STATE_REFRESHING || state == STATE_MANUAL_REFRESHING;
	}

	public void setDisableScrollingWhileRefreshing(boolean disableScrollingWhileRefreshing) {
		this.disableScrollingWhileRefreshing = disableScrollingWhileRefreshing;
	}

	/**
	 * Ends a refresh by setting state back to reset and animating the scroll to zero; nothing
	 * happens when state is already reset.
	 */
	public void reset() {
		if (state != STATE_RESET) {
			resetInternal();
		}
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setPullToRefreshEnabled(boolean pullToRefreshEnabled) {
		this.pullToRefreshEnabled = pullToRefreshEnabled;
	}

	/**
	 * Each label setter forwards to whichever of header and footer exists in the current mode.
	 */
	public void setReleaseLabel(String releaseLabel) {
		if (null != headerLayout) {
			headerLayout.setReleaseLabel(releaseLabel);
		}

		if (null != footerLayout) {
			footerLayout.setReleaseLabel(releaseLabel);
		}
	}

	public void setPullLabel(String pullLabel) {
		if (null != headerLayout) {
			headerLayout.setPullLabel(pullLabel);
		}
		if (null != footerLayout) {
			footerLayout.setPullLabel(pullLabel);
		}
	}

	public void setRefreshingLabel(String refreshingLabel) {
		if (null != headerLayout) {
			headerLayout.setRefreshingLabel(refreshingLabel);
		}
		if (null != footerLayout) {
			footerLayout.setRefreshingLabel(refreshingLabel);
		}
	}

	public void refresh() {
		setRefreshing(true);
	}

	/**
	 * Ignored while already refreshing. setRefreshingInternal sets plain refreshing, which is then
	 * overwritten with manual refreshing; the listener is not called on this path.
	 */
	public void setRefreshing(boolean doScroll) {
		if (!isRefreshing()) {
			setRefreshingInternal(doScroll);
			state = STATE_MANUAL_REFRESHING;
		}
	}

	/**
	 * Also true in MODE_BOTH before any drag, since currentMode is still zero then.
	 */
	public boolean isPullingFromStart() {
		return currentMode != MODE_PULL_FROM_END;
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public void setLongClickable(boolean longClickable) {
		// Can't change this one
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (pullToRefreshEnabled == false) {
			return false;
		}

		// Consuming every event during a refresh keeps the content and the indicator from moving.
		if (isRefreshing() && disableScrollingWhileRefreshing) {
			return true;
		}

		// Down events that start on a screen edge are left to other handlers.
		if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
			return false;
		}

		switch (event.getAction()) {

		case MotionEvent.ACTION_MOVE: {
			if (isBeingDragged) {
				lastMotionY = event.getY();
				handlePull();
				return true;
			}
			break;
		}

		case MotionEvent.ACTION_DOWN: {
			if (canPullForMode()) {
				// Records the start point when a pull is possible, and claims the down so the
				// gesture stays with this view.
				lastMotionY = initialMotionY = event.getY();
				return true;
			}
			break;
		}

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP: {
			if (isBeingDragged) {
				isBeingDragged = false;

				// Released past the threshold with a listener: enter refreshing without an extra
				// scroll and notify the listener; the layout stays at the pulled offset until
				// reset.
				if (state == STATE_RELEASE_TO_REFRESH && onRefreshListener != null) {
					setRefreshingInternal(false);
					onRefreshListener.onRefresh();

					return true;
				}
				// Released short of the threshold, or with no listener: animate back to hidden.
				smoothScrollTo(0);
				return true;
			}
			break;
		}
		}
		return false;
	}

	/**
	 * Returning true during a move takes the gesture away from the content and sends the rest of
	 * it to onTouchEvent.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {

		if (pullToRefreshEnabled == false) {
			return false;
		}

		if (isRefreshing() && disableScrollingWhileRefreshing) {
			return true;
		}

		final int action = event.getAction();

		// At the end of a gesture any drag is forgotten and children still receive the event.
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			isBeingDragged = false;
			return false;
		}

		// Once dragging, every following event is kept.
		if (action != MotionEvent.ACTION_DOWN && isBeingDragged) {
			return true;
		}

		switch (action) {
		case MotionEvent.ACTION_MOVE: {

			if (canPullForMode()) {
				final float y = event.getY(), x = event.getX();
				final float diff, oppositeDiff, absDiff;
				// Vertical distance from the last recorded Y is compared with horizontal distance
				// from the down point. With a slop of 8, a move of 20 down and 5 sideways starts a
				// start-edge pull when that edge is ready.
				diff = y - lastMotionY;
				oppositeDiff = x - initialMotionX;

				absDiff = Math.abs(diff);
				if (absDiff > touchSlop && absDiff > Math.abs(oppositeDiff)) {
					// A downward move pulls the header; in MODE_BOTH the first qualifying
					// direction fixes currentMode for this drag.
					if ((mode == MODE_PULL_FROM_START || mode == MODE_BOTH) && diff >= 0.0001f
							&& isReadyForPullStart()) {
						lastMotionY = y;
						isBeingDragged = true;
                        if (mode == MODE_BOTH) {
                            currentMode = MODE_PULL_FROM_START;
                        }
					} else if ((mode == MODE_PULL_FROM_END || mode == MODE_BOTH) && diff <= 0.0001f
							&& isReadyForPullEnd()) {
						// An upward move pulls the footer, tested only after the downward branch
						// fails.
						lastMotionY = y;
						isBeingDragged = true;
                        if (mode == MODE_BOTH) {
                            currentMode = MODE_PULL_FROM_END;
                        }
					}
				}

			}
		
			break;
		}
		case MotionEvent.ACTION_DOWN: {

			if (canPullForMode()) {
				// Each new gesture resets the reference points.
				lastMotionY = initialMotionY = event.getY();
				initialMotionX = event.getX();
				isBeingDragged = false;
			}
			break;
		}
		}

		return isBeingDragged;
	}

	
	protected void addContentView(Context context,View refreshableView){
		// Zero height with weight 1 makes the content take all height the other children leave
		// over.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		if (adapterViewBackground != -1) {
			refreshableView.setBackgroundResource(adapterViewBackground);
		}
	}
	
	

	protected int getCurrentMode() {
		return currentMode;
	}
	
	protected PullFooterLayout getFooterLayout() {
		return footerLayout;
	}
	
	protected PullHeaderLayout getHeaderLayout() {
		return headerLayout;
	}
	
	protected int getHeaderHeight() {
		return headerHeight;
	}

	protected int getMode() {
		return mode;
	}

	
	
	
	
	private View createHeaderView(){
		return  LayoutInflater.from(getContext()).inflate(R.layout.pull_to_refresh_header1, null);
	}

	
	/**
	 * Scrolling back to zero also resets the header and footer views, through setHeaderScroll when
	 * the animation lands on zero.
	 */
	protected void resetInternal() {
		state = STATE_RESET;
		isBeingDragged = false;
		smoothScrollTo(0);
	}

	/**
	 * Puts both indicators in their refreshing look; with doScroll it animates to exactly one
	 * indicator height, negative for the start edge and positive for the end edge.
	 */
	protected void setRefreshingInternal(boolean doScroll) {
		state = STATE_REFRESHING;

		if (null != headerLayout) {
			headerLayout.refreshing();
		}
		if (null != footerLayout) {
			footerLayout.refreshing();
		}

		if (doScroll) {
			smoothScrollTo(isPullingFromStart() ? -headerHeight : headerHeight);
		}
	}

	/**
	 * Moves the whole layout vertically; at zero the indicators are hidden, so they are set back
	 * to their pull look.
	 */
	protected void setHeaderScroll(int value) {
		scrollTo(0, value);

		if (value == 0) {
			if (null != headerLayout) {
				headerLayout.reset();
			}
			if (null != footerLayout) {
				footerLayout.reset();
			}
		}
	}

	/**
	 * Cancels any running animation first, then posts a new one only if the target differs from
	 * the current scroll; an equal value starts nothing.
	 */
	protected void smoothScrollTo(int newScrollValue) {
		if (null != smoothScrollRunnable) {
			smoothScrollRunnable.stop();
		}

		if (this.getScrollY() != newScrollValue) {
			smoothScrollRunnable = new SmoothScrollRunnable(handler, getScrollY(), newScrollValue);
			handler.post(smoothScrollRunnable);
		}
	}

	/**
	 * Called by every constructor; mode is read before the indicators are built because which of
	 * header and footer exist, and how padding hides them, both depend on it.
	 */
	private void init(Context context, AttributeSet attrs) {

		setOrientation(LinearLayout.VERTICAL);

		touchSlop = ViewConfiguration.getTouchSlop();

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		
		
		if (a.hasValue(R.styleable.PullToRefresh_modes)) {
			mode = a.getInteger(R.styleable.PullToRefresh_modes, MODE_PULL_FROM_START);
		}

		// Create Loading Views ready for use later
		String pullLabel = context.getString(R.string.pull_to_refresh_pull_label);
		String refreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
		String releaseLabel = context.getString(R.string.pull_to_refresh_release_label);

		// We need to create now layouts now
		if (mode == MODE_PULL_FROM_START || mode == MODE_BOTH) {
			// The header goes at index 0 so it sits above later children; it is measured now
			// because layout has not run yet and its height is needed for the padding.
			headerLayout = new PullHeaderLayout(context, 1, releaseLabel, pullLabel, refreshingLabel);
			addView(headerLayout, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			measureView(headerLayout);
			headerHeight = headerLayout.getMeasuredHeight();
		}
		if (mode == MODE_PULL_FROM_END || mode == MODE_BOTH) {
			footerLayout = new PullFooterLayout(context, 2, releaseLabel, pullLabel, refreshingLabel);
			addView(footerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			measureView(footerLayout);
			headerHeight = footerLayout.getMeasuredHeight();
		}

		// Styleables from XML

		if (a.hasValue(R.styleable.PullToRefresh_headerTextColor)) {
			int color = a.getColor(R.styleable.PullToRefresh_headerTextColor, Color.BLACK);
			if (null != headerLayout) {
				headerLayout.setTextColor(color);
			}
			if (null != footerLayout) {
				footerLayout.setTextColor(color);
			}
		}

		if (a.hasValue(R.styleable.PullToRefresh_headerBackgrounds)) {
			// This attribute sets the background of the whole layout, not only the header.
			int value = a.getResourceId(R.styleable.PullToRefresh_headerBackgrounds, -1);
			this.setBackgroundResource(value);
		}
		
		if(a.hasValue(R.styleable.PullToRefresh_adapterViewBackground)){
			adapterViewBackground = a.getResourceId(R.styleable.PullToRefresh_adapterViewBackground, -1);
		}

		a.recycle();

		// Hide the header and/or footer behind negative padding
		switch (mode) {
		// Negative padding of headerHeight pushes each indicator outside the visible area, so a
		// scroll of headerHeight brings it fully into view.
		case MODE_PULL_FROM_END:
			setPadding(0, 0, 0, -headerHeight);
			break;
		case MODE_BOTH:
			setPadding(0, -headerHeight, 0, -headerHeight);
			break;
		case MODE_PULL_FROM_START:
		default:
			setPadding(0, -headerHeight, 0, 0);
			break;
		}

		// If we're not using MODE_BOTH, then just set the current Mode
		if (mode != MODE_BOTH) {
			// In MODE_BOTH currentMode stays zero until a drag picks a direction.
			currentMode = mode;
		}
	}

	/**
	 * Measure the given view so that its height is known before it is laid
	 * out.
	 * 
	 * @param child
	 *            - View to measure
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (null == lp) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// A parent spec of 0 is unspecified with size 0, so the child's width is also measured
		// unspecified and takes its natural size.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, lp.width);
		int lpHeight = lp.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * Turns the current finger position into a scroll offset and switches state at the threshold.
	 * A start pull from a down at y=100 to y=400 gives min(100-400,0)/2 = -150; with headerHeight
	 * 120, 150 > 120, so state becomes release-to-refresh and the header shows the release label.
	 * Moving back to y=300 gives -100 and flips state back to reset.
	 */
	private boolean handlePull() {

		final int oldScrollY = getScrollY();

		final int newScrollValue;
		final int itemDimension;
		final float initialMotionValue, lastMotionValue;

		if (currentMode == MODE_PULL_FROM_END) {
			initialMotionValue = initialMotionY;
			lastMotionValue = lastMotionY;
		} else {
			initialMotionValue = initialMotionY;
			lastMotionValue = lastMotionY;
		}

		switch (currentMode) {
		case MODE_PULL_FROM_END:
			// Clamping with max or min keeps the layout from scrolling the other way when the
			// finger crosses back over its start point.
			newScrollValue = Math.round(Math.max(initialMotionValue - lastMotionValue, 0) / DRAG_FACTOR);
			itemDimension = headerHeight;
			break;
		case MODE_PULL_FROM_START:
		default:
			newScrollValue = Math.round(Math.min(initialMotionValue - lastMotionValue, 0) / DRAG_FACTOR);
			itemDimension = headerHeight;
			break;
		}

		setHeaderScroll(newScrollValue);

		if (newScrollValue != 0) {
			// Labels change only from reset or release states, so a drag during a refresh leaves
			// them alone.
			if (state == STATE_RESET && itemDimension < Math.abs(newScrollValue)) {
				state = STATE_RELEASE_TO_REFRESH;

				switch (currentMode) {
				case MODE_PULL_FROM_END:
					footerLayout.releaseToRefresh();
					break;

				case MODE_PULL_FROM_START:
					headerLayout.releaseToRefresh();
					break;
				}

				return true;
			} else if (state == STATE_RELEASE_TO_REFRESH && itemDimension >= Math.abs(newScrollValue)) {
				state = STATE_RESET;

				switch (currentMode) {
				case MODE_PULL_FROM_END:
					footerLayout.pullToRefresh();
					break;

				case MODE_PULL_FROM_START:
					headerLayout.pullToRefresh();
					break;
				}

				return true;
			}
		}
		
		return oldScrollY != newScrollValue;
	}

	/**
	 * Gate for starting gestures, combining mode with the readiness hooks; a mode value outside
	 * the three constants never allows a pull.
	 */
	private boolean canPullForMode() {
		switch (mode) {
		case MODE_PULL_FROM_START:
			return isReadyForPullStart();
		case MODE_PULL_FROM_END:
			return isReadyForPullEnd();
		case MODE_BOTH:
			return isReadyForPullEnd() || isReadyForPullStart();
		default:
			return false;
		}
	}

	/**
	 * By default the start edge can always be pulled; subclasses override this with a check on
	 * their content.
	 */
	protected boolean isReadyForPullStart() {
		return true;
	}

	/**
	 * By default the end edge can never be pulled, so an end pull needs a subclass override.
	 */
	protected boolean isReadyForPullEnd() {
		return false;
	}

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================

	final class SmoothScrollRunnable implements Runnable {
		/**
		 * Animation length in ms; with a frame about every 16 ms, one run takes around a dozen
		 * frames.
		 */
		static final int SCROLL_DURATION = 190;
		static final int FRAME_DELAY = 16;

		private final Interpolator interpolator;
		private final int fromY;
		private final int toY;
		private final Handler handler;
		private boolean isRunning = true;
		/**
		 * -1 marks that the first frame has not run yet.
		 */
		private long startTime = -1;
		private int currentY = -1;

		public SmoothScrollRunnable(Handler handler, int fromY, int toY) {
			this.handler = handler;
			this.fromY = fromY;
			this.toY = toY;
			this.interpolator = new AccelerateDecelerateInterpolator();
		}

		/**
		 * The first call only records the start time. Later calls map elapsed time to 0..1000,
		 * ease it, and scroll to fromY minus the eased share of the distance. From -200 to 0 at 95
		 * ms this gives 500, eased 0.5, delta -100, so the scroll becomes -100. No further frame
		 * is posted once currentY reaches toY or stop has been called.
		 */
		@Override
		public void run() {
			/**
			 * Only set startTime if this is the first time we're starting,
			 * else actually calculate the Y delta
			 */
			if (startTime == -1) {
				startTime = System.currentTimeMillis();
			} else {

				/**
				 * We do do all calculations in long to reduce software float
				 * calculations. We use 1000 as it gives us good accuracy and
				 * small rounding errors
				 */
				long normalizedTime = (1000 * (System.currentTimeMillis() - startTime)) / SCROLL_DURATION;
				normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);

				final int deltaY = Math.round((fromY - toY)
						* interpolator.getInterpolation(normalizedTime / 1000f));
				this.currentY = fromY - deltaY;
				setHeaderScroll(this.currentY);
			}

			// If we're not at the target Y, keep going...
			if (isRunning && toY != currentY) {
				handler.postDelayed(this, FRAME_DELAY);
			}
		}

		/**
		 * Clearing isRunning and removing pending callbacks means a frame that is already running
		 * will not post another.
		 */
		public void stop() {
			this.isRunning = false;
			this.handler.removeCallbacks(this);
		}
	}

	// ===========================================================
	// Listeners
	// ===========================================================

	public interface OnRefreshListener {

		public void onRefresh();
	}

}
