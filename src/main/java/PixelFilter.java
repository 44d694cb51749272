abstract class PixelFilter {

    abstract byte[] filter(byte[] src, int width, int height, int channels, int unused);

    static final int clampByte(int value) {
        return value > 255 ? 255 : (value < 0 ? 0 : value);
    }
}
