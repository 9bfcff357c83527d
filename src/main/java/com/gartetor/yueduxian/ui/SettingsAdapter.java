/*
 * Shows settings entries as grid tiles sized to fill a fixed parent height, each with an icon
 * chosen by its title and, for feedback, an unread count badge. getView reuses recycled views
 * through a ViewHolder kept as the view's tag, sizes each tile through initConvertView, then
 * resets and binds the title, icon and badge. The row count used for sizing assumes three tiles
 * per row.
 */
package com.gartetor.yueduxian.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartetor.school.SaveLoginInfo;
import com.gartetor.util.DisplayUtil;
import com.gartetor.yueduxian.R;

import java.util.List;

public class SettingsAdapter extends ArrayAdapter<String> {
	
	/**
	 * Only used to derive the row count in initConvertView, so the tile heights assume the grid
	 * shows this many items per row.
	 */
	private static final int NUM_COLUMNS = 3;
	
	private static final int RESOURCE_ID = R.layout.item_settings;
	
	private Context mContext;
	private List<String> mSettingsList;
	private LayoutInflater mInflater;
	/**
	 * Height in pixels that all rows share; zero or less makes initConvertView leave the tile
	 * height as inflated.
	 */
	private int mParentHeight;
	
	public SettingsAdapter(Context context, List<String> settingsList, int parentHeight) {
		super(context, RESOURCE_ID, settingsList);
		this.mContext = context;
		this.mSettingsList = settingsList;
		this.mParentHeight = parentHeight;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Children are looked up only when a view is first inflated; a recycled view brings its
		// ViewHolder back through the tag, so the lookups are skipped.
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = mInflater.inflate(RESOURCE_ID, null);
			viewHolder.rlContent = (RelativeLayout) convertView.findViewById(R.id.rlContent);
			viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			viewHolder.tvCount = (TextView) convertView.findViewById(R.id.tvCount);
			viewHolder.tvText = (TextView) convertView.findViewById(R.id.tvText);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Runs for new and recycled views alike, so every tile gets the current row height.
		initConvertView(viewHolder);
		// Hiding the badge and text first keeps a recycled view that showed the feedback count
		// from showing it on another title; only the feedback branch turns the count back on.
		viewHolder.tvCount.setVisibility(View.GONE);
		viewHolder.tvText.setVisibility(View.GONE);
		
		String title = getItem(position);
		viewHolder.tvTitle.setText(title + "");
		// Clearing the icon first means a title that matches none of the strings below shows no
		// icon rather than the one left on a recycled view.
		viewHolder.ivIcon.setImageResource(android.R.color.transparent);
		// Titles are matched against localized string resources, so list entries must be built
		// from the same strings to get an icon.
		if (mContext.getString(R.string.setting_my_favorites).equals(title)) {
			viewHolder.ivIcon.setImageResource(R.drawable.settings_favourites);
		} else if (mContext.getString(R.string.settings_scan_records).equals(title)) {
			viewHolder.ivIcon.setImageResource(R.drawable.setting_smls);
		} else if (mContext.getString(R.string.settings_learn).equals(title)) {
			viewHolder.ivIcon.setImageResource(R.drawable.setting_xxlc);
		} else if (mContext.getString(R.string.setting_borrow_info).equals(title)) {
			viewHolder.ivIcon.setImageResource(R.drawable.setting_borrow_records);
		} else if (mContext.getString(R.string.settings_message_certen).equals(title)) {
			viewHolder.ivIcon.setImageResource(R.drawable.setting_xxzx);
		} else if (mContext.getString(R.string.settings_account_bind).equals(title)) {
			viewHolder.ivIcon.setImageResource(R.drawable.setting_zhbd);
		} else if (mContext.getString(R.string.settings_offline_download).equals(title)) {
			viewHolder.ivIcon.setImageResource(R.drawable.setting_lxxz);
		} else if (mContext.getString(R.string.settings_priority_attention).equals(title)) {
			viewHolder.ivIcon.setImageResource(R.drawable.setting_yxgz);
		} else if (mContext.getString(R.string.settings_newhand_nav).equals(title)) {
			viewHolder.ivIcon.setImageResource(R.drawable.setting_xszy);
		} else if (mContext.getString(R.string.settings_feedback).equals(title)) {
			viewHolder.ivIcon.setImageResource(R.drawable.setting_yjfk);			
			// Zero or a negative count hides the badge; counts above 99 are capped, e.g. 150 shows
			// "99" and 7 shows "7".
			int unReadMsgCount = SaveLoginInfo.getFeedbackUnReadCount(mContext);
			if (unReadMsgCount <= 0) {
				viewHolder.tvCount.setVisibility(View.GONE);
			} else {
				unReadMsgCount = (unReadMsgCount > 99 ? 99 : unReadMsgCount);
				viewHolder.tvCount.setText(unReadMsgCount + "");
				viewHolder.tvCount.setVisibility(View.VISIBLE);
			}
		} else if (mContext.getString(R.string.settings_clean_cache).equals(title)) {
			viewHolder.ivIcon.setImageResource(R.drawable.setting_qlhc);
		} else if (mContext.getString(R.string.settings_about).equals(title)) {
			viewHolder.ivIcon.setImageResource(R.drawable.setting_gy);
		}
		return convertView;
	}
	
	private void initConvertView(ViewHolder viewHolder) {
	    if (viewHolder == null ||
	    		mParentHeight <= 0 ||
	    		mSettingsList == null ||
	    		mSettingsList.isEmpty()) {
	    	return ;
	    }
	    
	    // Ceiling division: 7 entries give (7 + 2) / 3 = 3 rows, 6 entries give 2.
	    int NUM_ROWS = ((mSettingsList.size() + SettingsAdapter.NUM_COLUMNS - 1) / SettingsAdapter.NUM_COLUMNS);
	    // Takes the 1dp dividers between the rows out of the parent height before splitting; e.g.
	    // 900px, 3 rows, 1dp = 2px gives (900 - 4) / 3 = 298px.
	    int height = (mParentHeight - DisplayUtil.dp2px(mContext, 1.0F) * (NUM_ROWS - 1)) / NUM_ROWS;
	    // Only the height of the tile's content layout changes; its width stays as the layout
	    // defines it.
	    ViewGroup.LayoutParams params = viewHolder.rlContent.getLayoutParams();
	    params.height = height;
	    viewHolder.rlContent.setLayoutParams(params);
    }
	
	static class ViewHolder {
		RelativeLayout rlContent;
		ImageView ivIcon;
		TextView tvTitle;
		TextView tvCount;
		TextView tvText;
	}

}
