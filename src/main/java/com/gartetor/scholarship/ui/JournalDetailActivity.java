/*
 * Shows the detail page of one journal article and lets the user read it online, ask for the full
 * text to be delivered by email, or add it to or remove it from favorites. The activity copies its
 * intent extras into the arguments of one nested fragment, which does all the work. The fragment
 * finds the article's dxid from its arguments or from parameters of its URLs, sets the favorite
 * icon, and starts a background fetch. The fetch results reach the UI thread through
 * DetailHandler, which fills the text fields and reveals the read and transfer links. Clicks on
 * those links open a PDF reader, a journal loading screen or a web viewer, and a read is recorded
 * as a statistic when the launched screen returns RESULT_OK.
 */
package com.gartetor.scholarship.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chaoxing.core.BaseActivity2;
import com.chaoxing.core.util.PopupWindowHelper;
import com.chaoxing.core.util.StringHelper;
import com.chaoxing.core.widget.DialogBuilder;
import com.chaoxing.dao.ShelfDao;
import com.gartetor.util.ActivityHelper;
import com.gartetor.util.ActivityStatsHelper;
import com.gartetor.util.EmailValidator;
import com.gartetor.util.GestureBackListener;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.ToastHelper;
import com.gartetor.document.BookDetailUrlInfo;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.AccountInfo;
import com.gartetor.scholarship.ApiUrls;
import com.gartetor.scholarship.ConstantFields;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.api.ScholarshipFetcher;
import com.gartetor.scholarship.document.IdNamePair;
import com.gartetor.ui.TitledWebViewer;
import com.gartetor.widget.GestureRelativeLayout;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import roboguice.fragment.RoboFragment;

/**
 * 期刊详情界面
 */

public class JournalDetailActivity extends BaseActivity2
{	
	public static int sourceType=1;
	/**
	 * The fragment stores one of these in pageSource. DETAIL_KEY is compared only with
	 * SOURCE_DXNUMBER, which switches loading to a URL built from the dxNumberUrl and d extras.
	 */
	public static final int SOURCE_DEFAULT = 1;
	public static final int SOURCE_SEARCH = 2;
	public static final int SOURCE_SHARE = 1;
	public static final int SOURCE_ONLINE = 2;		//有序号的，提交搜索来源
	public static final int SOURCE_DXNUMBER = 3;	//通过传来的dxNumber来加载包括外文期刊
	
	/**
	 * These serve both as intent extra names and as fragment argument names. EMAIL_KEY and
	 * TITLE_KEY are instead query parameter names inside the transfer URL.
	 */
	public static String DETAIL_KEY="_key_jourjal_detail";
	public static String DXNUMBER_URL_KEY="dxNumberUrl";
	public static String D_KEY="d";
	
	public static String EMAIL_KEY="mf.email";
	public static String TITLE_KEY="mf.title";
	public static final String LANGUAGE_CHINESE_KEY="JournalDetailActivity_lanuage_chinese";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// With no content container there is nowhere to attach the fragment, so the activity
		// closes at once.
		View contentView = findViewById(android.R.id.content);
	    if (contentView == null)
	    {
	        finish();
	        return;
	    }
	    
