/*
 * Loads sprite animations from a ".dat" table file and a set of images, and draws timed frames of
 * them. readData parses packed short tables: animations, frame triples, cells, clip rectangles and
 * source indices. Marking methods then flag which images are needed, and rescalePending loads
 * them, optionally cuts them from source sheets and resamples them. computeBounds derives a
 * bounding box per animation, and drawFrame maps a time to a frame and draws each of its cells to
 * a Graphics or a TiledScroller. readData must run before any marking, loading or drawing, since
 * every other method indexes the tables it fills.
 */
import com.jalrorel.sdk.android.Graphics;
import com.jalrorel.sdk.android.Glyph;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Instances come from the static load methods or from loadScaled. Tables are indexed by animation
 * id (animRanges, frameBounds, sequenceRanges) or by image index (images, sourceIndex, clipRects,
 * pending).
 */
final class SpriteSheet {
    /**
     * Number of horizontal shift steps in scaledImages; set by loadScaled and used by drawGrid to
     * pick a column.
     */
    private int gridCols;
    private int gridRows;
    /**
     * Indexed [column][row][image index]; each [column][row] slot is a full image set that
     * drawGrid swaps into images.
     */
    private Glyph[][][] scaledImages;
    /**
     * Four shorts per cell: x offset, y offset, flags, image index. frameSequence entries point
     * into it by start position and cell count.
     */
    private short[] cells;
    /**
     * Four shorts per image index giving x, y, width and height inside its source sheet; null when
     * every image is loaded from its own file.
     */
    private short[] clipRects;
    /**
     * Pairs per animation: start index into sequenceData and number of sequences.
     */
    short[] sequenceRanges;
    short[][] sequenceData;
    /**
     * Per animation id: min x, min y, max x, max y over its cells, relative to the draw point;
     * filled by computeBounds.
     */
    short[][] frameBounds;
    /**
     * Pairs per animation id: start offset into frameSequence and total duration; a duration of
     * zero or less means the animation draws nothing.
     */
    short[] animRanges;
    /**
     * Tables are read from baseName + ".dat", and images from baseName followed by an image or
     * source index.
     */
    private String baseName;
    /**
     * Per-image glyphs, null until loaded or cut; drawFrame skips null entries.
     */
    private Glyph[] images;
    /**
     * Loaded source sheets by source index; while this array is non-null, drawFrame draws regions
     * of it instead of using images.
     */
    private Glyph[] sourceImages;
    private short[] sourceIndex;
    /**
     * Triples per frame: duration, start position in cells, cell count.
     */
    private short[] frameSequence;
    /**
     * Per image index, whether the next load or cut should produce that image; created on first
     * use with the length of images.
     */
    private boolean[] pending;
    private PixelFilter loader;
    /**
     * Margin added on every side of a frame's rectangle by inView.
     */
    static int viewRadius;
    /**
     * Incremented once per cell and per target drawn by drawFrame.
     */
    private static int drawCalls;
    /**
     * Clip saved by drawAnim and restored when it finishes; static, so shared by all instances.
     */
    private static int savedClipX;
    private static int savedClipY;
    private static int savedClipW;
    private static int savedClipH;
    static boolean debug;
    /**
     * When set, drawFrame toggles flag bit 0x2 and mirrors each cell's x offset around the draw
     * point.
     */
    static boolean flipped;
    /**
     * Passed as fullReload to rescalePending, where it makes source sheets be cut into images and
     * dropped right after loading.
     */
    static boolean preload;

    /**
     * Big-endian read of four bytes; bytes 0, 0, 1, 2 give 258.
     */
    private static int readInt(final byte[] buf, final int off) {
        return ((buf[(off + 0)] & 0xFF) << 24) | ((buf[(off + 1)] & 0xFF) << 16) | ((buf[(off + 2)] & 0xFF) << 8) | ((buf[(off + 3)] & 0xFF) << 0);
    }

    /**
     * Copies an image's ARGB pixels into a buffer with border pixels of 0 on every side. For a
     * 10x5 image and border 2 the result is 14x9, and the first row starts at index 2 + 2*14 = 30.
     */
    static int[] toPaddedPixels(final Glyph img, final int border) {
        final int w = img.getWidth();
        final int h = img.getHeight();
        final int outW = w + border + border;
        final int[] out = new int[(h + border + border) * outW];
        int dst = border + border * outW;
        for (int row = 0; row < h; ++row) {
            img.getRGB(out, dst, w, 0, row, w, 1);
            dst += outW;
        }
        return out;
    }

    /**
     * Same layout as toPaddedPixels, but from a packed w*h ARGB array.
     */
    static int[] padPixels(final int[] pixels, final int w, final int h, final int border) {
        final int outW = w + border + border;
        final int[] out = new int[(h + border + border) * outW];
        int dst = border + border * outW;
        for (int row = 0; row < h; ++row) {
            System.arraycopy(pixels, row * w, out, dst, w);
            dst += outW;
        }
        return out;
    }

    /**
     * Tries name + ".png" first, through the palette filter if any. Only when that yields null
     * does it fall back to name + ".jpg" without filtering.
     */
    static Glyph loadImage(final String name, final PixelFilter pf, final int z) {
        GameEngine.tickLoading();
        Glyph img = loadImageFile(name + ".png", pf, z);
        if (img == null) {
            img = loadImageRaw(name + ".jpg", z);
        }
        return img;
    }

