/*
 * Lists saved search keywords, each a CacheKey whose getKey text fills the row, with a delete icon
 * on every row. Tapping the icon passes that row's CacheKey to the DeleteListener set through
 * setDeleteListener; with no listener set, the tap does nothing. The adapter never changes the
 * caller's list, so removing the item and refreshing are up to the listener.
 */
package com.gartetor.scholarship.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetor.scholarship.R;
import com.gartetor.scholarship.document.CacheKey;

import java.util.List;

/**
 * 搜索历史关键词列表适配器
 */
public class SearchHistoryAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<? extends CacheKey> data;

	/**
	 * 构造器
	 */
	public SearchHistoryAdapter(Context context, List<? extends CacheKey> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.search_history_keyword_item, null);

			// 将子视图是设定到holder中
			holder.text = (TextView) convertView.findViewById(R.id.text);
			holder.deleteButton = (ImageView) convertView
					.findViewById(R.id.img_delete);
			holder.image = (ImageView) convertView.findViewById(R.id.image);

			convertView.setTag(holder);
		} else {
			// A recycled row keeps its old click listener until it is replaced below by one that
			// captures the current key.
			holder = (ViewHolder) convertView.getTag();
		}

		// 第position个缓存项
		final CacheKey key = data.get(position);

		// 点击删除按钮时通知监听器
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener field is read at click time, so a listener set after the rows were
				// drawn still receives the event.
				if (listener != null) {
					listener.onDelete(key);
				}
			}
		});

		holder.text.setText(key.getKey());

		return convertView;
	}

	public final class ViewHolder {
		// 缓存的搜索关键词
		public TextView text;
		// 删除按钮
		public ImageView deleteButton = null;
		public ImageView image = null;
	}

	private DeleteListener listener = null;

	public void setDeleteListener(DeleteListener listener) {
		this.listener = listener;
	}

	public interface DeleteListener {
		void onDelete(CacheKey item);
	}
}
