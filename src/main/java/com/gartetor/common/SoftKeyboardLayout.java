/*
 * A FrameLayout that guesses whether the soft keyboard is showing from how much shorter it is
 * measured than the visible screen. It reports that guess on every measure pass, before the normal
 * FrameLayout measure runs. The listener can therefore be called repeatedly with the same value,
 * not only when the value changes.
 */
package com.gartetor.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SoftKeyboardLayout extends FrameLayout {

    private OnStatusChangedListener listener;

    public SoftKeyboardLayout(Context context) {
        super(context);
    }

    public SoftKeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SoftKeyboardLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The view's context must be an Activity; any other context makes this cast throw.
        Activity activity = (Activity) getContext();
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        // This is the height left unused by this layout. For example, a 1920 px screen with a 72
        // px rect.top and an 1848 px measured height gives 0 and reports false. If the keyboard
        // shrinks the layout to 1048 px, the diff is 800, which is above 256, so the listener
        // receives true.
        int diff = screenHeight - statusBarHeight - height;
        if (listener != null) {
            listener.onVisibilityChanged(diff > 256);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setOnStatusChangedListener(OnStatusChangedListener listener) {
        this.listener = listener;
    }

    public interface OnStatusChangedListener {
        void onVisibilityChanged(boolean visible);
    }
}
