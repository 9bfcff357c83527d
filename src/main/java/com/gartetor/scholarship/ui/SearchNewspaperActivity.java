/*
 * Newspaper search results screen. requestResults uses a searchUrl passed in the intent when there
 * is one. Otherwise it formats the newspaper search URL from the keyword, the field code and the
 * relation value, or from fixed values in second search. It then fetches one page and reports the
 * keyword and hit count. The field and sort spinners map positions to codes through lookup tables
 * and refresh on change, and the language row is hidden. A tapped result opens the newspaper
 * reader when it has a reader URL; otherwise it may open an email transfer dialog whose submission
 * runs on a new thread.
 */
package com.gartetor.scholarship.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.chaoxing.core.util.PopupWindowHelper;
import com.chaoxing.core.util.StringHelper;
import com.chaoxing.core.widget.DialogBuilder;
import com.gartetor.util.ActivityStatsHelper;
import com.gartetor.util.EmailValidator;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.ToastHelper;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.AccountInfo;
import com.gartetor.scholarship.ApiUrls;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.data.ScholarshipFetcher;
import com.gartetor.scholarship.widget.MySpinner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 报纸检索结果界面 暂时不支持语言筛选
 *
 */
public class SearchNewspaperActivity extends SearchResultsActivity {

	/**
	 * These are the service field codes for the field spinner entries. Subject is 5 and text is 4,
	 * so spinnerFieldValues lists them in the order all, title, author, subject, text.
	 */
	private static final int FIELD_ALL = 0;
	private static final int FIELD_TITLE = 1;
	private static final int FIELD_AUTHOR = 2;
	private static final int FIELD_SUBJECT = 5;
	private static final int FIELD_TEXT = 4;

	/**
	 * Maps a field spinner position to its code and is built in onCreate. For example, position 3
	 * gives FIELD_SUBJECT, which is 5.
	 */
	private int[] spinnerFieldValues;
	private int fieldValue;
	/**
	 * Maps a sort spinner position to a relation value: position 0 gives modeDefault and position
	 * 1 gives modeInput.
	 */
	private int[] spinnerRelationValues;
	private int relationValue;

	private String searchUrl;

	private String titleExtra;

	private String searchUrlExtra;

	/**
	 * Recreated each time the transfer dialog opens, and read by the submit handler for the
	 * verification code.
	 */
	private VerifyCodeHelper transferDialogHelper;
	/**
	 * True when the account already has an email. The dialog's email field is then disabled and
	 * the submit passes a null email.
	 */
	private boolean emailLocked;

	private MySpinner.OnItemSelectedListener spinnerListener = new MySpinner.OnItemSelectedListener() {
		@Override
		public void onItemSelected(View spinner, int position) {
			if (spinner.equals(fieldSpinner)) {
				searchMode = modeAdvanced;
				// Positions outside the table and re-picking the current code are ignored, but
				// searchMode has already been set.
				if (position < 0 || position >= spinnerFieldValues.length
						|| fieldValue == spinnerFieldValues[position]) {
					return;
				}
				fieldValue = spinnerFieldValues[position];
				refreshResults();
			} else if (spinner.equals(sortSpinner)) {
				searchMode = modeDefault;
				if (position < 0 || position >= spinnerFieldValues.length
						|| relationValue == spinnerRelationValues[position]) {
					return;
				}
				relationValue = spinnerRelationValues[position];
				refreshResults();
			} else if (spinner.equals(languageSpinner)) {
				// A language pick only sets the mode; it changes no value in the request URL.
				searchMode = modeBrowse;
			}
		}
	};

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		// modeDefault is changed to 2 before spinnerRelationValues copies it, so sort position 0
		// and the starting relationValue both use 2.
		modeDefault = 2;
		modeSecondSearch = 5;
		spinnerFieldValues = new int[] { FIELD_ALL, FIELD_TITLE, FIELD_AUTHOR,
				FIELD_SUBJECT, FIELD_TEXT };
		spinnerRelationValues = new int[] { modeDefault, modeInput };
		fieldValue = 0;
		relationValue = modeDefault;
		
		super.onCreate(savedInstanceState);
		
		Intent launchIntent = getIntent();
		searchUrlExtra = launchIntent.getStringExtra("searchUrl");
		titleExtra = launchIntent.getStringExtra("title");
		
