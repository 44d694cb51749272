/*
 * Loads a bitmap font from numbered .dat/.pak asset pairs into parallel per-character arrays,
 * sorts them by character, and draws or measures strings with them. load appends each pair's
 * entries through resize, then sortGlyphs reorders all arrays together so indexOf can
 * binary-search chars. drawText and stringWidthRange walk a string through indexOf and add the
 * same advances, so the widths used for anchoring match what is drawn; in native mode both go to
 * platform text calls instead.
 */
import com.jalrorel.sdk.android.Graphics;
import com.jalrorel.sdk.android.Glyph;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

final class BitmapFont {

	/**
	 * Entry i of chars, glyphs, xOffsets, yOffsets and advances describes one character, so every
	 * reorder or resize must touch all five together.
	 */
	private char[] chars;
	private Glyph[] glyphs;
	private byte[] xOffsets, yOffsets, advances;
	private int spaceWidth;
	private boolean nativeMode;
	private int lineHeight;
	private int color;
	int letterSpacing;

	BitmapFont(String name) {
		this(name, -1);
	}

	BitmapFont(String name, int color) {
		this.color = color;
		ColorTransform ct = null;
		if (color >= 0) {
			ct = new ColorTransform(color, 0x100, 0);
		}
		load(name, ct);
	}

	BitmapFont(String name, PixelFilter transform) {
		load(name, transform);
	}

	private int indexOf(char c) {
		int lo = 0;
		int hi = chars.length - 1;
		// no range check
		if (chars[hi] == c) {
			lo = hi;
		}
		while (hi - lo > 1) {
			int t = (hi + lo) >> 1;
			if (chars[t] > c) {
				hi = t;
			} else if (chars[t] < c) {
				lo = t;
			} else {
				lo = hi = t;
			}
		}
		return c == chars[lo] ? lo : -1;
	}

