/*
 * Shows one newspaper article in a web view and lets the user add it to or remove it from
 * favourites. The article id, title and detail URL come from intent extras; when a jsonurl extra
 * is present, LoadArticleTask fetches and parses that JSON off the UI thread, then replaces url,
 * articleUrl and the title before loading the reader page. The collect and share buttons stay
 * disabled until a page finishes loading. Favourite state is read once from the shared AccountInfo
 * instance and then tracked in collected.
 */
package com.gartetor.scholarship.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chaoxing.core.util.StringHelper;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.AccountInfo;
import com.gartetor.scholarship.AppConfig;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.data.ScholarshipFetcher;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.ui.WebViewListener;
import com.gartetor.ui.WebViewer;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.ToastHelper;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebView;

public class NewsPaperWebViewer extends WebViewer implements View.OnClickListener {

	/**
	 * All three come from intent extras and may be replaced by LoadArticleTask; articleUrl is
	 * stored as the favourite's detail URL.
	 */
	private String articleDxid, articleUrl, articleTitle;
	private AccountInfo favoriteStore;
	private LoadArticleTask loadTask;
	/**
	 * Mirrors whether articleDxid is a favourite and decides whether a collect click adds or
	 * removes.
	 */
	private boolean collected = false;
	private TextView titleView;
	private ImageView collectButton, shareButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		articleTitle = getIntent().getStringExtra("title");
		articleDxid = getIntent().getStringExtra("dxid");
		articleUrl = getIntent().getStringExtra("durl");
		// titleView and both buttons are only assigned in initViews, which must have run by the
		// time super.onCreate returns.
		titleView.setText(articleTitle);

		webClient.setWebViewListener(pageListener);
		collectButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);

		favoriteStore = AccountInfo.getInstance();
		if (favoriteStore.isFavorite(articleDxid)) {
			collected = true;
			collectButton.setImageResource(R.drawable.rss_collected);
		} else {
			collected = false;
			collectButton.setImageResource(R.drawable.rss_uncollected);
		}
		
		String jsonUrl = getIntent().getStringExtra("jsonurl");
		if (jsonUrl != null) {
			// A previous task that is still running is cancelled before a new one starts.
			if (loadTask != null && !loadTask.isCancelled()) {
				loadTask.cancel(true);
			}
			loadTask = new LoadArticleTask();
			loadTask.execute(new String[] { jsonUrl });
		}
	}
	
	@Override
	protected void setContentLayout() {
		setContentView(R.layout.newspaper_webview);
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		
		titleView = (TextView) findViewById(R.id.tvTitle);
		
		if (AppConfig.showFooter) {
			findViewById(R.id.footer).setVisibility(View.VISIBLE);
		}

		collectButton = (ImageView) findViewById(R.id.rss_read_collect);
		// Both buttons start disabled; pageListener enables them once a page has finished loading.
		collectButton.setEnabled(false);
		shareButton = (ImageView) findViewById(R.id.rss_read_share);
		shareButton.setEnabled(false);
		findViewById(R.id.btnDone).setVisibility(View.GONE);
		findViewById(R.id.rss_read_text).setVisibility(View.GONE);
	}

	/**
	 * Only steps back in web history and never closes the activity, unlike onBackPressed.
	 */
	@Override
	protected void handleBack() {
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
			overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Only the collect button is handled. Removing needs nothing more, but adding needs a
		// non-empty url, since it becomes the favourite's cover; without one a toast says there is
		// no content to collect.
		if (v.getId() == R.id.rss_read_collect) {
			if (collected) {
				favoriteStore.removeFavorite(buildFavorite());
				updateCollectState(false);
			} else if (!StringHelper.isEmpty(url)) {
				favoriteStore.addFavorite(buildFavorite());
				updateCollectState(true);
			} else {
				ToastHelper.showToast(getApplicationContext(), "内容为空，暂不支持收藏");
			}
		}
	}

	/**
	 * Each call builds a new record; the insert time is whole seconds since the epoch, cast to
	 * int.
	 */
	private RssFavoriteInfo buildFavorite() {
		RssFavoriteInfo favorite = new RssFavoriteInfo();
		favorite.setNewsId(articleDxid);
		favorite.setTitle(articleTitle);
		favorite.setDetailUrl(articleUrl);
		favorite.setCover(url);
		favorite.setResourceType(13);
		favorite.setInsertTime((int) (System.currentTimeMillis() / 1000));
		
		// The "from" extra is stored as the favourite's author.
		favorite.setAuthor(getIntent().getStringExtra("from"));
		return favorite;
	}

	/**
	 * Keeps collected, the button icon and the confirmation toast in step.
	 */
	private void updateCollectState(boolean state) {
		if (state) {
			collected = true;
			collectButton.setImageResource(R.drawable.rss_collected);
			ToastHelper.showToast(getApplicationContext(), getApplicationContext().getString(R.string.message_add_to_favorite));
		} else {
			collected = false;
			collectButton.setImageResource(R.drawable.rss_uncollected);
			ToastHelper.showToast(getApplicationContext(),
					getApplicationContext().getString(R.string.message_remove_from_favorite));
		}
	}
	
	public WebViewListener pageListener = new WebViewListener() {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			collectButton.setEnabled(true);
			shareButton.setEnabled(true);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		}

		@Override
		public boolean onOverridUrlLoading(WebView view, String url) {
			return false;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Fetches the article JSON in the background and applies it on the UI thread; a null result,
	 * as from a null URL, changes nothing.
	 */
	private class LoadArticleTask extends MyAsyncTask {

		@Override
		protected void onPostExecute(Object result) {
			showResult((SearchResultInfo) result);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return fetchSearchResult((String[]) params);
		}

		protected SearchResultInfo fetchSearchResult(String... params) {
			String jsonUrl = params[0];
			SearchResultInfo articleInfo = null;
			if (jsonUrl != null) {
				String json = NetworkUtils.getContent(jsonUrl);
				articleInfo = ScholarshipFetcher.parseSearchResult(json);
			}
			return articleInfo;
		}

		@Override
		protected void onPreExecute() {
			webClient.showLoading();
		}

		protected void showResult(SearchResultInfo articleInfo) {
			if (articleInfo != null) {
				// url is the reader page that gets loaded; articleUrl becomes the favourite's
				// detail URL.
				url = articleInfo.getReaderUrl();
				articleUrl = articleInfo.getUrl();
				articleTitle = articleInfo.getTitle();
				titleView.setText(articleTitle);
				loadUrl(url);
			}
		}
	}
	
}
