package com.jalrorel.sdk.android;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

/**
 * Only colour, font and translation state are kept here. The clip and drawing methods just log,
 * and the clip getters report 0.
 */
public class Graphics {

	/**
	 * Static, so one matrix is shared by every Graphics instance.
	 */
	protected static Matrix matrix = new Matrix();

	protected Paint paint = new Paint();
	private int reserved = 0;
	protected int translateX = 0;
	protected int translateY = 0;

	protected ArchiveSource font = ArchiveSource.getDefault();

	protected Graphics() {
	}

	public int getClipX() {
		Log.d("ABSTR_GRAPHX", "empty getClipX()");
		return 0;
	}

	public final void setColor(int color) {
		// The alpha is forced opaque and only the low 24 bits count, so 0x00FF0000 is stored as
		// 0xFFFF0000.
		paint.setColor(0xff000000 | color);
	}

	public void translate(int dx, int dy) {
		// Translations accumulate rather than replace, so translate(5, 0) twice gives translateX
		// 10.
		translateX += dx;
		translateY += dy;
	}

	public final void setColor(int red, int green, int blue) {
			paint.setColor(Color.argb(255, red, green, blue));
	}

	public void clipRect(int x, int y, int width, int height) {
		Log.d("ABSTR_GRAPHX", "empty clipRect");
	}

	public final void setFont(ArchiveSource f) {
		// A null font falls back to the default instead of being stored.
		font = (f == null) ? ArchiveSource.getDefault() : f;
	}

	public void drawImage(Glyph img, int x, int y, int anchor) {
		Log.d("ABSTR_GRAPHX", "empty drawImage");
	}

	public void drawRegion(Glyph src, int sx, int sy, int width, int height,
			int transform, int x, int y, int anchor) {
		Log.d("ABSTR_GRAPHX", "empty drawRegion");
	}

	public void drawString(String s, int x, int y, int anchor) {
		Log.d("ABSTR_GRAPHX", "empty drawString("+s+", "+x+", "+y+", "+anchor+")");
	}

	public final void drawSubstring(String s, int offset, int len, int x, int y, int anchor) {
		// len is a count, not an end index. substring throws if offset + len passes the end of s.
		drawString(s.substring(offset, offset + len), x, y, anchor);
	}
	
	public void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y,
			int width, int height, boolean processAlpha) {
		Log.d("ABSTR_GRAPHX", "empty drawRGB("+rgbData+", 0, "+scanlength+", "+x+", "+y+", "+width+", "+height+", true)");
	}

	public int getClipY() {
		Log.d("ABSTR_GRAPHX", "empty getClipY()");
		return 0;
	}

	public void setClip(int x, int y, int width, int height) {
		Log.d("ABSTR_GRAPHX", "empty setClip");
	}

	public int getClipWidth() {
		Log.d("ABSTR_GRAPHX", "empty getClipWidth()");
		return 0;
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		Log.d("ABSTR_GRAPHX", "empty drawLine");
	}

	public int getClipHeight() {
		Log.d("ABSTR_GRAPHX", "empty getClipHeight()");
		return 0;
	}

	public void fillRect(int x, int y, int w, int h) {
		Log.d("ABSTR_GRAPHX", "empty fillRect");
	}

	public final int getColor() {
		// Alpha is stripped, so the value round-trips through setColor(int).
		return paint.getColor() & 0xffffff;
	}

	public final ArchiveSource getFont() {
		return font;
	}

}
