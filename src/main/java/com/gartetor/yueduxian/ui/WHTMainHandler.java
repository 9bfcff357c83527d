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
		// Throws if the parameter is missing or not numeric; there is no fallback.
		int type = Integer.parseInt(shareType);
		// 91: shared article
		if (type == 91) {
			try {
				String articleId = URLDecoder.decode(uri.getQueryParameter("articleId"), "utf-8");
				// A leading "%" after one decode means the id was encoded twice, so it is decoded
				// again.
				if (articleId.startsWith("%")) {
					articleId = URLDecoder.decode(articleId, "utf-8");
				}
				// An empty id ends handling here without opening any screen.
				if (articleId == null || StringUtil.isEmpty(articleId))
					return;
				Intent intent = new Intent(mActivity, ArticleDetailActivity.class);
				// The extra key is spelled "artcleId"; the receiving screen must read that exact
				// key.
				intent.putExtra("artcleId", articleId);
				intent.putExtra("isFromHome", true);
				intent.putExtra("backName", "首页");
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
