/*
 * Immutable width, height and rotation triple used as a target image size, which ImageManager
 * converts into the library's ImageSize.
 */
package com.gartetor.image.loader;

public class ImageDimensions {
	/**
	 * Enough room for a string like "1000x1000"; longer results just grow the builder.
	 */
	private static final int TO_STRING_CAPACITY = 9;
	private static final String SEPARATOR = "x";
	
	private final int width;
	private final int height;
	private final int rotation;

	/**
	 * @param width image width
	 * @param height image height
	 */
	public ImageDimensions(int width, int height) {
		this.width = width;
		this.height = height;
        this.rotation = 0;
	}

	/**
	 * @param width image width
	 * @param height image height
	 * @param rotation image rotation in degrees
	 */
	public ImageDimensions(int width, int height, int rotation) {
		this.rotation = rotation;
		// Only multiples of 180 keep the sides: new ImageDimensions(800, 600, 90) stores width 600
		// and height 800, while rotation 0 or 180 keeps 800x600.
		if (rotation % 180 == 0) {
            this.width = width;
            this.height = height;
        } else {
            this.width = height;
            this.height = width;
        }
	}
	
	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getRotation() {
		return rotation;
	}

	public ImageDimensions divide(int scale) {
        // Integer division truncates and rotation resets to 0: 801x600 divided by 2 gives 400x300;
        // a scale of 0 throws ArithmeticException.
        return new ImageDimensions(width / scale, height / scale);
    }
	
	public ImageDimensions scale(float scale) {
        // Products are truncated toward zero and rotation resets to 0: 100x75 scaled by 0.5 gives
        // 50x37.
        return new ImageDimensions((int) (width * scale), (int) (height * scale));
    }
	
	@Override
	public String toString() {
		return new StringBuilder(TO_STRING_CAPACITY)
		.append(width).append(SEPARATOR).append(height)
		.toString();
	}
}
