package com.gartetor.common.adapter;

import java.util.LinkedList;
import java.util.List;

/** Lenient list of strings, as {@link ListAdapter}, into a LinkedList. */
public class LinkedListAdapter extends ListAdapter {

	@Override
	protected List<String> newList() {
		// Only the list type differs. ListAdapter.deserialize fills it in the same way.
		return new LinkedList<String>();
	}
}
