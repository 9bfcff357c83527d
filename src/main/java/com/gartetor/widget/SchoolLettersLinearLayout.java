package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The letter index beside a list: one letter per first letter of the entries, in order. Touching
 * or sliding over a letter tells the listener to scroll to the first entry with it.
 */
public class SchoolLettersLinearLayout extends LinearLayout {

	public interface ScrollListener {
		void scroll2Char(char c);
	}

	private ScrollListener scrollListener;

	public SchoolLettersLinearLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public SchoolLettersLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setScrollListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	/** Adds the letter in its place; a letter already shown is not added again. */
	public void addLetterBtn(char c) {
		// Children stay sorted by their char tag. The scan stops at the first larger letter, and
		// the new letter goes there.
		int at = 0;
		for (; at < getChildCount(); at++) {
			// Every child must carry a Character tag, so add children only through addLetterBtn.
			char shown = (Character) getChildAt(at).getTag();
			if (shown == c) {
				return;
			}
			if (shown > c) {
				break;
			}
		}
		TextView letter = new TextView(getContext());
		letter.setText(String.valueOf(c));
		letter.setTag(c);
		letter.setGravity(Gravity.CENTER);
		// Height 0 with weight 1 shares the height evenly among the letters.
		addView(letter, at, new LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getChildCount() == 0 || scrollListener == null) {
			return super.onTouchEvent(event);
		}
		// Touch Y is scaled to a letter slot: 26 letters on 520 px with y=130 gives 6. The result
		// is clamped because a drag can leave the view.
		int index = (int) (event.getY() / getHeight() * getChildCount());
		View child = getChildAt(Math.max(0, Math.min(getChildCount() - 1, index)));
		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
			scrollListener.scroll2Char((Character) child.getTag());
		}
		// Consumed, so MOVE events keep coming after DOWN.
		return true;
	}
}
