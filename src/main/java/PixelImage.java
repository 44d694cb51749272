/*
 * Stores a pixel array built from a glyph with an optional 5-pixel border and its padded size; the
 * two-argument constructor always pads and tints.
 */
import com.jalrorel.sdk.android.Glyph;

final class PixelImage {
    int[] pixels;
    int width;
    int height;
    int padding;

    PixelImage() {
    }

    PixelImage(Glyph img, int tint) {
        this.load(img, tint, true);
    }

    final void load(Glyph img, int tint, boolean addPadding) {
        this.padding = addPadding ? 5 : 0;
        this.pixels = SpriteSheet.toPaddedPixels(img, this.padding);
        // Padding counts on both sides, so a 10-pixel-wide glyph becomes 20 wide.
        this.width = img.getWidth() + this.padding + this.padding;
        this.height = img.getHeight() + this.padding + this.padding;
        // Tinting is applied only when padding was requested.
        if (addPadding) {
            LocationScreen.tintImage(this.pixels, this.width, this.height, tint);
        }
    }
}
