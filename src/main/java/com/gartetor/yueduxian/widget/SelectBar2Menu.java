/*
 * A vertical bar with a row of HomeSelectView tabs on top and a 2dp strip below that works as a
 * sliding marker for the selected tab. The strip holds three colored ImageViews whose weights
 * (offset before, one unit for the marker, remainder after) onScrollTo recomputes from a pager
 * position and offset, so the marker is one tab wide. addChild builds a tab, gives every tab the
 * same width and forwards its clicks to the caller's callback. changeSelectedView marks one tab
 * checked and the others unchecked.
 */
package com.gartetor.yueduxian.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gartetor.util.DisplayUtil;
import com.gartetor.yueduxian.R;

public class SelectBar2Menu extends LinearLayout
{
    protected static final String TAG = SelectBar2Menu.class.getSimpleName();
    /**
     * -1 is the value of LayoutParams.MATCH_PARENT and is used as a size.
     */
    private static final int MP = -1;
    private LinearLayout bgContainer;
    private LinearLayout container;

    public SelectBar2Menu(Context context)
    {
        this(context, null);
    }

    public SelectBar2Menu(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // A ViewGroup skips its own drawing by default; this turns it back on so invalidate
        // redraws the bar.
        setWillNotDraw(false);
        setOrientation(LinearLayout.VERTICAL);

        // 标题
        container = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, MP);
        // The weight lets the tab row take the height left over after the 2dp strip.
        params.weight = 1.0f;
        container.setLayoutParams(params);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container);

        // 选中指示器
        initBackgroudContainer(context);
    }

    private void initBackgroudContainer(Context context)
    {
        bgContainer = new LinearLayout(context);
        bgContainer.setLayoutParams(new LayoutParams(MP, DisplayUtil.dp2px(
                getContext(), 2)));
        bgContainer.setGravity(Gravity.CENTER_VERTICAL);
        addView(bgContainer);

        ImageView imageView0 = new ImageView(context);
        imageView0.setBackgroundColor(getContext().getResources().getColor(R.color.gray_b2b2b2));
        LinearLayout.LayoutParams params0 = new LayoutParams(0, MP);
        // A leading weight of 0 puts the marker at the left edge, under the first tab.
        params0.weight = 0.0f;
        bgContainer.addView(imageView0, params0);

        ImageView imageView = new ImageView(context);
        imageView.setBackgroundColor(getContext().getResources().getColor(R.color.blue_00a0de));
        LinearLayout.LayoutParams params1 = new LayoutParams(0, MP);
        params1.weight = 1.0f;
        bgContainer.addView(imageView, params1);

        ImageView imageView2 = new ImageView(context);
        imageView2.setBackgroundColor(getContext().getResources().getColor(R.color.gray_b2b2b2));
        LinearLayout.LayoutParams params2 = new LayoutParams(0, MP);
        params2.weight = 1.0f;
        bgContainer.addView(imageView2, params2);
    }

    public void onScrollTo(int position, float positionOffset)
    {
        // With 4 tabs, position 1 and offset 0.5 the weights are 1.5, 1 and 1.5, so the marker
        // spans from 1.5/4 to 2.5/4 of the strip width.
        setWeight(0, position + positionOffset);// 页面位置
        setWeight(1, 1.0f);// 选中页面宽度
        setWeight(2, container.getChildCount() - 1 - positionOffset - position);// 剩余部分
        // A layout pass is needed to apply the new weights.
        requestLayout();
    }

    private void setWeight(int childNum, float weight)
    {
        View childAt = bgContainer.getChildAt(childNum);
        LinearLayout.LayoutParams layoutParams = (LayoutParams) childAt
                .getLayoutParams();
        layoutParams.weight = weight;
        childAt.setLayoutParams(layoutParams);
    }

    public void addChild(final int position, String text, int checkId,
            int drawableId, final SelectedViewOnClickCallBack callback)
    {
        final HomeSelectView selectView = new HomeSelectView(getContext());
        selectView.setPosition(position);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(0, MP);
        int padding = DisplayUtil.dp2px(getContext(), 10) * 2;
        // 10dp on each side is taken off the screen width and the rest is split among the existing
        // tabs plus the new one: a 1080 px screen at density 3 gives (1080 - 60) / 4 = 255 when
        // the fourth tab is added, and the earlier tabs shrink to that too.
        int width = (DisplayUtil.getScreenWidthInPx(getContext()) - padding)
                / (container.getChildCount() + 1);
        params.width = width;
        for (int i = 0; i < container.getChildCount(); i++)
            container.getChildAt(i).getLayoutParams().width = width;
        selectView.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                callback.onClickCallBack(v);
            }
        });

        selectView.setItemInfo(checkId, drawableId, text);
        if(position == 0){
        	//设置第一个位置选中状态
        	selectView.setChecked();
        	
        }

        // Inserted at index position, which must lie between 0 and the current tab count.
        container.addView(selectView, position, params);
    }

    public void changeSelectedView(final View child)
    {
        // Posted, so the check state is updated on the view's thread after the work already queued
        // there.
        post(new Runnable()
        {

            @Override
            public void run()
            {
                changeTextColor4All(child);
                invalidate();
            }
        });
    }

    private void changeTextColor4All(View v)
    {
        for (int i = 0; i < container.getChildCount(); i++)
        {
            View child = container.getChildAt(i);
            // Only HomeSelectView children change state; any other child is left alone.
            if (child instanceof HomeSelectView)
            {
                if (child.equals(v))
                {
                    ((HomeSelectView) child).setChecked();
                } else
                {
                    ((HomeSelectView) child).setUnChecked();
                }
            }
        }
    }

    public LinearLayout getContainer()
    {
    	return container;
    }
    
    public void resetImage() {
		// Sets the trailing weight to tab count minus 1; with the leading weight at 0 the marker
		// sits under the first tab, one tab wide, while the leading weight itself is left as it
		// is.
		setWeight(2, container.getChildCount() - 1);
	}

    public interface SelectedViewOnClickCallBack
    {
        void onClickCallBack(View v);
    }
}
