/*
 * Restyles the login info screen only when started with the FROM_WHT_MAIN extra set to true: the
 * top bar gets another background, the title turns white and the done button shows an image
 * instead of its background.
 */
package com.gartetor.yueduxian.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetor.ui.settings.LoginInfoActivity;
import com.gartetor.yueduxian.R;

public class WHTLoginInfoActivity extends LoginInfoActivity
{
	public static final String FROM_WHT_MAIN = "fromWhtMain";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
	}

	@Override
	protected void setContentView() {
		super.setContentView();
		// A missing extra reads as false, leaving the parent's styling unchanged.
		boolean fromWHT = getIntent().getBooleanExtra(FROM_WHT_MAIN, false);
		if (fromWHT) {
			findViewById(R.id.topBar).setBackgroundResource(R.drawable.top);
			TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
			tvTitle.setTextColor(Color.WHITE);
			ImageView btnDone = (ImageView) findViewById(R.id.btnDone);
			// Resource id 0 removes the button's background so only the image remains.
			btnDone.setBackgroundResource(0);
			btnDone.setImageResource(R.drawable.btn_done);
		}
	}
}
