package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The cloud disk's tab host: the support library's tab host of fragments. */
public class FragmentTabHost extends android.support.v4.app.FragmentTabHost {

	/**
	 * Both constructors pass straight through; all behaviour is the support library's.
	 */
	public FragmentTabHost(Context context) {
		super(context);
	}

	public FragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
