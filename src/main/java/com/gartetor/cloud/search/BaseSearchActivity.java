/*
 * Runs a search screen: the user types, speaks or picks a keyword, and a submitted keyword is
 * recorded in the history fragment and then passed to onSearch, which subclasses extend. initViews
 * wires the text box, icons and button to onClick, and the keyboard's search, done, next or Enter
 * also reach submitSearch. The history fragment is reused after recreation or else created for the
 * channel extra, and it calls back into onSearch when a past keyword is tapped. lastKeyword
 * carries the latest typed or spoken keyword so onResume can put it back. finishWithResult returns
 * the box text plus extra values to the caller.
 */
package com.gartetor.cloud.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chaoxing.core.BaseActivity2;
import com.gartetor.bookstore.R;
import com.gartetor.bookstore.document.OpdsLibraryInfo;
import com.gartetor.bookstore.ui.SearchOpdsResultActivity;
import com.gartetor.bookstore.util.OpdsLibraryUtil;
import com.gartetor.util.StringUtil;
import com.gartetor.ui.SpeechActivity;

public class BaseSearchActivity extends BaseActivity2 implements
        View.OnClickListener, TextView.OnEditorActionListener, SearchCallback {
    private static final int REQUEST_SPEECH = 100;

    /**
     * Key for the keyword read from the launch intent in onResume and written into the result by
     * finishWithResult.
     */
    public static final String EXTRA_KEYWORD = "keyword";

    protected EditText searchEdit;
    protected ImageView searchIcon;

    protected ImageView deleteButton;
    protected Button searchButton;
    protected ImageView speakButton;

    /**
     * Last submitted or spoken keyword, set by submitSearch and onActivityResult; in onResume it
     * takes precedence over the launch extra.
     */
    protected String lastKeyword;
    /**
     * Read from the "channel" extra (0 if absent) and handed to the history fragment as its type,
     * so each channel keeps its own history.
     */
    protected int channel;

    protected  SearchHistoryFragment historyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_search);

        // Subclass overrides of initViews run here, after the layout is set and before the hint
        // and channel are applied.
        initViews();
        if (searchEdit != null) {
            searchEdit.setOnEditorActionListener(this);
            searchEdit.setHint(getSearchHint());
        }

        // Must be read before createHistoryFragment below, which passes it on; otherwise the
        // fragment would always get 0.
        channel = getIntent().getIntExtra("channel", 0);

        // After recreation the fragment manager has already restored the fragment in the
        // container, so it is reused instead of stacking a second one.
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        if (restored instanceof SearchHistoryFragment) {
            historyFragment = (SearchHistoryFragment) restored;
        } else {
            showFragment(createHistoryFragment());
        }
    }

    protected void initViews() {
        speakButton = (ImageView) findViewById(R.id.ivSpeak);
        searchEdit = (EditText) findViewById(R.id.etSearch);
        deleteButton = (ImageView) findViewById(R.id.ivDelete);
        searchIcon = (ImageView) findViewById(R.id.ivSearch);

        searchButton = (Button) findViewById(R.id.btnSearch);

        bindClick(searchEdit);
        bindClick(speakButton);
        bindClick(deleteButton);
        bindClick(searchIcon);
        bindClick(searchButton);
    }

    protected void bindClick(View v) {
        if (v != null) {
            v.setOnClickListener(this);
        }
    }

    /**
     * Base behaviour shows the keyword and hides the keyboard; as the bookstore's search (extra
     * "lib") it also searches that library. Subclasses act on the search.
     */
    public void onSearch(String keyword) {
        searchEdit.setText(keyword);
        searchEdit.setSelection(keyword.length());

        hideKeyboard();
        // The keyword is URL-encoded for the library search, e.g. "a b" becomes "a%20b".
        OpdsLibraryInfo lib = getIntent().getParcelableExtra("lib");
        if (lib != null) {
            searchLibrary(lib, Uri.encode(keyword));
        }
    }

    /**
     * A built-in library lists its books for the keyword; a catalogue gets back its search
     * template filled with it as "searchPath".
     */
    private void searchLibrary(OpdsLibraryInfo lib, String keyword) {
        // A positive id opens the in-app results screen with the raw template and encoded keyword
        // kept apart; otherwise the template is filled here and returned to the caller.
        if (OpdsLibraryUtil.getLibraryIdByUrl(lib) > 0) {
            Intent intent = new Intent(this, SearchOpdsResultActivity.class);
            intent.putExtra("lib", lib);
            intent.putExtra("keyWord", keyword);
            intent.putExtra("searchPath", lib.getSearchUrl());
            startActivity(intent);
        } else {
            Bundle params = new Bundle();
            // e.g. a template ending "q=%s" with keyword "a%20b" yields "q=a%20b"; String.replace
            // substitutes every %s.
            params.putString("searchPath", lib.getSearchUrl().replace("%s", keyword));
            finishWithResult(params, true);
        }
    }

    private Fragment createHistoryFragment() {
        return SearchHistoryFragment.newInstance(channel);
    }

    /**
     * The old fragment is removed and the new one added in two separate commits. The argument must
     * be a SearchHistoryFragment, or the cast throws ClassCastException.
     */
    protected void showFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (historyFragment != null) {
            fragmentManager.beginTransaction().remove(historyFragment).commit();
        }

        historyFragment = (SearchHistoryFragment) fragment;
        fragmentManager.beginTransaction()
                .add(R.id.fragmentContainer, historyFragment).commit();
    }

    protected String getSearchHint() {
        return this.getString(R.string.search_tip);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivSearch) {
            submitSearch();
        } else if (id == R.id.ivDelete) {
            searchEdit.setText("");
        } else if (id == R.id.ivSpeak) {
            startActivityForResult(new Intent(this, SpeechActivity.class),
                    REQUEST_SPEECH);
        } else if (id == R.id.btnSearch) {
            submitSearch();
        } else if (id == R.id.etSearch) {
            // historyFragment is typed SearchHistoryFragment, so this is true only when it is
            // null; tapping the box then recreates the history list.
            if (!(historyFragment instanceof SearchHistoryFragment)) {
                showFragment(createHistoryFragment());
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_NEXT
                || (event != null && event.getAction() == KeyEvent.ACTION_UP && event
                        .getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            submitSearch();
        }
        // Returns true for every action, so the editor's default handling is consumed even when
        // nothing is submitted.
        return true;
    }

    /**
     * Empty text is ignored; otherwise the keyword is remembered and added to history before
     * onSearch runs, since onSearch may finish the activity.
     */
    private void submitSearch() {
        hideKeyboard();
        String keyword = searchEdit.getText().toString();
        if (keyword != null && !keyword.equals("")) {
            lastKeyword = keyword;

            if (historyFragment != null) {
                historyFragment.addHistory(keyword);
            }
            onSearch(keyword);
        }
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // 判断软键盘是否显示
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(
                    searchEdit.getWindowToken(), 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The launch keyword fills the box first, then lastKeyword overrides it; e.g. launched
        // with "x" after the user searched "y", the box shows "y".
        String keyword = getIntent().getStringExtra(EXTRA_KEYWORD);
        if (!StringUtil.isEmpty(keyword)) {
            searchEdit.setText(keyword);
        }

        if (!StringUtil.isEmpty(lastKeyword) && searchEdit != null) {
            searchEdit.setText(lastKeyword);
        }

        searchEdit.setSelection(searchEdit.getText().length());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SPEECH) {
            if (resultCode == RESULT_OK && data != null) {
                // Stored in lastKeyword too because onResume runs after this callback and would
                // otherwise overwrite the box with the launch keyword.
                lastKeyword = data.getStringExtra("result");
                searchEdit.setText(lastKeyword);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();

        // Applied on every finish, including the one in finishWithResult.
        overridePendingTransition(R.anim.hold,
                R.anim.alpha_out);
    }

    /**
     * The result holds the box text under EXTRA_KEYWORD and isFinishSearch under "isFinish";
     * params are merged last, so a same-named key in params replaces those.
     */
    public void finishWithResult(Bundle params, boolean isFinishSearch) {
        Intent data = new Intent();
        data.putExtra(EXTRA_KEYWORD, searchEdit.getText().toString());
        data.putExtra("isFinish", isFinishSearch);
        if (params != null) {
            data.putExtras(params);
        }
        setResult(Activity.RESULT_OK, data);

        finish();
    }
}
