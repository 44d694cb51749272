/*
 * Caches a scrolling layer in one offscreen tile that wraps around in both directions, so moving
 * the view only needs the newly exposed strips redrawn. scroll turns the change in posX/posY into
 * a new wrap offset and records dirty rectangles. paint clears those rectangles, and drawRegion
 * redraws artwork into only the dirty parts. drawWrapped then blits the tile to the screen and
 * empties the dirty list. With tiling disabled no tile exists, and drawRegion draws straight to
 * targetCanvas shifted by the camera.
 */
import com.jalrorel.sdk.android.Glyph;

final class TiledScroller 
{
    int tileWidth;
    int tileHeight;
    Glyph tileImage;
    com.jalrorel.sdk.android.Graphics tileCanvas;
    /**
     * tilingEnabled must be set before construction for a tile to be created; targetCanvas and
     * cameraX/cameraY are used only on the untiled path.
     */
    static boolean tilingEnabled;
    static com.jalrorel.sdk.android.Graphics targetCanvas;
    static int cameraX, cameraY;
    int rectCount;
    /**
     * Holds six ints per dirty rectangle: tile x, tile y, world x, world y, width, height.
     * rectCount counts ints, not rectangles, and the 36 ints hold six rectangles.
     */
    int[] dirtyRects;
    int drawCount;
    /**
     * Tile coordinates where world position posX/posY is stored, kept in [0, tile size) by scroll.
     */
    private int offsetX;
    private int offsetY;
    private int lastX;
    private int lastY;
    /**
     * Set by invalidateAll and cleared by drawWrapped; while it is set, the next movement redraws
     * the whole tile instead of strips.
     */
    private boolean needsRebuild;
    int posX;
    int posY;
    
    TiledScroller(final int width, final int height) {
        this.tileWidth = width;
        this.tileHeight = height;
        if (TiledScroller.tilingEnabled) {
            this.tileImage = Glyph.createImage(this.tileWidth, this.tileHeight);            
            this.tileCanvas = this.tileImage.getGraphics();
            this.dirtyRects = new int[36];
            this.invalidateAll();
        }
    }
    
    // Splits a rectangle at the tile edges and records each wrapped part.
    private void addWrappedRect(int x, int y, int hx, int hy, int w, int h) {
        // Each pass wraps x and y into the tile. A part that crosses the right or bottom edge is
        // recorded recursively, and the loop continues with the remainder starting at the tile's
        // edge, which wraps to 0.
        while (this.tileImage != null) {
            if ( w == 0 || h == 0 ) {
                break;
            }
            
            x %= this.tileWidth;
            if (x < 0) {
                x += this.tileWidth;
            }
            y %= this.tileHeight;
            if (y < 0) {
                y += this.tileHeight;
            }
            
            final int rightOverflow = x + w - this.tileWidth;
            final int bottomOverflow = y + h - this.tileHeight;
                        
            // For example, with tile width 100, x 80 and w 50 give an overflow of 30: this records
            // x 80 with w 20, then continues at x 0 with hx moved by 20 and w 30.
            if (rightOverflow > 0) {
                this.addWrappedRect(x, y, hx, hy, w - rightOverflow, h);
                x = this.tileWidth;
                hx += w - rightOverflow;
                w = rightOverflow;
            }
            else if (bottomOverflow > 0) {
                this.addWrappedRect(x, y, hx, hy, w, h - bottomOverflow);
                y = this.tileHeight;
                hy += h - bottomOverflow;
                h = bottomOverflow;
            }
            else {
                this.dirtyRects[this.rectCount++] = x;
                this.dirtyRects[this.rectCount++] = y;
                this.dirtyRects[this.rectCount++] = hx;
                this.dirtyRects[this.rectCount++] = hy;
                this.dirtyRects[this.rectCount++] = w;
                this.dirtyRects[this.rectCount++] = h;
                break;
            }
        }
    }
    
    final void invalidateAll() {
        // Marks the whole tile dirty, mapped from the current offset and world position.
        this.rectCount = 0;
        this.needsRebuild = true;
        this.addWrappedRect(this.offsetX, this.offsetY, this.posX, this.posY, this.tileWidth, this.tileHeight);
    }
    
    /**
     * Fills each dirty area of the tile with color so it can be redrawn from scratch.
     */
    final void paint(final int color) {
        if (this.tileImage != null) {
            this.tileCanvas.setColor(color);
            this.tileCanvas.setClip(0, 0, this.tileWidth, this.tileHeight);
            for (int i = 0; i < this.rectCount; i += 6) {
                final int w = this.dirtyRects[i + 4];
                final int h = this.dirtyRects[i + 5];
                final int x = this.dirtyRects[i + 0];
                final int y = this.dirtyRects[i + 1];
                this.tileCanvas.fillRect(x, y, w, h);
            }
        }
    }
    
