/*
 * A container fragment that uses its child fragment manager to place two children: an image
 * carousel in the fragmentImage slot and an area-specific list in the fragmentList slot.
 * onActivityCreated reads back any child states saved earlier, then creates the image child before
 * the list child. onSaveInstanceState stores both children's states so that a recreated instance
 * can seed new children with them. Area refresh requests are passed on to the list child.
 */
package com.gartetor.yueduxian.widget;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartetor.util.L;
import com.gartetor.yueduxian.R;

public class HomeFragment extends Fragment{	
	private final static String TAG = HomeFragment.class.getSimpleName();
	private static final String KEY_LIST_STATE = "listState";
	private static final String KEY_IMAGE_STATE = "imageState";
	private static final String AREAID = "areaid";

	private Fragment homeListFragment;
	private Fragment homeImageFragment;

	private Fragment.SavedState listFragmentSavedState;
	private Fragment.SavedState imageFragmentSavedState;

	private FragmentManager fm;

	/**
	 * The area id stored here is later handed to the list child when it is created.
	 */
	public static HomeFragment newInstance(String areaid) {
		HomeFragment homeFragment = new HomeFragment();
		Bundle bundle = new Bundle();
		bundle.putString(AREAID, areaid);
		homeFragment.setArguments(bundle);
		return homeFragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		L.i(TAG, "onActivityCreated");
		
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null && savedInstanceState.getParcelable(KEY_LIST_STATE) != null)
			listFragmentSavedState = savedInstanceState.getParcelable(KEY_LIST_STATE);
		if (savedInstanceState != null && savedInstanceState.getParcelable(KEY_IMAGE_STATE) != null)
			imageFragmentSavedState = savedInstanceState.getParcelable(KEY_IMAGE_STATE);
		// onSaveInstanceState relies on fm and both children being assigned here, so it expects
		// this method to have run first.
		fm = getChildFragmentManager();
		initImageFragment("imgHome");
		initListFragment("mylistHome");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Each child's state is stored under its own key, matching the keys read back in
		// onActivityCreated.
		outState.putParcelable(KEY_LIST_STATE, fm.saveFragmentInstanceState(homeListFragment));
		outState.putParcelable(KEY_IMAGE_STATE, fm.saveFragmentInstanceState(homeImageFragment));
	}

	@Override
	public void onAttach(Activity activity) {
		L.i(TAG, "onAttach");
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		L.i(TAG, "onDetach");
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is expected to hold the fragmentImage and fragmentList containers that the
		// children are added to.
		View view = inflater.inflate(R.layout.home_fragment, container, false);
		return view;
	}

	private void initListFragment(String homeListFragmentTag) {
		FragmentTransaction tr = fm.beginTransaction();
		// A child restored with this fragment is kept; otherwise a new one is created from this
		// fragment's area id, and the saved state only restores its contents.
		homeListFragment = fm.findFragmentByTag(homeListFragmentTag);
		if (homeListFragment != null)
			return;
		homeListFragment = HomeSelectFragment.newInstance(getArguments().getString(AREAID));
		if (listFragmentSavedState != null)
			homeListFragment.setInitialSavedState(listFragmentSavedState);
		tr.add(R.id.fragmentList, homeListFragment, homeListFragmentTag);
		tr.commit();
	}

	private void initImageFragment(String homeImageFragmentTag) {
		FragmentTransaction tr = fm.beginTransaction();
		homeImageFragment = (Fragment) fm.findFragmentByTag(homeImageFragmentTag);
		// A carousel restored with this fragment is kept; otherwise a new one is created.
		if (homeImageFragment != null)
			return;
		homeImageFragment = new ImageScrollFragment();
		if (imageFragmentSavedState != null)
			homeImageFragment.setInitialSavedState(imageFragmentSavedState);
		tr.add(R.id.fragmentImage, homeImageFragment, homeImageFragmentTag);
		tr.commit();
	}

	/**
	 * This only has an effect once initListFragment has assigned the list child. The cast relies
	 * on the child under the list tag being a HomeSelectFragment, as initListFragment creates it.
	 */
	public void OnReflshDataByArea() {
		if (homeListFragment != null)
			((HomeSelectFragment) homeListFragment).OnReflshDataByArea();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
