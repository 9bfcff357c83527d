/*
 * Shows one venue from the CorpInfo passed in the intent: its name as the title, its logo, a pager
 * of article lists with one page per menu, and a popup with its description. MenuInfoLoadTask
 * reports menus one at a time, and onPostExecute then inserts each into the tab bar and menuInfos
 * at its clamped norder, so tab i and page i match. The header buttons go back, toggle the
 * description popup, or open LibraryMapActivity with the same CorpInfo. Closing returns an
 * isFinish flag to the caller.
 */
package com.gartetor.yueduxian.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chaoxing.core.DefaultFragmentActivity;
import com.chaoxing.core.util.StringUtil;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.util.DisplayUtil;
import com.gartetor.util.ToastManager;
import com.gartetor.wenhuatong.document.CorpInfo;
import com.gartetor.wenhuatong.document.MenuInfo;
import com.gartetor.wenhuatong.document.SaveCultureInfo;
import com.gartetor.wenhuatong.logic.MenuInfoLoadTask;
import com.gartetor.yueduxian.R;
import com.gartetor.yueduxian.WenHuaTongConfig;
import com.gartetor.yueduxian.widget.ArticleListFragment;
import com.gartetor.yueduxian.widget.ImageFragment;
import com.gartetor.yueduxian.widget.SelectBar4Menu;

import java.util.ArrayList;

