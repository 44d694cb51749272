import com.jalrorel.sdk.android.Glyph;

final class ImageDecoder {

    public static Glyph decodeImage(byte[] data) {
        Glyph decoded = null;
        try {
            return Glyph.createImage(data, 0, data.length);
        } catch (Exception e) {
            GameEngine.recordError(e);
            return decoded;
        }
    }
}
