/*
 * Lists the books of one category a page at a time and opens a tapped book in BookDetailActivity.
 * onCreate reads the category id, title and auto-load flag from the launching intent.
 * requestResults then formats the category URL with that id and the parent's pageNumber.
 */
package com.gartetor.scholarship.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.chaoxing.core.util.StringHelper;
import com.gartetor.util.NetworkUtils;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.ApiUrls;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.net.ScholarshipFetcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class SearchCategoryActivity extends SearchResultsActivity {

	private String categoryId;
	private String searchUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// autoLoad defaults to true when the isBackToResource extra is absent.
		autoLoad = getIntent().getBooleanExtra("isBackToResource", true);
		// A missing cId extra leaves categoryId null, which String.format writes into the URL as
		// the text null.
		categoryId = getIntent().getStringExtra("cId");
		cacheEnabled = true;
		this.onPrepareSearch();
	}
	
	@Override
	protected void initAdapters() {
		resultAdapter = new SearchResultAdapter(this, resultItems);
        resultAdapter.setSelectedType(modeSubjectFilter);
	}
	
	@Override
	protected void onPrepareSearch() {
		String title = getIntent().getStringExtra("title");
		// Falls back to the book label when the intent gives no title.
		if (StringHelper.isEmpty(title)) {
			title = "图书";
		}
		titleText.setText(title);
        filterText.setVisibility(View.GONE);
	}
	
	@Override
	protected ArrayList<Map<String, Object>> requestResults() {
		ArrayList<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
		searchUrl = String.format(ApiUrls.CATEGORY_BOOKS, categoryId, pageNumber);
		totalCount = ScholarshipFetcher.fetchResults(searchUrl, (List) results);
		return results;
	}
	
	/**
	 * The id lookup matches the book search: getDxid first, then dxNumber or dxid from the result
	 * URL, with d from that URL. type is fixed at 0, language at true, and no bookDetailUrlInfo is
	 * passed.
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
        intent.putExtra("type", 0);
        intent.putExtra("searchResultInfo", searchResultInfo);
        intent.putExtra("dxNumberUrl", url);
        intent.putExtra("d", d);
        intent.putExtra("language", true);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
    }
}
