/*
 * Shows a list of journal catalog entries, one row per JourCatalogInfo, with the entry's name as
 * the text of a button. The constructor keeps the caller's list by reference, and getCount,
 * getItem and getView read it on every call, so changes to it show once the list is redrawn.
 * getCatalogs returns that same list.
 */
package com.gartetor.scholarship.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.gartetor.scholarship.R;
import com.gartetor.scholarship.document.JourCatalogInfo;

import java.util.List;

/**
 * 期刊目录列表适配器
 */
public class CatalogAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private int layoutId;
	private List<JourCatalogInfo> catalogs;

	public CatalogAdapter(Context context,
			List<JourCatalogInfo> catalogs, int layoutId) {
		this.catalogs = catalogs;
		this.inflater = LayoutInflater.from(context);
		this.layoutId = layoutId;
	}

	public int getCount() {
		return catalogs.size();
	}

	public Object getItem(int position) {
		return catalogs.get(position);
	}

	public List<JourCatalogInfo> getCatalogs() {
		return catalogs;
	}

	public long getItemId(int position) {
		// The position is used as the id, so an id follows its row only while the list order stays
		// the same.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// A new row inflates the layout and looks up the button once. The holder stored in the
			// tag lets a recycled row skip that lookup.
			convertView = inflater.inflate(layoutId, null);
			holder.button = (Button) convertView
					.findViewById(R.id.ivHotBookCover);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		JourCatalogInfo bookInfo = catalogs.get(position);
		holder.button.setText(bookInfo.getName());
		return convertView;
	}

	public final class ViewHolder {
		public Button button;
		public TextView firstText;
		public TextView secondText;
	}
}
