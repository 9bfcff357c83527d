/*
 * DisplayEffect carrying a fade-in duration in milliseconds, which ImageManager reads to build the
 * library's fade-in displayer; the static animate runs that fade directly on a view.
 */
package com.gartetor.image.loader;

import android.view.View;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class FadeInEffect implements DisplayEffect {
	
	private int duration;
	
	public FadeInEffect(int duration) {
		this.duration = duration;
	}

	public int getDuration() {
		return duration;
	}
	
	public void setDuration(int duration) {
		this.duration = duration;
	}
	
	public static void animate(View imageView, int durationMillis) {
		FadeInBitmapDisplayer.animate(imageView, durationMillis);
	}
}
