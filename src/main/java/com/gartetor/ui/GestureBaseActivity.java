/*
 * Activity base that sends every touch to a gesture detector first and calls ActivityHelper.back
 * when the GestureBackListener reports a back gesture. Leaving by back press or finish plays an
 * exit transition whose animations are looked up by name in resources.
 */
package com.gartetor.ui;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.chaoxing.core.BaseActivity;
import com.chaoxing.core.ResourceUtils;
import com.gartetor.util.ActivityHelper;
import com.gartetor.util.GestureBackListener;

public class GestureBaseActivity extends BaseActivity {
    protected GestureDetector gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setGestureDetector(new GestureDetector(this, new GestureBackListener(this) {
            @Override
            public void onGestureBack() {
                ActivityHelper.back(GestureBaseActivity.this);
            }
        }));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true stops a consumed gesture here, so child views never also receive it as a
        // click or scroll.
        if (getGestureDetector().onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // The transition must follow the finish that super triggers for it to apply to this
        // closing activity.
        super.onBackPressed();
        overridePendingTransition(ResourceUtils.getResourceId(this, "anim", "scale_in_left"), ResourceUtils.getResourceId(this, "anim", "slide_out_right"));
    }

    @Override
    public void finish() {
        super.finish();
        // Runs for every finish, including ones started by the gesture helper, so every way out
        // uses the same animation pair.
        overridePendingTransition(ResourceUtils.getResourceId(GestureBaseActivity.this, "anim", "scale_in_left"), ResourceUtils.getResourceId(GestureBaseActivity.this, "anim", "slide_out_right"));
    }

    public GestureDetector getGestureDetector() {
        return gestureDetector;
    }

    /**
     * Replacing the detector changes which gestures dispatchTouchEvent intercepts, since it reads
     * this field on each event.
     */
    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }
}
