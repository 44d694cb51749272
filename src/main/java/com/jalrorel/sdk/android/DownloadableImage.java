package com.jalrorel.sdk.android;

import java.util.Calendar;

public final class DownloadableImage extends GImage implements DataStore {
    private String url;
    private String cacheName;
    private int localWidth;
    private int localHeight;
    private static AnimatedImage spinnerAnim = AnimatedImage.loadFromAnimation(7, 0);
    private long lastTime;

    private final int modeNone = 0;
    private final int modeLoading = 1;
    private final int modeLoaded = 2;
    private int mode;

    private DownloadableImage(String url, String cacheName, int w, int h) {
        this.lastTime = 0;
        this.url = url;
        this.cacheName = cacheName;
        this.localWidth = w;
        this.localHeight = h;
        this.mode = modeNone;
        if (this.url != null && this.url.length() > 0) {
            this.mode = modeLoading;
        }
    }

    @Override
    public final void saveData(byte[] imageBytes, String status) {
        if (imageBytes != null && status.startsWith("Ok")) {
            GameThread.current.log("Img(" + this.cacheName + ") dl: " + status);
            try {
                synchronized (this) {
                    this.data = Glyph.createImage(imageBytes, 0, imageBytes.length);
                    this.mode = modeLoaded;
                }
            } catch (Exception exception) {
                GameThread.current.log("DlImg::onDlCmplt: invalid image received (" + this.cacheName + ", " + this.url + " " + exception.getMessage());
            }
        } else {
            GameThread.current.log("Img(" + this.cacheName + ") dl: failed/" + status);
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

    public static DownloadableImage create(String url, String cacheName, int width, int height) {
        DownloadableImage newImage = new DownloadableImage(url, cacheName, width, height);
        DownloadThread.enqueue(newImage);
        return newImage;
    }

    @Override
    public final String getUrl() {
        return this.url;
    }

    @Override
    public final String getCacheName() {
        return this.cacheName;
    }

    @Override
    public final int getWidth() {
        int result = 0;
        switch (this.mode) {
            case modeLoading: result = this.localWidth;
                break;
            case modeLoaded: result = super.getWidth();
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
            case modeLoading: result = this.localHeight;
                break;
            case modeLoaded: result = super.getHeight();
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    public final void draw(Graphics g, int x, int y, int anchor) {
        switch (this.mode) {
            case modeLoading: this.drawAnimated(g, x, y, anchor);
                break;
            case modeLoaded: super.draw(g, x, y, anchor);
                break;
            default:
                break;
        }
    }

    @Override
    public final void drawRegion(Graphics g, int x0, int y0, int width, int height, int transform, int x, int y, int anchor) {
        switch (this.mode) {
            case modeLoading: this.drawAnimated(g, x, y, anchor);
                break;
            case modeLoaded: super.drawRegion(g, x0, y0, width, height, transform, x, y, anchor);
                break;
            default:
                break;
        }
    }
}
