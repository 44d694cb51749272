/*
 * Decodes a whole byte array into a Glyph image; any exception is passed to GameEngine.recordError
 * and null is returned.
 */
import com.jalrorel.sdk.android.Glyph;

final class ImageDecoder {

    public static Glyph decodeImage(byte[] data) {
        try {
            return Glyph.createImage(data, 0, data.length);
        } catch (Exception e) {
            GameEngine.recordError(e);
            return null;
        }
    }
}
