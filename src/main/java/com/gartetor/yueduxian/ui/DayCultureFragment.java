/*
 * Shows a pager of article lists with one page per category tab, for a date range set at creation
 * and changed later through refleshByDate. The TYPE argument picks the source. 0 runs
 * MenuInfoLoadTask, whose items are collected in loadedMenus and only placed into menuInfos and
 * the tab bar in onPostExecute. Any other value runs FooterInfoLoadTask, whose items go straight
 * into menuInfos. menuInfos backs both the SelectBar4Menu tabs and the adapter, so tab i and page
 * i have to stay in step. Pull-to-refresh reruns the same load, and isLoadingMenuInfo lets only
 * one load run at a time.
 */
package com.gartetor.yueduxian.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chaoxing.core.DefaultFragment;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.util.ToastManager;
import com.gartetor.wenhuatong.document.FooterCorpInfo;
import com.gartetor.wenhuatong.document.MenuInfo;
import com.gartetor.wenhuatong.document.SaveCultureInfo;
import com.gartetor.wenhuatong.logic.FooterInfoLoadTask;
import com.gartetor.wenhuatong.logic.MenuInfoLoadTask;
import com.gartetor.yueduxian.R;
import com.gartetor.yueduxian.widget.ArticleListFragment;
import com.gartetor.yueduxian.widget.ForbidenScrollViewPager;
import com.gartetor.yueduxian.widget.PullToRefreshScrollView;
import com.gartetor.yueduxian.widget.SelectBar4Menu;

import java.util.ArrayList;
import java.util.List;

public class DayCultureFragment extends DefaultFragment implements ViewPager.OnPageChangeListener, SelectBar4Menu.SelectedViewOnClickCallBack, AsyncTaskListener, PullToRefreshScrollView.OnRefreshListener {
	
	/**
	 * Bundle keys for the newInstance arguments. TYPE is also written to the saved state, so a
	 * restore can check that the saved tabs were loaded for the same type.
	 */
	private static final String STARTDATE = "startdate";
	private static final String ENDDATE = "enddate";
	private static final String TYPE = "type";
	
	/**
	 * Values of the TYPE argument. CATE_TYPE loads categories through MenuInfoLoadTask, and any
	 * other value, such as CORPTYPE, loads through FooterInfoLoadTask.
	 */
	public static final int CATE_TYPE = 0;
	/**
	 * 场馆类型
	 */
	public static final int CORPTYPE = 1;
	
	private String startDate;
	private String endDate;
	
	private View rootView;
	private ForbidenScrollViewPager vpContent;
	private SelectBar4Menu topMenu;
	private View rlPbWait;
	private ImageView ivLoad;
	private TextView tvLoad;
	private PullToRefreshScrollView scrollView;
	private MyViewPagerFragmentAdapter myAdapter;
	
	/**
	 * Set when either load starts and cleared in that load's onPostExecute. Both loaders share it,
	 * so a refresh while any load is running is ignored.
	 */
	private boolean isLoadingMenuInfo = false;
	private ArrayList<MenuInfo> menuInfos = new ArrayList<MenuInfo>();
	// the categories as they arrive; the pages take them in tab order once all are in
	private ArrayList<MenuInfo> loadedMenus = new ArrayList<MenuInfo>();
	private MenuInfoLoadTask menuInfoLoadTask;
	private FooterInfoLoadTask footerInfoLoadTask;

	/**
	 * The values go into the arguments Bundle, which the framework keeps when it recreates the
	 * fragment; initListener and getItem read them back from there.
	 */
	public static DayCultureFragment newInstance(String startDate, String endDate, int type) {
		
		DayCultureFragment calendarFragment = new DayCultureFragment();
		Bundle bundle = new Bundle();
		bundle.putString(STARTDATE, startDate);
		bundle.putString(ENDDATE, endDate);
		bundle.putInt(TYPE, type);
		calendarFragment.setArguments(bundle);
		return calendarFragment;
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// Views are looked up before initListener, which uses topMenu, vpContent and the wait
		// views. onCreateView has already set rootView by this point.
		injectView();
		initListener(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.fragment_culture_calader, null);
		return rootView;
		
	}
	
