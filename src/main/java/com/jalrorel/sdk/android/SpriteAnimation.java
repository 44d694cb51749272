/*
 * Loads one package of layered sprite animations from a .dat table and a .pak image sheet into
 * static tables, then measures and draws frames from them. An animation id carries the package in
 * the bits above 10 and the index in the low 10 bits. Each layer int packs a 9-bit image index,
 * signed 10-bit x and y offsets and a 3-bit transform. load must run before the other methods,
 * whose tables are null until then.
 */
package com.jalrorel.sdk.android;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class SpriteAnimation {

	private static Glyph[][] images;
	/**
	 * Indexed [package][animation][frame], each entry holding the packed layer ints of one frame.
	 */
	private static int[][][][] frames;	// layer info = frame=image(9n)x(10x)y(10y)transform(3b), anim=frame, package=anim
	private static byte[][][] frameLayers; // package, anim, frame
	/**
	 * Scratch array that computeBounds returns; every call overwrites it, so callers must copy the
	 * values before calling again.
	 */
	private static int[] tmpBounds = new int[4];
	private static int packageCount;

	public static int getFrameCount(int anim) {
		// Id 1027 selects package 1, animation 3; there are no range checks here.
		return frames[anim >> 10][anim & ((1 << 10)-1)].length;
	}

	public static int getWidth(int anim, int frame) {
		return computeBounds( anim, frame )[2];
	}

	public static int getHeight(int anim, int frame) {
		return computeBounds( anim, frame )[3];
	}

	/**
	 * Takes the union of all layer rectangles in frame coordinates as x, y, width, height.
	 * Out-of-range ids give all zeros. A frame with no layers keeps the sentinels, giving 9999,
	 * 9999, -19998, -19998.
	 */
	private static int[] computeBounds( int anim, int frame ) {
		int x0 = 9999;
		int y0 = 9999;
		int x1 = -9999;
		int y1 = -9999;
		int packageId = anim >> 10;
		anim &= (1<<10)-1;
		Glyph[] packageImages;
		if( packageId < 0 || packageId >= frames.length ) {
			tmpBounds[0] = tmpBounds[1] = tmpBounds[2] = tmpBounds[3] = 0;
			return tmpBounds;
		} else packageImages = images[packageId];
		if( anim < 0 || anim >= frames[packageId].length ) {
			tmpBounds[0] = tmpBounds[1] = tmpBounds[2] = tmpBounds[3] = 0;
			return tmpBounds;
		}
		if( frame < 0 || frame >= frames[packageId][anim].length ) {
			tmpBounds[0] = tmpBounds[1] = tmpBounds[2] = tmpBounds[3] = 0;
			return tmpBounds;
		}
		int[] layers = frames[packageId][anim][frame];
		int nLayers = layers.length;
		for( int i = 0; i < nLayers; ++i ) {
			int packedLayer = layers[i];
			int offsetx = (packedLayer >> 13) & 1023;
			// Sign-extends the 10-bit field to -512..511, so a stored 1000 becomes -24.
			if( offsetx >= 512 ) offsetx = -(1024-offsetx);
			int offsety = (packedLayer >> 3) & 1023;
			if( offsety >= 512 ) offsety = -(1024-offsety);
			// Bits 23 to 31 index the package's images, 0..511.
			int packedImage = (packedLayer >> 23) & 0x1ff;
			int transform = packedLayer & 0x07;
			int spriteWidth = packageImages[packedImage].getWidth();
			int spriteHeight = packageImages[packedImage].getHeight();
			int layerWidth, layerHeight;
			// The 90 and 270 degree rotations swap the layer's width and height.
			switch( transform ) {
			case TRANS_MIRROR_ROT90:
			case TRANS_MIRROR_ROT270:
			case TRANS_ROT270:
			case TRANS_ROT90:
				layerWidth = spriteHeight;
				layerHeight = spriteWidth;
				break;
			default:
				layerWidth = spriteWidth;
				layerHeight = spriteHeight;
				break;
			}
			if( offsetx < x0 ) x0 = offsetx;
			if( offsety < y0 ) y0 = offsety;
			if( offsetx + layerWidth > x1 ) x1 = offsetx + layerWidth;
			if( offsety + layerHeight > y1 ) y1 = offsety + layerHeight;
		}
		tmpBounds[0] = x0;
		tmpBounds[1] = y0;
		tmpBounds[2] = x1 - x0;
		tmpBounds[3] = y1 - y0;
		return tmpBounds;
	}

	/**
	 * Draws the layers in stored order, so later layers paint over earlier ones. Ids are not range
	 * checked, so a bad anim or frame throws ArrayIndexOutOfBoundsException.
	 */
	public static void drawFrame(final Graphics g, int x, int y, int anim, int frame) {
		int packageId = anim >> 10;
		anim &= (1<<10)-1;
		Glyph[] packageImages = images[packageId];
		int[] layers = frames[packageId][anim][frame];
		for(int layer : layers) {
			int srcY, srcX, transform;

			int packedImage = (layer >> 23) & 0x1ff;
			int offsetx = (layer >> 13) & 1023;
			if( offsetx >= 512 ) offsetx = -(1024-offsetx);
			int offsety = (layer >> 3) & 1023;
			if( offsety >= 512 ) offsety = -(1024-offsety);
			// Each case maps a code to its own value, so transform always equals layer & 7.
			switch( layer & 0x07 ) {
			case TRANS_NONE:
				transform = 0;
				break;
			case TRANS_MIRROR_ROT180:
				transform = 1;
				break;
			case TRANS_MIRROR:
				transform = 2;
				break;
			case TRANS_ROT180:
				transform = 3;
				break;
			case TRANS_MIRROR_ROT270:
				transform = 4;
				break;
			case TRANS_ROT90:
				transform = 5;
				break;
			case TRANS_ROT270:
				transform = 6;
				break;
			case TRANS_MIRROR_ROT90:
				transform = 7;
				break;
			default:
				transform = 0;
				break;
			}
			srcX = srcY = 0;

			// Untransformed layers use drawImage; others draw the whole image through drawRegion
			// with the transform.
			if( transform != 0 ) {
				g.drawRegion( packageImages[packedImage], srcX, srcY,
						packageImages[packedImage].getWidth(), packageImages[packedImage].getHeight(), transform, offsetx+x, offsety+y,
						20 );
			} else {
				g.drawImage( packageImages[packedImage], x + offsetx, y + offsety, 20 );
			}
		}
	}


	/**
	 * Always fills package 0, replacing any previously loaded tables; a base of "anim/hero" reads
	 * "anim/hero0.dat" and "anim/hero0.pak".
	 */
	public static void load(String filename, int id) {

		DataInputStream dis = null;
		String filename_images;
		InputStream fin;
		PngSprite spriteFile;

		try {
			filename_images = filename + 0 + ".pak" ;
			filename = filename + 0 + ".dat";

			fin = Geometry.openResource(filename);
			dis = new DataInputStream(fin);

			// The tables are reset before reading, so after an IOException frames[0] stays null
			// and later lookups throw NullPointerException.
			packageCount = 1;

			frames = new int[packageCount][][][];
			frameLayers = new byte[packageCount][][];
			images = new Glyph[packageCount][];

				// The file holds a short animation count, then for each animation an unsigned
				// frame count, and for each frame a layer byte, an unsigned layer count and that
				// many ints.
				short nAnimations = dis.readShort();
				int[][][] packageAnimations = new int[nAnimations][][];
				byte[][] packageLayers = new byte[nAnimations][];
				for( int animation = 0; animation < nAnimations; ++animation) {
					// Masking with 0xFF reads the count as unsigned, 0..255.
					int nFrames = dis.readByte() & 0x000000FF;
					packageAnimations[animation] = new int[nFrames][];
					packageLayers[animation] = new byte[nFrames];
					for( int frame = 0; frame < nFrames; ++frame ) {
						byte frameLayer = dis.readByte();
						packageLayers[animation][frame] = frameLayer;
						int nLayers = dis.readByte() & 0x000000FF;
						packageAnimations[animation][frame] = new int[nLayers];
						for( int layer = 0; layer < nLayers; ++layer ) {
							// A failed layer read is logged and the loop goes on, leaving 0 in
							// that slot: image 0 at offset 0 with no transform.
							try {
								packageAnimations[animation][frame][layer] = dis.readInt();
							} catch (Exception e) {
								System.out.println( "!!!!!!!!!!!!!!!!!!!!!!!!! ERROR !!!!!!!!!!!!!!!!!!!!!" );
								System.out.println( "packageId: " + 0 + "; anim: " + animation + "/" + nAnimations + "; frame: " + frame  + "/" + nFrames + "; layer: " + layer + "/" + nLayers );
								e.printStackTrace();
							}
						}
					}
				}
				dis.close();

				InputStream inputStream = Geometry.openResource(filename_images);
				DataInputStream is = new DataInputStream(inputStream);
				spriteFile = new PngSprite(is);
				// The tables are filled only after the image sheet has parsed, so a failure there
				// leaves them empty.
				frames[0] = packageAnimations;
				frameLayers[0] = packageLayers;
				images[0] = spriteFile.frames;
				// The images now belong to this class, and the sprite file's reference to them is
				// dropped.
				spriteFile.frames = null;
				is.close();

		}
		catch (IOException e) {
			e.printStackTrace() ;
		}
	}

	/**
	 * Values of the 3-bit transform field; the switches compare the stored bits to them, so they
	 * must match the data file.
	 */
	private static final int TRANS_NONE 				= 0;
	private static final int TRANS_MIRROR 				= 2;
	private static final int TRANS_MIRROR_ROT90 			= 7;
	private static final int TRANS_MIRROR_ROT180 		= 1;
	private static final int TRANS_MIRROR_ROT270 		= 4;
	private static final int TRANS_ROT90 				= 5;
	private static final int TRANS_ROT180 				= 3;
	private static final int TRANS_ROT270 				= 6;

}
