package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.gartetor.core.R;

public class SlideView extends RelativeLayout {

	private boolean slideEnabled = true;

	public SlideView(Context context) {
		super(context);
	}

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SlideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Measures the options at natural size and sets the item's right margin to minus that width
	 * (or zero when sliding is disabled),
	 * so the options sit past the item's right edge. Call after setSlide so the visibility is
	 * updated.
	 */
	public void updateSlideOffset() {
		View item = findViewById(R.id.item_view);
		View options = findViewById(R.id.options);
		if (item != null && options != null) {
			if (!slideEnabled) {
				options.setVisibility(View.GONE);
			} else {
				options.setVisibility(View.VISIBLE);
			}
			options.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int width = slideEnabled ? options.getMeasuredWidth() : 0;
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) item
					.getLayoutParams();
			lp.rightMargin = -width;
			item.setLayoutParams(lp);
		}
	}

	public boolean isSlideEnabled() {
		return slideEnabled;
	}

	/**
	 * Takes effect only at the next updateSlideOffset.
	 */
	public void setSlide(boolean slideEnabled) {
		this.slideEnabled = slideEnabled;
	}
	
	
}
