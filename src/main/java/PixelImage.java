import com.jalrorel.sdk.android.ib;

final class PixelImage {
    int[] pixels;
    int width;
    int height;
    int padding;

    PixelImage() {
    }

    PixelImage(ib img, int tint) {
        this.load(img, tint, true);
    }

    final void load(ib img, int tint, boolean addPadding) {
        this.padding = addPadding ? 5 : 0;
        this.pixels = SpriteSheet.toPaddedPixels(img, this.padding);
        this.width = img.b() + this.padding + this.padding;
        this.height = img.c() + this.padding + this.padding;
        if (addPadding) {
            LocationScreen.tintImage(this.pixels, this.width, this.height, tint);
        }
    }
}
