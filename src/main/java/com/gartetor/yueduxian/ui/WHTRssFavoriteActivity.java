/*
 * Favorites screen whose setContentLayout supplies the rss_favorite_content layout as its content.
 */
package com.gartetor.yueduxian.ui;

import com.gartetor.ui.settings.RssFavoriteActivity;
import com.gartetor.yueduxian.R;

public class WHTRssFavoriteActivity extends RssFavoriteActivity {
	
	@Override
	protected void setContentLayout() {
		setContentView(R.layout.rss_favorite_content);
	}
}
