/*
 * Lists a book's comments page by page and lets the user post a new one. Comments load on a
 * LoadCommentsThread from commentUrl plus a page-size suffix and pageNum. ReviewHandler on the
 * main thread appends them, removes the more footer once totalCount items are shown, and chains
 * the next page when scrolling reaches the end. Posting runs on its own thread; on success the
 * input is cleared, the keyboard hidden and the list reloaded from page 1. A text watcher caps the
 * comment at maxLength characters and shows how many are left.
 */
package com.gartetor.scholarship.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chaoxing.core.BaseActivity;
import com.gartetor.util.ActivityHelper;
import com.gartetor.util.GestureBackListener;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.ToastHelper;
import com.gartetor.scholarship.ApiUrls;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.net.ScholarshipFetcher;
import com.gartetor.scholarship.document.BookReview;

import java.util.ArrayList;
import java.util.List;

public class BookReviewActivity extends BaseActivity implements TextWatcher,
		View.OnClickListener, AbsListView.OnScrollListener {
	private ListView reviewList;
	private BookReviewAdapter reviewAdapter;

	private View headerView;
	private EditText reviewInput;
	private TextView limitText;
	private CheckBox shareCheckBox;
	private Button sendButton;

	private View moreFooter;
	private View noInfoFooter;
	private RelativeLayout moreLayout;
	private RelativeLayout sendingLayout;
	private Button moreButton;
	private TextView noInfoText;
	private View loadingView;

	private InputMethodManager inputMethodManager;

	private List<BookReview> reviews;
	private String dxid;
	private String commentUrl; // 评论地址
	private String bookName;
	private String urlPrefix = "http://reader.example/api/note/comment/getComments.jspx?dxid=";
	/**
	 * Page size 20; each loader appends pageNum after this suffix.
	 */
	private String urlSuffix = "&pageSize=20&pageNum=";
	private int maxLength = 500;

	/**
	 * One-based page index. It is raised only when MSG_LOAD_MORE finds more to fetch and is reset
	 * to 1 after a successful post.
	 */
	private int pageNum = 1;
	/**
	 * Set when the list end is reached and cleared when the next page arrives or after a post, so
	 * one scroll to the end sends one request.
	 */
	protected boolean loadingMore = false;
	private ReviewHandler resultHandler;

	private GestureDetector gestureDetector;

	/**
	 * Set while a post is running and cleared by MSG_SEND_RESULT for result codes 1 and 0.
	 */
	private boolean sending = false;
	/**
	 * Total count returned by the latest current fetch; written on the loader thread before its
	 * message is posted.
	 */
	private int totalCount;

	private static final int MSG_CLEAR = 0;
	private static final int MSG_LOAD_FIRST = 1;
	private static final int MSG_LOAD_MORE = 2;
	private static final int MSG_LOAD_NEXT = 3;
	private static final int MSG_SEND_RESULT = 4;

	private int remainingLength = maxLength;
	private LoadCommentsThread loadThread;
	/**
	 * Written by the post thread before its message is sent; the handler treats 1 as success and 0
	 * as failure.
	 */
	private int resultCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_review);
		initViews();
		initGestureDetector();
		reviews = new ArrayList<BookReview>();
		resultHandler = new ReviewHandler();
		reviewAdapter = new BookReviewAdapter(this, reviews);
		reviewList.setAdapter(reviewAdapter);

		dxid = getIntent().getStringExtra("dxid");
		bookName = getIntent().getStringExtra("bookName");
		commentUrl = getIntent().getStringExtra("commentUrl");
		// Without a comment URL nothing is fetched, and the loading view set visible in initViews
		// stays shown.
		if (commentUrl != null && !commentUrl.equals("")) {
			loadComments(false); // 填充评论列表
		}
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		reviewInput.addTextChangedListener(this); // 长度监听

		reviewList.setOnScrollListener(this);// 设置滑动监听
		sendButton.setOnClickListener(this);
	}

	private void initViews() {
		reviewList = (ListView) findViewById(R.id.lvReview);
		sendingLayout = (RelativeLayout) findViewById(R.id.rlSending);
		loadingView = findViewById(R.id.pbLoading);
		loadingView.setVisibility(View.VISIBLE);

		headerView = LayoutInflater.from(this).inflate(
				R.layout.book_review_list_item_header_view, null);
		reviewInput = (EditText) headerView.findViewById(R.id.etBookReview);
		limitText = (TextView) headerView.findViewById(R.id.tvReviewLimit);
		limitText.setText(String.format(
				getResources().getString(R.string.book_review_num_limit),
				maxLength));
		shareCheckBox = (CheckBox) headerView.findViewById(R.id.cbShareTo);
		sendButton = (Button) headerView.findViewById(R.id.ibtnReview);
		// The input sits in a list header, so it scrolls together with the comments.
		reviewList.addHeaderView(headerView);

		moreFooter = LayoutInflater.from(this).inflate(
				R.layout.listview_footer_more, null);
		moreLayout = (RelativeLayout) moreFooter.findViewById(R.id.rlWaitMore);
		moreButton = (Button) moreFooter.findViewById(R.id.btnMore);
		// This footer is removed by appendReviews once every comment is shown.
		reviewList.addFooterView(moreFooter);

		moreButton.setVisibility(View.GONE);
		reviewList.setFooterDividersEnabled(false);
		moreLayout.setVisibility(View.GONE);

		noInfoFooter = LayoutInflater.from(this).inflate(
				R.layout.book_review_no_infor, null);
		noInfoText = (TextView) noInfoFooter.findViewById(R.id.tvNoInfor);
		noInfoText.setVisibility(View.GONE);
		reviewList.addFooterView(noInfoFooter);
	}

	private void initGestureDetector() {
		gestureDetector = new GestureDetector(this, new GestureBackListener(
				this) {
			@Override
			public void onSwipeBack() {
				ActivityHelper.goBack(BookReviewActivity.this);
			}
		});
	}

	class ReviewHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Posted before a first-page fetch, so a reload after a post replaces the list instead
			// of adding to it.
			case MSG_CLEAR:
				reviews.clear();
				reviewAdapter.notifyDataSetChanged();
				break;
			case MSG_LOAD_FIRST:
				moreLayout.setVisibility(View.GONE);
				appendReviews((List<BookReview>) msg.obj);
				reviewAdapter.notifyDataSetChanged();
				// totalCount was set before this message was posted, so it matches the page just
				// received.
				if (totalCount == 0) {
					noInfoText.setVisibility(View.VISIBLE);
				}
				loadingView.setVisibility(View.GONE);
				break;
			case MSG_LOAD_MORE:
				// Fetches only when the total exceeds what is shown. For example, a total of 45
				// with 40 shown moves pageNum from 2 to 3.
				if (totalCount > reviews.size()) {
					moreLayout.setVisibility(View.VISIBLE);
					pageNum++;
					loadComments(true);
				}
				break;
			case MSG_LOAD_NEXT:
				moreLayout.setVisibility(View.GONE);
				appendReviews((List<BookReview>) msg.obj);
				reviewAdapter.notifyDataSetChanged();
				loadingMore = false;
				break;
			case MSG_SEND_RESULT:
				if (resultCode == 1) {
					ToastHelper.showToast(BookReviewActivity.this, "评论成功");
					sending = false;
					reviewInput.setText("");
					if (inputMethodManager.isActive()) {
						inputMethodManager.hideSoftInputFromWindow(
								reviewInput.getWindowToken(), 0);
					}
					if (noInfoText.getVisibility() != View.GONE) {
						noInfoText.setVisibility(View.GONE);
					}
					// Restarts at page 1 so the new comment appears in a fresh first page.
					pageNum = 1;
					loadingMore = false;
					loadComments(false); // 加载点评列表
				} else if (resultCode == 0) {
					ToastHelper.showToast(BookReviewActivity.this, "评论失败");
					sending = false;
				}
				break;
			default:
				break;
			}
		}

		private void appendReviews(List<BookReview> rs) {
			if (rs != null) {
				reviews.addAll(rs);
				rs.clear();
			}
			// Once the shown count reaches totalCount the more footer is removed; with a total of
			// 0 this happens on the first load.
			if (reviews.size() >= totalCount) {
				reviewList.removeFooterView(moreFooter);
			}
		}

	}

	/**
	 * Cancels any earlier loader so its result is dropped. A fetch already under way still runs,
	 * but totalCount is only written when the thread is still current.
	 */
	protected void loadComments(boolean clearCurrent) {
		if (loadThread != null)
			loadThread.setCancelled(true);
		loadThread = new LoadCommentsThread(clearCurrent);
		loadThread.start();
	}

	class LoadCommentsThread extends Thread {
		/**
		 * True appends the fetched page through MSG_LOAD_NEXT; false empties the list first and
		 * sends MSG_LOAD_FIRST.
		 */
		private boolean clear = false;
		private boolean cancelled = false;

		public LoadCommentsThread(boolean clear) {
			this.clear = clear;
		}

		@Override
		public void run() {
			if (!clear)
				resultHandler.obtainMessage(MSG_CLEAR).sendToTarget();

			ArrayList<BookReview> reviews = new ArrayList<BookReview>();
			// pageNum is read when the thread runs, after the handler has already raised it for a
			// next page.
			String url = commentUrl + urlSuffix + pageNum;
			int count = ScholarshipFetcher.fetchReviews(url, reviews);
			if (isCancelled()) {
				return;
			}
			totalCount = count;
			if (clear) {
				resultHandler.obtainMessage(MSG_LOAD_NEXT, reviews)
						.sendToTarget();
			} else {
				resultHandler.obtainMessage(MSG_LOAD_FIRST, reviews)
						.sendToTarget();
			}
		}

		public boolean isCancelled() {
			return cancelled;
		}

		public void setCancelled(boolean cancelled) {
			this.cancelled = cancelled;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (remainingLength == 0) {
			// 已达到最大字数
			s.subSequence(0, start);
		} else if (count > remainingLength) {
			// 超出字数限制
			s.subSequence(0, start + remainingLength);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Cuts the text at maxLength, then shows the remaining count, for example 500 minus 120
		// typed gives 380.
		if (s.length() > maxLength) s.delete(maxLength, s.length());
		remainingLength = maxLength - s.length();
		limitText.setText(String.format(
				getResources().getString(R.string.book_review_num_limit),
				remainingLength));
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fires when the last item is visible. A total above 3 skips the case where only the
		// header and the two footers are present.
		if (totalItemCount > 3 && totalItemCount == (firstVisibleItem + visibleItemCount)) {
			if (!loadingMore) { // 滑动到底部，加载更多
				loadingMore = true;
				moreLayout.setVisibility(View.VISIBLE);
				// Posted instead of loading here; the handler checks the total against the shown
				// items before raising pageNum.
				resultHandler.obtainMessage(MSG_LOAD_MORE).sendToTarget();

			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ibtnReview) {
			String review = reviewInput.getText().toString();
			review = review.trim();
			if (review != null && !review.equals("")) {
				// A missing dxid, or a post already under way, posts resultCode 0; that shows the
				// failure toast and clears sending.
				if (dxid != null && !dxid.equals("") && !sending) {
					try {
						// The comment and book name are URL-encoded before being placed with dxid
						// into the post format.
						review = NetworkUtils.urlEncode(review);
						final String bName = NetworkUtils.urlEncode(bookName);
						final String url = String.format(
								ApiUrls.commentPostFormat, dxid, bName, review);
						sending = true;
						new Thread() {
							@Override
							public void run() {
								// resultCode is set before the message is posted, so the handler
								// reads this post's result.
								resultCode = ScholarshipFetcher.postComment(url, null);
								resultHandler.obtainMessage(MSG_SEND_RESULT,
										null).sendToTarget();
							}
						}.start();

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					resultCode = 0;
					resultHandler.obtainMessage(MSG_SEND_RESULT).sendToTarget();
				}
			} else {
				ToastHelper.showToast(this, "评论内容不能为空！");
			}
		}

	}

	@Override
	public void onBackPressed() {
		// Finishes with the slide animation without calling the default back handling.
		finish();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (gestureDetector.onTouchEvent(event)) {
			return true;
		}

		return super.dispatchTouchEvent(event);
	}
}