public class LibraryActivity extends DefaultFragmentActivity implements AsyncTaskListener, SelectBar4Menu.SelectedViewOnClickCallBack, ViewPager.OnPageChangeListener,
		View.OnClickListener {
	
	/**
	 * Intent extra keys. CORP_INFO carries the Parcelable CorpInfo that the title, logo, pages and
	 * popup all read. FROM_Library_List only changes the back button's label.
	 */
	public static final String CORP_INFO = "corpInfo";
	public static final String FROM_Library_List = "fromLibraryList";
	
	private SelectBar4Menu topMenu;
	private ViewPager vpContent;
	
	private ArrayList<MenuInfo> menuInfos = new ArrayList<MenuInfo>();
	// the menus as they arrive; the pages take them in tab order once all are in
	private ArrayList<MenuInfo> loadedMenus = new ArrayList<MenuInfo>();
	private View descriptionView;
	private ImageView ivDescription;
	private TextView tvDescription;
	private PopupWindow popupWindow;
	private ImageView ivNavigation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.library_activity);
		
		// The CorpInfo extra has to be present, because its getters are called here without a null
		// check.
		CorpInfo corpInfo = getIntentCorpInfo();
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(corpInfo.getName() == null ? "" : corpInfo.getName());
		
		ivNavigation = (ImageView) findViewById(R.id.btnDone);
		ivNavigation.setImageResource(R.drawable.btn_navigation);
		ivNavigation.setOnClickListener(this);
		
		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setVisibility(View.VISIBLE);
		
		// The label depends on where the screen was opened from; the click still goes to
		// setFinish(true) either way.
		if (getIntent().getBooleanExtra(FROM_Library_List, false)) {
			
			btnBack.setText("首页");
			
		} else {
			btnBack.setText("文化信息");
			
		}
		
		btnBack.setOnClickListener(this);
		
		descriptionView = findViewById(R.id.rightCommpundBtn);
		descriptionView.setVisibility(View.VISIBLE);
		ivDescription = (ImageView) descriptionView.findViewById(R.id.imageView);
		ivDescription.setImageResource(R.drawable.btn_description);
		tvDescription = (TextView) descriptionView.findViewById(R.id.textView);
		tvDescription.setText(R.string.description);
		descriptionView.setOnClickListener(this);
		
		topMenu = (SelectBar4Menu) findViewById(R.id.topMenu);
		topMenu.setItemStyle2();
		vpContent = (ViewPager) findViewById(R.id.vpContent);
		
		MyViewPagerFragmentAdapter adapter = new MyViewPagerFragmentAdapter(getSupportFragmentManager());
		vpContent.setAdapter(adapter);
		vpContent.setOnPageChangeListener(this);
		
		// The logo is placed first, and then the menu load starts.
		showPicture(corpInfo.getLogoImage());
		loadMenuInfos();
		loadLogoInfos();
		
	}

	private CorpInfo getIntentCorpInfo() {

		return (CorpInfo) getIntent().getParcelableExtra(CORP_INFO);
		
	}

	private void loadLogoInfos() {
		
	}

	private void loadMenuInfos() {
		
		MenuInfoLoadTask menuInfoLoadTask = new MenuInfoLoadTask();
		menuInfoLoadTask.setAsyncTaskListener(this);
		menuInfoLoadTask.execute();
		
	}

	/** 显示logo图片 */
	private void showPicture(String logoImage) {
		
		// An empty logo path adds nothing. A path not starting with http gets a fixed host prefix.
		// The tag check stops a second logo fragment being added when the fragment manager already
		// holds one, for example after recreation.
		if (!StringUtil.isEmpty(logoImage)) {
			
			ImageFragment imageFragment = ImageFragment.newInstance(logoImage.startsWith("http") ? logoImage
					: "http://culture.example" + logoImage, null);
			FragmentManager fm = getSupportFragmentManager();
			if (fm.findFragmentByTag("logourl") == null) {
				fm.beginTransaction().add(R.id.flPicture, imageFragment, "logourl").commit();
			}

		}
		
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		
	}
	
	@Override
	public void onBackPressed() {
		
		// Back hands the global isFinishLibrary flag to the caller through setFinish instead of
		// the default back behaviour.
		if (WenHuaTongConfig.isFinishLibrary) {
			setFinish(true);
		} else {
			setFinish(false);
		}
		
	}
	
	/**
	 * Returns isFinish to the starting activity as an OK result, then closes.
	 */
	private void setFinish(boolean b) {
		
		Intent data = new Intent();
		data.putExtra("isFinish", b);
		setResult(RESULT_OK, data);
		finish();
		
	}

	/**
	 * Every close, including the one in setFinish, plays the slide-out-right animation.
	 */
	@Override
	public void finish() {
		
		super.finish();
		overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
		
	}

	/**
	 * One ArticleListFragment per menu, built from the menu's name and id plus the venue's corpid
	 * and the stored area id. getCount reads menuInfos directly, so each change is followed by
	 * notifyDataSetChanged.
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

			CorpInfo corpInfo = getIntentCorpInfo();
			return ArticleListFragment.newInstance(menuInfos.get(position).getName(), 6,
					0, 10, menuInfos.get(position).getId(), corpInfo.getCorpid(), SaveCultureInfo
							.getAreaId(LibraryActivity.this.getApplicationContext()));
			
		}
		
		@Override
		public int getCount() {

			return menuInfos == null ? 0 : menuInfos.size();
			
		}
		
	}

	@Override
	public void onPreExecute() {
		
		// Empties both lists and hides the tab bar until the load ends. The bar is shown again
		// only on success.
		menuInfos.clear();
		loadedMenus.clear();
		topMenu.setVisibility(View.GONE);
		
	}

	@Override
	public void onUpdateProgress(final Object obj) {

		// Posted to the UI thread, where onPostExecute reads the list.
		runOnUiThread(new Runnable() {
			
			public void run() {

				loadedMenus.add((MenuInfo) obj);
				
			}
			
		});
		
	}

	@Override
	public void onPostExecute(Object obj) {

		// The task reports success as a Boolean. On failure a toast is shown and all tabs are
		// removed.
		boolean result = (Boolean) obj;
		if (result) {
			
			topMenu.setVisibility(View.VISIBLE);
			
			for(MenuInfo menuInfo : loadedMenus){
				int size = topMenu.getContainer().getChildCount();
				// Tab index is clamped to the current tab count. For example, norder 3 with 1 tab
				// inserts at 1. The page goes to the same place, so that page i shows tab i.
				int addPosition = menuInfo.getNorder() > size ? size : menuInfo.getNorder();
				topMenu.addChild(addPosition, menuInfo.getName(), LibraryActivity.this);
				menuInfos.add(addPosition, menuInfo);
				// Selection moves back to the first tab after every insert, so the first tab ends
				// up selected.
				topMenu.changeSelectedView(topMenu.getContainer().getChildAt(0));
				topMenu.resetImage();
			}
			
		} else {
			
			ToastManager.showTextToast(this, "数据加载失败");
			topMenu.getContainer().removeAllViews();
			
		}
		
		// Runs in both outcomes, so the pager matches the final menuInfos.
		vpContent.getAdapter().notifyDataSetChanged();
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
		topMenu.onScrollTo(position, positionOffset);
		
	}
	
	@Override
	public void onPageSelected(int position) {

		topMenu.changeSelectedView(topMenu.getContainer().getChildAt(position));
		
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {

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
	public void onClick(View v) {
		
		int id = v.getId();
		if (id == R.id.btnBack) {
			setFinish(true);
		} else if (id == R.id.rightCommpundBtn) {
			// The description button's tag records whether it has the pressed look, and null
			// counts as not pressed. Each tap flips that look.
			boolean isClicked = (Boolean) (descriptionView.getTag() == null ? false : descriptionView.getTag());
			if (isClicked) {
				resetDescriptionDefault();
			} else {
				ivDescription.setImageResource(R.drawable.description_pressed);
				tvDescription.setTextColor(getResources().getColor(R.color.light_blue));
				descriptionView.setTag(true);
			}
			
			// The popup is built on the first tap and reused after that.
			if (popupWindow == null) {
				initPopupWindow(v);
			}
			// A tap while the popup is showing dismisses it. Otherwise it is shown bottom-centred,
			// offset 50dp from the bottom of the activity layout.
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				int x = 0;
				View parent = findViewById(R.id.libraryActivityLayout);
				int y = DisplayUtil.dp2px(LibraryActivity.this, 50);
				popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, x, y);
			}
		} else if (id == R.id.btnDone) {
			// The map opens only when the intent holds a CorpInfo. Otherwise the no-network
			// message is shown.
			if (getIntent().getParcelableExtra("corpInfo") != null) {
				Intent intent = new Intent(this, LibraryMapActivity.class);
				intent.putExtra("corp_info", (Parcelable) getIntent().getParcelableExtra("corpInfo"));
				startActivity(intent);
			} else {
				ToastManager.showNoNetWorkMessage(this);	
			}
			
		}
		
	}
	
	private void resetDescriptionDefault() {
		
		ivDescription.setImageResource(R.drawable.description_default);
		tvDescription.setTextColor(getResources().getColor(R.color.list_content_text));
		descriptionView.setTag(false);
		
	}
	
	/**
	 * Fills the popup with the venue description, or a placeholder when it is null, and hides the
	 * info-services section. Dismissing the popup restores the description button's default look.
	 * The background drawable together with outside-touch makes a tap outside the popup close it.
	 */
	protected void initPopupWindow(View v) {

		View contentView = getLayoutInflater().inflate(R.layout.description, null);
		
		View descriptionLayout = contentView.findViewById(R.id.descriptionLayout);
		((TextView) descriptionLayout.findViewById(R.id.tvTitle)).setText("概况");
		TextView tvDescriptionContent = (TextView) descriptionLayout.findViewById(R.id.tvContent);
		CorpInfo corpInfo = getIntentCorpInfo();
		tvDescriptionContent.setText(corpInfo.getDescription() == null ? "无" : corpInfo.getDescription());
		
		View infoLayout = contentView.findViewById(R.id.infoLayout);
		infoLayout.setVisibility(View.GONE);
		((TextView) infoLayout.findViewById(R.id.tvTitle)).setText("信息服务");
		((TextView) infoLayout.findViewById(R.id.tvContent)).setText(" 文献传递 ｜ 检索咨询 ｜ 剪报服务 ｜ 在线咨询");
		
		// Leaves a 30dp margin. For example, if 30dp is 90px, a 1080px-wide screen gives 990px.
		int width = DisplayUtil.getScreenWidthInPx(this) - DisplayUtil.dp2px(this, 30);
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		popupWindow = new PopupWindow(contentView, width, height);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {

				resetDescriptionDefault();
				
			}
			
		});
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
		popupWindow.setOutsideTouchable(true);
		
	}
	
}
