/*
 * Searches book chapters by keyword and opens a tapped chapter in the reader at its page. onCreate
 * formats the search URL once from the GBK-encoded keyword, and requestResults appends the page
 * number to it for each page, with caching off. A tap builds a reader link with usestyle=1 and
 * passes it to startReader, which launches PathRequestActivity. It also logs title, author and
 * subject as a statistic. A reader result other than RESULT_OK is sent as a message to
 * readerHandler.
 */
package com.gartetor.scholarship.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.chaoxing.core.util.MessageUtils;
import com.chaoxing.core.util.StringHelper;
import com.chaoxing.dao.ShelfDao;
import com.chaoxing.pathserver.PathHandler;
import com.chaoxing.pathserver.PathRequestActivity;
import com.chaoxing.pathserver.PathResponse;
import com.chaoxing.util.AppConfig;
import com.gartetor.util.ActivityStatsHelper;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.ToastHelper;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.AccountInfo;
import com.gartetor.scholarship.ApiUrls;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.net.ScholarshipFetcher;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class SearchChapterActivity extends SearchResultsActivity {
    /**
     * Same value as the book search's reader code; onActivityResult uses it to pick out reader
     * results.
     */
    protected static final int REQUEST_CHAPTER_READER = 1026561;
    
    private String searchUrl;
    
    @Inject
    @Named("uniqueId")
    private String uniqueId;

    @Inject
    protected ShelfDao shelfDao;

	private PathHandler readerHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Formatted once, so the keyword is fixed for this screen; requestResults concatenates
        // pageNumber straight onto this string.
        searchUrl = String.format(ApiUrls.CHAPTER_SEARCH, NetworkUtils.encode(initialKeyword, "GBK"));
        // Caching is off here, unlike the book and category screens.
        cacheEnabled = false;
        this.onPrepareSearch();
        
        // Handler attached to this activity; failed reader results reach it through
        // onActivityResult.
        readerHandler = new PathHandler() {
			@Override
			protected void onResponse(String result, PathResponse response) {
				
			}
		}.attach(this);
    }
    
    @Override
    protected ArrayList<Map<String, Object>> requestResults() {
        ArrayList<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
    	totalCount = ScholarshipFetcher.fetchResults(searchUrl + pageNumber, (List) results);
    	return results;
    }

    @Override
    protected void initAdapters() {
        // Rows use the journal list layout, and no selection type is set.
        resultAdapter = new SearchResultAdapter(this, resultItems, R.layout.search_results_journal_list_item);
        resultAdapter.setSelectedType(modeNone);
    }

    @Override
    protected void onPrepareSearch() {
    	titleText.setText("章节");
        filterText.setVisibility(View.GONE);
    }

    @Override
    protected void onResultClick(SearchResultInfo searchResultInfo) {
        String url = searchResultInfo.getReaderUrl();
        int pagenum = 0;
        // A null or empty page number opens page 0; a non-numeric one makes parseInt throw
        // NumberFormatException.
        if (searchResultInfo.getPagenum() != null && !searchResultInfo.getPagenum().equals("")) {
            pagenum = Integer.parseInt(searchResultInfo.getPagenum());
        }
        if (!TextUtils.isEmpty(url)) {
        	// startReader keeps the last usestyle in the query, so this appended 1 overrides any
        	// earlier value and the shelf check for 2 is skipped.
        	startReader(url+"&usestyle=1", pagenum);
        	
        	List<NameValuePair> infos = new ArrayList<NameValuePair>();
        	infos.add(new BasicNameValuePair("title", searchResultInfo.getTitle()));
            infos.add(new BasicNameValuePair("author", searchResultInfo.getAuthor()));
            infos.add(new BasicNameValuePair("subject", searchResultInfo.getContent()));
        	// The statistic is recorded whatever startReader returns, since its result is not
        	// read.
        	ActivityStatsHelper.onReadChapter(this, NetworkUtils.formatParams(infos));
        } else {
            ToastHelper.show(this, "获取阅读地址出错");
        }
    }
    
    /**
     * Uses the same checks as the book search launcher, but sends page_type 6 and readChapter true
     * with the chapter page. Returns false when the link fails to parse or has no ssid.
     */
    private boolean startReader(String result, int pageNo) {
		List<NameValuePair> params = null;
		try {
			params = URLEncodedUtils.parse(new URI(result), "gbk");
		} catch (Exception e) {
			return false;
		}
		String ssid = null;
		int usestyle = -1;
		for (NameValuePair nameValuePair : params) {
			if (nameValuePair.getName().equals("ssid")) {
				ssid = nameValuePair.getValue();
			} else if (nameValuePair.getName().equals("usestyle")) {
				usestyle = StringHelper.toInt(nameValuePair.getValue());
			}
		}
		if (StringHelper.isEmpty(ssid)) {
			return false;
		}
		if (usestyle == 2) {
			if (shelfDao.isExist(ssid)) {
				Activity activity = getParent();
				if (activity == null) {
					activity = this;
				}
				MessageUtils.show(activity, "这本书已经存在!");
				return false;
			}
		}
		try {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.setClass(this, PathRequestActivity.class);
			intent.putExtra("bookProtocal", result);
			intent.putExtra("readerAction", AppConfig.READER_ACTION_READ);
			String uname = AccountInfo.getInstance().getUserName();
			intent.putExtra("userName", uname);
			intent.putExtra("uniqueId", uniqueId);
			intent.putExtra("page_type", 6);
			intent.putExtra("readChapter", true);
			intent.putExtra("page_no", pageNo);
			
			intent.putExtra("extra_user_name", uname);
			intent.putExtra("extra_cloud_svr", "http://cloud.reader.example/reader_cloud");
			
		    startActivityForResult(intent, REQUEST_CHAPTER_READER);
		} catch (ActivityNotFoundException e) {
		}
        return true;
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-OK reader result is posted to readerHandler with the result code as the message's
        // what value.
        if (requestCode == REQUEST_CHAPTER_READER) {
            if (Activity.RESULT_OK != resultCode) {
                readerHandler.sendEmptyMessage(resultCode);
            }
        } else if (requestCode == channelRequestCode && data != null && data.getBooleanExtra("isFinish", false)) {
        	finish();
        }
    }
}