	private void injectView() {
		
		topMenu = ((SelectBar4Menu) rootView.findViewById(R.id.topMenu));
		vpContent = (ForbidenScrollViewPager) rootView.findViewById(R.id.myContentContainer);
		scrollView = ((PullToRefreshScrollView) rootView.findViewById(R.id.pullToRefreshScrollView));
		scrollView.addRefreshHeaderView();
		scrollView.setOnRefreshListener(this);
		rlPbWait = rootView.findViewById(R.id.rlPbWait);
		ivLoad = ((ImageView) rlPbWait.findViewById(R.id.ivLoad));
		tvLoad = ((TextView) rlPbWait.findViewById(R.id.tvLoad));
		
	}

	private void initListener(Bundle savedInstanceState) {
		
		topMenu.setItemStyle2();
		vpContent.setOnPageChangeListener(this);
		myAdapter = new MyViewPagerFragmentAdapter(getChildFragmentManager());
		vpContent.setAdapter(myAdapter);
		
		startDate = this.getArguments().getString(STARTDATE);
		endDate = this.getArguments().getString(ENDDATE);
		
		int type = this.getArguments().getInt(TYPE, 0);
		
		// Restore path: the saved tab list is reused only when it exists and was saved under the
		// same TYPE. Otherwise a fresh load starts.
		if (savedInstanceState != null && savedInstanceState.getParcelableArrayList("menu") != null && savedInstanceState.getInt(TYPE) == type) {
			
			menuInfos.clear();
			topMenu.getContainer().removeAllViews();
			List<MenuInfo> data = savedInstanceState.getParcelableArrayList("menu");
			menuInfos.addAll(data);
			initSelectBar(false);
			myAdapter.notifyDataSetChanged();
			// Page 1 is selected after a restore; ViewPager clamps this, so with a single tab page
			// 0 is shown.
			vpContent.setCurrentItem(1);
			
			// The list is saved only when it is nonempty, so this always hides the wait view.
			hideWait();
			
		} else {
			
			if (type == 0) {
				
				loadMenuInfos();
				
			} else {
				
				loadFooterInfos();
				
			}
			
		}
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		// Tabs are saved only when some were loaded, so after an empty or failed load the restore
		// check finds null and reloads.
		if (menuInfos != null && menuInfos.size() > 0) {
			
			outState.putParcelableArrayList("menu", menuInfos);
			
		}
		
		outState.putInt(TYPE, this.getArguments().getInt(TYPE));
		
	}

	/**
	 * Does nothing while any load is running.
	 */
	private void loadMenuInfos() {
		
		if (!isLoadingMenuInfo) {
			
			isLoadingMenuInfo = true;
			menuInfoLoadTask = new MenuInfoLoadTask();
			menuInfoLoadTask.setAsyncTaskListener(this);
			menuInfoLoadTask.execute();
			
		}
		
	}

