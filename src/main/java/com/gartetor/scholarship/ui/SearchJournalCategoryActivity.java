/*
 * Result list for a journal category, paged from a URL passed in the launching intent.
 * requestResults appends the page number to the url extra and parses that page. onResultClick
 * opens JournalDetailActivity. For non-Chinese categories it first builds a detail metadata URL
 * from the dxid and d values in the result's URL.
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
import com.gartetor.scholarship.data.ScholarshipFetcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class SearchJournalCategoryActivity extends SearchResultsActivity {

	private Intent launchIntent;
	/**
	 * Read from the language_chinese extra, which defaults to true. It decides whether
	 * onResultClick rebuilds the detail URL, and it is forwarded to the detail screen.
	 */
	private boolean isChineseLanguage = true;

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		launchIntent = getIntent();
		autoLoad = launchIntent.getBooleanExtra("isBackToResource", true);
		isChineseLanguage = launchIntent.getBooleanExtra("language_chinese",
				true);
		onPrepareSearch();
	}

	@Override
	protected void onPrepareSearch() {
		// The title always comes from the intent, and the filter text and search icon are always
		// hidden, whatever autoLoad holds.
		titleText.setText(launchIntent.getStringExtra("title"));
		filterText.setVisibility(View.GONE);
		searchIcon.setVisibility(View.GONE);
	}

	@Override
	protected void initAdapters() {
		resultAdapter = new SearchResultAdapter(this, resultItems,
				R.layout.search_results_journal_list_item);
		resultAdapter.setSelectedType(modeAuthorFilter);
	}

	@Override
	protected ArrayList<Map<String, Object>> requestResults() {
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		// The page number is appended to the url extra as digits, so the extra has to end where a
		// page value belongs.
		String url = launchIntent.getStringExtra("url") + pageNumber;
		totalCount = ScholarshipFetcher.parseResults(url, list);

		return list;
	}

	@Override
	protected void onResultClick(SearchResultInfo info) {
		Intent intent = new Intent(this, JournalDetailActivity.class);

		// Only non-Chinese results get a rebuilt detail URL; Chinese results pass through
		// unchanged.
		if (!isChineseLanguage) {
			String dxid = info.getDxid();
			String d = "";
			if (!StringHelper.isEmpty(info.getUrl())) {
				List<NameValuePair> nvps = NetworkUtils.parseQueryParams(info
						.getUrl());
				// A dxid already on the result is kept. Otherwise the code tries dxNumber and then
				// dxid from the result URL's query, while d is always read from that query.
				if (StringHelper.isEmpty(dxid)) {
					dxid = NetworkUtils.getParamValue(nvps, "dxNumber");
					if (StringHelper.isEmpty(dxid)) {
						dxid = NetworkUtils.getParamValue(nvps, "dxid");
					}
				}
				d = NetworkUtils.getParamValue(nvps, "d");
			}
			// Both values are needed; if either is empty, the result keeps its existing detail
			// URL.
			if (!StringHelper.isEmpty(dxid) && !StringHelper.isEmpty(d)) {
				String detailMetadataUrl = String.format(ApiUrls.URL_JOURNAL_DETAIL_METADATA,
						dxid, d);
				info.setDetailUrl(detailMetadataUrl);
			}
		}

		intent.putExtra("searchResultInfo", info);
		intent.putExtra("JournalDetailActivity_lanuage_chinese",
				isChineseLanguage);

		// 启动Activity
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}

}
