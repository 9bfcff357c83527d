/*
 * Implements a keyword search screen with a text box, a button, a history panel in
 * fr_searchHistory and a result list in fr_searchList. Typing switches the button between search
 * and cancel. A submit from the button or the keyboard first records the keyword in the history
 * fragment, which keeps it per channel through SqliteSearchHistoryDao. The submit then replaces
 * fr_searchList with an ArticleListFragment built from the URL-encoded keyword. Tapping a history
 * row reaches the same doSearch through DoSearchCallback, tapping the box returns to the history
 * view, and the result count comes back through setReslut.
 */
package com.gartetor.yueduxian.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.chaoxing.core.DefaultFragmentActivity;
import com.gartetor.scholarship.document.CacheKey;
import com.gartetor.scholarship.document.SearchHistory;
import com.gartetor.scholarship.ui.DoSearchCallback;
import com.gartetor.scholarship.ui.SearchHistoryAdapter;
import com.gartetor.util.L;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastManager;
import com.gartetor.wenhuatong.dao.SqliteSearchHistoryDao;
import com.gartetor.wenhuatong.document.SaveCultureInfo;
import com.gartetor.yueduxian.R;
import com.gartetor.yueduxian.widget.ArticleListFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

/**
 * The activity is its own click, editor-action, search-callback and result-count listener, so
 * every way of starting a search ends in onSearchButtonPressed or doSearch.
 */