	private void loadFooterInfos() {
		
		if (!isLoadingMenuInfo) {
			isLoadingMenuInfo = true;
			footerInfoLoadTask = new FooterInfoLoadTask();
			// Items are added to menuInfos as they arrive, and the adapter is told each time, so
			// pages grow during the load. Tabs are built only in onPostExecute, in arrival order,
			// without norder placement.
			footerInfoLoadTask.setAsyncTaskListener(new AsyncTaskListener() {

				@Override
				public void onUpdateProgress(Object obj) {

					FooterCorpInfo footerCorpInfo = (FooterCorpInfo) obj;
					MenuInfo menuInfo = new MenuInfo();
					menuInfo.setName(footerCorpInfo.getName());
					menuInfo.setId(footerCorpInfo.getId());
					menuInfos.add(menuInfo);
					myAdapter.notifyDataSetChanged();
					
				}

				@Override
				public void onPreExecute() {

					// Empties the list and the tab bar before a reload, so a refresh does not
					// duplicate tabs or pages.
					menuInfos.clear();
					topMenu.getContainer().removeAllViews();
					myAdapter.notifyDataSetChanged();
					
				}

				@Override
				public void onPostExecute(Object obj) {

					topMenu.setVisibility(View.VISIBLE);
					// The task's result is a Boolean success flag. On failure the wait view
					// switches to the no-information image and text.
					boolean result = (Boolean) obj;
					if (result) {
						
						initSelectBar(true);
						
					} else {
						
						ivLoad.setImageResource(R.drawable.no_information);
						tvLoad.setText(R.string.no_infomation);
						
					}
					
					hideWait();
					myAdapter.notifyDataSetChanged();
					isLoadingMenuInfo = false;
					
					if (scrollView.isRefreshing()) {
						
						scrollView.onRefreshComplete();
						
					}
					
				}
				
			});
			footerInfoLoadTask.execute();
			
		}
		
	}

	/**
	 * Hides the wait view and the pull-to-refresh area only once some tabs exist. With an empty
	 * list both keep their visibility, so the message stays and the user can pull again.
	 */
	private void hideWait() {
		
		if (menuInfos.size() > 0) {
			
			rlPbWait.setVisibility(View.GONE);
			scrollView.setVisibility(View.GONE);
			
		}
		
	}

	/**
	 * Rebuilds the tab bar from menuInfos, adding each tab at the current end so tab order equals
	 * list order, then selects the first tab.
	 */
	private void initSelectBar(boolean reset) {
		
		if (menuInfos.size() > 0) {
			
			topMenu.getContainer().removeAllViews();
			for (MenuInfo menuInfo : menuInfos) {
				int size = topMenu.getContainer().getChildCount();
				int addPosition = size;
				topMenu.addChild(addPosition, menuInfo.getName(), DayCultureFragment.this);
				
			}
			
			topMenu.changeSelectedView(topMenu.getContainer().getChildAt(0));
			topMenu.resetImage();
			
		}
		
	}

	/**
	 * Builds one ArticleListFragment per entry of menuInfos, using that entry's id and the current
	 * startDate and endDate. getCount reads menuInfos directly, so each change to the list is
	 * followed by notifyDataSetChanged.
	 */
	class MyViewPagerFragmentAdapter extends FragmentStatePagerAdapter {
		
		public MyViewPagerFragmentAdapter(FragmentManager fm) {

			super(fm);
			
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			
		}
		
		@Override
		public Fragment getItem(int position) {

			// The two types call different newInstance overloads, each with its own argument
			// order.
			int type = DayCultureFragment.this.getArguments().getInt(TYPE, 0);
			
			if (type == CATE_TYPE) {
				
				return ArticleListFragment.newInstance(0, 10, 3, menuInfos.get(position).getId(), startDate,
						endDate, SaveCultureInfo.getAreaId(getActivity()));
				
			} else {
				
				return ArticleListFragment.newInstance(startDate, endDate, 0, 10, 4,
						menuInfos.get(position).getId(), SaveCultureInfo.getAreaId(getActivity()));				
				
			}
			
		}
		
		@Override
		public int getCount() {

			return menuInfos == null ? 0 : menuInfos.size();
			
		}
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		// Moves the tab indicator along with the swipe fraction.
		topMenu.onScrollTo(position, positionOffset);
		
	}
	
	@Override
	public void onPageSelected(int position) {

		topMenu.changeSelectedView(topMenu.getContainer().getChildAt(position));
		
	}
	
	@Override
	public void onClickCallBack(View view) {

		for (int i = 0; i < topMenu.getContainer().getChildCount(); i++) {
			
			if (topMenu.getContainer().getChildAt(i).equals(view)) {
				
				vpContent.setCurrentItem(i);
				
			}
			
		}
		
	}
	
