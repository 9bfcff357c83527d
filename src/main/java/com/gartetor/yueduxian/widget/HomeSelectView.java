/*
 * A horizontal, centered menu item made of an icon followed by a title, both created in the
 * constructor. setItemInfo records the checked and default drawable ids and shows the default one.
 * setChecked and setUnChecked then swap the icon and switch the title between blue and gray. The
 * position is only stored for callers.
 */
package com.gartetor.yueduxian.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetor.yueduxian.R;

public class HomeSelectView extends LinearLayout {

	private static final int WC = FrameLayout.LayoutParams.WRAP_CONTENT;

	private ImageView icon;
	private TextView title;

	/**
	 * Both ids stay 0 until setItemInfo is called, so setItemInfo needs to run before setChecked
	 * or setUnChecked.
	 */
	private int defaultDrawableId;
	private int checkDrawableId;

	private int position;

	public HomeSelectView(Context context) {
		this(context, null);
	}

	public HomeSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setOrientation(LinearLayout.HORIZONTAL);
		icon = new ImageView(getContext());
		LinearLayout.LayoutParams iconlayoutparams = new LinearLayout.LayoutParams(WC, WC);
		icon.setLayoutParams(iconlayoutparams);
		addView(icon);

		title = new TextView(getContext());
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
		title.setTextColor(getContext().getResources().getColor(R.color.gray_808080));
		LinearLayout.LayoutParams tvparams = new LinearLayout.LayoutParams(WC, WC);
		title.setLayoutParams(tvparams);
		addView(title);
	}

	public void setChecked() {
		if (icon != null)
			icon.setImageResource(checkDrawableId);
		if (title != null)
			title.setTextColor(getContext().getResources().getColor(R.color.blue_00a0de));
	}

	public void setUnChecked() {
		if (icon != null)
			icon.setImageResource(defaultDrawableId);
		if (title != null)
			title.setTextColor(getContext().getResources().getColor(R.color.gray_808080));
	}

	/**
	 * The checked id comes first in the parameters, but the default drawable is the one shown, so
	 * the item starts in its unchecked look.
	 */
	public void setItemInfo(int checkDrawableId, int defaultDrawableId, String text) {
		this.defaultDrawableId = defaultDrawableId;
		this.checkDrawableId = checkDrawableId;
		if (icon != null)
			icon.setImageResource(defaultDrawableId);
		if (title != null)
			title.setText(text);
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

}
