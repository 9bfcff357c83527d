/*
 * Adds swipe-to-reveal to the rows of a pull-to-refresh list. A touch-down picks the row under the
 * finger and finds its child with id "itemContainer", and that child's negative side margins set
 * how far it may slide. Horizontal moves then scroll the child within those limits, while a cancel
 * event stops the list's own handling. On release the child snaps open or shut with a Scroller,
 * which computeScroll applies frame by frame. Move, up, long-press and openSwipeItem all use the
 * fields set by the last down, and ViewSwipeListItem rows with slideable off go to the list
 * unchanged.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.Scroller;

import com.chaoxing.core.ResourceUtils;

public class SwipeListView2 extends PullToRefreshAndLoadListView {

    /**
     * Bit flags, so MODE_BOTH is 0x03, but the touch code compares swipeMode with == against each
     * constant, so only these four exact values choose a behaviour.
     */
    public static int MODE_NONE = 0;
    public static int MODE_LEFT = 0x01;
    public static int MODE_RIGHT = 0x02;
    public static int MODE_BOTH = MODE_LEFT | MODE_RIGHT;

    private int swipeMode = MODE_NONE;

    /**
     * Set on touch-down to the row's container, or to the row itself by setSlidePosition; every
     * drag and snap animation scrolls this view.
     */
    private View slidableView;
    private int touchPosition;
    /**
     * Reveal limits in pixels, the negated side margins of the container, so a left margin of -200
     * gives 200; in a single-direction mode a down refreshes only that side.
     */
    private int leftMaxOffset = 0;
    private int rightMaxOffset = 0;
    /**
     * Set once a move passes the slop test in an allowed direction; from then on moves scroll the
     * row instead of the list until up or cancel.
     */
    private boolean swiping = false;
    /**
     * Whether the last down found a container; cleared when a swipe ends or a long-press opens the
     * row.
     */
    private boolean hasItemContainer = false;
    /**
     * Set when openLeft or openRight starts and cleared by animateClose, so it marks a row held
     * open, and the next down closes that row instead of starting a gesture.
     */
    private boolean animating = false;
    private Scroller scroller;
    private int downX;
    private int downY;
    private int touchSlop;
    private boolean openLongClick = false;

    public SwipeListView2(Context context) {
        super(context);
        initSwipe();
    }

    public SwipeListView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSwipe();
    }

    public SwipeListView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSwipe();
    }

    private void initSwipe() {
        scroller = new Scroller(getContext());
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if(slidableView!=null && ViewSwipeListItem.class.isInstance(slidableView)
                        && !((ViewSwipeListItem)slidableView).isSlideable()){
                    return false;
                }
                // Opens only if long-press opening is on and this press landed on a container;
                // clearing the flag stops the same press from opening it twice, and returning
                // false leaves the long click to other handling.
                if (openLongClick && hasItemContainer) {
                    openSwipeItem();
                    hasItemContainer = false;
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    public void setSwipeMode(int swipeMode) {
        this.swipeMode = swipeMode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        int x = (int) ev.getX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // With no swipe mode every event goes straight to the list.
                if (swipeMode == MODE_NONE) {
                    return super.onTouchEvent(ev);
                }
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                touchPosition = pointToPosition(downX, downY);
                // A row is held open, so this tap only closes it; returning false on a down means
                // the list gets no further events from this gesture.
                if (animating) {
                    animateClose();
                    return false;
                }
                // A snap is still running, so the down is dropped the same way.
                if (!scroller.isFinished())
                    return false;
                if (touchPosition == AdapterView.INVALID_POSITION)
                    return super.onTouchEvent(ev);
                // pointToPosition gives an adapter position while getChildAt takes an index among
                // visible children, hence subtracting the first visible position.
                slidableView = getChildAt(touchPosition - getFirstVisiblePosition());
                if(slidableView!=null && ViewSwipeListItem.class.isInstance(slidableView)
                        && !((ViewSwipeListItem)slidableView).isSlideable()){
                    return super.onTouchEvent(ev);
                }
                slidableView = slidableView.findViewById(ResourceUtils.getId(getContext(), "itemContainer"));
                if (slidableView == null) {
                    hasItemContainer = false;
                    return super.onTouchEvent(ev);
                }
                hasItemContainer = true;
                // Hidden actions sit under negative margins, so negating a margin gives how far
                // the container may scroll; a right margin of -150 lets a leftward drag scroll it
                // up to 150 px.
                MarginLayoutParams lp = (MarginLayoutParams) slidableView
                        .getLayoutParams();
                if (swipeMode == MODE_BOTH) {
                    leftMaxOffset = -lp.leftMargin;
                    rightMaxOffset = -lp.rightMargin;
                } else if (swipeMode == MODE_LEFT) {
                    leftMaxOffset = -lp.leftMargin;
                } else if (swipeMode == MODE_RIGHT) {
                    rightMaxOffset = -lp.rightMargin;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(slidableView!=null && ViewSwipeListItem.class.isInstance(slidableView)
                        && !((ViewSwipeListItem)slidableView).isSlideable()){
                    return super.onTouchEvent(ev);
                }
                if (hasItemContainer && touchPosition != AdapterView.INVALID_POSITION) {
                    // A swipe starts only when the finger moves more than the slop sideways while
                    // staying within it vertically; with slop 16, dx 30 and dy 5 qualify.
                    if (Math.abs(ev.getX() - downX) > touchSlop && Math.abs(ev.getY() - downY) < touchSlop) {
                        // A positive delta is a leftward drag, which gives a positive scrollX and
                        // needs MODE_RIGHT; a negative delta is a rightward drag and needs
                        // MODE_LEFT.
                        int delta = downX - x;
                        if (delta > 0 && (swipeMode == MODE_BOTH || swipeMode == MODE_RIGHT)) {
                            swiping = true;
                        } else if (delta < 0 && (swipeMode == MODE_BOTH || swipeMode == MODE_LEFT)) {
                            swiping = true;
                        } else {
                            swiping = false;
                        }
                    }
                }
                if (swiping) {
                    // cancel the list's own handling while an item is being swiped
                    MotionEvent cancelEvent = MotionEvent.obtain(ev);
                    // The cancel keeps the pointer-index bits of the real action so the list drops
                    // its own press and scroll state; disallowing intercept keeps parents from
                    // taking the gesture.
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL
                            | (ev.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    super.onTouchEvent(cancelEvent);
                    requestDisallowInterceptTouchEvent(true);
                    int delta = downX - x;
                    if (delta < 0 && (swipeMode == MODE_BOTH || swipeMode == MODE_LEFT)) {
                        if (Math.abs(delta) > Math.abs(leftMaxOffset))
                            delta = -Math.abs(leftMaxOffset);
                        slidableView.scrollTo(delta, 0);
                    } else if (delta > 0 && (swipeMode == MODE_BOTH || swipeMode == MODE_RIGHT)) {
                        // Clamped to the limit: downX 300 and x 20 give delta 280, and with
                        // rightMaxOffset 150 the container scrolls to 150.
                        if (Math.abs(delta) > Math.abs(rightMaxOffset))
                            delta = Math.abs(rightMaxOffset);
                        slidableView.scrollTo(delta, 0);
                    } else {
                        slidableView.scrollTo(0, 0);
                    }
                    // Consuming the move without passing it on keeps the list still while a row is
                    // dragged.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if(slidableView!=null && ViewSwipeListItem.class.isInstance(slidableView)
                        && !((ViewSwipeListItem)slidableView).isSlideable()){
                    return super.onTouchEvent(ev);
                }
                // Only a gesture that became a swipe snaps; plain taps fall through to the list.
                if (swiping) {
                    hasItemContainer = false;
                    swiping = false;
                    handleTouchUp();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Aims later open and close calls at the row view at this adapter position, the row itself
     * rather than its container; getChildAt gives null when that row is off screen.
     */
    public void setSlidePosition(int position) {
        touchPosition = position;
        slidableView = getChildAt(touchPosition - getFirstVisiblePosition());
    }

    /**
     * Past half the limit the row opens, otherwise it closes: with rightMaxOffset 150, scrollX 80
     * opens (80 >= 75) and 70 closes, the half using integer division.
     */
    private void handleTouchUp() {
        if (swipeMode == MODE_NONE)
            return;
        if (slidableView.getScrollX() > 0 && (swipeMode == MODE_BOTH || swipeMode == MODE_RIGHT)) {
            if (slidableView.getScrollX() >= (rightMaxOffset / 2)) {
                openRight();
            } else {
                animateClose();
            }
        } else if (slidableView.getScrollX() < 0 && (swipeMode == MODE_BOTH || swipeMode == MODE_LEFT)) {
            if (slidableView.getScrollX() <= (-leftMaxOffset / 2)) {
                openLeft();
            } else {
                animateClose();
            }
        } else {
            animateClose();
        }
    }

    private void openLeft() {
        animating = true;
        // Animates from the current scrollX to -leftMaxOffset: limit 200 and scrollX -120 give
        // delta 80, a move of -80 ending at -200, over 80 ms, one millisecond per pixel.
        int delta = leftMaxOffset + slidableView.getScrollX();
        scroller.startScroll(slidableView.getScrollX(), 0, -delta, 0, Math.abs(delta));
        postInvalidate();
    }

    private void openRight() {
        animating = true;
        // Ends at rightMaxOffset the same way; a limit of 150 and scrollX 90 give 60 px over 60
        // ms.
        int delta = rightMaxOffset - slidableView.getScrollX();
        scroller.startScroll(slidableView.getScrollX(), 0, delta, 0, Math.abs(delta));
        postInvalidate();
    }

    /**
     * Scrolls the container back to 0 over as many milliseconds as it is pixels away.
     */
    private void animateClose() {
        animating = false;
        if(scroller!=null && slidableView!=null) {
            scroller.startScroll(slidableView.getScrollX(), 0, -slidableView.getScrollX(), 0, Math.abs(slidableView.getScrollX()));
        }
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        // The framework calls this while drawing; each frame moves the container to the scroller's
        // position and asks for another frame until the scroll ends.
        if (scroller.computeScrollOffset()) {
            slidableView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    public void initFooter() {
        animateClose();
    }

    /**
     * Uses the limits from the last down; in MODE_BOTH or MODE_NONE nothing opens, since only a
     * single direction is handled.
     */
    public void openSwipeItem() {
        if (slidableView == null) {
            return;
        }
        if (ViewSwipeListItem.class.isInstance(slidableView)
                && !((ViewSwipeListItem) slidableView).isSlideable()) {
            return;
        }
        if (swipeMode == MODE_RIGHT) {
            openRight();
        } else if (swipeMode == MODE_LEFT) {
            openLeft();
        }
    }

    public void setOpenLongClickMod(boolean openLongClick) {
        this.openLongClick = openLongClick;
    }

    public boolean isAnimating() {
        return animating;
    }
}
