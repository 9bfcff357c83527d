package com.chaoxing.core;

import android.view.View;

import roboguice.fragment.RoboFragment;

/**
 * Base fragment of the library modules that hold screens: a support Fragment whose fields RoboGuice
 * injects, with the app's resources looked up by name, and an edit mode its host's back key may leave.
 */
public class BaseFragment extends RoboFragment {

	/** Called by the host on back while {@link #isEditing()}; nothing to leave here. */
	public void handleBackPress() {
	}

	/**
	 * This is always false here, so hosts call handleBackPress only when a subclass overrides
	 * both.
	 */
	public boolean isEditing() {
		return false;
	}

	public int getLayoutId(String name) {
		// getActivity() is null while the fragment is detached, so these lookups work only while
		// it is attached.
		return ResourceUtils.getLayoutId(getActivity(), name);
	}

	public int getId(String name) {
		return ResourceUtils.getId(getActivity(), name);
	}

	public int getViewId(String name) {
		return getId(name);
	}

	public int getStringId(String name) {
		return ResourceUtils.getStringId(getActivity(), name);
	}

	public int getDrawableId(String name) {
		return ResourceUtils.getDrawableId(getActivity(), name);
	}

	/** A background is a drawable. */
	public int getBackgroundId(String name) {
		return getDrawableId(name);
	}

	public int getAnimId(String name) {
		return ResourceUtils.getAnimId(getActivity(), name);
	}

	public View findView(View parent, int id) {
		return parent.findViewById(id);
	}
}
