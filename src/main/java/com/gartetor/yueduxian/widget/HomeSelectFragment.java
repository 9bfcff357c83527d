/*
 * Pairs a two-entry SelectBar2Menu with a pager of two ArticleListFragment pages and keeps them in
 * step both ways. Pager scrolling moves the menu indicator and page selection marks the matching
 * menu entry, while a menu click selects the entry and switches the pager to the same index. Views
 * are looked up in onCreateView and onActivityCreated then builds the menu and adapter, so the
 * code depends on that order. The area id from the arguments is passed to both pages, and an area
 * refresh is forwarded to each live page.
 */
package com.gartetor.yueduxian.widget;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartetor.yueduxian.R;

import java.util.List;

public class HomeSelectFragment extends Fragment implements SelectBar2Menu.SelectedViewOnClickCallBack,
		ViewPager.OnPageChangeListener {
	private SelectBar2Menu indexMenu;
	private MyViewPagerFragmentAdapter myAdapter;
	private ForbidenScrollViewPager vpContent;

	private static final String AREAID = "areaid";

	public static HomeSelectFragment newInstance(String areaid) {
		HomeSelectFragment mHomeListView = new HomeSelectFragment();
		Bundle bundle = new Bundle();
		bundle.putString(AREAID, areaid);
		mHomeListView.setArguments(bundle);
		return mHomeListView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initMenu();
		// Using the child fragment manager keeps the pages nested in this fragment, which is also
		// where OnReflshDataByArea looks for them.
		myAdapter = new MyViewPagerFragmentAdapter(getChildFragmentManager());
		vpContent.setOnPageChangeListener(this);
		vpContent.setAdapter(myAdapter);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup contaier, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_home_list, contaier, false);
		indexMenu = (SelectBar2Menu) v.findViewById(R.id.homeMenu);
		vpContent = (ForbidenScrollViewPager) v.findViewById(R.id.myContentContainer);
		return v;
	}

	/**
	 * As an inner class, the adapter reads the area id from the enclosing fragment's arguments. As
	 * a FragmentStatePagerAdapter, it may destroy off-screen pages and recreate them from saved
	 * state.
	 */
	class MyViewPagerFragmentAdapter extends FragmentStatePagerAdapter {

		public MyViewPagerFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			// Position 0 gets 1 as the third argument and position 1 gets 2; the other arguments
			// are the same for both pages.
			if (position == 0)
				fragment = ArticleListFragment.newInstance(0, 10, 1,
						getArguments().getString(AREAID));
			else
				fragment = ArticleListFragment.newInstance(0, 10, 2, getArguments().getString(
						AREAID));
			return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}
	}

	/**
	 * 初始化菜单
	 */
	private void initMenu() {
		// Entry indexes 0 and 1 line up with the pager positions, which onClickCallBack and
		// onPageSelected rely on when they map between the two.
		indexMenu.addChild(0, getString(R.string.new_info), R.drawable.new_press, R.drawable.new_default, this);
		indexMenu.addChild(1, getString(R.string.hot_recoment), R.drawable.hot_press, R.drawable.hot_default, this);
		indexMenu.resetImage();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * 滚动事件
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		indexMenu.onScrollTo(position, positionOffset);
	}

	@Override
	public void onPageSelected(int position) {
		indexMenu.changeSelectedView(indexMenu.getContainer().getChildAt(position));
		indexMenu.onScrollTo(position, 0);
	}

	@Override
	public void onClickCallBack(View v) {
		// Finds the clicked child's index in the menu container; a view that is not in it changes
		// nothing.
		for (int i = 0; i < indexMenu.getContainer().getChildCount(); i++) {
			if (v.equals(indexMenu.getContainer().getChildAt(i))) {
				indexMenu.changeSelectedView(indexMenu.getContainer().getChildAt(i));
				vpContent.setCurrentItem(i);
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("HomeSelectFragment", "onResume");
	}

	public void OnReflshDataByArea() {
		List<Fragment> list = getChildFragmentManager().getFragments();
		for (Fragment fragment : list) {
			if (fragment instanceof ArticleListFragment)
				((ArticleListFragment) fragment).refreshByArea();
		}

	}
}
