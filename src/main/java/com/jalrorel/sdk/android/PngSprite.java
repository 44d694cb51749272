package com.jalrorel.sdk.android;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Rebuilds each frame as an in-memory PNG, keeping palettes and pixel data apart so recolor can
 * swap palettes without re-reading the stream.
 */
public final class PngSprite {

	/**
	 * total pixels of all frames loaded so far
	 */
	private static int pixelTotal = 0;

	private int frameCount;
	private byte[][] palettes;
	private byte[][] alphaData;
	
	private byte[] paletteIndex;
	private short[] frameWidths;
	private short[] frameHeights;
	public Glyph[] frames;

	private byte[][] activePalettes;
	private byte[][] frameBytes;
	
	

	public PngSprite(InputStream in) {
		try {
			DataInputStream dis = new DataInputStream(in);
			// On a wrong leading int or header byte the constructor returns early and every array,
			// frames included, stays null.
			if (dis.readInt() != 1212631373) {
				return;
			}
			byte[] header = { 0, 0, 0, 0 };
			dis.read(header);
			if (header[3] != 9)
				return;

			int i;

			// palettes and alphaData run in parallel; an alpha entry stays null when its size is
			// 0, and decode then writes no tRNS chunk.
			this.palettes = new byte[readVarInt(dis)][];
			this.alphaData = new byte[this.palettes.length][];

			for (i = 0; i < this.palettes.length; i++) {
				// Each palette and alpha block holds chunk data followed by its four CRC bytes,
				// which is why decode writes length - 4.
				this.palettes[i] = new byte[readVarInt(dis)];
				dis.readFully(this.palettes[i]);

				int size = readVarInt(dis);
				if (size > 0) {
					this.alphaData[i] = new byte[size];
					dis.readFully(this.alphaData[i]);
				}
			}

			this.frameCount = readVarInt(dis);
			this.frames = new Glyph[this.frameCount];
			// One signed byte per frame. A negative value means no palette, and the frame is built
			// as truecolour with alpha.
			this.paletteIndex = new byte[this.frameCount];
			this.frameWidths = new short[this.frameCount];
			this.frameHeights = new short[this.frameCount];

			dis.readFully(this.paletteIndex);
			for (i = 0; i < this.frameCount; i++) {
				this.frameWidths[i] = (short) readVarInt(dis);
				this.frameHeights[i] = (short) readVarInt(dis);
				
				// Accumulates across every sprite loaded and is never reset here.
				PngSprite.pixelTotal += this.frameWidths[i] * this.frameHeights[i];
			}
			// Palettes are used unmodified until recolor() is called.
			activePalettes = this.palettes;

			this.frameBytes = new byte[this.frameCount][];
			for (i = 0; i < this.frameCount; i++) {
				// Pixel data is kept so recolor can rebuild frames later.
				this.frameBytes[i] = new byte[readVarInt(dis)];
				dis.readFully(this.frameBytes[i]);
				this.frames[i] = decode(i, this.frameWidths, this.frameHeights,
						this.paletteIndex, activePalettes, this.alphaData,
						this.frameBytes[i]);
			}
		} catch (IOException e) {
			// An IOException is only printed, leaving later frames null.
			e.printStackTrace();
		}
	}

	/**
	 * Makes sure the angle is between 0 and one
	 */
	private static int normalizeAngle(int a) {
		// Wraps a 16.16 fraction into 0..one, keeping one itself; -0x4000 becomes 0xC000.
		while (a < 0)
			a += one;
		while (a > one)
			a -= one;
		return a;
	}

	// 16.16 fixed point constants
	private static final int half = fixedDiv(1 << 16, 2 << 16);
	/**
	 * With one = 65536, half is 32768 and third works out to 21845.
	 */
	private static final int third = fixedDiv(1 << 16, 3 << 16);
	private static final int sixth = fixedDiv(1 << 16, 6 << 16);
	private static final int twoThirds = fixedDiv(2 << 16, 3 << 16);
	private static final int one = 1 << 16;


	private static final int six = 6 << 16;
	private static final int sixty = 60 << 16;
	private static final int oneTwenty = 120 << 16;
	private static final int twoForty = 240 << 16;
	private static final int two = 2 << 16;
	private static final int full = 360 << 16;

	private static int fixedDiv(int x, int y) {
		// The numerator is shifted by 32 and the quotient back by 16 to keep 16 fraction bits. For
		// 1/3 that is (2^48 / 196608) >> 16 = 21845.
		long a = (long) x << 32;
		long b = y;
		long c = a / b;
		return (int) (c >> 16);
	}

