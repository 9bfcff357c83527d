/*
 * Shows web content in a titled web view layout whose back button is hidden and replaced by a done
 * button that closes the screen with a slide-down animation.
 */
package com.gartetor.yueduxian.ui;

import android.view.View;
import android.widget.ImageView;

import com.gartetor.ui.WebAppWebViewer;
import com.gartetor.yueduxian.R;

public class WHTLearningPortfolio extends WebAppWebViewer {
	
	private ImageView btnDone;

	@Override
	protected void injectViews() {
		super.injectViews();
		
		// The done button routes to onBackPressed, so it and the system back key close the screen
		// the same way.
		btnBack.setVisibility(View.GONE);
		btnDone = (ImageView) findViewById(R.id.btnDone);
		btnDone.setVisibility(View.VISIBLE);
		btnDone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The exit animation is set after the parent's back handling so it applies to this screen
		// as it closes.
		super.onBackPressed();
		//close it with an animation
		overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
	}

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.wht_titled_webview);
	}

}
