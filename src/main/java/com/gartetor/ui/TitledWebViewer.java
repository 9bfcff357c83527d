/*
 * Web viewer with a title bar. It swaps in a titled layout through the setContentLayout hook,
 * finds the title views in initViews and shows the intent's "title" extra. A system back press
 * walks web history first, then finishes with the exit animation.
 */
package com.gartetor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.chaoxing.core.ResourceUtils;

public class TitledWebViewer extends WebViewer {

    protected String title;

    protected View titleBar;
    protected AppCompatTextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = getIntent();
        title = data.getStringExtra("title");
        // titleView is already set, because the base onCreate runs initViews before returning
        // here.
        titleView.setText(title);
    }


    @Override
    protected void setContentLayout() {
        setContentView(ResourceUtils.getResourceId(this, "layout", "titled_webview"));
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleBar = findViewById(ResourceUtils.getResourceId(this, "id", "title"));
        titleView = (AppCompatTextView) findViewById(ResourceUtils.getResourceId(this, "id", "tvTitle"));
        View rightBtn = findViewById(ResourceUtils.getResourceId(this, "id", "btnDone"));
        // The layout's done button is hidden in this viewer.
        rightBtn.setVisibility(View.GONE);
    }

    @Override
    protected void handleBack() {
        // Unlike the base class, this does nothing once web history is empty; only onBackPressed
        // below leaves the screen.
        if (webClient.canGoBack()) {
            webClient.goBack();
        }
    }


    @Override
    public void onBackPressed() {
        if (webClient.canGoBack()) {
            webClient.goBack();
        } else {
            finish();
            // Must follow finish so that the exit transition applies to this closing activity.
            overridePendingTransition(ResourceUtils.getResourceId(this, "anim", "scale_in_left"), ResourceUtils.getResourceId(this, "anim", "slide_out_right"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
