/*
 * Hosts the offline-download screen, which shows a title, a back button and an offline-settings
 * button. The embedded fragment calls setBtnDownloadSetting to show or hide the settings button,
 * depending on whether the download list has items. A rightward fling, the back button and finish
 * all lead to the same exit animation. The settings button opens the download settings screen.
 */
package com.gartetor.yueduxian.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.chaoxing.core.DefaultFragmentActivity;
import com.gartetor.ui.settings.RssDownloadSettingsActivity;
import com.gartetor.util.MyGestureListener;
import com.gartetor.yueduxian.R;

public class RssDownloadActivity extends DefaultFragmentActivity implements View.OnClickListener, RssDownloadFragment.RssOfflineDownloadChangeListener{

	private GestureDetector gestureDetector;
	private TextView tvTitle;
	private Button btnBack,btnDownloadSeting;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rss_download_activity);
		// The detector only sees touches because dispatchTouchEvent forwards every event to it; a
		// rightward fling closes the screen.
		gestureDetector = new GestureDetector(this, new MyGestureListener(this) {

			@Override
			public boolean onFling2Right() {
				RssDownloadActivity.this.finish();
				return super.onFling2Right();
			}
		});
		
		injectViews();
	}
	
	private void injectViews(){
		findViewById(R.id.btnBack).setVisibility(View.GONE);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		findViewById(R.id.btnDone).setVisibility(View.GONE);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		
		// The layout's submit button is reused as the offline-settings entry, and onClick tells it
		// apart by its id.
		btnDownloadSeting = (Button) findViewById(R.id.btnSubmit);
		btnDownloadSeting.setText("离线设置");
		btnDownloadSeting.setVisibility(View.VISIBLE);
		btnDownloadSeting.setOnClickListener(this);
		tvTitle.setText("离线下载");
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When the detector reports that it handled the event, child views never receive it.
		if (gestureDetector.onTouchEvent(ev)) {
			return true;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnBack){
			finish();
		}else if(v.getId() == R.id.btnSubmit){
			showDownloadSetting();
		}
	}
	
	private void showDownloadSetting(){
		Intent intent = new Intent(this,RssDownloadSettingsActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}

	@Override
	public void setBtnDownloadSetting(boolean hasItem) {
		if(hasItem){
			btnDownloadSeting.setVisibility(View.VISIBLE);
		}else{
			btnDownloadSeting.setVisibility(View.GONE);
		}
	}

}
