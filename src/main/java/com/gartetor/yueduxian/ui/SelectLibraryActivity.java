/*
 * Lists libraries grouped by category, with a tab bar above a pager. On creation it runs
 * FooterInfoLoadTask: onPreExecute clears everything, each onUpdateProgress adds one category
 * page, and onPostExecute builds one tab per category. The pager and the tab bar keep each other
 * in sync through scroll, page-select and tab-click callbacks. Picking a library opens
 * LibraryActivity for a result, and this screen closes too if that result asks it to.
 */
package com.gartetor.yueduxian.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chaoxing.core.util.StrictModeUtil;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.wenhuatong.document.CorpInfo;
import com.gartetor.wenhuatong.document.FooterCorpInfo;
import com.gartetor.wenhuatong.document.MenuInfo;
import com.gartetor.wenhuatong.logic.FooterInfoLoadTask;
import com.gartetor.yueduxian.R;
import com.gartetor.yueduxian.widget.ForbidenScrollViewPager;
import com.gartetor.yueduxian.widget.SelectBar4Menu;
import com.gartetor.yueduxian.widget.SelectLibraryFragment;
import com.gartetor.yueduxian.widget.WHTDefaultFragmentActivity;

import java.util.ArrayList;

public class SelectLibraryActivity extends WHTDefaultFragmentActivity implements AsyncTaskListener, ViewPager.OnPageChangeListener, SelectBar4Menu.SelectedViewOnClickCallBack, SelectLibraryFragment.SelectLibraryHelper, View.OnClickListener{
	private SelectBar4Menu topMenu;// 顶部导航栏
	private ForbidenScrollViewPager vpContent;// 中间切换内容区域
	private TextView tvTitle;
	
	private FooterInfoLoadTask footerInfoLoadTask;
	private View pbWait;
	
	private MySelectPagerFragmentAdapter myAdapter;
	
	/**
	 * The single source for both the tab bar and the pager, where each entry becomes the tab and
	 * the page at the same position.
	 */
	private ArrayList<MenuInfo> menuInfos = new ArrayList<MenuInfo>();
	
	/**
	 * Prevents a second load from starting while one runs; it is reset when the task ends or is
	 * cancelled on destroy.
	 */
	private boolean isLoadingFooterInfo = false;
	
