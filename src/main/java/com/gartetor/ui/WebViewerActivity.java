/*
 * Shows a web page in a WebView wrapper, taking the address and title from the launching Intent's
 * "url" and "title" extras. onCreate builds the layout and views, creates a WebClient, attaches an
 * anonymous WebViewListener that forwards the five abstract page events to overridable hooks
 * (onPageStart, onPageEnd, onPageError, onPageSslError, loadUrlInView), and only then loads the
 * URL. The back button and a rightward fling close the page with the same slide-out animation. The
 * back key first steps back through the page history and closes only when there is nothing to go
 * back to.
 */
package com.gartetor.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.chaoxing.core.ResourceUtils;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebView;

public class WebViewerActivity extends GestureBaseActivity implements GestureDetector.OnGestureListener{

	private final String tag = WebViewerActivity.class.getSimpleName();
	
	protected WebClient webClient;
	protected TextView tvTitle;
	protected Button   btnBack;
	
	protected String url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // The activity is its own gesture listener, so swipes reach onFling below.
	    setGestureDetector(new GestureDetector(this, this));
	    initLayout();
	    initViews();
		webClient = new WebClient(this);
		// The listener is attached before loadUrl so that the first page's events already reach
		// the hooks.
		webClient.setWebViewListener(listener);
		// The URL is read after the views exist; with no "url" extra, url stays null and nothing
		// is loaded here.
		readUrlExtra();
		if(url != null){
			webClient.loadUrl(url);
		}
	}

	/**
	 * As a field initializer this exists before onCreate runs, so it is never null when it is
	 * handed to the WebClient.
	 */
	WebViewListener listener = new WebViewListener() {
		
		@Override
		public boolean onOverridUrlLoading(WebView view, String url) {
			// Returning true tells the web view that the app handles the navigation itself; the
			// default loadUrlInView loads the link in the same view, and subclasses can override
			// it to intercept links.
			loadUrlInView(view, url);
			return true;
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			onPageError(view,errorCode,description,failingUrl);
		}
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			onPageSslError(view,handler,error);
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			onPageStart(view,url,favicon);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			onPageEnd(view,url);
		}
	};
	
	/**
	 * 初始化布局
	 */
	protected void initLayout(){
	    setContentView(ResourceUtils.getResourceId(this, "layout", "webviewer"));
	}
	
	/** 
	 * 读取url
	 */
	protected void readUrlExtra() {
	    Intent data = getIntent();
	    url = data.getStringExtra("url");
	}
	
	/** 
	 * 初始化视图
	 */
	protected void initViews(){
	    btnBack = (Button) findViewById(ResourceUtils.getResourceId(this, "id", "btnBack"));
	    tvTitle = (TextView) findViewById(ResourceUtils.getResourceId(this, "id", "tvTitle"));
	    tvTitle.setText(getIntent().getStringExtra("title"));
	    tvTitle.setVisibility(View.VISIBLE);
	    
	    btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			    WebViewerActivity.this.finish();
			    overridePendingTransition(ResourceUtils.getResourceId(WebViewerActivity.this, "anim", "scale_in_left"),ResourceUtils.getResourceId(WebViewerActivity.this, "anim", "slide_out_right"));
			}
		});
	}
	
	/** 网页可后退时先后退，否则关闭页面 **/
	protected void goBack(){
		if(webClient.canGoBack()){
			webClient.goBack();
		}else{
			finish();
			overridePendingTransition(ResourceUtils.getResourceId(this, "anim", "scale_in_left"),ResourceUtils.getResourceId(this, "anim", "slide_out_right"));
		}
	}
	
	@Override
	public void onBackPressed() {
	    this.goBack();
	}

	@Override
	protected void onPause() {
	    super.onPause();
	}

	@Override
	protected void onResume() {
	    super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebClient is released on every destroy, so the activity must not use it afterwards.
		webClient.destroy();
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Only rightward drags count, because a negative dx never exceeds the non-negative |dy|.
		// Example: from x=100 to x=200 with dy=30 gives dx=100, which beats both 30 and 50, so
		// with a horizontal speed over 50 the page closes.
		boolean isXGreaterThanY = (e2.getX()-e1.getX()) > Math.abs(e2.getY() - e1.getY());
		if(e2.getX()-e1.getX() > 50 && Math.abs(velocityX) > 50 && isXGreaterThanY){
			finish();
			overridePendingTransition(ResourceUtils.getResourceId(this, "anim", "scale_in_left"),ResourceUtils.getResourceId(this, "anim", "slide_out_right"));
			return true;
		}
		return false;
	}

	public void onLongPress(MotionEvent e) {
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	/**
	 * These hooks are empty by default, so errors and SSL problems are ignored unless a subclass
	 * overrides them.
	 */
	public void onPageError(WebView mWebView, int errorCode,String description, String failingUrl){}
	
	public void onPageSslError(WebView mWebView, SslErrorHandler handler, SslError error){}
	
	public void onPageStart(WebView mWebView, String url, Bitmap favicon){}
	
	public void onPageEnd(WebView mWebView, String url){}
	
	public void loadUrlInView(WebView view, String url){
		view.loadUrl(url);
	}
}
