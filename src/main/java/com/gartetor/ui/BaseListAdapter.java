/*
 * Base adapter that serves a list's size and items to an AdapterView and leaves row view creation
 * to subclasses, which share the stored inflater.
 */
package com.gartetor.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> items;
    protected LayoutInflater inflater;

    public BaseListAdapter(Context context, List<T> items) {
        this.context = context;
        // The list is kept by reference, so later changes to it show after notifyDataSetChanged,
        // and a null list makes getCount throw.
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public abstract View getView(int position, View convertView,
                                 ViewGroup parent);
}
