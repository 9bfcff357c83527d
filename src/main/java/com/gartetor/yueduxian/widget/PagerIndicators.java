/*
 * A row of small colored Button blocks that marks the current page of a pager. addPage adds one
 * block per page up to maxIndicatorNum; beyond that, each block stands for several pages, and
 * getPagesPerIndicator works out how many by dividing the listener's total page count by the block
 * count. setSelectedIndicator maps a page to its block and colors that block selectedColor and the
 * rest normalColor. Touch positions are turned into pages through the block geometry and reported
 * to the listener during a drag that begins on the selected block. The listener must be set before
 * addPage or any touch, since both call getTotalPage on it.
 */
package com.gartetor.yueduxian.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.gartetor.util.DisplayUtil;
import com.gartetor.yueduxian.R;

import java.util.Stack;

public class PagerIndicators extends LinearLayout{

	/**
	 * Block size in raw pixels, set to 12 in init rather than converted from dp.
	 */
	private int normalIndicatorWidthInPx;
	private int normalIndicatorHeightInPx;
	private int marginInPx;
	/**
	 * Converted to pixels once in init, so changing it afterwards does not move the blocks.
	 */
	private int marginInDp = 3;
	private int maxIndicatorNum = 8;
	/**
	 * Last page given to setSelectedIndicator; addIndicator highlights a new block whose page
	 * equals it.
	 */
	private int nowPage = 0;
	/**
	 * Index of the highlighted block, which getPage uses as its reference point.
	 */
	private int selectedIndicatorNo = 0;
	private PagerIndicatorsListener pagerIndicatorsListener;
	/**
	 * 构造一个新的PagerIndicators对象
	 * @param context
	 */
	public PagerIndicators(Context context) {
		super(context);
		init();
	}

	public PagerIndicators(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		normalIndicatorWidthInPx = 12;
		normalIndicatorHeightInPx = 12;
		marginInPx = DisplayUtil.dp2px(getContext(), marginInDp);
		selectedColor = getResources().getColor(R.color.light_blue);
		normalColor = getResources().getColor(R.color.list_divider);
		viewCache = new Stack<View>();
	}

	/**
	 * 向指示图标中添加一个页面
	 * @param pageNo 第几个页面
	 */
	public void addPage(int pageNo) {
		int totalPage = pagerIndicatorsListener.getTotalPage();
		// Keeps nowPage inside the page count: with 3 pages and nowPage 5 it becomes 2.
		if (nowPage >= totalPage) {
			nowPage = totalPage - 1;
		}
		if(pageNo < maxIndicatorNum){//指示块最大值，可以自由设置
			addIndicator(pageNo);			
		}else{//超出范围了，只更新选中状态
			// No block is added past the limit, but pages per block grow (8 blocks and 16 pages
			// give 2 each), so the highlight is recomputed.
			setSelectedIndicator(nowPage);
		}
	}

	/**
	 * Holds blocks removed by clear so addIndicator can reuse them instead of creating new ones.
	 */
	private Stack<View> viewCache;
	/**
	 * 移除所有指示块，并缓存以便复用
	 */
	public void clear() {
		int len = getChildCount();
		for (int i = 0; i < len; i++) {
			View v = getChildAt(i);
			viewCache.push(v);
		}
		removeAllViews();
	}