    /**
     * Four copies one tile size apart reassemble the wrapped content so that tile point
     * offsetX/offsetY lands on x, y. For example, with a tile 100 wide and offsetX 30, the copies
     * go at x-30 and x+70.
     */
    final void drawWrapped(final com.jalrorel.sdk.android.Graphics graphics, final int x, final int y) {
        if (this.tileImage != null) {
            graphics.drawImage(this.tileImage, x - this.offsetX, y - this.offsetY, 0);
            graphics.drawImage(this.tileImage, this.tileWidth + x - this.offsetX, y - this.offsetY, 0);
            graphics.drawImage(this.tileImage, x - this.offsetX, this.tileHeight + y - this.offsetY, 0);
            graphics.drawImage(this.tileImage, this.tileWidth + x - this.offsetX, this.tileHeight + y - this.offsetY, 0);
            // Emptying the dirty list here means paint and drawRegion must run before this in each
            // frame.
            this.drawCount = (this.rectCount = 0);
            this.needsRebuild = false;
        }
    }
    
    /**
     * dx and dy are the world coordinates of the draw.
     */
    final void drawRegion(final Glyph g, final int x, final int y, final int width, final int height, int trans, int dx, int dy) {
        if (this.tileImage == null) {
            if (TiledScroller.targetCanvas != null) {
                TiledScroller.targetCanvas.drawRegion(g, x, y, width, height, trans, dx + TiledScroller.cameraX - this.posX, dy + TiledScroller.cameraY - this.posY, 0);
            }
            ++this.drawCount;
        }
        else {
            for (int i = 0; i < this.rectCount; i += 6) {
                final int rectX = this.dirtyRects[i + 2];
                final int rectY = this.dirtyRects[i + 3];
                final int rectW = this.dirtyRects[i + 4];
                final int rectH = this.dirtyRects[i + 5];
                // Only dirty rectangles that the destination overlaps get drawn; each draw is
                // clipped to that rectangle and moved from world into tile coordinates by tileX -
                // rectX.
                if (dx + width > rectX && dx < rectX + rectW && dy + height > rectY && dy < rectY + rectH) {
                    final int tileX = this.dirtyRects[i + 0];
                    final int tileY = this.dirtyRects[i + 1];
                    this.tileCanvas.setClip(tileX, tileY, rectW, rectH);
                    this.tileCanvas.drawRegion(g, x, y, width, height, trans, tileX + dx - rectX, tileY + dy - rectY, 0);
                    ++this.drawCount;
                }
            }
        }
    }
    
    /**
     * Applies the movement since the last call: the offset shifts by the same amount, wrapped into
     * the tile, and only the newly exposed strips are marked dirty.
     */
    final void scroll() {
        if (this.tileImage != null) {
            final int dx = this.posX - this.lastX;
            final int dy = this.posY - this.lastY;
            if (dx != 0 || dy != 0) {
                this.offsetX += dx;
                this.offsetX %= this.tileWidth;
                if (this.offsetX < 0) {
                    this.offsetX += this.tileWidth;
                }
                this.offsetY += dy;
                this.offsetY %= this.tileHeight;
                if (this.offsetY < 0) {
                    this.offsetY += this.tileHeight;
                }
                // A pending rebuild marks the whole tile dirty instead of adding strips.
                if (this.needsRebuild) {
                    this.lastX = this.posX;
                    this.lastY = this.posY;
                    this.invalidateAll();
                }
                else {
                    // Moving right and down exposes a full-height strip on the right and a strip
                    // along the bottom. For example, with a 100x100 tile, dx 10 and dy 5 give a
                    // 10x100 strip at world posX+90, stored at tile x offsetX-10, and a 90x5 strip
                    // at world posY+95.
                    if (dx >= 0 && dy >= 0) {
                        final int keptW = this.tileWidth - dx;
                        final int keptH = this.tileHeight - dy;
                        this.addWrappedRect(this.offsetX - dx, this.offsetY, this.posX + keptW, this.posY, dx, this.tileHeight);
                        this.addWrappedRect(this.offsetX, this.offsetY - dy, this.posX, this.posY + keptH, keptW, this.tileHeight - keptH);
                    }
                    else if (dx >= 0) {
                        final int keptW = this.tileWidth - dx;
                        final int keptH = this.tileHeight + dy;
                        this.addWrappedRect(this.offsetX - dx, this.offsetY - keptH, this.posX + keptW, this.lastY, dx, keptH);
                        this.addWrappedRect(this.offsetX, this.offsetY, this.posX, this.posY, this.tileWidth, -dy);
                    }
                    else if (dy >= 0) {
                        final int keptW = this.tileWidth + dx;
                        final int keptH = this.tileHeight - dy;
                        this.addWrappedRect(this.offsetX, this.offsetY, this.posX, this.posY, -dx, this.tileHeight);
                        this.addWrappedRect(this.offsetX - keptW, this.offsetY - dy, this.lastX, this.posY + keptH, keptW, dy);
                    }
                    else {
                        final int keptH = this.tileHeight + dy;
                        this.addWrappedRect(this.offsetX, this.offsetY - keptH, this.posX, this.lastY, -dx, keptH);
                        this.addWrappedRect(this.offsetX, this.offsetY, this.posX, this.posY, this.tileWidth, -dy);
                    }
                    // Stores the position so the next call measures only new movement.
                    this.lastX = this.posX;
                    this.lastY = this.posY;
                }
            }
        }
    }
}
