/*
 * Shows one newspaper's details and its article list on top of the shared category-info screen.
 * Article pages are fetched in onMoreResults, which also keeps the page URL in sourceName for
 * later use. Choosing an article either opens its reader page in NewsPaperWebViewer and records
 * the read, or, when the result has a firsturl or hasFirst set, opens a transfer dialog asking for
 * an email and a verification code and passes them to openResource. The header button opens
 * NPCalendarActivity for the same newspaper id and name.
 */
package com.gartetor.scholarship.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.chaoxing.core.util.StringHelper;
import com.chaoxing.core.widget.DialogBuilder;
import com.gartetor.cache.CachePathUtils;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.image.loader.ImageManager;
import com.gartetor.scholarship.AccountInfo;
import com.gartetor.scholarship.ApiUrls;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.data.ScholarshipFetcher;
import com.gartetor.scholarship.document.NPCategoryInfo;
import com.gartetor.util.ActivityStatsHelper;
import com.gartetor.util.EmailValidator;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NewspaperOneCategoryInfoActivity extends OneCategoryInfoAcitvity {

	/**
	 * Set from the account email just before the transfer dialog opens; when true the email field
	 * is disabled and no email is sent.
	 */
	private boolean loggedIn;
	private VerifyCodeHelper transferDialog;
	private ImageManager imageLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		imageLoader = ImageManager.getInstance();
		
		// categoryInfo is set after super.onCreate, and showJournalInfo, getMagId and getMagName
		// all read it, so it must be set before they run.
		categoryInfo = (NPCategoryInfo) getIntent().getParcelableExtra("npCategoryInfo");
		
		showJournalInfo();
		loadResults(false);
	}
	
	@Override
	protected void showJournalInfo() {
		titleText.setText(getMagName());
		
		journalNameText.setText("报名：" + getMagName());
		// ISSN and publishing period are only written when present, leaving the views as laid out
		// otherwise.
		if (!StringHelper.isEmpty(categoryInfo.getIssn())) {
			issnText.setText("ISSN：" + categoryInfo.getIssn());
		}

		if (!StringHelper.isEmpty(categoryInfo.getPeriod())) {
			publishPeriodText.setText("出版周期：" + categoryInfo.getPeriod());
		}

		// A cached cover file is decoded synchronously on the UI thread; a blank path, missing
		// file or null bitmap falls back to the default newspaper cover, and with no id the cover
		// view is left unchanged.
		if (!StringHelper.isEmpty(getMagId())) {
			String path = CachePathUtils.getCoverPath(getMagId());
			Bitmap bmp = null;
			if (!StringUtils2.isBlank(path)) {
				File imageFile = new File(path);
				if (imageFile.exists()) {
					bmp = imageLoader.loadSync(
							Uri.fromFile(imageFile).toString());
				}
			}
			if (bmp != null) {
				coverImage.setImageBitmap(bmp);
			} else {
				coverImage.setImageResource(R.drawable.newspaper_cover_content);
			}
		}
	}
	
	@Override
	protected int getChannelId() {
		return ResourceChannelActivity.NEWSPAPER_CHANNEL;
	}
	
	@Override
	protected void onMoreResults(ArrayList<Map<String, Object>> articles) {
		// sourceName keeps this page URL for openResource; the articles list is filled in place
		// and fetchResults returns the total count.
		sourceName = String.format(ApiUrls.NP_ARTICLE_LIST_URL, 
				getMagId(), pageIndex);
		totalCount = ScholarshipFetcher.fetchResults(sourceName, articles);
	}
	
	@Override
	protected void onHeaderButtonClick() {
		// The extra names match what NPCalendarActivity reads in onCreate.
		Intent intent = new Intent(this, NPCalendarActivity.class);
		intent.putExtra("npId", getMagId());
		intent.putExtra("title", getMagName());
		startActivity(intent);
	}
	
	@Override
	protected void onResultSelected(SearchResultInfo result) {
		// When the result has no dxid, it is taken from the reader URL's dxid query parameter, so
		// the viewer and the read record get the same id.
		String dxid = result.getDxid();
		if (!StringHelper.isEmpty(result.getReaderUrl())) {
			Intent intent = new Intent(this, NewsPaperWebViewer.class);
			intent.putExtra("url", result.getReaderUrl());
			intent.putExtra("durl", result.getUrl());
			intent.putExtra("title", result.getTitle());
			if (StringHelper.isEmpty(dxid)) {
				String url = result.getReaderUrl();
				List<NameValuePair> parameters = NetworkUtils.parseQueryParams(url);
				dxid = NetworkUtils.getParamValue(parameters, "dxid");
			}
			intent.putExtra("dxid", dxid);
			intent.putExtra("from", result.getFrom());
			startActivity(intent);

			overridePendingTransition(R.anim.slide_in_right,
					R.anim.scale_out_left);

			// The read is recorded with the title, dxid and detail URL, formatted as query
			// parameters.
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("title", result.getTitle()));
			pairs.add(new BasicNameValuePair("dxid", dxid));
			pairs.add(new BasicNameValuePair("url", result.getUrl()));
			ActivityStatsHelper.recordRead(this,
					NetworkUtils.formatParams(pairs));
		} else {
			if (!StringHelper.isEmpty(result.getFirsturl()) || result.isHasFirst()) {
				// Logged in here simply means the account has a non-empty email.
				loggedIn = !StringHelper.isEmpty(AccountInfo.getInstance().getEmail());
				showTransferDialog(result.getFirsturl());
			} else {
				ToastHelper.showToast(this, "暂不能阅读！");
			}
		}
	}
	
	/**
	 * The code helper is bound to the dialog view and refreshed after the dialog is shown; submit
	 * checks the email only when not logged in, then needs a non-empty code, and passes a null
	 * email for logged-in users.
	 */
	private void showTransferDialog(final String resourceUrl) {
		DialogBuilder builder = new DialogBuilder(this);
		View view = LayoutInflater.from(this).inflate(R.layout.document_transfer, null);
		final EditText emailInput = (EditText) view.findViewById(R.id.etEmail);
		transferDialog = new VerifyCodeHelper();
		transferDialog.bind(view);
		
		AccountInfo account = AccountInfo.getInstance();
		if (!TextUtils.isEmpty(account.getEmail())) {
			emailInput.setText(account.getEmail());
			emailInput.setFocusable(false);
		}
		if (loggedIn) {
			emailInput.setEnabled(false);
		}
		builder.setView(view);
		builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String code = transferDialog.getCode();
				
				String email = null;
				if (!loggedIn) {
					email = emailInput.getText().toString();
					if (!EmailValidator.isValid(email)) {
						ToastHelper.showToast(NewspaperOneCategoryInfoActivity.this, R.string.please_input_your_email_correctly);
						return;
					}
				}
				if (TextUtils.isEmpty(code)) {
					ToastHelper.showToast(NewspaperOneCategoryInfoActivity.this, "请输入验证码");
					return;
				}
				openResource(resourceUrl, email, code);
			}
		}).setNegativeButton(R.string.cancel, null);
		builder.show();
		transferDialog.refresh();
	}
	
	@Override
	public void openResource(final String path, final String email,
			final String code) {

		// The progress dialog is shown on the UI thread before the worker starts.
		progressDialog.setMessage(getString(R.string.transmiting));
		progressDialog.show();
		new Thread() {
			@Override
			public void run() {
				// Keeps sourceName up to and including "&page=", then adds the 1-based result
				// position and a page size of 1, so the page holds exactly that result:
				// "...&page=3&x" with result index 4 becomes "...&page=5&jpagesize=1". Anything
				// after the old page number is dropped, and sourceName must already have been set
				// by onMoreResults.
				String pageUrl = sourceName.substring(0,
						sourceName.indexOf("&page=") + 6)
						+ (getResultIndex() + 1) + "&jpagesize=" + 1;
				openResourceWithCode(path, email, pageUrl, code);
			}
		}.start();
	}
	
	@Override
	protected String getMagId() {
		return categoryInfo.getcId();
	}
	
	@Override
	protected String getMagName() {
		return categoryInfo.getName();
	}
	
}
