/**
 * Applies a per-channel linear color transform in which each channel becomes (value * scale >> 8)
 * + offset and is then passed through clampByte, so a scale of 256 with offset 0 leaves a channel
 * unchanged. tintPixels rewrites packed ARGB ints in place. filter rewrites a byte RGB palette in
 * place and returns a separate alpha array only when the alpha pair differs from 256/0. The static
 * presets are shared instances built once at class load.
 */
final class ColorTransform extends PixelFilter {

    /**
     * Each channel has an offset and a scale, where the scale is in 1/256 units, so 512 doubles
     * the channel and 128 halves it.
     */
    private int offsetR;
    private int scaleR;
    private int offsetG;
    private int scaleG;
    private int offsetB;
    private int scaleB;
    private int offsetA;
    private int scaleA;

    /**
     * The three-argument form zeroes every RGB scale, so each pixel gets the packed constant's
     * color, while alpha keeps its value (256, 0).
     */
    static final ColorTransform SHADOW_TINT = new ColorTransform(0x191933, 256, 0);
    /**
     * Scale 448 brightens each color channel by 1.75x: 128 * 448 >> 8 = 224; alpha is unchanged.
     */
    static final ColorTransform BRIGHT_TINT = new ColorTransform(448, 0, 448, 0, 448, 0, 256, 0);
    /**
     * Colors are scaled by 0.75x, and alpha is halved (scale 128).
     */
    static final ColorTransform DUSK_TINT = new ColorTransform(192, 0, 192, 0, 192, 0, 128, 0);
    static final ColorTransform DAWN_TINT = new ColorTransform(256, 0, 256, 0, 256, 0, 208, 0);
    /**
     * This is a solid color with alpha boosted to 1.25x minus 64: alpha 255 gives (255 * 320 >> 8)
     * - 64 = 254, while alpha 0 gives -64 before clampByte.
     */
    static final ColorTransform WHITE_FADE = new ColorTransform(0xffffff, 320, -64);
    /**
     * Colors are squeezed into a narrow band above 128: input 0 gives 128, and 255 gives (255 * 32
     * >> 8) + 128 = 159.
     */
    static final ColorTransform MIST_TINT = new ColorTransform(32, 128, 32, 128, 32, 128, 256, 0);
    static final ColorTransform HAZE_TINT = new ColorTransform(16, 128, 16, 128, 16, 128, 64, 0);
    static final ColorTransform SEPIA_TINT = new ColorTransform(256, 0, 256, 0, 256, 0, 128, 0);

    private static ColorTransform RED_FLASH = new ColorTransform(0xff0000, 320, -64);
    /**
     * Alpha scale 1024 multiplies alpha by 4 before clamping.
     */
    private static ColorTransform RED_ALERT = new ColorTransform(0xff0000, 1024, 0);

    /**
     * The packed rgb is split into fixed channel offsets with zero scales, so the output color
     * ignores the input; only alpha keeps a real scale/offset.
     */
    ColorTransform(int rgb, int alphaScale, int alphaOffset) {
        offsetR = rgb >> 16 & 0xff;
        offsetG = rgb >> 8 & 0xff;
        offsetB = rgb & 0xff;

        scaleB = 0;
        scaleG = 0;
        scaleR = 0;
        scaleA = alphaScale;
        offsetA = alphaOffset;
    }

    /**
     * The arguments come in scale/offset pairs in R, G, B, A order, which is the same order
     * toString prints.
     */
    ColorTransform(int redScale, int redOffset, int greenScale, int greenOffset, int blueScale, int blueOffset, int alphaScale, int alphaOffset) {
        scaleR = redScale;
        offsetR = redOffset;
        scaleG = greenScale;
        offsetG = greenOffset;
        scaleB = blueScale;
        offsetB = blueOffset;
        scaleA = alphaScale;
        offsetA = alphaOffset;
    }

    /**
     * Each element is decoded, transformed and repacked in place. For example, 0x80FF4000 under
     * BRIGHT_TINT keeps alpha 128, red 255 becomes 446 before clampByte, and green 64 becomes 112.
     */
    final void tintPixels(int[] colorArray) {
        int pixelIndex = 0;
        while (pixelIndex < colorArray.length) {
            // The mask after >> 24 is needed because the arithmetic shift keeps the sign bit when
            // alpha is at least 128.
            int alpha = colorArray[pixelIndex] >> 24 & 255;
            int red = colorArray[pixelIndex] >> 16 & 255;
            int green = colorArray[pixelIndex] >> 8 & 255;
            int blue = colorArray[pixelIndex] & 255;

            int newAlpha = (alpha * scaleA >> 8) + offsetA;
            int newRed = (red * scaleR >> 8) + offsetR;
            int newGreen = (green * scaleG >> 8) + offsetG;
            int newBlue = (blue * scaleB >> 8) + offsetB;
            colorArray[pixelIndex] = clampByte(newAlpha) << 24 | clampByte(newRed) << 16 | clampByte(newGreen) << 8 | clampByte(newBlue);
            pixelIndex++;
        }
    }

    @Override
    final byte[] filter(byte[] data, int paletteOffset, int colorCount, int alphaOffset, int alphaCount) {
        byte[] alpha = null;
        // The alpha array is allocated only when the alpha transform is not the identity pair
        // 256/0.
        if (scaleA != 256 || offsetA != 0) {
            alpha = new byte[colorCount];
        }

        for (int entry = 0; entry < colorCount; entry++) {
            int red = (data[paletteOffset + 0] & 255) * scaleR >> 8;
            red += offsetR;
            int green = (data[paletteOffset + 1] & 255) * scaleG >> 8;
            green += offsetG;
            int blue = (data[paletteOffset + 2] & 255) * scaleB >> 8;
            blue += offsetB;
            red = clampByte(red);
            green = clampByte(green);
            blue = clampByte(blue);
            data[paletteOffset + 0] = (byte) red;
            data[paletteOffset + 1] = (byte) green;
            data[paletteOffset + 2] = (byte) blue;
            // This advances the local copy of the offset to the next triple.
            paletteOffset += 3;

            if (alpha != null) {
                // Entries past alphaCount have no stored alpha and are treated as fully opaque
                // (255) before the transform.
                int entryAlpha = 255;
                if (entry < alphaCount) {
                    entryAlpha = data[alphaOffset++] & 255;
                }
                alpha[entry] = (byte) clampByte((entryAlpha * scaleA >> 8) + offsetA);
            }
        }
        return alpha;
    }

    @Override
    public final String toString() {
        return "(" + scaleR + "," + offsetR + "," + scaleG + "," + offsetG + "," + scaleB + "," + offsetB + "," + scaleA + "," + offsetA + ")";
    }
}
