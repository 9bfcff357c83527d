/*
 * Turns a ListView into a focusable, full-width single-choice popup. A tap stores the position,
 * checks it, dismisses the window and then tells the OnSelectListener. The chosen position
 * survives dismissal and is re-checked on every show. Each show also registers the window with
 * PopupWindowHelper. setAdapter and setSelectedPosition act on the same ListView, so a
 * preselection made before showing is displayed.
 */
package com.gartetor.scholarship.widget;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.chaoxing.core.util.PopupWindowHelper;
import com.gartetor.scholarshipbase.R;

public class PopupListWindow implements OnItemClickListener {

	private PopupWindow popupWindow;
	private ListView listView;
	private BaseAdapter adapter;
	private OnSelectListener selectListener;
	private int selectedPosition;

	public PopupListWindow(ListView listView) {
		this.listView = listView;
		// The final true makes the popup focusable, so it takes input while shown. It is given a
		// fully transparent background and made outside-touchable.
		this.popupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		listView.setOnItemClickListener(this);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setAnimationStyle(R.style.popupwindow_bottom_anmation);
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		popupWindow.showAtLocation(parent, gravity, x, y);
		PopupWindowHelper.getInstance().register(popupWindow);
		// Re-applies the remembered choice after showing, so the list marks the last selected row.
		listView.setItemChecked(selectedPosition, true);
	}

	public void showAsDropDown(View anchor) {
		popupWindow.showAsDropDown(anchor);
		PopupWindowHelper.getInstance().register(popupWindow);
		listView.setItemChecked(selectedPosition, true);
	}

	public BaseAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		listView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		selectedPosition = position;
		listView.setItemChecked(selectedPosition, true);
		// Dismisses before calling back, so the listener runs with the popup already closed.
		dismiss();
		if (selectListener != null) {
			selectListener.onSelected(position);
		}
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	/**
	 * Preselects a row without calling the listener.
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		listView.setItemChecked(selectedPosition, true);
	}

	public OnSelectListener getSelectListener() {
		return selectListener;
	}

	public void setSelectListener(OnSelectListener selectListener) {
		this.selectListener = selectListener;
	}

	public static interface OnSelectListener {
		void onSelected(int index);
	}
}
