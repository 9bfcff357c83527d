/*
 * A search panel with six resource types picked on a SelectBar. The search icon, the search layout
 * or an editor search, done, next or enter action checks that the keyword is non-empty, starts the
 * matching result screen, counts the search and closes the panel. Back, the empty llNull area or a
 * touch below a dp boundary close it without searching. The caller learns which case happened from
 * the isFinish extra.
 */
package com.gartetor.scholarship.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chaoxing.core.BaseActivity;
import com.gartetor.util.ActivityStatsHelper;
import com.gartetor.util.DimenUtils;
import com.gartetor.util.ToastHelper;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.widget.SelectBar;

/**
 * Search entry panel: the select bar picks a resource type, and the keyword is sent to that type's
 * result screen, after which this panel closes.
 */
public class SearchResourceActivity extends BaseActivity implements
		View.OnClickListener, View.OnTouchListener, TextView.OnEditorActionListener {

	/**
	 * These are the values of searchType; dispatchSearch maps each one to a single result
	 * activity.
	 */
	public static final int TYPE_CHAPTER = 0;
	public static final int TYPE_BOOK = 1;
	public static final int TYPE_JOURNAL = 2;
	public static final int TYPE_NEWSPAPER = 3;
	public static final int TYPE_VIDEO = 4;
	public static final int TYPE_THESIS = 5;
	protected EditText searchInput;// 搜索框
	private ImageView searchIcon;// 搜索按钮
	private ImageView deleteIcon;// 删除输入内容按钮
	private LinearLayout searchLayout;// 搜索框布局
	private SelectBar selectBar;
	/**
	 * Book is searched until the select bar reports a different choice.
	 */
	private int searchType = TYPE_BOOK;
	/**
	 * The boundary in dp, converted to pixels with DimenUtils.dp2px; a touch further down than
	 * this closes the panel.
	 */
	private int touchBoundaryDp = 170;
	private LinearLayout nullLayout;
	private Intent searchIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_channel_resource);
		bindViews();
		// The first post scrolls the bar fully right once it runs on the view's queue. The second
		// scrolls it back left 1000 ms later.
		selectBar.post(new Runnable() {

			@Override
			public void run() {
				selectBar.fullScroll(View.FOCUS_RIGHT);
			}
		});
		selectBar.postDelayed(new Runnable() {

			@Override
			public void run() {
				selectBar.fullScroll(View.FOCUS_LEFT);
			}
		}, 1000);

		searchIcon.setOnClickListener(this);
		// The IME action is set to search so that onEditorAction receives IME_ACTION_SEARCH.
		searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchInput.setOnEditorActionListener(this);
		deleteIcon.setOnClickListener(this);
		searchLayout.setOnClickListener(this);
		selectBar.setSelectedViewOnClickListener(selectBarListener);
		nullLayout.setOnClickListener(this);
	}

	private void bindViews() {
		searchInput = (EditText) findViewById(R.id.etSearch);
		deleteIcon = (ImageView) findViewById(R.id.ivDelete);
		searchIcon = (ImageView) findViewById(R.id.ivSearch);
		searchLayout = (LinearLayout) findViewById(R.id.llSearch);
		selectBar = (SelectBar) findViewById(R.id.selectBar);
		nullLayout = (LinearLayout) findViewById(R.id.llNull);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The search icon and the whole search layout both start a search, and llNull closes the
		// panel with isFinish false.
		if (id == R.id.ivSearch) {
			startSearch();
		} else if (id == R.id.ivDelete) {
			searchInput.setText("");
		} else if (id == R.id.llSearch) {
			startSearch();
		} else if (id == R.id.llNull) {
			finishWithResult(false);
		}
	}

	protected void startSearch() {
		String keyword = searchInput.getText().toString();
		// Only the exact empty string is rejected with a toast; whitespace-only input still starts
		// a search.
		if (keyword == null || keyword.equals("")) {
			ToastHelper.showText(SearchResourceActivity.this, "请输入搜索内容");
		} else {
			dispatchSearch();
		}
	}

	private void dispatchSearch() {
		switch (searchType) {
		case TYPE_CHAPTER:
			searchIntent = new Intent(SearchResourceActivity.this,
					SearchChapterActivity.class);
			launchSearch(searchIntent);
			ActivityStatsHelper.countChapterSearch(this);
			break;
		case TYPE_BOOK:
			searchIntent = new Intent(SearchResourceActivity.this,
					SearchBookActivity.class);
			launchSearch(searchIntent);
			ActivityStatsHelper.countBookSearch(this);
			break;
		case TYPE_JOURNAL:
			searchIntent = new Intent(SearchResourceActivity.this,
					SearchJournalActivity.class);
			// The journal screen alone also gets a type extra of 0.
			searchIntent.putExtra("type", 0);
			launchSearch(searchIntent);
			ActivityStatsHelper.countJournalSearch(this);
			break;
		case TYPE_NEWSPAPER:
			searchIntent = new Intent(SearchResourceActivity.this,
					SearchNewspaperActivity.class);
			launchSearch(searchIntent);
			ActivityStatsHelper.countNewspaperSearch(this);
			break;
		case TYPE_VIDEO:
			searchIntent = new Intent(SearchResourceActivity.this,
					SearchVideoActivity.class);
			launchSearch(searchIntent);
			ActivityStatsHelper.countVideoSearch(this);
			break;
		case TYPE_THESIS:
			searchIntent = new Intent(SearchResourceActivity.this,
					SearchThesisActivity.class);
			launchSearch(searchIntent);
			ActivityStatsHelper.countThesisSearch(this);
			break;
		default:
			break;
		}
	}

	/** Every result screen gets the typed keyword as "searchKeyWord" and encodes it itself. */
	private void launchSearch(Intent intent) {
		intent.putExtra("searchKeyWord", searchInput.getText().toString());
		startActivity(intent);
		// Closes with isFinish true only after the result screen has been started.
		finishWithResult(true);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Enter counts only on key up, so a single press searches once. The event is consumed
		// whether or not it starts a search.
		if (actionId == EditorInfo.IME_ACTION_SEARCH
				|| actionId == EditorInfo.IME_ACTION_DONE
				|| actionId == EditorInfo.IME_ACTION_NEXT
				|| (event != null && event.getAction() == KeyEvent.ACTION_UP && event
						.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			startSearch();
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		finishWithResult(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a press below the boundary closes the panel and is consumed; every other event goes
		// to the default handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& event.getY() > DimenUtils.dp2px(this, touchBoundaryDp)) {
			finishWithResult(false);
			return true;
		} else {
			return super.onTouchEvent(event);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Same boundary check as onTouchEvent, but here every event is consumed, whatever its
		// position.
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& event.getY() > DimenUtils.dp2px(this, touchBoundaryDp)) {
			finishWithResult(false);
		}
		return true;
	}

	/**
	 * Always sets RESULT_OK. isFinish is true only from launchSearch and false from every dismiss
	 * path.
	 */
	public void finishWithResult(boolean isFinish) {
		Intent i = new Intent();
		i.putExtra("isFinish", isFinish);
		setResult(RESULT_OK, i);
		finish();
		overridePendingTransition(R.anim.hold, R.anim.alpha_out);
	}

	SelectBar.OnBarSelectListener selectBarListener = new SelectBar.OnBarSelectListener() {
		@Override
		public void onBarSelected(View v) {
			// Each bar item sets searchType and the matching hint; any other id changes neither.
			if (v.getId() == R.id.llChapter) {
				searchType = TYPE_CHAPTER;
				searchInput.setHint(R.string.please_input_chapter_keyword);
			} else if (v.getId() == R.id.llBook) {
				searchType = TYPE_BOOK;
				searchInput.setHint(R.string.please_input_book_keyword);
			} else if (v.getId() == R.id.llJournal) {
				searchType = TYPE_JOURNAL;
				searchInput.setHint(R.string.please_input_journal_keyword);
			} else if (v.getId() == R.id.llNewspaper) {
				searchType = TYPE_NEWSPAPER;
				searchInput.setHint(R.string.please_input_newspaper_keyword);
			} else if (v.getId() == R.id.llVideo) {
				searchType = TYPE_VIDEO;
				searchInput.setHint(R.string.please_input_video_keyword);
			} else if (v.getId() == R.id.llThesis) {
				searchType = TYPE_THESIS;
				searchInput.setHint(R.string.please_input_thesis_keyword);
			}
		}

		@Override
		public void onAnimationFinished() {
		}
	};

}
