/*
 * Journal search results screen. requestResults builds a query URL from the keyword and the
 * language, field and sort choices, then fetches and parses one page. It then reports the keyword
 * and hit count to the statistics URL. The three popup spinners write fieldIndex, sortIndex and
 * languageIndex, and each one sets searchMode before a changed choice calls refreshResults.
 * Switching language swaps the field spinner between the Chinese and English field lists and
 * resets the field to index 0. Tapping a result opens JournalDetailActivity with the result and a
 * Chinese-language flag.
 */
package com.gartetor.scholarship.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.gartetor.util.NetworkUtils;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.AccountInfo;
import com.gartetor.scholarship.ApiUrls;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.data.ScholarshipFetcher;
import com.gartetor.scholarship.widget.MySpinner;

import java.util.ArrayList;
import java.util.Map;

/**
 * 高级检索期刊界面
 *
 */
public class SearchJournalActivity extends SearchResultsActivity {

    private final String simpleName2 = SearchJournalActivity.class.getSimpleName();
    /**
     * Kept from onCreate so onPrepareSearch can read the title extra after startup.
     */
    private Intent launchIntent;
    
    /**
     * Holds the URL from the most recent requestResults call; each request overwrites it.
     */
    private String searchUrl;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		launchIntent = getIntent();
	    // The isBackToResource extra defaults to true. When it is false, onPrepareSearch takes the
	    // title from the intent and hides the filter text and the search icon.
	    autoLoad = launchIntent.getBooleanExtra("isBackToResource", true);
		cacheEnabled = false;
		// Runs after launchIntent and autoLoad are assigned, because onPrepareSearch reads both.
		onPrepareSearch();
    }

    @Override
    protected ArrayList<Map<String, Object>> requestResults() {
        ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        StringBuilder searchUrlBuilder = new StringBuilder();
    
        // Language index 0 uses the Chinese search URL formatted with the account's unit id. Index
        // 1 uses the English URL unchanged.
        if (languageIndex == 0) {
            searchUrlBuilder.append(new String(String.format(ApiUrls.URL_JOURNAL_SEARCH_CH,
                    AccountInfo.getInstance().getUnitId())));
        } else if(languageIndex == 1) {
            searchUrlBuilder.append(ApiUrls.URL_JOURNAL_SEARCH_EN);
        }

        // Every mode except second search sends the GBK-encoded initial keyword together with the
        // user's field and sort choices.
        if (searchMode != modeSecondSearch) {
            searchUrlBuilder.append("&sw=" + NetworkUtils.encode(initialKeyword, "GBK"));
            searchUrlBuilder.append("&Pages=" + pageNumber);

            // 设置查询的字段
            searchUrlBuilder.append("&Field=");
            // Field index 0 is sent as all, and other indices are sent as numbers. In Chinese,
            // indices 4 and 5 are remapped. For example, Chinese index 5 gives Field=4 and Chinese
            // index 4 gives Field=6, while English index 5 stays Field=5.
            if (fieldIndex == 0) {
                searchUrlBuilder.append("all");
            } else {
                if (languageIndex == 0 && (fieldIndex == 4 || fieldIndex == 5)) {
                    // ‘文’：全文-->6，‘主’:主题-->4
                    if (fieldIndex == 4) {
                        searchUrlBuilder.append("6");
                    } else if (fieldIndex == 5) {
                        searchUrlBuilder.append("4");
                    }
                } else {
                    searchUrlBuilder.append(fieldIndex + "");
                }
            }

            // Chinese searches send isort and English searches send Sort, set to 1 for sort index
            // 1 and 0 otherwise, because the two services take different parameter names.
            if (sortIndex == 1) {
                searchUrlBuilder.append(languageIndex == 0 ? "&isort=1" : "&Sort=1");
            } else if (languageIndex == 0) {
                searchUrlBuilder.append("&isort=0");
            } else {
                searchUrlBuilder.append("&Sort=0");
            }
        } else {
            // 二次搜索，默认在全部字段中搜索
            searchUrlBuilder.append("&sw=" + encodedKeyword);
            // A second search sends encodedKeyword as sw, the query built from the initial keyword
            // as allsw, and bCon=y. It always searches all fields with sort 0, whatever the
            // spinners show.
            searchUrlBuilder.append("&allsw=");
            searchUrlBuilder.append(buildFieldQuery(initialKeyword));
            searchUrlBuilder.append("&bCon=y");
            searchUrlBuilder.append("&Pages=" + pageNumber);
            
            searchUrlBuilder.append("&Field=all");

            if (languageIndex == 0) {
                searchUrlBuilder.append("&isort=0");
            } else {
                searchUrlBuilder.append("&Sort=0");
            }
        }

        searchUrl = searchUrlBuilder.toString();

        Log.d("wsg", "期刊搜索地址 >>>>>>> " + searchUrl);

        // parseJournalResults fills list with this page's result maps and returns the total hit
        // count, which is stored in totalCount.
        totalCount = ScholarshipFetcher.parseJournalResults(searchUrl, list);
        
        // 统计请求
        String gkeyword = NetworkUtils.encode(initialKeyword, "GBK");
        // The statistics URL takes the journal channel, the constant 12 and the GBK keyword twice,
        // and the total count is appended as its last part.
        String journalStatsUrl = String.format(ApiUrls.URL_SEARCH_STATS, ApiUrls.CHANNEL_JOURNAL, 12, gkeyword, gkeyword) + totalCount;
        // The statistics request is sent from the same call that fetched the results, and its
        // reply is not read.
        NetworkUtils.sendRequest(journalStatsUrl);
        
        return list;
    }

    @Override
    protected void setupPopup() {
        // The field spinner starts with the Chinese field list. The language listener swaps it to
        // the English list when position 1 is chosen.
        bindSpinnerAdapter(fieldSpinner, R.array.all_field_journalch);

        bindSpinnerAdapter(sortSpinner, R.array.by_relation);

        bindSpinnerAdapter(languageSpinner, R.array.by_language);
        
        fieldSpinner.setOnItemSelectedListener(spinnerListener);
        sortSpinner.setOnItemSelectedListener(spinnerListener);
        languageSpinner.setOnItemSelectedListener(spinnerListener);
    }

    @Override
    protected void setupListeners() {
        // Builds an adapter for each array id the spinners may show, keyed by that id, so both
        // field lists exist before a language switch.
        adapterCache.put(R.array.all_field_journalch, createSpinnerAdapter(R.array.all_field_journalch));
        adapterCache.put(R.array.all_field_journalen, createSpinnerAdapter(R.array.all_field_journalen));
        adapterCache.put(R.array.by_relation, createSpinnerAdapter(R.array.by_relation));
        adapterCache.put(R.array.by_language, createSpinnerAdapter(R.array.by_language));
    }

    @Override
    protected void initAdapters() {
        resultAdapter = new SearchResultAdapter(this, resultItems, R.layout.search_results_journal_list_item);
        resultAdapter.setSelectedType(modeAuthorFilter);
    }

    @Override
    protected void onPrepareSearch() {
        if (autoLoad) {
            titleText.setText("期刊");
        } else {
            titleText.setText(launchIntent.getStringExtra("title"));
       		filterText.setVisibility(View.GONE);
        	searchIcon.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResultClick(SearchResultInfo info) {
        Intent intent = new Intent(this, JournalDetailActivity.class);
        
        // The result's from value is sent as jsonString alongside the whole SearchResultInfo.
        String from = info.getFrom();
        intent.putExtra("searchResultInfo", info);
        intent.putExtra("jsonString", from);
        // The detail screen's language flag comes from languageIndex, so only index 0 counts as
        // Chinese.
        intent.putExtra("JournalDetailActivity_lanuage_chinese", (languageIndex == 0));

        // 启动Activity
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
    }



    /**
     * Each branch sets searchMode before the duplicate check. Picking the current entry again
     * therefore still changes the mode, but it does not refresh.
     */
    private MySpinner.OnItemSelectedListener spinnerListener = new MySpinner.OnItemSelectedListener() {
        @Override
        public void onItemSelected(View spinner, int position) {
            if (spinner.equals(fieldSpinner)) {
                // 修改检索字段，刷新搜索结果
                searchMode = modeAdvanced;
                
                if (fieldIndex == position) {
                    return;
                }
                fieldIndex = position;
                refreshResults();
            } else if (spinner.equals(sortSpinner)) {
                // 修改排序方式，刷新搜索结果
                searchMode = modeDefault;
                
                if (sortIndex == position) {
                    return;
                }
                sortIndex = position;
                refreshResults();
            } else if (spinner.equals(languageSpinner)) {
                // 修改检索语言，刷新检索结果
                searchMode = modeBrowse;
    
                if (languageIndex == position) {
                    return;
                }
    
                // The field list is swapped before languageIndex changes. fieldIndex is then reset
                // to 0 so that an index chosen in one list is not carried into the other.
                if (position == 0) {
                    bindSpinnerAdapter(fieldSpinner, R.array.all_field_journalch);
                } else {
                    bindSpinnerAdapter(fieldSpinner, R.array.all_field_journalen);
                }
                languageIndex = position;
                fieldIndex = 0;
                fieldSpinner.setSelection(fieldIndex);
                
                refreshResults();
            }
        }
    };

}
