/*
 * Shows a list of category entries as single-text rows, one row per entry showing its name.
 * Recycled rows reuse the holder kept in their tag.
 */
package com.gartetor.scholarship.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartetor.scholarship.R;
import com.gartetor.scholarship.document.CateInfo;

import java.util.List;

public class CateInfoAdapter extends BaseAdapter {

	private List<CateInfo> cateList;
	private LayoutInflater inflater;
	private int layoutId;

	public CateInfoAdapter(Context context, List<CateInfo> cateList) {
		this.cateList = cateList;
		this.inflater = LayoutInflater.from(context);
		// The fixed row layout must contain a tvName view.
		layoutId = R.layout.list_item_only_text;
	}

	@Override
	public int getCount() {
		return cateList.size();
	}

	@Override
	public Object getItem(int position) {
		return cateList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CateViewHolder holder;
		// A row is inflated only when none is offered for reuse; a recycled row gets its holder
		// from the tag instead.
		if (convertView == null) {
			holder = new CateViewHolder();
			convertView = inflater.inflate(layoutId, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
			convertView.setTag(holder);
		} else {
			holder = (CateViewHolder) convertView.getTag();
		}
		CateInfo cateInfo = cateList.get(position);
		holder.nameView.setText(cateInfo.getName());
		return convertView;
	}

	/**
	 * Keeps the row's name view so it is looked up only once.
	 */
	public final class CateViewHolder {
		public TextView nameView;
	}
}
