/*
 * Activity hosting a WebClient. onCreate runs, in order, setContentLayout, initViews, WebClient
 * creation, initData, the gesture detector setup, and finally a load of the intent's "url" extra.
 * URL loads and scripts go through a Handler, so they run on the main looper in posting order.
 * Back presses go through handleBack, which walks web history before finishing, and onDestroy
 * releases the WebClient.
 */
package com.gartetor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.chaoxing.core.BaseActivity;
import com.chaoxing.core.ResourceUtils;
import com.gartetor.util.ActivityHelper;
import com.gartetor.util.GestureBackListener;
import com.gartetor.util.LogUtils;

public class WebViewer extends BaseActivity {
    protected static final int REQUEST_CODE = 1026561;
    protected static final int MSG_LOAD_URL = 1;
    protected static final int MSG_RUN_SCRIPT = 2;

    protected String url;

    protected WebClient webClient;

    /**
     * Messages are handled after the current call returns, so the initial load posted in onCreate
     * runs only after onCreate completes.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_URL:
                    webClient.loadUrl((String) msg.obj);
                    break;
                case MSG_RUN_SCRIPT:
                    webClient.evaluateScript((String) msg.obj);
                    break;
            }
        }
    };
    public static final int DEFAULT_LIMIT = 12;

    protected GestureDetector gestureDetector;

    private final String simpleName = WebViewer.class
            .getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order matters: initViews finds views in the layout just set, initData runs after
        // webClient exists, and the detector must exist before dispatchTouchEvent first reads it.
        setContentLayout();
        initViews();
        webClient = new WebClient(this);
        initData();
        initGestureDetector();

        loadInitialUrl();
    }

    /**
     * 初始化滑动事件探测器
     */
    public void initGestureDetector() {
        // A detected back gesture calls ActivityHelper.back for this activity.
        gestureDetector = new GestureDetector(this, new GestureBackListener(this) {
            @Override
            public void onGestureBack() {
                ActivityHelper.back(WebViewer.this);
            }
        });
    }

    protected void setContentLayout() {
        setContentView(ResourceUtils.getResourceId(this, "layout", "webviewer"));
    }

    /**
     * 子类重写这个方法, 用于初始化个视图
     */
    protected void initViews() {

    }

    /**
     * 子类重写这个方法, 用于初始化非视图的对象
     */
    public void initData() {

    }

    protected void loadInitialUrl() {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        loadUrl(url);
    }

    /**
     * loadUrl and evaluateScript only queue a message, so they can be called from any thread, and
     * the WebClient call happens on the handler's looper.
     */
    protected void loadUrl(String url) {
        handler.obtainMessage(MSG_LOAD_URL, url).sendToTarget();
    }

    protected void evaluateScript(String script) {
        handler.obtainMessage(MSG_RUN_SCRIPT, script).sendToTarget();
    }

    /**
     * 点击返回按钮的方法
     */
    protected void handleBack() {
        // Web history is walked one page per press; the activity finishes only when there is none
        // left.
        if (webClient.canGoBack()) {
            webClient.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.debug(simpleName, "onResume");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A consumed gesture stops here and never reaches the WebView or other children.
        if (gestureDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    protected void onDestroy() {
        LogUtils.debug(simpleName, "onDestroy");
        super.onDestroy();
        // Releases the WebClient after the base class's own teardown.
        webClient.release();
    }
}
