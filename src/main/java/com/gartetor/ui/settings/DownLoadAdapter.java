/*
 * Adapts a list of download records to a ListView. Each row uses the platform's two-line list item
 * and shows the record's name above its progress, followed by a percent sign. The adapter keeps
 * the caller's list rather than a copy and reads it on every call, so changes to that list appear
 * once the view is notified.
 */
package com.gartetor.ui.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartetor.document.RssDownloadCollectionsInfo;

import java.util.List;

/** The offline queue's rows: a channel's name and how far its download is. */
public class DownLoadAdapter extends BaseAdapter {

	private final Context context;
	private final List<RssDownloadCollectionsInfo> list;

	public DownLoadAdapter(Context context, List<RssDownloadCollectionsInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public RssDownloadCollectionsInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so a row's id changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already has the two-line layout, so only new rows are inflated; both
		// texts are set again below in either case.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		RssDownloadCollectionsInfo info = getItem(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(info.getName());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(info.getProgress() + "%");
		return convertView;
	}
}
