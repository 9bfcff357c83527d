package com.gartetor.image.loader;

/** Older name of {@link ImageDimensions}. */
public class ImageSize extends ImageDimensions {

	public ImageSize(int width, int height) {
		// Adds nothing, so an ImageSize can go anywhere an ImageDimensions is expected.
		super(width, height);
	}
}
