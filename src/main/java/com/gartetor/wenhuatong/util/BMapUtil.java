package com.gartetor.wenhuatong.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/** Map helpers. */
public class BMapUtil {

	/** A picture of the view at its natural size (a map bubble is drawn from a view this way). */
	public static Bitmap getBitmapFromView(View view) {
		// UNSPECIFIED lets the view take the size it wants; it must be measured and laid out
		// before it can draw.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		// At least 1×1, since createBitmap throws for a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
