/*
 * Adapts a list of OpdsLibraryInfo to rows showing the library title and either an arrow or, in
 * delete mode, a delete button. The delete button appears only for libraries that OpdsLibraryUtil
 * gives no id for (an id below 0). Rows are recycled through a ViewHolder stored as the view's
 * tag. The adapter keeps the list reference it was given, so changes to that list and changes made
 * here affect the same list.
 */
package com.gartetor.bookstore.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetor.bookstore.R;
import com.gartetor.bookstore.document.OpdsLibraryInfo;
import com.gartetor.bookstore.util.OpdsLibraryUtil;

import java.util.List;

class OpdsLibraryAdapter extends BaseAdapter {

	private List<OpdsLibraryInfo> libraries;
	private Context context;
	private LayoutInflater inflater;

	private boolean deleteMode = false;
	private OnLibraryDeleteListener deleteListener;

	OpdsLibraryAdapter(Context context, List<OpdsLibraryInfo> libraries) {
		this.libraries = libraries;
		this.context = context;
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return this.libraries.size();
	}

	@Override
	public Object getItem(int position) {
		return this.libraries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		public TextView title;
		public ImageView deleteButton;
		public ImageView arrowView;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {

		ViewHolder holder;
		final View rowView;

		if (convertView == null) {
			holder = new ViewHolder();

			rowView = this.inflater
					.inflate(R.layout.other_source_content_item, null);

			holder.title = (TextView) rowView.findViewById(R.id.tvLibTitle);
			holder.deleteButton = (ImageView) rowView.findViewById(R.id.ibtnLibDelete);
			holder.arrowView = (ImageView) rowView.findViewById(R.id.ivRightArrow);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			rowView = convertView;
		}
		final OpdsLibraryInfo info = this.libraries.get(position);
		// For a null entry, a recycled row keeps its previous title and visibility.
		if(info != null){
			holder.title.setVisibility(View.VISIBLE);
			holder.title
			.setText(this.libraries.get(position).getTitle());
			if(deleteMode && OpdsLibraryUtil.getLibraryIdByUrl(info) < 0){
				holder.deleteButton.setVisibility(View.VISIBLE);
				holder.arrowView.setVisibility(View.GONE);
			}else{
				holder.arrowView.setVisibility(View.VISIBLE);
				holder.deleteButton.setVisibility(View.GONE);
			}
		}
		// The listener is set again on every getView so a recycled row deletes its current
		// library; setDeleteListener must have been called first, or a click throws
		// NullPointerException.
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteListener.onDeleteLibrary(info);
			}
		});
		return rowView;
	}

	public boolean isDeleteMode() {
		return deleteMode;
	}

	/**
	 * Does not refresh the list; notifyDataSetChanged must be called for rows to switch buttons.
	 */
	public void setDeleteMode(boolean deleteMode) {
		this.deleteMode = deleteMode;
	}

	public void addLibrary(OpdsLibraryInfo library) {
		// Inserts before the last entry, keeping the final item at the end; on an empty list,
		// index -1 throws IndexOutOfBoundsException.
		this.libraries.add(this.libraries.size() - 1, library);
		this.notifyDataSetChanged();
	}
	
	public void removeLibrary(OpdsLibraryInfo library) {
		// Like setLibraries, this does not notify, so the caller must call notifyDataSetChanged.
		this.libraries.remove(library);
	}
	

	public void clearLibraries() {
		this.libraries.clear();
		this.notifyDataSetChanged();
	}

	public void setLibraries(List<OpdsLibraryInfo> libraries) {
		this.libraries = libraries;
	}
	
	public void setDeleteListener(OnLibraryDeleteListener listener) {
		this.deleteListener = listener;
	}

	public interface OnLibraryDeleteListener {
		public void onDeleteLibrary(OpdsLibraryInfo library);
	}

}