	    FragmentManager fm = getSupportFragmentManager();
	    // The fragment is added only when none exists, so a fragment restored after recreation is
	    // not added a second time.
	    if (fm.findFragmentById(android.R.id.content) == null) 
	    {
	        JournalDetailFragment frag = new JournalDetailFragment();
	        
	    	Bundle bundle = new Bundle();
			bundle.putParcelable("searchResultInfo", getIntent().getParcelableExtra("searchResultInfo"));
			bundle.putBoolean("isFromFavorite",getIntent().getBooleanExtra("isFromFavorite",false));
			// When the extra is missing, the page defaults to the Chinese interface.
			bundle.putBoolean(LANGUAGE_CHINESE_KEY, getIntent().getBooleanExtra(LANGUAGE_CHINESE_KEY, true));
			
			// -100 marks a missing extra, and in that case DETAIL_KEY is left out. The fragment's
			// getInt then returns 0, so the dxNumber branch is skipped.
			int detailType = getIntent().getIntExtra(DETAIL_KEY, -100);
			if(detailType!=-100){
				bundle.putInt(DETAIL_KEY, detailType);
			}
			// The fragment reads these two values back with getString.
			bundle.putCharSequence(DXNUMBER_URL_KEY, getIntent().getCharSequenceExtra(DXNUMBER_URL_KEY));
			bundle.putCharSequence(D_KEY, getIntent().getCharSequenceExtra(D_KEY));
			
			frag.setArguments(bundle);
	        fm.beginTransaction().add(android.R.id.content, frag).commit();
	    }
	        
	}
	
	/**
	 * The fields set by background threads (detailUrl, firstUrl and the contents of searchResult)
	 * are read later on the UI thread by handler messages and click handlers.
	 */
	public static class JournalDetailFragment extends RoboFragment
	{
		protected static final int CONTENT_VIEW_ID = 1026561;
		private View rootView;
		private GestureRelativeLayout gestureContainer;
		
		private GestureDetector gestureDetector;
		
		private TextView titleView; 		
		private TextView nameView;
		private TextView authorView;
		private TextView journalNameView;
		private TextView publishDateView;
		private TextView stageNumView;
		private TextView pageNumView;
		private TextView keywordView;
		private TextView fromView;
		private TextView contentDataView;
		private LinearLayout readLayout;
		private LinearLayout transferLayout;
		private LinearLayout introduceLayout;
		
		private View waitView;
		
		private ImageView shareButton;
    	private ImageView collectButton;
    	private ImageView textButton; //文本阅读图标
    	private DetailHandler handler;
    	
    	/**
    	 * Mirrors the favorite icon. It is set by refreshCollectState and updateCollectState, and
    	 * it decides whether a click adds or removes the favorite.
    	 */
    	private boolean collected=false;
    	
    	/**
    	 * Comes from the arguments. On the dxNumber path it is replaced by a new instance that
    	 * holds only the dxid.
    	 */
    	private SearchResultInfo searchResult;

    	private static final int LIST_LIMIT = 50;
    	private AccountInfo favoriteManager;
    	
    	
    	private boolean chineseLanguage=true; //是否是中文界面
    	
    	private int pageSource = SOURCE_SHARE;
    	
    	/**
    	 * Filled by RoboGuice injection. init() sets the same two fields by hand.
    	 */
    	private @Inject @Named("uniqueId") String uniqueId;
    	protected @Inject ShelfDao shelfDao;
    	protected ProgressDialog progressDialog;
    	/**
    	 * Written on loadDetail's worker thread. submitTransfer later uses it to fetch a firstUrl
    	 * when none is known.
    	 */
    	private String detailUrl;
    	/**
    	 * readUrl and firstUrl are set when MSG_DETAIL arrives, either from the fetched info or
    	 * from searchResult.
    	 */
    	private String readUrl;
    	private String firstUrl;
    	private VerifyCodeHelper transferForm;
		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.jouranl_detail, null);
			return rootView;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// favoriteManager and chineseLanguage are read inside bindViews, through
			// refreshCollectState and the URL format choice, so they must be set before bindViews
			// runs.
			favoriteManager = AccountInfo.getInstance();
			
			chineseLanguage=getArguments().getBoolean(LANGUAGE_CHINESE_KEY, true);
			
			bindViews();
			
			handler = new DetailHandler();
			
			// A back gesture on the container leaves the page through ActivityHelper.goBack.
			gestureDetector = new GestureDetector(getActivity(), new GestureBackListener(getActivity()) {
				@Override
				public void onGestureBack() {
					ActivityHelper.goBack(JournalDetailFragment.this.getActivity());
				}
			});
			
			gestureContainer.setGestureDetector(gestureDetector);
			
			ActionClickListener listener = new ActionClickListener();
	        readLayout.setOnClickListener(listener);
	        transferLayout.setOnClickListener(listener);
	        shareButton.setOnClickListener(listener);
	        collectButton.setOnClickListener(listener);
			
	        // Shown by submitTransfer and dismissed only by the MSG_ERROR and MSG_TOAST messages.
	        progressDialog = new ProgressDialog(getActivity());
	        progressDialog.setCancelable(true);
		}
		
		/**
		 * Lets a caller supply the two dependencies directly instead of through injection.
		 */
		public void init(ShelfDao shelfDao, String uniqueId) {
			this.shelfDao = shelfDao;
			this.uniqueId = uniqueId;
		}
		
		/**
		 * Besides finding the views, it chooses how the details are obtained: the dxNumber URL, an
		 * immediate display for a favorite, or searchResult's own URLs. It ends by starting the
		 * detail fetch when a URL is known.
		 */
		private void bindViews()
		{	
			gestureContainer=(GestureRelativeLayout) rootView.findViewById(R.id.grlContainer);
			titleView=(TextView) rootView.findViewById(R.id.tvTitle);
			nameView=(TextView) rootView.findViewById(R.id.tvName);
			authorView=(TextView) rootView.findViewById(R.id.tvAuthor);
			journalNameView=(TextView) rootView.findViewById(R.id.tvJourName);
			publishDateView=(TextView) rootView.findViewById(R.id.tvPublishDate);
			stageNumView=(TextView) rootView.findViewById(R.id.tvStageNum);
			pageNumView=(TextView) rootView.findViewById(R.id.tvPageNum);
			keywordView=(TextView) rootView.findViewById(R.id.tvKeyword);
			fromView=(TextView) rootView.findViewById(R.id.tvFrom);
			readLayout=(LinearLayout) rootView.findViewById(R.id.llRead);
			transferLayout=(LinearLayout) rootView.findViewById(R.id.llTransfer);
			introduceLayout=(LinearLayout) rootView.findViewById(R.id.llIntroduce);
			contentDataView=(TextView) rootView.findViewById(R.id.tvContentData);
			waitView=rootView.findViewById(R.id.pbWait);

			View bottomView=rootView.findViewById(R.id.bottom_bar);
			
			//添加收藏按钮
			collectButton=(ImageView)bottomView.findViewById(R.id.rss_read_collect);
			if(ConstantFields.IS_SHOW_COLLECT==false){
				collectButton.setVisibility(View.GONE);
			}
			
			// Only refreshCollectState enables the button. If no dxid can be found, the button
			// stays disabled.
			collectButton.setEnabled(false);//收藏状态确定之前不能点击收藏
			
			//添加分享按钮
			shareButton=(ImageView)bottomView.findViewById(R.id.rss_read_share);
			
			//添加文本阅读图标
			textButton=(ImageView)bottomView.findViewById(R.id.rss_read_text);
			textButton.setVisibility(View.GONE);
			shareButton.setVisibility(View.GONE);
				
			searchResult=getArguments().getParcelable("searchResultInfo");
			
			boolean isFavor = getArguments().getBoolean("isFromFavorite",false);
			// A favorite already carries its fields, so they are shown at once without waiting for
			// the fetch.
			if(isFavor){
				pageSource = SOURCE_SEARCH;
			}
			
			// getInt returns 0 when the activity left DETAIL_KEY out.
			int detailType=getArguments().getInt(JournalDetailActivity.DETAIL_KEY);
	        if(detailType==JournalDetailActivity.SOURCE_DXNUMBER){
	        	pageSource = SOURCE_DXNUMBER;
	        	String d=getArguments().getString(D_KEY);
	        	String dxNumberUrl = getArguments().getString(DXNUMBER_URL_KEY);
	        			
	    		String urlFormat=ApiUrls.DETAIL_URL_FOREIGN;
	    		if(chineseLanguage)//如果是中文
	    		{
	    			urlFormat=ApiUrls.DETAIL_URL_CHINESE;
	    		}
	        	// The format takes the dxNumberUrl first and the d value second.
	        	String detailUrl = String.format(urlFormat, dxNumberUrl, d);
	        	
	        	searchResult=new SearchResultInfo();
	        	searchResult.setDxid(dxNumberUrl);
	        	refreshCollectState(dxNumberUrl);
	        	
	    		loadDetail(detailUrl);
	    		// The return skips the dxid search below, because on this path the dxid is already
	    		// known.
	    		return;
	        }else if(isFavor)
			{		
				showDetail(searchResult);			
			}
	        // The dxid is looked up in this order: searchResult's own dxid, then the "dxNumber"
	        // parameter of getUrl, then the "dxid" parameter of getFirsturl, or of getReaderUrl if
	        // getFirsturl is empty. For example, a url ending "?dxNumber=123&d=x" gives 123, and
	        // no further lookup is made.
	        if(!StringHelper.isEmpty(searchResult.getDxid()))
	    	{
	    		refreshCollectState(searchResult.getDxid());	        		
	    	}
	        else
	    	{
	        	String dxNumber=null;
	    		List<NameValuePair> list=null;
	    		
	    		if(!StringHelper.isEmpty(searchResult.getUrl()))
	    		{	    			
	    			list=NetworkUtils.parseUrlParams(searchResult.getUrl());
	    			dxNumber=NetworkUtils.getParam(list, "dxNumber");
	    		}	    		
	    		if(StringHelper.isEmpty(dxNumber))
				{ 
					if (!StringHelper.isEmpty(searchResult.getFirsturl())) 
					{
						list = NetworkUtils.parseUrlParams(searchResult.getFirsturl());
					} 
					else if(!StringHelper.isEmpty(searchResult.getReaderUrl()))
					{
						list = NetworkUtils.parseUrlParams(searchResult.getReaderUrl());
					}
	    			
					// If neither of the two URLs is present, list may still hold getUrl's
					// parameters, so "dxid" is looked for there.
					dxNumber = NetworkUtils.getParam(list, "dxid");	
				}
				
				if(!StringHelper.isEmpty(dxNumber))
				{
					refreshCollectState(dxNumber);	
					// Storing the dxid back lets buildFavoriteInfo and the read statistics use it.
					searchResult.setDxid(dxNumber);
				}
	    	}
		    if(!StringHelper.isEmpty(searchResult.getDetailUrl()))
			{
				loadDetail(searchResult.getDetailUrl());
			}
		}
		
		/**
		 * Each field gets a Chinese label in front. kname fills both the title line and the
		 * journal name line. This method only ever reveals the introduction block and never hides
		 * it.
		 */
		private void showDetail(SearchResultInfo searchResult)
		{
			setTextOrHide(searchResult.getKname(), titleView, "");
			setTextOrHide(searchResult.getTitle(), nameView, "");
			setTextOrHide(searchResult.getAuthor(), authorView, "作者：");
			setTextOrHide(searchResult.getKname(), journalNameView, "刊名：");
			setTextOrHide(searchResult.getYear(), publishDateView, "出版日期：");
			setTextOrHide(searchResult.getQiHao(), stageNumView, "期号：");
			setTextOrHide(searchResult.getPages(), pageNumView, "页码：");
			setTextOrHide(searchResult.getKeyword(), keywordView, "关键词：");
			setTextOrHide(searchResult.getFrom(), fromView, "来源：");			
			if(!StringHelper.isEmpty(searchResult.getIntroduce()))
			{
				contentDataView.setText(searchResult.getIntroduce());
				introduceLayout.setVisibility(View.VISIBLE);
			}	
		}
		
		/**
		 * Reads the favorite state from AccountInfo, keeps the icon and the collected flag in step
		 * with it, and only then enables the button.
		 */
		private void refreshCollectState(String dxNumber)
		{			
			 boolean iscollected = (favoriteManager.isFavorite(dxNumber));
			 if (iscollected)
			 {
			     collected = true;
			     collectButton.setImageResource(R.drawable.rss_collected);
			 }
			 else
			 {
				 collected = false;
				 collectButton.setImageResource(R.drawable.rss_uncollected);
			 }
			 collectButton.setEnabled(true);
		}
		
		/**
		 * The fetch runs off the main thread; every view update goes through handler so it lands
		 * on the UI thread. A thrown exception is printed and the links fall back to searchResult.
		 */
		private void loadDetail(final String url)
		{
			new Thread(){
				@Override
				public void run() {
					try {							
						Log.w("wsg", "phone's detailUrl = " + url);
						// This field is written on the worker thread and read later by
						// submitTransfer.
						detailUrl=url;
						
						BookDetailUrlInfo detailUrlInfo = ScholarshipFetcher.fetchDetail(url, searchResult, true, chineseLanguage);
						// searchResult has been passed to the fetch and is then posted for
						// display. MSG_INTRO is queued before MSG_DETAIL, so the fields are drawn
						// before the links appear.
						handler.obtainMessage(DetailHandler.MSG_INTRO, searchResult).sendToTarget();
						handler.obtainMessage(DetailHandler.MSG_DETAIL, detailUrlInfo).sendToTarget();						
					} catch (Exception e) {
						e.printStackTrace();
						// On failure only a null MSG_DETAIL is sent. The fields are not redrawn,
						// and the links fall back to searchResult's URLs.
						handler.obtainMessage(DetailHandler.MSG_DETAIL, null).sendToTarget();
					}
				};
			}.start();
		}
		
		/**
		 * For example, author "Li" with the prefix "作者：" becomes "作者：Li". Empty content hides the
		 * view, so no bare label is left on screen.
		 */
		private void setTextOrHide(String content, TextView textView, String preffix) {
			if (!StringHelper.isEmpty(content)) {
				textView.setText(preffix + content);
				textView.setVisibility(View.VISIBLE);
			} else {
				textView.setVisibility(View.GONE);
			}
		}

		/**
		 * Built with the no-argument constructor on the UI thread, so messages posted from the
		 * worker threads are handled on that thread.
		 */
		class DetailHandler extends Handler
		{
			private static final int MSG_TOAST = 1;
			private static final int MSG_ERROR = 2;
			private static final int MSG_DETAIL= 3;
			private static final int MSG_INTRO = 4;
			@Override
			public void handleMessage(Message msg) 
			{
				switch (msg.what) 
				{
				// MSG_ERROR and MSG_TOAST behave the same way: they dismiss the progress dialog
				// and show the text in a dialog.
				case MSG_ERROR:
					progressDialog.dismiss();
					String errorMessage = (String) msg.obj;
					showMessage(errorMessage);
					break;
				case MSG_TOAST:
					progressDialog.dismiss();
					String toastMessage = (String) msg.obj;
					showMessage(toastMessage);
					break;
				case MSG_INTRO:
					SearchResultInfo searchResultInfo=(SearchResultInfo)msg.obj;
					showDetail(searchResultInfo);
					break;
				case MSG_DETAIL:
					// The spinner is hidden whether the fetch succeeded or failed.
					waitView.setVisibility(View.GONE);
					
					BookDetailUrlInfo bookDetailUrlInfo=(BookDetailUrlInfo)msg.obj;
					if(bookDetailUrlInfo!=null)
					{
						readUrl=bookDetailUrlInfo.getReadurl();
						firstUrl= bookDetailUrlInfo.getFirsturl();
					}else{
						readUrl=searchResult.getReaderUrl();
						firstUrl=searchResult.getFirsturl();
					}
					showLinks();
					break;
				}
			}
		}
		
		class ActionClickListener implements View.OnClickListener
	    {
	        @Override
	        public void onClick(View view)
	        {	        	
	            if(view.getId() == R.id.llRead)
	            {
	            	// readUrl is set only once MSG_DETAIL arrives. Before that, the read layout
	            	// stays hidden.
	            	openUrl(readUrl);
	            }
	            else if(view.getId() == R.id.llTransfer)
	            {
	            	showTransferDialog();
	            }
	            else if(view.getId()==R.id.rss_read_collect)
	            {
	            	// buildFavoriteInfo runs before updateCollectState flips the flag. When
	            	// adding, it therefore still sees collected as false and fills every field;
	            	// when removing, it sends only the id.
	            	if(collected)
        		    {        		    	
        		    	favoriteManager.removeFavorite(buildFavoriteInfo());
        		    	updateCollectState(false);	
        		    }
            		else
            		{
            			favoriteManager.addFavorite(buildFavoriteInfo());	
            			updateCollectState(true);
            		}            	
	            }
	        }
	    }
		
		
		
        private RssFavoriteInfo buildFavoriteInfo()
        {
        	RssFavoriteInfo favorite = new RssFavoriteInfo();            		    
		    favorite.setNewsId(searchResult.getDxid());
		    
		    // The full record is built only for an add. Example of the date text: year "2010" and
		    // issue "3" give "2010 - 3"; an issue alone gives " - 3".
		    if (!collected)
		    {
		    	StringBuffer time = new StringBuffer();
		    	if(!StringHelper.isEmpty(searchResult.getYear()))
		    	{
		        	time.append(searchResult.getYear());
		    	}
		    	if(!StringHelper.isEmpty(searchResult.getQiHao()))
		    	{
		    		time.append(" - " + searchResult.getQiHao());
		    	}
		    	favorite.setTitle(searchResult.getTitle());
		    	favorite.setCover(searchResult.getCoverUrl());
		    	if(!StringHelper.isEmpty(searchResult.getIntroduce()))
		    	{
		    		favorite.setAbstracts(searchResult.getIntroduce());
		    	}
		    	favorite.setAuthor(searchResult.getKname());
		    	favorite.setDetailUrl(searchResult.getDetailUrl());
		    	favorite.setPubData(time.toString());
		    	favorite.setResourceType(12);
		    	// The insert time is in whole seconds since the epoch, cast to int.
		    	favorite.setInsertTime((int)(System.currentTimeMillis() / 1000));
		    }
        	return favorite;
        }
        
        
        /**
         * The flag gives the new state: true marks the item as collected and shows the add
         * message, false marks it as removed.
         */
        private void updateCollectState(boolean success) {
        	String message;
            if (success)
            {
                collected = true;
                collectButton.setImageResource(R.drawable.rss_collected);
                message = getActivity().getString(R.string.message_add_to_favorite);
            }
            else
            {
            	collected = false;
            	collectButton.setImageResource(R.drawable.rss_uncollected);
            	message = getActivity().getString(R.string.message_remove_from_favorite);	
            }
            ToastHelper.show(getActivity(), message);
		}
        
        /**
         * Returns the "d" parameter of the detail URL. It is used only in the read statistics.
         */
        private String getDocumentId()
		{			
			List<NameValuePair> list=NetworkUtils.parseUrlParams(searchResult.getDetailUrl());
			return NetworkUtils.getParam(list, "d");
		}
		
		 private void openUrl(String url) {
			if(url.startsWith(ApiUrls.READ_ONLINE_PREFIX))//自带pdf阅读页面
			{
				String readUrl = url.substring(url.indexOf("readurl=") + 8);
				openPdf(readUrl);
			}
			else if(url.contains(ApiUrls.JOURNAL_ONLINE_URL))
			{
				// Request code 2 marks a journal read through LoadingJournalActivity, and request
				// code 1 marks a PDF read. onActivityResult records both kinds.
				String dxid = NetworkUtils.getParam(NetworkUtils.parseUrlParams(url), "dxid");
				Intent intent = new Intent(getActivity(), LoadingJournalActivity.class);
				intent.putExtra("dxid", dxid);
				startActivityForResult(intent, 2);						
			}else if(url.contains("eng.m.5read.com/"))
			{
				openPdf(url);
				return;
			}
			else {
				// Any other URL opens in a web viewer titled with the article title.
				Intent intent = new Intent(getActivity(), TitledWebViewer.class);
				intent.putExtra("url", url);
				intent.putExtra("title", searchResult.getTitle());
				startActivity(intent);
				
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);	
			}
		}
		 
		 protected void openPdf(String url) {
				Intent intent = new Intent(getActivity(), ReadOnlinePdf.class);
				intent.putExtra("url", url);
				intent.putExtra("deleteAfterRead",true);
				startActivityForResult(intent, 1);
			}
		 @Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) 
		 {	
				// Both branches record the same statistics, d and dxNumber as a query string, and
				// only for RESULT_OK with non-null data.
				if (requestCode == 1)
				{
					if (resultCode == Activity.RESULT_OK) 
					{
						if (data != null) {
							//统计
							List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
							nameValuePairs.add(new BasicNameValuePair("d", getDocumentId()));
							nameValuePairs.add(new BasicNameValuePair("dxNumber", searchResult.getDxid()));
							ActivityStatsHelper.recordRead(getActivity(), NetworkUtils.toQueryString(nameValuePairs));		
						}
					}
				}
				else 
					if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) 
				{
					//统计
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("d", getDocumentId()));
					nameValuePairs.add(new BasicNameValuePair("dxNumber", searchResult.getDxid()));
					ActivityStatsHelper.recordRead(getActivity(), NetworkUtils.toQueryString(nameValuePairs));			
				}
			}
		 
		 /**
		  * The links are only ever revealed here, never hidden. The transfer link also appears
		  * when there is no firstUrl but the search result reports a first page.
		  */
		 private void showLinks()
		    {
		    	if(!StringHelper.isEmpty(readUrl))
		        {
		        	readLayout.setVisibility(View.VISIBLE);
		        }
		        if(!StringHelper.isEmpty(firstUrl) ||searchResult.isHasFirst()) //不为空或者isHasFirst为true
		        {
		        	transferLayout.setVisibility(View.VISIBLE);
		        }
		    }
		 
		 /**
		  * The email is chosen in this order: the mf.email parameter of firstUrl, then the
		  * account's email, and both of these lock the field. Otherwise the field is editable.
		  */
		 private void showTransferDialog() {
				DialogBuilder dialog = new DialogBuilder(getActivity());
				View formView = LayoutInflater.from(getActivity()).inflate(R.layout.document_transfer, null);
				TextView labelTitle=(TextView)formView.findViewById(R.id.tvTitle);
				labelTitle.setText(R.string.transfer_message);
				final EditText emailEditText = (EditText) formView.findViewById(R.id.etEmail);
				final EditText verifyCodeEditText = (EditText) formView.findViewById(R.id.etVerifyCode);
				transferForm=new VerifyCodeHelper();
				transferForm.bind(formView);
				final String email = getSavedEmail(firstUrl);
				final boolean hasSavedEmail = !TextUtils.isEmpty(email);
				if (hasSavedEmail) {
					emailEditText.setText(email);
					emailEditText.setEnabled(false);
				} else {					
					if(!TextUtils.isEmpty(favoriteManager.getEmail())){
						emailEditText.setText(favoriteManager.getEmail());
						emailEditText.setEnabled(false);	
					}else{
						emailEditText.setEnabled(true);
					}
				}
				dialog.setView(formView);
				dialog.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String verifyCode = transferForm.getCode();
						// The email is null when firstUrl already holds mf.email, so
						// submitTransfer adds no second email parameter. An account email is still
						// sent.
						final String email = hasSavedEmail ? null : emailEditText.getText().toString();
						if (!hasSavedEmail && !EmailValidator.isValid(email)) {
							ToastHelper.show(getActivity(), R.string.please_input_your_email_correctly);
							return;
						}
						if (TextUtils.isEmpty(verifyCode)) {
							ToastHelper.show(getActivity(),"请输入验证码");
							return;
						}
						submitTransfer(email, verifyCode);
					}
				});
				dialog.setNegativeButton(R.string.cancel, null);
				dialog.show();
				transferForm.refresh();

				// Focus goes to the first field that still needs input.
				if (emailEditText.length() == 0) {
					emailEditText.requestFocus();
				} else {
					verifyCodeEditText.requestFocus();
				}
			}
		 
		 /**
		  * Returns the mf.email query parameter of url. url is null when no firstUrl is known yet.
		  */
		 private String getSavedEmail(String url) {
				return NetworkUtils.getUrlParam(url, EMAIL_KEY);
			}
		 
		//提交传递
			private void submitTransfer(final String email, final String vcode) {
				// The dialog is registered with PopupWindowHelper before the worker thread starts.
				// A handler message dismisses it later.
				progressDialog.setMessage("正在进行文献传递…");
				progressDialog.show();
				PopupWindowHelper.getInstance().register(progressDialog);
				new Thread() {
					@Override
					public void run() {
						// Without a firstUrl, the email is first bound to the account, where id 0
						// means failure and the name holds the message. A firstUrl is then fetched
						// from detailUrl.
						if (StringHelper.isEmpty(firstUrl)) {
							IdNamePair idNamePair = favoriteManager.bindEmail(email);
							if (idNamePair.getId() == 0) {
								handler.obtainMessage(DetailHandler.MSG_ERROR, idNamePair.getName()).sendToTarget();
								return;
							}
							firstUrl = ScholarshipFetcher.fetchFirstUrl(detailUrl);
							if (StringHelper.isEmpty(firstUrl)) {
								handler.obtainMessage(DetailHandler.MSG_ERROR,"咨询提交失败！").sendToTarget();
								return;
							}
						}
						// For example, firstUrl "...?a=1&mf.title=X&mf.d=2", code "ab12" and a
						// null email give TRANSFER_URL + "mf.title=X&mf.d=2&mf.verifycode=ab12".
						if (StringHelper.isEmpty(firstUrl) || !firstUrl.contains(TITLE_KEY)) {
							handler.obtainMessage(DetailHandler.MSG_ERROR,"咨询提交失败！").sendToTarget();
							return;
						}
						//文献传递
						String url = firstUrl.substring(firstUrl.indexOf(TITLE_KEY)) + "&mf.verifycode=" + vcode
								+ (email == null ? "" : "&" + EMAIL_KEY + "=" + NetworkUtils.urlEncode(email));
						IdNamePair idNamePair = ScholarshipFetcher.postTransfer(ApiUrls.TRANSFER_URL + url);
						// Ids 0 and 1 are sent as MSG_TOAST and every other id as MSG_ERROR. Both
						// show the returned name.
						int what = idNamePair.getId() == 0 || idNamePair.getId() == 1 ? DetailHandler.MSG_TOAST : DetailHandler.MSG_ERROR;
						handler.obtainMessage(what, idNamePair.getName()).sendToTarget();
					};
				}.start();
			}
			
			private void showMessage(String message) {
				// Messages from the worker threads can arrive after the fragment has detached, and
				// then getActivity is null.
				if (getActivity() == null) {
					return;
				}
				DialogBuilder dialog = new DialogBuilder(getActivity());
				dialog.setMessage(message);
				dialog.setPositiveButton(R.string.ok_button, null);
				dialog.show();
			}
	
	}


	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// The reverse animation of the one openUrl uses when opening the web viewer.
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);		
	} 

	@Override
	protected void onPause()
	{
		super.onPause();
		ActivityStatsHelper.recordPause(this);
	}



	@Override
	protected void onResume() {
		super.onResume();
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void finish() {
		// The caller receives RESULT_OK on every exit, including a back press.
		setResult(RESULT_OK);
		super.finish();
	}
	
}
