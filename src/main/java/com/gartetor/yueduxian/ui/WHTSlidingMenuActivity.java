package com.gartetor.yueduxian.ui;

import android.content.Intent;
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
		// The fragment is added only when absent. After a recreation the fragment manager restores
		// the earlier one, and adding again would put a second fragment in the frame.
		if (getSupportFragmentManager().findFragmentById(R.id.flSubscription) == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.flSubscription, WHTSubscriptionFragment.getInstance()).commit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The sign-in a channel asked for (request 992) was started from this screen: the list goes on with it.
		if (requestCode == 992) {
			getSupportFragmentManager().findFragmentById(R.id.flSubscription).onActivityResult(requestCode, resultCode, data);
		}
	}
}