	/**
	 * 添加一个Indicator
	 * @param pageNo
	 *            当前页的页码
	 */
	private void addIndicator(final int pageNo) {
		Button btnIndicator;
		if (viewCache.empty()) {
			btnIndicator = new Button(getContext());
		} else {
			btnIndicator = (Button) viewCache.pop();
		}

		// Every property is set again because the button may be a reused block.
		btnIndicator.setVisibility(View.VISIBLE);
		btnIndicator.setTextColor(getResources().getColor(R.color.white));
		btnIndicator.setGravity(Gravity.CENTER);
		btnIndicator.setPadding(0, 0, 0, 0);
		
		LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lps.leftMargin = marginInPx;
		lps.rightMargin = marginInPx;

		btnIndicator.setText("");
		// The fixed size replaces the WRAP_CONTENT values set above.
		lps.width = normalIndicatorWidthInPx;
		lps.height = normalIndicatorHeightInPx;
		
		if (pageNo == nowPage) {
			btnIndicator.setBackgroundColor(selectedColor);
			selectedIndicatorNo = nowPage;
		} else {
			btnIndicator.setBackgroundColor(normalColor);
		}

		btnIndicator.setClickable(false);
		btnIndicator.setFocusable(false);

		addView(btnIndicator, lps);
		if (getChildCount() > 0) {
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.GONE);
		}
	}

	private int selectedColor;
	private int normalColor;
	private boolean isBeginSelecte = false;
	private int selectedPage = 0;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float xy;
		if (getOrientation() == LinearLayout.HORIZONTAL) {
			xy = event.getX();
		} else {
			xy = event.getY();
		}
		int p = getPage(xy);

		switch (event.getAction()) {
			//拖拽开始
			case MotionEvent.ACTION_DOWN: 
				// A drag starts only when the finger goes down on the block that is already
				// highlighted.
				if (selectedIndicatorNo == calculateSelectedIndicator(p)) {
					isBeginSelecte = true;
					selectedPage = p;
				} 
				break;
			//拖拽结束
			case MotionEvent.ACTION_UP: 
				if (isBeginSelecte && pagerIndicatorsListener != null) {
					pagerIndicatorsListener.onIndicatorSelectEnd(selectedPage);
					isBeginSelecte = false;
				}
				break;
			//拖拽途中
			case MotionEvent.ACTION_MOVE: 
				if (pagerIndicatorsListener != null &&
						(p >= 0 && p < pagerIndicatorsListener.getTotalPage())) {
					if (isBeginSelecte) {
						if (p != selectedPage) {
							selectedPage = p;
							pagerIndicatorsListener.onIndicatorSelected(p);
						}
					}
				}
				break;
		}
		// Consuming ACTION_DOWN is what makes the later MOVE and UP events come to this view.
		return true;
	}

	/**
	 * 根据触摸坐标获得Page编号
	 * @param x
	 *            触摸坐标
	 * @return 页码
	 */
	private int getPage(float x) {
		int pagesPerIndicator = getPagesPerIndicator();
		if (pagesPerIndicator == 0) {
			return 0;
		}
		// One block plus a margin on each side; marginInPx << 1 doubles the margin, so a 6 px
		// margin gives 12 + 12 = 24.
		int normalWidth = normalIndicatorWidthInPx + (marginInPx << 1);
		int curIndicatorNo;
		// With block 2 selected and a width of 24: x=30 falls left of 48 and gives block 1; x
		// between 48 and 60 gives block 2; x=90 gives v=30, so block 1 + 2 = 3. The result is the
		// first page of that block.
		if (x < selectedIndicatorNo * normalWidth) {
			curIndicatorNo = (int) (x / normalWidth);
		} else if (x > selectedIndicatorNo * normalWidth
				+ normalIndicatorWidthInPx) {
			float v = x - selectedIndicatorNo * normalWidth - normalIndicatorWidthInPx;
			curIndicatorNo = (int) (v / normalWidth) + selectedIndicatorNo;
		} else {
			curIndicatorNo = selectedIndicatorNo;
		}
		return (curIndicatorNo) * pagesPerIndicator;
	}

	/**
	 * 根据页码获得指示图标的定位
	 * @param page
	 * @return 指示图标序号，无法计算时为-1
	 */
	private int calculateSelectedIndicator(int page) {
		int pagesPerIndicator = getPagesPerIndicator();
		if (pagesPerIndicator == 0) {
			return -1;
		} else {
			// With 2 pages per block, page 5 maps to block 2.
			return page / pagesPerIndicator;
		}
	}
 
	/**
	 * 设置选中状态
	 * @param page
	 */
	public void setSelectedIndicator(int page) {
		int tempIndicatorNo = calculateSelectedIndicator(page);
		if (tempIndicatorNo >= 0) {
			nowPage = page;
			selectedIndicatorNo = tempIndicatorNo;
			
			// Integer division can point past the last block: 8 blocks and 20 pages give 2 per
			// block, so page 19 maps to 9 and is clamped to 7.
			if (selectedIndicatorNo > getChildCount() - 1) {
				selectedIndicatorNo = getChildCount() - 1;
			}
			
			for (int i = 0; i < getChildCount(); i++) {
				LinearLayout.LayoutParams lps = 
					(LinearLayout.LayoutParams) getChildAt(i).getLayoutParams();
				lps.width = normalIndicatorWidthInPx;
				lps.height = normalIndicatorHeightInPx;
				Button bt = ((Button) getChildAt(i));
				bt.setText("");
				if (i == selectedIndicatorNo) {
					getChildAt(i).setLayoutParams(lps);
					getChildAt(i).setBackgroundColor(selectedColor);
				} else {
					getChildAt(i).setLayoutParams(lps);
					getChildAt(i).setBackgroundColor(normalColor);
				}
			}
		}
	}

	/**
	 * 获得每个图标代表多少页
	 * @return 每个图标代表的页数
	 */
	private int getPagesPerIndicator() {
		// Returns 0 when there are no blocks or no pages, and at least 1 otherwise: 20 pages over
		// 8 blocks gives 2, and 5 pages over 8 blocks gives 0, raised to 1.
		int totalPage = pagerIndicatorsListener.getTotalPage();
		int pagesPerIndicator = 0; 
		if(getChildCount() == 0 || totalPage == 0){
			pagesPerIndicator = 0;
		} else if((pagesPerIndicator = totalPage / getChildCount()) == 0){
			pagesPerIndicator = 1;
		}
		return pagesPerIndicator;
	}
	/**
	 * 获得最大能够显示的Indicator个数
	 * @return 最大Indicator个数
	 */
	public int getMaxIndicatorNum() {
		return maxIndicatorNum;
	}

	/**
	 * 设置最大能显示的Indicator数量
	 * @param maxIndicatorNum
	 */
	public void setMaxIndicatorNum(int maxIndicatorNum) {
		// Only affects later addPage calls; existing blocks stay.
		this.maxIndicatorNum = maxIndicatorNum;
	}

	public int getNowPage() {
		return nowPage;
	}

	public void setNowPage(int nowPage) {
		this.nowPage = nowPage;
	}

	public interface PagerIndicatorsListener {
		int getTotalPage();

		void onIndicatorSelectEnd(int page);

		void onIndicatorSelected(int page);
	}

	public PagerIndicatorsListener getPagerIndicatorsListener() {
		return pagerIndicatorsListener;
	}

	public void setPagerIndicatorsListener(
			PagerIndicatorsListener pagerIndicatorsListener) {
		this.pagerIndicatorsListener = pagerIndicatorsListener;
	}

	public int getSelectedColor() {
		return selectedColor;
	}

	public void setSelectedColor(int selectedColor) {
		this.selectedColor = selectedColor;
	}

	public int getNormalColor() {
		return normalColor;
	}

	public void setNormalColor(int normalColor) {
		this.normalColor = normalColor;
	}
}
