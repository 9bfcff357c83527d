/*
 * Subscription fragment that opens one channel, matched by its title, in a web viewer instead of
 * using the parent's handling. When the login service reports that a login is needed, the prepared
 * intent is parked in tempIntent. It is started from onActivityResult once request code 992 comes
 * back with RESULT_OK. Every other channel goes to the superclass.
 */
package com.gartetor.yueduxian.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.WebViewerParams;
import com.gartetor.ui.ActivityIntent;
import com.gartetor.ui.WebAppViewerActivity;
import com.gartetor.yueduxian.R;

public class WHTSubscriptionFragment extends SubscriptionFragment {
	
	private static WHTSubscriptionFragment whtSubscriptionFragment;
	private final static int REQUEST_CODE_LYAUTH = 189;
	
	/**
	 * Both accessors return one instance held in a static field, created on the first call.
	 */
	public static SubscriptionFragment getInstance()
	{
		return getInstance_2();
	}
	
	public static WHTSubscriptionFragment getInstance_2()
	{
		if(whtSubscriptionFragment==null)
		{
			whtSubscriptionFragment = new WHTSubscriptionFragment();
		}
		return whtSubscriptionFragment;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getWindowWidth();
	}
	
	@Override
	public void onItemClick(int position) {
		RssChannelInfo rssInfo = getChannelInfo(position);
		// A null channel info or any other title falls back to the superclass.
		if(rssInfo != null && rssInfo.getChannel().equals("龙源期刊")) {
			goToLongYuan(rssInfo);
		} else {
			super.onItemClick(position);
		}
	}
	
	public void goToLongYuan(RssChannelInfo rssInfo) {
		Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
		WebViewerParams params = new WebViewerParams();
		params.setUseClientTool(rssInfo.getUseClientTool());
		params.setUrl(pageUrl(rssInfo));
		params.setScalability(true);
		params.setTitle(rssInfo.getChannel());
		intent.putExtra("webViewerParams", params);
		ActivityIntent activityIntent = new ActivityIntent(intent,R.anim.slide_in_right,R.anim.scale_out_left);
		
		// 992 is the request code onActivityResult checks; when loginServiceBinder is null the
		// page opens directly.
		if(loginServiceBinder!=null && loginServiceBinder.checkNeedLogin(getActivity(), 992)){
			tempIntent=activityIntent;
			return;
		}
		
		startActivity(activityIntent);
	}
	
	
	/**
	 * Holds the intent waiting on a login; starting any ActivityIntent clears it.
	 */
	public ActivityIntent tempIntent = null;
	@Override
	protected void startActivity(ActivityIntent activityIntent) {
		startActivity(activityIntent.getIntent());
		// Applies the enter and exit animations stored with the intent.
		getActivity().overridePendingTransition(activityIntent.getEnterAnim(), activityIntent.getExitAnim());
		tempIntent = null;
	}
	
	public void getWindowWidth() {
		DisplayMetrics metrics=new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Replays the parked intent only for this request code with a successful result; otherwise
		// it stays stored.
		if (requestCode == 992 && resultCode == Activity.RESULT_OK && tempIntent != null) {
			startActivity(tempIntent);
		}
	}
	
}
