/*
 * Serves a list of prepared views as ViewPager pages. instantiateItem adds the view at a position
 * to the pager and returns that view as the page key, isViewFromObject matches keys by identity,
 * and destroyItem removes the view again.
 */
package com.gartetor.scholarship.ui;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

/**
 * 把一个list的view作为ViewPager的适配器
 * 
 */
public class ViewListPagerAdapter extends PagerAdapter {
	private ArrayList<View> views;

	/**
	 * 构造器
	 */
	public ViewListPagerAdapter(ArrayList<View> views) {
		this.views = views;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		View v = (View) object;
		((ViewPager) container).removeView(v);
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		return views.size();
	}

	/**
	 * A view can have only one parent, so a view listed twice, or already attached elsewhere,
	 * makes addView throw.
	 */
	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(views.get(position));
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View v, Object o) {
		return v == o;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

	@Override
	public int getItemPosition(Object object) {
		// 这个方法用来告诉ViewPager在更新一下views内容之后重新绘制视图。
		return POSITION_NONE;
	}

}