	private static int fixedMul(int x, int y) {
		// Uses a long so the product cannot overflow before the shift; half * half gives 16384
		// (0.25).
		long a = (long) x * y;
		long b = a >> 16;
		return (int) b;
	}

	/**
	 * Converts a hue position to one colour channel, as in HSL to RGB.
	 */
	private static int hueToChannel(int hue, int upper, int lower) {
		// hue is a fraction of a turn. The channel ramps up over the first sixth, holds upper
		// until half, ramps down until two thirds, and is lower after that.
		if (hue < sixth)
			return fixedMul(fixedMul(upper - lower, six), hue) + lower;
		if (hue >= sixth && hue < half)
			return upper;
		if (hue >= half && hue < twoThirds)
			return fixedMul(fixedMul(upper - lower, six), twoThirds - hue) + lower;
		else
			return lower;
	}

	/**
	 * Reads a variable-length integer, seven bits per byte, low bits first.
	 */
	private static int readVarInt(DataInputStream s) throws IOException {
		// The high bit flags another byte. 0x85 0x01 gives 5 | 1 << 7 = 133. The final byte has
		// its high bit clear, so the signed read is non-negative.
		int b = s.readByte();
		if ((b & 0x80) != 0)
			return (b & 0x7f) | (readVarInt(s) << 7);
		else
			return b;
	}

	/**
	 * CRC32 lookup table.
	 */

	private static int[] crcTable = null;
	private static final byte[] pltePrefix = new byte[] { 'P', 'L', 'T', 'E' };

	/**
	 * CRC32 over the IHDR chunk type and data.
	 */
	private static final int computeCrc(byte data[], int offset, int length) {
		// Covers bytes 12 to 28 of data: the chunk type and thirteen data bytes that come before
		// the CRC at 29.
		int crc = -1;
		if(crcTable == null)
		{
			initCrcTable();
		}
		for (int i = 12; i < 29; i++)
			crc = crc >>> 8 ^ crcTable[(data[i] ^ crc) & 0xff];

		crc = ~crc;
		return crc;
	}

	private static final void initCrcTable() {
		// This is the reflected CRC-32 polynomial used by PNG, and the table is built once on
		// first use.
		crcTable = new int[256];
		for (int i = 0; i < 256; i++) {
			int j = i;
			for (int k = 0; k < 8; k++)
				if ((j & 1) != 0)
					j = j >>> 1 ^ 0xedb88320;
				else
					j >>>= 1;

			crcTable[i] = j;
		}
	}

