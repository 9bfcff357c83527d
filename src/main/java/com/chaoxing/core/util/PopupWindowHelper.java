/*
 * A lazily made singleton passes popups on to PopupManager and keeps dialogs itself as weak
 * references; both ways drop stale entries before adding the new one.
 */
package com.chaoxing.core.util;

import android.app.Dialog;
import android.widget.PopupWindow;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Keeps the popups and dialogs the screens have open (weakly), as {@link PopupManager} does for popups. */
public class PopupWindowHelper {

	private static PopupWindowHelper instance;

	private final List<WeakReference<Dialog>> dialogs = new ArrayList<WeakReference<Dialog>>();

	public static synchronized PopupWindowHelper getInstance() {
		if (instance == null) {
			instance = new PopupWindowHelper();
		}
		return instance;
	}

	public void register(PopupWindow popup) {
		PopupManager.getInstance().add(popup);
	}

	public synchronized void register(Dialog dialog) {
		// Under the instance lock, cleared references, an earlier entry of this same dialog and
		// dialogs no longer showing are removed, so a dialog is listed at most once.
		for (Iterator<WeakReference<Dialog>> it = dialogs.iterator(); it.hasNext();) {
			Dialog kept = it.next().get();
			if (kept == null || kept == dialog || !kept.isShowing()) {
				it.remove();
			}
		}
		dialogs.add(new WeakReference<Dialog>(dialog));
	}

	public void addDialog(Dialog dialog) {
		register(dialog);
	}
}
