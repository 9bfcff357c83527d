package com.chaoxing.core.util;

import android.widget.PopupWindow;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the popup windows the screens have open. It holds them weakly and forgets those that are
 * closed, so a closed popup or a finished screen is never kept alive here.
 */
public class PopupManager {

	private static PopupManager instance;

	private final List<WeakReference<PopupWindow>> popups = new ArrayList<WeakReference<PopupWindow>>();

	public static synchronized PopupManager getInstance() {
		if (instance == null) {
			instance = new PopupManager();
		}
		return instance;
	}

	public synchronized void add(PopupWindow popup) {
		// Each add first drops cleared references, closed popups and any earlier entry of the same
		// popup. The list then holds each open popup once.
		for (Iterator<WeakReference<PopupWindow>> it = popups.iterator(); it.hasNext();) {
			PopupWindow kept = it.next().get();
			if (kept == null || kept == popup || !kept.isShowing()) {
				it.remove();
			}
		}
		// The popup is held weakly, so one that no screen refers to can still be collected.
		popups.add(new WeakReference<PopupWindow>(popup));
	}
}
