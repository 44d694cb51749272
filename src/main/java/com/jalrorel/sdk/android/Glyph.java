package com.jalrorel.sdk.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** MIDP Image on an Android Bitmap. */
public final class Glyph {

	public Bitmap bitmap;

	public boolean dirty = false;

	private final boolean mutable;

	private Glyph(Bitmap bitmap, boolean mutable) {
		this.bitmap = bitmap;
		this.mutable = mutable;
	}

	public static Glyph createImage(String name) throws IOException {
		InputStream is = UiTask.openResource(name);
		if (is == null) {
			throw new IOException("no image " + name);
		}
		try {
			return createImage(is);
		} finally {
			is.close();
		}
	}

	public static Glyph createImage(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = is.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		byte[] data = out.toByteArray();
		Glyph img = createImage(data, 0, data.length);
		if (img == null) {
			throw new IOException("bad image");
		}
		return img;
	}

	public static Glyph createImage(byte[] data, int offset, int length) {
		Bitmap b = BitmapFactory.decodeByteArray(data, offset, length);
		return b == null ? null : new Glyph(b, false);
	}

	public static Glyph createImage(Glyph src, int x, int y, int w, int h, int transform) {
		Matrix m = new Matrix();
		UiTask.applyOrientation(m, transform, w, h);
		RectF r = new RectF(0, 0, w, h);
		m.mapRect(r);
		m.postTranslate(-r.left, -r.top);
		Bitmap b = Bitmap.createBitmap(Math.round(r.width()), Math.round(r.height()), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.concat(m);
		c.drawBitmap(Bitmap.createBitmap(src.bitmap, x, y, w, h), 0, 0, null);
		return new Glyph(b, false);
	}

	public static Glyph createImage(int width, int height) {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xffffffff);
		return new Glyph(b, true);
	}

	public static Glyph createRGBImage(int[] argb, int width, int height, boolean processAlpha) {
		int[] px = argb;
		if (!processAlpha) {
			px = new int[width * height];
			for (int i = 0; i < px.length; i++) {
				px[i] = argb[i] | 0xff000000;
			}
		}
		Bitmap b = Bitmap.createBitmap(px, width, height, Bitmap.Config.ARGB_8888);
		return new Glyph(b, false);
	}

	public Graphics getGraphics() {
		if (!mutable) {
			throw new IllegalStateException("immutable image");
		}
		return new CanvasGraphics(this);
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	public void getRGB(int[] data, int offset, int scan, int x, int y, int width, int height) {
		bitmap.getPixels(data, offset, scan, x, y, width, height);
	}
}
