/*
 * A TextView whose text colour follows its selected state, with both colours read from the
 * TabButton1 attributes, white when selected and black otherwise by default.
 */
package com.gartetor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.gartetor.core.R;

public class TabButton extends TextView {

    private int selectedColor;
    private int normalColor;

    public TabButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.TabButton1, defStyle, 0);
        selectedColor = a.getColor(R.styleable.TabButton1_selectedTextColor, 0xffffffff);
        normalColor = a.getColor(R.styleable.TabButton1_normalTextColor, 0xff000000);
        a.recycle();
        // Colours the text for whatever selected state the view has when it is built.
        setTextColor(isSelected() ? selectedColor : normalColor);
    }

    public TabButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabButton(Context context) {
        this(context, null);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Each selection change reapplies the matching colour, so callers never set the text
        // colour by hand.
        setTextColor(selected ? selectedColor : normalColor);
    }
}
