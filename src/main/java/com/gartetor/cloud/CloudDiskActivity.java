/*
 * Hosts the cloud disk screen as a fragment tab host with two tabs, hot and my cloud. Each tab
 * shows its own fragment. Each tab indicator is an inflated TabButton with its icon drawn above
 * the label. As an item action listener, it adds a clicked view to the tab host and plays an entry
 * animation. On a long click it plays an animation and removes the view once the animation ends.
 * On finish it applies a custom exit transition.
 */
package com.gartetor.cloud;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.chaoxing.core.BaseActivity2;
import com.gartetor.ui.OnItemActionListener;
import com.gartetor.util.ActivityHelper;
import com.gartetor.util.AnimationListenerAdapter;
import com.gartetor.widget.FragmentTabHost;
import com.gartetor.widget.TabButton;

public class CloudDiskActivity extends BaseActivity2 implements
		OnItemActionListener {

	private static final String HOT_CLOUD_TAG = "hotCloud";
	private static final String MY_CLOUD_TAG = "myCloud";
	private static final String WIFI_TRANSFER_TAG = "wifiTransfer";

	private FragmentTabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId("cloud_disk_main"));

		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// The tab host must be set up with the fragment manager and content container before any
		// tab is added.
		tabHost.setup(this, getSupportFragmentManager(),
				getId("realtabcontent"));

		TabButton hotCloudTabBtn = createTabButton(getStringId("cloud_hot"),
				getDrawableId("cloud_tab_hot_selector"));
		tabHost.addTab(tabHost.newTabSpec(HOT_CLOUD_TAG)
				.setIndicator(hotCloudTabBtn), CloudHotFragment.class, null);

		TabButton myCloudTabBtn = createTabButton(getStringId("cloud_my"),
				getDrawableId("cloud_tab_my_selector"));
		tabHost.addTab(tabHost.newTabSpec(MY_CLOUD_TAG)
				.setIndicator(myCloudTabBtn), CloudMyFragment.class, null);
	}

	/**
	 * setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to its
	 * minimum size. The icon goes in the top slot, above the label.
	 */
	private TabButton createTabButton(int labelId, int imageRes) {
		TabButton tabButton = (TabButton) LayoutInflater.from(this).inflate(
				getLayoutId("tab_button_view"), null);
		Drawable drawable = getResources().getDrawable(imageRes);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		tabButton.setCompoundDrawables(null, drawable, null, null);
		tabButton.setText(labelId);
		return tabButton;
	}

	@Override
	public void onItemClick(View v, int position) {
		// The containment check keeps the same view from being added to the tab host twice.
		if (!containsView(tabHost, v)) {

			tabHost.addView(v);
			ActivityHelper.startAnimation(v, position);
		}
	}

	@Override
	public void onItemLongClick(final View v, int position) {
		if (containsView(tabHost, v)) {
			// position is the animation resource played before the view is removed
			Animation a = AnimationUtils.loadAnimation(v.getContext(), position);
			// Removal waits for the animation to end so that the animation can be seen first.
			a.setAnimationListener(new AnimationListenerAdapter() {
				@Override
				public void onAnimationEnd(Animation animation) {
					tabHost.removeView(v);
				}
			});
			v.startAnimation(a);
		}
	}

	/**
	 * Only direct children are checked, and they are compared with equals, so nested views are not
	 * found.
	 */
	private boolean containsView(ViewGroup viewGroup, View v) {
		for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
			if (v.equals(viewGroup.getChildAt(i)))
				return true;
		}
		return false;
	}
	
	@Override
	public void finish() {
		super.finish();
		// The transition must be set right after super.finish() to replace the default exit
		// animation.
		overridePendingTransition(getAnimId("scale_in_left"), getAnimId("slide_out_right"));
	}
}
