/*
 * Shows barcode search results handed over in the "searchResults" extra, using
 * SearchBookActivity's list screen with the search icon and filter field hidden; the title names
 * the scanned ISBN.
 */
package com.gartetor.scholarship.ui;

import android.os.Bundle;
import android.view.View;

import com.gartetor.document.SearchResultInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 条码扫描搜索
 */
public class ISBNSearchBookListActivity extends SearchBookActivity {
	private String isbn = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		searchIcon.setVisibility(View.GONE);
		filterText.setVisibility(View.GONE);
		// Read before onPrepareSearch runs, so the title is formatted with the scanned code.
		isbn = getIntent().getStringExtra("ISBN");
		onPrepareSearch();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected ArrayList<Map<String, Object>> requestResults() {
		// Results come only from the extra, each wrapped in a map under "resultInfo"; a missing
		// extra gives an empty list and totalCount 0, otherwise totalCount equals the number of
		// results.
		ArrayList<SearchResultInfo> searchResults = getIntent().getParcelableArrayListExtra("searchResults");
		ArrayList<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
		if (searchResults != null) {
			for (SearchResultInfo searchResult : searchResults) {
				Map<String, Object> resultMap = new HashMap<String, Object>();
				resultMap.put("resultInfo", searchResult);
				results.add(resultMap);
			}
		}
		totalCount = results.size();
		return results;
	}

	@Override
	protected void onPrepareSearch() {
		titleText.setText(String.format("检索 %s 的结果", isbn));
	}
}
