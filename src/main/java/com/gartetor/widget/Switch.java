/*
 * Adds nothing to CheckBox: both constructors pass straight to it, so checked state and clicks
 * behave as in CheckBox.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/** An on/off switch. */
public class Switch extends CheckBox {

	public Switch(Context context) {
		super(context);
	}

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
