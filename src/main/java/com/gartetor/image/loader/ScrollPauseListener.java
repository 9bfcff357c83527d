/*
 * Builds the library's pause-on-scroll list listener from an ImageManager's underlying loader,
 * pausing image loading while a list scrolls or flings as the two flags choose. The second
 * constructor also passes scroll events on to a custom listener.
 */
package com.gartetor.image.loader;

import android.widget.AbsListView;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public class ScrollPauseListener extends PauseOnScrollListener {
	
	public ScrollPauseListener(ImageManager manager, boolean pauseOnScroll, boolean pauseOnFling) {
		super(manager.getImageLoader(), pauseOnScroll, pauseOnFling);
	}
	
	public ScrollPauseListener(ImageManager manager, boolean pauseOnScroll, boolean pauseOnFling, AbsListView.OnScrollListener customListener) {
		super(manager.getImageLoader(), pauseOnScroll, pauseOnFling, customListener);
	}
}
