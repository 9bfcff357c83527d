/*
 * Runs book searches over a Chinese or an English catalogue and opens either a book detail screen
 * or a reader from the results. requestResults builds the query URL from the shared state
 * languageIndex, fieldIndex, sortIndex, searchMode, initialKeyword and pageNumber. It then fetches
 * one page and reports the total to a page log. The three spinners write that state through one
 * listener and call refreshResults when a choice changes, and a language change also swaps the
 * field list and resets the field. Tapping a row goes to BookDetailActivity, while the adapter
 * callback hands a reader link to startPathRequest, which launches PathRequestActivity.
 */
package com.gartetor.scholarship.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.chaoxing.core.util.MessageUtils;
import com.chaoxing.core.util.StringHelper;
import com.chaoxing.dao.ShelfDao;
import com.chaoxing.pathserver.PathRequestActivity;
import com.chaoxing.util.AppConfig;
import com.gartetor.util.LogUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.document.BookDetailUrlInfo;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.AccountInfo;
import com.gartetor.scholarship.ApiUrls;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.net.ScholarshipFetcher;
import com.gartetor.scholarship.widget.MySpinner;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class SearchBookActivity extends SearchResultsActivity {
    /**
     * Request code for the reader launch in startPathRequest; onActivityResult here only checks
     * channelRequestCode, so no branch matches this code.
     */
    protected static final int REQUEST_BOOK_READER = 1026561;
    
    /**
     * URL of the latest page request, rebuilt on each requestResults call.
     */
    private String searchUrl;
    
    /**
     * Device id injected by name and forwarded to the reader in startPathRequest.
     */
    @Inject
    @Named("uniqueId")
    private String uniqueId;

    /**
     * Shelf store checked by startPathRequest before a usestyle 2 request.
     */
    @Inject
    protected ShelfDao shelfDao;
	
	@Inject
    private SharedPreferences preferences;
	
	/**
	 * One listener serves all three spinners and tells them apart by comparing the view. It
	 * records the spinner that moved last in searchMode and refreshes only when the position
	 * differs from the stored index, so a report of the current position causes no reload.
	 */
	private MySpinner.OnItemSelectedListener itemSelectedListener = new MySpinner.OnItemSelectedListener() {

		@Override
		public void onItemSelected(View view, int position) {
			LogUtils.log(simpleName, "on item selected : " + position);
			if (view.equals(fieldSpinner)) {
				searchMode = modeAdvanced;
				if (fieldIndex == position) {
					LogUtils.log(simpleName, "item all field init");
				} else {
					fieldIndex = position;
					refreshResults();
				}
			} else if (view.equals(sortSpinner)) {
				searchMode = modeDefault;
				if (sortIndex == position) {
					LogUtils.log(simpleName, "item relation init");
				} else {
					sortIndex = position;
					refreshResults();
				}
			} else if (view.equals(languageSpinner)) {
				searchMode = modeBrowse;
				if (languageIndex == position) {
					LogUtils.log(simpleName, "item language init");
				} else {
					// Position 0 is the Chinese list, matching languageIndex 0 in requestResults;
					// the field list is swapped first because the two lists hold different fields.
					if (position == 0) {
						bindSpinnerAdapter(fieldSpinner, R.array.all_field_bookch);
					} else {
						bindSpinnerAdapter(fieldSpinner, R.array.all_field_booken);
					}
					languageIndex = position;
					// Index 0 is sent as Field=all; if the spinner then reports position 0, it
					// equals fieldIndex and no second refresh runs.
					fieldIndex = 0;
					fieldSpinner.setSelection(fieldIndex);
					refreshResults();
				}
			}
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Caching is switched on in the parent before the title is set.
        cacheEnabled = true;
        this.onPrepareSearch();
    }
    
    /**
     * Example: Chinese, page 2, fieldIndex 0, sortIndex 1 gives BOOK_SEARCH_CN + "&sw=<GBK
     * keyword>&Pages=2&Field=all&Sort=3".
     */
    @Override
    protected ArrayList<Map<String, Object>> requestResults() {
        final ArrayList<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
        
        StringBuilder sb = new StringBuilder();
        if (languageIndex == 0) { //中文
    		sb.append(ApiUrls.BOOK_SEARCH_CN);
    	} else if (languageIndex == 1) { //英文
    		sb.append(ApiUrls.BOOK_SEARCH_EN);
    	}
        // Every mode except second search sends the raw keyword GBK-encoded with the chosen field
        // and sort.
        if (searchMode != modeSecondSearch) {
        	sb.append("&sw=" + NetworkUtils.encode(initialKeyword, "GBK"));
        	sb.append("&Pages=" + pageNumber);
        	sb.append("&Field=");
        	// Field index 0 is sent as all, and any other index as its number, so 2 gives Field=2.
        	if (fieldIndex == 0) {
        		sb.append("all");
        	} else {
        		sb.append("" + fieldIndex);
        	}
        	// sortIndex 1 maps to Sort=3 for Chinese and Sort=pubyear for English; any other index
        	// maps to 0 or an empty value.
        	if (languageIndex == 0) {
        		if (sortIndex == 1) {
            		sb.append("&Sort=3");
            	} else {
            		sb.append("&Sort=0");
            	}
        	} else {
        		if (sortIndex == 1) {
            		sb.append("&Sort=pubyear");
            	} else {
            		sb.append("&Sort=");
            	}
        	}
        } else {
        	// Second search sends the parent's pre-encoded keyword, a combined query from
        	// buildFieldQuery and bCon=y, always over all fields with the default sort.
        	sb.append("&sw=" + encodedKeyword);
        	sb.append("&allsw=" + buildFieldQuery(initialKeyword));
        	sb.append("&bCon=y");
        	sb.append("&Pages=" + pageNumber);
        	sb.append("&Field=all");
        	if (languageIndex == 0) {
        		sb.append("&Sort=0");
        	} else {
        		sb.append("&Sort=");
        	}
        }
    	searchUrl = sb.toString();
        Log.d("rdx", "图书搜索地址 >>>>>>> " + searchUrl);
        
        // The fetcher fills results in place and returns the total hit count, which the parent
        // reads from totalCount.
        totalCount = ScholarshipFetcher.fetchResults(searchUrl, (List) results);
        // The log URL takes the GBK keyword twice, and the total count is appended after
        // formatting.
        String encodedName = NetworkUtils.encode(initialKeyword, "GBK");
        final String gotopagelog = String.format(ApiUrls.PAGE_LOG_FORMAT, ApiUrls.PAGE_LOG_SOURCE, 
        		1, encodedName, encodedName) + totalCount;
        // Runs after the fetch on every page load; its response is not used, so it cannot change
        // the returned list.
        NetworkUtils.requestUrl(gotopagelog);
        
        return results;
    }

    @Override
    protected void initAdapters() {
        // The callback gets a reader link, encodes its cover part, then opens it at page type 0
        // and page 0.
        resultAdapter = new SearchResultAdapter(this, resultItems);
        resultAdapter.setSelectedType(modeSubjectFilter);
        resultAdapter.setCallback(new SearchResultAdapter.Callback() {
			@Override
			public void onResult(String result) {
				// Encoding first keeps characters in the cover address from making the URI parse
				// in startPathRequest fail.
				result = encodeCoverUrl(result);
				startPathRequest(result, 0, 0);
			}
		});
    }

    @Override
    protected void setupPopup() {       
        //设置主题词、筛选项和排序方式的显示内容
        bindSpinnerAdapter(fieldSpinner, R.array.all_field_bookch);
        // The field spinner starts on the Chinese list; the listener swaps in the English list on
        // a language change.
        bindSpinnerAdapter(sortSpinner, R.array.by_relation);        
        //设置主题词、筛选项和排序项的切换事件
        bindSpinnerAdapter(languageSpinner, R.array.by_language);
        fieldSpinner.setOnItemSelectedListener(itemSelectedListener);
        sortSpinner.setOnItemSelectedListener(itemSelectedListener);
        languageSpinner.setOnItemSelectedListener(itemSelectedListener);
    }

    @Override
    protected void setupListeners() {
    	//设置主题词的选项内容
    	adapterCache.put(R.array.all_field_bookch, createSpinnerAdapter(R.array.all_field_bookch));
    	adapterCache.put(R.array.all_field_booken, createSpinnerAdapter(R.array.all_field_booken));
    	adapterCache.put(R.array.by_relation, createSpinnerAdapter(R.array.by_relation));
    	adapterCache.put(R.array.by_language, createSpinnerAdapter(R.array.by_language));
    }
    
    @Override
    protected void onPrepareSearch() {
    	titleText.setText("图书");
    }

    /**
     * The book id comes from getDxid, or else from dxNumber, then dxid, in the result URL's query.
     * d comes from that query and stays empty when the result has no URL. type and
     * bookDetailUrlInfo pass through from this screen's intent, and language is true only for the
     * Chinese catalogue.
     */
    @Override
    protected void onResultClick(SearchResultInfo searchResultInfo) {
        String url = searchResultInfo.getDxid();
        String d = "";
        if (!StringHelper.isEmpty(searchResultInfo.getUrl())) {
        	List<NameValuePair> params = NetworkUtils.parseQueryParams(searchResultInfo.getUrl());
        	if (StringHelper.isEmpty(url)) {
        		url = NetworkUtils.getParamValue(params, "dxNumber");
        		if (StringHelper.isEmpty(url)) {
        			url = NetworkUtils.getParamValue(params, "dxid");
        		}
        	}
        	d = NetworkUtils.getParamValue(params, "d");
        }
        Intent intent = new Intent(this, BookDetailActivity.class);
        intent.putExtra("type", getIntent().getIntExtra("type", 0));
        intent.putExtra("searchResultInfo", searchResultInfo);
        intent.putExtra("bookDetailUrlInfo", (BookDetailUrlInfo) getIntent().getParcelableExtra("bookDetailUrlInfo"));
        intent.putExtra("dxNumberUrl", url);
        intent.putExtra("d", d);
        if (languageIndex == 0) {
        	intent.putExtra("language", true);
        } else {
        	intent.putExtra("language", false);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
    }
    
    /**
     * Parses the link's GBK query for ssid and usestyle. It returns false when the link fails to
     * parse, has no ssid, or asks to save a book already on the shelf. Otherwise it launches the
     * reader and returns true, even if no activity handled the intent. Example:
     * ssid=123&usestyle=1 launches; usestyle=2 with 123 on the shelf shows a message instead.
     */
    public boolean startPathRequest(String result, int page_type, int page_no) {
		List<NameValuePair> params = null;
		try {
			params = URLEncodedUtils.parse(new URI(result), "gbk");
		} catch (Exception e) {
			return false;
		}
		String ssid = null;
		// -1 stands for an absent usestyle; when the key repeats, the last value wins.
		int usestyle = -1;
		for (NameValuePair nameValuePair : params) {
			if (nameValuePair.getName().equals("ssid")) {
				ssid = nameValuePair.getValue();
			} else if (nameValuePair.getName().equals("usestyle")) {
				usestyle = StringHelper.toInt(nameValuePair.getValue());
			}
		}
		if (TextUtils.isEmpty(ssid)) {
			return false;
		}
		
		// usestyle 2 saves the book to the shelf, so an existing copy is reported instead
		if (usestyle == 2) {
			if (shelfDao.isExist(ssid)) {
				// The message goes to the parent activity when this screen is embedded in one,
				// otherwise to this screen.
				Activity activity = getParent();
				if (activity == null) {
					activity = this;
				}
				MessageUtils.show(activity, "这本书已经存在!");
				return false;
			}
		}
		try {
			Log.v("kpv", "--------" + result);
			Intent intent = new Intent();
			// NO_HISTORY keeps the request screen off the back stack once it moves on.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.setClass(this, PathRequestActivity.class);
			intent.putExtra("bookProtocal", result);
			intent.putExtra("readerAction", AppConfig.READER_ACTION_READ);
			// The user name is sent under two keys, userName and extra_user_name.
			String uname = AccountInfo.getInstance().getUserName();
			intent.putExtra("userName", uname);
			intent.putExtra("uniqueId", uniqueId);
			intent.putExtra("page_type", page_type);
			intent.putExtra("page_no", page_no);
			
			intent.putExtra("extra_user_name", uname);
			intent.putExtra("extra_cloud_svr", "http://cloud.reader.example/reader_cloud");
			
		    startActivityForResult(intent, REQUEST_BOOK_READER);
		} catch (ActivityNotFoundException e) {
		    LogUtils.log(simpleName, e.toString());
		}
		
		return true;
	}
    
	protected String encodeCoverUrl(String result) {
		int index = result.lastIndexOf("coverurl=");
		if (index == -1) {
			return result;
		}
		final int length = result.length();
		final String front = result.substring(0, index + 9);
		final String back = result.substring(index + 9, length);
		StringBuffer sb = new StringBuffer(front);
		String encodeBack = null;
		try {
			encodeBack = URLEncoder.encode(back, "gb2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		sb = sb.append(encodeBack);
		return sb.toString();
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a channel result flagged isFinish closes this screen; a null data intent is
        // ignored.
        if (requestCode == channelRequestCode && data != null && data.getBooleanExtra("isFinish", false)) {
        	finish();
        }
    }
    
    /**
     * Starts the reader by the explicit package and class names from AppConfig.
     */
    protected void openReaderApp() {
    	Intent intent = new Intent(AppConfig.READER_ACTIVITY);
        intent.setClassName(AppConfig.READER_PACKAGE, AppConfig.READER_ACTIVITY);
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
