package com.chaoxing.core;

import android.support.v4.app.Fragment;

/** Base fragment of the bookstore screens: a fragment that may hold an edit mode its host's back key leaves. */
public class BaseFragment extends Fragment {

	/** Called by the host on back while {@link #isEditing()}; nothing to leave here. */
	public void handleBackPress() {
	}

	public boolean isEditing() {
		return false;
	}
}