public class WhtSearchActivity extends DefaultFragmentActivity implements View.OnClickListener,
        TextView.OnEditorActionListener, DoSearchCallback, ArticleListFragment.OnSearchReslutListener {
    private static final String TAG = WhtSearchActivity.class.getSimpleName();
    /**
     * Key of an intent extra whose non-empty value is put into the search box on every onResume.
     */
    public static final String SEARCH_KEY_WORD = "searchKeyWord";
    protected EditText etSearch;
    private Button btnSearch;
    private TextView tvCount;
    public static final int CHANNEL_CULTURE = 91;
    /**
     * Passed to the history fragment, which stores and deletes its history rows under this channel
     * value.
     */
    protected int selectedChannel = CHANNEL_CULTURE;
    /**
     * The fr_searchHistory container: visible while history is shown, hidden once a search has
     * loaded results.
     */
    private View searchHistory;
    /**
     * The fragment currently added to fr_searchHistory; loadListFragment removes it before adding
     * a new one, and submitted keywords are forwarded to it when it implements
     * UpdateSearchListener.
     */
    protected Fragment curFragment;
    /**
     * Last submitted or speech-returned keyword; onResume writes it into the box after the intent
     * extra, so it wins over the extra.
     */
    private String lastSearchKeyWord;

    /**
     * Tracks whether the box holds text, and decides whether btnSearch searches or closes the
     * activity.
     */
    private boolean isReadySearch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        initView();

        etSearch.setOnEditorActionListener(this);
        etSearch.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        etSearch.setHint(getHintText());
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Also runs on the setText calls in onResume and onActivityResult, so the button
                // follows restored text; e.g. typing "a" gives the search label and true, and
                // deleting it gives cancel and false.
                if (s != null) {
                    if (!s.toString().equals("")) {
                        btnSearch.setText(R.string.search);
                        if (!isReadySearch) {
                            isReadySearch = true;
                        }
                    } else {
                        btnSearch.setText(R.string.cancel);
                        isReadySearch = false;
                    }
                }
            }
        });
        // Picks up any fragment already in the container so that loadListFragment removes it
        // instead of adding a second one beside it.
        curFragment = getSupportFragmentManager().findFragmentById(R.id.fr_searchHistory);
        loadListFragment(getDefaultFragment());
    }

    @Override
    public void doSearch(String keyword) {
        // Reached both from a typed submit and from a history row tap, so the keyboard is hidden
        // in both cases.
        hideInputMethodWindow();
        searchCulture(keyword);
    }

    private void searchCulture(String keyWord) {
        try {
            // The keyword is URL-encoded before the list fragment gets it; e.g. "a b" becomes
            // "a+b".
            keyWord = URLEncoder.encode(keyWord,"utf-8");
       // The result list also receives the area id that SaveCultureInfo keeps for the application
       // context.
       Fragment fragment = ArticleListFragment.newInstance(0, 10, 0, keyWord, SaveCultureInfo.getAreaId(getApplicationContext()));
        // Replace, not add, so a new search swaps out earlier results instead of stacking them.
        getSupportFragmentManager().beginTransaction().replace(R.id.fr_searchList, fragment).commit();
        searchHistory.setVisibility(View.GONE);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private Fragment getDefaultFragment() {
        return SearchHistoryFragment.newInstance(selectedChannel);
    }

    /**
     * Returns the screen to history mode: the history container is shown and the count hidden
     * before the fragments are swapped.
     */
    protected void loadListFragment(Fragment defaultFragment) {
        searchHistory.setVisibility(View.VISIBLE);
        tvCount.setVisibility(View.GONE);
        FragmentManager fm = getSupportFragmentManager();

        // The old fragment is removed in its own transaction before the new one is added;
        // curFragment changes at once, though the commits run later.
        if (curFragment != null) {
            fm.beginTransaction().remove(curFragment).commit();
        }
        curFragment = defaultFragment;
        fm.beginTransaction().add(R.id.fr_searchHistory, curFragment).commit();
    }

    /**
     * Protected so that a subclass can supply a different hint for the box.
     */
    protected String getHintText() {
        return getResources().getString(R.string.search_culure_keyword);
    }

    private void initView() {
        etSearch = (EditText) findViewById(R.id.etSearch);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        searchHistory = findViewById(R.id.fr_searchHistory);
        tvCount = (TextView) findViewById(R.id.tvCount);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSearch:
                // With an empty box the button acts as cancel: it hides the keyboard and closes
                // the activity.
                if (isReadySearch) {
                    onSearchButtonPressed();
                } else {
                    this.hideInputMethodWindow();
                    this.finish();
                }
                break;
            case R.id.etSearch:
                L.i(TAG, "onClick etSearch");
                // Tapping the box leaves result mode: history is shown again, reloaded only when
                // the current fragment is not a history fragment.
                searchHistory.setVisibility(View.VISIBLE);
                tvCount.setVisibility(View.GONE);
                boolean isDefaultFragment = curFragment instanceof SearchHistoryFragment;
                if (!isDefaultFragment) {
                    loadListFragment(getDefaultFragment());
                }
                ((SearchHistoryFragment) curFragment).showList();
                // Any result fragment left in fr_searchList is removed so it no longer shows
                // behind the history.
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fr_searchList);
                if (fragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                }
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Search, done and next IME actions and an Enter key release all submit; returning true
        // consumes every editor action, including ones that do not submit.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_NEXT
                || (event != null && event.getAction() == KeyEvent.ACTION_UP
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            onSearchButtonPressed();
        }

        return true;
    }

    private void onSearchButtonPressed() {
        String keyWord = etSearch.getText().toString();
        // An empty box shows a toast and stops, so no history entry is written and no search runs.
        if (keyWord == null || keyWord.equals("")) {
            ToastManager.showTextToast(this, "请输入搜索内容");
            return;
        }
        // Stored before searching so that onResume restores this keyword into the box.
        lastSearchKeyWord = keyWord;
        // History is updated before the search starts, so the panel already holds the keyword when
        // the user returns to it.
        if (curFragment != null && curFragment instanceof UpdateSearchListener) {
            ((UpdateSearchListener) curFragment).updateSearchHistory(keyWord);
        }
        doSearch(keyWord);
    }

    private void hideInputMethodWindow() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is hidden only while the input method reports itself active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatWrapper.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatWrapper.onResume(this);
        // The extra is applied first and lastSearchKeyWord second; e.g. launched with "x" after a
        // search for "y", the box shows "y".
        String searchWord = getIntent().getStringExtra(SEARCH_KEY_WORD);
        if (!StringUtil.isEmpty(searchWord)) {
            etSearch.setText(searchWord);
        }
        if (!StringUtil.isEmpty(lastSearchKeyWord) && etSearch != null) {
            etSearch.setText(lastSearchKeyWord);
        }
        // Moves the cursor to the end of whatever text was restored.
        etSearch.setSelection(etSearch.getText().length());
    }

    private static final int SPEECH_ACTIVITY_REQUEST = 100;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with request code 100 and a "result" extra only fills the box and remembers it;
        // no search starts until the user submits.
        if (requestCode == SPEECH_ACTIVITY_REQUEST && resultCode == RESULT_OK && data != null) {
            String result = data.getStringExtra("result");
            lastSearchKeyWord = result;
            etSearch.setText(result);
        }
    }

    /**
     * Shows the stored keywords for one channel. One in-memory list is shared with
     * SearchHistoryAdapter, so every edit updates the list, calls notifyDataSetChanged and writes
     * to the DAO.
     */
    public static class SearchHistoryFragment extends Fragment implements View.OnClickListener,
            AdapterView.OnItemClickListener, SearchHistoryAdapter.DeleteListener, UpdateSearchListener {
        private int selectedChannel;
        private ListView lvSearchHistory;
        private View vSearchHistory;
        private Button btnClearHistory;

        private FragmentActivity context;
        private List<SearchHistory> searchHistoryList;
        private SearchHistoryAdapter searchHistoryAdapter;

        private SqliteSearchHistoryDao searchHistoryDao;
        private DoSearchCallback callback;

        /**
         * The framework recreates fragments through this no-argument constructor. A recreated
         * instance gets selectedChannel back from the arguments the other constructor set.
         */
        public SearchHistoryFragment() {
        }

        /**
         * The channel goes into both the field and the "channel" argument, so a recreated instance
         * reads it back in onActivityCreated.
         */
        @SuppressLint("ValidFragment")
        public SearchHistoryFragment(int channel) {
            this.selectedChannel = channel;
            Bundle arguments = new Bundle();
            arguments.putInt("channel", channel);
            setArguments(arguments);
        }

        public static Fragment newInstance(int channel) {
            Fragment fragment = new SearchHistoryFragment(channel);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_clear_histroy, container, false);
            lvSearchHistory = (ListView) view.findViewById(R.id.lvSearchHistory);
            vSearchHistory = view.findViewById(R.id.llSearchHistory);
            btnClearHistory = (Button) view.findViewById(R.id.btnClearHistory);
            return view;
        }

        /**
         * Order matters here: the DAO and channel must be set before getSearchHistory, and the
         * list is filled before the adapter wraps that same list instance.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            context = getActivity();
            btnClearHistory.setOnClickListener(this);
            searchHistoryDao = SqliteSearchHistoryDao.getInstance(getActivity().getApplicationContext());
            if (getArguments() != null) {
                selectedChannel = getArguments().getInt("channel");
            }
            searchHistoryList = new LinkedList<SearchHistory>();
            getSearchHistory(searchHistoryList);
            searchHistoryAdapter = new SearchHistoryAdapter(context, searchHistoryList);
            lvSearchHistory.setAdapter(searchHistoryAdapter);
            lvSearchHistory.setOnItemClickListener(this);
            searchHistoryAdapter.setDeleteListener(this);
            // With no stored keywords the whole history panel is hidden.
            if (searchHistoryList.size() == 0) {
                vSearchHistory.setVisibility(View.GONE);
            } else {
                vSearchHistory.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnClearHistory:
                    // Clears both the in-memory list and every stored row of this channel, then
                    // hides the now empty panel.
                    searchHistoryList.clear();
                    searchHistoryDao.delete(selectedChannel);
                    searchHistoryAdapter.notifyDataSetChanged();
                    vSearchHistory.setVisibility(View.GONE);
                    break;
            }
        }

        /**
         * Fills the caller's list in place; if the DAO returns null the list stays empty.
         */
        private void getSearchHistory(List<SearchHistory> searchHistoryList) {
            List<SearchHistory> tempList = searchHistoryDao.get(selectedChannel);
            if (tempList != null) {
                searchHistoryList.addAll(tempList);
            }
        }

        /**
         * Recomputes panel visibility from the current list, e.g. after a deletion empties it.
         */
        public void showList() {
            if (searchHistoryList.size() == 0) {
                vSearchHistory.setVisibility(View.GONE);
            } else {
                vSearchHistory.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // The callback is set only when the activity implements DoSearchCallback; otherwise it
            // stays null and row taps do nothing.
            if (activity instanceof DoSearchCallback) {
                callback = (DoSearchCallback) activity;
            } else {
                L.assertNull("activity must implements DoSearchCallback", callback);
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position can index the list directly because the adapter shows this same list.
            SearchHistory searchHistory = searchHistoryList.get(position);
            if (callback != null) {
                callback.doSearch(searchHistory.getKeyword());
            }
        }

        @Override
        public void onDelete(CacheKey key) {
            // The key is cast to SearchHistory and removed from the list by equals; the row is
            // deleted by channel and keyword.
            SearchHistory searchHistory = (SearchHistory) key;
            if (searchHistoryList != null) {
                searchHistoryList.remove(searchHistory);
                searchHistoryAdapter.notifyDataSetChanged();
            }
            if (searchHistoryDao != null) {
                searchHistoryDao.delete(searchHistory.getChannel(), searchHistory.getKeyword());
            }
        }

        @Override
        public void updateSearchHistory(String keyWord) {
            SearchHistory searchHistory;
            int index = getKeyWordIndex(keyWord, searchHistoryList);
            if (index > -1 && index < searchHistoryList.size()) {
                // Known keyword: bump its count and move it to the top
                SearchHistory tempHistory = searchHistoryList.remove(index);
                tempHistory.setCount(tempHistory.getCount() + 1);
                tempHistory.setSearchTime(System.currentTimeMillis());
                searchHistoryList.add(0, tempHistory);
                // A known keyword is written back only if the DAO already holds its row; a missing
                // row is not inserted again.
                if (searchHistoryDao.exist(tempHistory)) {
                    searchHistoryDao.update(tempHistory);
                }
            } else {
                searchHistory = new SearchHistory();
                searchHistory.setChannel(selectedChannel);
                searchHistory.setCount(1);
                searchHistory.setSearchTime(System.currentTimeMillis());
                searchHistory.setKeyword(keyWord);
                searchHistoryList.add(searchHistory);
                if (searchHistoryDao.exist(searchHistory)) {
                    searchHistoryDao.update(searchHistory);
                } else {
                    searchHistoryDao.insert(searchHistory);
                }
            }

            searchHistoryAdapter.notifyDataSetChanged();
        }

        /**
         * A linear, case-sensitive scan that returns the first matching position, or -1 when no
         * entry matches.
         */
        private int getKeyWordIndex(String keyword, List<SearchHistory> searchHistoryList) {
            int index = 0;
            for (SearchHistory sh : searchHistoryList) {
                if (sh.getKeyword().equals(keyword)) {
                    return index;
                } else {
                    index++;
                }
            }
            return -1;
        }

    }

    /**
     * Lets the activity push a submitted keyword to whatever fragment fills fr_searchHistory
     * without knowing its concrete class.
     */
    public static interface UpdateSearchListener {
        public void updateSearchHistory(String keyWord);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.alpha_out);
    }

    @Override
    public void setReslut(int count) {
        tvCount.setVisibility(View.VISIBLE);
        tvCount.setText(String.format(getResources().getString(R.string.search_result_count), count));
    }
}
