import com.jalrorel.sdk.android.Glyph;

final class TiledScroller 
{
    int tileWidth;
    int tileHeight;
    Glyph source;
    com.jalrorel.sdk.android.Graphics tileCanvas;
    static boolean tilingEnabled;
    static com.jalrorel.sdk.android.Graphics targetCanvas;
    static int cameraX, cameraY;
    int rectCount;
    int[] dirtyRects;
    int drawCount;
    private int offsetX;
    private int offsetY;
    private int lastX;
    private int lastY;
    private boolean needsRebuild;
    int posX;
    int posY;
    
    TiledScroller(final int n, final int n2) {
        this.tileWidth = n;
        this.tileHeight = n2;
        if (TiledScroller.tilingEnabled) {
            this.source = Glyph.createImage(this.tileWidth, this.tileHeight);            
            this.tileCanvas = this.source.getGraphics();
            this.dirtyRects = new int[36];
            this.invalidateAll();
        }
    }
    
    // Splits a rectangle at the tile edges and records each wrapped part.
    private void addWrappedRect(int x, int y, int hx, int hy, int w, int h) {
        while (this.source != null) {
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
        this.rectCount = 0;
        this.needsRebuild = true;
        this.addWrappedRect(this.offsetX, this.offsetY, this.posX, this.posY, this.tileWidth, this.tileHeight);
    }
    
    final void paint(final int color) {
        if (this.source != null) {
            this.tileCanvas.setColor(color);
            this.tileCanvas.setClip(0, 0, this.tileWidth, this.tileHeight);
            for (int i = 0; i < this.rectCount; i += 6) {
                final int n3 = this.dirtyRects[i + 4];
                final int n4 = this.dirtyRects[i + 5];
                final int n5 = this.dirtyRects[i + 0];
                final int n6 = this.dirtyRects[i + 1];
                this.tileCanvas.fillRect(n5, n6, n3, n4);
            }
        }
    }
    
    final void drawWrapped(final com.jalrorel.sdk.android.Graphics graphics, final int n, final int n2) {
        if (this.source != null) {
            graphics.drawImage(this.source, n - this.offsetX, n2 - this.offsetY, 0);
            graphics.drawImage(this.source, this.tileWidth + n - this.offsetX, n2 - this.offsetY, 0);
            graphics.drawImage(this.source, n - this.offsetX, this.tileHeight + n2 - this.offsetY, 0);
            graphics.drawImage(this.source, this.tileWidth + n - this.offsetX, this.tileHeight + n2 - this.offsetY, 0);
            this.drawCount = (this.rectCount = 0);
            this.needsRebuild = false;
        }
    }
    
    final void drawRegion(final Glyph g, final int x, final int y, final int n3, final int n4, int trans, int dx, int dy) {
        if (this.source == null) {
            if (TiledScroller.targetCanvas != null) {
                TiledScroller.targetCanvas.drawRegion(g, x, y, n3, n4, trans, dx + TiledScroller.cameraX - this.posX, dy + TiledScroller.cameraY - this.posY, 0);
            }
            ++this.drawCount;
        }
        else {
            for (int i = 0; i < this.rectCount; i += 6) {
                final int n6 = this.dirtyRects[i + 2];
                final int n7 = this.dirtyRects[i + 3];
                final int n8 = this.dirtyRects[i + 4];
                final int n9 = this.dirtyRects[i + 5];
                if (dx + n3 > n6 && dx < n6 + n8 && dy + n4 > n7 && dy < n7 + n9) {
                    final int n10 = this.dirtyRects[i + 0];
                    final int n11 = this.dirtyRects[i + 1];
                    this.tileCanvas.setClip(n10, n11, n8, n9);
                    this.tileCanvas.drawRegion(g, x, y, n3, n4, trans, n10 + dx - n6, n11 + dy - n7, 0);
                    ++this.drawCount;
                }
            }
        }
    }
    
    final void scroll() {
        if (this.source != null) {
            final int w = this.posX - this.lastX;
            final int h = this.posY - this.lastY;
            if (w != 0 || h != 0) {
                this.offsetX += w;
                this.offsetX %= this.tileWidth;
                if (this.offsetX < 0) {
                    this.offsetX += this.tileWidth;
                }
                this.offsetY += h;
                this.offsetY %= this.tileHeight;
                if (this.offsetY < 0) {
                    this.offsetY += this.tileHeight;
                }
                if (this.needsRebuild) {
                    this.lastX = this.posX;
                    this.lastY = this.posY;
                    this.invalidateAll();
                }
                else {
                    if (w >= 0 && h >= 0) {
                        final int n3 = this.tileWidth - w;
                        final int n4 = this.tileHeight - h;
                        this.addWrappedRect(this.offsetX - w, this.offsetY, this.posX + n3, this.posY, w, this.tileHeight);
                        this.addWrappedRect(this.offsetX, this.offsetY - h, this.posX, this.posY + n4, n3, this.tileHeight - n4);
                    }
                    else if (w >= 0) {
                        final int n5 = this.tileWidth - w;
                        final int n6 = this.tileHeight + h;
                        this.addWrappedRect(this.offsetX - w, this.offsetY - n6, this.posX + n5, this.lastY, w, n6);
                        this.addWrappedRect(this.offsetX, this.offsetY, this.posX, this.posY, this.tileWidth, -h);
                    }
                    else if (h >= 0) {
                        final int n7 = this.tileWidth + w;
                        final int n8 = this.tileHeight - h;
                        this.addWrappedRect(this.offsetX, this.offsetY, this.posX, this.posY, -w, this.tileHeight);
                        this.addWrappedRect(this.offsetX - n7, this.offsetY - h, this.lastX, this.posY + n8, n7, h);
                    }
                    else {
                        final int n9 = this.tileHeight + h;
                        this.addWrappedRect(this.offsetX, this.offsetY - n9, this.posX, this.lastY, -w, n9);
                        this.addWrappedRect(this.offsetX, this.offsetY, this.posX, this.posY, this.tileWidth, -h);
                    }
                    this.lastX = this.posX;
                    this.lastY = this.posY;
                }
            }
        }
    }
}
