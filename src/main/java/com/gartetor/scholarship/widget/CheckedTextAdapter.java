/*
 * Binds a string array to rows inflated from checked_text_view. Each row's check mark is read from
 * the owning ListView's checked positions every time the row is bound. The selection therefore
 * lives in the ListView's choice state, and a recycled row never keeps the previous item's mark.
 */
package com.gartetor.scholarship.widget;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.gartetor.scholarshipbase.R;

public class CheckedTextAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private int layoutId;
	private int textViewId = 0;
	private String[] items;

	public CheckedTextAdapter(Context context, String[] items) {
		this.items = items;
		this.layoutId = R.layout.checked_text_view;
		this.textViewId = R.id.text1;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = null;
		// The holder caches the CheckedTextView in the row's tag, so a recycled row skips
		// findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			view = inflater.inflate(layoutId, null);
			holder.textView = (CheckedTextView) view.findViewById(textViewId);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			view = convertView;
		}
		holder.textView.setText(items[position]);

		// The parent is cast to ListView, so this adapter only works inside one. A position
		// missing from the array reads as false and gives an unchecked row.
		SparseBooleanArray bArray = ((ListView) parent)
				.getCheckedItemPositions();
		if (bArray.get(position)) {
			holder.textView.setChecked(true);
		} else {
			holder.textView.setChecked(false);
		}
		return view;
	}

	class ViewHolder {
		CheckedTextView textView;
	}

}