    /**
     * Opens through Main.openFile when z is positive, otherwise passes the path to
     * Glyph.createImage; an IOException gives null.
     */
    private static Glyph loadImageRaw(final String s, final int z) {
        Glyph res = null;
        try {
            res = ((z > 0) ? Glyph.createImage(Main.openFile(s)) : Glyph.createImage(s));
        }
        catch (IOException ex) {}
        return res;
    }

    /**
     * Returns null when the stream can't be opened or reading fails; both streams are closed in
     * every case.
     */
    private static Glyph loadImageFile(final String relPath, final PixelFilter pf, final int z) {
        InputStream inFile = null;
        DataInputStream is = null;
        try {
            // With no debug decoder and no filter, the bytes are never read here;
            // Glyph.createImage gets the stream or the path directly.
            if (!debug && pf == null) {
                if (z > 0) {
                    inFile = Main.openFile(relPath);
                    if (inFile != null) {
                        return Glyph.createImage(inFile);
                    }
                }
                // Also reached when openFile returns null, so the path is tried as a fallback.
                return Glyph.createImage(relPath);
            }
            inFile = (z > 0) ? Main.openFile(relPath) : Main.openStream(relPath);
            if (inFile == null) {
                return null;
            }
            is = new DataInputStream(inFile);
            // The whole file is read into memory, because filterPalette edits chunks and may
            // change the buffer length.
            byte[] data = GameUtils.readAll(is);
            data = filterPalette(data, pf);
            Glyph result = null;
            // In debug mode ImageDecoder gets the first try, and a null result falls back to the
            // platform decoder.
            if (debug) {
                result = ImageDecoder.decodeImage(data);
            }
            if (result == null) {
                result = Glyph.createImage(data, 0, data.length);
            }
            return result;
        }
        catch (IOException ex) {
            return null;
        }
        finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (inFile != null) {
                    inFile.close();
                }
            }
            catch (Exception ex2) {}
        }
    }

    /**
     * Big-endian counterpart of readInt.
     */
    private static void writeInt(final byte[] buf, final int off, final int v) {
        buf[off + 0] = (byte)(v >>> 24);
        buf[off + 1] = (byte)(v >>> 16);
        buf[off + 2] = (byte)(v >>> 8);
        buf[off + 3] = (byte)v;
    }

    // Lets the filter rework the PLTE palette, then replaces or inserts the tRNS chunk with the filter's output.
    private static byte[] filterPalette(final byte[] png, final PixelFilter pf) {
        if (pf == null) {
            return png;
        }
        // PNG signature
        if (readInt(png, 0) != -1991225785) {
            // A buffer without the expected first eight bytes is rejected as null.
            return null;
        }
        if (readInt(png, 4) != 218765834) {
            return null;
        }
        int trnsOff = 0;
        int plteOff = 0;
        // Each chunk is a 4-byte length, a 4-byte type, its data and a 4-byte CRC, hence the step
        // of length + 12. If a type repeats, the last offset seen is kept.
        for (int off = 8; off < png.length; off += readInt(png, off + 0) + 12) {
            final int chunkType = readInt(png, off + 4);
            // PLTE
            plteOff = ((chunkType == 1347179589) ? off : plteOff);
            // tRNS
            trnsOff = ((chunkType == 1951551059) ? off : trnsOff);
        }
        // Images without a palette pass through unfiltered.
        if (plteOff == 0) {
            return png;
        }
        final int plteLen = readInt(png, plteOff);
        final int paletteSize = plteLen / 3;
        int trnsLen = (trnsOff != 0) ? readInt(png, trnsOff) : 0;
        // Palette entries are 3 bytes each. With no tRNS chunk the filter gets data offset 8 and
        // length 0.
        final byte[] trns = pf.filter(png, plteOff + 8, paletteSize, trnsOff + 8, trnsLen);
        // The filter may rewrite palette bytes in place, so the PLTE CRC over type and data is
        // recomputed.
        writeInt(png, plteOff + 8 + plteLen, ImagePack.crc32(png, plteOff + 4, plteLen + 4));
        byte[] res;
        if (trns != null) {
            if (trnsOff == 0) {
                // With no tRNS chunk, the insertion point is directly after PLTE. A length of -12
                // makes the old chunk size 0, so the copy below inserts rather than replaces.
                trnsOff = plteOff + plteLen + 12;
                trnsLen = -12;
            }
            final int oldChunkLen = trnsLen + 12;
            final int newChunkLen = trns.length + 12;
            // Same size means the new chunk overwrites the old one in the original buffer.
            if (oldChunkLen == newChunkLen) {
                res = png;
            }
            else {
                // Head and tail are copied around the resized chunk; an old 4-byte tRNS replaced
                // by 6 bytes grows the buffer from 16 to 18 chunk bytes.
                res = new byte[png.length + newChunkLen - oldChunkLen];
                System.arraycopy(png, 0, res, 0, trnsOff);
                System.arraycopy(png, oldChunkLen + trnsOff, res, newChunkLen + trnsOff, png.length - (trnsOff + oldChunkLen));
            }
            System.arraycopy(trns, 0, res, trnsOff + 8, trns.length);
            writeInt(res, trnsOff, trns.length);
            writeInt(res, trnsOff + 4, 1951551059);
            writeInt(res, trns.length + trnsOff + 8, ImagePack.crc32(res, trnsOff + 4, trns.length + 4));
        }
        else {
            res = png;
        }
        return res;
    }

    /**
     * Multiplies each alpha by 2^shift and clamps to 0..255, leaving colour untouched; with shift
     * 1, alpha 100 becomes 200 and 200 becomes 255.
     */
    static void scaleAlpha(final int[] px, final int shift) {
        for (int i = 0; i < px.length; ++i) {
            final int p = px[i];
            int a = (p >>> 24) << shift;
            a = ((a < 0) ? 0 : ((a > 255) ? 255 : a));
            px[i] = (p & 0xFFFFFF) | a << 24;
        }
    }

    /**
     * Mirrors each row in place; on odd widths the middle pixel stays put.
     */
    static void reverseRows(final int[] px, final int w, final int h) {
        for (int y = 0, yw = 0; y < h; ++y, yw += w) {
            int xa = yw;
            for (int xb = yw + w - 1, x = 0; x < w >> 1; ++x, --xb, ++xa) {
                final int t = px[xa];
                px[xa] = px[xb];
                px[xb] = t;
            }
        }
    }

    /**
     * Each pass averages along every row forward and backward, then along every column down and
     * up, so the smoothing spreads both ways on both axes.
     */
    static void blur(final int[] px, final int w, final int h, final int passes) {
        for (int n = passes; n > 0; --n) {
            int x0 = 0;
            for (int i = 0; i < h; ++i) {
                blurPass(px, x0, 1, w);
                blurPass(px, x0 + w - 1, -1, w);
                x0 += w;
            }
            int y0 = 0;
            for (int i = 0; i < w; ++i) {
                blurPass(px, y0, w, h);
                blurPass(px, w * h + y0 - w, -w, h);
                ++y0;
            }
        }
    }

    /**
     * Replaces each pixel except the last in the pass with the average of its old value and the
     * next pixel's, walking off by d. Reading nxt before the write keeps the original neighbour.
     */
    private static void blurPass(final int[] px, int off, final int d, final int len) {
        int prv = px[off];
        for (int n = len - 1; n > 0; --n, off += d) {
            final int nxt = px[off + d];
            // Halving each byte before adding, and masking the bit shifted in from the byte above,
            // keeps the channels from carrying into each other; red 200 and 100 give 100 + 50 =
            // 150, and alpha is averaged the same way.
            px[off] = ((prv >> 1 & 0x7F7F7F7F) + (nxt >> 1 & 0x7F7F7F7F));
            prv = nxt;
        }
    }

    // Blends src over dst in place.
    static void alphaBlend(final int[] dst, final int[] src) {
        for (int i = 0; i < dst.length; ++i) {
            final int d = dst[i];
            final int s = src[i];
            final int srcAlpha = s >>> 24;
            final int r1 = s >> 16 & 0xFF;
            final int g1 = s >> 8 & 0xFF;
            final int b1 = s & 0xFF;
            final int r2 = d >> 16 & 0xFF;
            final int g2 = d >> 8 & 0xFF;
            final int b2 = d & 0xFF;
            // Composite alpha and colour weights use 1/256 fixed point. Source alpha 128 over
            // opaque dest gives 128 + 255*128/256 = 255, source weight 128*256/255 = 128 and dest
            // weight 128.
            final int outAlpha = srcAlpha + (d >>> 24) * (256 - srcAlpha) / 256;
            final int srcWeight = (outAlpha == 0) ? 0 : (srcAlpha * 256 / outAlpha);
            final int dstWeight = 256 - srcWeight;
            dst[i] = (outAlpha << 24) | (r1 * srcWeight + r2 * dstWeight) / 256 << 16 | (g1 * srcWeight + g2 * dstWeight) / 256 << 8 | (b1 * srcWeight + b2 * dstWeight) / 256;
        }
    }

    /**
     * Min slots start at the largest short and max slots at the smallest, so the first cell
     * replaces both.
     */
    static void resetBounds(final short[] minMax) {
        minMax[1] = 32767;
        minMax[0] = 32767;
        minMax[3] = -32768;
        minMax[2] = -32768;
    }

    /**
     * Tests whether GameCanvas.lastX and lastY fall inside the given rectangle grown by
     * viewRadius.
     */
    static boolean inView(final int x, final int y, final int w, final int h) {
        return inRect(GameCanvas.lastX, GameCanvas.lastY, x, y, w, h, SpriteSheet.viewRadius);
    }

    /**
     * Point test against the rectangle expanded by m on all sides, half-open on the far edges; rx
     * 10, w 20, m 5 accepts x from 5 up to 34.
     */
    static boolean inRect(final int x, final int y, final int rx, final int ry, final int w, final int h, final int m) {
        final int rx2 = rx - m;
        final int ry2 = ry - m;
        return x >= rx2 && y >= ry2 && x < rx2 + (w + m + m) && y < ry2 + (h + m + m);
    }

    /**
     * Reads a short count followed by that many shorts; a count of zero or less yields null, not
     * an empty array.
     */
    private static short[] readShortArray(final DataInputStream in) throws IOException {
        GameEngine.tickLoading();
        final int len = in.readShort();
        short[] out;
        if (len <= 0) {
            out = null;
        }
        else {
            out = new short[len];
            for (int i = 0; i < out.length; ++i) {
                out[i] = in.readShort();
            }
        }
        return out;
    }

    /**
     * Short count, then one readShortArray per row; rows may be null.
     */
    private short[][] readShortMatrix(final DataInputStream in) throws IOException {
        final int len = in.readShort();
        short[][] out;
        if (len <= 0) {
            out = null;
        }
        else {
            out = new short[len][];
            for (int i = 0; i < out.length; ++i) {
                out[i] = readShortArray(in);
            }
        }
        return out;
    }

    /**
     * The ".dat" tables are read in a fixed order, so the reads below must match the file layout.
     * A missing file raises IOException.
     */
    private void readData(final String fn, final PixelFilter pf, final int z) throws IOException {
        this.baseName = fn;
        this.loader = pf;
        final InputStream gis = ((z > 0) ? Main.openFile(fn + ".dat") : Main.openStream(fn + ".dat"));
        if (gis == null) {
            throw new IOException(this.baseName + " not found !");
        }
        final DataInputStream in = new DataInputStream(gis);
        this.animRanges = readShortArray(in);
        this.frameSequence = readShortArray(in);
        this.cells = readShortArray(in);
        // Image count is a bare short between cells and sequenceRanges, and sizes images.
        final int numImgs = in.readShort();
        this.sequenceRanges = readShortArray(in);
        this.sequenceData = this.readShortMatrix(in);
        this.sourceIndex = readShortArray(in);
        this.clipRects = readShortArray(in);
        in.close();
        // All images start null, so bounds computed now come from clipRects sizes, or are empty
        // cells when clipRects is null.
        this.images = new Glyph[numImgs];
        this.frameBounds = new short[this.animRanges.length >> 1][];
        this.computeBounds();
        GameEngine.tickLoading();
    }

    /**
     * Number of source sheets, taken as the highest sourceIndex plus one; all zeros give 1.
     */
    private int countSources() {
        short max = 0;
        for (int i = 0; i < this.sourceIndex.length; ++i) {
            if (this.sourceIndex[i] > max) {
                max = this.sourceIndex[i];
            }
        }
        return max + 1;
    }

    /**
     * Loads whatever is pending at the current size; nu and de are both 0, so no scaler is made.
     */
    final void loadSprites(final int z) {
        this.rescalePending(SpriteSheet.preload, 0, 0, false, z);
    }

    /**
     * Uses the window 0 to Integer.MAX_VALUE so each animation's whole duration counts. It must be
     * rerun after images are loaded or cell offsets scaled, since widths and offsets feed the
     * boxes.
     */
    private void computeBounds() {
        for (int i = 0; i < this.frameBounds.length; ++i) {
            this.frameBounds[i] = this.getBounds(i, 0, Integer.MAX_VALUE, null);
        }
        GameEngine.tickLoading();
    }

    /**
     * Flags every image referenced by frames starting inside the time window, so a later
     * rescalePending loads only those.
     */
    final void markUsed(final int id, final int offset, final int len) {
        this.collectBounds(id, offset, len, null, true);
    }

    // Walks the frames of an animation that start in [offset, min(len, total duration)).
    private void collectBounds(final int id, final int offset, final int len, final short[] bounds, final boolean markUsed) {
        // end is the animation's total duration, clipped to len; durations 3 and 5 with offset 3
        // and len 8 visit only the second frame.
        int off = this.animRanges[id + id];
        int end = this.animRanges[id + id + 1];
        if (end > 0) {
            if (len <= end) {
                end = len;
            }
            int time = 0;
            while (time < end) {
                final int elapsed = this.frameSequence[off++];
                int pos = this.frameSequence[off++];
                final int cnt = this.frameSequence[off++];
                final int next = elapsed + time;
                if (time >= offset && time < end) {
                    for (int c = cnt; c > 0; --c) {
                        final int ox = this.cells[pos++];
                        final int oy = this.cells[pos++];
                        final int flags = this.cells[pos++];
                        final int si = this.cells[pos++];
                        if (bounds != null) {
                            int w = 0;
                            int h = 0;
                            if (this.images[si] != null) {
                                w = this.images[si].getWidth();
                                h = this.images[si].getHeight();
                            }
                            else if (this.clipRects != null) {
                                w = this.clipRects[(si << 2) + 2];
                                h = this.clipRects[(si << 2) + 3];
                            }
                            // Flag bit 0x4 swaps width and height for the box.
                            if ((flags & 0x4) != 0x0) {
                                final int s = w;
                                w = h;
                                h = s;
                            }
                            bounds[0] = (short)Math.min(bounds[0], ox);
                            bounds[1] = (short)Math.min(bounds[1], oy);
                            bounds[2] = (short)Math.max(bounds[2], ox + w);
                            bounds[3] = (short)Math.max(bounds[3], oy + h);
                        }
                        if (markUsed) {
                            if (this.pending == null) {
                                this.pending = new boolean[this.images.length];
                            }
                            this.pending[si] = true;
                        }
                    }
                }
                time = next;
            }
        }
    }

    final void markAllPending(final boolean addSrc) {
        if (this.pending == null) {
            this.pending = new boolean[this.images.length];
        }
        for (int i = 0; i < this.images.length; ++i) {
            this.pending[i] = true;
        }
    }

    /**
     * Does nothing when no image is pending. Otherwise it loads pending images and resamples by
     * nu/de when they differ, then scales cell offsets and recomputes bounds.
     */
    final void rescalePending(final boolean fullReload, final int nu, final int de, final boolean lanczos, final int z) {
        int num = 0;
        if (this.pending != null) {
            for (int i = 0; i < this.images.length; ++i) {
                if (this.pending[i]) {
                    ++num;
                }
            }
        }
        if (num != 0) {
            ImageResampler scaler = null;
            if (nu != de) {
                // The lanczos flag selects resampler mode 0; otherwise mode 1 is used.
                scaler = new ImageResampler(lanczos ? 0 : 1);
            }
            GameEngine.tickLoading();
            // Without clipRects, each image index is its own file; pending flags are cleared as
            // each is handled, and a missing file leaves the slot null.
            if (this.clipRects == null) {
                for (int i = 0; i < this.images.length; ++i) {
                    if (this.pending[i]) {
                        this.pending[i] = false;
                        Glyph img = loadImage(this.baseName + i, this.loader, z);
                        if (img == null) {
                            final String msg2 = this.baseName + " sprite " + i + " not found";
                        }
                        else {
                            if (scaler != null) {
                                // Width and height are scaled by nu/de with integer division; 100
                                // at 2/3 becomes 66.
                                img = scaler.scale(img, img.getWidth() * nu / de, img.getHeight() * nu / de, 0, 0);
                            }
                            this.images[i] = img;
                            GameEngine.tickLoading();
                        }
                    }
                }
                if (nu != de) {
                    this.scaleCells(nu, de);
                }
                this.computeBounds();
            }
            else {
                // With clipRects, only source sheets holding at least one pending image are
                // loaded.
                final int numSrc = this.countSources();
                if (this.sourceImages == null) {
                    this.sourceImages = new Glyph[numSrc];
                }
                final boolean[] needSrc = new boolean[numSrc];
                for (int j = 0; j < this.pending.length; ++j) {
                    if (this.pending[j]) {
                        needSrc[this.sourceIndex[j]] = true;
                    }
                }
                final boolean scaleSources = scaler != null;
                // When sheets are freed, pending sprites are cut from each sheet as it loads;
                // otherwise sheets stay in sourceImages and drawFrame draws regions from them.
                final boolean freeSources = fullReload | scaleSources;
                for (int k = 0; k < numSrc; ++k) {
                    if (needSrc[k]) {
                        this.sourceImages[k] = loadImage(this.baseName + k, this.loader, z);
                        if (freeSources) {
                            this.cutSprite(k);
                        }
                        if (scaler != null) {
                            for (int l = 0; l < this.images.length; ++l) {
                                if (this.sourceIndex[l] == k && this.images[l] != null) {
                                    int w = this.images[l].getWidth() * nu / de;
                                    int h = this.images[l].getHeight() * nu / de;
                                    // Scaled sprites keep at least 2x2; 5 pixels at 1/4 gives 1,
                                    // raised to 2.
                                    if (w < 2) {
                                        w = 2;
                                    }
                                    if (h < 2) {
                                        h = 2;
                                    }
                                    this.images[l] = scaler.scale(this.images[l], w, h, 0, 0);
                                    GameEngine.tickLoading();
                                }
                            }
                            System.gc();
                        }
                    }
                }
                if (freeSources) {
                    this.sourceImages = null;
                }
                if (nu != de) {
                    this.scaleCells(nu, de);
                }
                this.computeBounds();
            }
        }
    }

    /**
     * Only the x and y offsets of each 4-short cell are scaled; flags and image index stay as they
     * are. With nu 2 and de 3, offset 10 becomes (20 + 1) / 3 = 7.
     */
    private void scaleCells(final int nu, final int de) {
        final int half = nu >> 1;
        final short[] cells = this.cells;
        for (int i = 0; i < cells.length; i += 4) {
            cells[i] = (short)((cells[i] * nu + half) / de);
            cells[i + 1] = (short)((cells[i + 1] * nu + half) / de);
        }
        GameEngine.tickLoading();
    }

    /**
     * Cuts pending sprites out of every loaded sheet, then drops all sheets so drawing switches to
     * the images path.
     */
    final void releaseSources() {
        for (int numSrc = this.countSources(), i = 0; i < numSrc; ++i) {
            this.cutSprite(i);
        }
        this.sourceImages = null;
    }

    // Cuts the pending sprites out of a loaded source image and frees the source.
    private void cutSprite(final int idx) {
        if (this.sourceImages == null || this.sourceImages[idx] == null) {
            return;
        }
        final int w = this.sourceImages[idx].getWidth();
        final int h = this.sourceImages[idx].getHeight();
        for (int i = 0; i < this.images.length; ++i) {
            if (this.sourceIndex[i] == idx && this.pending[i]) {
                final int clipIdx = i << 2;
                // A clip covering the whole sheet reuses the sheet glyph instead of making a copy.
                if (this.clipRects[clipIdx + 0] == 0 && this.clipRects[clipIdx + 1] == 0 && this.clipRects[clipIdx + 2] == w && this.clipRects[clipIdx + 3] == h) {
                    this.images[i] = this.sourceImages[idx];
                }
                else {
                    this.images[i] = Glyph.createImage(this.sourceImages[idx], this.clipRects[clipIdx + 0], this.clipRects[clipIdx + 1], this.clipRects[clipIdx + 2], this.clipRects[clipIdx + 3], 0);
                    GameEngine.tickLoading();
                }
            }
        }
        this.sourceImages[idx] = null;
    }

    // Builds a grid of sub-pixel shifted, downscaled copies of every sprite.
    final void loadScaled(final String fn, final PixelFilter pf, final int cols, final int rows, final int divisor) {
        try {
            // Loads everything through the sheet path, then cuts all sprites so origImages is
            // complete before resampling.
            this.readData(fn, null, 0);
            this.markAllPending(true);
            this.loadSprites(0);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        this.releaseSources();
        this.computeBounds();
        this.gridCols = cols;
        this.gridRows = rows;
        final Glyph[] origImages = this.images;
        final ImageResampler resampler = new ImageResampler(1);
        this.scaledImages = new Glyph[this.gridCols][][];
        for (int x = 0; x < this.gridCols; ++x) {
            this.scaledImages[x] = new Glyph[this.gridRows][];
            for (int y = 0; y < this.gridRows; ++y) {
                this.scaledImages[x][y] = new Glyph[origImages.length];
                for (int i = 0; i < origImages.length; ++i) {
                    final Glyph orig = origImages[i];
                    final int src_w = orig.getWidth() / divisor;
                    final int src_h = orig.getHeight() / divisor;
                    // Each copy is the original divided by divisor and resampled with shift
                    // arguments (x << 8) / cols and (y << 8) / rows; cols 4 gives 0, 64, 128, 192.
                    this.scaledImages[x][y][i] = resampler.scale(orig, src_w, src_h, (x << 8) / cols, (y << 8) / rows);
                }
            }
        }
        // Set 0,0 becomes current so bounds reflect the scaled sizes.
        this.images = this.scaledImages[0][0];
        this.computeBounds();
    }

    /**
     * Draws to a Graphics only; returns drawFrame's view test.
     */
    final boolean draw(final Graphics g, final int anim, final int x, final int y, final int time, final int attribs) {
        return this.drawFrame(g, null, anim, x, y, time, attribs);
    }

    /**
     * Draws into a TiledScroller only.
     */
    final boolean drawTo(final TiledScroller ts, final int anim, final int x, final int y, final int time, final int attribs) {
        return this.drawFrame(null, ts, anim, x, y, time, attribs);
    }

    /**
     * Shifts the point by the alignment offset, picks the frame for time and draws its cells. It
     * returns whether GameCanvas.lastX and lastY fall in the frame's box grown by viewRadius, or
     * false when the animation has no duration.
     */
    final boolean drawFrame(final Graphics g, final TiledScroller ts, final int anim, final int ox, final int oy, int time, final int attribs) {
        final int x = ox + this.getOffsetX(anim, attribs);
        final int y = oy + this.getOffsetY(anim, attribs);
        final int off = this.animRanges[anim + anim];
        final int seqLen = this.animRanges[anim + anim + 1];
        if (seqLen > 0) {
            // Time wraps over the total duration; a duration of 1 always selects the first frame.
            if (seqLen != 1) {
                time %= seqLen;
            }
            else {
                time = 0;
            }
            int idx = off;
            int pos = 0;
            int cnt = 0;
            // Subtracts durations until time goes negative; with durations 3 and 5 and time 4,
            // time becomes 1, then -4, so the second frame is chosen. A negative time leaves cnt
            // at 0 and nothing is drawn.
            while (time >= 0) {
                time -= this.frameSequence[idx++];
                pos = this.frameSequence[idx++];
                cnt = this.frameSequence[idx++];
            }
            while (cnt > 0) {
                --cnt;
                int dx = this.cells[pos + 0];
                final int dy = this.cells[pos + 1];
                int flags = this.cells[pos + 2];
                final int imgIdx = this.cells[pos + 3];
                pos += 4;
                if (SpriteSheet.flipped) {
                    flags ^= 0x2;
                }
                // While sheets are loaded, each cell is a clip region of its source sheet.
                if (this.sourceImages != null) {
                    final int clipIdx = imgIdx << 2;
                    if (SpriteSheet.flipped) {
                        dx = -dx - this.clipRects[clipIdx + 2];
                    }
                    if (ts != null) {
                        ts.drawRegion(this.sourceImages[this.sourceIndex[imgIdx]], this.clipRects[clipIdx + 0], this.clipRects[clipIdx + 1], this.clipRects[clipIdx + 2], this.clipRects[clipIdx + 3], flags, x + dx, y + dy);
                        ++SpriteSheet.drawCalls;
                    }
                    if (g != null) {
                        g.drawRegion(this.sourceImages[this.sourceIndex[imgIdx]], this.clipRects[clipIdx + 0], this.clipRects[clipIdx + 1], this.clipRects[clipIdx + 2], this.clipRects[clipIdx + 3], flags, x + dx, y + dy, 20);
                        ++SpriteSheet.drawCalls;
                    }
                }
                else {
                    if (this.images[imgIdx] == null) {
                        continue;
                    }
                    if (SpriteSheet.flipped) {
                        dx = -dx - this.images[imgIdx].getWidth();
                    }
                    if (ts != null) {
                        if (flags == 0) {
                            final Glyph img = this.images[imgIdx];
                            final int sprX = x + dx;
                            final int sprY = y + dy;
                            // Without a tile image, the sprite goes straight to the target canvas,
                            // shifted by the camera minus the scroller's position.
                            if (ts.tileImage == null) {
                                TiledScroller.targetCanvas.drawImage(img, sprX + TiledScroller.cameraX - ts.posX, sprY + TiledScroller.cameraY - ts.posY, 0);
                                ++ts.drawCount;
                            }
                            else {
                                final int sW = img.getWidth();
                                final int sH = img.getHeight();
                                // dirtyRects holds 6 ints per rectangle: two destination
                                // coordinates on tileCanvas, then x, y, width and height in sprite
                                // space. The sprite is drawn clipped into each rectangle it
                                // overlaps.
                                for (int i = 0; i < ts.rectCount; i += 6) {
                                    final int rx = ts.dirtyRects[i + 2];
                                    final int ry = ts.dirtyRects[i + 3];
                                    final int rw = ts.dirtyRects[i + 4];
                                    final int rh = ts.dirtyRects[i + 5];
                                    if (sprX + sW > rx && sprX < rx + rw && sprY + sH > ry && sprY < ry + rh) {
                                        final int dw = ts.dirtyRects[i + 0];
                                        final int dh = ts.dirtyRects[i + 1];
                                        ts.tileCanvas.setClip(dw, dh, rw, rh);
                                        ts.tileCanvas.drawImage(img, dw + sprX - rx, dh + sprY - ry, 0);
                                        ++ts.drawCount;
                                    }
                                }
                            }
                        }
                        else {
                            // Flagged cells go through drawRegion with the full image as the
                            // region.
                            ts.drawRegion(this.images[imgIdx], 0, 0, this.images[imgIdx].getWidth(), this.images[imgIdx].getHeight(), flags, x + dx, y + dy);
                        }
                        ++SpriteSheet.drawCalls;
                    }
                    if (g != null) {
                        if (flags == 0) {
                            g.drawImage(this.images[imgIdx], x + dx, y + dy, 0);
                        }
                        else {
                            g.drawRegion(this.images[imgIdx], 0, 0, this.images[imgIdx].getWidth(), this.images[imgIdx].getHeight(), flags, x + dx, y + dy, 20);
                        }
                        ++SpriteSheet.drawCalls;
                    }
                }
            }
            return inView(this.getLeft(anim) + x, this.getTop(anim) + y, this.getFrameWidth(anim), this.getFrameHeight(anim));
        }
        return false;
    }

    /**
     * Loads the tables and all images at their stored size; returns null on IOException.
     */
    static SpriteSheet load(final String fn) {
        return load(fn, null, true, 0, 0, false);
    }

    /**
     * Reads the tables only; images stay null until marked and loaded.
     */
    static SpriteSheet load(final String fn, final boolean p) {
        return load(fn, null, false, 0, 0, false);
    }

    /**
     * Loads all images resampled by newRes/oldRes, with interpol choosing the resampler mode.
     */
    static SpriteSheet load(final String fn, final int newRes, final int oldRes, final boolean interpol) {
        return load(fn, null, true, newRes, oldRes, interpol);
    }

    /**
     * Passes 1 as z, so files open through Main.openFile.
     */
    static SpriteSheet load(final String fn, final PixelFilter pf, final int z) {
        return loadInternal(fn, pf, true, 0, 0, false, 1);
    }

    static SpriteSheet load(final String fn, final int z) {
        return loadInternal(fn, null, true, 0, 0, false, 1);
    }

    static SpriteSheet load(final String fn, final boolean b, final int z) {
        return loadInternal(fn, null, false, 0, 0, false, 1);
    }

    /**
     * Files open through Main.openStream here, since z is 0. With rescale false, only the tables
     * are read.
     */
    static SpriteSheet load(final String fn, final PixelFilter pf, final boolean rescale, final int newRes, final int oldRes, final boolean interpol) {
        SpriteSheet result = null;
        try {
            result = new SpriteSheet();
            result.readData(fn, pf, 0);
            if (rescale) {
                result.markAllPending(true);
                result.rescalePending(SpriteSheet.preload, newRes, oldRes, interpol, 0);
            }
        }
        catch (IOException e) {
            e.toString();
            result = null;
        }
        return result;
    }

    private static SpriteSheet loadInternal(final String fn, final PixelFilter pf, final boolean rescale, final int newRes, final int oldRes, final boolean interpol, final int z) {
        SpriteSheet result = null;
        try {
            result = new SpriteSheet();
            result.readData(fn, pf, z);
            if (rescale) {
                result.markAllPending(true);
                result.rescalePending(SpriteSheet.preload, 0, 0, false, z);
            }
        }
        catch (IOException e) {
            e.toString();
            result = null;
        }
        return result;
    }

    /**
     * Accumulates into minMax when given, so callers can take a union over several animations;
     * otherwise a fresh box is used. A box with no cells becomes all zeros.
     */
    final short[] getBounds(final int anim, final int offset, final int len, final short[] minMax) {
        short[] res;
        if (minMax == null) {
            res = new short[4];
            resetBounds(res);
        }
        else {
            res = minMax;
        }
        this.collectBounds(anim, offset, len, res, false);
        if (res[0] == 32767) {
            res[0] = (res[1] = (res[2] = (res[3] = 0)));
        }
        return res;
    }

    final int getSequenceLength(final int anim) {
        return this.sequenceRanges[anim + anim + 1];
    }

    /**
     * Returns the seq-th row of sequenceData for the animation, or null past its count.
     */
    final short[] getSequence(final int anim, final int seq) {
        return (seq >= this.sequenceRanges[anim + anim + 1]) ? null : this.sequenceData[this.sequenceRanges[anim + anim] + seq];
    }

    /**
     * Returns the animation's total duration from animRanges, not one frame's length.
     */
    final int frameDuration(final int id) {
        return this.animRanges[id + id + 1];
    }

    final int getFrameWidth(final int id) {
        return this.frameBounds[id][2] - this.frameBounds[id][0];
    }

    final int getFrameHeight(final int id) {
        return this.frameBounds[id][3] - this.frameBounds[id][1];
    }

    final int frameCount() {
        return this.animRanges.length >> 1;
    }

    /**
     * Flag 0x4 puts the box's left edge at x, 0x8 its right edge, and 0x1 centres it; they are
     * checked in that order. Because the minus applies before the shift, min 0 and max 5 give -5
     * >> 1 = -3.
     */
    final int getOffsetX(final int id, final int attr) {
        int ox = 0;
        if ((attr & 0x4) != 0x0) {
            ox = -this.frameBounds[id][0];
        }
        else if ((attr & 0x8) != 0x0) {
            ox = -this.frameBounds[id][2];
        }
        else if ((attr & 0x1) != 0x0) {
            ox = -(this.frameBounds[id][0] + this.frameBounds[id][2]) >> 1;
        }
        return ox;
    }

    /**
     * Vertical twin of getOffsetX: 0x10 top, 0x20 bottom, 0x2 centre.
     */
    final int getOffsetY(final int id, final int attr) {
        int oy = 0;
        if ((attr & 0x10) != 0x0) {
            oy = -this.frameBounds[id][1];
        }
        else if ((attr & 0x20) != 0x0) {
            oy = -this.frameBounds[id][3];
        }
        else if ((attr & 0x2) != 0x0) {
            oy = -(this.frameBounds[id][1] + this.frameBounds[id][3]) >> 1;
        }
        return oy;
    }

    /**
     * Returns the first cell's image of the frame at time. time is not wrapped, so callers pass a
     * value below the animation's duration; a negative time gives null.
     */
    final Glyph getFrame(final int anim, int time) {
        final int start = this.animRanges[anim + anim];
        final int len = this.animRanges[anim + anim + 1];
        if (len <= 0) {
            return null;
        }
        int pos = 0;
        int cnt = 0;
        int seqPos = start;
        while (time >= 0) {
            time -= this.frameSequence[seqPos++];
            pos = this.frameSequence[seqPos++];
            cnt = this.frameSequence[seqPos++];
        }
        if (cnt == 0) {
            return null;
        }
        final int idx = this.cells[pos + 3];
        if (this.images[idx] != null) {
            return this.images[idx];
        }
        // An image not yet cut is built from its sheet as a new glyph on each call.
        final int clipIdx = idx << 2;
        return Glyph.createImage(this.sourceImages[this.sourceIndex[idx]], this.clipRects[clipIdx + 0], this.clipRects[clipIdx + 1], this.clipRects[clipIdx + 2], this.clipRects[clipIdx + 3], 0);
    }

    /**
     * Multiplies every sequence value by from/to with integer division; from 3, to 2 turns 10 into
     * 15.
     */
    final void scaleAll(final int from, final int to) {
        if (from == to) {
            return;
        }
        if (this.sequenceData == null) {
            return;
        }
        for (int i = 0; i < this.sequenceData.length; ++i) {
            final short[] seq = this.sequenceData[i];
            if (seq != null) {
                for (int j = 0; j < seq.length; ++j) {
                    seq[j] = (short)(seq[j] * from / to);
                }
            }
        }
    }

    final int getLeft(final int id) {
        return this.frameBounds[id][0];
    }

    final int getTop(final int id) {
        return this.frameBounds[id][1];
    }

    // Tiles the animation frame over the given rectangle, clipped to it.
    final void drawAnim(final Graphics g, final int anim, final int x, final int y, final int w, final int h, final int time) {
        final int frameW = this.getFrameWidth(anim);
        final int frameH = this.getFrameHeight(anim);
        if (frameW > 0 && frameH > 0) {
            SpriteSheet.savedClipX = g.getClipX();
            SpriteSheet.savedClipY = g.getClipY();
            SpriteSheet.savedClipW = g.getClipWidth();
            SpriteSheet.savedClipH = g.getClipHeight();
            // Clipping to the target rectangle hides the part of the last row and column that
            // spills past it.
            g.clipRect(x, y, w, h);
            for (int ox = 0; ox < w; ox += frameW) {
                for (int oy = 0; oy < h; oy += frameH) {
                    // Attribute 20 is 0x10 | 0x4, which aligns each tile's box top-left at its
                    // step position.
                    this.draw(g, anim, x + ox, y + oy, time, 20);
                }
            }
            g.setClip(SpriteSheet.savedClipX, SpriteSheet.savedClipY, SpriteSheet.savedClipW, SpriteSheet.savedClipH);
        }
    }

    // x and y are in 1/16 pixel; the fraction picks the pre-shifted image set.
    final boolean drawGrid(final Graphics g, final int anim, final int x, final int y, final int time, final int attr) {
        // With gridCols 4 and x 37, the fraction 5 gives 5*4 >> 4 = 1, and the whole-pixel x is 37
        // >> 4 = 2.
        final int xx = (x & 0xF) * this.gridCols >> 4;
        final int yy = (y & 0xF) * this.gridRows >> 4;
        // Swapping images changes the set used by later draw calls and lookups too, until the next
        // drawGrid.
        this.images = this.scaledImages[xx][yy];
        return this.drawFrame(g, null, anim, x >> 4, y >> 4, time, attr);
    }
}
