/*
 * Gesture-back and exit-animation behaviour matching GestureBaseActivity, built on the
 * BaseActivity2 base class. Touches are offered to the detector before any view, and a detected
 * back gesture calls ActivityHelper.back.
 */
package com.gartetor.ui;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.chaoxing.core.BaseActivity2;
import com.chaoxing.core.ResourceUtils;
import com.gartetor.util.ActivityHelper;
import com.gartetor.util.GestureBackListener;

public class GestureCompatActivity extends BaseActivity2 {
    protected GestureDetector gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setGestureDetector(new GestureDetector(this, new GestureBackListener(this) {
            @Override
            public void onGestureBack() {
                ActivityHelper.back(GestureCompatActivity.this);
            }
        }));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A true return consumes the event before the view hierarchy sees it; otherwise normal
        // dispatch continues.
        if (getGestureDetector().onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // overridePendingTransition takes effect only right after the finish that super starts, so
        // the order here matters.
        super.onBackPressed();
        overridePendingTransition(ResourceUtils.getResourceId(this, "anim", "scale_in_left"), ResourceUtils.getResourceId(this, "anim", "slide_out_right"));
    }

    @Override
    public void finish() {
        super.finish();
        // Applied on every finish path, so programmatic exits animate the same as back presses.
        overridePendingTransition(ResourceUtils.getResourceId(this, "anim", "scale_in_left"), ResourceUtils.getResourceId(this, "anim", "slide_out_right"));
    }

    public GestureDetector getGestureDetector() {
        return gestureDetector;
    }

    /**
     * dispatchTouchEvent reads this on each event, so a replacement applies from the next touch.
     */
    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }
}
