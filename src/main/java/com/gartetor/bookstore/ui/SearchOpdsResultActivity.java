/*
 * Shows an OPDS book list in one of two modes chosen by the launching intent. With a "lib" extra
 * it searches that library and takes the library's title; without one it browses and takes the
 * "title" extra. In both modes it hosts an OpdsBookListFragment whose arguments carry the
 * "searchPath" extra as its URL, the mode flag, and the keyword and series id when they are given.
 * The back button, the back key and a back swipe all close it with the slide-out animation.
 */
package com.gartetor.bookstore.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.GestureDetector;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.chaoxing.core.BaseActivity2;
import com.gartetor.bookstore.R;
import com.gartetor.bookstore.document.OpdsLibraryInfo;
import com.gartetor.util.GestureBackListener;
import com.gartetor.widget.GestureRelativeLayout;

public class SearchOpdsResultActivity extends BaseActivity2 implements OnClickListener {
    private TextView titleView;
    private ImageView backButton;
    private GestureDetector gestureDetector;
    private GestureRelativeLayout contentLayout;

    private FragmentManager fragmentManager;
    private OpdsBookListFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_store_search);
        initViews();
        initData();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        backButton = (ImageView) findViewById(R.id.btnBack);
        backButton.setOnClickListener(this);

        contentLayout = (GestureRelativeLayout) findViewById(R.id.libContentConter);
        gestureDetector = new GestureDetector(this, new GestureBackListener(this) {

            @Override
            public void onGestureBack() {
                finish();
                overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
            }
        });
        contentLayout.setGestureDetector(gestureDetector);
    }

    private void initData() {
        OpdsLibraryInfo lib = getIntent().getParcelableExtra("lib");
        String keyWord = getIntent().getStringExtra("keyWord");
        // -1 marks a missing series id, so the bundle below gets only values of 0 or more; a
        // series id of 0, for example, is passed on.
        int seriesId = getIntent().getIntExtra("seriesId", -1);
        boolean isSearch = false;
        if (lib != null) {
            isSearch = true;
        }
        if (isSearch) {
            titleView.setText(lib.getTitle());
        } else {
            String title = getIntent().getStringExtra("title");
            titleView.setText(title);
        }

        fragmentManager = getSupportFragmentManager();
        fragment = new OpdsBookListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("searchUrl", getIntent().getStringExtra("searchPath"));
        bundle.putBoolean("isSearch", isSearch);
        if (keyWord != null) {
            bundle.putString("keyWord", keyWord);
        }
        if (seriesId > -1) {
            bundle.putInt("seriesId", seriesId);
        }
        fragment.setArguments(bundle);
        // The fragment is added only when the container is empty, so a recreated activity keeps
        // the fragment the manager restored instead of stacking a second one.
        if (fragmentManager.findFragmentById(R.id.nFragContainer) == null) {
            fragmentManager.beginTransaction().add(R.id.nFragContainer, fragment).commit();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack) {
            finish();
            overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
        finish();
    }
}
