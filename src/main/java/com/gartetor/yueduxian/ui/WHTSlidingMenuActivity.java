package com.gartetor.yueduxian.ui;

import android.os.Bundle;

import com.gartetor.yueduxian.R;
import com.gartetor.yueduxian.widget.WHTDefaultFragmentActivity;
import com.gartetor.yueduxian.widget.WHTSubscriptionFragment;

/** The "阅读" tab of the main screen: the subscription channels. */
public class WHTSlidingMenuActivity extends WHTDefaultFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sliding_menu);
		if (getSupportFragmentManager().findFragmentById(R.id.flSubscription) == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.flSubscription, WHTSubscriptionFragment.getInstance()).commit();
		}
	}
}
