/**
 * Subclasses map a byte array to a result array; clampByte bounds values to 0 through 255.
 */
abstract class PixelFilter {

    abstract byte[] filter(byte[] data, int paletteOffset, int colorCount, int alphaOffset, int alphaCount);

    static final int clampByte(int value) {
        return value > 255 ? 255 : (value < 0 ? 0 : value);
    }
}
