package com.jalrorel.sdk.android;

import java.io.IOException;

public class GImage {

	/**
	 * When application fails to load image, this image is drawn instead.
	 */
	private static GImage fallbackImage = loadFromAsset("no_image");

	public Glyph data = null;

	/**
	 * Create image from an interleaved ARGB pixel data.
	 * @param width Image width
	 * @param height Image height
	 * @param rgb Interleaved ARGB pixel data
	 * @return A new <code>GImage</code> from RGB pixel data.
	 */
	public static GImage createFromRgb(int width, int height, int[] rgb) {
		GImage gi = new GImage();
		gi.data = Glyph.createRGBImage(rgb, width, height, true);
		return gi;
	}

	/**
	 * Load image from resources. If the image cannot be loaded, the
	 * fallback image is returned instead.
	 * @param path Image path.
	 * @return New image.
	 */
	private static GImage loadFromAsset(String path) {
		String name = "/yourcraft/images/" + path;
		GImage gi;
		try {
			gi = new GImage();
			gi.data = Glyph.createImage(name + ".png");
		} catch (java.io.IOException ex) {
			GameThread.current.log("GImage: \"" + name + "\" not found");
			gi = fallbackImage;
		}
		return gi;
	}

	/**
	 * Get image width.
	 * @return image width
	 */
	public int getWidth() {
		return data.getWidth();
	}

	public void draw(Graphics g, int x, int y, int anchor) {
		g.drawImage(data, x, y, anchor);
	}

	/**
	 * Draw a region of the image.
	 * @param g Graphics component.
	 * @param x_src Left coordinate of clipping rectangle
	 * @param y_src Top coordinate of clipping rectangle
	 * @param w Width of clipping rectangle
	 * @param h Height of clipping rectangle
	 * @param transform Image transform
	 * @param x_dest x destination
	 * @param y_dest y destination
	 * @param anchor anchor point
	 */
	public void drawRegion(Graphics g, int x_src, int y_src, int w, int h,
			int transform, int x_dest, int y_dest, int anchor) {
		g.drawRegion(data, x_src, y_src, w, h, transform, x_dest, y_dest, anchor);
	}

	/**
	 * Get pixel data of the whole image.
	 * @param x Left coordinate of the rectangle containing pixels to be obtained (ignored)
	 * @param y Upper coordinate of the rectangle containing pixels to be obtained  (ignored)
	 * @param w Width of the rectangle containing pixels to be obtained (ignored)
	 * @param h Height of the rectangle containing pixels to be obtained (ignored)
	 * @return pixel data
	 */
	public final int[] getPixels(int x, int y, int w, int h) {
		int width = getWidth();
		int height = getHeight();
		int[] pixels = new int[width * height];
		data.getRGB(pixels, 0, getWidth(), 0, 0, width, height);
		return pixels;
	}

	/**
	 * Get image height.
	 * @return image height
	 */
	public int getHeight() {
		return data.getHeight();
	}
}