	/**
	 * The request code for LibraryActivity. onActivityResult checks the literal 1, so the two
	 * values must stay equal.
	 */
	private final int mRequestCode = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_library);
		injectView();
		initView();
		loadFooterInfos();
	}

	@SuppressLint("NewApi")
	private void injectView(){
		topMenu = (SelectBar4Menu) findViewById(R.id.topMenu);
		topMenu.setItemStyle2();
		vpContent = (ForbidenScrollViewPager) findViewById(R.id.myContentContainer);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.find_dept);
		
		pbWait = findViewById(R.id.pbWait);
		
		ImageView ivRight = (ImageView)findViewById(R.id.btnDone);
		// setBackground exists only from Jelly Bean on, so older versions need the deprecated
		// call.
		if (StrictModeUtil.hasJellyBean()) {
			ivRight.setBackground(null);
		} else {
			ivRight.setBackgroundDrawable(null);
		}
		ivRight.setImageResource(R.drawable.btn_done);
		ivRight.setOnClickListener(this);
	}
	
	private void initView(){
		
		myAdapter = new MySelectPagerFragmentAdapter(getSupportFragmentManager());
		vpContent.setAdapter(myAdapter);
		vpContent.setOnPageChangeListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
    	if(requestCode == 1){
            // A screen opened by onItemClick can close this one as well by returning isFinish set
            // to true; a null result leaves it open.
            if (data !=null) {
                boolean isFinish = data.getBooleanExtra("isFinish", false);
                if (isFinish) {
                	 finish();
				}
            }
        }
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnDone:
			onBackPressed();
			break;
		}
	}
	
	private void loadFooterInfos() {
		if(!isLoadingFooterInfo){
			isLoadingFooterInfo = true;
			footerInfoLoadTask = new FooterInfoLoadTask();
			footerInfoLoadTask.setAsyncTaskListener(this);
			footerInfoLoadTask.execute();
		}
	}

	@Override
	public void onPreExecute() {
		// Clearing the data and the tabs together before loading keeps the pager count equal to
		// the tab count.
		menuInfos.clear();
		topMenu.getContainer().removeAllViews();
		myAdapter.notifyDataSetChanged();
		
	}

	@Override
	public void onPostExecute(Object obj) {
		// Once the activity is finishing, the views are not touched.
		if(isFinishing()){
			return;
		}
		pbWait.setVisibility(View.GONE);
		topMenu.setVisibility(View.VISIBLE);
		// obj is expected to be a Boolean. Tabs are rebuilt only on success with at least one
		// entry, and then the first tab is selected.
		boolean result = (Boolean) obj;
		if(result){
			if(menuInfos.size() > 0){
				topMenu.getContainer().removeAllViews();
				for(MenuInfo menuInfo : menuInfos){
					// Appending at the current child count keeps the tab order equal to the order
					// of menuInfos, so tab i matches page i.
					int index = topMenu.getContainer().getChildCount();
					topMenu.addChild(index, menuInfo.getName(), this);
				}
				topMenu.changeSelectedView(topMenu.getContainer().getChildAt(0));
				topMenu.resetImage();
			}
		}
		// The adapter is notified even on failure, so the pager count follows menuInfos.
		myAdapter.notifyDataSetChanged();
		isLoadingFooterInfo = false;
	}

	@Override
	public void onUpdateProgress(Object obj) {
		if(isFinishing()){
			return;
		}
		// Each progress update carries one footer entry, which becomes a menu entry and a new
		// pager page at once.
		FooterCorpInfo footerCorpInfo = (FooterCorpInfo) obj;
		MenuInfo menuInfo = new MenuInfo();
		menuInfo.setName(footerCorpInfo.getName());
		menuInfo.setId(footerCorpInfo.getId());
		menuInfos.add(menuInfo);
		myAdapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		// Pager scrolling moves the tab bar's indicator along with the swipe.
		topMenu.onScrollTo(arg0, arg1);
	}

	@Override
	public void onPageSelected(int index) {
		topMenu.changeSelectedView(topMenu.getContainer().getChildAt(index));
	}
	
	@Override
	public void onClickCallBack(View view) {
		// Finds the clicked tab's position and moves the pager there; onPageSelected then marks
		// that tab.
		for(int i = 0; i < topMenu.getContainer().getChildCount(); i ++){
			if(topMenu.getContainer().getChildAt(i).equals(view)){
				vpContent.setCurrentItem(i);
			}
		}
	}

	@Override
	public void onItemClick(CorpInfo corpInfo) {
		Intent intent = new Intent(this, LibraryActivity.class);
		intent.putExtra("corpInfo", corpInfo);
		intent.putExtra("fromLibraryList", true);
		startActivityForResult(intent, mRequestCode);
		overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
	}
	
	/**
	 * Pages are built on demand from menuInfos, and the state adapter may destroy and rebuild them
	 * as the user swipes.
	 */
	class MySelectPagerFragmentAdapter extends FragmentStatePagerAdapter{

		public MySelectPagerFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public Fragment getItem(int position) {
			MenuInfo menuInfo = menuInfos.get(position);
			return SelectLibraryFragment.newInstance(menuInfo.getId(), menuInfo.getName());
		}

		@Override
		public int getCount() {
			return menuInfos.size();
		}
		
	}

	@Override
	protected void onDestroy() {
		// An unfinished load is cancelled and the loading flag cleared before the activity is
		// destroyed.
		if(footerInfoLoadTask != null){
			if(!footerInfoLoadTask.isFinished()){
				footerInfoLoadTask.cancel(true);
				isLoadingFooterInfo = false;
			}
		}
		super.onDestroy();
	}

}