		cacheEnabled = false;

		// With no keyword from the launcher, the filter text is hidden.
		if (initialKeyword == null) {
			filterText.setVisibility(View.GONE);
		}

		onPrepareSearch();
	}

	

	@Override
	protected ArrayList<Map<String, Object>> requestResults() {
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		// A non-empty searchUrl extra overrides every mode and spinner choice, so the spinners
		// then leave the URL unchanged.
		if (!StringHelper.isEmpty(searchUrlExtra)) {
			searchUrl = searchUrlExtra;
		} else {
                if (searchMode == modeSecondSearch) {
                    // Second search fills in the encoded keyword, the query built from the initial
                    // keyword, all fields, the default relation and the flag y.
                    searchUrl = String.format(ApiUrls.URL_NEWSPAPER_SEARCH, encodedKeyword,
                            buildFieldQuery(initialKeyword),
                            FIELD_ALL, modeDefault, "y");
                }else{
                    String encodedKey = NetworkUtils.encode(initialKeyword, "GBK");
                    // Other modes fill in the GBK keyword, an empty query, the chosen field code,
                    // the relation value and an empty flag. For example, choosing Author and sort
                    // position 1 sends field 2 and relation modeInput.
                    searchUrl = String.format(ApiUrls.URL_NEWSPAPER_SEARCH, encodedKey, "",
                            fieldValue, relationValue, "");
                }
		}

		// The page number is appended to the full search URL for each page fetch.
		totalCount = ScholarshipFetcher.parseResults(searchUrl + pageNumber,
				list);

		String gkeyword = NetworkUtils.encode(initialKeyword, "GBK");
        // Same statistics report as the journal screen, but with the newspaper channel and the
        // constant 24.
        String newspaperStatsUrl = String.format(ApiUrls.URL_SEARCH_STATS, ApiUrls.CHANNEL_NEWSPAPER, 24, gkeyword, gkeyword) + totalCount;
        NetworkUtils.sendRequest(newspaperStatsUrl);
		
		return list;
	}

	@Override
	protected void initAdapters() {
		resultAdapter = new SearchResultAdapter(this, resultItems,
				R.layout.search_results_journal_list_item);
		resultAdapter.setSelectedType(modeTitleFilter);
	}

	@Override
	protected void setupPopup() {
		bindSpinnerAdapter(fieldSpinner, R.array.all_field_newspaper);
		bindSpinnerAdapter(sortSpinner, R.array.by_relation);
		bindSpinnerAdapter(languageSpinner, R.array.by_language);
		fieldSpinner.setOnItemSelectedListener(spinnerListener);
		sortSpinner.setOnItemSelectedListener(spinnerListener);
		languageSpinner.setOnItemSelectedListener(spinnerListener);
		// The language spinner is bound, but its row is hidden.
		languageContainer.setVisibility(View.GONE);
	}

	@Override
	protected void setupListeners() {
		adapterCache.put(R.array.all_field_journalch,
				createSpinnerAdapter(R.array.all_field_journalch));
		adapterCache.put(R.array.all_field_journalen,
				createSpinnerAdapter(R.array.all_field_journalen));
		adapterCache.put(R.array.by_relation,
				createSpinnerAdapter(R.array.by_relation));
		adapterCache.put(R.array.by_language,
				createSpinnerAdapter(R.array.by_language));
	}

	@Override
	protected void onPrepareSearch() {
		// A passed title also hides the search icon; without one, the fixed newspaper title is
		// shown.
		if (!StringHelper.isEmpty(titleExtra)) {
			titleText.setText(titleExtra);
			searchIcon.setVisibility(View.GONE);
		} else {
			// 设置界面标题
			titleText.setText("报纸");
		}
	}

	@Override
	protected void onResultClick(SearchResultInfo info) {

		String dxid = info.getDxid();

		// A reader URL means the paper can be read directly, so the reader screen opens and the
		// read is counted.
		if (!StringHelper.isEmpty(info.getReaderUrl())) {
			// 有报纸阅读地址， 说明报纸可以直接阅读，直接进入报纸阅读器界面
			Intent intent = new Intent(this, NewsPaperWebViewer.class);
			intent.putExtra("url", info.getReaderUrl());
			intent.putExtra("title", info.getTitle());
			intent.putExtra("durl", info.getUrl());

			// A missing dxid is taken from the dxid query value of the reader URL.
			if (StringHelper.isEmpty(dxid)) {
				dxid = NetworkUtils.getParamValue(NetworkUtils.parseQueryParams(info.getReaderUrl()), "dxid");
			}

			intent.putExtra("dxid", dxid);
			intent.putExtra("from", info.getFrom());
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);

			// The read count gets dxNumber and the d value from the result URL as formatted query
			// parameters, after the reader has been started.
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("dxNumber", dxid));
			nvps.add(new BasicNameValuePair("d", NetworkUtils.getQueryParam(info.getUrl(), "d")));
			
			ActivityStatsHelper.countNewspaperRead(this, NetworkUtils.formatParams(nvps));

		} else {
			// 说明报纸不能直接阅读，此时查看是否有“第一页”可以阅读
			// 判断此报纸是否可以传递
			if (StringHelper.isEmpty(info.getFirsturl()) && !info.isHasFirst()) {
				// 说明此报纸无法传递，也无法阅读，提示不支持传递和阅读
				uiHandler.obtainMessage(ResultHandler.MSG_NOT_FOUND).sendToTarget();
			} else {
				// 说明此报纸无法直接阅读，但是可以传递
				emailLocked = !StringHelper.isEmpty(AccountInfo
						.getInstance().getEmail());
				// Transfer is offered when there is a first-page URL or the hasFirst flag is set;
				// with neither, MSG_NOT_FOUND is posted. emailLocked is set just before this from
				// whether the account has an email.
				showMessageDialog(info.getFirsturl());
			}
		}
	}

	/**
	 * Builds the transfer dialog around the document_transfer layout with a fresh
	 * VerifyCodeHelper. When the account has an email, the email is prefilled and made
	 * unfocusable.
	 */
	private void showMessageDialog(final String url) {
		DialogBuilder builder = new DialogBuilder(this);
		
		View contentView = LayoutInflater.from(this).inflate(R.layout.document_transfer, null);
		final EditText emailInput = (EditText) contentView.findViewById(R.id.etEmail);
		transferDialogHelper = new VerifyCodeHelper();
		transferDialogHelper.bind(contentView);
		
		AccountInfo accountInfo = AccountInfo.getInstance();
		if (!TextUtils.isEmpty(accountInfo.getEmail())) {
			emailInput.setText(accountInfo.getEmail());
			emailInput.setFocusable(false);
		}
		if (emailLocked) {
			emailInput.setEnabled(false);
		}
		builder.setView(contentView);
		builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			    String verifyCode = transferDialogHelper.getCode();
                
                // When emailLocked is true, email stays null and is not checked; otherwise it must
                // pass EmailValidator. A non-empty verification code is also required. Either
                // failure shows a toast and returns without submitting.
                String email = null;
                if (!emailLocked) {
                    email = emailInput.getText().toString();
                    if (!EmailValidator.isValid(email)) {
                        ToastHelper.show(SearchNewspaperActivity.this,
                                R.string.please_input_your_email_correctly);
                        return;
                    }
                }
                
                if (TextUtils.isEmpty(verifyCode)) {
                    ToastHelper.showText(SearchNewspaperActivity.this, "请输入验证码");
                    return;
                }
				submitTransfer(url, email, verifyCode);
			}
		}).setNegativeButton(R.string.cancel, null);
		
		builder.show();
		// The verification code is refreshed only after the dialog is shown.
		transferDialogHelper.refresh();
	}

	/**
	 * Shows the progress dialog and registers it with PopupWindowHelper, then calls
	 * fetchSearchResults on a new thread instead of the caller's thread.
	 */
	public void submitTransfer(final String url, final String email, final String verifyCode) {
		progressDialog.setMessage(getString(R.string.transmiting));
		progressDialog.show();

		PopupWindowHelper.getInstance().addDialog(progressDialog);

        new Thread() {
			@Override
			public void run() {
				// Requests the last search URL again with the page set to the clicked result's
				// index plus one and a page size of 1. For example, index 4 gives page 5 with one
				// item, which is that result.
				String fetchFirstUrl = searchUrl + (getResultIndex() + 1)
						+ "&jpagesize=1";
				fetchSearchResults(url, email, fetchFirstUrl, verifyCode);
			}
		}.start();

	}

}