	/**
	 * Builds a PNG file for one frame and creates an image from it.
	 */
	private static Glyph decode(int frame, short[] widths, short[] heights,
			byte paletteIndex[], byte palettes[][], byte alphas[][],
			byte pixelData[]) {
		if (frame >= 0) {
			// Each chunk adds 8 bytes for its length and type. The arrays already end with their
			// own CRC.
			int paletteLength = (paletteIndex[frame] >= 0 && palettes[paletteIndex[frame]] != null ? palettes[paletteIndex[frame]].length
					: 0) + 8;
			int alphaLength = (paletteIndex[frame] >= 0 && alphas[paletteIndex[frame]] != null ? alphas[paletteIndex[frame]].length
					: 0) + 8;
			// 33 bytes of signature and header, then palette, alpha and IDAT chunks, then the
			// 12-byte trailer. Palette 52, alpha 20 and pixels 100 give 33 + 60 + 28 + 108 + 12 =
			// 241.
			byte img[] = new byte[33 + paletteLength + alphaLength + (pixelData.length + 8) + 12];
			System.arraycopy(pngSignature, 0, img, 0, pngSignature.length);
			// Width and height go big-endian into the low two bytes of their header fields.
			img[18] = (byte) (widths[frame] >> 8 & 0xff);
			img[19] = (byte) (widths[frame] & 0xff);
			img[22] = (byte) (heights[frame] >> 8 & 0xff);
			img[23] = (byte) (heights[frame] & 0xff);
			// PNG colour type 3 is indexed colour; 6 is truecolour with alpha.
			img[25] = (byte) (paletteIndex[frame] >= 0 ? 3 : 6);
			int crc = computeCrc(img, 12, 17);
			img[29] = (byte) (crc >> 24 & 0xff);
			img[30] = (byte) (crc >> 16 & 0xff);
			img[31] = (byte) (crc >> 8 & 0xff);
			img[32] = (byte) (crc & 0xff);
			int idx = 33;
			if (paletteIndex[frame] >= 0) {
				if (palettes[paletteIndex[frame]] != null) {
					img[idx++] = (byte) ((palettes[paletteIndex[frame]].length - 4) >> 24 & 0xff);
					img[idx++] = (byte) ((palettes[paletteIndex[frame]].length - 4) >> 16 & 0xff);
					img[idx++] = (byte) ((palettes[paletteIndex[frame]].length - 4) >> 8 & 0xff);
					img[idx++] = (byte) ((palettes[paletteIndex[frame]].length - 4) & 0xff);
					img[idx++] = 'P';
					img[idx++] = 'L';
					img[idx++] = 'T';
					img[idx++] = 'E';
					System.arraycopy(palettes[paletteIndex[frame]], 0, img, idx,
							palettes[paletteIndex[frame]].length);
					idx += palettes[paletteIndex[frame]].length;
				}
				if (alphas[paletteIndex[frame]] != null) {
					img[idx++] = (byte) ((alphas[paletteIndex[frame]].length - 4) >> 24 & 0xff);
					img[idx++] = (byte) ((alphas[paletteIndex[frame]].length - 4) >> 16 & 0xff);
					img[idx++] = (byte) ((alphas[paletteIndex[frame]].length - 4) >> 8 & 0xff);
					img[idx++] = (byte) ((alphas[paletteIndex[frame]].length - 4) & 0xff);
					img[idx++] = 't';
					img[idx++] = 'R';
					img[idx++] = 'N';
					img[idx++] = 'S';
					System.arraycopy(alphas[paletteIndex[frame]], 0, img,
							idx, alphas[paletteIndex[frame]].length);
					idx += alphas[paletteIndex[frame]].length;
				}
			}
			// Pixel data also ends with its CRC, so the length excludes the last four bytes.
			img[idx++] = (byte) ((pixelData.length - 4) >> 24 & 0xff);
			img[idx++] = (byte) ((pixelData.length - 4) >> 16 & 0xff);
			img[idx++] = (byte) ((pixelData.length - 4) >> 8 & 0xff);
			img[idx++] = (byte) ((pixelData.length - 4) & 0xff);
			img[idx++] = 'I';
			img[idx++] = 'D';
			img[idx++] = 'A';
			img[idx++] = 'T';
			System.arraycopy(pixelData, 0, img, idx, pixelData.length);
			idx += pixelData.length;

			System.arraycopy(pngTrailer, 0, img, idx, pngTrailer.length);
			return Glyph.createImage(img, 0, img.length);
		}

		return null;
	}

	/**
	 * Bytes 18-19, 22-23, 25 and 29-32 are overwritten for each frame.
	 */
	private static final byte[] pngSignature = new byte[] { -119, 80, 78, 71,
			13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 13, 0, 0, 0,
			13, 8, 3, 0, 0, 0, 0, 0, 0, 0 };

	private static final byte[] pngTrailer = new byte[] { 0, 0, 0, 0, 73, 69,
			78, 68, -82, 66, 96, -126 };

