package com.gartetor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.gartetor.core.R;

/**
 * A row root that SwipeListView2 checks before letting the row slide. A row that is not slideable
 * takes no swipe or long-press open.
 */
public class ViewSwipeListItem extends RelativeLayout {

    /**
     * Rows made in code, or from a layout through the two-argument constructor, default to
     * slideable. The attribute is read by the two- and three-argument constructors; the
     * three-argument one defaults it to false.
     */
    private boolean slideable = true;

    public ViewSwipeListItem(Context context) {
        super(context);
    }

    public ViewSwipeListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewSwipeListItem);
        slideable = a.getBoolean(R.styleable.ViewSwipeListItem_slideable, slideable);
        a.recycle();
    }

    public ViewSwipeListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewSwipeListItem, defStyle, 0);
        slideable = a.getBoolean(R.styleable.ViewSwipeListItem_slideable, false);
    }

    /** SwipeListView's name for {@link #isSlideable}. */
    public boolean isSwipeEnabled() {
        return isSlideable();
    }

    public boolean isSlideable() {
        return slideable;
    }

    public void setSlideable(boolean slideable) {
        this.slideable = slideable;
    }
}
