/*
 * Feeds a two-level expandable list from a list of group titles and a parallel list of child-title
 * lists, where children.get(i) holds the rows under groups.get(i). Group rows show an indicator
 * that points up while the group is expanded and down otherwise. Child rows show one text each and
 * are reported as not selectable.
 */
package com.gartetor.scholarship.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetor.scholarship.R;

import java.util.ArrayList;
import java.util.List;

public class ExpandableSchoolAdapter extends BaseExpandableListAdapter {
	private int groupLayoutId;
	private int childLayoutId;
	private ArrayList<String> groups;
	/**
	 * Needs one list per group at the same index; getChildrenCount and getChild throw when a group
	 * has no matching entry.
	 */
	private ArrayList<List<String>> children;
	private LayoutInflater groupInflater;
	private LayoutInflater childInflater;

	public ExpandableSchoolAdapter(Context context,
			ArrayList<String> groups, ArrayList<List<String>> children) {
		groupLayoutId = R.layout.book_detail_collected_group_item;
		childLayoutId = R.layout.book_detail_collected_child_item;
		this.groups = groups;
		this.children = children;
		this.groupInflater = LayoutInflater.from(context);
		this.childInflater = LayoutInflater.from(context);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which is why hasStableIds reports false.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ItemViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ItemViewHolder();
			convertView = groupInflater
					.inflate(groupLayoutId, null);
			viewHolder.nameText = (TextView) convertView
					.findViewById(R.id.tvProvince);
			viewHolder.indicatorView = (ImageView) convertView
					.findViewById(R.id.ivIndicator);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ItemViewHolder) convertView
					.getTag();
		}
		// The title is written only when there are groups at all.
		if (groups.size() > 0) {
			viewHolder.nameText.setText(groups.get(groupPosition));
		}

		// The indicator is reset to down first, because a recycled row may still show the up arrow
		// from the group it showed before.
		viewHolder.indicatorView
				.setBackgroundResource(R.drawable.group_indicator_down);
		if (isExpanded) {
			viewHolder.indicatorView
					.setBackgroundResource(R.drawable.group_indicator_up);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		ItemViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ItemViewHolder();
			convertView = childInflater
					.inflate(childLayoutId, null);
			viewHolder.nameText = (TextView) convertView
					.findViewById(R.id.tvSchool);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ItemViewHolder) convertView
					.getTag();
		}
		// Child text is written only when the child lists are non-empty.
		if (!children.isEmpty()) {
			viewHolder.nameText.setText(children
					.get(groupPosition).get(childPosition));
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Shared by group and child rows; child rows leave indicatorView null.
	 */
	public final class ItemViewHolder {
		public TextView nameText;
		public ImageView indicatorView;
	}

}
