/*
 * Runs a shared search screen: a text box with voice, clear and search controls above a fragment
 * container that starts with the saved keywords for one channel. A keyboard search action, the
 * search icon or the search button hides the keyboard and stores the text in lastKeyword. The text
 * then goes to the current fragment if that fragment implements SearchQueryListener, and is
 * finally written back into the box through onQuerySubmitted. The nested history fragment loads
 * the channel's saved keywords from SearchHistoryDao and, when an entry is clicked, sends it back
 * through the SearchCallback that this activity implements. Subclasses supply the hint text and
 * can use the launch helpers, which start another screen and close this one with the box text as
 * the result.
 */
package com.gartetor.scholarship.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.chaoxing.core.BaseActivity2;
import com.gartetor.util.ActivityStatsHelper;
import com.gartetor.util.LogUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.scholarship.AppConfig;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.dao.SearchHistoryDao;
import com.gartetor.scholarship.document.CacheKey;
import com.gartetor.ui.SpeechActivity;

import java.util.LinkedList;
import java.util.List;

/**
 * Subclasses must supply getHintText. The activity reads the "channel" and EXTRA_SEARCH_KEYWORD
 * extras from the intent that started it.
 */
public abstract class AbstractSearchActivity extends BaseActivity2 implements
        View.OnClickListener, TextView.OnEditorActionListener, SearchCallback {

    private static final String LOG_TAG = "a";

    /**
     * onActivityResult matches this code to recognise the reply from SpeechActivity.
     */
    private static final int SPEECH_REQUEST_CODE = 100;

    public static final int CHANNEL_TYPE_6 = 6;
    public static final int CHANNEL_TYPE_7 = 7;
    public static final int CHANNEL_TYPE_8 = 8;
    public static final int CHANNEL_TYPE_9 = 9;
    public static final int CHANNEL_TYPE_10 = 10;
    public static final int CHANNEL_TYPE_11 = 11;

    /**
     * These six constants read the first six entries of AppConfig.CHANNEL_IDS when the class is
     * initialised, so that array needs at least six entries or loading this class throws.
     */
    public static final int FIRST_CHANNEL = AppConfig.CHANNEL_IDS[0];
    public static final int SECOND_CHANNEL = AppConfig.CHANNEL_IDS[1];
    public static final int THIRD_CHANNEL = AppConfig.CHANNEL_IDS[2];
    public static final int FOURTH_CHANNEL = AppConfig.CHANNEL_IDS[3];
    public static final int FIFTH_CHANNEL = AppConfig.CHANNEL_IDS[4];
    public static final int SIXTH_CHANNEL = AppConfig.CHANNEL_IDS[5];

    /**
     * The same key carries a keyword into the screen, read in onResume, and carries the box text
     * back out in finishWithResult.
     */
    public static final String EXTRA_SEARCH_KEYWORD = "searchKeyWord";

    protected EditText searchEditText;
    private ImageView speakIcon;
    private ImageView searchIcon;
    /**
     * Holds whatever fragment occupies fragmentContainer. showFragment replaces it, and onClick
     * and performSearch decide what to do by checking its type.
     */
    protected Fragment currentFragment;
    /**
     * Selects which channel's history the fragment loads; it defaults to FIRST_CHANNEL when the
     * intent has no "channel" extra.
     */
    protected int currentChannel;
    private Button searchButton;
    private ImageView deleteIcon;

    /**
     * Holds the last submitted or spoken keyword, which onResume puts back in the box ahead of the
     * intent's keyword.
     */
    private String lastKeyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_channel);

        // The views must be bound before the listeners below are attached, or those calls throw on
        // null fields.
        bindViews();

        searchEditText.setOnEditorActionListener(this);
        searchEditText.setOnClickListener(this);
        speakIcon.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        currentChannel = getIntent().getIntExtra("channel", FIRST_CHANNEL);
        searchEditText.setHint(getHintText());
        // Picks up any fragment already in the container, for example one the framework restored,
        // so that showFragment removes it instead of stacking a second fragment on top.
        currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        showFragment(createChannelFragment());
    }

    /**
     * performSearch calls this, and so does the history fragment when an entry is clicked. It only
     * fills the box and moves the cursor to the end; a clicked history entry is not searched until
     * the user submits it. key must not be null, because key.length() is called on it.
     */
    @Override
    public void onQuerySubmitted(String key) {
        searchEditText.setText(key);
        searchEditText.setSelection(key.length());
        hideKeyboard();
    }

    protected abstract String getHintText();

    /**
     * Builds a new history fragment for currentChannel on every call.
     */
    private Fragment createChannelFragment() {
        return SearchHistoryFragment.newInstance(currentChannel);
    }

    /**
     * The old fragment is removed before the new one is added, so only one fragment fills the
     * container. currentFragment points to the new fragment immediately, even though both
     * transactions run later.
     */
    protected void showFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        if (currentFragment != null) {
            fm.beginTransaction().remove(currentFragment).commit();
        }
        currentFragment = fragment;
        fm.beginTransaction().add(R.id.fragmentContainer, currentFragment)
                .commit();
    }

    private void bindViews() {
        speakIcon = (ImageView) findViewById(R.id.ivSpeak);
        searchEditText = (EditText) findViewById(R.id.etSearch);
        deleteIcon = (ImageView) findViewById(R.id.ivDelete);
        searchIcon = (ImageView) findViewById(R.id.ivSearch);
        searchButton = (Button) findViewById(R.id.btnSearch);
    }

    /**
     * Tapping the text box brings back the history list only when a subclass has put some other
     * fragment in the container; the history list is never re-added on top of itself.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ivSearch) {
            performSearch();
        } else if (id == R.id.ivDelete) {
            searchEditText.setText("");
        } else if (id == R.id.ivSpeak) {
            // The spoken text arrives later in onActivityResult under SPEECH_REQUEST_CODE.
            Intent voiceIntent = new Intent(this, SpeechActivity.class);
            startActivityForResult(voiceIntent, SPEECH_REQUEST_CODE);
        } else if (id == R.id.btnSearch) {
            performSearch();
        } else if (id == R.id.etSearch) {
            LogUtils.log(LOG_TAG, "onClick etSearch");
            if (!(currentFragment instanceof SearchHistoryFragment)) {
                showFragment(createChannelFragment());
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The search, done and next IME actions, and the release of a hardware Enter key, all
        // start a search. Only ACTION_UP counts, so one Enter press searches once rather than on
        // both press and release.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_NEXT
                || (event != null && event.getAction() == KeyEvent.ACTION_UP && event
                        .getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            performSearch();
        }
        // Returning true consumes every editor action, including those that start no search.
        return true;
    }

    /**
     * The keyboard is hidden even when the box is empty. Empty text returns early, leaving
     * lastKeyword and the fragment untouched.
     */
    private void performSearch() {
        String key = searchEditText.getText().toString();
        hideKeyboard();

        if (key == null || "".equals(key)) {
            return;
        }

        lastKeyword = key;
        // Only a fragment implementing SearchQueryListener, such as SearchHistoryFragment, gets to
        // record the keyword; any other fragment is skipped.
        if (currentFragment != null
                && currentFragment instanceof SearchQueryListener) {
            ((SearchQueryListener) currentFragment).onSearchRequested(key);
        }

        // This runs after the fragment has recorded the keyword, and it puts the same text back in
        // the box with the cursor at the end.
        onQuerySubmitted(key);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The soft keyboard is hidden only while the input method is active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        }
    }

    /**
     * Starts the target screen with the channel and the keyword, then closes this screen through
     * finishWithResult(true), so the caller also receives the current box text.
     */
    protected void launchWithKeyword(Intent intent, String keyword, int channel) {
        intent.putExtra("channel", currentChannel);
        intent.putExtra(AbstractSearchActivity.EXTRA_SEARCH_KEYWORD, keyword);
        startActivity(intent);
        finishWithResult(true);
    }

    /**
     * Works like launchWithKeyword but passes a "searchPath" extra instead of a keyword.
     */
    protected void launchWithPath(Intent intent, String path) {
        intent.putExtra("searchPath", path);
        startActivity(intent);
        finishWithResult(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityStatsHelper.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityStatsHelper.onResume(this);
        // Order matters here. The intent's keyword is set first and lastKeyword then overwrites
        // it. For example, a screen opened with "physics" where the user then searched "math"
        // shows "math" when it is resumed.
        String key = getIntent().getStringExtra(EXTRA_SEARCH_KEYWORD);
        if (!StringUtils.isEmpty(key)) {
            searchEditText.setText(key);
        }
        if (!StringUtils.isEmpty(lastKeyword) && searchEditText != null) {
            searchEditText.setText(lastKeyword);
        }
        // The cursor is moved to the end of whatever text ended up in the box.
        searchEditText.setSelection(searchEditText.getText().length());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful reply that carries data is used. Its "result" extra becomes
        // lastKeyword and fills the box, but no search runs until the user submits it.
        if (requestCode == SPEECH_REQUEST_CODE && resultCode == RESULT_OK
                && data != null) {
            String lastKeyword = data.getStringExtra("result");
            this.lastKeyword = lastKeyword;
            searchEditText.setText(lastKeyword);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every close of this screen, including through finishWithResult, uses the hold /
        // alpha_out transition.
        overridePendingTransition(R.anim.hold, R.anim.alpha_out);
    }

    /**
     * Returns RESULT_OK with the current box text and the isFinish flag, then closes the screen.
     */
    public void finishWithResult(boolean isFinish) {
        Intent i = new Intent();
        i.putExtra(EXTRA_SEARCH_KEYWORD, searchEditText.getText().toString());
        i.putExtra("isFinish", isFinish);
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Shows the saved keywords of one channel, with controls to clear them all or delete one. It
     * also records each submitted keyword as the most recent entry.
     */
    public static class SearchHistoryFragment extends Fragment implements
            View.OnClickListener, AdapterView.OnItemClickListener, SearchQueryListener,
            SearchHistoryAdapter.DeleteListener {

        private View historyContainer;
        private Button clearButton;
        private ListView historyList;
        /**
         * The adapter is bound to this same list instance, so every change to the list must be
         * followed by notifyDataSetChanged before it shows.
         */
        private List<CacheKey> historyItems;
        private SearchHistoryAdapter historyAdapter;
        private int channel;
        private SearchHistoryDao historyDao;
        private FragmentActivity hostActivity;
        private SearchCallback searchCallback;

        public static Fragment newInstance(int channelType) {

            return new SearchHistoryFragment(channelType);
        }

        public SearchHistoryFragment() {
        }

        /**
         * The channel is also kept in the arguments, so a fragment the system recreates through
         * the empty constructor gets it back.
         */
        public SearchHistoryFragment(int channelType) {
            this.channel = channelType;
            Bundle arguments = new Bundle();
            arguments.putInt("channel", channelType);
            setArguments(arguments);
        }

        @Override
        public View onCreateView(LayoutInflater inflater,
                ViewGroup container, Bundle saveInstanceState) {

            // Only the views are looked up here; the listeners, DAO and adapter are set up in
            // onActivityCreated.
            View view = inflater.inflate(R.layout.fragment_clear_histroy,
                    container, false);

            historyList = (ListView) view.findViewById(R.id.lvSearchHistory);
            historyContainer = view.findViewById(R.id.llSearchHistory);
            clearButton = (Button) view.findViewById(R.id.btnClearHistory);
            return view;
        }

        @Override
        public void onActivityCreated(Bundle saveInstanceState) {
            super.onActivityCreated(saveInstanceState);
            hostActivity = getActivity();

            clearButton.setOnClickListener(this);
            historyDao = SearchHistoryDao.getInstance(getActivity().getApplicationContext());
            // A value in the arguments overrides the field, whichever constructor was used.
            if (getArguments() != null) {
                channel = getArguments().getInt("channel");
            }

            // A fresh list is filled from the DAO each time the fragment's activity is created.
            historyItems = new LinkedList<CacheKey>();
            loadHistory(historyItems);

            historyAdapter = new SearchHistoryAdapter(hostActivity, historyItems);
            historyList.setAdapter(historyAdapter);
            historyList.setOnItemClickListener(this);
            historyAdapter.setDeleteListener(this);

            // The whole history block is hidden when the channel has no saved keywords.
            if (historyItems.size() == 0) {
                historyContainer.setVisibility(View.GONE);
            } else {
                historyContainer.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View view) {
            // Clearing empties the in-memory list, deletes the channel's rows through the DAO,
            // refreshes the adapter and hides the block.
            if (view.getId() == R.id.btnClearHistory) {
                historyItems.clear();
                // The channel is widened to long for this DAO call.
                historyDao.clearHistory((long) channel);
                historyAdapter.notifyDataSetChanged();
                historyContainer.setVisibility(View.GONE);
            }
        }

        private void loadHistory(List<CacheKey> historyItems) {
            // A null result from the DAO is treated as an empty history.
            List<CacheKey> history = historyDao.getHistory(channel);
            if (history != null) {
                historyItems.addAll(history);
            }
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // The callback is optional. Without it, clicking an entry does nothing.
            if (activity instanceof SearchCallback) {
                searchCallback = (SearchCallback) activity;
            } else {
                LogUtils.log("activity must implements DoSearchCallback",
                        searchCallback);
            }
        }

        @Override
        public void onItemClick(AdapterView<?> listView, View view,
                int position, long id) {
            // The entry's keyword goes to the host's onQuerySubmitted, which only fills the search
            // box.
            CacheKey key = historyItems.get(position);

            if (searchCallback != null) {
                searchCallback.onQuerySubmitted(key.getKey());
            }
        }

        @Override
        public void onDelete(CacheKey key) {
            // Both null checks let a delete that comes before onActivityCreated skip the step
            // whose object is not yet set up. The list entry is removed with List.remove, which
            // uses CacheKey's equals, and the DAO row is deleted by kind and key.
            if (historyItems != null) {
                historyItems.remove(key);
                historyAdapter.notifyDataSetChanged();
            }
            if (historyDao != null) {
                historyDao.delete(key.getKind(), key.getKey());
            }
        }

        @Override
        public void onSearchRequested(String keyword) {
            int index = indexOfKeyword(keyword, historyItems);
            // Example: with history [a, b, c], searching "c" finds index 2. The entry's version
            // goes up by 1, its timestamp becomes now, and the list becomes [c, a, b] before the
            // DAO row is updated.
            if (index > -1 && index < historyItems.size()) {
                // Known keyword: bump its count and move it to the top
                CacheKey cacheKey = historyItems.remove(index);
                cacheKey.setVersion(cacheKey.getVersion() + 1);
                cacheKey.setTimestamp(System.currentTimeMillis());
                historyItems.add(0, cacheKey);
                historyDao.update(cacheKey);
            } else {
                // An unknown keyword is stored as a new row for this channel, with version 1 and
                // the current time.
                CacheKey cacheKey = new CacheKey();
                cacheKey.setKind(channel);
                cacheKey.setVersion(1);
                cacheKey.setTimestamp(System.currentTimeMillis());
                cacheKey.setKey(keyword);
                historyDao.insert(cacheKey);
            }
            historyAdapter.notifyDataSetChanged();
        }

        /**
         * Returns the position of the first entry whose key exactly equals the keyword (matching
         * is case-sensitive), or -1 when none does.
         */
        private int indexOfKeyword(String keyword, List<CacheKey> history) {
            int index = 0;
            for (CacheKey cacheKey : history) {
                if (cacheKey.getKey().equals(keyword)) {
                    return index;
                }
                index++;
            }
            return -1;
        }
    }

    /**
     * Implemented by fragments in the search container that want each non-empty submitted keyword.
     */
    public interface SearchQueryListener {
        void onSearchRequested(String keyword);
    }
}
