/*
 * Stand-in for the video player (a renderer of video streams that is not part of this source
 * tree): a plain screen that shows the title and speaker of the series it was given and plays nothing.
 */
package com.chaoxing.video.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chaoxing.video.document.VideoSeriesInfo;

public class SsvideoPlayerActivity extends Activity {

	public static final String NOTICE = "视频播放器替身：不播放视频";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView notice = new TextView(this);
		notice.setText(NOTICE);
		TextView title = new TextView(this);
		TextView speaker = new TextView(this);
		layout.addView(notice);
		layout.addView(title);
		layout.addView(speaker);
		setContentView(layout);
		VideoSeriesInfo series = (VideoSeriesInfo) getIntent().getSerializableExtra("SeriesInfo");
		if (series != null) {
			title.setText(series.getTitle());
			speaker.setText(series.getKeySpeaker());
		}
	}
}