	/**
	 * Rebuilds the palettes with hue, saturation and lightness shifts applied.
	 */
	final void recolor(int hueShift, int saturationShift, int lightnessShift, boolean colorize) {
		
		// hueShift is in degrees, and the other shifts are percentages. palettes is left
		// untouched; only activePalettes and frames are replaced.
		this.activePalettes = new byte[this.palettes.length][];

		for (int palette = 0; palette < this.palettes.length; ++palette) {
			byte[][] target = this.activePalettes;
			byte[] result = new byte[this.palettes[palette].length];
			int end = this.palettes[palette].length - 4;
			
			// Steps over RGB triples, stopping before the four trailing CRC bytes.
			for (int px = 0; px < end; px += 3) {
				// Channels become 16.16 fractions: 255 maps to one and 128 to 32896.
				int red = fixedDiv((this.palettes[palette][px] & 255) << 16, 255 << 16);
				int green = fixedDiv((this.palettes[palette][px + 1] & 255) << 16, 255 << 16);
				int blue = fixedDiv((this.palettes[palette][px + 2] & 255) << 16, 255 << 16);
				byte[] rgb = new byte[3];
				int maxc;
				if (red >= green && red >= blue) {
					maxc = red;
				} else {
					maxc = red;
				}

				if (green >= red && green >= blue) {
					maxc = green;
				}

				if (blue >= red && blue >= green) {
					maxc = blue;
				}

				int minc;
				if (red <= green && red <= blue) {
					minc = red;
				} else {
					minc = red;
				}

				if (green <= red && green <= blue) {
					minc = green;
				}

				if (blue <= red && blue <= green) {
					minc = blue;
				}

				int hue;
				if (maxc == minc) {
					hue = 0;
				} else if (maxc == red && green >= blue) {
					hue = fixedMul(sixty, fixedDiv(green - blue, maxc - minc));
				} else if (maxc == red && green < blue) {
					hue = fixedMul(sixty, fixedDiv(green - blue, maxc - minc))
							+ full;
				} else if (maxc == green) {
					hue = fixedMul(sixty, fixedDiv(blue - red, maxc - minc))
							+ oneTwenty;
				} else if (maxc == blue) {
					hue = fixedMul(sixty, fixedDiv(red - green, maxc - minc))
							+ twoForty;
				} else {
					hue = 0;
				}

				int lightness = maxc + minc >> 1;
				int saturation;
				if (lightness != 0 && maxc != minc) {
					if (lightness <= half) {
						saturation = fixedDiv(maxc - minc, lightness << 1);
					} else if (lightness > half) {
						saturation = fixedDiv(maxc - minc, two - (lightness << 1));
					} else {
						saturation = 0;
					}
				} else {
					saturation = 0;
				}
				if (!colorize) {
					hue += hueShift << 16;
				} else {
					hue = hueShift << 16;
				}



				// Wraps hue into 0..360 degrees; exactly 360 is kept.
				while (hue < 0) {
					hue += full;
				}

				while (hue > full) {
					hue -= full;
				}
				
				if (lightnessShift < 0) {
					// Negative shifts scale toward 0 and positive ones toward one, so lightness
					// half with +50 becomes 49152 (0.75).
					lightness = lightness + lightness * lightnessShift / 100;
				} else {
					lightness = lightness + (one - lightness) * lightnessShift
							/ 100;
				}
				
				if (!colorize) {
					if (saturationShift < 0) {
						saturation = saturation + saturation * saturationShift / 100;
					} else {
						saturation = saturation + (one - saturation)
								* saturationShift / 100;
					}
				} else {
					// Colorize makes saturation one * shift / 200, so a shift of 100 gives half.
					saturation = (saturation + (one - saturation))
							* saturationShift / 200;
				}


				int upper;
				if (lightness < half) {
					upper = fixedMul(lightness, saturation + one);
				} else {
					upper = lightness + saturation - fixedMul(lightness, saturation);
				}

				int lower = fixedMul(two, lightness) - upper;
				// Degrees become a fraction of a turn; red and blue are offset by a third either
				// side.
				int hueFraction = fixedDiv(hue, full);
				int redHue = normalizeAngle(third + hueFraction);
				int greenHue = normalizeAngle(hueFraction);
				int blueHue = normalizeAngle(hueFraction - third);

				// Rounds to 0..255, so one maps to (65536 * 255 + 32768) >> 16 = 255.
				rgb[0] = (byte) (hueToChannel(redHue, upper, lower) * 255 + 32768 >> 16);
				rgb[1] = (byte) (hueToChannel(greenHue, upper, lower) * 255 + 32768 >> 16);
				rgb[2] = (byte) (hueToChannel(blueHue, upper, lower) * 255 + 32768 >> 16);
				result[px] = rgb[0];
				result[px + 1] = rgb[1];
				result[px + 2] = rgb[2];
			}

			if (crcTable == null) {
		        initCrcTable();
		    }

			// CRC of the PLTE chunk type followed by the new palette data
		    int crc = -1;
		    // pos starts at -4 so the CRC covers the four PLTE type bytes before the data, as PNG
		    // requires.
		    int pos = -4;
		    int prefixPos = 0;

		    while (pos < end) {
		        if (pos < 0) {
		            crc = crc >>> 8 ^ crcTable[(pltePrefix[prefixPos] ^ crc) & 255];
		        } else {
		            crc = crc >>> 8 ^ crcTable[(result[pos] ^ crc) & 255];
		        }
		        ++pos;
		        ++prefixPos;
		    }

		    crc = ~crc;
		    // The new CRC overwrites the stored one, big-endian.
		    result[end] = (byte) (crc >>> 24);
		    result[end + 1] = (byte) (crc >>> 16);
		    result[end + 2] = (byte) (crc >>> 8);
		    result[end + 3] = (byte) crc;
		    target[palette] = result;
		}
		// Frames are rebuilt only after every palette has been replaced.
		for (int i = 0; i < this.frameCount; i++) {
			this.frames[i] = decode(i, this.frameWidths, this.frameHeights,
					this.paletteIndex, this.activePalettes, this.alphaData,
					this.frameBytes[i]);
		}
	}

}
