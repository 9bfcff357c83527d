/*
 * RecyclerView decoration that reserves dividerSize pixels after each item in getItemOffsets and
 * paints a divider into that gap in onDraw. It paints with a drawable (the theme's listDivider or
 * a supplied one), a solid-colour paint, or both. The orientation given at construction must match
 * the LinearLayoutManager's, since it decides whether gaps go below items or to their right.
 */
package com.gartetor.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Read by the base constructor, so every variant starts with the theme's list divider drawable
     * before any override replaces it.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };
    /**
     * 绘制列表的Drawable
     */
    private Drawable divider;

    private Paint dividerPaint;
    /**
     * 列表的方向:LinearLayoutManager.VERTICAL或者LinearLayoutManager.HORIZONTAL
     */
    private int orientation;
    /**
     * Thickness used both for the reserved offset and the painted band; the value is applied as
     * pixels directly, with no density conversion here.
     */
    private int dividerSize = 1;

    public DividerItemDecoration(Context context, int orientation) {
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请输入正确的参数");
        }
        this.orientation = orientation;

        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        a.recycle();
    }

    /**
     * The theme drawable from the base constructor is kept, so if the theme defines one, both it
     * and the coloured rectangle are painted, with the rectangle drawn last.
     */
    public DividerItemDecoration(Context context, int orientation, int sizeInDP, int colorInt) {
        this(context, orientation);
        this.dividerSize = sizeInDP;
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(colorInt);
        dividerPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Thickness comes from the drawable's intrinsic height, and for a horizontal list that height
     * also becomes the width of each vertical bar.
     */
    public DividerItemDecoration(Context context, int orientation, int drawableId) {
        this(context, orientation);
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        divider = drawable;
        dividerSize = drawable.getIntrinsicHeight();
    }

    public DividerItemDecoration(Context context, int orientation, int dividerSizeInDP, Drawable dividerDrawable) {
        this(context, orientation);
        this.divider = dividerDrawable;
        this.dividerSize = dividerSizeInDP;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Space goes below each item of a vertical list, right of each item of a horizontal one.
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        // The methods are named by the line they draw: a vertical list gets horizontal lines below
        // each child, a horizontal list vertical bars right of each child.
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }

    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        // The loop stops one short, so no divider is painted after the last visible child even
        // though its gap is still reserved. For example, 4 children get dividers after children 0,
        // 1 and 2, and 0 or 1 child gets none.
        final int length = childCount - 1;
        for (int i = 0; i < length; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The band starts below the child's margin and spans the padded width. For example,
            // with child bottom 120, bottom margin 8 and size 2, the band runs from y 128 to y
            // 130.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (dividerPaint != null) {
                c.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        final int length = childCount - 1;
        for (int i = 0; i < length; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Same as drawHorizontal but along x: each bar starts at the child's right edge plus
            // its right margin and spans the padded height.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (dividerPaint != null) {
                c.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }
}
