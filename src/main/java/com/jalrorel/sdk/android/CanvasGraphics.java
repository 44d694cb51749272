package com.jalrorel.sdk.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

public final class CanvasGraphics extends Graphics {
  protected Canvas canvas = null;

  private Glyph image = null;

  private RectF tempRectF = new RectF();
  private Rect tempRect = new Rect();

  private Rect clipBounds = new Rect();

  private Path path = new Path();

  public CanvasGraphics() {
    this.image = null;
    this.canvas = null;
  }

  public CanvasGraphics(Glyph target) {
    image = target;
    canvas = new Canvas(image.bitmap);
  }

  @Override
  public final void translate(int x, int y) {
    super.translate(x, y);
    canvas.translate(x, y);
  }

  @Override
  public final void clipRect(int x, int y, int width, int height) {
    if(width < 0) {
      width = 0;
    }

    if(height < 0) {
      height = 0;
    }

    canvas.clipRect(x, y, (width + x), (height + y), Region.Op.INTERSECT);
  }

  @Override
  public final void drawImage(Glyph src, int x, int y, int anchor) {
    if (src == null) {
      throw new NullPointerException("Image is null");
    }

    // 1: horizontal center, 8: right
    if ((anchor & 1) == 1) {
      x -= (src.getWidth() >> 1);
    }
    else if ((anchor & 8) == 8) {
      x -= src.getWidth();
    }

    // 2: vertical center, 32: bottom
    if ((anchor & 2) == 2) {
      y -= (src.getHeight() >> 1);
    }
    else if ((anchor & 32) == 32) {
      y -= src.getHeight();
    }

    canvas.drawBitmap(src.bitmap, x, y, paint);

    if(image != null) {
      image.dirty = true;
    }
  }

  @Override
  public final void drawRegion(
    Glyph src,
    int sx, 
    int sy, 
    int width,
    int height,
    int transform,
    int dx,
    int dy,
    int anchor)

  {

    if (src == null) {
      throw new NullPointerException("src is null");
    }
    if(width < 0) {
      width = 0;
    }
    if(height < 0) {
      height = 0;
    }

    // Use the anchor information to calculate correct values for
    // int x, int y. So the offset can also be used very simple.
    if((anchor & 1) == 1) {
      dx -= width >> 1;
    }
    else if ((anchor & 8) == 8) {
      dx -= width;
    }

    if((anchor & 2) == 2) {
      dy -= height >> 1;
    }
    else if ((anchor & 32) == 32) {
      dy -= height;
    }

    // prepare the matrix for the rotate and mirror transform
    UiTask.applyOrientation(matrix, transform, 0, 0);

    // check where the transform shifts source and dest rect
    tempRectF.set(sx, sy, (width + sx), (height + sy));
    matrix.mapRect(tempRectF);
    matrix.postTranslate((dx - tempRectF.left), (dy - tempRectF.top));

    canvas.save(Canvas.CLIP_SAVE_FLAG);
    canvas.clipRect(dx, dy, (dx + tempRectF.width()), (dy + tempRectF.height()), Region.Op.INTERSECT);
    canvas.drawBitmap(src.bitmap, matrix, paint);
    canvas.restore();

    if(image != null) {
      image.dirty = true;
    }
  }

  @Override
  public final void drawString(String s, int x, int y, int anchor) {
    // Set text align
    Paint.Align textAlign = Paint.Align.LEFT;
    if((anchor & 1) == 1) {
      textAlign = Paint.Align.CENTER;
    }
    else if ((anchor & 8) == 8) {
      textAlign = Paint.Align.RIGHT;
    }

    // Set vertical align
    int textY = y;
    if((anchor & 16) == 16) {
      textY -= font.paint.ascent();
    }
    else if ((anchor & 32) == 32) {
      textY -= font.paint.descent();
    }

    font.paint.setColor(paint.getColor());
    font.paint.setTextAlign(textAlign);
    canvas.drawText(s, x, textY, font.paint);

    if(image != null) {
      image.dirty = true;
    }
  }

  @Override
  public final void drawRGB(
    int[] rgb,
    int offset,
    int scanlength,
    int x,
    int y,
    int width,
    int height,
    boolean processAlpha)

  {
    canvas.drawBitmap(rgb, offset, scanlength, x, y, width, height, true, null);
  }

  @Override
  public final void setClip(int x, int y, int width, int height) {
    if(width < 0) {
      width = 0;
    }

    if(height < 0) {
      height = 0;
    }

    canvas.clipRect(x, y, (width + x), (height + y), Region.Op.REPLACE);
  }

  @Override
  public final int getClipX() {
    canvas.getClipBounds(clipBounds);
    return clipBounds.left;
  }

  @Override
  public final int getClipY() {
    canvas.getClipBounds(clipBounds);
    return clipBounds.top;
  }

  @Override
  public final int getClipWidth() {
    canvas.getClipBounds(clipBounds);
    return clipBounds.width();
  }

  @Override
  public final int getClipHeight() {
    canvas.getClipBounds(clipBounds);
    return clipBounds.height();
  }

  @Override
  public final void fillRect(int x, int y, int width, int height) {
    tempRect.set(x, y, (x + width), (y + height));
    paint.setStyle(Paint.Style.FILL);
    canvas.drawRect(tempRect, paint);

    if(image != null) {
      image.dirty = true;
    }
  }

  @Override
  public final void drawLine(int x1, int y1, int x2, int y2) {

    if(x1 == x2 && y1 == y2)
    {
      canvas.drawPoint(x1, y1, paint);
    }
    else
    {
      canvas.drawLine(x1, y1, x2, y2, paint);
    }

    if(image != null) {
      image.dirty = true;
    }
  }
}
