/*
 * Rescales a Glyph with a separable filter: source rows are resampled to the target width into one
 * buffer, then each column of that buffer is resampled to the target height in place. Two
 * ResampleTable objects hold each output's source indices and 14-bit fixed-point weights. They are
 * rebuilt on each call from the kernel picked in the constructor. scale wraps the ARGB result in a
 * new Glyph.
 */
import com.jalrorel.sdk.android.Glyph;

import java.io.DataInputStream;
import java.io.IOException;

public final class ImageResampler
{
  /**
   * Filter samples shared with the static tables; kernelAt(0) reads the sample at halfLength.
   */
  private short[] kernel;

  private int halfLength;
  private ResampleTable horizontalWeights;
  private ResampleTable verticalWeights;

  private static short[] lanczos3Kernel = loadKernel("/lanczos3");
  private static short[] cubicKernel = loadKernel("/cubic");

  ImageResampler(final int filter)
  {
    switch(filter)
    {
      case 0:
        kernel = lanczos3Kernel;
        break;

      case 1:
        kernel = cubicKernel;
        break;
    }

    halfLength = kernel.length >> 1;
  }

  /**
   * Position is in 1/1024 steps of a kernel sample, centred on 0, so position 2048 reads
   * kernel[halfLength + 2]; reads outside the table give 0.
   */
  final int kernelAt(int position)
  {
    position = (position >> 10) + halfLength;
    return position < 0 || position >= kernel.length ? 0 : kernel[position];
  }

  final int[] resampleArgb(final Glyph source, final int targetWidth, final int targetHeight, 
                           final int subpixelX, final int subpixelY)
  {
    final int sourceWidth = source.getWidth();
    final int sourceHeight = source.getHeight();
    int[] pixels;

    // Equal sizes skip filtering and copy the pixels straight out.
    if(sourceWidth == targetWidth && sourceHeight == targetHeight)
    {
      pixels = new int[targetWidth * targetHeight];
      source.getRGB(pixels, 0, targetWidth, 0, 0, targetWidth, targetHeight);
      return pixels;
    }
    else
    {
      // The subpixel offsets are scaled by 64 before the weight tables are built with them.
      final int shiftX = subpixelX << 6;
      final int shiftY = subpixelY << 6;
      if(horizontalWeights == null)
        horizontalWeights = new ResampleTable(this);

      if(verticalWeights == null)
        verticalWeights = new ResampleTable(this);

      horizontalWeights.buildWeights(sourceWidth, targetWidth, shiftX);
      verticalWeights.buildWeights(sourceHeight, targetHeight, shiftY);
      // line holds one source row or one intermediate column, so it must fit the longer source
      // side; result must hold both the sourceHeight intermediate rows and the targetHeight output
      // rows.
      int[] line = new int[Math.max(sourceWidth, sourceHeight)];
      int[] result = new int[Math.max(targetHeight, sourceHeight) * targetWidth];
      int pos = 0;

      // horizontal pass: every source row is scaled to the target width
      for(int row = 0; row < sourceHeight; ++row)
      {
        source.getRGB(line, 0, sourceWidth, 0, row, sourceWidth, 1);
        for(int column = 0; column < targetWidth; ++column)
        {
          result[pos] = computePixel(horizontalWeights, column, line);
          ++pos;
        }

        GameEngine.tickLoading();
      }

      // vertical pass: every column is scaled to the target height in place
      for(pos = 0; pos < targetWidth; ++pos)
      {
        int offset = pos;

        // The column is copied out first because the writes below overwrite slots it still has to
        // read.
        for(int row = 0; row < sourceHeight; ++row)
        {
          line[row] = result[offset];
          offset += targetWidth;
        }

        offset = pos;

        for(int row = 0; row < targetHeight; ++row)
        {
          result[offset] = computePixel(verticalWeights, row, line);
          offset += targetWidth;
        }

        GameEngine.tickLoading();
      }

      return result;
    }
  }

  final Glyph scale(Glyph source, final int width, final int height, final int subpixelX, 
                    final int subpixelY)
  {
    final int[] pixels = this.resampleArgb(source, width, height, subpixelX, subpixelY);
    // look for a pixel that is not nearly opaque
    int i = pixels.length - 1;
    // Scans back from the end for a pixel with alpha below 224; the Glyph gets alpha processing
    // only if one was found.
    while(i > 0 && (pixels[i - 1] >>> 24) >= 224)
      --i;

    return Glyph.createRGBImage(pixels, width, height, i > 0);
  }

  private static int computePixel(final ResampleTable table, final int index, final int[] source)
  {
    // Taps for output index run from rowStart[index] up to rowStart[index + 1], so rowStart needs
    // one more entry than there are outputs.
    final int start = table.rowStart[index];
    final int end = table.rowStart[index + 1];
    final short[] srcIndex = table.srcIndex;
    final short[] weights = table.weight;
    int alpha = 0;
    int red = 0;
    int green = 0;
    int blue = 0;

    for(int n = start; n < end; ++n)
    {
      final int pixel = source[srcIndex[n]];
      final int weight = weights[n];
      alpha += (pixel >>> 24) * weight;
      red += (pixel >> 16 & 255) * weight;
      green += (pixel >> 8 & 255) * weight;
      blue += (pixel & 255) * weight;
    }

    // weights are fixed point with 14 fractional bits
    alpha >>= 14;
    red >>= 14;
    green >>= 14;
    blue >>= 14;
    // Weights may be negative or sum past 1.0, so each channel is clamped; one tap of weight 16384
    // over red 200 gives 200 * 16384 >> 14 = 200.
    return (alpha < 0 ? 0 : (alpha > 255 ? 255 : alpha)) << 24 | (red < 0 ? 0 : (red > 255 ? 255 : red)) << 16 | (green < 0 ? 0 : (green > 255 ? 255 : green)) << 8 | (blue < 0 ? 0 : (blue > 255 ? 255 : blue));
  }

  private static short[] loadKernel(final String path)
  {
    short[] values;
    try
    {
      final DataInputStream stream = new DataInputStream(Main.openStream(path));
      // The resource starts with a short count followed by that many short samples.
      values = new short[stream.readShort()];
      for(int i = 0; i < values.length; ++i)
        values[i] = stream.readShort();
      stream.close();
    }
    catch(IOException e)
    {
      e.printStackTrace();
      values = null;
    }
    return values;
  }
}