	/**
	 * Reads name0.dat, name1.dat, ... until openStream returns null. Each holds an unsigned count
	 * byte, then per glyph a two-byte char and signed x offset, y offset and advance bytes, then
	 * one line-height byte; images come from the same-numbered .pak, keyed by the glyph's position
	 * in that file.
	 */
	private void load(String name, PixelFilter transform) {
		nativeMode = false;
		for (int iter = 0, stop = 0; stop == 0; iter++) {
			InputStream is = Main.openStream(name + iter + ".dat");
			if (is == null) {
				stop = 1;
				continue;
			}
			DataInputStream dis = new DataInputStream(is);
			InputStream stream = Main.openStream(name + iter + ".pak");
			ImagePack pack = new ImagePack(stream, transform);
			try {
				int size = dis.readUnsignedByte();
				int i = 0, newLength = 0;
				// Appends after earlier files: with 3 entries loaded and size 2, arrays grow to 5,
				// i runs 3..4 and the pack key k runs 0..1.
				if (chars != null) {
					newLength = chars.length + size;
					i = chars.length;
				} else {
					newLength = size;
				}
				resize(newLength);
				for (int k = 0; i < newLength; k++, i++) {
					chars[i] = dis.readChar();
					xOffsets[i] = dis.readByte();
					yOffsets[i] = dis.readByte();
					advances[i] = dis.readByte();
					if (chars[i] == ' ') {
						spaceWidth = advances[i];
					} else {
						glyphs[i] = pack.getImage(k + "", false);
					}
				}
				lineHeight = dis.readByte();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			try {
				dis.close();
				stream.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		sortGlyphs();
	}

	private static void swap(byte[] array, int i, int j) {
		byte t = array[i];
		array[i] = array[j];
		array[j] = t;
	}

	private static byte[] resizeBytes(byte[] src, int newLength) {
		byte[] dst = new byte[newLength];
		if (src != null) {
			System.arraycopy(src, 0, dst, 0, Math.min(src.length, dst.length));
		}
		return dst;
	}

	private void resize(int newLength) {
		char[] oldValue = chars;
		char[] newValue = new char[newLength];
		if (oldValue != null) {
			System.arraycopy(oldValue, 0, newValue, 0, Math.min(oldValue.length, newValue.length));
		}
		chars = newValue;
		xOffsets = resizeBytes(xOffsets, newLength);
		yOffsets = resizeBytes(yOffsets, newLength);
		advances = resizeBytes(advances, newLength);
		Glyph[] oldGlyphs = glyphs;
		Glyph[] newGlyphs = new Glyph[newLength];
		if (oldGlyphs != null) {
			System.arraycopy(oldGlyphs, 0, newGlyphs, 0, Math.min(oldGlyphs.length, newGlyphs.length));
		}
		glyphs = newGlyphs;
	}

	final int drawString(Graphics g, String str, int x, int y, int anchor) {
		return drawText(g, str, 0, str.length(), x, y, anchor);
	}

	/**
	 * Returns the pixel width of str[begin, begin+len), or 0 in native mode. Flags 1 and 8 centre
	 * or right-align on x, 2 and 0x20 centre or bottom-align on y; 3 centres both.
	 */
	final int drawText(Graphics g, String str, int begin, int len, int x, int y, int anchor) {
		int width = 0;
		if (nativeMode) {
			// no horizontal anchor: left
			if ((anchor & 9) == 0) {
				anchor |= 4;
			}
			// no vertical anchor: top
			if ((anchor & 0x62) == 0) {
				anchor |= 0x10;
			}
			// vertical centering is done here, then drawn from the top
			if ((anchor & 2) != 0) {
				y -= lineHeightValue() >> 1;
				anchor &= ~2;
				anchor |= 0x10;
			}
			g.setColor(color);
			try {
				g.drawSubstring(str, begin, len, x, y, anchor);
			} catch (Exception e) {
			}
		} else {
			if ((anchor & 1) != 0) {
				x -= stringWidthRange(str, begin, len) >> 1;
			}
			if ((anchor & 8) != 0) {
				x -= stringWidthRange(str, begin, len);
			}
			if ((anchor & 2) != 0) {
				y -= lineHeightValue() >> 1;
			}
			if ((anchor & 0x20) != 0) {
				y -= lineHeightValue();
			}
			len = begin + len;
			width = x;
			for (int i = begin; i < len; i++) {
				char c = str.charAt(i);
				if (c == ' ') {
					width += spaceWidth + letterSpacing;
				} else {
					int index = indexOf(c);
					if (index != -1) {
						if (g != null) {
							g.drawImage(glyphs[index], width + xOffsets[index], y + yOffsets[index], 20);
						}
						// Example: 'AB' with advances 5 and 6 and letterSpacing 1 yields 13,
						// trailing spacing included; unknown characters add nothing.
						width += advances[index] + letterSpacing;
					}
				}
			}
			width -= x;
		}
		return width;
	}

	final int stringWidth(String str) {
		return stringWidthRange(str, 0, str.length());
	}

	final int stringWidthRange(String s, int offset, int len) {
		int w = 0;
		if (nativeMode) {
			w = com.jalrorel.sdk.android.ArchiveSource.getDefault().measureSubstring(s, offset, len);
		} else {
			len = offset + len;
			for (int i = offset; i < len; i++) {
				char c = s.charAt(i);
				if (c == ' ') {
					w += spaceWidth + letterSpacing;
					continue;
				}
				int index = indexOf(c);
				if (index != -1) {
					w += advances[index] + letterSpacing;
				}
			}
		}
		return w;
	}

	/**
	 * Shell-sorts a copy of chars, then swaps each sorted character's entry into place in all five
	 * arrays. C,A,B: i = 0 finds A at 1 giving A,C,B; i = 1 finds B at 2 giving A,B,C; i = 2 swaps
	 * C with itself.
	 */
	final void sortGlyphs() {
		char[] temp = new char[chars.length];
		for (int i = 0; i < temp.length; i++) {
			temp[i] = chars[i];
		}
		for (int gap = temp.length >> 1; gap > 0; gap >>= 1) {
			for (int i = gap; i < temp.length; i++) {
				char tmp = temp[i];
				int j = i - gap;
				while (j >= 0 && temp[j] > tmp) {
					temp[j + gap] = temp[j];
					j -= gap;
				}
				temp[j + gap] = tmp;
			}
		}
		for (int i = 0; i < temp.length; i++) {
			int j;
			char[] src = chars;
			char c = temp[i];
			for (j = 0; j < src.length; j++) {
				if (src[j] == c) {
					break;
				}
			}
			if (j == src.length) {
				j = -1;
			}
			char t;
			t = chars[i];
			chars[i] = chars[j];
			chars[j] = t;
			Glyph g = glyphs[i];
			glyphs[i] = glyphs[j];
			glyphs[j] = g;

			swap(xOffsets, i, j);
			swap(yOffsets, i, j);
			swap(advances, i, j);
		}
	}

	/**
	 * Stores img under '^' with x offset 1 and the given y offset and advance, reusing the '^'
	 * slot when found or appending one past the end.
	 */
	final void addGlyph(final char c, final Glyph img, final int xOffset, final int yOffset, final int advance) {
		int index = indexOf('^');
		if (index < 0) {
			index = chars.length;
			resize(index + 1);
		}
		chars[index] = '^';
		xOffsets[index] = 0x1;
		yOffsets[index] = (byte) yOffset;
		advances[index] = (byte) advance;
		glyphs[index] = img;
	}

	final void shiftOffsetsY(final int value) {
		for (int i = 0; i < yOffsets.length; i++) {
			yOffsets[i] += value;
		}
	}

	final void adjustOffsets(int min, int max) {
		for (int i = 0; i < yOffsets.length; i++) {
			yOffsets[i] += GameUtils.randomInRange(min, 1);
		}
	}

	final int lineHeightValue() {
		return nativeMode ? com.jalrorel.sdk.android.ArchiveSource.getDefault().getAscent() : lineHeight;
	}

	/**
	 * Replaces each image with one padded 4 pixels per side: a tinted copy is blurred,
	 * alpha-scaled and blurred again, then combined with the untinted copy. A 10x12 glyph becomes
	 * 18x20, and both offsets drop by 4 so the original pixels stay in place.
	 */
	final void outlineGlyphs(int color) {
		for (int k = 0; k < chars.length; k++) {
			Glyph g = glyphs[k];
			if (g == null) {
				continue;
			}
			int blur = 0x4;
			int w = g.getWidth();
			int h = g.getHeight();
			int[] pixels = SpriteSheet.toPaddedPixels(g, blur);
			int[] bg = SpriteSheet.toPaddedPixels(g, blur);
			ColorTransform colorTransform = new ColorTransform(color, 0x100, 0);
			colorTransform.tintPixels(pixels);
			SpriteSheet.blur(pixels, (w + blur * 2), (h + blur * 2), blur);
			SpriteSheet.scaleAlpha(pixels, 1);
			SpriteSheet.blur(pixels, (w + blur * 2), (h + blur * 2), blur);
			SpriteSheet.alphaBlend(pixels, bg);
			glyphs[k] = Glyph.createRGBImage(pixels, (w + blur * 2), (h + blur * 2), true);
			xOffsets[k] -= blur;
			yOffsets[k] -= blur;
			GameEngine.tickLoading();
		}
	}
}
