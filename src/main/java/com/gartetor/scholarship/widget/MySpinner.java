/*
 * A TextView that shows the text of the chosen adapter item and opens a PopupListWindow list when
 * clicked. A choice in the popup updates the text and then notifies the OnItemSelectedListener.
 * setAdapter must come before setSelection, because both set the text by reading the adapter. The
 * popup opens below anchorView when one is set; otherwise it opens at popGravity inside
 * parentView; with neither set, a click shows nothing.
 */
package com.gartetor.scholarship.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetor.scholarshipbase.R;

/**
 * 一个基于TextView实现的自定义spinner，点击时弹出列表
 */
public class MySpinner extends TextView implements View.OnClickListener {
	private BaseAdapter adapter;
	private OnItemSelectedListener selectedListener;
	private OnShowPopupWindowListener showPopupListener;
	private PopupListWindow popupWindow;
	private View anchorView;
	private int popGravity;
	private View parentView;
	public MySpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public MySpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public MySpinner(Context context) {
		super(context);
		initView();
	}
	
	private void initView() {
		// Inflated without a parent; the PopupListWindow takes the list as its content.
		ListView listView = (ListView)LayoutInflater.from(getContext()).inflate(R.layout.listview, null);
		popupWindow = new PopupListWindow(listView);
		popupWindow.setSelectListener(new PopupListWindow.OnSelectListener() {
			
			@Override
			public void onSelected(int position) {
				setSelectionText(position);
				if (selectedListener != null) {
					selectedListener.onItemSelected(MySpinner.this, position);
				}
			}
		});
		setOnClickListener(this);
	}
	
	/**
	 * Moves the popup's selection and the text without notifying selectedListener.
	 */
	public void setSelection(int position) {
		popupWindow.setSelectedPosition(position);
		setSelectionText(position);
	}
	
	private void setSelectionText(int position) {
		// Each adapter item is cast to String, so the adapter must supply String items.
		setText((String) adapter.getItem(position));
	}
	
	public BaseAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Shows item 0 straight away, so the adapter needs at least one item at this point.
	 */
	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		popupWindow.setAdapter(adapter);
		setSelectionText(0);
	}
	public OnItemSelectedListener getOnItemSelectedListener() {
		return selectedListener;
	}
	
	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		selectedListener = listener;
	}
 
	@Override
	public void onClick(View v) { 
		// The pre-show callback runs before the popup opens, even when no anchor or parent is set
		// and nothing opens.
		if (showPopupListener != null) {
			showPopupListener.onShowPopup();
		}
		if (anchorView != null) {
			popupWindow.showAsDropDown(anchorView);
		} else if (parentView != null) {
			popupWindow.showAtLocation(parentView, popGravity, 0, 0);
		}
		
	}

	public View getAnchorView() {
		return anchorView;
	}

	public void setAnchorView(View anchorView) {
		this.anchorView = anchorView;
	}

	public int getPopGravity() {
		return popGravity;
	}

	public void setPopGravity(int popGravity) {
		this.popGravity = popGravity;
	}

	public View getParentView() {
		return parentView;
	}
	
	public void setParentView(View parentView) {
		this.parentView = parentView;
	}
	
	public OnShowPopupWindowListener getOnShowPopupWindowListener() {
		return showPopupListener;
	}
	
	public void setOnShowPopupWindowListener(OnShowPopupWindowListener showPopupListener) {
		this.showPopupListener = showPopupListener;
	}
	
	public interface OnItemSelectedListener {
		void onItemSelected(View v, int position);
	}
	
	public interface OnShowPopupWindowListener {
		void onShowPopup();
	}
}
