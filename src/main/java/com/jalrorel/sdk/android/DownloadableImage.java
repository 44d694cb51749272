package com.jalrorel.sdk.android;

import java.util.Calendar;

public final class DownloadableImage extends GImage implements DataStore {
    private String url;
    private String altText;
    private int localWidth;
    private int localHeight;
    private static AnimatedImage spinnerAnim = AnimatedImage.loadFromAnimation(7, 0);
    private long lastTime;

    private final int modeNone = 0;
    private final int modeLocal = 1;
    private final int modeLoaded = 2;
    private int mode;

    private DownloadableImage(String lurl, String alt, int w, int h) {
        this.lastTime = 0;
        this.url = lurl;
        this.altText = alt;
        this.localWidth = w;
        this.localHeight = h;
        this.mode = modeNone;
        if (this.url != null && this.url.length() > 0) {
            this.mode = modeLocal;
        }
    }

    @Override
    public final void saveData(byte[] imageBytes, String dlState) {
        if (imageBytes != null && dlState.startsWith("Ok")) {
            GameThread.current.log("Img(" + this.altText + ") dl: " + dlState);
            try {
                synchronized (this) {
                    this.data = Glyph.createImage(imageBytes, 0, imageBytes.length);
                    this.mode = modeLoaded;
                }
            } catch (Exception exception) {
                GameThread.current.log("DlImg::onDlCmplt: invalid image received (" + this.altText + ", " + this.url + " " + exception.getMessage());
            }
        } else {
            GameThread.current.log("Img(" + this.altText + ") dl: failed/" + dlState);
        }
    }

    // spinner cycles through 12 frames of 100 ms each
    private void drawAnimated(Graphics g, int x, int y, int anchor) {
        long currentTime = Calendar.getInstance().getTime().getTime();
        long elapsed = currentTime - this.lastTime;
        if (elapsed >= 1200L) {
            this.lastTime = currentTime;
            elapsed %= 1200L;
        }
        int frame = (int) (elapsed / 100L);
        spinnerAnim.drawFrame(g, x, y, frame);
    }

    public static DownloadableImage create(String url, String altText, int width, int height) {
        DownloadableImage newImage = new DownloadableImage(url, altText, width, height);
        DownloadThread.enqueue(newImage);
        return newImage;
    }

    @Override
    public final String getStorageName() {
        return this.url;
    }

    @Override
    public final String getStoragePath() {
        return this.altText;
    }

    @Override
    public final int getWidth() {
        int result = 0;
        switch (this.mode) {
            case 1: result = this.localWidth;
                break;
            case 2: result = super.getWidth();
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    public final int getHeight() {
        int result = 0;
        switch (this.mode) {
            case 1: result = this.localHeight;
                break;
            case 2: result = super.getHeight();
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    public final void draw(Graphics g, int x, int y, int anchor) {
        switch (this.mode) {
            case 1: this.drawAnimated(g, x, y, anchor);
                break;
            case 2: super.draw(g, x, y, anchor);
                break;
            default:
                break;
        }
    }

    @Override
    public final void drawRegion(Graphics g, int x0, int y0, int width, int height, int transform, int x, int y, int anchor) {
        switch (this.mode) {
            case 1: this.drawAnimated(g, x, y, anchor);
                break;
            case 2: super.drawRegion(g, x0, y0, width, height, transform, x, y, anchor);
                break;
            default:
                break;
        }
    }
}
