/*
 * Handles the data link that started the activity: a shareMediaType of 91 opens the shared article
 * in ArticleDetailActivity with a slide-up animation, and any other or unparsable type goes to the
 * parent's handling.
 */
package com.gartetor.yueduxian.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.gartetor.ui.MainHandler;
import com.gartetor.util.StringUtil;
import com.gartetor.yueduxian.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class WHTMainHandler extends MainHandler {

	public WHTMainHandler(Activity activity) {
		super(activity);
	}

	@Override
	protected void getShareData() {
		Uri uri = mActivity.getIntent().getData();
		String shareType = uri.getQueryParameter("shareMediaType");
		// A missing or non-numeric parameter falls back to the default handling.
		int type;
		try {
			type = Integer.parseInt(shareType);
		} catch (NumberFormatException e) {
			super.getShareData();
			return;
		}
		// 91: shared article
		if (type == 91) {
			try {
				String rawArticleId = uri.getQueryParameter("articleId");
				// A missing article id ends handling here without falling back to the parent.
				if (rawArticleId == null)
					return;
				String articleId = URLDecoder.decode(rawArticleId, "utf-8");
				// A value still starting with "%" after one decode was encoded twice, so it is
				// decoded again; e.g. "%2541" becomes "%41" and then "A".
				if (articleId.startsWith("%")) {
					articleId = URLDecoder.decode(articleId, "utf-8");
				}
				if (articleId == null || StringUtil.isEmpty(articleId))
					return;
				Intent intent = new Intent(mActivity, ArticleDetailActivity.class);
				intent.putExtra("artcleId", articleId);
				intent.putExtra("isFromHome", true);
				intent.putExtra("backName", "首页");
				// Started for a result with request code 1001, and the article slides in from the
				// bottom while the current screen holds still.
				mActivity.startActivityForResult(intent, 1001);
				mActivity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			super.getShareData();
		}
		
	}
	
}
