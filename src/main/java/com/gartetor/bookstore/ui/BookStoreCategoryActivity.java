/*
 * Lists the categories of one OPDS library, passed in as the "lib" extra, and loads them from the
 * library's main URL with an RssCataLoadTask. The task delivers each category to onUpdateProgress,
 * which appends it to a list shared with the inner CategoryAdapter, so rows appear while loading
 * continues. Tapping a category opens BookCateDetailInfoActivity with the category name and the
 * forwarded bookType extra. The search button opens the library search. One loading task is
 * tracked at a time, and an unfinished one is cancelled before a new load starts and on destroy.
 */
package com.gartetor.bookstore.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.chaoxing.bookshelf.BookshelfManager;
import com.chaoxing.core.BaseActivity2;
import com.gartetor.bookstore.R;
import com.gartetor.bookstore.document.OpdsLibraryInfo;
import com.gartetor.bookstore.document.RssCataInfo;
import com.gartetor.bookstore.task.RssCataLoadTask;
import com.gartetor.task.DefaultTaskListener;
import com.gartetor.util.GestureBackListener;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.ToastHelper;
import com.gartetor.widget.GestureRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class BookStoreCategoryActivity extends BaseActivity2 implements OnClickListener, OnItemClickListener {
    /**
     * The current load. It is replaced by each loadCategories call and cancelled in onDestroy if
     * it is still running.
     */
    private RssCataLoadTask loader;
    private OpdsLibraryInfo library;
    private Context context = this;
    private TextView titleView;
    private ImageView backButton;
    private ImageView searchButton;
    private GestureDetector gestureDetector;
    private GestureRelativeLayout contentLayout;
    private ListView categoryList;
    private CategoryAdapter adapter;
    private View loadingView;

    /**
     * Same list object the adapter holds, so changes here appear after notifyDataSetChanged.
     */
    private List<RssCataInfo> categories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_source_category);
        initViews();
        initListeners();
        initData();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        backButton = (ImageView) findViewById(R.id.btnBack);
        searchButton = (ImageView) findViewById(R.id.btnSearch);
        searchButton.setVisibility(View.VISIBLE);
        categoryList = (ListView) findViewById(R.id.categoryListView);
        loadingView = findViewById(R.id.pbContentWait);
    }

    private void initListeners() {
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        categoryList.setOnItemClickListener(this);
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
        categories = new ArrayList<RssCataInfo>();
        adapter = new CategoryAdapter(categories);
        categoryList.setAdapter(adapter);

        // Without a library extra the title is left unchanged and nothing is loaded, so the list
        // stays empty.
        library = getIntent().getParcelableExtra("lib");
        if (library != null) {
            titleView.setText(library.getTitle());
            loadCategories(library.getMainUrl());
        }
    }

    private void loadCategories(String url) {
        // Cancelling an unfinished task first keeps two loads from appending into the same list.
        if (loader != null && !loader.isFinished()) {
            loader.cancel(true);
        }
        loader = new RssCataLoadTask(new DefaultTaskListener() {
            @Override
            public void onPreExecute() {
                // Clearing happens when the task starts, so a reload replaces the previous
                // categories instead of adding to them.
                categories.clear();
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Object data) {
                // The adapter is notified as each item arrives and again once the task ends.
                adapter.notifyDataSetChanged();
                // If no category was delivered during the run, a load-failure toast is shown.
                if (categories.size() <= 0) {
                    ToastHelper.showToast(context, "数据加载失败");
                }
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onUpdateProgress(Object params) {
                // Each progress value is expected to be one RssCataInfo; the cast throws if the
                // task reports anything else.
                categories.add((RssCataInfo) params);
                adapter.notifyDataSetChanged();
            }
        });

        loader.execute(new String[] { url });
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.btnBack) {
            finish();
        } else if (vId == R.id.btnSearch) {
            // Search needs a library to pass on, so the button does nothing when none was given.
            if (library == null) {
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("lib", library);
            BookshelfManager.getInstance().startSearchActivity(context, intent, -1);
        }
    }

    /**
     * 描述：关闭当前Activity
     * 
     * @see android.app.Activity#finish()
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An unfinished task is cancelled so it does not keep running for a destroyed screen.
        if (loader != null && !loader.isFinished()) {
            loader.cancel(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The network check comes first, so with no connection the toast is shown and nothing
        // opens.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastHelper.showNoNetwork(context);
            return;
        }
        RssCataInfo cataInfo = categories.get(position);
        if (cataInfo != null) {
            Intent intent = new Intent(context, BookCateDetailInfoActivity.class);
            intent.putExtra("cataName", cataInfo.getCataName());
            // The bookType this screen was started with, default 1, is forwarded so the detail
            // screen builds its URL for the same type.
            intent.putExtra("bookType", getIntent().getIntExtra("bookType", 1));
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
        }
    }

    /**
     * Inner class so it can use the activity's context for its inflater; each row shows only the
     * category name.
     */
    class CategoryAdapter extends BaseAdapter {

        private List<RssCataInfo> categories;
        private LayoutInflater inflater;

        public CategoryAdapter(List<RssCataInfo> categories) {
            super();
            this.categories = categories;
            this.inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                // Rows are inflated without a parent, and reused rows get their holder back from
                // the view tag.
                view = inflater.inflate(R.layout.opds_search_book_list_item, null);
                holder.nameView = (TextView) view.findViewById(R.id.tvRssCataItemName);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) convertView.getTag();
            }
            RssCataInfo cataInfo = categories.get(position);
            if (cataInfo != null) {
                holder.nameView.setVisibility(View.VISIBLE);
                holder.nameView.setText(cataInfo.getCataName());
            }
            return view;
        }

        class ViewHolder {
            public TextView nameView;
        }
    }
}