	@Override
	public void onPreExecute() {
		
		// Empties both lists so a reload starts from nothing.
		menuInfos.clear();
		loadedMenus.clear();
		
	}

	@Override
	public void onPostExecute(Object obj) {

		// MenuInfoLoadTask reports success as a Boolean. On failure the tabs are removed, a
		// failure toast is shown and the no-information message replaces the loading text.
		boolean result = (Boolean) obj;
		if (result) {
			
			topMenu.setVisibility(View.VISIBLE);
			
			for(MenuInfo menuInfo : loadedMenus){
				int size = topMenu.getContainer().getChildCount();
				// norder places a tab, but it is clamped to the current child count. For example,
				// norder 5 with 2 tabs already added goes to position 2. The page goes to the same
				// place, so that page i shows tab i.
				int addPosition = menuInfo.getNorder() > size ? size : menuInfo.getNorder();
				topMenu.addChild(addPosition, menuInfo.getName(), DayCultureFragment.this);
				menuInfos.add(addPosition, menuInfo);
				// Selection moves back to the first tab after every insert, so the first tab ends
				// up selected.
				topMenu.changeSelectedView(topMenu.getContainer().getChildAt(0));
				topMenu.resetImage();

			}
			
		} else {
			
			ToastManager.showTextToast(getActivity(), "数据加载失败");
			topMenu.getContainer().removeAllViews();
			ivLoad.setImageResource(R.drawable.no_information);
			tvLoad.setText(R.string.no_infomation);
			
		}

		// Runs after the list is final in both outcomes, so the pager picks up the new tabs, or
		// shows no pages after a failure.
		vpContent.getAdapter().notifyDataSetChanged();
		hideWait();
		if (scrollView.isRefreshing()) {
			
			scrollView.onRefreshComplete();
			
		}

		isLoadingMenuInfo = false;
		
	}

	@Override
	public void onUpdateProgress(Object obj) {

		// Items are only collected here. Placement waits for onPostExecute, which inserts them in
		// arrival order with norder clamping.
		loadedMenus.add((MenuInfo) obj);
		
	}

	@Override
	public void onDestroy() {

		// Cancels any load still running before the fragment is destroyed.
		if (menuInfoLoadTask != null && !menuInfoLoadTask.isFinished()) {
			
			menuInfoLoadTask.cancel(true);
			
		}
		
		if (footerInfoLoadTask != null && !footerInfoLoadTask.isFinished()) {
			
			footerInfoLoadTask.cancel(true);
			
		}
		
		super.onDestroy();
		
	}

	@Override
	public void onResume() {

		super.onResume();
	
	}

	/**
	 * Stores the new range for pages built later, then passes it to each ArticleListFragment the
	 * child manager holds now. getFragments may give null or an empty list, and both are skipped.
	 */
	public void refleshByDate(String startDate, String endDate) {

		this.startDate = startDate;
		this.endDate = endDate;
		List<Fragment> fragments = getChildFragmentManager().getFragments();
		if (fragments != null && fragments.size() > 0) {
			
			for (Fragment fragment : fragments) {
				
				if (fragment instanceof ArticleListFragment) {
					
					((ArticleListFragment) fragment).refreshByDate(startDate, endDate);
					
				}
				
			}
			
		}
		
	}

	@Override
	public void onRefresh() {

		// Shows the loading image and text again, then reruns the load for this TYPE. If a load is
		// already running the call does nothing, and the header keeps refreshing until that load's
		// onPostExecute completes it.
		ivLoad.setImageResource(R.drawable.loading);
		tvLoad.setText(R.string.isloading);
		int type = this.getArguments().getInt(TYPE, 0);
		
		if (type == 0) {
			
			loadMenuInfos();
			
		} else {
			
			loadFooterInfos();
			
		}
		
	}
	
}
