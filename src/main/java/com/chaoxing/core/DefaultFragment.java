package com.chaoxing.core;

import android.support.v4.app.Fragment;

/** Base fragment of the library modules. */
public class DefaultFragment extends Fragment {
}
