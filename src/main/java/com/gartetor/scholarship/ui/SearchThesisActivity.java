/*
 * Lists thesis search results and, on a tap, either opens the item or offers to send it by email.
 * A GBK-encoded search URL built in onCreate is reused by requestResults, which appends a page
 * number, and by sendDocument, which appends one result's position. onResultClick sends reader
 * links through openReader to a book path request, a PDF viewer or a journal loader, each started
 * with a request code that onActivityResult handles. Items that can be delivered open a dialog
 * whose submit runs sendDocument on a worker thread. firstUrl and skipEmail are set on each tap
 * and read later by the dialog and the send.
 */
package com.gartetor.scholarship.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.chaoxing.core.util.MessageUtil;
import com.chaoxing.core.util.PopupWindowHelper;
import com.chaoxing.core.util.StringUtil;
import com.chaoxing.core.widget.DialogBuilder;
import com.chaoxing.dao.ShelfDao;
import com.chaoxing.pathserver.PathHandler;
import com.chaoxing.pathserver.PathRequestActivity;
import com.chaoxing.util.AppConfig;
import com.gartetor.util.ToastHelper;
import com.gartetor.util.EmailValidator;
import com.gartetor.util.ActivityStatsHelper;
import com.gartetor.util.NetworkUtils;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.AccountInfo;
import com.gartetor.scholarship.ApiUrls;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.data.ScholarshipFetcher;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class SearchThesisActivity extends SearchResultsActivity {
	
	protected static final int THESIS_REQUEST_CODE = 1026561;
	
	private PathHandler pathHandler;
	
	@Inject
	protected ShelfDao shelfDao;
	
	@Inject
	@Named("uniqueId")
	private String uniqueId;
	
	private String baseUrl;

	private String firstUrl;

	private boolean skipEmail;

	private VerifyCodeHelper verifyPanel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built after super.onCreate and before any request. The page number or result position is
		// appended with no separator, so the template must end where that value goes.
		baseUrl = String.format(ApiUrls.THESIS_SEARCH_URL, NetworkUtils.encode(initialKeyword, "GBK"));
		
		cacheEnabled = false;
		
		onPrepareSearch();
	}

	@Override
	protected ArrayList<Map<String, Object>> requestResults() {
		ArrayList<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		
		// The fetcher fills items and returns the hit count, which is kept in the inherited
		// totalCount and then reported.
		totalCount = ScholarshipFetcher.fetchResults(baseUrl + pageNumber, items);
		
		// 上报本次查询的统计信息
		String encodeKeyword = NetworkUtils.encode(initialKeyword, "GBK");
		// The encoded keyword fills both of the last two format slots. The hit count is appended
		// after formatting, so 37 hits add "37" to the end of the URL.
		String statUrl = String.format(
				ApiUrls.SEARCH_STAT_URL, 
				ApiUrls.STAT_SOURCE, 
				16, 
				encodeKeyword,
				encodeKeyword);
		statUrl += totalCount;
		// The report is sent from the same call that fetched the page, before the items are
		// returned.
		NetworkUtils.request(statUrl);
		
		return items;
	}
	
	@Override
	protected void initAdapters() {
		// 使用期刊列表项布局
		resultAdapter = new SearchResultAdapter(this, resultItems, R.layout.search_results_journal_list_item);
		resultAdapter.setSelectedType(modeSourceFilter);
	}
	
	@Override
	protected void onPrepareSearch() {
		// 设置标题
		titleText.setText("论文");
		// 隐藏过滤条件
		filterText.setVisibility(View.GONE);
	}
	
	@Override
	protected void onResultClick(SearchResultInfo searchResultInfo) {
		// Three outcomes are checked in order. A non-empty reader URL wins even if the item could
		// also be sent. Next, a first URL or the hasFirst flag opens the send dialog. Otherwise
		// the parent reports not found.
		String readerUrl = searchResultInfo.getReaderUrl();
		// Saved in a field because sendDocument reads it later from its worker thread.
		firstUrl = searchResultInfo.getFirsturl();
		if (readerUrl != null && !readerUrl.equals("")) {
			openReader(readerUrl);
		} else if (!TextUtils.isEmpty(firstUrl) || searchResultInfo.isHasFirst()) {
			// True when the account already has a non-blank email. The dialog then disables the
			// email box, and its submit passes no email.
			skipEmail = !StringUtil.isBlank(AccountInfo.getInstance().getEmail());
			showTransferDialog();
		} else {
			// MSG_NOT_FOUND is handled by the parent class's handler. It covers results that have
			// neither a reader URL nor anything to deliver.
			uiHandler.obtainMessage(ResultHandler.MSG_NOT_FOUND).sendToTarget();
		}
	}
	
	/**
	 * Builds and shows the document-transfer dialog. It asks for an email and a verification
	 * code.
	 */
	private void showTransferDialog() {
		DialogBuilder builder = new DialogBuilder(this);
		View v = LayoutInflater.from(this).inflate(R.layout.document_transfer, null);
		final EditText emailInput = (EditText)v.findViewById(R.id.etEmail);
		verifyPanel = new VerifyCodeHelper();
		verifyPanel.bind(v);
		AccountInfo account = AccountInfo.getInstance();
		// The prefill tests isEmpty while skipEmail uses isBlank. An email of only spaces is
		// therefore shown but stays editable, and it is validated on submit.
		if (!TextUtils.isEmpty(account.getEmail())) {
			emailInput.setText(account.getEmail());
			emailInput.setFocusable(false);
		}
		if (skipEmail) {
			emailInput.setEnabled(false);
		}
		builder.setView(v);
		builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// When skipEmail is set, neither check runs and em stays null, so sendDocument
				// gets a null email and the code as typed. Otherwise the email must pass
				// EmailValidator and then the code must be non-empty, and a failed check only
				// shows a toast.
				String code = verifyPanel.getCode();
				String em = null;
				if (!skipEmail) {
					em = emailInput.getText().toString();
					if (!EmailValidator.isValid(em)) {
						ToastHelper.show(SearchThesisActivity.this, R.string.please_input_your_email_correctly);
						return;
					} else if (TextUtils.isEmpty(code)) {
						ToastHelper.show(SearchThesisActivity.this, "请输入验证码");
						return;
					}
				}
				sendDocument(em, code);
			}
		}).setNegativeButton(R.string.cancel, null);
		builder.show();
		// A new VerifyCodeHelper is bound for each dialog and refreshed after showing. The submit
		// reads the code from this same field.
		verifyPanel.refresh();
	}

	private void sendDocument(final String email, final String verifyCode) {
		// The progress dialog is shown and registered on the calling thread before the worker
		// starts.
		progressDialog.setMessage(getString(R.string.transmiting));
		progressDialog.show();
		PopupWindowHelper.getInstance().register(progressDialog);
		
		new Thread() {
			@Override
			public void run() {
				// Asks for a one-item page whose number is the result index plus one, so index 4
				// gives baseUrl + "5&jpagesize=1". fetchSearchResults runs on this worker with the
				// firstUrl saved at the tap.
				String searchURL = baseUrl + (getResultIndex() + 1) + "&jpagesize=1";
				fetchSearchResults(firstUrl, email, searchURL, verifyCode);
			}
			
		}.start();
	}
	
	private void openReader(String readerUrl) {
		if (readerUrl.startsWith(ApiUrls.READER_URL_PREFIX)) {
			int index = readerUrl.indexOf("book://");
			if (index > -1) {
				String bookProtocal = readerUrl.substring(index);
				openBookProtocol(bookProtocal);
			} else {
				int readurlIndex = readerUrl.indexOf("readurl=");
				String url = readerUrl.substring(readurlIndex + "readurl=".length());
				Intent intent = new Intent(this, ReadOnlinePdf.class);
				intent.putExtra("url", url);
				startActivityForResult(intent, 2);
			}
		}else if (readerUrl.contains(ApiUrls.JOURNAL_READER_MARK)) {
			// Only the dxid query value goes to the journal loader, started with request code 3.
			Map<String, String> query = NetworkUtils.getQuery(readerUrl);
			String dxid = NetworkUtils.getParameter(query, "dxid");
			Intent intent = new Intent(this, LoadingJournalActivity.class);
			intent.putExtra("dxid", dxid);
			startActivityForResult(intent, 3);
		}
	}
	
	private boolean openBookProtocol(String protocol) {
		// Reads ssid and usestyle from the protocol's query, decoded as GBK. An unparsable
		// protocol or a missing ssid returns false without starting anything. usestyle stays -1
		// when it is absent.
		List<NameValuePair> kvlist = null;
	    try {
	        URI uri = new URI(protocol);
	        kvlist = URLEncodedUtils.parse(uri, "gbk");
	    } catch (Exception e) {
	        return false;
	    }
	    String ssid = null;
	    int usestyle = -1;
	    for (NameValuePair kv : kvlist) {
			if (kv.getName().equals("ssid")) {
	        	ssid = kv.getValue();
	        } else if (kv.getName().equals("usestyle")) {
	        	usestyle = StringUtil.parseInt(kv.getValue());
	        } 
		}
		if (TextUtils.isEmpty(ssid)) {
			return false;
		}
		
		// With usestyle 2, an ssid already on the shelf is refused with a message. The message is
		// shown on the parent activity when this one is embedded in one.
		if (usestyle == 2 && shelfDao.isExist(ssid)) {
			Activity parent = getParent();
	    	MessageUtil.show(parent == null ? this : parent, "这本书已经存在!");
	    	return false;
		} else {
	    	try {
		    	Intent intent = new Intent();
		    	// NO_HISTORY keeps the path request screen off the back stack. The method returns
		    	// true once the launch has been tried.
		    	intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		    	intent.setClass(this, PathRequestActivity.class);
		    	intent.putExtra("bookProtocal", protocol);
		    	intent.putExtra("readerAction", AppConfig.READER_ACTION);
		    	intent.putExtra("userName", AccountInfo.getInstance().getUserName());
		    	intent.putExtra("uniqueId", uniqueId);
				startActivityForResult(intent, THESIS_REQUEST_CODE);
			} catch (ActivityNotFoundException anet) {
			}
	    	return true;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on the codes used by openBookProtocol, the channel screen and openReader (2
		// for PDF, 3 for journal).
		if (requestCode == THESIS_REQUEST_CODE) {
			// Only non-OK results from the path request are forwarded, as the message's what
			// value, and only when pathHandler is set.
			if (resultCode != RESULT_OK && pathHandler != null) {
				pathHandler.sendEmptyMessage(resultCode);
			}
		} else if (requestCode == channelRequestCode) {
			if (data != null) {
				boolean isFinish = data.getBooleanExtra("isFinish", false);
				if (isFinish) {
					finish();
				}
			}
		} else if (requestCode == 2) {
			// Codes 2 and 3 behave the same way. A returned title becomes a query string that is
			// opened as a stats page, while a cancel or missing data does nothing.
			if (resultCode != RESULT_OK || data == null) {
				return;
			}
			String title = data.getStringExtra("title");
			List<NameValuePair> stats = new ArrayList<NameValuePair>();
			stats.add(new BasicNameValuePair("title", title));
			String statUrl = NetworkUtils.buildQuery(stats);
			ActivityStatsHelper.openWebPage(SearchThesisActivity.this, statUrl);
		} else if (requestCode == 3) {
			if (resultCode != RESULT_OK || data == null) {
				return;
			}
			String title = data.getStringExtra("title");
			List<NameValuePair> stats = new ArrayList<NameValuePair>();
			stats.add(new BasicNameValuePair("title", title));
			String statUrl = NetworkUtils.buildQuery(stats);
			ActivityStatsHelper.openWebPage(SearchThesisActivity.this, statUrl);
		}
	}

}
