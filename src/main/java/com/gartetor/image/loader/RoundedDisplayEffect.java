/*
 * DisplayEffect holding a corner radius and margin. ImageManager reads both to configure the
 * library's rounded displayer, while display wraps a bitmap in the nested RoundedDrawable
 * directly. RoundedDrawable paints the bitmap through a clamped BitmapShader, and on each bounds
 * change maps the inset image rectangle onto the inset drawable bounds, so the bitmap is stretched
 * to fill a rounded rectangle.
 */
package com.gartetor.image.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class RoundedDisplayEffect implements DisplayEffect {

	protected final int cornerRadius;
	protected final int margin;

	public RoundedDisplayEffect(int cornerRadius) {
		this(cornerRadius, 0);
	}

	public RoundedDisplayEffect(int cornerRadius, int margin) {
		this.cornerRadius = cornerRadius;
		this.margin = margin;
	}
	
	public int getCornerRadius() {
		return cornerRadius;
	}

	public int getMargin() {
		return margin;
	}

	public void display(Bitmap bitmap, ImageView imageAware) {
		imageAware.setImageDrawable(new RoundedDrawable(bitmap, cornerRadius, margin));
	}

	public static class RoundedDrawable extends Drawable {

		protected final float radius;
		protected final int margin;

		protected final RectF imageRect;
		protected final RectF drawingBounds;

		protected final BitmapShader shader;
		protected final Paint paint;

		public RoundedDrawable(Bitmap bitmap, int cornerRadius, int margin) {
			this.drawingBounds = new RectF();
			this.radius = cornerRadius;
			this.margin = margin;

			shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			// Source area inside the bitmap: a 200x100 bitmap with margin 10 gives the rectangle
			// (10,10)-(190,90).
			imageRect = new RectF(margin, margin, bitmap.getWidth() - margin, bitmap.getHeight() - margin);

			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setShader(shader);
		}

		@Override
		protected void onBoundsChange(Rect bounds) {
			super.onBoundsChange(bounds);
			// Target area, inset by the same margin from the drawable's size; draw paints this
			// rectangle, so nothing is painted until bounds are first set.
			drawingBounds.set(margin, margin, bounds.width() - margin, bounds.height() - margin);

			Matrix matrix = new Matrix();
			// FILL scales each axis on its own, so aspect ratio is not kept: a 180x80 source into
			// a 300x300 drawable with margin 10 (a 280x280 target) scales x by about 1.56 and y by
			// 3.5.
			matrix.setRectToRect(imageRect, drawingBounds, Matrix.ScaleToFit.FILL);
			shader.setLocalMatrix(matrix);
		}

		@Override
		public void draw(Canvas canvas) {
			canvas.drawRoundRect(drawingBounds, radius, radius, paint);
		}

		@Override
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			paint.setColorFilter(cf);
		}

		@Override
		public int getOpacity() {
			// Reports translucent because the rounded corners leave transparent pixels.
			return PixelFormat.TRANSLUCENT;
		}
	}
}
