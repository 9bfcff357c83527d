/*
 * Shows the books of one category picked in the category list. It reads the category name and book
 * type from the launching intent, builds a listing URL from them, and hosts an
 * OpdsBookListFragment that does the loading and display. The title shows the name as received,
 * while the fragment gets a UTF-8 URL-encoded copy as its keyword. The back button and a back
 * swipe on the content layout both end in the overridden finish, which plays the slide-out
 * animation.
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
import com.gartetor.bookstore.BookstoreUrls;
import com.gartetor.bookstore.R;
import com.gartetor.util.GestureBackListener;
import com.gartetor.widget.GestureRelativeLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class BookCateDetailInfoActivity extends BaseActivity2 implements OnClickListener {

    private TextView titleView;
    private ImageView backButton;
    private GestureDetector gestureDetector;
    private GestureRelativeLayout contentLayout;
    
    private FragmentManager fragmentManager;
    private OpdsBookListFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_book_detail);
        initViews();
        initListeners();
        initData();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        backButton = (ImageView) findViewById(R.id.btnBack);
    }

    private void initListeners() {
        backButton.setOnClickListener(this);
        contentLayout = (GestureRelativeLayout) findViewById(R.id.libContentConter);
        // The swipe detector is handed to the content layout; a recognised back gesture closes the
        // screen with the same return animation as the back button.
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
        String cateName = getIntent().getStringExtra("cataName");
        // A missing bookType extra defaults to 1, so the URL becomes
        // String.format(CATEGORY_BOOKS_FORMAT, "1") followed by CATEGORY_BOOKS_SUFFIX.
        int bookType = getIntent().getIntExtra("bookType", 1);
        String searchUrl = String.format(BookstoreUrls.CATEGORY_BOOKS_FORMAT, bookType + "") + BookstoreUrls.CATEGORY_BOOKS_SUFFIX;
        
        // The title is set before the name is encoded below, so it shows the readable name rather
        // than the percent-encoded one.
        titleView.setText(cateName);
        
        fragmentManager = getSupportFragmentManager();
        fragment = new OpdsBookListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("searchUrl", searchUrl);
        bundle.putBoolean("isSearch", false);
        try {
            // If encoding throws, the exception is only printed and the unencoded name is passed
            // on as the keyword.
            cateName = URLEncoder.encode(cateName, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        bundle.putString("keyWord", cateName);
        fragment.setArguments(bundle);
        // The fragment is added only when none was restored from saved state.
        if (fragmentManager.findFragmentById(R.id.nFrangentContainer) == null) {
            fragmentManager.beginTransaction().add(R.id.nFrangentContainer, fragment).commit();
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.btnBack) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
