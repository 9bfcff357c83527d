/*
 * Lists journal categories by name. Each data entry is a map whose "categoryInfo" value must be a
 * JourCategoryInfo, and getView shows its magazine name. The two-argument constructor uses the
 * text-only item layout. The three-argument one takes any layout id, which must contain the
 * ivCateImg, tvName and ivRight views, or binding fails on a null holder field.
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
import com.gartetor.scholarship.document.JourCategoryInfo;

import java.util.List;
import java.util.Map;

/**
 * 期刊分类列表适配器
 */
public class CategoryAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private int layoutId;

	private List<Map<String, Object>> data;

	/**
	 * 构造器
	 */
	public CategoryAdapter(Context context, List<Map<String, Object>> data) {
		this.data = data;
		this.inflater = LayoutInflater.from(context);
		this.layoutId = R.layout.list_item_only_text;
	}

	/**
	 * 构造器
	 */
	public CategoryAdapter(Context context, List<Map<String, Object>> data,
			int layoutId) {
		this.data = data;
		this.inflater = LayoutInflater.from(context);
		this.layoutId = layoutId;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(layoutId, null);

			holder.cover = (ImageView) convertView
					.findViewById(R.id.ivCateImg);
			holder.name = (TextView) convertView.findViewById(R.id.tvName);
			holder.arrow = (ImageView) convertView.findViewById(R.id.ivRight);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Every recycled row is reset here, so a row reused from another position always shows the
		// cover and hides the arrow.
		holder.cover.setVisibility(View.VISIBLE);
		holder.arrow.setVisibility(View.GONE);
		
		// A missing "categoryInfo" key gives null here, and getMagname then throws. A value of
		// another type fails the cast.
		JourCategoryInfo categoryInfo = (JourCategoryInfo)data.get(position).get("categoryInfo");
		holder.name.setText(categoryInfo.getMagname());
		return convertView;
	}

	public final class ViewHolder {

		public ImageView cover;
		public TextView name;
		public ImageView arrow;
	}
}
